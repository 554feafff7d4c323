/*
 * Stand-in for the outside time-stamp library jp.co.melco.tslib (RFC 3161): only the members the
 * project calls, with the ASN.1 and CMS work done by BouncyCastle.
 */
package jp.co.melco.tslib;

import java.security.cert.CRL;
import java.security.cert.Certificate;

/**
 * Outcome of one verification step: a result (0 success, 0x10000000 warning, 0x20000000 failure),
 * a reason, and the certificates and CRLs the step used.
 */
public interface VerifyResultInterface {

	int getResult();

	int getReason();

	int countCertificate();

	Certificate getCertificate(int nIndex);

	int countCRL();

	CRL getCRL(int nIndex);
}
