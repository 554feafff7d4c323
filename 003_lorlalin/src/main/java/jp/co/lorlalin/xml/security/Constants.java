/*
 * String constants shared by the security classes: algorithm identifiers for digests, signatures,
 * transforms, certificates and keys, the attribute names used on signature elements, and namespace
 * URIs.
 */
package jp.co.lorlalin.xml.security;

public class Constants {
	/**
	 * Digest identifiers: SHA-256 and SHA-512 sit in the XML Encryption namespace and SHA-384 in
	 * the additional-algorithms one, so none can be built by changing the suffix of the SHA-1
	 * value.
	 */
	public static final String _DIGEST_SHA1 = "http://www.w3.org/2000/09/xmldsig#sha1";
	public static final String _DIGEST_SHA256 = "http://www.w3.org/2001/04/xmlenc#sha256";
	public static final String _DIGEST_SHA384 = "http://www.w3.org/2001/04/xmldsig-more#sha384";
	public static final String _DIGEST_SHA512 = "http://www.w3.org/2001/04/xmlenc#sha512";
	/**
	 * Signature method identifiers; lookups such as JCAMapper's compare URIs with String.equals,
	 * so the exact spelling matters.
	 */
	public static final String _SIG_DSA = "http://www.w3.org/2000/09/xmldsig#dsa-sha1";
	public static final String _SIG_RSA = "http://www.w3.org/2000/09/xmldsig#rsa-sha1";
	public static final String _SIG_HMAC = "http://www.w3.org/2000/09/xmldsig#hmac-sha1";
	public static final String _SIG_SHA256_RSA = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256";
	public static final String _SIG_SHA384_RSA = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha384";
	public static final String _SIG_SHA512_RSA = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha512";
	public static final String _TRANS_BASE64 = "http://www.w3.org/2000/09/xmldsig#base64";
	public static final String _TRANS_XPATH = "http://www.w3.org/TR/1999/REC-xpath-19991116";
	public static final String _TRANS_ENV = "http://www.w3.org/2000/09/xmldsig#enveloped-signature";
	/**
	 * Canonicalization identifiers; each WithComments variant is its base URI plus a fragment, so
	 * the two forms are separate keys.
	 */
	public static final String _TRANS_C14N = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315";
	public static final String _TRANS_C14NwithC = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments";
	public static final String _TRANS_EXC_C14N = "http://www.w3.org/2001/10/xml-exc-c14n#";
	public static final String _TRANS_EXC_C14NwithC = "http://www.w3.org/2001/10/xml-exc-c14n#WithComments";
	public static final String _CERT_X509 = "http://www.w3.org/2000/09/xmldsig#rawX509Certificate";
	public static final String _KEY_RSA = "http://www.w3.org/2000/09/xmldsig#rsa";
	public static final String _KEY_DSA = "http://www.w3.org/2000/09/xmldsig#dsa";
	/**
	 * Local attribute names, which DOM getAttribute matches case-sensitively.
	 */
	public static final String _ATT_ALGORITHM = "Algorithm";
	public static final String _ATT_URI = "URI";
	public static final String _ATT_TYPE = "Type";
	public static final String _ATT_ID = "Id";
	public static final String _ATT_MIMETYPE = "MimeType";
	public static final String _ATT_ENCODING = "Encoding";
	public static final String _ATT_TARGET = "Target";
	/**
	 * The namespace DOM requires for xmlns declaration attributes, followed by the XML Signature
	 * and XAdES namespaces.
	 */
	public static final String _XMLNS = "http://www.w3.org/2000/xmlns/";
	public static final String _XMLNS_SIG = "http://www.w3.org/2000/09/xmldsig#";
	public static final String _XMLNS_XADES = "http://uri.etsi.org/01903/v1.3.2#";
}
