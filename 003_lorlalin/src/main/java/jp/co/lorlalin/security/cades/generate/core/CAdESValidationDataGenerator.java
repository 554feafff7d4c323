/*
 * Builds the four CAdES validation-data structures from a certificate path and a CRL list:
 * certificate values and complete certificate references from the certificates, and revocation
 * values and complete revocation references from the CRLs. generate checks its inputs, creates one
 * MessageDigest from the configured reference hash algorithm and hands it to both build steps,
 * which reset it before every digest. Results live in four fields read through the getters. Each
 * build step stores its results only after its whole loop succeeds, and any failure after the
 * input checks sets all four fields to null.
 */
package jp.co.lorlalin.security.cades.generate.core;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.cert.CRLException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;
import jp.co.lorlalin.security.cades.config.CAdESConfiguration;
import jp.co.lorlalin.security.cades.log.CAdESLogManager;
import jp.co.lorlalin.security.cades.util.OID;
import jp.co.lorlalin.security.cades.validate.CAdESAlgorithmIdentifier;
import jp.co.lorlalin.security.cades.validate.CAdESCRLListID;
import jp.co.lorlalin.security.cades.validate.CAdESCertificateValues;
import jp.co.lorlalin.security.cades.validate.CAdESCompleteCertificateRefs;
import jp.co.lorlalin.security.cades.validate.CAdESCompleteRevocationRefs;
import jp.co.lorlalin.security.cades.validate.CAdESCrlIdentifier;
import jp.co.lorlalin.security.cades.validate.CAdESCrlOcspRef;
import jp.co.lorlalin.security.cades.validate.CAdESCrlValidatedID;
import jp.co.lorlalin.security.cades.validate.CAdESIssuerSerial;
import jp.co.lorlalin.security.cades.validate.CAdESOtherCertID;
import jp.co.lorlalin.security.cades.validate.CAdESOtherHash;
import jp.co.lorlalin.security.cades.validate.CAdESOtherHashAlgAndValue;
import jp.co.lorlalin.security.cades.validate.CAdESOtherHashValue;
import jp.co.lorlalin.security.cades.validate.CAdESRevocationValues;
import jp.co.lorlalin.security.cades.validate.type.CAdESGeneralName;
import jp.co.lorlalin.security.cades.validate.type.CAdESGeneralNames;
import jp.co.lorlalin.security.cades.validate.type.CAdESInteger;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Integer;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Null;
import jp.co.lorlalin.security.toolkit.asn1.ASN1ObjectIdentifier;
import jp.co.lorlalin.security.toolkit.asn1.ASN1OctetString;
import jp.co.lorlalin.security.toolkit.x509.X509AlgorithmIdentifier;

/**
 * 検証データ生成クラス。
 * 
 */
public final class CAdESValidationDataGenerator {

	/**
	 * Message used both for the logs and for the exception that wraps any failure inside the try
	 * block of generate.
	 */
	private static final String ERRMSG_01 = "CompleteValidationReference/ExtendedValidationData作成に失敗しました";
	private static final String ERRMSG_02 = "パラメータが不正です";
	private static final String ERRMSG_03 = "検証情報にnullが指定されました";
	private static final String ERRMSG_04 = "CAdESConfigurationにnullが指定されました";

	// CompleteCertificateRef
	private CAdESCompleteCertificateRefs m_oCCR;
	// CompleteRevocationRefs
	private CAdESCompleteRevocationRefs m_oCRR;
	// CertificateValue
	private CAdESCertificateValues m_oCV;
	// RevocationValues
	private CAdESRevocationValues m_oRV;

	/**
	 * 検証データを生成する。<br>
	 * 
	 */
	public void generate(final ArrayList<X509Certificate> vCertPath, final ArrayList<X509CRL> vCRLList,
			final boolean fIncludeEECertRef, final CAdESConfiguration oConfig) throws CAdESParameterException {
		// 引数チェック
		checkListParam(vCertPath);
		// An empty CRL list is rejected just like an empty certificate path, so generate always
		// needs at least one certificate and at least one CRL.
		checkListParam(vCRLList);

		// These checks run before the try block, so a rejected argument leaves the results of an
		// earlier call in the fields unchanged.
		checkParamConfig(oConfig);

		// Everything thrown inside this block is caught below, including NoSuchAlgorithmException
		// when no MessageDigest exists for the converted algorithm name, and a null list element
		// caught by checkDataNotNull.
		try {
			// MessageDigestが正しく指定されていること
			final MessageDigest md = MessageDigest.getInstance(OID.convertLibToJRE(oConfig
					.getHashAlgorithmForRefs()));

			// CertificateRefとCertificateValueの生成
			generateCertificateRefsAndValues(md, vCertPath, fIncludeEECertRef);

			// RevocationRefとRevocationValueの生成
			generateRevocationRefsAndValues(md, vCRLList);

		} catch (final Exception e) {
			// CompleteValidationReference/ExtendedValidationDataのクリア
			clearValidationData();

			// 失敗
			final Logger oLog = CAdESLogManager.getLogger();
			// The cause is logged here as a warning before it is wrapped.
			oLog
					.log(Level.WARNING, ERRMSG_01
					, e);

			// Every failure type is wrapped in a CAdESParameterException with the generic message,
			// and the original exception is kept as its cause.
			final CAdESParameterException ee = new CAdESParameterException(ERRMSG_01);
			ee.initCause(e);
			oLog.log(Level.SEVERE, ERRMSG_01
					, ee);
			throw ee;
		}
	}

	/**
	 * CertificateValueの取得
	 * 
	 * @return CertificateValue
	 */
	public CAdESCertificateValues getCertificateValues() {
		// Null before the first successful generate and after a failed one.
		return m_oCV;
	}

	/**
	 * CompleteCertificateRefsの取得
	 * 
	 * @return CompleteCertificateRefs
	 */
	public CAdESCompleteCertificateRefs getCompleteCertificateRefs() {
		// The holder behind this getter is filled by generateCertificateRefsAndValues and set to
		// null by clearValidationData.
		return m_oCCR;
	}

	/**
	 * CompleteRevocationRefsの取得
	 * 
	 * @return CompleteRevocationRefs
	 */
	public CAdESCompleteRevocationRefs getCompleteRevocationRefs() {
		// The holder behind this getter is filled by generateRevocationRefsAndValues and set to
		// null by clearValidationData.
		return m_oCRR;
	}

	/**
	 * RevocationValuesの取得
	 * 
	 * @return RevocationValues
	 */
	public CAdESRevocationValues getRevocationValues() {
		// Null until generateRevocationRefsAndValues finishes its loop, and after any failure
		// inside generate.
		return m_oRV;
	}

	/**
	 * データnullの場合は例外 null以外は何もしない
	 * 
	 * @param oData
	 *            データ
	 * @throws CAdESParameterException
	 *             dataがnullの場合
	 */
	private void checkDataNotNull(final Object oData) throws CAdESParameterException {
		// Guards single list elements, since checkListParam only checks the list itself.
		if (oData == null) {
			final CAdESParameterException e = new CAdESParameterException(ERRMSG_03);
			CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_03
					, e);
			throw e;
		}
	}

	/**
	 * リストの有効チェック nullまたは空配列で例外
	 * 
	 * @param vList
	 *            リスト
	 * @throws CAdESParameterException
	 *             引数エラー
	 */
	private void checkListParam(final List vList) throws CAdESParameterException {
		// Raw List, so it accepts both the certificate list and the CRL list.
		if ((vList == null) || (vList.size() <= 0)) {
			final CAdESParameterException e = new CAdESParameterException(ERRMSG_02);
			CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_02
					, e);
			throw e;
		}
	}

	/**
	 * CAdESConfigurationの有効チェック
	 * 
	 * @param oConfig
	 *            CAdESConfiguration
	 * @throws CAdESParameterException
	 *             引数エラー
	 */
	private void checkParamConfig(final CAdESConfiguration oConfig) throws CAdESParameterException {
		if (oConfig == null) {
			final CAdESParameterException e = new CAdESParameterException(ERRMSG_04);
			CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_04
					, e);
			throw e;
		}
	}

	/**
	 * 検証データのクリア
	 * 
	 */
	private void clearValidationData() {
		// CompleteCertificateRef
		setCompleteCertificateRefs(null);
		// CompleteRevocationRefs
		setCompleteRevocationRefs(null);
		// CertificateValue
		setCertificateValues(null);
		// RevocationValues
		setRevocationValues(null);
	}

	/**
	 * CertificateRefとCertificateValueの作成
	 * 
	 * @param md
	 *            ハッシュ生成用MessageDigest
	 * @param vCertPath
	 *            証明書パス
	 * @param fIncludeEECertRef
	 *            エンドエンティティ証明書参照の追加有無
	 * @throws GeneralSecurityException
	 *             セキュリティエラー
	 * @throws CAdESParameterException
	 *             引数エラー
	 * @throws CAdESValidateException
	 *             処理に失敗した場合(予約)
	 */
	private void generateCertificateRefsAndValues(final MessageDigest md, final ArrayList<X509Certificate> vCertPath,
			final boolean fIncludeEECertRef) throws GeneralSecurityException, CAdESParameterException,
			CAdESValidateException {
		// The holders are built locally and stored only after the loop, so a failure part-way
		// through never exposes a half-filled result.
		final int nSize = vCertPath.size();
		final CAdESCompleteCertificateRefs oCCR = new CAdESCompleteCertificateRefs();
		final CAdESCertificateValues oCV = new CAdESCertificateValues();
		X509Certificate oCert = null;
		for (int i = 0; i < nSize; i++) {
			oCert = vCertPath.get(i);
			checkDataNotNull(oCert);
			// 証明書 CertificateValuesへ
			oCV.add(oCert);
			// Every certificate goes into the values, but the first element gets a reference only
			// when fIncludeEECertRef is true. With three certificates and the flag false, the
			// values hold 3 entries and the references hold 2 (indices 1 and 2).
			if ((i != 0) || // エンドエンティティ証明書
					fIncludeEECertRef) { // 追加指定あり
				// CompleteCertificateRefへ
				oCCR.add(newOtherCertID(md, oCert));
			}
		}
		// Reached only when every certificate was added. The revocation fields are still unset at
		// this point, and they are filled by the call that generate makes next.
		setCompleteCertificateRefs(oCCR);
		setCertificateValues(oCV);
	}

	/**
	 * CompleteRevocationRefsとRevocationValuesの作成
	 * 
	 * @param md
	 *            ハッシュ生成用MessageDigest
	 * @param vCRLList
	 *            CRLリスト
	 * @throws GeneralSecurityException
	 *             セキュリティエラー
	 * @throws CAdESParameterException
	 *             引数エラー
	 * @throws CAdESValidateException
	 *             処理に失敗した場合(予約)
	 * @throws ASN1DecodingException
	 *             DER復号化に失敗した場合
	 */
	private void generateRevocationRefsAndValues(final MessageDigest md, final ArrayList<X509CRL> vCRLList)
			throws GeneralSecurityException, CAdESParameterException, CAdESValidateException, ASN1DecodingException {

		// Each CRL yields exactly one value and one reference, in list order.
		final int nSize = vCRLList.size();
		final CAdESCompleteRevocationRefs oCRR = new CAdESCompleteRevocationRefs();
		final CAdESRevocationValues oRV = new CAdESRevocationValues();
		X509CRL oCRL = null;
		for (int i = 0; i < nSize; i++) {
			oCRL = vCRLList.get(i);
			checkDataNotNull(oCRL);
			// RevocationValuesへ
			oRV.addCRL(oCRL);
			// CompleteRevocationRefsへ
			oCRR.add(newCrlOcspRef(md, oCRL));
		}
		// These fields are set after the certificate fields, so if this step fails, the catch
		// block in generate also clears the certificate results.
		setCompleteRevocationRefs(oCRR);
		setRevocationValues(oRV);
	}

	/**
	 * CRLのCRLNumber値(DER値)を取得する
	 * 
	 * @param oCRL
	 *            CRL情報
	 * @return CRLNumberのDERエンコード済み値 nullの場合はCRLNumber定義なし
	 */
	private byte[] getCRLNumber(final X509CRL oCRL) throws ASN1DecodingException {
		// CRLNumber拡張のOID
		final byte[] bCRLNum = oCRL.getExtensionValue("2.5.29.20");
		// getExtensionValue returns null when the CRL has no such extension, and the CRL number is
		// then left out of the identifier.
		if (bCRLNum == null) {
			return null;
		}
		// getExtensionValue returns the extension as a DER OCTET STRING. That wrapper is decoded
		// first, and its content is then decoded as an INTEGER.
		final ASN1DERDecoder oDDec = new ASN1DERDecoder();
		// CRLのCRLNumber拡張項目(OctetString)を解析
		final ASN1OctetString oOctStr = new ASN1OctetString(bCRLNum, oDDec);
		// CRLNumber + オクテット文字列をASN.1で生データに変換
		final ASN1Integer oInt = new ASN1Integer(oOctStr.getValue(), oDDec);
		// Returns the integer content bytes, which newCrlOcspRef places into a CAdESInteger.
		return oInt.getValue();
	}

	/**
	 * CrlOcspRef型のオブジェクトを作成する
	 * 
	 * @param md
	 *            ハッシュ生成用MessageDigest
	 * @param oCRL
	 *            CRL
	 * @return CrlOcspRef型
	 * @throws CRLException
	 *             CRLのエンコードに失敗した場合
	 * @throws CAdESParameterException
	 *             引数エラー
	 * @throws CAdESValidateException
	 *             処理に失敗した場合(予約)
	 * @throws ASN1DecodingException
	 *             DER復号化に失敗した場合
	 */
	private CAdESCrlOcspRef newCrlOcspRef(final MessageDigest md, final X509CRL oCRL) throws CRLException,
			CAdESParameterException, CAdESValidateException, ASN1DecodingException {
		// The MessageDigest is shared across all references, and resetting it makes the digest
		// cover only this CRL's encoding.
		md.reset();

		// CRLに対するハッシュ
		final CAdESOtherHash oOtherHash = newOtherHash(OID.convertJREToOID(md.getAlgorithm()),
				md.digest(oCRL.getEncoded()));

		// The CRL hash is wrapped in a validated ID, which goes into a CRL list ID, which goes
		// into the reference. The identifier is added to the validated ID at the end.
		final CAdESCrlValidatedID oCrlValidatedID = new CAdESCrlValidatedID(oOtherHash);
		// CRLListID作成
		final CAdESCRLListID oCRLListID = new CAdESCRLListID();
		// CRLListID設定
		oCRLListID.addCrlValidatedID(oCrlValidatedID);

		// CrlOcspRef作成
		final CAdESCrlOcspRef oRef = new CAdESCrlOcspRef();
		oRef.setCrlIds(oCRLListID);

		// CRLIdentifier生成
		final CAdESCrlIdentifier oCrlIdentifier = new CAdESCrlIdentifier(oCRL.getIssuerX500Principal(), oCRL
				.getThisUpdate());
		// 生成用設定
		final byte[] bCRLNumber = getCRLNumber(oCRL);
		// The CRL number is optional, so a CRL without the extension gets an identifier with only
		// the issuer and thisUpdate.
		if (bCRLNumber != null) {
			// CrlIdentifierのCRLNumber作成
			final CAdESInteger oCrlNumber = new CAdESInteger();
			oCrlNumber.setValue(bCRLNumber);
			oCrlIdentifier.setCrlNumber(oCrlNumber);
		}
		// The identifier is set only after the optional CRL number has been filled in.
		oCrlValidatedID.setCrlIdentifier(oCrlIdentifier);
		return oRef;
	}

	/**
	 * OtherCertID型のオブジェクトを作成する
	 * 
	 * @param md
	 *            ハッシュ生成用MessageDigest
	 * @param oCert
	 *            証明書
	 * @return OtherCertID型
	 * @throws CertificateEncodingException
	 *             X509証明書の解析時に解析が失敗した場合
	 * @throws CAdESParameterException
	 *             引数エラー
	 * @throws CAdESValidateException
	 *             処理に失敗した場合(予約)
	 */
	private CAdESOtherCertID newOtherCertID(final MessageDigest md, final X509Certificate oCert)
			throws CertificateEncodingException, CAdESParameterException, CAdESValidateException {

		// Reset for the same reason as in newCrlOcspRef, because one digest instance serves every
		// certificate and CRL.
		md.reset();

		// 証明書に対するハッシュ
		final CAdESOtherHash oOtherHash = newOtherHash(OID.convertJREToOID(md.getAlgorithm()),
				md.digest(oCert.getEncoded()));

		final CAdESOtherCertID oRef = new CAdESOtherCertID(oOtherHash);

		// IssuerSerialのIssuer
		final CAdESGeneralNames oIssuer = new CAdESGeneralNames(new CAdESGeneralName(
				(short) 4, // directoryName
				(oCert.getIssuerX500Principal()).getEncoded()));

		// IssuerSerialのserialNubmer
		final CAdESInteger oSerialNumber = new CAdESInteger();
		// BigInteger.toByteArray gives minimal two's-complement big-endian bytes. For example,
		// serial 128 gives {0x00, 0x80}, because a sign byte is kept for a set high bit.
		oSerialNumber.setValue(oCert.getSerialNumber().toByteArray());

		// IssuerSerial
		final CAdESIssuerSerial oIssuerSerial = new CAdESIssuerSerial(oIssuer, oSerialNumber);

		// The reference combines the certificate hash with the issuer and serial, so it names a
		// certificate both by content and by issuer and serial number.
		oRef.setIssuerSerial(oIssuerSerial);
		return oRef;
	}

	/**
	 * OtherHash型のオブジェクトを作成する<br>
	 * 
	 * @param sOID
	 *            OID
	 * @param bDigest
	 *            バイナリ値
	 * @return OtherHash型のオブジェクト
	 * @throws CAdESValidateException
	 *             処理に失敗した場合(予約)
	 * @throws CAdESParameterException
	 *             引数エラー
	 */
	private CAdESOtherHash newOtherHash(final String sOID, final byte[] bDigest) throws CAdESValidateException,
			CAdESParameterException {
		// SHA-1のOID
		if ("1.3.14.3.2.26".equalsIgnoreCase(sOID)) {
			// SHA-1の場合はOtherHashValueのみ設定する

			final CAdESOtherHashValue oHashValue = new CAdESOtherHashValue();
			// For SHA-1 only the bare hash value is stored, with no algorithm identifier. The
			// string comparison ignores case.
			oHashValue.setValue(bDigest);
			// In this branch the OID argument is used only for the comparison above.
			return new CAdESOtherHash(oHashValue);
		}

		// それ以外の場合はアルゴリズムとハッシュ値(OtherHashAlgAndValue)を設定する

		// HashAlgorithmの作成
		final CAdESAlgorithmIdentifier oHashAlgorithm = new CAdESAlgorithmIdentifier(
				new X509AlgorithmIdentifier(new ASN1ObjectIdentifier(sOID),
						new ASN1Null()));
		// HashValueの作成
		final CAdESOtherHashValue oHashValue = new CAdESOtherHashValue();
		// For every other algorithm the hash value is paired with an algorithm identifier built
		// from sOID with NULL parameters.
		oHashValue.setValue(bDigest);
		return new CAdESOtherHash(new CAdESOtherHashAlgAndValue(oHashAlgorithm, oHashValue));
	}

	/**
	 * CertificateValuesの設定
	 * 
	 * @param oCV
	 *            CertificateValues
	 */
	private void setCertificateValues(final CAdESCertificateValues oCV) {
		// Also called with null by clearValidationData.
		m_oCV = oCV;
	}

	/**
	 * CompleteCertificateRefsの設定
	 * 
	 * @param oCCR
	 *            CompleteCertificateRefs
	 */
	private void setCompleteCertificateRefs(final CAdESCompleteCertificateRefs oCCR) {
		// Also called with null by clearValidationData.
		m_oCCR = oCCR;
	}

	/**
	 * CompleteRevocationRefsの設定
	 * 
	 * @param oCRR
	 *            CompleteRevocationRefs
	 */
	private void setCompleteRevocationRefs(final CAdESCompleteRevocationRefs oCRR) {
		// Also called with null by clearValidationData.
		m_oCRR = oCRR;
	}

	/**
	 * RevocationValuesの設定
	 * 
	 * @param oRV
	 *            RevocationValues
	 */
	private void setRevocationValues(final CAdESRevocationValues oRV) {
		// Also called with null by clearValidationData.
		m_oRV = oRV;
	}
}
