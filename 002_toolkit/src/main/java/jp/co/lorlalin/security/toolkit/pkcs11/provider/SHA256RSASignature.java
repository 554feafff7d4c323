/*
 * Implements SHA-256 RSA PKCS#1 v1.5 signatures as a JCA SignatureSpi that signs with a private
 * key held on a PKCS#11 token and verifies in software. The init call picks the mode:
 * engineInitSign stores a token-resident key and sets fIsSign, and engineInitVerify hands the
 * public key to a JDK SunRsaSign Signature and clears it. Updates then feed either a local SHA-256
 * MessageDigest or that Signature. Signing hashes locally, wraps the hash in a DigestInfo, and has
 * the token apply padding and the private-key operation while holding a lock on the token object.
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

final public class SHA256RSASignature extends SignatureSpi {

    protected SecureRandom appRandom = null;

    /**
     * Fixed at construction. Private keys are accepted only if they report this same object,
     * compared by identity, and the object is also the lock around each device sign operation.
     */
    private PKCS11Token fPKCS11Token = null;
    /**
     * Set only by engineInitSign. It is declared as the interface type but always holds an
     * RSAPrivateCrtKeyImpl, which engineSign casts back to get the key handle.
     */
    private RSAPrivateCrtKey fPrivateKey = null;
    private RSAPublicKey fPublicKey = null;
    /**
     * Collects message bytes in sign mode. digest() in engineSign returns the hash and resets it
     * for the next message.
     */
    private MessageDigest fMessageDigest = null;
    /**
     * Does all of verification in software: it is initialised with the public key and receives the
     * message bytes in verify mode.
     */
    private Signature fSignature = null;
    /**
     * True after engineInitSign and false after engineInitVerify. It routes every update to the
     * digest or to fSignature, so the last init call decides the mode.
     */
    private boolean fIsSign = false;

    public SHA256RSASignature() {
        // Fails at construction when the provider has no token, so an instance never exists
        // without one.
        fPKCS11Token = MPKCS11Provider.getPKCS11Token();
        if (fPKCS11Token == null) {
            throw new ProviderException("PKCS11Token not found");
        } else {
            try {

                //JCE
                fSignature = Signature.getInstance("SHA256withRSA", "SunRsaSign");
                fMessageDigest = MessageDigest.getInstance("SHA-256");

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
            throws InvalidKeyException
    {
        // Only the provider's own key class carries a token and a key handle, so a software RSA
        // key is rejected even when it is an RSAPrivateCrtKey.
        if (privateKey instanceof RSAPrivateCrtKeyImpl == false) {
            throw new InvalidKeyException("Not a PKCS11Token RSA private key: " + privateKey);
        } else {
            RSAPrivateCrtKeyImpl key = (RSAPrivateCrtKeyImpl) privateKey;
            // Identity check: a key from another token object would otherwise make engineSign use
            // its handle on this token.
            if (this.fPKCS11Token != key.getPKCS11Token()) {
                throw new InvalidKeyException("Not a PKCS11Token RSA private key: " + privateKey);
            }else {
                this.fPrivateKey = (RSAPrivateCrtKeyImpl) privateKey;
                fIsSign = true;
            }
        }
    }

    protected void engineInitVerify(PublicKey publicKey)
            throws InvalidKeyException
    {
        if (publicKey instanceof RSAPublicKey == false) {
            throw new InvalidKeyException("Not a RSA public key: " + publicKey);
        } else {
            // The JDK Signature is initialised first, so a key it rejects throws before any field
            // changes.
            this.fSignature.initVerify((RSAPublicKey)publicKey);
            this.fPublicKey = (RSAPublicKey)publicKey;
            fIsSign = false;
        }
    }

    // ASN.1 DigestInfo prefix for SHA-256
    private final static byte ASN_SHA256[] = {
            0x30, 0x31, 0x30, 0x0d, 0x06, 0x09, 0x60,
            (byte)0x86, 0x48, 0x01, 0x65, 0x03, 0x04, 0x02,
            0x01, 0x05, 0x00, 0x04, 0x20 };

    protected byte [] engineSign()
            throws SignatureException, ProviderException
    {
        byte[] sigBuff = null;

        // Finishes the hash of every byte passed to engineUpdate since the last sign and resets
        // the digest. SHA-256 yields 32 bytes.
        byte[] digest = fMessageDigest.digest();

        // DigestInfo is the 19-byte prefix followed by the hash, 19 + 32 = 51 bytes. The token
        // mechanism pads but does not hash or encode, so the encoding is built here.
        byte[] digestInfo = new byte[ASN_SHA256.length + digest.length];
        System.arraycopy(ASN_SHA256, 0, digestInfo, 0, ASN_SHA256.length);
        System.arraycopy(digest, 0, digestInfo, ASN_SHA256.length, digest.length);

        try {
            // Locking the token keeps another thread signing with it from starting its own
            // operation between C_SignInit and C_Sign.
            synchronized(fPKCS11Token) {
                // CKM_RSA_PKCS
                CK_Mechanism mechanism = new CK_Mechanism(1L,null);
                this.fPKCS11Token.C_SignInit(mechanism, ((RSAPrivateCrtKeyImpl)fPrivateKey).getKeyHandle());
                sigBuff = this.fPKCS11Token.C_Sign(digestInfo);
            }
            return sigBuff;
        } catch (PKCS11Exception e) {
            // Device failures surface as an unchecked ProviderException, not a SignatureException.
            throw new ProviderException("PKCS#11 device error:"+e.getMessage());
        }
    }

    protected boolean engineVerify(byte[] sigBytes)
            throws SignatureException
    {
        boolean ret = false;
        // Verification is delegated whole to the JDK Signature, which also resets itself for the
        // next message.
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
     * This algorithm has no parameters, so null is returned.
     */
    protected AlgorithmParameters engineGetParameters() {
        return null;
    }

    protected Object engineGetParameter(String param) {
        throw new InvalidParameterException("Invalid Parameter");
    }

    /**
     * A single byte is wrapped in a one-element array and takes the same route as the array form.
     */
    protected void engineUpdate(byte b) throws SignatureException {
        if (fIsSign) {
            fMessageDigest.update(new byte[]{b},0,1);
        }else {
            fSignature.update(new byte[]{b},0,1);
        }
    }

    protected void engineUpdate(byte[] b, int off, int len)
            throws SignatureException {
        if (fIsSign) {
            fMessageDigest.update(b,off,len);
        }else {
            fSignature.update(b,off,len);
        }
    }

    public String toString() {
        String sBuf = "SHA256withRSA Signature";
        // Only the public key is printed, with exponent and modulus in hex. Nothing from a token
        // key is shown.
        if (this.fPublicKey != null) {
            sBuf += "\n\t PublicExponent : " + this.fPublicKey.getPublicExponent().toString(16);
            sBuf += "\n\t PublicModulus  : " + this.fPublicKey.getModulus().toString(16);
        }
        if ((fPublicKey == null) && (fPrivateKey == null))
            sBuf += "\n\tUNINIIALIZED";
        return sBuf;
    }

    /**
     * Stores the random source, then applies the same key checks as the one-argument form.
     */
    protected void engineInitSign(PrivateKey privateKey, SecureRandom random) throws InvalidKeyException {
        this.appRandom = random;
        engineInitSign(privateKey);
    }

    protected int engineSign(byte[] outbuf,int offset, int len) throws SignatureException {
        if (outbuf == null) {
            throw new IllegalArgumentException("No output buffer given");
        }

        // The signature is produced before the length checks, so the digested message is consumed
        // even when a check below throws.
        byte[] bSig = engineSign();
        // Example: a 2048-bit key gives a 256-byte signature. With len 128 this throws a
        // SignatureException; with len 256 it goes on to the buffer check.
        if (len < bSig.length) {
            throw new SignatureException("Partial signatures not returned");
        }

        // Example: with a 300-byte buffer and offset 64, only 236 bytes remain, so a 256-byte
        // signature is rejected.
        if ((outbuf.length-offset) < bSig.length) {
            throw new IllegalArgumentException("Output buffer too small for specified offset and length");
        }

        System.arraycopy(bSig, 0, outbuf, offset, bSig.length);
        return bSig.length;
    }

    protected boolean engineVerify(byte[] sigBytes,int offset, int length) throws SignatureException {
        if (sigBytes == null) {
            throw new IllegalArgumentException("No input buffer given");
        }

        // Example: offset 4 and length 256 on a 260-byte array pass because 4 + 256 = 260, while
        // offset 5 fails.
        if ((offset < 0) || (length < 0) || ((offset + length) > sigBytes.length)) {
            throw new IllegalArgumentException("Input buffer too small for specified offset and length");
        }

        // Copies the slice so the one-argument verify can take a whole array.
        byte[] wBytes = new byte[length];
        System.arraycopy(sigBytes, offset, wBytes, 0, length);

        return engineVerify(wBytes);
    }
}
