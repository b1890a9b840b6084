/*
 * Feeds bytes written to an output stream into a JCA signature and signs them on request, next to
 * the algorithm identifier that describes it. Callers write the data to be signed through a
 * SignatureOutputStream and then call computeSignature; the signature must already be initialized
 * for signing.
 */
package com.meldalio.signing;

import java.io.IOException;
import java.io.OutputStream;
import java.security.Signature;
import java.security.SignatureException;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.operator.OperatorStreamException;

/**
 * Owner of the content signers: holds the algorithm identifier they all report, and the stream
 * that feeds their signature.
 */
final class SignatureSigner
{
    final AlgorithmIdentifier algorithmIdentifier;

    SignatureSigner(AlgorithmIdentifier algorithmIdentifier)
    {
        this.algorithmIdentifier = algorithmIdentifier;
    }

    /**
     * Bytes written to this stream update the signature; computeSignature signs them.
     */
    final class SignatureOutputStream extends OutputStream
    {
        private final Signature signature;

        SignatureOutputStream(Signature signature)
        {
            this.signature = signature;
        }

        @Override
        public void write(int b) throws IOException
        {
            try
            {
                signature.update((byte) b);
            }
            catch (SignatureException e)
            {
                // OutputStream.write may only throw IOException, so a failure of the signature,
                // such as one not initialized, is wrapped in the library's IOException subclass.
                throw new OperatorStreamException("exception in content signer: " + e.getMessage(), e);
            }
        }

        @Override
        public void write(byte[] bytes, int off, int len) throws IOException
        {
            try
            {
                signature.update(bytes, off, len);
            }
            catch (SignatureException e)
            {
                throw new OperatorStreamException("exception in content signer: " + e.getMessage(), e);
            }
        }

        byte[] computeSignature() throws SignatureException
        {
            // Signing resets the signature, so bytes written afterwards begin a new signature.
            return signature.sign();
        }
    }
}
