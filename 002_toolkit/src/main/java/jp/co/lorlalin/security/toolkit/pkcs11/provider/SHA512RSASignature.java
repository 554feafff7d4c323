/*
 * Implements SHA-512 RSA PKCS#1 v1.5 signatures as a JCA SignatureSpi, pairing signing on a
 * PKCS#11 token with software verification. The last init call sets the mode. Sign mode keeps a
 * token-bound private key and hashes updates with a local SHA-512 digest, while verify mode gives
 * the public key and all updates to a JDK SunRsaSign Signature. To sign, the finished hash is
 * wrapped in a DigestInfo, and the token, locked for the whole init-and-sign pair, pads it and
 * applies the private key.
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

final public class SHA512RSASignature extends SignatureSpi {

    protected SecureRandom appRandom = null;

    /**
     * Obtained at construction. Private keys must report this exact object, and signing
     * synchronizes on it.
     */
    private PKCS11Token fPKCS11Token = null;
    /**
     * Only ever set to an RSAPrivateCrtKeyImpl, which lets engineSign fetch the key handle.
     */
    private RSAPrivateCrtKey fPrivateKey = null;
    private RSAPublicKey fPublicKey = null;
    /**
     * Accumulates sign-mode input. It resets whenever engineSign calls digest().
     */
    private MessageDigest fMessageDigest = null;
    /**
     * Performs the whole verification in software.
     */
    private Signature fSignature = null;
    /**
     * Chooses the destination of every update: the digest when true, fSignature when false.
     */
    private boolean fIsSign = false;

    public SHA512RSASignature() {
        // Construction fails outright when the provider has no token.
        fPKCS11Token = MPKCS11Provider.getPKCS11Token();
        if (fPKCS11Token == null) {
            throw new ProviderException("PKCS11Token not found");
        } else {
            try {

                //JCE
                fSignature = Signature.getInstance("SHA512withRSA", "SunRsaSign");
                fMessageDigest = MessageDigest.getInstance("SHA-512");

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
        // Rejects any key not created by this provider's key class, software RSA keys included.
        if (privateKey instanceof RSAPrivateCrtKeyImpl == false) {
            throw new InvalidKeyException("Not a PKCS11Token RSA private key: " + privateKey);
        } else {
            RSAPrivateCrtKeyImpl key = (RSAPrivateCrtKeyImpl) privateKey;
            // A key tied to another token object is refused by identity comparison.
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
            // The JDK Signature is initialised before the fields are assigned, so a rejected key
            // changes nothing.
            this.fSignature.initVerify((RSAPublicKey) publicKey);
            this.fPublicKey = (RSAPublicKey) publicKey;
            fIsSign = false;
        }
    }

    // ASN.1 DigestInfo prefix for SHA-512
    private final static byte ASN_SHA512[] = {
            0x30, 0x51, 0x30, 0x0d, 0x06, 0x09, 0x60,
            (byte)0x86, 0x48, 0x01, 0x65, 0x03, 0x04, 0x02,
            0x03, 0x05, 0x00, 0x04, 0x40 };

    protected byte[] engineSign()
            throws SignatureException, ProviderException {
        byte[] sigBuff = null;

        // SHA-512 yields 64 bytes covering everything updated since the previous sign.
        byte[] digest = fMessageDigest.digest();

        // Prefix of 19 bytes plus 64 hash bytes gives an 83-byte DigestInfo, encoded here because
        // the device mechanism only pads.
        byte[] digestInfo = new byte[ASN_SHA512.length + digest.length];
        System.arraycopy(ASN_SHA512, 0, digestInfo, 0, ASN_SHA512.length);
        System.arraycopy(digest, 0, digestInfo, ASN_SHA512.length, digest.length);

        try {
            // The lock stops concurrent users of the token from interleaving their C_SignInit and
            // C_Sign calls.
            synchronized (fPKCS11Token) {
                // CKM_RSA_PKCS
                CK_Mechanism mechanism = new CK_Mechanism(1L, null);
                this.fPKCS11Token.C_SignInit(mechanism, ((RSAPrivateCrtKeyImpl) fPrivateKey).getKeyHandle());
                // The signature length equals the modulus size, for example 512 bytes for a
                // 4096-bit key.
                sigBuff = this.fPKCS11Token.C_Sign(digestInfo);
            }
            return sigBuff;
        } catch (PKCS11Exception e) {
            // PKCS#11 errors become an unchecked ProviderException.
            throw new ProviderException("PKCS#11 device error:" + e.getMessage());
        }
    }

    protected boolean engineVerify(byte[] sigBytes)
            throws SignatureException {
        boolean ret = false;
        // The JDK Signature performs the check and resets itself.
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
     * No parameters exist, so null is returned.
     */
    protected AlgorithmParameters engineGetParameters() {
        return null;
    }

    protected Object engineGetParameter(String param) {
        throw new InvalidParameterException("Invalid Parameter");
    }

    /**
     * A single byte follows the same mode switch as the array form.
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
        String sBuf = "SHA512withRSA Signature";
        // Only a verify key is printed, in hex.
        if (this.fPublicKey != null) {
            sBuf += "\n\t PublicExponent : " + this.fPublicKey.getPublicExponent().toString(16);
            sBuf += "\n\t PublicModulus  : " + this.fPublicKey.getModulus().toString(16);
        }
        if ((fPublicKey == null) && (fPrivateKey == null))
            sBuf += "\n\tUNINIIALIZED";
        return sBuf;
    }

    protected void engineInitSign(PrivateKey privateKey, SecureRandom random) throws InvalidKeyException {
        // Stores the random source, then delegates to the one-argument form.
        this.appRandom = random;
        engineInitSign(privateKey);
    }

    protected int engineSign(byte[] outbuf, int offset, int len) throws SignatureException {
        if (outbuf == null) {
            throw new IllegalArgumentException("No output buffer given");
        }

        // Signing, and so the digest reset, happens before either size check.
        byte[] bSig = engineSign();
        // Example: a 512-byte signature with len 256 throws a SignatureException.
        if (len < bSig.length) {
            throw new SignatureException("Partial signatures not returned");
        }

        // Example: a 520-byte buffer at offset 16 leaves 504 bytes, which is too few for 512.
        if ((outbuf.length - offset) < bSig.length) {
            throw new IllegalArgumentException("Output buffer too small for specified offset and length");
        }

        // Copies the whole signature at offset and reports its length.
        System.arraycopy(bSig, 0, outbuf, offset, bSig.length);

        return bSig.length;
    }

    protected boolean engineVerify(byte[] sigBytes, int offset, int length) throws SignatureException {
        if (sigBytes == null) {
            throw new IllegalArgumentException("No input buffer given");
        }

        // Example: offset 8 and length 512 require an array of at least 520 bytes.
        if ((offset < 0) || (length < 0) || ((offset + length) > sigBytes.length)) {
            throw new IllegalArgumentException("Input buffer too small for specified offset and length");
        }

        // The slice is copied into its own array for the one-argument verify.
        byte[] wBytes = new byte[length];
        System.arraycopy(sigBytes, offset, wBytes, 0, length);

        return engineVerify(wBytes);
    }
}
