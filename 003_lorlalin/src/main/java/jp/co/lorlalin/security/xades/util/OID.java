/*
 * Maps the digest algorithm URIs of XML-DSig and XML Encryption to the algorithm names of the JRE
 * (MessageDigest). A URI it does not know is returned as given, so MessageDigest.getInstance
 * rejects it with NoSuchAlgorithmException.
 */
package jp.co.lorlalin.security.xades.util;

/**
 * アルゴリズム識別子の変換ユーティリティ。
 */
public final class OID {

	private static final String[][] URI_TO_JRE = {
		{ "http://www.w3.org/2000/09/xmldsig#sha1", "SHA-1" },
		{ "http://www.w3.org/2001/04/xmldsig-more#sha224", "SHA-224" },
		{ "http://www.w3.org/2001/04/xmlenc#sha256", "SHA-256" },
		{ "http://www.w3.org/2001/04/xmldsig-more#sha384", "SHA-384" },
		{ "http://www.w3.org/2001/04/xmlenc#sha512", "SHA-512" },
		{ "http://www.w3.org/2001/04/xmldsig-more#md5", "MD5" },
	};

	private OID() {
	}

	/**
	 * ダイジェストアルゴリズムのURIをJREのアルゴリズム名に変換する。
	 *
	 * @param sURI ダイジェストアルゴリズムURI
	 * @return JREのアルゴリズム名(未知のURIはそのまま)
	 */
	public static String convertURIToJRE(final String sURI) {
		for (int i = 0; i < URI_TO_JRE.length; i++) {
			if (URI_TO_JRE[i][0].equals(sURI)) {
				return URI_TO_JRE[i][1];
			}
		}
		return sURI;
	}
}
