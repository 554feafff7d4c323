/*
 * Models a PKCS#12 PFX as an ASN.1 sequence of a version, an authSafe content info and an optional
 * MAC data element. The three decoding constructors all lead into decodeInitialize, which checks
 * the element count and wraps each element in its typed class. The stream constructor first
 * buffers the stream if needed, then reads exactly the length reported by
 * ASN1Object.getDecodedLength. The encoding constructor takes the typed parts directly. On both
 * paths each part is stored in its field and also added with addElement in the order version,
 * authSafe, MAC data, so the sequence contents and the getters stay in step.
 */
package jp.co.lorlalin.security.toolkit.pkcs12;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.co.lorlalin.security.toolkit.asn1.ASN1BERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Sequence;
import jp.co.lorlalin.security.toolkit.pkcs7.PKCS7ContentInfo;

/**
 * This class implements functionality of the PKCS#12 PFX structure defined by the PKCS#12 v1.0 Standard
 * 
 */
public class PKCS12PFX extends ASN1Sequence {

	/**
	 * Typed views of the sequence elements; fMacData stays null when the PFX holds only two
	 * elements.
	 */
	private PKCS12Version fVersion = null;
	private PKCS7ContentInfo fAuthSafe = null;
	private PKCS12MacData fMacData = null;

	
	// Error messages
	private final String ERRMSG_ILLEGAL_VERSION			= "Illegal Version";
	private final String ERRMSG_NO_VERSION				= "No Version Data given";
	private final String ERRMSG_NO_AUTHSAFE				= "No AuthSafe Data given";
	private final String ERRMSG_NULL_STREAM = "InputStream is NULL";
	private final String ERRMSG_ILLEGAL_DATA_LENGTH = "Illegal data length";
	private final String ERRMSG_ILLEGAL_NUMBER_OF_ELEMENTS = "Illegal number of elements";
	// ****************************************
	// CONSTRUCTORS FOR DECODING
	// ****************************************

    /**
     * Creates new PKCS12PFX by decoding the given InputStream encoded according to the ASN.1 BER encoding rules.
     *
     *
     * @param		inputStream The InputStream
     *
     *
     * @throws		ASN1DecodingException If the parameters for the function are invalid
     * @throws      IOException If reading from stream fails
     *
     */
	public PKCS12PFX(InputStream inputStream) throws ASN1DecodingException, IOException {
    	if (inputStream == null) {
   			throw new IllegalArgumentException(ERRMSG_NULL_STREAM);
    	}
    	InputStream data = inputStream;
    	// A stream without mark support is copied whole into memory, reading until read returns
    	// -1, so the stream handed to getDecodedLength always supports mark.
    	if (!data.markSupported()) {
    		int BUFFER_SIZE = 2048;
    		byte[] buffer = new byte[BUFFER_SIZE];
    		ByteArrayOutputStream tmpBaos = new ByteArrayOutputStream(BUFFER_SIZE);
    		int numRead = 0;
    		while ((numRead = inputStream.read(buffer, 0, buffer.length)) != -1) {
    			tmpBaos.write(buffer, 0, numRead);
    		}
    		data = new ByteArrayInputStream(tmpBaos.toByteArray());
    	}
    	// A result of -1 is rejected as an illegal length before any content bytes are read.
    	int length = ASN1Object.getDecodedLength(data);
    	if (length == -1) {
    		throw new PKCS12DecodingException(this, ERRMSG_ILLEGAL_DATA_LENGTH);
    	}
    	int CHUNK_SIZE = 2048;
    	byte[] chunk = new byte[CHUNK_SIZE];
    	// The initial capacity is capped at 2048, so a large declared length does not preallocate
    	// that much memory up front.
    	ByteArrayOutputStream content = new ByteArrayOutputStream(Math.min(length, CHUNK_SIZE));
    	int remaining = length;
    	// Reads exactly length bytes, and read may return fewer than asked, so the loop keeps
    	// going; for example, length 5000 takes at least three reads (2048, 2048, 904). Any bytes
    	// past length are left unread in data.
    	while (remaining > 0) {
       		int bytesRead = data.read(chunk, 0, Math.min(chunk.length, remaining));
       		// The stream ended before length bytes arrived, so the declared length is larger than
       		// the data actually present.
       		if (bytesRead == -1) {
       			throw new PKCS12DecodingException(this, ERRMSG_ILLEGAL_DATA_LENGTH);
       		}
       		content.write(chunk, 0, bytesRead);
       		remaining -= bytesRead;
    	}
    	byte[] tmp = content.toByteArray();
    	// The stream path always decodes with BER, whereas the other two decoding constructors use
    	// the caller's decoder.
    	ASN1BERDecoder decoder = new ASN1BERDecoder();
   		decodeInitialize(new ASN1Sequence(tmp, decoder), decoder);
    }
	
	/**
   	 * Create a new PKCS12PFX from the ASN.1 encoded data in the passed in byte array.
   	 * By default, the data is being decoded using the given ASN.1 decoder.
   	 *
   	 *
   	 * @param		encoded the encoded data
   	 * @param		decoder the decoder to be used for decoding
   	 *
   	 *
   	 * @throws		ASN1DecodingException if the encoded data is invalid
   	 *
   	 */
	public PKCS12PFX(byte[] encoded, ASN1Decoder decoder) throws ASN1DecodingException {
   		decodeInitialize(new ASN1Sequence(encoded, decoder), decoder);
	}


	/**
   	 * Create a new PKCS12PFX from the given ASN.1 object.
   	 * By default, the object is being decoded using the given ASN.1 decoder.
   	 *
   	 *
   	 *
   	 * @param		asn1Object the encoded object
   	 * @param		aDecoder - the decoder to be used for decoding
   	 *
   	 *
   	 * @throws		ASN1DecodingException if the encoded object is invalid
   	 *
   	 */
	public PKCS12PFX(ASN1Object asn1Object, ASN1Decoder aDecoder) throws ASN1DecodingException {
   		decodeInitialize(new ASN1Sequence(asn1Object, aDecoder), aDecoder);
	}

	
	// ****************************************
	// CONSTRUCTORS FOR ENCODING
	// ****************************************

    /**
     * Creates new PKCS12PFX using the given parameters.
     *
     *
     * @param       aVersion - the version of the definition
     * @param		authSafeData - the AuthSafeData
     * @param		macData - the PKCS12MacData (if no MacData is wished, this can be <code>null</code>)
     *
     *
     * @throws      ASN1DecodingException If the ASN.1 encoding for this structure fails
     *
     */
	public PKCS12PFX(PKCS12Version aVersion, PKCS7ContentInfo authSafeData, PKCS12MacData macData) throws ASN1DecodingException {
		// Version and authSafe are mandatory; only macData may be null, and then the sequence gets
		// two elements instead of three.
		if (aVersion == null) {
			throw new IllegalArgumentException(ERRMSG_NO_VERSION);
		}
		if (authSafeData == null) {
			throw new IllegalArgumentException(ERRMSG_NO_AUTHSAFE);
		}
		fVersion = aVersion;
		fAuthSafe = authSafeData;
		
		// The order of the addElement calls fixes the encoded order: version first, then authSafe,
		// then the optional MAC data.
		addElement(fVersion);
    	addElement(fAuthSafe);
    	if (macData != null) {
    		fMacData = macData;
    		addElement(fMacData);
    	}
	}

	
	// ****************************************
	// OTHER PRIVATE METHODS
	// ****************************************
	private void decodeInitialize(ASN1Sequence sequence, ASN1Decoder decoder) throws ASN1DecodingException {
		// Only two or three elements are accepted, and any other count is refused before a single
		// element is decoded.
		if ((sequence.size() != 2) && (sequence.size() != 3)) {
			throw new PKCS12DecodingException(ERRMSG_ILLEGAL_NUMBER_OF_ELEMENTS);
		}
		ASN1Object element = null;
		// Elements are consumed by position, so the first must decode as a version and the second
		// as a content info; a mismatch is left to that type's constructor to report.
		element = sequence.getNextElement();
		fVersion = new PKCS12Version(element, decoder);
    	addElement(fVersion);
    	element = sequence.getNextElement();
    	fAuthSafe = new PKCS7ContentInfo(element, decoder);
    	addElement(fAuthSafe);
    	// Given the size check above, this is true only for a three-element sequence, whose last
    	// element is then read as MAC data.
    	if (sequence.hasMoreElements()) {
    		element = sequence.getNextElement();
    		fMacData = new PKCS12MacData(element, decoder);
    		addElement(fMacData);
    	}
	}
	
	

	// ****************************************
	// PUBLIC METHODS
	// ****************************************

	/**
   	 * Returns the version of the PFX syntax.
   	 *
   	 *
    * @return        The version
   	 *
   	 */
	public PKCS12Version getVersion() {
		return fVersion;
	}

	/**
   	 * Returns the contents.
   	 *
   	 *
   	 * @return        the AuthSafe
   	 *
   	 */
	public PKCS7ContentInfo getAuthSafe() {
		return fAuthSafe;
	}


		/**
   	 * Returns the MacData.
   	 * If no MacData is present, this will return <code>null</code>.
   	 *
   	 * @return        the MacData
   	 *
   	 */
	public PKCS12MacData getMacData() {
		// Null when the PFX was built or decoded without MAC data.
		return fMacData;
	}


}
