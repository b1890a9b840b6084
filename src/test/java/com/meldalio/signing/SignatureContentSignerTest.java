/*
 * Builds a self-signed X.509 certificate with Bouncy Castle, signing it through
 * SignatureContentSigner around a JCA Signature, then checks that it verifies with the matching
 * public key and names SHA256withRSA.
 */
package com.meldalio.signing;

import static org.junit.Assert.assertEquals;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.junit.Test;

public class SignatureContentSignerTest {

    /** A certificate signed through the content signer verifies with the key pair's public key. */
    @Test
    public void signedCertificateVerifiesWithThePublicKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        Signature signature = Signature.getInstance("SHA256withRSA");
        // The Signature is in sign mode with the private key before the content signer gets it,
        // and SignatureSigner gets the identifier of the same algorithm, so the algorithm the
        // certificate names is the one that signed it.
        signature.initSign(keys.getPrivate());
        SignatureSigner owner = new SignatureSigner(new DefaultSignatureAlgorithmIdentifierFinder().find("SHA256withRSA"));

        X500Name name = new X500Name("CN=signer");
        Date now = new Date();
        // Issuer and subject are the same name, and the certificate is valid from now for
        // 86_400_000 ms, one day.
        X509CertificateHolder holder = new JcaX509v3CertificateBuilder(name, BigInteger.ONE, now,
                new Date(now.getTime() + 86_400_000L), name, keys.getPublic())
                .build(new SignatureContentSigner(owner, signature));

        X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(holder);
        // verify throws if the signature does not match the public key, so reaching the next line
        // is the check.
        certificate.verify(keys.getPublic());
        assertEquals("SHA256WITHRSA", certificate.getSigAlgName().toUpperCase());
    }
}
