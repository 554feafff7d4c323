/*
 * Holds the nine INTEGER fields of a PKCS#1 RSA private key as the elements of this ASN1Sequence,
 * so getEncoded serializes exactly the ASN1Integer objects the constructors added. One constructor
 * parses a BER-encoded SEQUENCE and copies its elements in order; the other builds the fields from
 * raw byte arrays with version 0. Each getter returns one field through ASN1Integer.getBytes, and
 * getEncoded runs a fresh DER encoder over the elements each time it is called.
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
 * <pre>PKCS#1 - RSA Private Key (PKCS#1 version 1.5)
 * This class represents the RSAPrivateKey structure described in PKCS#1 v 1.5.
 * This object consists of 9 ASN.1 elements representing following:
 *
 * version Version,
 * modulus  Modulus,
 * publicExponent    PublicExponent,
 * privateExponent    PrivateExponent,
 * prime1   Prime1,
 * prime2   Prime2,
 * exponent1    Exponent1,
 * exponent2    Exponent2,
 * coefficient   Coefficient
 *
 * </pre>
 * @see jp.co.lorlalin.security.toolkit.asn1.ASN1Sequence
 * @ingroup pkcs1group
 */
public class PKCS1RSAPrivateKey extends ASN1Sequence {
    /**
     * Version, which represents version of this PKCS#1 data structure.
     */
    private ASN1Integer fVersion = null;
    /**
     * Modulus.
     */
    private ASN1Integer fModulus = null;
    /**
     * PublicExponent.
     */
    private ASN1Integer fPublicExponent = null;
    /**
     * PrivateExponent.
     */
    private ASN1Integer fPrivateExponent = null;
    /**
     * Prime1.
     */
    private ASN1Integer fPrime1 = null;
    /**
     * Prime2.
     */
    private ASN1Integer fPrime2 = null;
    /**
     * Exponent1.
     */
    private ASN1Integer fExponent1 = null;
    /**
     * Exponent2.
     */
    private ASN1Integer fExponent2 = null;
    /**
     * Coefficient.
     */
    private ASN1Integer fCoefficient = null;
    /**
     * default version of RSAPrivateKey.
     */
    public final static int DEFALUT_VERSION = 0;

    /**
     * Constructor for an existing encoded octet string.
     * This is usually used when you have the encoded octet string,
     * for instance, which was "decoded" by the ASN1BERDecoder.
     *
     * @param inTLV octet string
     * @throws ASN1DecodingException if any decoding error occurs.
     */
    public PKCS1RSAPrivateKey(final byte[] inTLV) throws ASN1DecodingException {
        ASN1BERDecoder berDec = new ASN1BERDecoder();
        // The outer TLV is parsed as a sequence first; getNextElement hands back its elements in
        // encoded order, so the reads below must follow the version, modulus … coefficient order.
        ASN1Sequence seq = new ASN1Sequence(inTLV, berDec);
        // Any element count other than 9 is rejected with an unchecked IllegalArgumentException
        // rather than the declared ASN1DecodingException, so callers catching only the declared
        // exception will not catch it.
        if (seq.size() != 9) {
            throw new IllegalArgumentException("Illegal number of elements");
        }

        // Each element is reread as an ASN1Integer with the same decoder and then added to this
        // object; the add order is the encode order, so reordering these pairs changes what
        // getEncoded produces.
        ASN1Object obj = seq.getNextElement();
        fVersion = new ASN1Integer(obj, berDec);
        addElement(fVersion);
        obj = seq.getNextElement();
        fModulus = new ASN1Integer(obj, berDec);
        addElement(fModulus);
        obj = seq.getNextElement();
        fPublicExponent = new ASN1Integer(obj, berDec);
        addElement(fPublicExponent);
        obj = seq.getNextElement();
        fPrivateExponent = new ASN1Integer(obj, berDec);
        addElement(fPrivateExponent);
        obj = seq.getNextElement();
        fPrime1 = new ASN1Integer(obj, berDec);
        addElement(fPrime1);
        obj = seq.getNextElement();
        fPrime2 = new ASN1Integer(obj, berDec);
        addElement(fPrime2);
        obj = seq.getNextElement();
        fExponent1 = new ASN1Integer(obj, berDec);
        addElement(fExponent1);
        obj = seq.getNextElement();
        fExponent2 = new ASN1Integer(obj, berDec);
        addElement(fExponent2);
        obj = seq.getNextElement();
        fCoefficient = new ASN1Integer(obj, berDec);
        addElement(fCoefficient);

    }

    /**
     * Constructs a PKCS#1 RSA private key object
     *
     * @param inModulus modulus octet string
     * @param inPublicExponent public exponent octet string
     * @param inPrivateExponent private exponent octet string
     * @param inPrime1 prime1
     * @param inPrime2 prime2
     * @param inExponent1 exponent1
     * @param inExponent2 exponent2
     * @param inCoefficient coefficient
     */
    public PKCS1RSAPrivateKey(final byte[] inModulus, final byte[] inPublicExponent, final byte[] inPrivateExponent,
                              final byte[] inPrime1, final byte[] inPrime2, final byte[] inExponent1,
            final byte[] inExponent2, final byte[] inCoefficient) {
        // On this path the version is always DEFALUT_VERSION, 0; callers cannot choose another.
        this.fVersion = new ASN1Integer(DEFALUT_VERSION);
        addElement(this.fVersion);
        // The remaining fields come from the byte arrays in parameter order, which is also the
        // encoding order.
        this.fModulus = new ASN1Integer(inModulus);
        addElement(this.fModulus);
        this.fPublicExponent = new ASN1Integer(inPublicExponent);
        addElement(this.fPublicExponent);
        this.fPrivateExponent = new ASN1Integer(inPrivateExponent);
        addElement(this.fPrivateExponent);
        this.fPrime1 = new ASN1Integer(inPrime1);
        addElement(this.fPrime1);
        this.fPrime2 = new ASN1Integer(inPrime2);
        addElement(this.fPrime2);
        this.fExponent1 = new ASN1Integer(inExponent1);
        addElement(this.fExponent1);
        this.fExponent2 = new ASN1Integer(inExponent2);
        addElement(this.fExponent2);
        this.fCoefficient = new ASN1Integer(inCoefficient);
        addElement(this.fCoefficient);

    }

    /**
     * Gets the contents of the version field in the PKCS#1 private key element.
     * @return the contents of the vesion field in the PKCS#1 private key element.
     */
    public byte[] getVersion() {
        // The version is held as an ASN1Integer like the other fields, so this returns its bytes,
        // not an int.
        return this.fVersion.getBytes();
    }

    /**
     * Gets the contents of the modulus field in the PKCS#1 private key element.
     * @return the contents of the modulus field in the PKCS#1 private key element.
     */
    public byte[] getModulus() {
        return this.fModulus.getBytes();
    }

    /**
     * Gets the contents of the publicExponent field in the PKCS#1 private key element.
     * @return the contents of the publicExponent field in the PKCS#1 private key element.
     */
    public byte[] getPublicExponent() {
        return this.fPublicExponent.getBytes();
    }

    /**
     * Gets the contents of the privateExponent field in the PKCS#1 private key element.
     * @return the contents of the privateExponent field in the PKCS#1 private key element.
     */
    public byte[] getPrivateExponent() {
        return this.fPrivateExponent.getBytes();
    }

    /**
     * Gets the contents of the prime1 field in the PKCS#1 private key element.
     * @return the contents of the prime1 field in the PKCS#1 private key element.
     */
    public byte[] getPrime1() {
        return this.fPrime1.getBytes();
    }

    /**
     * Gets the contents of the prime2 field in the PKCS#1 private key element.
     * @return the contents of the prime2 field in the PKCS#1 private key element.
     */
    public byte[] getPrime2() {
        return this.fPrime2.getBytes();
    }

    /**
     * Gets the contents of the exponent1 field in the PKCS#1 private key element.
     * @return the contents of the exponent1 field in the PKCS#1 private key element.
     */
    public byte[] getExponent1() {
        return this.fExponent1.getBytes();
    }

    /**
     * Gets the contents of the exponent2 field in the PKCS#1 private key element.
     * @return the contents of the exponent2 field in the PKCS#1 private key element.
     */
    public byte[] getExponent2() {
        return this.fExponent2.getBytes();
    }

    /**
     * Gets the contents of the coefficient field in the PKCS#1 private key element.
     * @return the contents of the coefficient field in the PKCS#1 private key element.
     */
    public byte[] getCoefficient() {
        return this.fCoefficient.getBytes();
    }

    /**
     * Gets the encoded octet strings in the DER format.
     * @return encoded octet strings in DER
     * @throws ASN1EncodingException if any encoding error occurs.
     */
    public byte[] getEncoded()
            throws ASN1EncodingException {
        // Builds a new DER encoder on each call; encode, inherited from ASN1Sequence, works on the
        // nine elements added in the constructor.
        ASN1DEREncoder derEnc = new ASN1DEREncoder();


        return encode(derEnc);
    }
}
