/*
 * Holds the two INTEGER fields of a PKCS#1 RSA public key, modulus then public exponent, as the
 * elements of this ASN1Sequence. It is built either by parsing a BER-encoded SEQUENCE or from two
 * raw byte arrays, and getEncoded serializes those same elements with a fresh DER encoder. Unlike
 * the private key, it has no version field.
 */
package jp.co.lorlalin.security.toolkit.pkcs1;

import jp.co.lorlalin.security.toolkit.asn1.ASN1BERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DEREncoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1EncodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Integer;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Sequence;

/**
 * <pre>
 * PKCS#1 - RSA Public Key (PKCS#1 version 1.5)
 *
 * This class represents the RSAPublicKey structure
 * described in PKCS#1 v 1.5.
 * This object consists of 2 ASN.1 elements representing following:
 *
 * Modulus modulus   INTEGER,
 * PublicExponent   INTEGER
 *
 * </pre>
 *
 * @see jp.co.lorlalin.security.toolkit.asn1.ASN1Sequence
 * @ingroup pkcs1group
 */
public class PKCS1RSAPublicKey extends ASN1Sequence {
    /**
     * Modulus.
     */
    private ASN1Integer fModulus = null;
    /**
     * PublicExponent.
     */
    private ASN1Integer fPublicExponent = null;

    /**
     * Constructor for an existing encoded octet string.
     * This is usually used when you have the encoded octet string,
     * for instance, which was "decoded" by the ASN1BERDecoder.
     *
     * @param inTLV octet string
     * @throws ASN1DecodingException if any decoding error occurs.
     */
    public PKCS1RSAPublicKey(final byte[] inTLV) throws ASN1DecodingException {
        ASN1BERDecoder berDec = new ASN1BERDecoder();
        ASN1Sequence seq = new ASN1Sequence(inTLV, berDec);
        // Any count other than 2 is rejected with an unchecked IllegalArgumentException, not
        // ASN1DecodingException.
        if (seq.size() != 2) {
            throw new IllegalArgumentException("Illegal number of elements");
        }
        // The elements are read and added in encoded order, modulus first, which fixes the order
        // getEncoded writes them in.
        ASN1Object obj = seq.getNextElement();
        fModulus = new ASN1Integer(obj, berDec);
        addElement(fModulus);
        obj = seq.getNextElement();
        fPublicExponent = new ASN1Integer(obj, berDec);
        addElement(fPublicExponent);
    }

    /**
     * Constructs a PKCS#1 RSA public key object
     *
     * @param inModulus modulus octet string
     * @param inPublicExponent public exponent octet string
     */
    public PKCS1RSAPublicKey(final byte[] inModulus, final byte[] inPublicExponent) {
        // The modulus must be added before the exponent so the encoding matches the parsed layout.
        this.fModulus = new ASN1Integer(inModulus);
        addElement(this.fModulus);
        this.fPublicExponent = new ASN1Integer(inPublicExponent);
        addElement(this.fPublicExponent);
    }

    /**
     * Gets the contents of the modulus field in the PKCS#1 public key element.
     * @return the contents of the modulus field in the PKCS#1 public key element.
     */
    public byte[] getModulus() {
        return this.fModulus.getBytes();
    }

    /**
     * Gets the contents of the publicExponent field in the PKCS#1 public key element.
     * @return the contents of the publicExponent field in the PKCS#1 public key element.
     */
    public byte[] getPublicExponent() {
        return this.fPublicExponent.getBytes();
    }
    /**
     * Gets the encoded octet strings in the DER format.
     * @return encoded octet strings in DER
     * @throws ASN1EncodingException if any encoding error occurs.
     */
    public byte[] getEncoded()
            throws ASN1EncodingException {
        ASN1DEREncoder derEnc = new ASN1DEREncoder();


        // encode, inherited from ASN1Sequence, serializes the two elements added by the
        // constructor.
        return encode(derEnc);
    }
}
