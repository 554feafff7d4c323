/*
 * Decodes a BER SigningCertificate SEQUENCE into a list of subclass CertID objects plus an
 * optional raw policies sequence, and encodes them back. Subclasses supply the element type and
 * its conversion through newCertID and getEncodedCertID, while getName supplies the label used in
 * every log and exception message. Decoding stores the list through setCerts and the policies
 * through setPolicies. Encoding reads them back through the getters, writing certs first and
 * policies only when set.
 */
package jp.co.lorlalin.security.cades.validate;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.cades.CAdESCallingSequenceException;
import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;
import jp.co.lorlalin.security.cades.log.CAdESLogManager;
import jp.co.lorlalin.security.cades.util.CAdESUtil;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Any;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BEREncoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1EncodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Sequence;

/**
 * <p>ESSSigningCertificate属性をカプセル化する基底クラス</p>
 * <p>ASN.1におけるESSSigningCertificate ::= SEQUENCEの基底クラスである</p>
 */
public abstract class AbstractCAdESSigningCertificate<T extends CAdESCertIDInterface> implements CAdESSigningCertificateInterface<T> {

	/** ASN.1でのSigningCertificateのSEQUENCEの要素数の最小値 */
	private static final int SIZE_SEQ_MIN = 1;
	/** ASN.1でのSigningCertificateのSEQUENCEの要素数の最大値 */
	private static final int SIZE_SEQ_MAX = 2;
	/** デコード失敗 */
	private static final String ABST_ERRMSG_01 = "のdecodeに失敗しました";
	/** エンコード失敗 */
	private static final String ABST_ERRMSG_02 = "のencodeに失敗しました";
	/** 要素数の不正 */
	private static final String ABST_ERRMSG_04 = "の要素数が不正です";
	/** パラメータがnull */
	private static final String ERRMSG_03 = "パラメータがnullまたは配列のサイズが0です";
	/** 範囲外 */
	private static final String ERRMSG_05 = "インデックスが範囲外です";

	/** ASN.1のSEQUENCE OF ESSCertIDに相当する内部データ */
	private ArrayList<T> m_vCerts;
	/** ASN.1のpoliciesに相当する内部データ */
	private ASN1Sequence m_oPolicies;

// *** 以下、Constructor's
	/**
	 * <p>唯一のインスタンス生成子</p>
	 * <p>復号ルーチン</p>
	 * @param bEncoded 復号対象ASN.1バイト配列
	 * @throws CAdESValidateException 復号に失敗した
	 * @throws CAdESParameterException パラメータの不正
	 */
	public AbstractCAdESSigningCertificate(byte[] bEncoded) throws CAdESValidateException, CAdESParameterException {
		Exception oCatchedEx = null;

// *** 以下、メイン処理（パラメータチェック）
		if(CAdESUtil.isNull(bEncoded)) {
			// Input flagged by CAdESUtil.isNull is reported with CAdESParameterException before
			// any parsing.
			CAdESParameterException e = new CAdESParameterException(ERRMSG_03);
			CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_03, e);
			throw e;
		}

// *** 以下、メイン処理（デコードルーチン）
		try {
			ASN1BERDecoder oDDec = new ASN1BERDecoder();
			ASN1Sequence oSigningCert = new ASN1Sequence(bEncoded, oDDec);

			// 要素数をチェック
			if(CAdESUtil.isUnderXOverY(oSigningCert.size(), SIZE_SEQ_MIN, SIZE_SEQ_MAX)) {
				// The element count is tested against SIZE_SEQ_MIN and SIZE_SEQ_MAX, which allow
				// certs alone or certs plus policies. This CAdESValidateException is thrown
				// directly, not wrapped, since only ASN.1 exceptions are caught.
				String sMsg = CAdESUtil.concatenate(getName(), ABST_ERRMSG_04);
				CAdESValidateException e = new CAdESValidateException(sMsg);
				CAdESLogManager.getLogger().log(Level.SEVERE, sMsg, e);
				throw e;
			}

			// certsを復号
			ASN1Sequence oCertIDs = new ASN1Sequence(oSigningCert.getNextElement(), oDDec);

			// The first element is read as the certs sequence, and its size presizes the list so
			// the CertIDs keep their encoded order.
			int nSize = oCertIDs.size();
			ArrayList<T> vCerts = new ArrayList<T>(nSize);

			// 各CertIDを復号
			for(int i = 0; i < nSize; i++) {
				// Each CertID element is re-encoded to bytes and handed to newCertID. Its
				// CAdESValidateException or CAdESParameterException propagates unwrapped, and no
				// certs are stored.
				vCerts.add(newCertID(oCertIDs.elementAt(i).encode(new ASN1BEREncoder())));
			}

			// セット
			setCerts(vCerts);

			// policiesがあれば復号
			if(oSigningCert.hasMoreElements()) {
				// A second element, when present, is kept as an undecoded ASN1Sequence; otherwise
				// policies stays null.
				setPolicies(new ASN1Sequence(oSigningCert.getNextElement(), oDDec));
			}
		} catch (ASN1DecodingException e) {
			oCatchedEx = e;
		} catch (ASN1EncodingException e) {
			oCatchedEx = e;
		} finally {
			// Only ASN.1 failures reach here. They are logged at WARNING, then rethrown as a
			// CAdESValidateException with the cause attached and the subclass name in the message.
			if(oCatchedEx != null) {
				String sMsg = CAdESUtil.concatenate(getName(), ABST_ERRMSG_01);
				Logger oLog = CAdESLogManager.getLogger();
				oLog.log(Level.WARNING, sMsg, oCatchedEx);

				CAdESValidateException oDecE = new CAdESValidateException(sMsg);
				oDecE.initCause(oCatchedEx);
				oLog.log(Level.SEVERE, sMsg, oDecE);
				throw oDecE;
			}
		}
	}

// *** 以下、Method's(getter, setter)
	/**
	 * <p>host ESSCertIDCollectionのサイズを取得する関数</p>
	 * <p>{@link #getCerts()}の結果がnullなら返り値は0となる</p>
	 * @return ESSCertIDCollectionのサイズ
	 */
	public final int countCertID() {
		// Returns 0 instead of failing when no list has been stored.
		if(getCerts() == null) {
			return 0;
		} else {
			return getCerts().size();
		}
	}

	/**
	 * <p>エンコードルーチン</p>
	 * @return エンコード後のASN.1バイト配列
	 * @throws CAdESValidateException エンコードに失敗した
	 * @throws CAdESCallingSequenceException CertIDのエンコードでの呼び出し順序の不正
	 */
	public final byte[] encode() throws CAdESValidateException, CAdESCallingSequenceException {
		Exception oCachedEx = null;
		byte[] bEncoded = null;

		try {
			ASN1Sequence oSigningCert = new ASN1Sequence();
			ASN1Sequence oCerts = new ASN1Sequence();
			// Relies on certs having been stored, which a successfully decoded instance always
			// has.
			int nSize = getCerts().size();

			for(int i = 0; i < nSize; i++) {
				// Each CertID is encoded by getEncodedCertID and wrapped in an ASN1Any so it can
				// join the certs sequence in list order.
				oCerts.addElement(
						new ASN1Any(getEncodedCertID(getCerts().get(i)), new ASN1BERDecoder()));
			}
			oSigningCert.addElement(oCerts);

			// policies is appended only when present, so a decoded input with one element encodes
			// back to one element.
			if(getPolicies() != null) {
				oSigningCert.addElement(getPolicies());
			}

			bEncoded = oSigningCert.encode(new ASN1BEREncoder());
		} catch (ASN1DecodingException e) {
			oCachedEx = e;
		} catch (ASN1EncodingException e) {
			oCachedEx = e;
		} finally {
			// Same handling as in decoding: a raw WARNING log, then a wrapped
			// CAdESValidateException logged at SEVERE and thrown.
			if(oCachedEx != null) {
				String sMsg = CAdESUtil.concatenate(getName(), ABST_ERRMSG_02);
				Logger oLog = CAdESLogManager.getLogger();
				oLog.log(Level.WARNING, sMsg, oCachedEx);

				CAdESValidateException ee = new CAdESValidateException(sMsg);
				ee.initCause(oCachedEx);
				oLog.log(Level.SEVERE, sMsg, ee);
				throw ee;
			}
		}

		return bEncoded;
	}

	/**
	 * ASN.1のSEQUENCE OF ESSCertIDの一要素のgetter
	 * @param nIndex 0から開始されるCertIDの位置
	 * @return ESSCertIDインスタンス
	 * @throws CAdESParameterException nullかインデックスが範囲外
	 */
	public final T getCertID(int nIndex) throws CAdESParameterException {
		// Fails on a missing list or an index outside 0 to size-1; with three CertIDs, indexes 0,
		// 1 and 2 pass and 3 throws.
		if((CAdESUtil.isNull(getCerts()))
				|| (CAdESUtil.isUnderXOverY(nIndex, 0, getCerts().size() - 1))) {
			CAdESParameterException e = new CAdESParameterException(ERRMSG_05);
			CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_05, e);
			throw e;
		}

		return getCerts().get(nIndex);
	}

	/**
	 * <p>host ESSCertIDCollectionのgetter</p>
	 * <p>null、またはサイズが0の時注意</p>
	 * @return host ESSCertIDの配列
	 */
	protected final ArrayList<T> getCerts() {
		// Returns the stored list itself, so changes made through it are what encode writes.
		return m_vCerts;
	}

	/**
	 * <p>ASN.1のSEQUENCE OF ESSCertIDの一要素のエンコード</p>
	 * @param oCertID ESSCertIDインスタンス
	 * @return ESSCertIDのASN.1バイト配列
	 * @throws CAdESValidateException エンコードに失敗した
	 * @throws CAdESCallingSequenceException 呼び出し順序の不正
	 */
	protected abstract byte[] getEncodedCertID(T oCertID) throws CAdESValidateException, CAdESCallingSequenceException;

	/**
	 * ログおよび例外メッセージに用いる名前
	 * @return 名前
	 */
	protected abstract String getName();

	/**
	 * <p>host policiesのgetter</p>
	 * <p>java.util.ArrayListではないので注意</p>
	 * @return host policies、またはnull
	 */
	protected final ASN1Sequence getPolicies() {
		return m_oPolicies;
	}

	/**
	 * <p>ASN.1のSEQUENCE OF ESSCertIDの一要素の復号</p>
	 * @param bCertID ESSCertIDのASN.1バイト配列
	 * @return ESSCertIDインスタンス
	 * @throws CAdESValidateException 所望のESSCertIDに復号できなかった
	 * @throws CAdESParameterException パラメータがnull
	 */
	protected abstract T newCertID(byte[] bCertID) throws CAdESValidateException, CAdESParameterException;

	/**
	 * <p>ESSCertIDCollectionのsetter</p>
	 * @param vCerts host ESSCertID collection
	 */
	protected final void setCerts(ArrayList<T> vCerts) {
		// Stores the caller's list reference without copying it.
		m_vCerts = vCerts;
	}

	/**
	 * <p>policiesのsetter</p>
	 * @param oPolicies policies
	 */
	protected final void setPolicies(ASN1Sequence oPolicies) {
		m_oPolicies = oPolicies;
	}
}
