/*
 * Computes the input hash that an archive time stamp covers in a CAdES signature, in one of two
 * layouts: the RFC 3126 form and the ETSI form (named RFC5126 in its method). Both public methods
 * first validate the index, objects and algorithm constant, then feed pieces of the SignedData and
 * SignerInfo into a single MessageDigest in a fixed order and return its digest. The index selects
 * how many archive time stamps, in ATSSortUtil order, count as already present: those before it
 * are hashed and the rest are left out. Checked ASN.1 and security failures are logged and
 * rethrown as CAdESValidateException.
 */
package jp.co.lorlalin.security.cades.util;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.logging.Level;

import jp.co.lorlalin.security.cades.CAdESCallingSequenceException;
import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;
import jp.co.lorlalin.security.cades.log.CAdESLogManager;
import jp.co.lorlalin.security.cades.validate.CAdESAttribute;
import jp.co.lorlalin.security.cades.validate.CAdESCertificateSet;
import jp.co.lorlalin.security.cades.validate.CAdESEncapsulatedContentInfo;
import jp.co.lorlalin.security.cades.validate.CAdESRevocationInfoChoices;
import jp.co.lorlalin.security.cades.validate.CAdESSignedAttributes;
import jp.co.lorlalin.security.cades.validate.CAdESSignedData;
import jp.co.lorlalin.security.cades.validate.CAdESSignerInfo;
import jp.co.lorlalin.security.cades.validate.CAdESUnsignedAttributes;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Any;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DEREncoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1EncodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Implicit;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Sequence;
import jp.co.lorlalin.security.toolkit.asn1.ASN1SetOf;

/**
 * ATSの対象ハッシュ値生成用ユーティリティクラスです。<br>
 */
public final class ATSTargetUtil {
	/** 日本語メッセージ：パラメータが不正です */
	private static final String ERRMSG_01 = "パラメータが不正です";
	/** 日本語メッセージ：ETSIv173形式のATS対象データハッシュの計算に失敗しました */
	private static final String ERRMSG_02 = "ETSIv173形式ArchiveTimeStamp対象データハッシュの計算に失敗しました";
	/** 日本語メッセージ：RFC3126形式のATS対象データハッシュの計算に失敗しました */
	private static final String ERRMSG_03 = "RFC3126形式ArchiveTimeStamp対象データハッシュの計算に失敗しました";
	/** 日本語メッセージ：CAdES-A必須の延長署名属性がUnsignedAttributesに存在しません */
	private static final String ERRMSG_04 = "CAdES-A必須の延長署名属性がUnsignedAttributesに存在しません";
	/** 日本語メッセージ：複数存在してはならない延長署名属性がUnsignedAttributesに複数存在します */
	private static final String ERRMSG_05 = "複数存在してはならない延長署名属性がUnsignedAttributesに複数存在します";
	
	/** ATS対象に含むことを意味する定数です */
	private static final Boolean HASH_TARGET = Boolean.TRUE;
	/** ATS対象に含まないことを意味する定数です */
	private static final Boolean NOT_HASH_TARGET = Boolean.FALSE;
	/** 0(証明書用)です */
	private static final int IMPLICIT_TAG_CERTIFICATES_IN_SIGNEDDATA_0 = 0;
	/** 1(CRL失効情報用)です */
	private static final int IMPLICIT_TAG_CRLS_IN_SIGNEDDATA_1 = 1;
	
	/**
	 * RFC3126形式のArchiveTimeStamp属性対象ハッシュ値を生成します。<br>
	 * 
	 * @param nTargetATSGenerationIndex  対象ハッシュ値を生成する対象のArchiveTimeStamp属性(0=最初の1個目)<br>
	 * @param nLibHashAlg                署名時/対象ATS時ハッシュアルゴリズム<br>
	 * @param oSignedData                SignedDataオブジェクト<br>
	 * @param oSignerInfo                SignerInfoオブジェクト<br>
	 * @return                           生成される対象ハッシュ値<br>
	 * @throws CAdESParameterException     パラメータが不正であることを通知します。<br>
	 * @throws CAdESCallingSequenceException パラメータに設定された各オブジェクトの不正を通知します。<br>
	 * @throws CAdESValidateException        RFC3126形式のArchiveTimeStamp対象ハッシュ値を計算できないことを通知します。<br>
	 */
	public static byte[] generateTargetHashOfRFC3126FormatATS(
			int nTargetATSGenerationIndex,
			int nLibHashAlg,
			CAdESSignedData oSignedData,
			CAdESSignerInfo oSignerInfo) throws CAdESParameterException, CAdESCallingSequenceException, CAdESValidateException {
		// Index must be non-negative and both objects non-null; this is checked before any hashing
		// starts.
		checkParameters(nTargetATSGenerationIndex, oSignedData, oSignerInfo);
		// Converted once here so an unknown constant is rejected as a parameter error rather than
		// a validation error.
		String sJREHashAlg = checkParameterHashAlg(nLibHashAlg);
		
		// Stays null unless the digest completes, but it is only returned when no caught exception
		// was recorded.
		byte[] bResultHash = null;
		// The three checked exception types are only recorded here and converted in the finally
		// block; CAdES exceptions thrown inside skip the catches and propagate unchanged.
		Throwable oCatchedEx = null;
		try {
			// An algorithm name the JRE provider lacks raises NoSuchAlgorithmException, a
			// GeneralSecurityException, and so ends as CAdESValidateException with ERRMSG_03.
			MessageDigest oMD = MessageDigest.getInstance(sJREHashAlg);
			ASN1BERDecoder oBDec = new ASN1BERDecoder();
			ASN1DERDecoder oDDec = new ASN1DERDecoder();
			ASN1DEREncoder oDEnc = new ASN1DEREncoder();
			
			/* (1)署名対象データ及び署名属性を連結 **/
			/* (1)-(a)EncapsulatedContentInfo構造のContent値 **/
			CAdESEncapsulatedContentInfo oEContent = oSignedData.getEContent();
			// Only the content octets are hashed here, not the EncapsulatedContentInfo wrapper the
			// ETSI form uses.
			oMD.update(oEContent.getContent());
			
			/* (1)-(b)SignerInfos構造のsignedAttrs値 **/
			CAdESSignedAttributes oSignedAttrs = oSignerInfo.getSignedAttrs();
			// Absent signed attributes contribute nothing, so the hash then begins with content
			// followed directly by the signature.
			if(oSignedAttrs != null) {
				// Decoded with BER and then re-encoded with DER, so the signed attributes are
				// hashed in DER form whatever encoding they arrived in.
				ASN1SetOf tempSignedAttrs = new ASN1SetOf(oSignedAttrs.encode(), oBDec);
				// Only the value octets of the SET OF are hashed; its tag and length bytes are
				// dropped.
				oMD.update(new ASN1SetOf(tempSignedAttrs.encode(oDEnc), oDDec).getValue());
			}
			
			/* (2)Signature値 **/
			oMD.update(oSignerInfo.getSignature().getValue());
			
			/* (3)SignerInfos構造のunsignedAttrs値の内の以下の属性を連結 **/
			CAdESUnsignedAttributes oUnsignedAttrs = oSignerInfo.getUnsignedAttrs();
			// Throws ERRMSG_04 when unsigned attributes are null or empty, since the attributes
			// required below cannot be present.
			checkUnsignedAttrsNotNull(oUnsignedAttrs);
			
			/* (3)-(a)～(c)の属性に従って各属性を連結します **/
			ArrayList<CAdESAttribute> vTemp = null;
			/* (3)-(a) 1.2.840.113549.1.9.16.2.14 **/
			vTemp = oUnsignedAttrs.getAttributes("1.2.840.113549.1.9.16.2.14");
			// Each of these five OIDs must occur exactly once; zero gives ERRMSG_04, two or more
			// gives ERRMSG_05, so vTemp.get(0) is always the single occurrence.
			checkRequiredAttribute(vTemp);
			// Appends the value octets of the attribute's SEQUENCE, as in updateByAttributeV.
			updateByAttributeV(oMD, vTemp.get(0));
			
			/* (3)-(b) 1.2.840.113549.1.9.16.2.21～1.2.840.113549.1.9.16.2.24 **/
			vTemp = oUnsignedAttrs.getAttributes("1.2.840.113549.1.9.16.2.21");
			// The four OIDs are read and hashed in fixed ascending order; swapping any pair
			// changes the digest.
			checkRequiredAttribute(vTemp);
			updateByAttributeV(oMD, vTemp.get(0));
			vTemp = oUnsignedAttrs.getAttributes("1.2.840.113549.1.9.16.2.22");
			checkRequiredAttribute(vTemp);
			updateByAttributeV(oMD, vTemp.get(0));
			vTemp = oUnsignedAttrs.getAttributes("1.2.840.113549.1.9.16.2.23");
			checkRequiredAttribute(vTemp);
			updateByAttributeV(oMD, vTemp.get(0));
			vTemp = oUnsignedAttrs.getAttributes("1.2.840.113549.1.9.16.2.24");
			checkRequiredAttribute(vTemp);
			updateByAttributeV(oMD, vTemp.get(0));
			
			/* (3)-(c)1.2.840.113549.1.9.16.2.27、1.2.840.113549.1.9.16.2.48 **/
			/* ATSSortUtilでソートした順に対象インデックスまで連結します                            **/
			ArrayList<CAdESAttribute> oSortedATSAttrs = ATSSortUtil.sortATS(
					oUnsignedAttrs.getAttributes("1.2.840.113549.1.9.16.2.48"),
					oUnsignedAttrs.getAttributes("1.2.840.113549.1.9.16.2.27"));
			// Rejects an index outside the sorted list; when the list is null only index 0 passes,
			// meaning no earlier archive time stamp is hashed.
			checkTargetIndexOutOfRange(nTargetATSGenerationIndex, oSortedATSAttrs);
			
			// Guards the null list that the check above allows with index 0.
			if(oSortedATSAttrs != null) {
				// Hashes sorted entries 0 through index-1; for example, with three sorted entries
				// and index 2, entries 0 and 1 are appended and entry 2 is skipped.
				updateByAttributesV(oMD, oSortedATSAttrs, nTargetATSGenerationIndex);
			}
			// digest() also resets oMD, but the instance is local and used only once.
			bResultHash = oMD.digest();
		} catch (GeneralSecurityException e) {
			oCatchedEx = e;
		} catch (ASN1DecodingException e) {
			oCatchedEx = e;
		} catch (ASN1EncodingException e) {
			oCatchedEx = e;
		} finally {
			// Runs only when one of the three caught types was recorded; logs it and throws
			// CAdESValidateException with the RFC 3126 message.
			if(oCatchedEx != null) throwUnexpectedValidateException(oCatchedEx, ERRMSG_03);
		}
		// Reached only after a successful digest, because every failure path throws.
		return bResultHash;
	}
	
	/**
	 * ETSIv173形式のArchiveTimeStamp属性対象データハッシュ値を生成します。<br>
	 * 
	 * @param nTargetATSGenerationIndex  対象ハッシュ値を生成する対象のArchiveTimeStamp属性(0=最初の1個目)<br>
	 * @param nLibHashAlg                署名時/対象ATS時ハッシュアルゴリズム<br>
	 * @param oSignedData                SignedDataオブジェクト<br>
	 * @param oSignerInfo                SignerInfoオブジェクト<br>
	 * @return                           生成される対象ハッシュ値<br>
	 * @throws CAdESParameterException     パラメータが不正であることを通知します。<br>
	 * @throws CAdESCallingSequenceException パラメータに設定された各オブジェクトの不正を通知します。<br>
	 * @throws CAdESValidateException        ETSIv173形式のArchiveTimeStamp対象ハッシュ値を計算できないことを通知します。<br>
	 */
	public static byte[] generateTargetHashOfRFC5126FormatATS(
			int nTargetATSGenerationIndex,
			int nLibHashAlg,
			CAdESSignedData oSignedData,
			CAdESSignerInfo oSignerInfo) throws CAdESValidateException, CAdESCallingSequenceException, CAdESParameterException {
		// Same parameter checks as the RFC 3126 method, done before the digest is created.
		checkParameters(nTargetATSGenerationIndex, oSignedData, oSignerInfo);
		String sJREHashAlg = checkParameterHashAlg(nLibHashAlg);
		
		// Follows the same record-then-throw pattern; here only decoding and security exceptions
		// are caught.
		byte[] bResultHash = null;
		Throwable oCatchedEx = null;
		try {
			MessageDigest oMD = MessageDigest.getInstance(sJREHashAlg);
			// Shared by every re-decode below; no DER re-encoding is done in this path.
			ASN1BERDecoder oBDec = new ASN1BERDecoder();
			
			/* (1)EncapsulatedContentInfo構造をエンコードしたTLVオクテット列 **/
			CAdESEncapsulatedContentInfo oEContent = oSignedData.getEContent();
			// The full TLV of EncapsulatedContentInfo is hashed, including its tag and length,
			// unlike the RFC 3126 path.
			byte[] bEncapContentInfoTLV = oEContent.encode();
			oMD.update(bEncapContentInfoTLV);
			
			/* (2)Detached署名の場合、Content値のオクテット列  **/
			if(oEContent.isDetached()) {
				byte[] bContentV = oEContent.getContent();
				oMD.update(bContentV);
			}

			/* (3)SignedData構造に含まれるcertificates構造をASN.1DERエンコードした場合の、 **/
			/*    Implicitタグを含むTLVオクテット列                                            **/
			CAdESCertificateSet oCertificates = oSignedData.getCertificates();
			// A missing certificates field contributes nothing to the digest.
			if(oCertificates != null) {
				// The encoded set is wrapped as implicit tag [0], so the hashed TLV carries the
				// context tag that certificates have inside SignedData.
				ASN1Implicit asn1ImplCerts = new ASN1Implicit(
						new ASN1Any(oCertificates.encode(), oBDec),
						IMPLICIT_TAG_CERTIFICATES_IN_SIGNEDDATA_0);
				byte[] bCertificatesTLV = asn1ImplCerts.getTLV();
				oMD.update(bCertificatesTLV);
			}
			
			/* (4)SignedData構造に含まれるcrls構造をASN.1DERエンコードした場合の、            **/
			/*    Implicitタグを含むTLVオクテット列                                            **/
			CAdESRevocationInfoChoices oCrls = oSignedData.getCrls();
			// CRLs are handled the same way with implicit tag [1]; without them this step is
			// skipped.
			if(oCrls != null) {
				ASN1Implicit asn1ImplCrls = new ASN1Implicit(
						new ASN1Any(oCrls.encode(), oBDec),
						IMPLICIT_TAG_CRLS_IN_SIGNEDDATA_1);
				byte[] bCrlsTLV = asn1ImplCrls.getTLV();
				oMD.update(bCrlsTLV);
			}
			
			/* (5)対象範囲外のATS属性をunsignedAttrsから除いた                         **/
			/*    SignerInfo構造のVオクテット列                                        **/
			byte[] bTempSI = encodeSignerInfoWithoutATSOutOfRange(nTargetATSGenerationIndex, oSignerInfo);
			ASN1Sequence asn1SeqSignerInfo = new ASN1Sequence(bTempSI, oBDec);
			// Only the SEQUENCE value octets are hashed, so the outer tag and length of SignerInfo
			// stay out of the digest.
			byte[] bSignerInfoV = asn1SeqSignerInfo.getValue();
			oMD.update(bSignerInfoV);

			bResultHash = oMD.digest();
		} catch (ASN1DecodingException e) {
			oCatchedEx = e;
		} catch (GeneralSecurityException e) {
			oCatchedEx = e;
		} finally {
			// Converts a recorded decoding or security failure into CAdESValidateException with
			// the ETSI message.
			if(oCatchedEx != null) throwUnexpectedValidateException(oCatchedEx, ERRMSG_02);
		}
		return bResultHash;
	}
	
	/**
	 * 例外が発生したことをログ出力した後、再スローします。(個別説明を出したい場合)<br>
	 * 
	 * @param oCause                 発生した例外。<br>
	 * @param sErrMsg                説明メッセージ。CAdESValidateExceptionが再スローされます。<br>
	 * @throws CAdESValidateException 例外を通知します。<br>
	 */
	private static void throwUnexpectedValidateException(final Throwable oCause, final String sErrMsg)
			throws CAdESValidateException {
		// Logs the original cause at WARNING, then logs the wrapping exception at SEVERE before
		// throwing it.
		CAdESLogManager.getLogger().log(Level.WARNING, sErrMsg, oCause);
		CAdESValidateException e = new CAdESValidateException(sErrMsg);
		// Chains the original exception so callers can reach the underlying ASN.1 or security
		// failure.
		e.initCause(oCause);
		CAdESLogManager.getLogger().log(Level.SEVERE, sErrMsg, e);
		throw e;
	}
	
	/**
	 * パラメータが正しいかどうかを検証します。<br>
	 * 
	 * @param nTargetATSGenerationIndex  対象ハッシュ値を生成する対象のArchiveTimeStamp属性(0=最初の1個目)<br>
	 * @param oSignedData                SignedDataオブジェクト<br>
	 * @param oSignerInfo                SignerInfoオブジェクト<br>
	 * @throws CAdESParameterException     nTargetATSGenerationIndex、oSignedData、oSignerInfo値のいずれかのパラメータが<br>
	 *                                     不正であることを通知します。<br>
	 */
	private static void checkParameters(
			final int nTargetATSGenerationIndex,
			final CAdESSignedData oSignedData,
			final CAdESSignerInfo oSignerInfo) throws CAdESParameterException {
		// A zero index is allowed; the null objects and negative indexes rejected here would
		// otherwise fail later in less clear ways.
		if(nTargetATSGenerationIndex >= 0 && oSignedData != null && oSignerInfo != null) return;
		CAdESParameterException e = new CAdESParameterException(ERRMSG_01);
		CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_01, e);
		throw e;
	}
	
	/**
	 * ライブラリ用ハッシュアルゴリズムを検証します。<br>
	 * 
	 * @param nLibHashAlg            署名時/対象ATS時ハッシュアルゴリズム<br>
	 * @return                       ライブラリ定数からJRE用に変換されたハッシュアルゴリズム値。<br>
	 * @throws CAdESParameterException パラメータが不正であることを通知します。<br>
	 */
	private static String checkParameterHashAlg(final int nLibHashAlg) throws CAdESParameterException {
		String sHashAlg = null; 
		// Values of zero or less are rejected without consulting OID.
		if(nLibHashAlg > 0) {
			sHashAlg = OID.convertLibToJRE(nLibHashAlg);
		}
		// Covers both non-positive constants and constants for which OID.convertLibToJRE returns
		// null.
		if(sHashAlg == null) {
			CAdESParameterException e = new CAdESParameterException(ERRMSG_01);
			CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_01, e);
			throw e;
		}
		return sHashAlg;
	}
	
	/**
	 * 必須の属性値が1個存在しているかどうかを検証します。<br>
	 * 
	 * @param vTemp                  必須の属性値からなる属性。<br>
	 * @throws CAdESParameterException 必須の属性値が1個存在しない場合に通知されます。<br>
	 */
	private static void checkRequiredAttribute(
			final ArrayList<CAdESAttribute> vTemp) throws CAdESParameterException {
		String sErrMsg = null;
		// Null and empty lists both mean the required attribute is missing.
		if(vTemp == null || vTemp.size() < 1) {
			sErrMsg = ERRMSG_04;
		} else if(vTemp.size() > 1) {
			sErrMsg = ERRMSG_05;
		}
		if(sErrMsg != null) {
			CAdESParameterException e = new CAdESParameterException(sErrMsg);
			CAdESLogManager.getLogger().log(Level.SEVERE, sErrMsg, e);
			throw e;
		}
	}
	
	/**
	 * nTargetATSGenerationIndexが指定の範囲外にないかどうかを検証します。<br>
	 * 
	 * @param nTargetATSGenerationIndex  対象ハッシュ値を生成する対象のArchiveTimeStamp属性(0=最初の1個目)<br>
	 * @param oSortedATSs               ソート済ATS配列<br>
	 * @throws CAdESParameterException    ATS対象インデックスに指定の範囲外を含む場合に通知されます。<br>
	 */
	private static void checkTargetIndexOutOfRange(
			final int nTargetATSGenerationIndex,
			final ArrayList<CAdESAttribute> oSortedATSs) throws CAdESParameterException {
		// With no time stamps, only index 0 is valid; otherwise CAdESUtil.isUnderXOverY decides
		// range against the list size, and encodeSignerInfoWithoutATSOutOfRange treats an index
		// equal to the size as a case it handles.
		if((oSortedATSs == null && nTargetATSGenerationIndex != 0)
					|| (oSortedATSs != null && CAdESUtil.isUnderXOverY(nTargetATSGenerationIndex, 0L, oSortedATSs.size()))) {
			CAdESParameterException e = new CAdESParameterException(ERRMSG_01);
			CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_01, e);
			throw e;			
		}
	}
	
	/**
	 * UnsignedAttributesがnullまたは空でないか検証します。<br>
	 * 
	 * @param oUnsignedAttrs         UnsignedAttributes<br>
	 * @throws CAdESParameterException UnsignedAttributesに必須属性がない場合に通知されます。<br>
	 */
	private static void checkUnsignedAttrsNotNull(
			final CAdESUnsignedAttributes oUnsignedAttrs) throws CAdESParameterException {
		// Zero size is treated like null, since none of the required attributes can then exist.
		if(oUnsignedAttrs == null || oUnsignedAttrs.size() <= 0) {
			CAdESParameterException e = new CAdESParameterException(ERRMSG_04);
			CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_04, e);
			throw e;
		}
	}
	
	/**
	 * UnsignedAttributes属性に含まれる1.2.840.113549.1.9.16.2.27属性及び<br>
	 * 1.2.840.113549.1.9.16.2.48属性のうち、ソート順でIndexの範囲外のものを含まない<br>
	 * SignerInfo構造のASN.1エンコードTLVを生成します。<br>
	 * 
	 * @param nTargetATSGenerationIndex  対象ハッシュ値を生成する対象のArchiveTimeStamp属性(0=最初の1個目)<br>
	 * @param oSignerInfo                SignerInfoオブジェクト<br>
	 * @return                           エンコードされたSignerInfo構造<br>
	 * @throws CAdESValidateException      エンコードできないことを通知します。<br>
	 * @throws CAdESParameterException    パラメータが不正であることを通知します。<br>
	 * @throws CAdESCallingSequenceException パラメータに設定された各オブジェクトの不正を通知します。<br>
	 */
	private static byte[] encodeSignerInfoWithoutATSOutOfRange(final int nTargetATSGenerationIndex, final CAdESSignerInfo oSignerInfo)
			throws CAdESValidateException, CAdESParameterException, CAdESCallingSequenceException {
		// Starts a new SignerInfo from the original fields so that dropping attributes leaves
		// oSignerInfo itself unchanged.
		CAdESSignerInfo oTempSI = new CAdESSignerInfo(
				oSignerInfo.getVersion(),
				oSignerInfo.getSid(),
				oSignerInfo.getDigestAlgorithm(),
				oSignerInfo.getSignatureAlgorithm(),
				oSignerInfo.getSignature());
		CAdESSignedAttributes oSigAttrs = oSignerInfo.getSignedAttrs();
		// Signed attributes are copied as they are; only unsigned attributes are filtered.
		if(oSigAttrs != null) oTempSI.setSignedAttrs(oSigAttrs);
		
		CAdESUnsignedAttributes oUnsignedAttrs = oSignerInfo.getUnsignedAttrs();
		// Same check as in the RFC 3126 path; the ETSI form also needs unsigned attributes to hold
		// the time stamps.
		checkUnsignedAttrsNotNull(oUnsignedAttrs);
		
		ArrayList<CAdESAttribute> oSortedATSAttrs = ATSSortUtil.sortATS(
				oUnsignedAttrs.getAttributes("1.2.840.113549.1.9.16.2.48"),
				oUnsignedAttrs.getAttributes("1.2.840.113549.1.9.16.2.27"));
		// After this check a null list can only go with index 0, which the next condition returns
		// on before the size is read.
		checkTargetIndexOutOfRange(nTargetATSGenerationIndex, oSortedATSAttrs);
		
		// When no time stamp falls at or beyond the index, nothing needs removing, so the original
		// encoding is used directly.
		if((oSortedATSAttrs == null && nTargetATSGenerationIndex == 0)
				|| nTargetATSGenerationIndex == oSortedATSAttrs.size()) {
			return oSignerInfo.encode();
		}
		
		// Marks each sorted time stamp as kept or dropped according to its position before the
		// index.
		Hashtable<CAdESAttribute, Boolean> oTargetTable = generateTargetTable(nTargetATSGenerationIndex, oSortedATSAttrs);
		
		CAdESUnsignedAttributes oTempUA = generateUnsignedAttrsWithoutATSOutOfRange(oUnsignedAttrs, oTargetTable);
		// When filtering leaves no attributes, unsignedAttrs is not set on the copy at all.
		if(oTempUA.size() > 0) oTempSI.setUnsignedAttrs(oTempUA);
		
		return oTempSI.encode();
	}
	
	/**
	 * ハッシュ計算対象のATS属性を調べるためのHashtableを生成して返却します。<br>
	 * 
	 * @param nTargetATSGenerationIndex  対象ハッシュ値を生成する対象のArchiveTimeStamp属性(0=最初の1個目)<br>
	 * @param oSortedATSAttrs            ソート済ATS属性<br>
	 * @return                           生成されたHashtable<br>
	 */
	private static Hashtable<CAdESAttribute, Boolean> generateTargetTable(
			final int nTargetATSGenerationIndex,
			final ArrayList<CAdESAttribute> oSortedATSAttrs) {
		int nAllATSSize = oSortedATSAttrs.size(); 
		// Sized to the number of time stamps, which is how many entries the loop always adds.
		Hashtable<CAdESAttribute, Boolean> oTargetTable = new Hashtable<CAdESAttribute, Boolean>(nAllATSSize);
		CAdESAttribute oATS = null;
		for(int i = 0; i < nAllATSSize; i++) {
			oATS = oSortedATSAttrs.get(i);
			// Position in sort order decides membership; for example, with index 1 and three
			// entries, entry 0 maps to TRUE and entries 1 and 2 map to FALSE.
			if(i < nTargetATSGenerationIndex) {
				oTargetTable.put(oATS, HASH_TARGET);
			} else {
				oTargetTable.put(oATS, NOT_HASH_TARGET);
			}
		}
		return oTargetTable;
	}
	
	/**
	 * ATS対象範囲外のATS属性を除いたUnsignedAttributesを生成します。<br>
	 * 
	 * @param oUnsignedAttrs         元となるUnsignedAttributes<br>
	 * @param oTargetTable           ハッシュ計算対象のATS属性を調べるためのテーブル<br>
	 * @return                       生成されたUnsignedAttributes<br>
	 * @throws CAdESParameterException パラメータが不正な場合に通知されます。<br>
	 */
	private static CAdESUnsignedAttributes generateUnsignedAttrsWithoutATSOutOfRange(
			final CAdESUnsignedAttributes oUnsignedAttrs,
			final Hashtable<CAdESAttribute, Boolean> oTargetTable) throws CAdESParameterException {
		// Built from scratch so the original attribute order is kept for everything that is not
		// dropped.
		CAdESUnsignedAttributes oTempUA = new CAdESUnsignedAttributes();
		int nUASize = oUnsignedAttrs.size();
		CAdESAttribute oAttr = null;
		String sOID = null;
		for(int i = 0; i < nUASize; i++) {
			oAttr = oUnsignedAttrs.get(i);
			sOID = oAttr.getAttrTypeOIDString();
			// OIDs are compared without regard to case, and only these two types are subject to
			// filtering.
			if("1.2.840.113549.1.9.16.2.48".equalsIgnoreCase(sOID)
					|| "1.2.840.113549.1.9.16.2.27".equalsIgnoreCase(sOID)) {
				// The comparison is by reference to the stored Boolean.TRUE constant; an attribute
				// missing from the table returns null and is dropped.
				if(oTargetTable.get(oAttr) == HASH_TARGET) oTempUA.add(oAttr); 
			} else {
				// Every other unsigned attribute is always kept in its original position.
				oTempUA.add(oAttr);
			}
		}
		return oTempUA;
	}
	
	/**
	 * ソート済の属性配列のVオクテット列をエンコード対象に達するまで連結します。<br>
	 * 
	 * @param oMD                    連結するMD<br>
	 * @param oAttrs                 ソート済の属性配列<br>
	 * @param nEndIndex              Vオクテット列をエンコード対象に達するまで連結します。<br>
	 * @throws ASN1DecodingException       ASN.1戻し変換で不正が発生した場合に通知されます。<br>
	 * @throws CAdESValidateException        渡されたASN1Objectが未エンコードでVオクテット列を求めようとした場合、<br>
	 *                                     あるいは渡された属性が未エンコードでVオクテット列を求めようとした場合に通知されます。<br>
	 * @throws CAdESCallingSequenceException 有効な属性オブジェクトが渡されなかった場合に通知されます。<br>
	 */
	private static void updateByAttributesV(
			final MessageDigest oMD,
			final ArrayList<CAdESAttribute> oAttrs,
			final int nEndIndex)
							throws ASN1DecodingException,
								CAdESValidateException,
								CAdESCallingSequenceException {
		// A new decoder is made per call; it is used only to split each encoded attribute into its
		// value octets.
		ASN1BERDecoder oBDec = new ASN1BERDecoder();
		// nEndIndex is exclusive, so 0 appends nothing and the list size appends every entry.
		for(int i = 0; i < nEndIndex; i++) {
			oMD.update(new ASN1Sequence(oAttrs.get(i).encode(), oBDec).getValue());
		}
	}
	
	/**
	 * 属性のVオクテット列を連結します。属性がnullの場合は何もしません。<br>
	 * 
	 * @param oMD                    連結するMD<br>
	 * @param oAttr                  対象属性<br>
	 * @throws ASN1DecodingException       ASN.1戻し変換で不正が発生した場合に通知されます。<br>
	 * @throws CAdESValidateException        渡されたASN1Objectが未エンコードで、
	 *                                   Vオクテット列を求めようとした場合、渡された属性が未エンコードでVオクテット列を
	 *                                   求めようとした場合。<br>
	 * @throws CAdESCallingSequenceException 有効な属性オブジェクトが渡されなかった場合に通知されます。<br>
	 */
	private static void updateByAttributeV(
			final MessageDigest oMD,
			final CAdESAttribute oAttr) throws ASN1DecodingException, CAdESValidateException, CAdESCallingSequenceException {
		ASN1BERDecoder oBDec = new ASN1BERDecoder();
		// A null attribute is silently skipped and adds nothing to the digest.
		if(oAttr != null) {
			oMD.update(new ASN1Sequence(oAttr.encode(), oBDec).getValue());
		}
	}
	
	/**
	 * インスタンスを生成する必要はありません。<br>
	 */
	private ATSTargetUtil() { }
}
