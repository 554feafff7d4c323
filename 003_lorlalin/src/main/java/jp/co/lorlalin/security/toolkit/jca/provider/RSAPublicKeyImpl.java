/*
 * Represents an RSA public key as a modulus and public exponent, and converts it to and from the
 * X.509 SubjectPublicKeyInfo encoding. Decoding reads a BER-encoded SubjectPublicKeyInfo, parses
 * its key bits as a PKCS#1 RSA public key and turns the two integer byte arrays into BigIntegers.
 * Encoding goes the other way: it wraps the PKCS#1 encoding in a bit string, pairs it with an
 * algorithm identifier that has NULL parameters, and BER-encodes the result on every call. Both
 * constructors leave the two fields non-null, and nothing changes them afterwards.
 */
package jp.co.lorlalin.security.toolkit.jca.provider;

import java.io.Serializable;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.interfaces.RSAPublicKey;

import jp.co.lorlalin.security.toolkit.asn1.ASN1BERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BEREncoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BitString;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1EncodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Null;
import jp.co.lorlalin.security.toolkit.asn1.ASN1ObjectIdentifier;
import jp.co.lorlalin.security.toolkit.pkcs1.PKCS1RSAPublicKey;
import jp.co.lorlalin.security.toolkit.x509.X509AlgorithmIdentifier;
import jp.co.lorlalin.security.toolkit.x509.X509SubjectPublicKeyInfo;

/**
 * Class RSAPublicKeyImpl Implements a RSA public key.
 * 
 */
public class RSAPublicKeyImpl implements RSAPublicKey, Serializable {

    /**
     * A fixed serial version keeps streams written by earlier builds readable, as long as the two
     * BigInteger fields keep their names and types.
     */
    private static final long serialVersionUID = -8727434096241101194L;

    /**
     * The modulus of the key.
     */
    private BigInteger fModulus = null;

    /**
     * The public exponent of the key.
     */
    private BigInteger fPublicExponent = null;

    /***************************************************************************
     * The ISO Object Identifier corresponding to RSA.
     **************************************************************************/
    private static final String fOId = "1.2.840.113549.1.1.1";

    /***************************************************************************
     * Creates a new <code>RSAPublicKeyImpl</code> object. Constructor that just
     * sets the member variables.
     *
     * @param inModulus The modulus of the RSA key.
     * @param inPublicExponent The public exponent of the RSA pair.
     **************************************************************************/
    public RSAPublicKeyImpl(BigInteger inModulus, BigInteger inPublicExponent) {

        // Null input is rejected with an unchecked IllegalArgumentException rather than
        // InvalidKeyException, so every instance holds both values.
        if (inModulus == null || inPublicExponent == null) {
            // Missing parameter
            throw new IllegalArgumentException("Missing parameter");
        }

        // The BigIntegers are stored as given; BigInteger is immutable, so sharing them with the
        // caller cannot change this key.
        fModulus = inModulus;
        fPublicExponent = inPublicExponent;
    }

    /***************************************************************************
     * Creates a new <code>RSAPublicKeyImpl</code> object. Constructor that takes
     * the X.509 byte array encoding and fills in the member variables.
     *
     * @param inEncoded The encoded key.
     * @exception InvalidKeyException the encoding cannot be decoded.
     **************************************************************************/
    public RSAPublicKeyImpl(byte[] inEncoded) throws InvalidKeyException {

        // Only a null array is rejected here; malformed content surfaces from the decoder below.
        if (inEncoded == null) {
            // Missing parameter
            throw new IllegalArgumentException("Missing parameter");
        }

        // Only the subject public key is read from the decoded structure; its bits are handed
        // straight to the PKCS#1 parser.
        try {
            // Decode ASN1 structure
            X509SubjectPublicKeyInfo x509Key =
                    new X509SubjectPublicKeyInfo(inEncoded, new ASN1BERDecoder());

            PKCS1RSAPublicKey publickey =
                    new PKCS1RSAPublicKey(x509Key.getSubjectPublicKey());

            // new BigInteger(byte[]) reads big-endian two's complement, so the encoded integer
            // must carry a leading zero when its top bit is set: {0x00, 0xC5} gives 197, while
            // {0xC5} alone gives -59.
            fModulus = new BigInteger(publickey
                    .getModulus());

            fPublicExponent =
                    new BigInteger(publickey
                            .getPublicExponent());

        } catch (ASN1DecodingException e) {
            // Decoder failures become the checked InvalidKeyException that JCA callers expect from
            // key construction.
            throw new InvalidKeyException("RSAPublicKeyImpl decoding error");
        }
    }

    /**
     * Implements <code>Key.getAlgorithm()</code> Returns the algorithm to be
     * associated with the key. This is suitable for use by a
     * KeyFactory(SPI).translateKey method.
     * @return "RSA".
     */
    public String getAlgorithm() {
        return "RSA";
    }

    /**
     * Returns the name of the primary encoding format of this key. The primary
     * encoding format for X509 keys is X509.
     * @return "X.509".
     */
    public String getFormat() {
        return "X.509";
    }

    /**
     * Implements <code>Key.getEncoded()</code> Returns the key in its primary
     * encoding format. This will be the X509 format encoding.
     *
     * @return byte[] the encoded key.
     * @exception IllegalStateException the encoding cannot be produced.
     */
    public byte[] getEncoded() {

        try {

            // toByteArray yields the minimal two's-complement form, adding a leading zero byte
            // when the high bit is set, which matches what the decoding constructor expects and
            // keeps the round trip stable.
            PKCS1RSAPublicKey publickey =
                    new PKCS1RSAPublicKey(fModulus.toByteArray(),
                            fPublicExponent.toByteArray());

            // Encode the ASN1 structure
            ASN1ObjectIdentifier inOID = new ASN1ObjectIdentifier(fOId);

            X509AlgorithmIdentifier x509alg =
                    new X509AlgorithmIdentifier(inOID, new ASN1Null());

            // The bit count is the full byte length times eight, so no bits are unused; a 270-byte
            // PKCS#1 encoding gives 2160 bits.
            ASN1BitString asn1Bit =
                    new ASN1BitString(publickey.getEncoded(), (publickey
                            .getEncoded().length * 8));

            X509SubjectPublicKeyInfo x509Key =
                    new X509SubjectPublicKeyInfo(x509alg, asn1Bit);

            return x509Key.encode(new ASN1BEREncoder());
        } catch (ASN1EncodingException e) {
            // getEncoded cannot declare a checked exception under the Key interface, so encoding
            // failures are rethrown unchecked.
            throw new IllegalStateException("RSAPublicKeyImpl encoding error");
        }
    }

    /**
     * Implements <code>RSAPublicKey.getModulus()</code>.
     *
     * @return BigInteger containing the modulus of this key.
     */
    public BigInteger getModulus() {
        return fModulus;
    }

    /**
     * Implements <code>RSAPublicKey.getPublicExponent()</code>.
     *
     * @return BigInteger containing the public exponent of this key.
     */
    public BigInteger getPublicExponent() {
        return fPublicExponent;
    }

}
