/*
 * Stand-in for the outside time-stamp library jp.co.melco.tslib (RFC 3161): only the members the
 * project calls, with the ASN.1 and CMS work done by BouncyCastle.
 */
package jp.co.melco.tslib;

import java.util.Arrays;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;

/** The hash algorithm and hashed message of a time-stamp request or token. */
public class MessageImprint implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	/** Algorithm ids: SHA-1. */
	public static final int SHA1 = 1;
	/** SHA-256. */
	public static final int SHA256 = 4;
	/** SHA-384. */
	public static final int SHA384 = 5;
	/** SHA-512. */
	public static final int SHA512 = 6;

	private static final int[] IDS = { SHA1, SHA256, SHA384, SHA512 };
	private static final ASN1ObjectIdentifier[] OIDS = { OIWObjectIdentifiers.idSHA1,
		NISTObjectIdentifiers.id_sha256, NISTObjectIdentifiers.id_sha384, NISTObjectIdentifiers.id_sha512 };
	private static final int[] LENGTHS = { 20, 32, 48, 64 };

	private final int m_nAlgorithmID;
	private final byte[] m_bHashedMessage;

	/**
	 * @param nAlgorithmID algorithm id (SHA1, SHA256, SHA384 or SHA512)
	 * @param bHashedMessage hash of the data, of the algorithm's length
	 */
	public MessageImprint(int nAlgorithmID, byte[] bHashedMessage) throws TSException {
		int i = indexOf(nAlgorithmID);
		if (bHashedMessage == null || bHashedMessage.length != LENGTHS[i]) {
			throw new TSInvalidParameterException("hashed message does not match the algorithm");
		}
		m_nAlgorithmID = nAlgorithmID;
		m_bHashedMessage = bHashedMessage.clone();
	}

	public int getAlgorithmID() {
		return m_nAlgorithmID;
	}

	public byte[] getHashedMessage() {
		return m_bHashedMessage.clone();
	}

	static ASN1ObjectIdentifier toOID(int nAlgorithmID) throws TSUnsupportedAlgorithmException {
		return OIDS[indexOf(nAlgorithmID)];
	}

	static int toID(ASN1ObjectIdentifier oOID) throws TSUnsupportedAlgorithmException {
		int i = Arrays.asList(OIDS).indexOf(oOID);
		if (i < 0) {
			throw new TSUnsupportedAlgorithmException("unsupported hash algorithm: " + oOID);
		}
		return IDS[i];
	}

	private static int indexOf(int nAlgorithmID) throws TSUnsupportedAlgorithmException {
		for (int i = 0; i < IDS.length; i++) {
			if (IDS[i] == nAlgorithmID) {
				return i;
			}
		}
		throw new TSUnsupportedAlgorithmException("unsupported hash algorithm id: " + nAlgorithmID);
	}

	public String toString() {
		return "[MessageImprint: algorithm " + m_nAlgorithmID + " hash "
			+ org.bouncycastle.util.encoders.Hex.toHexString(m_bHashedMessage) + "]";
	}
}
