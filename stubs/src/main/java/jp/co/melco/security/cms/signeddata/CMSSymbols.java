/*
 * Stand-in for the CMS SignedData library's constants (jp.co.melco.security.cms.signeddata).
 */
package jp.co.melco.security.cms.signeddata;

/** Constants of SignedDataConfiguration. */
public final class CMSSymbols {
	/** signingCertificate attribute (RFC 2634, ESSCertID with SHA-1). */
	public static final int SIGCERT_TYPE_V1 = 1;
	/** signingCertificateV2 attribute (RFC 5035, ESSCertIDv2). */
	public static final int SIGCERT_TYPE_V2 = 2;
	/** SHA-1 digest algorithm name. */
	public static final String SHA_1 = "SHA-1";

	private CMSSymbols() {
	}
}
