/*
 * Holds an ASN.1 element of arbitrary type whose content is kept as raw value bytes and written
 * back out unchanged. Each decoding constructor lets ASN1Object parse the tag, length and value.
 * It then recomputes the encoded value length from the stored value through
 * ASN1BEREncoder.getEncodeLengthAny, so later length and encode calls describe the bytes actually
 * held. Encoding needs an encoder resolved by getUseEncoder. When that yields null, both
 * getEncodedLength and encode throw IllegalArgumentException before writing or reporting anything.
 */
package jp.co.lorlalin.security.toolkit.asn1;

/**
 * <p>Title: ASN1Any</p>
 *
 * <p>Description: A general ASN.1 class.
 * This class is used when the object id is unknown.</p>
 */
public class ASN1Any extends ASN1Object {

    /**
     * constructor with default.
     */
    protected ASN1Any() {
        super();
    }

    /**
     * constructor with parameters.
     *
     * @param tagNo tag number
     * @param constructed constructed flag.
     * @param tagClass tag class. Specify one of BERSerializable.TAG_UNIVERSAL etc.
     */
    protected ASN1Any(int tagNo, boolean constructed, byte tagClass) {
        super(tagNo, constructed, tagClass);
    }

    /**
     * constructor with parameters.
     *
     * @param bytes object's bytes
     * @param constructed constructed flag.
     * @param tagClass tag class. Specify one of BERSerializable.TAG_UNIVERSAL etc.
     */
    protected ASN1Any(byte[] bytes, boolean constructed, byte tagClass) {
        super(bytes, constructed, tagClass);
    }

    /**
     * constructor with parameters.
     *
     * @param bytes object's bytes
     * @param decoder decoder
     * @throws ASN1DecodingException
     */
    public ASN1Any(byte[] bytes, ASN1Decoder decoder) throws
        ASN1DecodingException {
        super(bytes, decoder);
        // Replaces the length recorded during decoding with the one computed from the stored
        // value, so encodeLength and encodeAny later agree on the content size.
        setEncodeValueLength(new ASN1BEREncoder().getEncodeLengthAny(this.
            getValue()));
    }

    /**
     * constructor with parameters.
     *
     * @param bytes object's bytes
     * @param offset offset of bytes.
     * @param decoder decoder
     * @throws ASN1DecodingException
     */
    protected ASN1Any(byte[] bytes, int offset, ASN1Decoder decoder) throws
        ASN1DecodingException {
        super(bytes, offset, decoder);
        // Same length recomputation as the public byte-array constructor; the offset only selects
        // where in the input the element starts.
        setEncodeValueLength(new ASN1BEREncoder().getEncodeLengthAny(this.
            getValue()));
    }

    /**
     * constructor with parameters.
     *
     * @param obj source object
     * @param decoder decoder
     * @throws ASN1DecodingException
     */
    public ASN1Any(ASN1Object obj, ASN1Decoder decoder) throws
        ASN1DecodingException {
        super(obj, decoder);
        // Same recomputation when the element is re-read from an already decoded object.
        setEncodeValueLength(new ASN1BEREncoder().getEncodeLengthAny(this.
            getValue()));
    }

    /**
     * constructor with parameters.
     *
     * @param obj source object
     * @param offset offset of bytes.
     * @param decoder decoder
     * @throws ASN1DecodingException
     */
    protected ASN1Any(ASN1Object obj, int offset, ASN1Decoder decoder) throws
        ASN1DecodingException {
        super(obj, offset, decoder);
        setEncodeValueLength(new ASN1BEREncoder().getEncodeLengthAny(this.
            getValue()));
    }

    /**
     * get encoded length.
     * Because this value is decode end bytes and may not be correct,
     * even if can encode this object if get this value.
     *
     * @return encoded length.
     */
    public long getEncodedLength(ASN1Encoder enc) {
        // A null from getUseEncoder is rejected even though the returned length comes from the
        // superclass and does not use the encoder.
        if (getUseEncoder(enc) == null) {
            throw new IllegalArgumentException("No encode object given");
        }
        return super.getEncodedLength();
    }

    /**
     * encode object with the specified encoder.
     *
     * @param array byte[]
     * @param offset int
     */
    public long encode(ASN1Encoder enc, byte[] array, int offset) throws ASN1EncodingException {
        ASN1Encoder uEnc = getUseEncoder(enc);
        if (uEnc == null) {
            throw new IllegalArgumentException("No encode object given");
        }
        // Writes tag, then length, then content, each starting where the previous part ended. Each
        // call returns its byte count, so encodePos ends as the total written; a 1-byte tag,
        // 1-byte length and 5 content bytes give 7. The array must have room for all of it from
        // offset.
        int encodePos = 0;
        encodePos += this.encodeTag(array, offset + encodePos);
        encodePos += encodeLength(array, offset + encodePos);
        encodePos += uEnc.encodeAny(getValue(), array, offset + encodePos);
        return encodePos;
    }
}
