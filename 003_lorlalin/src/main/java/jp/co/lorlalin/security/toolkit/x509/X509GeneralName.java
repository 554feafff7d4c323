/*
 * Decodes one GeneralName, a context-tagged CHOICE whose tag number 0 to 8 selects the
 * alternative, into a type code, an optional readable string and the raw content octets. Every
 * constructor stores fRulesOfExtensibility first and then calls decodeInitialize. That method
 * checks the tag class, decodes the inner value as the type the tag calls for, rewraps it under
 * the same tag and stores it with setObject. getType, getTypeName, getString and getBytes only
 * read what decodeInitialize filled in.
 */
package jp.co.lorlalin.security.toolkit.x509;

import java.io.UnsupportedEncodingException;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Any;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Choice;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Explicit;
import jp.co.lorlalin.security.toolkit.asn1.ASN1IA5String;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Implicit;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1ObjectIdentifier;
import jp.co.lorlalin.security.toolkit.asn1.ASN1OctetString;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Util;

/**
 * GeneralName - The GeneralName describes an identity as a name type/name pair.
 */
public class X509GeneralName extends ASN1Choice {
	/**
	 * Field 'TYPE_OTHER_NAME'.
	 */
	public static final short TYPE_OTHER_NAME = 0x0;
	/**
	 * Field 'TYPE_RFC822_NAME'.
	 */
	public static final short TYPE_RFC822_NAME = 0x1;
	/**
	 * Field 'TYPE_DNS_NAME'.
	 */
	public static final short TYPE_DNS_NAME = 0x2;
	/**
	 * Field 'TYPE_X400_ADDRESS'.
	 */
	public static final short TYPE_X400_ADDRESS = 0x3;
	/**
	 * Field 'TYPE_DIRECTORY_NAME'.
	 */
	public static final short TYPE_DIRECTORY_NAME = 0x4;
	/**
	 * Field 'TYPE_EDI_PARTY_NAME'.
	 */
	public static final short TYPE_EDI_PARTY_NAME = 0x5;
	/**
	 * Field 'TYPE_URI'.
	 */
	public static final short TYPE_URI = 0x6;
	/**
	 * Field 'TYPE_IP_ADDRESS'.
	 */
	public static final short TYPE_IP_ADDRESS = 0x7;
	/**
	 * Field 'TYPE_REGISTERED_ID'.
	 */
	public static final short TYPE_REGISTERED_ID = 0x8;
	
	/**
	 * Field 'TYPE_OTHER_NAME_STRING'.
	 */
	private static final String TYPE_OTHER_NAME_STRING = "OtherName";
	/**
	 * Field 'TYPE_RFC822_NAME_STRING' 
	 */
	private static final String TYPE_RFC822_NAME_STRING = "Rfc822Name"; //$NON-NLS-1$
	/**
	 * Field 'TYPE_DNS_NAME_STRING'
	 */
	private static final String TYPE_DNS_NAME_STRING = "DNSName";
	/**
	 * Field 'TYPE_X400ADDRESS_STRING' 
	 */
	private static final String TYPE_X400_ADDRESS_STRING = "X400Address"; //$NON-NLS-1$
	/**
	 * Field 'TYPE_DIRECTORY_NAME_STRING'.
	 */
	private static final String TYPE_DIRECTORY_NAME_STRING = "DirectoryName";
	/**
	 * Field 'TYPE_EDI_PARTY_NAME_STRING'.
	 */
	private static final String TYPE_EDI_PARTY_NAME_STRING = "EdiPartyName";
	/**
	 * Field 'TYPE_URI_STRING'.
	 */
	private static final String TYPE_URI_STRING = "UniformResourceIdentifier";
	/**
	 * Field 'TYPE_IPADDRESS_STRING'.
	 */
	private static final String TYPE_IP_ADDRESS_STRING = "IPAddress";
	/**
	 *  Field 'TYPE_REGISTERED_ID_STRING'.
	 */
	private static final String TYPE_REGISTERED_ID_STRING = "RegisteredID";
	/**
	 * Field 'TAGNO_OTHER_NAME'.
	 */
	private static final byte TAGNO_OTHER_NAME = (byte)0x0;
	/**
	 * Field'TAGNO_RFC822_NAME'.
	 */
	private static final byte TAGNO_RFC822_NAME = (byte)0x1;
	/**
	 * Field'TAGNO_DNS_NAME'.
	 */
	private static final byte TAGNO_DNS_NAME = (byte)0x2;
	/**
	 * Field 'TAGNO_X400_ADDRESS'.
	 */
	private static final byte TAGNO_X400_ADDRESS = (byte)0x3;
	/**
	 * Field 'TAGNO_DIRECTORY_NAME'.
	 */
	private static final byte TAGNO_DIRECTORY_NAME = (byte)0x4;
	/**
	 * Field 'TAGNO_EDI_PARTY_NAME'.
	 */
	private static final byte TAGNO_EDI_PARTY_NAME = (byte)0x5;
	/**
	 * Field 'TAGNO_URI'.
	 */
	private static final byte TAGNO_URI = (byte)0x6;
	/**
	 * Field 'TAGNO_IP_ADDRESS'.
	 */
	private static final byte TAGNO_IP_ADDRESS = (byte)0x7;
	/**
	 * Field 'TAGNO_REGISTERED_ID'.
	 */
	private static final byte TAGNO_REGISTERED_ID = (byte)0x8;

	/**
	 * Field 'IPV4_LENGTH'.
	 */
	private static final short IPV4_LENGTH = 4;
	/**
	 * Field 'IPV4_LENGTH_SUB'.
	 */
	private static final short IPV4_LENGTH_SUB = 8;
	/**
	 * Field 'IPV6_LENGTH'.
	 */
	private static final short IPV6_LENGTH = 16;
	/**
	 * Field 'IPV6_LENGTH_SUB'.
	 */
	private static final short IPV6_LENGTH_SUB = 32;
	
	/**
	 * Field 'fType'.
	 */
	private short fType = -1;
	/**
	 * Field 'fStringData'.
	 */
	private String fStringData = null;
	/**
	 * Field 'fByteData'.
	 */
	private byte[] fByteData = null;
	
	/**
	 * Whether the rules of extensibility are applied.
	 */
	private boolean fRulesOfExtensibility = false;

	/**
	 * Constructer for ASN1Object data and decoder.
	 * @param inObj an X.509 certificate data ASN1Object.
	 * @param inAsn1Dec ASN1Decoder is used.
	 * @exception ASN1DecodingException The exception occurred during the decoding process.
	 */
	public X509GeneralName(ASN1Object inObj, ASN1Decoder inAsn1Dec)
			throws ASN1DecodingException, X509UnknownElementException {
		super();
		/* call internal method. */
		decodeInitialize(inObj, inAsn1Dec);
	}
	/**
	 * Constructer for ASN1 encoded data and decoder.
	 * @param inTLV an X.509 certificate data byte array.
	 * @param inAsn1Dec ASN1decoder is used.
	 * @exception ASN1DecodingException The exception occurred during the decoding process.
	 */
	public X509GeneralName(byte[] inTLV, ASN1Decoder inAsn1Dec)
			throws ASN1DecodingException, X509UnknownElementException {
		super();
		// The bytes are parsed as an untyped element so the context tag can be inspected before
		// the inner type is known.
		ASN1Any any = new ASN1Any(inTLV, inAsn1Dec);
		/* call internal method. */
		decodeInitialize(any, inAsn1Dec);
	}
	/**
	 * Constructor on applying Rules Of Extensibility.
	 */
	public X509GeneralName(ASN1Object inObj, ASN1Decoder inAsn1Dec, boolean inRulesOfExtensibility)
			throws ASN1DecodingException, X509UnknownElementException {
		super();
		// This must be assigned before decodeInitialize, which passes it on to X509OtherName and
		// X501Name.
		fRulesOfExtensibility = inRulesOfExtensibility;
		/* call internal method. */
		decodeInitialize(inObj, inAsn1Dec);
	}
	/**
	 * Constructer for ASN1 encoded data and decoder on applying Rules Of Extensibility.
	 * @param inTLV an X.509 certificate data byte array.
	 * @param inAsn1Dec ASN1decoder is used.
	 * @exception ASN1DecodingException The exception occurred during the decoding process.
	 */
	public X509GeneralName(byte[] inTLV, ASN1Decoder inAsn1Dec, boolean inRulesOfExtensibility)
			throws ASN1DecodingException, X509UnknownElementException {
		super();
		fRulesOfExtensibility = inRulesOfExtensibility;
		ASN1Any any = new ASN1Any(inTLV, inAsn1Dec);
		/* call internal method. */
		decodeInitialize(any, inAsn1Dec);
	}
	
	/**
	 * This method obtains the type of a GeneralName. short 
	 * @return the type describing a certificate resolution clue.
	 */
	public short getType() {
		return fType;
	}

	/**
	 * This method obtains the type name string of a GeneralName. 
	 * @return the type name string of a GeneralName.
	 */
	public String getTypeName() {
		// After a successful construction fType holds one of the nine type codes, so the null at
		// the end is reached only for the initial -1.
		switch (fType) {
			case TYPE_OTHER_NAME:
				return TYPE_OTHER_NAME_STRING; //$NON-NLS-1$
			case TYPE_RFC822_NAME:
				return TYPE_RFC822_NAME_STRING; //$NON-NLS-1$
			case TYPE_DNS_NAME:
				return TYPE_DNS_NAME_STRING; //$NON-NLS-1$
			case TYPE_X400_ADDRESS:
				return TYPE_X400_ADDRESS_STRING; //$NON-NLS-1$
			case TYPE_DIRECTORY_NAME:
				return TYPE_DIRECTORY_NAME_STRING; //$NON-NLS-1$
			case TYPE_EDI_PARTY_NAME:
				return TYPE_EDI_PARTY_NAME_STRING; //$NON-NLS-1$
			case TYPE_URI:
				return TYPE_URI_STRING; //$NON-NLS-1$
			case TYPE_IP_ADDRESS:
				return TYPE_IP_ADDRESS_STRING; //$NON-NLS-1$
			case TYPE_REGISTERED_ID:
				return TYPE_REGISTERED_ID_STRING; //$NON-NLS-1$
			default:
				break;
		}
		return null;
	}

	/**
	 * This method obtains a GeneralName as a character string.  
	 * @return  the GeneralName string.
	 */
	public String getString() {
		
		// This is set only for RFC822, DNS, URI, directory, IP address and registered ID names. It
		// stays null for OtherName, X400Address and EdiPartyName, and also for an IP address of
		// unexpected length.
		return fStringData;
	}

	/**
	 * This method obtains a GeneralName as a byte array.  
	 * @return the GeneralName as a byte array.
	 */
	public byte[] getBytes() {
		// This holds the content octets of the tagged element as taken from getValue, whatever the
		// alternative; the stored array itself is returned.
		return fByteData;
	}

	/**
	 * This method converts a byte array of an IP address into a string. 
	 * @param inIPData IP address data.
	 * @return a string of IP address.
	 */
	private String getIPAddressString(byte[] inIPData) {
		String strRet = "";
		int ipDataLen = inIPData.length;
		byte octet;
		// 4 or 16 octets form a plain IPv4 or IPv6 address, while 8 or 32 octets are address plus
		// mask of the same width, formatted as one continuous run.
		if ( (ipDataLen == IPV4_LENGTH) || (ipDataLen == IPV4_LENGTH_SUB) ) {
			for ( int i=0; i < ipDataLen; i++) {
				octet = inIPData[i];
				if (i != 0) {
					strRet += ".";
				}
				// Each octet is rendered by byteToUnsignIntString and a dot goes before every part
				// except the first, so four octets give four parts and three dots.
				strRet += X509Util.byteToUnsignIntString(octet);
			}
		} else if ( (ipDataLen == IPV6_LENGTH) || (ipDataLen == IPV6_LENGTH_SUB) ) {
			for ( int i=0; i < ipDataLen; i++) {
				if (i != 0) {
					// A separator goes before every even index except 0, which pairs the octets
					// into groups: 16 octets give 8 groups and 32 octets give 16.
					if ( ( i % 2 ) == 0 ) {
						strRet += ": ";
					}
				}
				strRet += X509Util.byteToHexString(inIPData[i]);
			}
		} else {
			// Any other length, including 0, yields null rather than an exception.
			return null;
		}
		return strRet;
	}
	/**
	 * decode.
	 * @param inObj an X.509 certificate ASN1Object.
	 * @param inAsn1Dec ASN1decoder is used.
	 * @exception ASN1DecodingException The exception occurred during the decoding process.
	 */
	private void decodeInitialize(ASN1Object inObj, ASN1Decoder inAsn1Dec)
		throws ASN1DecodingException, X509UnknownElementException {
		short rsltType = -1; // no type decoded yet
		// The content octets are kept for getBytes no matter which alternative follows.
		fByteData = inObj.getValue();
		ASN1Object setObj = null;
		ASN1Implicit imp = null;

		/* every GeneralName alternative is context-specific tagged (class 0x80) */
		if (inObj.getTagClass() != -128){
			throw new X509UnknownElementException(
					"Undefine type Contained");
		}
		
		// The tag number bytes are turned into an unsigned value, so any tag above 8 falls to the
		// default branch and is rejected.
		switch (ASN1Util.byteArrayToUnsignedInteger(inObj
				.getTagNumber())) {
		case TAGNO_OTHER_NAME:
			// Implicit tagging replaces the inner type's own tag, so the element is reopened
			// through ASN1Implicit and decoded as the type this branch expects. The result is then
			// rewrapped under the same tag number, so the stored choice keeps its original
			// tagging.
			imp = new ASN1Implicit(inObj, inAsn1Dec);
			X509OtherName otherName = new X509OtherName(imp, inAsn1Dec, fRulesOfExtensibility);
			setObj = new ASN1Implicit(otherName, TAGNO_OTHER_NAME);
			rsltType = TYPE_OTHER_NAME;
			break;
		case TAGNO_RFC822_NAME:
			imp = new ASN1Implicit(inObj, inAsn1Dec);
			ASN1IA5String rfcName = new ASN1IA5String(imp, inAsn1Dec);
			setObj = new ASN1Implicit(rfcName, TAGNO_RFC822_NAME);
			try {
				fStringData = rfcName.getString();
			} catch (UnsupportedEncodingException ex) {
				// An encoding failure while reading the IA5 text becomes a decoding failure of the
				// whole name.
				throw new ASN1DecodingException("Unsupported String Encoding");
			}
			rsltType = TYPE_RFC822_NAME;
			break;
		case TAGNO_DNS_NAME:
			imp = new ASN1Implicit(inObj, inAsn1Dec);
			ASN1IA5String dnsName = new ASN1IA5String(imp, inAsn1Dec);
			setObj = new ASN1Implicit(dnsName, TAGNO_DNS_NAME);
			try {
				fStringData = dnsName.getString();
			} catch (UnsupportedEncodingException ex) {
				throw new ASN1DecodingException("Unsupported String Encoding");
			}
			rsltType = TYPE_DNS_NAME;
			break;
		case TAGNO_X400_ADDRESS:
			imp = new ASN1Implicit(inObj, inAsn1Dec);
			// X400Address content is kept undecoded as ASN1Any, so no string is produced for it.
			ASN1Any x400Address = new ASN1Any(imp, inAsn1Dec);
			setObj = new ASN1Implicit(x400Address, TAGNO_X400_ADDRESS);
			rsltType = TYPE_X400_ADDRESS;
			break;
		case TAGNO_DIRECTORY_NAME:
			{
				X501Name dirName = null;
				
				// directoryName is the one explicitly tagged alternative, since a Name is itself a
				// CHOICE and cannot be implicitly tagged, so here the tag wraps a complete inner
				// element.
				ASN1Explicit exp = new ASN1Explicit(inObj, inAsn1Dec);
				try {
					dirName = new X501Name(exp, inAsn1Dec, fRulesOfExtensibility);
				} catch (X509UnknownElementException ex) {
					// An unknown element inside the name is reported as a decoding error here,
					// rather than passing out as an unknown GeneralName type.
					throw new X509DecodingException(ex.getMessage());
				}
				setObj = new ASN1Explicit(dirName, TAGNO_DIRECTORY_NAME);
	
				rsltType = TYPE_DIRECTORY_NAME;
				fStringData = dirName.getName();
				break;
			}
		case TAGNO_EDI_PARTY_NAME:
			imp = new ASN1Implicit(inObj, inAsn1Dec);
			// EdiPartyName content is likewise kept undecoded, with no string produced.
			ASN1Any ediName = new ASN1Any(imp, inAsn1Dec);
			setObj = new ASN1Implicit(ediName, TAGNO_EDI_PARTY_NAME);
			rsltType = TYPE_EDI_PARTY_NAME;
			break;
		case TAGNO_URI:
			imp = new ASN1Implicit(inObj, inAsn1Dec);
			ASN1IA5String uri = new ASN1IA5String(imp, inAsn1Dec);
			setObj = new ASN1Implicit(uri, TAGNO_URI);
			try {
				fStringData = uri.getString();
			} catch (UnsupportedEncodingException ex) {
				throw new ASN1DecodingException("Unsupported String Encoding");
			}
			rsltType = TYPE_URI;
			break;
		case TAGNO_IP_ADDRESS:
			imp = new ASN1Implicit(inObj, inAsn1Dec);
			ASN1OctetString ipAddress = new ASN1OctetString(imp, inAsn1Dec);
			setObj = new ASN1Implicit(ipAddress, TAGNO_IP_ADDRESS);
			// A length other than 4, 8, 16 or 32 octets leaves fStringData null but still accepts
			// the name.
			fStringData = getIPAddressString(ipAddress.getBytes());
			rsltType = TYPE_IP_ADDRESS;
			break;
		case TAGNO_REGISTERED_ID:
			imp = new ASN1Implicit(inObj, inAsn1Dec);
			ASN1ObjectIdentifier regID = new ASN1ObjectIdentifier(imp,
				inAsn1Dec);
			setObj = new ASN1Implicit(regID, TAGNO_REGISTERED_ID);
			// The registered ID's readable form is whatever getOIDString produces.
			fStringData = regID.getOIDString();
			rsltType = TYPE_REGISTERED_ID;
			break;
		default:
			throw new X509UnknownElementException(
				"Undefine type Contained");
		}

		// fType and the chosen value are stored only after a branch has finished without throwing.
		fType = rsltType;
		setObject(setObj);
	}
}
