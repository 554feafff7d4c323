/*
 * Implements SHA-384 RSA PKCS#1 v1.5 signatures as a JCA SignatureSpi that signs on a PKCS#11
 * token and verifies in software. engineInitSign accepts only a key bound to this provider's token
 * and sets sign mode, while engineInitVerify passes the public key to a JDK SunRsaSign Signature
 * and sets verify mode. Each update goes to a local SHA-384 digest or to that Signature depending
 * on the mode. Signing builds a DigestInfo from the finished hash and runs the padding and
 * private-key step on the token under a lock on the token object.
 */
package jp.co.lorlalin.security.toolkit.pkcs11.provider;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.ProviderException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;

import jp.co.lorlalin.security.toolkit.pkcs11.wrapper.CK_Mechanism;
import jp.co.lorlalin.security.toolkit.pkcs11.wrapper.PKCS11Exception;

final public class SHA384RSASignature extends SignatureSpi {

    protected SecureRandom appRandom = null;

    /**
     * Taken from the provider once. It must be the same object a private key reports, and it is
     * locked for each device sign operation.
     */
    private PKCS11Token fPKCS11Token = null;
    /**
     * Always an RSAPrivateCrtKeyImpl once set, because engineInitSign accepts nothing else.
     * engineSign relies on this for its cast to reach the key handle.
     */
    private RSAPrivateCrtKey fPrivateKey = null;
    private RSAPublicKey fPublicKey = null;
    /**
     * Collects message bytes in sign mode. digest() returns the hash and resets it for the next
     * message.
     */
    private MessageDigest fMessageDigest = null;
    /**
     * Software verifier: it holds the public key and, in verify mode, every message byte.
     */
    private Signature fSignature = null;
    /**
     * Set by whichever init ran last. Both engineUpdate forms branch on it.
     */
    private boolean fIsSign = false;

    public SHA384RSASignature() {
        // No instance is built without a token.
        fPKCS11Token = MPKCS11Provider.getPKCS11Token();
        if (fPKCS11Token == null) {
            throw new ProviderException("PKCS11Token not found");
        } else {
            try {

                //JCE
                fSignature = Signature.getInstance("SHA384withRSA", "SunRsaSign");
                fMessageDigest = MessageDigest.getInstance("SHA-384");

            } catch (NoSuchAlgorithmException e) {
                throw new ProviderException("no such algorithm");
            } catch (NoSuchProviderException e) {
                throw new ProviderException("no such provider");
            }
        }

    }

    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException("Clone not supported");
    }

    protected void engineInitSign(PrivateKey privateKey)
            throws InvalidKeyException {
        // A plain software RSA key fails here because it carries neither a token nor a key handle.
        if (privateKey instanceof RSAPrivateCrtKeyImpl == false) {
            throw new InvalidKeyException("Not a PKCS11Token RSA private key: " + privateKey);
        } else {
            RSAPrivateCrtKeyImpl key = (RSAPrivateCrtKeyImpl) privateKey;
            // Identity comparison: keys bound to a different token object are refused.
            if (this.fPKCS11Token != key.getPKCS11Token()) {
                throw new InvalidKeyException("Not a PKCS11Token RSA private key: " + privateKey);
            } else {
                this.fPrivateKey = (RSAPrivateCrtKeyImpl) privateKey;
                fIsSign = true;
            }
        }
    }

    protected void engineInitVerify(PublicKey publicKey)
            throws InvalidKeyException {
        if (publicKey instanceof RSAPublicKey == false) {
            throw new InvalidKeyException("Not a RSA public key: " + publicKey);
        } else {
            // If the JDK Signature rejects the key, the exception leaves the previous state
            // untouched.
            this.fSignature.initVerify((RSAPublicKey) publicKey);
            this.fPublicKey = (RSAPublicKey) publicKey;
            fIsSign = false;
        }
    }

    // ASN.1 DigestInfo prefix for SHA-384
    private final static byte ASN_SHA384[] = {
            0x30, 0x41, 0x30, 0x0d, 0x06, 0x09, 0x60,
            (byte)0x86, 0x48, 0x01, 0x65, 0x03, 0x04, 0x02,
            0x02, 0x05, 0x00, 0x04, 0x30 };

    protected byte[] engineSign()
            throws SignatureException, ProviderException {
        byte[] sigBuff = null;

        // SHA-384 yields 48 bytes for everything updated since the previous sign.
        byte[] digest = fMessageDigest.digest();

        // The 19-byte prefix plus 48 hash bytes gives a 67-byte DigestInfo. The device mechanism
        // only pads, so the encoding must be complete here.
        byte[] digestInfo = new byte[ASN_SHA384.length + digest.length];
        System.arraycopy(ASN_SHA384, 0, digestInfo, 0, ASN_SHA384.length);
        System.arraycopy(digest, 0, digestInfo, ASN_SHA384.length, digest.length);

        try {
            // Holding the token lock keeps C_SignInit and C_Sign paired, so no other thread's
            // operation can slip in between.
            synchronized (fPKCS11Token) {
                // CKM_RSA_PKCS
                CK_Mechanism mechanism = new CK_Mechanism(1L, null);
                this.fPKCS11Token.C_SignInit(mechanism, ((RSAPrivateCrtKeyImpl) fPrivateKey).getKeyHandle());
                // The result is as long as the modulus, for example 384 bytes for a 3072-bit key.
                sigBuff = this.fPKCS11Token.C_Sign(digestInfo);
            }
            return sigBuff;
        } catch (PKCS11Exception e) {
            // Device errors become an unchecked ProviderException.
            throw new ProviderException("PKCS#11 device error:" + e.getMessage());
        }
    }

    protected boolean engineVerify(byte[] sigBytes)
            throws SignatureException {
        boolean ret = false;
        // The JDK Signature checks the signature against everything it was fed, then resets.
        ret = fSignature.verify(sigBytes);
        return ret;
    }

    protected void engineSetParameter(AlgorithmParameterSpec params)
            throws InvalidAlgorithmParameterException {
        throw new InvalidAlgorithmParameterException("Invalid AlgorithmParameterSpec");
    }

    protected void engineSetParameter(String param, Object value)
            throws InvalidParameterException {
        throw new InvalidParameterException("Invalid Parameter");
    }

    /**
     * No parameters apply, so the result is always null.
     */
    protected AlgorithmParameters engineGetParameters() {
        return null;
    }

    protected Object engineGetParameter(String param) {
        throw new InvalidParameterException("Invalid Parameter");
    }

    /**
     * One byte is sent as a one-element array to the target the current mode selects.
     */
    protected void engineUpdate(byte b) throws SignatureException {
        if (fIsSign) {
            fMessageDigest.update(new byte[]{b}, 0, 1);
        } else {
            fSignature.update(new byte[]{b}, 0, 1);
        }
    }

    protected void engineUpdate(byte[] b, int off, int len)
            throws SignatureException {
        if (fIsSign) {
            fMessageDigest.update(b, off, len);
        } else {
            fSignature.update(b, off, len);
        }
    }

    public String toString() {
        String sBuf = "SHA384withRSA Signature";
        // Prints the public exponent and modulus in hex only when a verify key is set.
        if (this.fPublicKey != null) {
            sBuf += "\n\t PublicExponent : " + this.fPublicKey.getPublicExponent().toString(16);
            sBuf += "\n\t PublicModulus  : " + this.fPublicKey.getModulus().toString(16);
        }
        if ((fPublicKey == null) && (fPrivateKey == null))
            sBuf += "\n\tUNINIIALIZED";
        return sBuf;
    }

    protected void engineInitSign(PrivateKey privateKey, SecureRandom random) throws InvalidKeyException {
        // Keeps the random source, then runs the same key checks as the one-argument form.
        this.appRandom = random;
        engineInitSign(privateKey);
    }

    protected int engineSign(byte[] outbuf, int offset, int len) throws SignatureException {
        if (outbuf == null) {
            throw new IllegalArgumentException("No output buffer given");
        }

        // Signing happens before the size checks, so the digest is already reset if a check below
        // throws.
        byte[] bSig = engineSign();
        // Example: a 384-byte signature with len 256 throws; len 384 passes on to the buffer
        // check.
        if (len < bSig.length) {
            throw new SignatureException("Partial signatures not returned");
        }

        // Example: a 400-byte buffer at offset 32 leaves 368 bytes, which is too few for 384.
        if ((outbuf.length - offset) < bSig.length) {
            throw new IllegalArgumentException("Output buffer too small for specified offset and length");
        }

        // Returns the number of bytes written, which equals the signature length.
        System.arraycopy(bSig, 0, outbuf, offset, bSig.length);

        return bSig.length;
    }

    protected boolean engineVerify(byte[] sigBytes, int offset, int length) throws SignatureException {
        if (sigBytes == null) {
            throw new IllegalArgumentException("No input buffer given");
        }

        // Example: offset 10 and length 384 need an array of at least 394 bytes.
        if ((offset < 0) || (length < 0) || ((offset + length) > sigBytes.length)) {
            throw new IllegalArgumentException("Input buffer too small for specified offset and length");
        }

        // The slice is copied so the one-argument verify receives a whole array.
        byte[] wBytes = new byte[length];
        System.arraycopy(sigBytes, offset, wBytes, 0, length);

        return engineVerify(wBytes);
    }
}
