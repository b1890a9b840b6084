/*
 * Adapts a java.security.Signature to Bouncy Castle's ContentSigner. The constructor builds one
 * SignatureOutputStream, an inner-class instance of the owner SignatureSigner, around the
 * Signature, and getOutputStream hands out that stream. getSignature gets the result from the
 * stream's computeSignature, and the algorithm identifier comes from the owner.
 */
package com.meldalio.signing;

import java.io.OutputStream;
import java.security.Signature;
import java.security.SignatureException;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.RuntimeOperatorException;

/**
 * A ContentSigner backed by a java.security.Signature.
 */
final class SignatureContentSigner implements ContentSigner
{
    final SignatureSigner owner;
    final Signature signature;
    
    private SignatureSigner.SignatureOutputStream outputStream;

    SignatureContentSigner(SignatureSigner owner, Signature signature)
    {
        this.owner = owner;
        this.signature = signature;
        this.outputStream = owner.new SignatureOutputStream(signature);
    }

    @Override
    public AlgorithmIdentifier getAlgorithmIdentifier()
    {
        return owner.algorithmIdentifier;
    }

    @Override
    public OutputStream getOutputStream()
    {
        return outputStream;
    }

    @Override
    public byte[] getSignature()
    {
        try
        {
            return outputStream.computeSignature();
        }
        catch (SignatureException e)
        {
            // ContentSigner.getSignature declares no checked exception, so a SignatureException is
            // rethrown wrapped in the unchecked RuntimeOperatorException.
            throw new RuntimeOperatorException("exception obtaining signature: " + e.getMessage(), e);
        }
    }
}
