/*
 * Gathers, for each given PDF signature and document time-stamp, its incremental update number,
 * signature value, zero-padded /Contents bytes, and the certificates and CRLs taken from its
 * verification result, into PAdESDSSTargetInfo records. The static generate checks its arguments,
 * builds those records (all signatures first, then all time-stamps), and hands them to an instance
 * whose generate merges every certificate and CRL into one duplicate-free set. When VRI is on, it
 * also builds one VRI value per record, keyed by the hex SHA-1 of the padded contents, leaving out
 * items that later DSSs already list under the same key. It then updates the latest DSS if that
 * DSS was added after the latest signature, or creates a new DSS, and adds the result to the
 * document.
 */
package jp.co.lorlalin.security.pades.parse;

import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.mdis.mistyguard.pdf.PDFStructure;
import jp.co.melco.tslib.VerifyResultInterface;
import jp.co.lorlalin.security.ades.util.AdESUtil;
import jp.co.lorlalin.security.cades.CAdESException;
import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;
import jp.co.lorlalin.security.cades.result.CertPathVerifyResult;
import jp.co.lorlalin.security.cades.result.TimeStampTokenVerifyResult;
import jp.co.lorlalin.security.cades.validate.CAdESAttribute;
import jp.co.lorlalin.security.cades.validate.CAdESContentInfo;
import jp.co.lorlalin.security.cades.validate.CAdESUnsignedAttributes;
import jp.co.lorlalin.security.pades.PAdESParameterException;
import jp.co.lorlalin.security.pades.log.PAdESLogManager;
import jp.co.lorlalin.security.pades.result.PAdESCAdESVerifyResult;
import jp.co.lorlalin.security.pades.result.PAdESDTSVerifyResult;
import jp.co.lorlalin.security.pades.util.Hash;
import jp.co.lorlalin.security.pades.util.PAdESUtil;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BEREncoder;

/**
 * DSS生成クラスです。 Sign/DTS付加済のPDFに対してDSS追加記載/更新します。
 */
public final class PAdESDSSGenerator {

	/** 付加対象PDF */
	private PAdESDocument m_oDoc;

	/** DSS対象署名 */
	private ArrayList<PAdESDSSTargetInfo> m_oInfos;

	/** VRI を生成するのかどうか */
	private boolean m_fGenerateVRI;

	/**
	 * DSS対象署名(コンテンツエントリ) のInner Class
	 */
	static class PAdESDSSTargetInfo {

		/** PDF署名対象 */
		static final int TYPE_PDFSIG = 1;

		/** DTS署名対象 */
		static final int TYPE_DTS = 3;

		/**
		 * 増分更新番号
		 */
		private int m_nIncrementalUpdateVer;

		/**
		 * 種別（1=PDFSIG,3=DTS）
		 */
		private int m_nType;

		/**
		 * 証跡証明書セット
		 */
		private ArrayList<X509Certificate> m_vCerts;

		/**
		 * CRLセット
		 */
		private ArrayList<X509CRL> m_vCRLs;

		/**
		 * 証跡（署名値）
		 */
		private byte[] m_bSig;

		/**
		 * 証跡（0埋めありの署名値）。VRIのキーはこの値のSHA1をBase16にしたものとなる。
		 */
		private byte[] m_bSigWith0Padding;

		/**
		 * コンストラクタ
		 */
		PAdESDSSTargetInfo() {
			// -1 means the value has not been set yet. For the version, this also means
			// setupCertsCRLsExcluded treats every DSS with a version above -1 as coming after this
			// record.
			this.m_nIncrementalUpdateVer = -1;
			this.m_nType = -1;
		}

		/**
		 * toString
		 * 
		 * @return String
		 */
		public String toString() {
			StringBuilder oBuf = new StringBuilder();
			oBuf.append("[PAdESDSSTargetInfo:");
			oBuf.append(" m_nIncrementalUpdateVer: ").append(
					this.m_nIncrementalUpdateVer);
			oBuf.append(" m_nType: ").append(this.m_nType);
			oBuf.append(" m_bSig: ").append(
					PAdESParseUtil.bytesToHexString(this.m_bSig, "null"));
			oBuf.append(" m_vCerts: ").append(this.m_vCerts);
			oBuf.append(" m_vCRLs: ").append(this.m_vCRLs);
			oBuf.append("]");
			return oBuf.toString();

		}

		/**
		 * セッター
		 * 
		 * @param nIncrementalUpdateVer
		 *            増分更新番号
		 */
		void setIncrementalUpdateVer(int nIncrementalUpdateVer) {
			this.m_nIncrementalUpdateVer = nIncrementalUpdateVer;
		}

		/**
		 * セッター
		 * 
		 * @param nType
		 *            種別（1=PDFSIG,3=DTS）
		 */
		void setType(int nType) {
			this.m_nType = nType;
		}

		/**
		 * セッター
		 * 
		 * @param vCerts
		 *            証跡証明書セット
		 */
		void setCerts(ArrayList<X509Certificate> vCerts) {
			this.m_vCerts = vCerts;
		}

		/**
		 * セッター
		 * 
		 * @param vCRLs
		 *            CRLセット
		 */
		void setCRLs(ArrayList<X509CRL> vCRLs) {
			this.m_vCRLs = vCRLs;
		}

		/**
		 * セッター
		 * 
		 * @param bSig
		 *            証跡（署名値）
		 */
		void setSig(byte[] bSig) {
			this.m_bSig = bSig;
		}

		/**
		 * セッター
		 * 
		 * @param bSigWithPadd
		 *            証跡（0埋めありの署名値）
		 */
		void setSigWith0Padding(byte[] bSigWithPadd) {
			this.m_bSigWith0Padding = bSigWithPadd;
		}

		/**
		 * 証跡証明書セットを追加する
		 * 
		 * @param vCerts
		 *            証跡証明書セットへの追加証明書
		 */
		void addCerts(ArrayList<X509Certificate> vCerts) {
			// When no list is held yet, the given list itself becomes the held list. Later calls
			// append into that same list object, so whoever passed it to setCerts sees the
			// additions.
			if (this.m_vCerts == null) {
				this.setCerts(vCerts);
			} else {
				// addAll keeps duplicates here. They are dropped only when generate merges
				// everything through addAllCerts.
				this.m_vCerts.addAll(vCerts);
			}
		}

		/**
		 * CRLセットを追加する
		 * 
		 * @param vCRLs
		 *            CRLセットへの追加CRL
		 */
		void addCRLs(ArrayList<X509CRL> vCRLs) {
			if (this.m_vCRLs == null) {
				this.setCRLs(vCRLs);
			} else {
				this.m_vCRLs.addAll(vCRLs);
			}
		}

		/**
		 * 種別取得
		 * 
		 * @return int 種別（1=PDFSIG,3=DTS）
		 */
		int getType() {
			return this.m_nType;
		}

		/**
		 * 増分更新番号取得
		 * 
		 * @return int 増分更新番号
		 */
		int getIncrementalUpdateVer() {
			return this.m_nIncrementalUpdateVer;
		}

		/**
		 * 証跡証明書セット取得
		 * 
		 * @return ArrayList<X509Certificate> 証跡証明書セット
		 */
		ArrayList<X509Certificate> getCerts() {
			return this.m_vCerts;
		}

		/**
		 * CRLセット取得
		 * 
		 * @return ArrayList<X509CRL> CRLセット
		 */
		ArrayList<X509CRL> getCRLs() {
			return this.m_vCRLs;
		}

		/**
		 * 証跡値取得
		 * 
		 * @return byte[] 証跡値
		 */
		byte[] getSig() {
			return this.m_bSig;
		}

		/**
		 * 証跡値（0埋めあり）取得
		 * 
		 * @return byte[] 証跡値（0埋めあり）
		 */
		byte[] getSigWith0Padding() {
			return this.m_bSigWith0Padding;
		}

	}

	/**
	 * PAdESDSS生成 for Signature+DTS (public scope)
	 * <p>
	 * DSSをPDFファイルに追加する
	 * </p>
	 * <p>
	 * 静的メソッド
	 * </p>
	 * 
	 * @param oDoc
	 *            処理対象のPDFファイル（PAdESDocument形式）
	 * @param oSigs
	 *            Sign1ずつについて（付加済のSignatureを選ぶ）PAdESSignatureを要素とする配列
	 * @param oCVRs
	 *            Sign1ずつについて（付加済のSignatureを選ぶ）PAdESCAdESVerifyResultを要素とする配列
	 *            <p>
	 *            oSigs、oCVRsは互いに対応しなければならない。
	 *            </p>
	 * @param oDTSs
	 *            Sign1ずつについて（付加済のSignatureを選ぶ）PAdESDTSを要素とする配列
	 * @param oDVRs
	 *            Sign1ずつについて（付加済のSignatureを選ぶ）PAdESDTSVerifyResultを要素とする配列
	 *            <p>
	 *            oDTSs、oDVRsは互いに対応しなければならない。
	 *            </p>
	 * @throws PAdESParameterException
	 *             oDoc == nullの場合
	 * @throws PAdESParameterException
	 *             oSigs、oDTSsがともにnull、または0個の場合
	 * @throws PAdESParameterException
	 *             oSigsとoCVRs、oDTSsとoDVRsの個数が互いに異なる場合
	 * @throws PAdESParseException
	 *             DSS生成対象署名の解析、またはDSSの生成に失敗した場合
	 */
	public static void generate(PAdESDocument oDoc, PAdESSignature[] oSigs,
			PAdESCAdESVerifyResult[] oCVRs, PAdESDTS[] oDTSs,
			PAdESDTSVerifyResult[] oDVRs) throws PAdESParameterException,
			PAdESParseException {

		// && binds tighter than ||, so this rejects a null document or the case where both arrays
		// are null or empty. A call with only signatures or only time-stamps passes.
		if (PAdESUtil.isNull(oDoc) || isNull(oSigs) && isNull(oDTSs)) {
			// DSS生成パラメータが null(空)
			PAdESParameterException e = new PAdESParameterException(
					"DSS生成パラメータがnullまたは空");
			Logger log = PAdESLogManager.getLogger();
			log.log(Level.SEVERE, "DSS生成パラメータがnullまたは空", e);
			throw e;
		}

		// Counts are compared only for a non-empty side. For example, two signatures with one
		// result are rejected, while an empty signature array is accepted whatever oCVRs holds.
		if ((!isNull(oSigs) && PAdESUtil.size(oSigs) != PAdESUtil.size(oCVRs))
				|| (!isNull(oDTSs) && PAdESUtil.size(oDTSs) != PAdESUtil
						.size(oDVRs))) {
			// DSS生成パラメータの署名と検証結果の対応が不整合
			PAdESParameterException e = new PAdESParameterException(
					"DSS生成パラメータの署名と検証結果の対応が不整合");
			Logger log = PAdESLogManager.getLogger();
			log.log(Level.SEVERE, "DSS生成パラメータの署名と検証結果の対応が不整合", e);
			throw e;
		}

		// Insertion order (signatures, then time-stamps) is the order the instance generate walks.
		// That order decides where each certificate first appears in the merged DSS sets.
		ArrayList<PAdESDSSTargetInfo> vTargetContainer = new ArrayList<PAdESDSSTargetInfo>();
		// PDFSigについて付加済の署名を取得
		for (int i = 0; i < PAdESUtil.size(oSigs); i++) {
			// Each signature is paired with the verify result at the same index, which is why the
			// counts had to match.
			setupDSSTargetInfoForSig(oSigs[i], oCVRs[i], vTargetContainer);
		}
		// DTSについて付加済の署名を取得
		for (int i = 0; i < PAdESUtil.size(oDTSs); i++) {
			setupDSSTargetInfoForDTS(oDTSs[i], oDVRs[i], vTargetContainer);
		}

		// TODO:VRIを作るのか作らないのかという通知はを外側から受け取るべき？
		PAdESDSSGenerator obj = new PAdESDSSGenerator(oDoc, vTargetContainer,
				true);

		// From this entry point VRI generation is always enabled.
		obj.generate();
	}

	/**
	 * DTSの署名および検証結果から情報を入手する。
	 * <p>
	 * （verifyではなくgenerateの話なので、検証結果時点で得られた証明書セット、CRLセットを利用する）
	 * </p>
	 * 
	 * @param oDTS
	 *            DTS（PAdESDTS形式）
	 * @param oDVR
	 *            DTS検証結果（PAdESDTSVerifyResult形式）
	 * @param vTargetContainer
	 *            集積先ArrayList
	 * @throws PAdESParseException
	 *             未知のエラー
	 */
	private static void setupDSSTargetInfoForDTS(PAdESDTS oDTS,
			PAdESDTSVerifyResult oDVR,
			ArrayList<PAdESDSSTargetInfo> vTargetContainer)
			throws PAdESParseException {

		// Unlike the signature path, certificates and CRLs come straight from the time-stamp's own
		// verify result, and no signature time-stamp attributes are examined.
		PAdESDSSTargetInfo oInfo = new PAdESDSSTargetInfo();
		// 増分更新番号の登録
		oInfo.setIncrementalUpdateVer(oDTS.getVersion());
		// 証跡の登録
		oInfo.setSig(oDTS.getSignature());
		// 証跡(0埋めあり）の登録
		oInfo.setSigWith0Padding(PAdESParseUtil.getContentsWithZeroPadding(
				oDTS.getSignatureDictionary(), null));
		// 証跡セットの登録
		oInfo.setCerts(generateCerts(oDVR));
		// CRLセットの登録
		oInfo.setCRLs(generateCRLs(oDVR));

		// 登録
		vTargetContainer.add(oInfo);
	}

	/**
	 * Signatureの署名および検証結果から情報を入手する。
	 * <p>
	 * （verifyではなくgenerateの話なので、検証結果時点で得られた証明書セット、CRLセットを利用する）
	 * </p>
	 * 
	 * @param oSig
	 *            Signature（PAdESSignature形式）
	 * @param oCVR
	 *            Signature検証結果（PAdESCAdESVerifyResult形式）
	 * @param vTargetContainer
	 *            集積先ArrayList
	 * @throws PAdESParseException
	 *             未知のエラー
	 */
	private static void setupDSSTargetInfoForSig(PAdESSignature oSig,
			PAdESCAdESVerifyResult oCVR,
			ArrayList<PAdESDSSTargetInfo> vTargetContainer)
			throws PAdESParseException {

		// A CAdESException from walking the verify result or the unsigned attributes is logged
		// twice, once as the raw cause and once as the wrapper. It is then rethrown as
		// PAdESParseException, so callers see only the parse exception type.
		try {
			PAdESDSSTargetInfo oInfo = new PAdESDSSTargetInfo();

			// 増分更新番号の登録
			oInfo.setIncrementalUpdateVer(oSig.getVersion());
			// 証跡の登録
			oInfo.setSig(oSig.getSignature());
			// 証跡(0埋めあり）の登録
			oInfo.setSigWith0Padding(PAdESParseUtil
					.getStringEntryValueByBytes(oSig.getSignatureDictionary(),
							"/Contents"));
			// 証跡セットの登録
			CertPathVerifyResult oCPVR = oCVR.getCAdESVerifyResults()
					.getVerifyResult(0).getSignerInfoVerifyResult()
					.getCertPathVerifyResult();
			// Only the first CAdES verify result's signer info is consulted. Any further signer
			// infos contribute no certificates or CRLs.
			oInfo.setCerts(oCPVR.getAllCertificates());
			// CRLセットの登録
			oInfo.setCRLs(oCPVR.getAllCRLs());

			// 登録
			vTargetContainer.add(oInfo);

			// Signatureの時だけ付加済のUnsignedAttrsを調べる
			setupDSSTargetInfoForSTS(oSig, oCVR, oInfo);
		} catch (CAdESException e) {
			PAdESParseException ee = new PAdESParseException(
					"DSS生成対象署名の解析に失敗", e);
			Logger log = PAdESLogManager.getLogger();
			log.log(Level.WARNING, "DSS生成対象署名の解析で例外発生", e);
			log.log(Level.SEVERE, "DSS生成対象署名の解析に失敗", ee);
			throw ee;
		}
	}

	/**
	 * STSの署名および検証結果から情報を入手する。
	 * <p>
	 * STSを含む場合のみ、情報を追加する
	 * </p>
	 * 
	 * @param oSig
	 *            Signature（PAdESSignature形式）
	 * @param oCVR
	 *            Signature検証結果（PAdESCAdESVerifyResult形式）
	 * @param oInfo
	 *            集積先PAdESDSSTargetInfo
	 * @throws CAdESParameterException
	 *             署名情報のオブジェクトに異常が発生した場合
	 * @throws CAdESValidateException
	 *             解析中に形式の異常が発生した場合
	 */
	private static void setupDSSTargetInfoForSTS(PAdESSignature oSig,
			PAdESCAdESVerifyResult oCVR, PAdESDSSTargetInfo oInfo)
			throws CAdESParameterException, CAdESValidateException {

		// The first SignerInfo is used, matching index 0 taken from the verify result in the
		// caller.
		CAdESContentInfo oContentInfo = oSig.getPDFSig();

		// UnsignedAttrsを取得する
		CAdESUnsignedAttributes oUnsigAttrs = oContentInfo
				.getSignedData().getSignerInfos().get(0).getUnsignedAttrs();

		// Without unsigned attributes there can be no signature time-stamp, so the record keeps
		// only the signer's own certificates and CRLs.
		if (oUnsigAttrs == null) {
			return;
		}

		// id-aa-signatureTimeStampToken
		// ("1.2.840.113549.1.9.16.2.14")を取得する。
		CAdESAttribute oAttr = oUnsigAttrs
				.getAttributeFirst("1.2.840.113549.1.9.16.2.14");

		if (oAttr == null) {
			return;
		}

		// 属性値がASN1BEREncoded(byte[]形式)となっている。
		byte[] bTST = oAttr.getAttrValue(0, new ASN1BEREncoder());
		// Whatever number of tokens exist, only the signature time-stamp verify result at index 0
		// is added.
		if (bTST != null) {
			// STSを含む場合のみ、情報を追加する
			TimeStampTokenVerifyResult oTSVR = oCVR.getCAdESVerifyResults()
					.getVerifyResult(0).getSignerInfoVerifyResult()
					.getSTSVerifyResult(0);
			oInfo.addCerts(generateCerts(oTSVR));
			oInfo.addCRLs(generateCRLs(oTSVR));
		}
	}

	/**
	 * 証跡（証明書セット） のデータ生成
	 * 
	 * @param oTSVR
	 *            PKCS#7 署名または検証結果
	 * @return ArrayList&lt;X509Certificate&gt; 証跡証明書セット
	 */
	private static ArrayList<X509Certificate> generateCerts(
			VerifyResultInterface oTSVR) {
		// The count drives the loop and presizes the list. Each entry is cast to X509Certificate,
		// so any other certificate type would raise ClassCastException.
		int nCertSize = oTSVR.countCertificate();
		ArrayList<X509Certificate> vCerts = new ArrayList<X509Certificate>(
				nCertSize);
		for (int i = 0; i < nCertSize; i++) {
			vCerts.add((X509Certificate) oTSVR.getCertificate(i));
		}

		return vCerts;
	}

	/**
	 * CRL のデータ生成
	 * 
	 * @param oTSVR
	 *            PKCS#7 署名または検証結果
	 * @return ArrayList&lt;X509CRL&gt; CRLセット
	 */
	private static ArrayList<X509CRL> generateCRLs(
			VerifyResultInterface oTSVR) {
		// Same pattern as generateCerts. Each entry is cast to X509CRL.
		int nCRLSize = oTSVR.countCRL();
		ArrayList<X509CRL> vCRLs = new ArrayList<X509CRL>(nCRLSize);
		for (int i = 0; i < nCRLSize; i++) {
			vCRLs.add((X509CRL) oTSVR.getCRL(i));
		}

		return vCRLs;
	}

	/**
	 * 配列 obj が null または空かどうかを判定する。
	 * 
	 * @param obj
	 *            オブジェクトの配列
	 * @return 　boolean true: 配列が null または空 false:配列が null または空ではない
	 */
	private static boolean isNull(final Object[] obj) {
		// A null array and a zero-length array both count as empty.
		if (obj != null && obj.length > 0) {
			return false;
		}
		return true;
	}

	/**
	 * コンストラクタ
	 * 
	 * @param oDoc
	 *            処理対象のPDFファイル（PAdESDocument形式）
	 * @param oSigInfos
	 *            DSS対象署名（PAdESDSSTargetInfo）のリスト
	 * @param fGenerateVRI
	 *            VRIを作成するかどうか
	 * @throws PAdESParameterException
	 *             パラメータ異常の場合
	 * @throws PAdESParseException
	 *             解析に失敗した場合
	 */
	PAdESDSSGenerator(final PAdESDocument oDoc,
			final ArrayList<PAdESDSSTargetInfo> oSigInfos,
			final boolean fGenerateVRI) throws PAdESParameterException,
			PAdESParseException {

		this.m_oDoc = oDoc;
		// The list is held by reference and is read by generate.
		this.m_oInfos = oSigInfos;
		this.m_fGenerateVRI = fGenerateVRI;
	}

	/**
	 * toString
	 * 
	 * @return String
	 */
	public String toString() {
		StringBuilder oBuffer = new StringBuilder();
		oBuffer.append("[PAdESDSSGenerator:");
		oBuffer.append(" m_oDoc: ").append(this.m_oDoc);
		oBuffer.append(" m_oInfos: ").append(this.m_oInfos);
		oBuffer.append(" m_fGenerateVRI: ").append(this.m_fGenerateVRI);
		oBuffer.append("]");

		return oBuffer.toString();
	}

	/**
	 * DSS生成処理
	 * <p>
	 * PDFファイルにDSSが新規追加あるいは更新される。
	 * </p>
	 * <ul>
	 * <li>VRIを作る場合とVRIを作らない場合とがあります。VRI-genはfGenerateVRIによる
	 * </ul>
	 * 
	 * @throws PAdESParameterException
	 *             パラメータ異常の場合
	 * @throws PAdESParseException
	 *             DSS/VRIの生成に失敗した場合
	 */
	void generate() throws PAdESParameterException, PAdESParseException {
		PDFStructure pdfStrct = m_oDoc.getDocument();
		// This count covers both signature and time-stamp records.
		int nSigSize = this.m_oInfos.size();// PDF署名数 + DTS数
		boolean fIsGenerateVRI = this.m_fGenerateVRI;
		ArrayList<X509Certificate> vAllCerts = new ArrayList<X509Certificate>();// 証跡全体の証明書セット
		ArrayList<X509CRL> vAllCRLs = new ArrayList<X509CRL>();// 証跡全体のCRLセット
		HashMap<String, PAdESVRIValue> vVRIValue = null;

		if (fIsGenerateVRI) { // VRIを作る場合
			// The map exists only when VRI is on. Every later use of vVRIValue is guarded by the
			// same flag, so the null value is never dereferenced.
			vVRIValue = new HashMap<String, PAdESVRIValue>(nSigSize);
		}

		// DSSのエントリごとの値を設定する。
		PAdESDSSTargetInfo oTemp = null;
		for (int i = 0; i < nSigSize; i++) {
			oTemp = this.m_oInfos.get(i);
			if (fIsGenerateVRI) {
				// 0埋めありの証跡のSHA1をBase16にしたものをVRIのキーとする
				byte[] bSig = oTemp.getSigWith0Padding();
				byte[] bSHA1 = Hash.generateSHA1(bSig);
				// SHA-1 gives 20 bytes, so the key is 40 hex characters. Two records with
				// identical padded contents yield the same key, and the later put replaces the
				// earlier value.
				String sKey = PAdESParseUtil.bytesToHexString(bSHA1, "");
				PAdESVRIValue oValue = this.generateVRIValue(oTemp);
				vVRIValue.put(sKey, oValue);
			}

			// 証跡全体の証明書セットを作成する
			this.addAllCerts(oTemp.getCerts(), vAllCerts);
			// 証跡全体のCRLセットを作成する
			this.addAllCRLs(oTemp.getCRLs(), vAllCRLs);
		}

		// 最新のDSSは、最新のSignより後に追加されたものである場合のみ更新対象とする
		PAdESDSS oLatestDSS = this.m_oDoc.getLatestDSS();
		if (oLatestDSS != null) {
			AbstractPAdESSignature oSigTemp = this.m_oDoc.getLatestSign();
			// The existing DSS is reused only if its version is newer than the latest signature.
			// For example, a DSS at update 3 with the latest signature at update 5 (3 <= 5) leads
			// to a new DSS, and a DSS at update 6 is updated. Equal versions also lead to a new
			// DSS. With no signature at all, the existing DSS is kept.
			if (oSigTemp != null && oLatestDSS.getVersion() <= oSigTemp.getVersion()) {
				oLatestDSS = null;
			}
		}

		PAdESVRI oVRI = null;
		if (fIsGenerateVRI) {
			PAdESVRI oLatestVRI = null;
			if (oLatestDSS != null) {
				oLatestVRI = oLatestDSS.getVRI();
			}
			// A fresh VRI is built when there is no reusable DSS or that DSS has no VRI.
			if (oLatestVRI == null) { // 現在DSSの中にVRIなければ
				// VRI生成
				oVRI = new PAdESVRI(pdfStrct, vVRIValue);
				oVRI.setDocument(this.m_oDoc);
			} else {// 現在DSS内にVRIあれば
				// 既存VRIを更新する
				oLatestVRI.updateEntries(vVRIValue);
				oVRI = oLatestVRI;
				oVRI.setVersion(this.m_oDoc.getDocument().getUpdateNumber());
			}
		}

		PAdESDSS oDSS = null;
		// With VRI off, oVRI is null here and that null is passed on to the DSS.
		if (oLatestDSS == null) { // 現在DSSなければ
			// DSS生成(新規)
			oDSS = new PAdESDSS(pdfStrct, oVRI, vAllCerts, vAllCRLs);
			oDSS.setDocument(this.m_oDoc);
		} else { // 現在DSSあれば
			// DSSがあれば更新する
			oLatestDSS.updateEntries(oVRI, vAllCerts, vAllCRLs);
			oDSS = oLatestDSS;
			// The version is moved to the current update number so the updated DSS counts as newer
			// than every existing signature.
			oDSS.setVersion(this.m_oDoc.getDocument().getUpdateNumber());// 増分更新版数を設定する
		}

		// DSSをPAdESDocumentオブジェクトに追加する
		this.m_oDoc.addDSS(oDSS, false);
	}

	/**
	 * 証明書セットに証明書セットを追加する。
	 * 
	 * @param vInCerts
	 *            入力証明書セット（複製しないのでアドレス参照）
	 * @param vOutCerts
	 *            出力証明書セット（追記先）
	 */
	private void addAllCerts(ArrayList<X509Certificate> vInCerts,	ArrayList<X509Certificate> vOutCerts) {
		int nSize = AdESUtil.getCollectionSize(vInCerts);
		X509Certificate oCert = null;
		for (int i = 0; i < nSize; i++) {
			oCert = vInCerts.get(i);
			// contains relies on equals, which for certificates compares their encoded forms. Each
			// check is a linear scan, so merging costs grows with the square of the total count.
			if (!vOutCerts.contains(oCert)) {
				vOutCerts.add(oCert);
			}
		}
	}

	/**
	 * CRLセットにCRLセットを追加する。
	 * 
	 * @param vInCRLs
	 *            入力CRLセット（複製しないのでアドレス参照）
	 * @param vOutCRLs
	 *            出力CRLセット（追記先）
	 */
	private void addAllCRLs(ArrayList<X509CRL> vInCRLs, ArrayList<X509CRL> vOutCRLs) {
		int nSize = AdESUtil.getCollectionSize(vInCRLs);
		X509CRL oCRL = null;
		for (int i = 0; i < nSize; i++) {
			oCRL = vInCRLs.get(i);
			// Same first-occurrence dedup as addAllCerts, using X509CRL equality.
			if (!vOutCRLs.contains(oCRL)) {
				vOutCRLs.add(oCRL);
			}
		}
	}

	/**
	 * VRIValueを生成する。
	 * <p>
	 * 既存DSSのVRIValueに記載済の証明書・CRLを除いたセットでVRIValueを作成する。
	 * </p>
	 * 
	 * @param oInfo
	 *            証明書セット、CRLセットの納まった PAdESDSSTargetInfo オブジェクト
	 * @return oInfoから生成されたPAdESVRIValue
	 * @throws PAdESParseException
	 *             VRIValueの作成ミス
	 */
	private PAdESVRIValue generateVRIValue(PAdESDSSTargetInfo oInfo)
			throws PAdESParseException {

		ArrayList<X509Certificate> vCertsInTarget = new ArrayList<X509Certificate>();
		ArrayList<X509CRL> vCRLsInTarget = new ArrayList<X509CRL>();
		ArrayList<X509Certificate> vCertsExcluded = new ArrayList<X509Certificate>();
		ArrayList<X509CRL> vCRLsExcluded = new ArrayList<X509CRL>();
		ArrayList<X509Certificate> vCertsDelta;
		ArrayList<X509CRL> vCRLsDelta;

		// vCertsExcluded,vCRLsExcludedの用意。既存VRIValueに記載済の証明書・CRLを抜くための証明書セットとCRLセット
		this.setupCertsCRLsExcluded(oInfo, vCertsExcluded, vCRLsExcluded);
		vCertsDelta = this.setupCertsForVRIValue(oInfo.getCerts(), vCertsInTarget,
				vCertsExcluded);
		vCRLsDelta = this.setupCRLsForVRIValue(oInfo.getCRLs(), vCRLsInTarget,
				vCRLsExcluded);

		// The VRI value holds only the filtered deltas. If a later DSS already lists every item
		// for this key, the value is built with empty lists.
		PAdESVRIValue oValue = new PAdESVRIValue(this.m_oDoc.getDocument(),
				vCertsDelta, vCRLsDelta);

		return oValue;
	}

	/**
	 * 比較用の vCertsExcluded と vCRLsExcluded を用意する
	 * <p>
	 * 署名より後の増分更新で追加されたDSSのVRIに、同じ署名をキーとするVRIValueがあれば、
	 * その証明書・CRLを除外対象とする。
	 * </p>
	 * 
	 * @param oInfo
	 *            証明書セット、CRLセットの納まった PAdESDSSTargetInfo オブジェクト
	 * @param vCertsExcluded
	 *            Excluded証明書セット（追記先）
	 * @param vCRLsExcluded
	 *            Excluded CRLセット（追記先）
	 */
	private void setupCertsCRLsExcluded(PAdESDSSTargetInfo oInfo,
			ArrayList<X509Certificate> vCertsExcluded,
			ArrayList<X509CRL> vCRLsExcluded) {

		byte[] bSig = oInfo.getSigWith0Padding();
		int nIncrementalUpdateVer = oInfo.getIncrementalUpdateVer();
		PAdESDSS oDSS = null;
		PAdESVRI oVRI = null;
		PAdESVRIValue oVRIValue = null;

		byte[] bSHA1Sig;
		String sSigBase16;
		ArrayList<X509Certificate> vAllCerts;
		ArrayList<X509CRL> vAllCRLs;

		// 現在の全DSSのVRIを参照し、署名のハッシュ値をキーとするVRIValueに記載済の証明書・CRLを集める
		int nDSSSize = this.m_oDoc.countDSS();
		for (int i = 0; i < nDSSSize; i++) {
			oDSS = this.m_oDoc.getDSS(i);
			// Only strictly newer DSSs count. For example, a signature at update 2 with DSSs at 2,
			// 4 and 7 takes exclusions from 4 and 7 only.
			if (oDSS.getVersion() > nIncrementalUpdateVer) { // 署名より後に追加されたDSSのみ対象
				bSHA1Sig = Hash.generateSHA1(bSig);
				// The key is recomputed on each matching DSS but is the same every time, namely
				// the 40-hex-character form generate uses for this record.
				sSigBase16 = PAdESParseUtil.bytesToHexString(bSHA1Sig, "");
				// oVRIから oValueを特定し
				oVRI = oDSS.getVRI();
				if (oVRI != null) {
					// VRI/VRIValue が有る
					oVRIValue = oVRI.getVRIValues().get(sSigBase16);
					if (oVRIValue != null) {
						// 同じ署名のValueが有る場合のみを対象とする
						// oValueの証明書セットを抜く
						vAllCerts = oVRIValue.getCerts();
						vAllCRLs = oVRIValue.getCRLs();
						if (vAllCerts != null) {
							// Exclusion lists may collect duplicates across several DSSs. That
							// does no harm, since they are only tested for membership.
							vCertsExcluded.addAll(vAllCerts);
						}
						if (vAllCRLs != null) {
							vCRLsExcluded.addAll(vAllCRLs);
						}
					}
				}
			}
		}
	}

	/**
	 * VRIValue用の証明書セットを作成する
	 * 
	 * @param vCerts
	 *            元証明書セット
	 * @param vCertsInTarget
	 *            証明書セットを入れる入れ物
	 * @param vCertsExcluded
	 *            比較用証明書セット
	 * @return vCertsDelta VRIValue用証明書セット
	 * @throws PAdESParseException
	 *             証明書セットの作成ミス
	 */
	private ArrayList<X509Certificate> setupCertsForVRIValue(
			ArrayList<X509Certificate> vCerts,
			ArrayList<X509Certificate> vCertsInTarget,
			ArrayList<X509Certificate> vCertsExcluded)
			throws PAdESParseException {
		int nCertSize = AdESUtil.getCollectionSize(vCerts);

		ArrayList<X509Certificate> vCertsDelta = new ArrayList<X509Certificate>();
		X509Certificate oCert = null;
		for (int i = 0; i < nCertSize; i++) {
			oCert = vCerts.get(i);
			// 　今回の証跡セットに入っていない かつ 除外対象にも含まれない証明書なら
			if (!PAdESParseUtil.contains(vCertsInTarget, oCert)
					&& !PAdESParseUtil.contains(vCertsExcluded, oCert)) {
				vCertsDelta.add(oCert);
			}
		}

		return vCertsDelta;
	}

	/**
	 * VRIValue用のCRLセットを作成する
	 * 
	 * @param vCRLs
	 *            元CRLセット
	 * @param vCRLsInTarget
	 *            CRLセットを入れる入れ物
	 * @param vCRLsExcluded
	 *            比較用CRLセット
	 * @return vCRLsDelta VRIValue用CRLセット
	 * @throws PAdESParseException
	 *             CRLセットの作成ミス
	 */
	private ArrayList<X509CRL> setupCRLsForVRIValue(ArrayList<X509CRL> vCRLs,
			ArrayList<X509CRL> vCRLsInTarget, ArrayList<X509CRL> vCRLsExcluded)
			throws PAdESParseException {
		int nCRLSize = AdESUtil.getCollectionSize(vCRLs);

		ArrayList<X509CRL> vCRLsDelta = new ArrayList<X509CRL>();
		X509CRL oCRL = null;
		for (int i = 0; i < nCRLSize; i++) {
			oCRL = vCRLs.get(i);
			// 　今回の証跡セットに入っていない かつ 除外対象にも含まれないCRLなら
			if (!PAdESParseUtil.contains(vCRLsInTarget, oCRL)
					&& !PAdESParseUtil.contains(vCRLsExcluded, oCRL)) {
				vCRLsDelta.add(oCRL);
			}
		}

		return vCRLsDelta;
	}

}
