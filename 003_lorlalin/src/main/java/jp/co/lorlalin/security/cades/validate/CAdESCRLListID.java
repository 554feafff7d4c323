/*
 * Models a CRL list identifier as a sequence whose single element is a list of CAdESCrlValidatedID
 * entries, and converts it to and from BER. The nested Crls list does the work for each entry: it
 * decodes each component through CAdESCrlValidatedID and encodes each one through that entry's own
 * encode. The list is created lazily, either by the decoding constructor or by the first
 * addCrlValidatedID. encode, the getter and the setter all need it to be non-empty first.
 */
package jp.co.lorlalin.security.cades.validate;

import java.util.logging.Level;

import jp.co.lorlalin.security.cades.CAdESCallingSequenceException;
import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;
import jp.co.lorlalin.security.cades.log.CAdESLogManager;
import jp.co.lorlalin.security.cades.util.CAdESUtil;
import jp.co.lorlalin.security.cades.validate.type.AbstractCAdESSequenceOf;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BEREncoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1EncodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Sequence;

/**
 * CRLListID構造の型定義
 *
 * <!--
 *     CRLListID ::= SEQUENCE {
 *         crls          SEQUENCE of CrlValidatedID }
 * -->
 */
public class CAdESCRLListID implements CAdESObject {
	/** CRLListID decode失敗時 */
	private static final String ERRMSG_01 = "CRLListIDのdecodeに失敗しました";
	/** CRLListID encode失敗時 */
	private static final String ERRMSG_02 = "CRLListIDのencodeに失敗しました";
	/** 不正なパラメータ */
	private static final String ERRMSG_03 = "パラメータが不正です";
	/** CRLListIDのcrls要素未設定の時 */
	private static final String ERRMSG_04 = "CRLListIDのcrls要素が未設定です";
	/** crlsの要素未設定の時 */
	private static final String ERRMSG_05 = "crlsの要素が未設定です";
	/** CRLListIDの要素数不正の時 */
	private static final String ERRMSG_06 = "CRLListIDの要素数が不正です";

	/** CRLListIDの要素数 */
	private static final int SIZE_SEQ = 1;

	/**
	 * crls要素
	 */
	private static class Crls extends AbstractCAdESSequenceOf<CAdESCrlValidatedID>{
		/**
		 * Empty list, used when entries are added one at a time.
		 */
		public Crls(){
			super();
		}

		/**
		 * Decodes encoded bytes into entries; the superclass does the splitting and calls
		 * decodeComponent once for each element.
		 */
		public Crls(final byte[] bEncoded) throws CAdESValidateException, CAdESParameterException {
			super(bEncoded);
		}

		@Override
		protected CAdESCrlValidatedID decodeComponent(final byte[] bComponent) throws CAdESValidateException, CAdESParameterException {
			// Each element's bytes become one CAdESCrlValidatedID, so a bad entry raises that
			// class's exceptions.
			return new CAdESCrlValidatedID(bComponent);
		}

		private ASN1BEREncoder m_oEncoder;
		@Override
		protected final ASN1BEREncoder getEncoder() {
			// The BER encoder is created on first use and reused for every later encode of this
			// list.
			if (this.m_oEncoder == null) {
				this.m_oEncoder = new ASN1BEREncoder();
			}
			return this.m_oEncoder;
		}

		@Override
		protected byte[] encodeComponent(final CAdESCrlValidatedID oComponent) throws CAdESValidateException, CAdESCallingSequenceException {
			// Each entry encodes itself, so an incomplete entry can raise a call-order exception
			// here.
			return oComponent.encode();
		}

	}

	/** CRLリスト */
	private Crls m_oCrls;

	/**
	 * コンストラクタ
	 */
	public CAdESCRLListID() {
	}

	/**
	 * コンストラクタ
	 *
	 * @param bEncoded エンコード済みCRLListIDのバイト列
	 * @throws CAdESValidateException 内部処理例外
	 * @throws CAdESParameterException パラメータ異常
	 */
	public CAdESCRLListID(final byte[] bEncoded) throws CAdESValidateException, CAdESParameterException {
		// Null bytes are rejected as a parameter error before any decoding.
		if(CAdESUtil.isNull(bEncoded)){
			final CAdESParameterException e = new CAdESParameterException(
					ERRMSG_03);
			CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_03, e);

			throw e;
		}

		//decode
		Exception oCatchedEx = null;
		try {
			final ASN1BERDecoder oBDec = new ASN1BERDecoder();
			// The outer sequence must hold exactly one element, the crls list; any other count is
			// raised as a validate exception that passes straight out, because only
			// ASN1DecodingException is caught below.
			final ASN1Sequence oCrlValidatedID = new ASN1Sequence(bEncoded, oBDec);

			//要素数チェック
			if(oCrlValidatedID.size() != SIZE_SEQ){
				final CAdESValidateException e = new CAdESValidateException(
						ERRMSG_06);
				CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_06, e);
				throw e;
			}

			//CrlValidatedIDsequence
			final byte[] bCrlVals = oCrlValidatedID.getValue();
			// The bytes returned by getValue are handed to Crls, which decodes them entry by
			// entry, so errors in an entry surface from here.
			final Crls oCrlVals = new Crls(bCrlVals);
			this.setCrls(oCrlVals);
		} catch (final ASN1DecodingException e) {
			oCatchedEx = e;
		}
		if(oCatchedEx != null){
			CAdESLogManager.getLogger().log(Level.WARNING, ERRMSG_01, oCatchedEx);
			final CAdESValidateException ee = new CAdESValidateException(
					ERRMSG_01);
			ee.initCause(oCatchedEx);
			CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_01, ee);
			throw ee;
		}
	}

	/**
	 * オブジェクトをエンコードする。
	 *
	 * @return エンコードされたオブジェクト
	 * @throws CAdESValidateException 内部処理例外
	 * @throws CAdESCallingSequenceException 呼び出し順異常
	 */
	public final byte[] encode() throws CAdESValidateException, CAdESCallingSequenceException {
		byte[] bEncoded = (byte[]) null;
		Exception oCatchedEx = null;
		try{
			//crls要素の存在確認
			final Crls oCrls = this.getCrls();
			// Encoding needs at least one entry; an empty or missing list raises a call-order
			// exception, which escapes the try because it is not one of the caught types.
			if(oCrls == null || oCrls.size() <= 0){
				final CAdESCallingSequenceException e = new CAdESCallingSequenceException(
						ERRMSG_04);
				CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_04, e);
				throw e;
			}

			//encode
			final ASN1BERDecoder oBDec = new ASN1BERDecoder();
			final ASN1BEREncoder oBEnc = new ASN1BEREncoder();
			final ASN1Sequence oCrlValidatedID = new ASN1Sequence();

			//要素を格納
			oCrlValidatedID.addElement(new ASN1Sequence(oCrls.encode(), oBDec));

			bEncoded = oCrlValidatedID.encode(oBEnc);
		} catch (final ASN1DecodingException e){
			oCatchedEx = e;
		} catch (final ASN1EncodingException e){
			oCatchedEx = e;
		}
		if(oCatchedEx != null){
			CAdESLogManager.getLogger().log(Level.WARNING, ERRMSG_02, oCatchedEx);
			final CAdESValidateException ee = new CAdESValidateException(
					ERRMSG_02);
			ee.initCause(oCatchedEx);
			CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_02, ee);
			throw ee;
		}
		return bEncoded;
	}

	/**
	 * crls要素に要素を追加する。
	 *
	 * @param oCrlValidatedID 追加したいcrls要素（型：CrlValidatedID）
	 * @throws CAdESParameterException パラメータ異常
	 */
	public final void addCrlValidatedID(final CAdESCrlValidatedID oCrlValidatedID)
	throws CAdESParameterException{
		//Null check
		if(oCrlValidatedID == null){
			final CAdESParameterException e = new CAdESParameterException(
					ERRMSG_03);
			CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_03, e);
			throw e;
		}

		// When no list exists yet, a new one is made and stored only after the first entry is
		// added; an existing list is changed in place.
		Crls oCrls = this.getCrls();
		if(oCrls == null){
			oCrls = new Crls();
		}

		//要素を追加
		oCrls.add(oCrlValidatedID);

		//初めての場合だけcrlsをセット（Null対策）
		if(this.getCrls() == null){
			this.setCrls(oCrls);
		}
	}

	/**
	 * crls要素の数を取得する。
	 *
	 * @return crls要素の数
	 */
	public final int countCrlValidatedID() {
		// Returns 0 when nothing has been decoded or added yet.
		if(this.getCrls() == null){
			return 0;
		}
		return this.getCrls().size();
	}

	/**
	 * crls要素の任意の要素を取得する。
	 *
	 * @param nIndex 取得したい要素のインデックス
	 * @return crls要素の任意の要素（型：CrlValidatedID）
	 * @throws CAdESParameterException パラメータ異常
	 */
	public final CAdESCrlValidatedID getCrlValidatedID(final int nIndex)
	throws CAdESParameterException{
		//CRLListIDの要素数
		final int nSize = this.countCrlValidatedID();

		//インデックス範囲チェック
		if(nSize < 1 || CAdESUtil.isUnderXOverY(nIndex, 0L, nSize - 1)){
			final CAdESParameterException e = new CAdESParameterException(
					ERRMSG_03);
			CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_03, e);
			throw e;
		}

		return this.getCrls().get(nIndex);
	}

	/**
	 * crls要素の要素を設定する。
	 *
	 * @param nIndex 設定したい位置のインデックス
	 * @param oCrlValidatedID 追加する要素
	 * @return 変更前の値（型：CrlValidatedID）
	 * @throws CAdESCallingSequenceException 呼び出し順異常
	 * @throws CAdESParameterException パラメータ異常
	 */
	public final CAdESCrlValidatedID setCrlValidatedID(final int nIndex,
			final CAdESCrlValidatedID oCrlValidatedID)
	throws CAdESCallingSequenceException, CAdESParameterException{
		//CRLListIDの要素数
		final int nSize = this.countCrlValidatedID();

		//crls要素の要素数チェック
		if(nSize < 1){
			// An empty list is a call-order error, reported before the argument is checked.
			final CAdESCallingSequenceException e = new CAdESCallingSequenceException(
					ERRMSG_05);
			CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_05, e);
			throw e;
		}

		//Null check
		if(CAdESUtil.isNull(oCrlValidatedID)){
			final CAdESParameterException e = new CAdESParameterException(
					ERRMSG_03);
			CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_03, e);
			throw e;
		}
		//インデックス範囲チェック
		if(CAdESUtil.isUnderXOverY(nIndex, 0L, nSize - 1)){
			final CAdESParameterException e = new CAdESParameterException(
					ERRMSG_03);
			CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_03, e);
			throw e;
		}

		// The entry at the index is replaced in place, and the entry that was there before is
		// returned.
		return this.getCrls().set(nIndex, oCrlValidatedID);
	}

	/**
	 * @param oCrls セットする crls
	 */
	private void setCrls(final Crls oCrls) {
		this.m_oCrls = oCrls;
	}

	/**
	 * @return crls
	 */
	private Crls getCrls() {
		return this.m_oCrls;
	}

}
