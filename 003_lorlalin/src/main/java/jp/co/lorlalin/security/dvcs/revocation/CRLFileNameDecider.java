/*
 * Chooses the stored file name of a CRL: the SHA1 hex digest of its issuer name plus its issuing
 * distribution point extension, with ".crl" appended. Two CRLs with the same issuer and the same
 * distribution point therefore map to the same file name. The bytes are parsed as an X.509 CRL
 * first, so data that does not parse yields a FileNameDeciderException.
 */
package jp.co.lorlalin.security.dvcs.revocation;

import java.io.ByteArrayInputStream;
import java.security.cert.CRLException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.dvcs.log.DVCSLogManager;

/**
 * CRLのファイル名判定クラス<br>
 *
 */
final class CRLFileNameDecider extends AbstractHashOfX509FileNameDecider {
	/** ハッシュアルゴリズム */
	private static final String HASH_ALGORITHM = "SHA1"; // $NON-NLS-1$

	/** 拡張子 */
	private static final String EXT = ".crl";

	/** 発行配布点拡張のOID */
	private static final String OID_ISSUING_DISTRIBUTION_POINTS = "2.5.29.28";

	/**
	 * CRLのファイル名判定クラス
	 */
	CRLFileNameDecider() {
		super();
	}

	@Override
	protected byte[] generateTargetOfDigest(byte[] bObject)
		throws FileNameDeciderException {

		// バイトデータをCRLとして解析し、発行者名と発行配布点を連結する
		CertificateFactory oCf = generateCertificateFactory(CERT_TYPE_X509);
		try {
			// Parsing fails with CRLException when the bytes are not a CRL; that is caught below.
			X509CRL oCRL = (X509CRL) oCf.generateCRL(new ByteArrayInputStream(bObject));
			byte[] bIssuer = oCRL.getIssuerX500Principal().getEncoded();
			// When the CRL has no issuing distribution point extension, this is null and is passed
			// on as it is.
			byte[] bIDP = oCRL.getExtensionValue(OID_ISSUING_DISTRIBUTION_POINTS);
			return DownloadUtil.concatenateByteArrays(bIssuer, bIDP);
		} catch (CRLException e) {
			FileNameDeciderException ee = new FileNameDeciderException(
					"generateTargetOfDigest()：ダウンロードしたCRLの構文解析でエラーが発生しました。：", e);

			Logger oLog = DVCSLogManager.getLogger();
			oLog.log(Level.WARNING, "ダウンロードしたCRLの構文解析で例外を検出", e);
			oLog.log(Level.SEVERE, "ダウンロードしたCRLが不正", ee);
			throw ee;
		}
	}

	@Override
	protected String getExt() {
		return EXT;
	}

	@Override
	protected String getHashAlgorithm() {
		return HASH_ALGORITHM;
	}
}
