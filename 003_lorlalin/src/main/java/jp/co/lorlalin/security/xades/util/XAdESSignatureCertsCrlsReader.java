/*
 * Collects the certificates and CRLs carried in an XAdES signature from three sources: the
 * X509Data in KeyInfo, CertificateValues, and the CRLValues under RevocationValues. All collection
 * happens in the constructor, and each source is kept as its own list of encoded bytes. The
 * constructor runs the analyze steps in a fixed order, and each step stores its list through a
 * private setter only when it found at least one entry, so an absent or empty source leaves its
 * field null. The public getters either return those byte lists directly or rebuild them as
 * X509Certificate and X509CRL objects through one shared X.509 CertificateFactory path, which
 * returns null instead of an empty collection. Nothing changes the lists after construction.
 */
package jp.co.lorlalin.security.xades.util;

import java.io.ByteArrayInputStream;
import java.security.GeneralSecurityException;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.security.cert.X509Extension;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.xades.XAdESParameterException;
import jp.co.lorlalin.security.xades.XAdESValidateException;
import jp.co.lorlalin.security.xades.log.XAdESLogManager;
import jp.co.lorlalin.security.xades.validate.IAbstractXAdESSignature;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.sig.keyinfo.XMLKeyInfo;
import jp.co.lorlalin.xml.security.sig.keyinfo.XMLX509CRL;
import jp.co.lorlalin.xml.security.sig.keyinfo.XMLX509Certificate;
import jp.co.lorlalin.xml.security.sig.keyinfo.XMLX509Data;
import jp.co.lorlalin.xml.security.xades.container.XMLCRLValues;
import jp.co.lorlalin.xml.security.xades.container.XMLCertificateValues;
import jp.co.lorlalin.xml.security.xades.container.XMLEncapsulatedCRLValue;
import jp.co.lorlalin.xml.security.xades.container.XMLEncapsulatedX509Certificate;
import jp.co.lorlalin.xml.security.xades.container.XMLRevocationValues;

/**
 * 署名から証明書・CRLリスト取得用クラス
 * 以下の証明書・CRLを取得する。
 * <ol>
 * <li>KeyInfo内の証明書・CRL</li>
 * <li>CertificateValues内の証明書</li>
 * <li>CRLValues内のCRL</li>
 * </ol>
 * 
 */
public final class XAdESSignatureCertsCrlsReader {

	/**
	 * 証明書、CRL両方取得のターゲットフラグ。
	 */
	private static final int TARGET_BOTH = 3;

	/**
	 * 証明書のみ取得のターゲットフラグ。
	 */
	private static final int TARGET_CERT = 1;

	/**
	 * CRLのみ取得のターゲットフラグ。
	 */
	private static final int TARGET_CRL  = 2;

	//メッセージ
	
	/** エラーメッセージ(01) */
	private static final String ERRMSG_01 = "署名内検証情報収集に必要な要素がnullです";

	/** エラーメッセージ(02) */
	private static final String ERRMSG_02 = "CRLValuesの取得に失敗しました";

	/** エラーメッセージ(03) */
	private static final String ERRMSG_03 = "CertificateValues内証明書の取得に失敗しました";

	/** エラーメッセージ(04) */
	private static final String ERRMSG_04 = "CRLValues内CRLの取得に失敗しました";

	/** エラーメッセージ(05) */
	private static final String ERRMSG_05 = "証明書オブジェクト生成に失敗しました";

	/** エラーメッセージ(06) */
	private static final String ERRMSG_06 = "CRLオブジェクト生成に失敗しました";

	/** エラーメッセージ(07) */
	private static final String ERRMSG_07 = "EncapsulatedCRLValueのBase64デコードに失敗しました";

	/** エラーメッセージ(08) */
	private static final String ERRMSG_08 = "KeyInfoのX509CertificateのBase64デコードに失敗しました";

	/** エラーメッセージ(09) */
	private static final String ERRMSG_09 = "KeyInfoのX509CRLのBase64デコードに失敗しました";
	
	/** 証明書リスト(CertificateValues)バイナリ取得用 */
	private ArrayList<byte[]> m_vCertsOfCertificateValues;

	/** 証明書リスト(KeyInfo)バイナリ取得用 */
	private ArrayList<byte[]> m_vCertsOfKeyInfo;

	/** CRLリスト(KeyInfo)バイナリ取得用 */
	private ArrayList<byte[]> m_vCrlsOfKeyInfo;

	/** CRLリスト(RevocationValues)バイナリ取得用 */
	private ArrayList<byte[]> m_vCrlsOfRevocationValues;

	/**
	 * 署名から証明書・CRLを収集する
	 * @param oSignature 署名
	 * @throws XAdESValidateException 検証処理例外
	 * @throws XAdESParameterException 入力例外
	 */
	public XAdESSignatureCertsCrlsReader(IAbstractXAdESSignature oSignature)
	throws XAdESValidateException, XAdESParameterException {

		// A null signature is logged and thrown as a parameter error before any extraction starts,
		// so no field is touched.
		if(oSignature == null) {
			XAdESParameterException oEx = new XAdESParameterException(ERRMSG_01);
			XAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_01, oEx);
			throw oEx;
		}

		// sErrMsg is moved forward before each stage so that the shared handler in finally reports
		// the stage that was running when an exception was caught, and oEx records that exception
		// for the handler.
		XMLKeyInfo oKeyInfo = null;
		XMLCertificateValues oCertValues = null;
		XMLCRLValues oCrlValues = null;
		String sErrMsg = null;
		Exception oEx = null;

		try {
			oKeyInfo = oSignature.getKeyInfo();
			oCertValues = oSignature.getCertificateValues();
			XMLRevocationValues oRevVals = oSignature.getRevocationValues();
			// RevocationValues is optional; when it is absent, oCrlValues stays null and
			// analyzeCRLValues then does nothing.
			if (oRevVals != null) {
				sErrMsg = ERRMSG_02;
				oCrlValues = oRevVals.getCRLValues();
			}
			// KeyInfo is analysed first, and its failures are already XAdESValidateException. They
			// are not among the caught types, so they pass through finally with oEx still null and
			// leave the constructor unwrapped.
			analyzeKeyInfo(oKeyInfo);
			sErrMsg = ERRMSG_03;
			analyzeCertificateValues(oCertValues);
			sErrMsg = ERRMSG_04;
			analyzeCRLValues(oCrlValues);

		} catch (GeneralSecurityException oGSEx) {
			// Only these three exception types are captured; anything else, including
			// XAdESValidateException thrown by the analyze steps, propagates unchanged.
			oEx = oGSEx;

		} catch (XMLSecurityException oXSEx) {
			oEx = oXSEx;

		} catch (NumberFormatException oNFEx) {
			oEx = oNFEx;

		} finally {

			//共通例外処理
			if (oEx != null) {
				// The caught exception is logged as a warning, set as the cause of a
				// XAdESValidateException carrying the current stage message, logged again as
				// severe, and thrown from finally, so the three caught types reach the caller as
				// XAdESValidateException.
				Logger oLog = XAdESLogManager.getLogger();
				oLog.log(Level.WARNING, sErrMsg, oEx);
				XAdESValidateException oTempEx = new XAdESValidateException(sErrMsg);
				oTempEx.initCause(oEx);
				oLog.log(Level.SEVERE, sErrMsg, oTempEx);
				throw oTempEx;
			}
		}
	}

	/**
	 * バイナリ形式の証明書リストをX509証明書に変換して指定されたコレクションに追加する
	 * @param vResult 追加先コレクション
	 * @param vCerts 証明書リスト
	 * @param cf 証明書ファクトリ
	 * @throws CertificateException 証明書作成エラー
	 */
	private void addCertsToResult(
			ArrayList<X509Extension> vResult,
			ArrayList<byte[]> vCerts,
			CertificateFactory cf
		)
		throws CertificateException{
		// A null list, meaning the source was absent, adds nothing. Otherwise entries are parsed
		// in list order, and the first one the factory cannot parse aborts with
		// CertificateException.
		if (vCerts != null) {
			Iterator<byte[]> oItCerts = vCerts.iterator();
			byte[] bCert = null;
			while(oItCerts.hasNext()) {
				bCert = oItCerts.next();
				// The cast holds because the factory passed in was obtained for type X.509.
				vResult.add((X509Certificate)cf.generateCertificate(new ByteArrayInputStream(bCert)));
			}
		}
	}

	/**
	 * バイナリ形式のCRLリストをX509CRLに変換して指定されたコレクションに追加する
	 * @param vResult 追加先コレクション
	 * @param vCrls CRLリスト
	 * @param cf 証明書ファクトリ
	 * @throws CRLException CRL作成エラー
	 */
	private void addCrlsToResult(
			ArrayList<X509Extension> vResult,
			ArrayList<byte[]> vCrls,
			CertificateFactory cf
		)
		throws CRLException{
		// Same pattern as addCertsToResult: a null list adds nothing, and the first unparsable CRL
		// aborts with CRLException.
		if (vCrls != null) {
			Iterator<byte[]> oItCrls = vCrls.iterator();
			byte[] bCrl = null;
			while(oItCrls.hasNext()) {
				bCrl = oItCrls.next();
				// The X.509 factory produces X509CRL objects, so the cast holds for every
				// successfully parsed entry.
				vResult.add((X509CRL)cf.generateCRL(new ByteArrayInputStream(bCrl)));
			}
		}
	}

	/**
	 * CertificateValuesから証明書を取得する
	 * @param oCertVals CertificateValues要素
	 * @throws XAdESValidateException 検証処理例外
	 * @throws GeneralSecurityException セキュリティ例外
	 * @throws XMLSecurityException XML処理例外
	 */
	private void analyzeCertificateValues(XMLCertificateValues oCertVals)
		throws XAdESValidateException, GeneralSecurityException, XMLSecurityException {

		// A null CertificateValues, or one reporting zero encapsulated certificates, leaves
		// m_vCertsOfCertificateValues null rather than empty.
		if (oCertVals != null) {
			int nCVCertSize = oCertVals.getEncapsulatedX509CertificateLength();

			if (nCVCertSize > 0) {
				XMLEncapsulatedX509Certificate[] oCVCerts = oCertVals.getEncapsulatedX509Certificate();

				//バイナリを格納
				ArrayList<byte[]> vCVCerts = new ArrayList<byte[]> (nCVCertSize);
				for (int i = 0; i < nCVCertSize; i++) {
					// These bytes come from getEncoded on the parsed certificate object, not from
					// the element's Base64 text as in the other sources. The loop runs to the
					// reported length, so it relies on the array holding at least nCVCertSize
					// entries.
					vCVCerts.add(oCVCerts[i].getCertificate().getEncoded());
				}
				setCertsOfCertificateValues(vCVCerts);
			}
		}
	}

	/**
	 * CRLValuesからCRLを取得する
	 * @param oCrlValues CRLValues要素
	 * @throws XAdESValidateException 検証処理例外
	 * @throws XMLSecurityException XML処理例外
	 */
	private void analyzeCRLValues(XMLCRLValues oCrlValues)
		throws XAdESValidateException, XMLSecurityException {

		// A null CRLValues, or one with zero EncapsulatedCRLValue elements, leaves
		// m_vCrlsOfRevocationValues null.
		if (oCrlValues != null) {
			int nRVCrlSize = oCrlValues.getEncapsulatedCRLValueLength();

			if (nRVCrlSize > 0) {
				XMLEncapsulatedCRLValue[] oRVCrls = oCrlValues.getEncapsulatedCRLValue();

				//値を格納
				ArrayList<byte[]> vRVCrls = new ArrayList<byte[]> (nRVCrlSize);
				byte[] bDecoded = (byte[])null;
				for (int i = 0; i < nRVCrlSize; i++) {
					bDecoded = oRVCrls[i].getBase64();
					// An entry that decodes to null or zero bytes fails the whole collection with
					// ERRMSG_07. Nothing has been stored yet at that point, so a partial list is
					// never set.
					if (bDecoded == null || bDecoded.length <= 0) {
						XAdESValidateException oEx = new XAdESValidateException(ERRMSG_07);
						XAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_07, oEx);
						throw oEx;
					}
					vRVCrls.add(bDecoded);
				}
				setCrlsOfRevocationValues(vRVCrls);
			}
		}
	}

	/**
	 * KeyInfoから証明書,CRLを取得する
	 * @param oKeyInfo 署名KeyInfo要素
	 * @throws XAdESValidateException 検証処理例外
	 */
	private void analyzeKeyInfo(XMLKeyInfo oKeyInfo) throws XAdESValidateException {

		// Certificates and CRLs are read in two separate passes over the same X509Data elements,
		// so one X509Data holding both kinds contributes to both lists.
		if (oKeyInfo != null) {
			//証明書
			analyzeKeyInfoCerts(oKeyInfo);
			//CRL
			analyzeKeyInfoCrls(oKeyInfo);
		}
	}

	/**
	 * 証明書を取得する
	 * @param oKeyInfo 署名KeyInfo要素
	 * @throws XAdESValidateException 検証処理例外
	 */
	private void analyzeKeyInfoCerts(XMLKeyInfo oKeyInfo) throws XAdESValidateException {
		//KeyInfo
		ArrayList<byte[]> vKICerts = null;
		// Certificates from every X509Data are flattened into one list in document order; for
		// example, two X509Data with 2 and 1 certificates give a three-entry list.
		int nX509DataSize = oKeyInfo.getX509DataLength();

		if (nX509DataSize > 0) {
			XMLX509Data oTempX509Data = null;
			XMLX509Certificate oTempX509Certificate = null;
			byte[] bDecoded = (byte[])null;

			vKICerts = new ArrayList<byte[]>();

			for (int i = 0; i < nX509DataSize; i++) {
				oTempX509Data = oKeyInfo.getX509Data(i);
				int nX509CertSize = oTempX509Data.getX509CertificateLength();

				for (int j = 0; j < nX509CertSize; j++) {
					oTempX509Certificate = oTempX509Data.getX509Certificate(j);
					//値を格納
					bDecoded = oTempX509Certificate.getBase64();
					// A missing or empty decoding rejects KeyInfo with ERRMSG_08. Because this
					// pass runs before analyzeKeyInfoCrls, a bad certificate also stops CRL
					// collection.
					if (bDecoded == null || bDecoded.length <= 0) {
						XAdESValidateException oEx = new XAdESValidateException(ERRMSG_08);
						XAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_08, oEx);
						throw oEx;
					}
					vKICerts.add(bDecoded);
				}
			}
		}

		// When the X509Data elements hold no certificates the list stays empty, and an empty list
		// is not stored, so the field stays null as with the other sources.
		if (vKICerts != null && vKICerts.size() > 0) {
			setCertsOfKeyInfo(vKICerts);
		}
	}

	/**
	 * CRLを取得する
	 * @param oKeyInfo 署名KeyInfo要素
	 * @throws XAdESValidateException 検証処理例外
	 */
	private void analyzeKeyInfoCrls(XMLKeyInfo oKeyInfo) throws XAdESValidateException {
		//KeyInfo
		ArrayList<byte[]> vKICrls = null;
		// Mirrors the certificate pass but counts and reads X509CRL entries of each X509Data,
		// again flattening them in document order.
		int nX509DataSize = oKeyInfo.getX509DataLength();

		if (nX509DataSize > 0) {
			XMLX509Data oTempX509Data = null;
			XMLX509CRL oTempX509CRL = null;
			byte[] bDecoded = (byte[])null;

			vKICrls = new ArrayList<byte[]>();

			for (int i = 0; i < nX509DataSize; i++) {
				oTempX509Data = oKeyInfo.getX509Data(i);
				int nX509CRLSize = oTempX509Data.getX509CRLLength();

				for (int j = 0; j < nX509CRLSize; j++) {
					oTempX509CRL = oTempX509Data.getX509CRL(j);
					//値を格納
					bDecoded = oTempX509CRL.getBase64();
					// A missing or empty CRL decoding rejects the whole KeyInfo CRL list with
					// ERRMSG_09, after the certificate list may already have been stored.
					if (bDecoded == null || bDecoded.length <= 0) {
						XAdESValidateException oEx = new XAdESValidateException(ERRMSG_09);
						XAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_09, oEx);
						throw oEx;
					}
					vKICrls.add(bDecoded);
				}
			}
		}

		// Only a non-empty CRL list is stored; otherwise m_vCrlsOfKeyInfo stays null.
		if (vKICrls != null && vKICrls.size() > 0) {
			setCrlsOfKeyInfo(vKICrls);
		}
	}

	/**
	 * CertificateValues内の証明書リストをバイナリ形式で取得する。
	 * XMLEncapsulatedX509Certificate#getCertificate()#getEncoded()で得られる値を返す。
	 * @return 証明書リスト
	 */
	public Collection<byte[]> getCertificateValuesCertsByBinary() {
		// Returns the stored list itself, so a caller that modifies it changes what later calls
		// see. The result is null when CertificateValues held no certificates.
		return getCertsOfCertificateValues();
	}

	/**
	 * CertificateValues内の証明書リストをX509オブジェクト形式で取得する。
	 * @return 証明書リスト
	 * @throws XAdESValidateException 検証処理例外
	 */
	public Collection<X509Certificate> getCertificateValuesCertsByX509Object()
	throws XAdESValidateException {

		// TARGET_CERT makes the core skip the CRL list, so every element is an X509Certificate and
		// the cast holds; the result is null when there are none.
		return (Collection<X509Certificate>)getValuesCertsAndCrlsByX509(TARGET_CERT);
	}

	/**
	 * バイナリ形式の証明書・CRLリストからX509Extensionのリストを生成する。<br />
	 * 結果が0件の場合はnullを返す。
	 * @param nTarget TARGET_BOTH,TARGET_CERT,TARGET_CRLが取得対象
	 * @param vCerts 証明書リスト
	 * @param vCrls CRLリスト
	 * @return X509Extensionを格納したCollection
	 * @throws XAdESValidateException 検証処理例外
	 */
	private Collection<? extends X509Extension> getCertsAndCrlsByX509Core(
			int nTarget,
			ArrayList<byte[]> vCerts,
			ArrayList<byte[]> vCrls
		) throws XAdESValidateException {
		
		// The message starts as the certificate failure text and is switched to the CRL text just
		// before CRL parsing, so the wrapper names whichever kind failed.
		String sErrMsg = ERRMSG_05;
		try {
			ArrayList<X509Extension> vResult = new ArrayList<X509Extension>();
			// A fresh X.509 factory is obtained on every call; if obtaining it fails, the failure
			// is reported with ERRMSG_05.
			CertificateFactory cf = CertificateFactory.getInstance("X.509");

			//証明書部
			if(    nTarget == TARGET_BOTH
				|| nTarget == TARGET_CERT) {

				// With TARGET_BOTH, certificates are added before CRLs, so in a mixed result all
				// certificates come first. A target value other than 1, 2 or 3 adds nothing and
				// yields null.
				addCertsToResult(vResult, vCerts, cf);
			}

			//CRL部
			if(    nTarget == TARGET_BOTH
				|| nTarget == TARGET_CRL) {

				sErrMsg = ERRMSG_06;
				addCrlsToResult(vResult, vCrls, cf);
			}

			// An empty result becomes null, so callers must test for null rather than emptiness.
			// For example, TARGET_CRL with no CRLs stored returns null even when certificates
			// exist.
			if (vResult.size() == 0) {
				vResult = null;
			}
			return vResult;

		} catch (GeneralSecurityException oGSEx) {
			//共通例外処理
			Logger oLog = XAdESLogManager.getLogger();
			// Same wrapping as in the constructor: a warning with the cause, then the
			// XAdESValidateException logged as severe and thrown.
			oLog.log(Level.WARNING, sErrMsg, oGSEx);
			XAdESValidateException oEx = new XAdESValidateException(sErrMsg);
			oEx.initCause(oGSEx);
			oLog.log(Level.SEVERE, sErrMsg, oEx);
			throw oEx;
		}
	}

	/**
	 * CertificateValues内の証明書リストを取得する。
	 * @return 証明書リスト
	 */
	private ArrayList<byte[]> getCertsOfCertificateValues() {
		return m_vCertsOfCertificateValues;
	}

	/**
	 * KeyInfo内の証明書リストを取得する。
	 * @return 証明書リスト
	 */
	private ArrayList<byte[]> getCertsOfKeyInfo() {
		return m_vCertsOfKeyInfo;
	}

	/**
	 * KeyInfo内のCRLリストを取得する。
	 * @return CRLリスト
	 */
	private ArrayList<byte[]> getCrlsOfKeyInfo() {
		return m_vCrlsOfKeyInfo;
	}

	/**
	 * RevocationValues内のCRLリストを取得する。
	 * @return CRLリスト
	 */
	private ArrayList<byte[]> getCrlsOfRevocationValues() {
		return m_vCrlsOfRevocationValues;
	}

	/**
	 * KeyInfo内の証明書、CRLリストをX509オブジェクト形式で取得する。
	 * @param nTarget ターゲット
	 * @return 証明書、CRLリスト
	 * @throws XAdESValidateException 検証処理例外
	 */
	private Collection<? extends X509Extension> getKeyInfoCertsAndCrlsByX509(int nTarget)
	throws XAdESValidateException {

		// Either KeyInfo list may be null; the core then treats it as contributing nothing.
		ArrayList<byte[]> vCertsOfKeyInfo = getCertsOfKeyInfo();
		ArrayList<byte[]> vCrlsOfKeyInfo = getCrlsOfKeyInfo();
		return getCertsAndCrlsByX509Core(nTarget, vCertsOfKeyInfo, vCrlsOfKeyInfo);
	}

	/**
	 * KeyInfo内の証明書、CRLリストをX509オブジェクト形式で取得する。
	 * @return 証明書、CRLリスト
	 * @throws XAdESValidateException 検証処理例外
	 */
	public Collection<? extends X509Extension> getKeyInfoCertsAndCrlsByX509Object()
	throws XAdESValidateException {

		// Certificates first, then CRLs, all from KeyInfo; null when KeyInfo held neither.
		return getKeyInfoCertsAndCrlsByX509(TARGET_BOTH);
	}

	/**
	 * KeyInfo内の証明書リストをバイナリ形式で取得する。
	 * XMLKeyInfo#getX509Data(int)
	 * @return 証明書リスト
	 */
	public Collection<byte[]> getKeyInfoCertsByBinary() {
		// The stored list is returned directly, not copied, and is null when KeyInfo had no
		// certificates.
		return getCertsOfKeyInfo();
	}

	/**
	 * KeyInfo内の証明書リストをX509オブジェクト形式で取得する。
	 * XMLKeyInfo#getX509Data(int)
	 * @return 証明書リスト
	 * @throws XAdESValidateException 検証処理例外
	 */
	public Collection<X509Certificate> getKeyInfoCertsByX509Object()
	throws XAdESValidateException {

		// TARGET_CERT ensures only certificates are present, so the cast to X509Certificate holds.
		return (Collection<X509Certificate>)getKeyInfoCertsAndCrlsByX509(TARGET_CERT);
	}

	/**
	 * KeyInfo内のCRLリストをバイナリ形式で取得する。
	 * XMLKeyInfo#getX509Data(int)
	 * @return CRLリスト
	 */
	public Collection<byte[]> getKeyInfoCrlsByBinary() {
		// The stored list is returned directly and is null when no X509Data carried a CRL.
		return getCrlsOfKeyInfo();
	}

	/**
	 * KeyInfo内のCRLリストをX509オブジェクト形式で取得する。
	 * XMLKeyInfo#getX509Data(int)
	 * @return CRLリスト
	 * @throws XAdESValidateException 検証処理例外
	 */
	public Collection<X509CRL> getKeyInfoCrlsByX509Object()
	throws XAdESValidateException {

		// TARGET_CRL ensures only CRLs are present, so the cast to X509CRL holds.
		return (Collection<X509CRL>)getKeyInfoCertsAndCrlsByX509(TARGET_CRL);
	}

	/**
	 * RevocationValues内のCRLリストをバイナリ形式で取得する。
	 * XMLCRLValues#getEncapsulatedCRLValue()[i].getBase64()
	 * @return CRLリスト
	 */
	public Collection<byte[]> getRevocationValuesCrlsByBinary() {
		// Returns the decoded bytes kept from EncapsulatedCRLValue, or null when RevocationValues
		// or its CRLValues was absent or empty.
		return getCrlsOfRevocationValues();
	}

	/**
	 * RevocationValues内のCRLリストをX509オブジェクト形式で取得する。
	 * XMLCRLValues#getEncapsulatedCRLValue()[i].getBase64()
	 * @return CRLリスト
	 * @throws XAdESValidateException 検証処理例外
	 */
	public Collection<X509CRL> getRevocationValuesCrlsByX509Object()
	throws XAdESValidateException {

		// Uses the CertificateValues/RevocationValues pair with TARGET_CRL, so only the
		// RevocationValues CRLs are parsed.
		return (Collection<X509CRL>)getValuesCertsAndCrlsByX509(TARGET_CRL);
	}

	/**
	 * CertificateValues/RevocationValues内の証明書、CRLリストをX509オブジェクト形式で取得する。
	 * XMLEncapsulatedX509Certificate#getCertificate()#getEncoded()で得られる値、または
	 * XMLCRLValues#getEncapsulatedCRLValue()[i].getBase64()で得られる値を
	 * 内部でX509Object形式に変換して取得する。
	 * 取得対象が0件の場合はnullを返す。
	 * @param nTarget ターゲット
	 * @return 証明書、CRLリスト
	 * @throws XAdESValidateException 検証処理例外
	 */
	private Collection<? extends X509Extension> getValuesCertsAndCrlsByX509(int nTarget)
	throws XAdESValidateException {
		// Pairs the CertificateValues certificates with the RevocationValues CRLs; either may be
		// null.
		ArrayList<byte[]> vCertsOfKeyInfo = getCertsOfCertificateValues();
		ArrayList<byte[]> vCrlsOfKeyInfo = getCrlsOfRevocationValues();
		return getCertsAndCrlsByX509Core(nTarget, vCertsOfKeyInfo, vCrlsOfKeyInfo);
	}

	/**
	 * CertificateValues/RevocationValues内の証明書、CRLリストをX509オブジェクト形式で取得する。
	 * XMLEncapsulatedX509Certificate#getCertificate()#getEncoded()で得られる値、または
	 * XMLCRLValues#getEncapsulatedCRLValue()[i].getBase64()で得られる値を
	 * 内部でX509Object形式に変換して取得する。
	 * 取得対象が0件の場合はnullを返す。
	 * @return 証明書、CRLリスト
	 * @throws XAdESValidateException 検証処理例外
	 */
	public Collection<? extends X509Extension> getValuesCertsAndCrlsByX509Object()
	throws XAdESValidateException {
		// Certificates from CertificateValues come first, then CRLs from RevocationValues.
		return getValuesCertsAndCrlsByX509(TARGET_BOTH);
	}

	/**
	 * CertificateValues内の証明書リストを設定する。
	 * @param certsOfCertificateValues 証明書リスト
	 */
	private void setCertsOfCertificateValues(ArrayList<byte[]> certsOfCertificateValues) {
		// Stores the caller's list without copying; this setter is called only from
		// analyzeCertificateValues.
		m_vCertsOfCertificateValues = certsOfCertificateValues;
	}

	/**
	 * KeyInfo内の証明書リストを設定する。
	 * @param certsOfKeyInfo 証明書リスト
	 */
	private void setCertsOfKeyInfo(ArrayList<byte[]> certsOfKeyInfo) {
		// Called only from analyzeKeyInfoCerts, and only with a non-empty list.
		m_vCertsOfKeyInfo = certsOfKeyInfo;
	}

	/**
	 * KeyInfo内のCRLリストを設定する。
	 * @param crlsOfKeyInfo CRLリスト
	 */
	private void setCrlsOfKeyInfo(ArrayList<byte[]> crlsOfKeyInfo) {
		// Called only from analyzeKeyInfoCrls, and only with a non-empty list.
		m_vCrlsOfKeyInfo = crlsOfKeyInfo;
	}

	/**
	 * RevocationValues内のCRLリストを設定する。
	 * @param crlsOfRevocationValues CRLリスト
	 */
	private void setCrlsOfRevocationValues(ArrayList<byte[]> crlsOfRevocationValues) {
		// Called only from analyzeCRLValues, after every entry has passed the empty check.
		m_vCrlsOfRevocationValues = crlsOfRevocationValues;
	}

	@Override
	public String toString(){
		// Each list is printed by ArrayList's own toString, which shows each byte array as its
		// type and identity hash rather than its contents; null lists print as null.
		StringBuffer buffer = new StringBuffer();

		buffer.append("[");
		buffer.append("XAdESSignatureCertsCrlsReader");
		buffer.append(":");
		buffer.append(" CertsOfCertificateValues: ");
		buffer.append(m_vCertsOfCertificateValues);
		buffer.append(" CertsOfKeyInfo: ");
		buffer.append(m_vCertsOfKeyInfo);
		buffer.append(" CrlsOfKeyInfo: ");
		buffer.append(m_vCrlsOfKeyInfo);
		buffer.append(" CrlsOfRevocationValues: ");
		buffer.append(m_vCrlsOfRevocationValues);
		buffer.append("]");

		return buffer.toString();
	}
}
