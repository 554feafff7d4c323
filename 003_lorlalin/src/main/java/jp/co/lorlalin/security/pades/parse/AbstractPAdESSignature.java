/*
 * Parses a signature or document timestamp dictionary and its field dictionary during
 * construction. It rejects null dictionaries, requires /Filter, checks that /ByteRange has four
 * non-negative values whose ends fit in an int, strips the zero padding from /Contents to keep the
 * bare ASN.1 signature, and records an uppercase hex SHA-1 of the padded contents. Subclass hooks
 * analyzeSignatureSub and checkRequired run last, and because the constructor calls them, subclass
 * field initializers have not yet run at that point. After construction, getTargetBytes rebuilds
 * the signed bytes from the owning document's encoded cache, and version comparisons find DTS and
 * DSS elements from later updates of the same document.
 */
package jp.co.lorlalin.security.pades.parse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.mdis.mistyguard.pdf.object.PDFObjectDictionary;
import jp.co.melco.tslib.VerifyResult;
import jp.co.lorlalin.security.pades.PAdESGeneralException;
import jp.co.lorlalin.security.pades.log.PAdESLogManager;
import jp.co.lorlalin.security.pades.result.PAdESDTSVerifyResultImpl;
import jp.co.lorlalin.security.pades.util.Hash;
import jp.co.lorlalin.security.pades.util.PAdESUtil;
import jp.co.lorlalin.security.pades.util.PAdESZeroPaddedASN1Util;

/**
 * PDF内の署名、ドキュメントタイムスタンプ(DTS)の共通部分を扱う抽象クラスです。<br>
 * 署名辞書と署名フィールド辞書を保持し、/ByteRange と /Contents を解析する。
 */
public abstract class AbstractPAdESSignature extends AbstractPAdESElement {

	/** 署名データのデータタイプ*/
	public static final int DATATYPE_SIGDATA = 1;

	/** タイムスタンプデータのデータタイプ*/
	public static final int DATATYPE_TSDATA = 2;

	/** ByteRangeの配列サイズ（開始オフセット/長さ の2組）*/
	public static final int SIZE_OF_BYTERANGE_ARRY = 4;

	/** 署名辞書の/ByteRange。null:該当なし.*/
	private int m_nByteRange[] = null;

	/** データタイプ*/
	private int m_nDataType = -1;

	/**
	 * /Contentsから取り出した署名データ（ゼロ埋め部分を除いたASN.1データ）
	 */
	private byte[] m_bSignature = null;

	/** 署名辞書*/
	private PDFObjectDictionary m_pdfSignature = null;

	/** /Contentsのsha-1ハッシュ値(base16、大文字)*/
	private String m_sSigSHA1HashBase16 = null;

	/** 署名フィールド辞書*/
     private PDFObjectDictionary m_pdfSignatureField = null;


	/**
	 * コンストラクタ。署名辞書と署名フィールド辞書を保持し、署名を解析する。
	 * @param pdfSignature 署名辞書
	 * @param signatureFieldDictionary 署名フィールド辞書
	 * @throws PAdESParseException */
	AbstractPAdESSignature(PDFObjectDictionary pdfSignature,
			PDFObjectDictionary signatureFieldDictionary) throws PAdESParseException {

		//前提チェック
		if (PAdESUtil.isNull(pdfSignature)) {

			//パース失敗
			final String sErr = "パラメータ(署名辞書)がnull";
			// The exception is created first so that the log entry carries its stack trace before
			// it is thrown.
			PAdESParseException e = new PAdESParseException(sErr);
			final Logger log = PAdESLogManager.getLogger();
			log.log(Level.SEVERE, "署名解析対象パラメータ(署名辞書)がnull", e);
			throw e;
		}

		if (PAdESUtil.isNull(signatureFieldDictionary)) {

			//パース失敗
			final String sErr = "パラメータ(署名フィールド辞書)がnull";
			PAdESParseException e = new PAdESParseException(sErr);
			final Logger log = PAdESLogManager.getLogger();
			log.log(Level.SEVERE, "署名解析対象パラメータ(署名フィールド辞書)がnull", e);
			throw e;
		}

		//署名辞書と署名フィールド辞書の保持
		this.setSignatureDictionary(pdfSignature);
		// Both dictionaries must be stored before analyzeSignature, because every entry lookup
		// reads them through the getters.
		this.setSignatureFieldDictionary(signatureFieldDictionary);

		//各要素の設定
		this.analyzeSignature();
	}

	//=======================================
	//ゲッター類
	//=======================================

	/** 署名辞書の/Typeを返す。
	 * @return /Type。無い場合はnull*/
	public final String getTypeOfSig() {
		// These getters read the stored dictionary on each call instead of cached fields.
		return PAdESParseUtil.getNameEntryValue(getSignatureDictionary(), "/Type");
	}

	/** 署名辞書の/Filterを返す。
	 * @return /Filter。無い場合はnull*/
	public final String getFilterOfSig() {
		return PAdESParseUtil.getNameEntryValue(getSignatureDictionary(), "/Filter");
	}

	/** 署名辞書の/SubFilterを返す。
	 * @return /SubFilter。無い場合はnull*/
	public final String getSubFilterOfSig() {
		return PAdESParseUtil.getNameEntryValue(getSignatureDictionary(), "/SubFilter");
	}

	/** 署名辞書の/Vを返す。
	 * @return /V*/
	public final Integer getVOfSig() {
		return PAdESParseUtil.getIntegerEntryValue(getSignatureDictionary(), "/V");
	}

	/** 署名辞書の/Contentsを文字列で返す。
	 * @return /Contents*/
	public final String getContentsOfSig() {
		return PAdESParseUtil.getStringEntryValueByString(getSignatureDictionary(), "/Contents");
	}

	/** 署名辞書の/ByteRangeを返す。
	 * @return /ByteRange*/
	public final int[] getByteRangeOfSig() {
		// Unlike getByteRange, this re-reads the raw entry rather than the validated array, so its
		// length is not guaranteed to be four.
		return PAdESParseUtil.getIntArrayEntryValue(getSignatureDictionary(), "/ByteRange");
	}

	/** 署名フィールド辞書の/Typeを返す。
	 * @return /Type*/
	public final String getTypeOfSigField() {
		return PAdESParseUtil.getNameEntryValue(getSignatureFieldDictionary(), "/Type");
	}

	/** 署名フィールド辞書の/T（フィールド名）を返す。
	 * @return /T*/
	public final String getTOfSigField() {
		return PAdESParseUtil.getStringEntryValueByString(getSignatureFieldDictionary(), "/T");
	}

	/** 署名フィールド辞書の/Subtypeを返す。
	 * @return /Subtype*/
	public final String getSubtypeOfSigField() {
		return PAdESParseUtil.getNameEntryValue(getSignatureFieldDictionary(), "/Subtype");
	}

	/** 署名フィールド辞書の/FTを返す。
	 * @return /FT*/
	public final String getFTOfSigField() {
		return PAdESParseUtil.getNameEntryValue(getSignatureFieldDictionary(), "/FT");
	}


	/**
	 * ByteRangeで指定された2つの範囲を文書のエンコード済みデータから連結して返す。
	 * @return 署名対象のバイト列。PAdESDocumentが未設定、またはByteRangeが文書の範囲外の場合はnull
	 */
	public final byte[] getTargetBytes(){

		PAdESDocument oDoc = this.getDocument();
		if(oDoc == null)
			return null;

		byte[] bCache = oDoc.getEncodedCache();

		int[] nByteRange = this.getByteRange();
		// The sums are widened to long so that an end such as offset 2147483600 plus length 100
		// cannot wrap to a negative number and pass the bounds test.
		if(bCache == null || nByteRange == null
				|| (long)nByteRange[0] + nByteRange[1] > bCache.length
				|| (long)nByteRange[2] + nByteRange[3] > bCache.length)
			return null;
		// Example: ByteRange [0, 1000, 5000, 300] yields 1300 bytes, with bytes 0 to 999 followed
		// by 5000 to 5299, skipping the /Contents gap. isValidByteRange already bounds the length
		// sum.
		byte[] bTarget = new byte[nByteRange[1]+nByteRange[3]];
		System.arraycopy(bCache, m_nByteRange[0], bTarget, 0, m_nByteRange[1]);
		System.arraycopy(bCache, m_nByteRange[2], bTarget, m_nByteRange[1], m_nByteRange[3]);
		return bTarget;
	}


	/** ByteRangeの複製を返す。
	 * @return ByteRangeの複製。無い場合はnull*/
	public final int[] getByteRange() {

		int nByteRange[] = null;

		//複製を生成する。
		if(m_nByteRange != null){
			// A copy is returned so callers cannot change the range that getTargetBytes relies on.
			nByteRange = Arrays.copyOf(m_nByteRange, m_nByteRange.length);
		}

		return nByteRange;
	}


    /**
     * データタイプを取得する。
     * @return データタイプ**/
    public final int getDataType(){
        // Stays -1 until a subclass calls setDataType.
        return m_nDataType;
    }

    /**
     * 署名データの複製を返す。
     * @return 署名データの複製。無い場合はnull**/
    public final byte[] getSignature(){

    	byte[] bSignature = null;
    	// Copied so callers cannot change the stored signature bytes.
    	if(m_bSignature != null)
    		bSignature = Arrays.copyOf(m_bSignature, m_bSignature.length);
        return bSignature;
    }

    /** /Contents（ゼロ埋め込み）のsha-1ハッシュ値(base16)を返す。
     * @return sha-1ハッシュ値(base16)*/
    public final String getSigSHA1HashBase16(){
        // The hash covers the padded /Contents, not the trimmed bytes from getSignature, so
        // identical ASN.1 data with different padding hashes differently.
        return m_sSigSHA1HashBase16;
    }

	/** 本Signatureより後のバージョンのDSSを全て取得する。
	 * @return 本Signatureより後のバージョンのDSS。無ければnullを返す。
	*/
    public final ArrayList<PAdESDSS> getSubsequentDSSAll(){

    	// With both flags false, every DSS whose version is above this element's is returned.
    	return this.getSubsequentDSS(false, false);
    }

    /** 本Signatureより後で、次のDTSのバージョンまでのDSSのリストを得る。
     * @param fSkipFailureDTS true:検証失敗のDTSは次のDTSとしない
     *                        false;条件指定無し
     * @return 本Signature から次のDTSまでの間に存在するDSSのリスト。無ければnullを返す。
	*/
    public final ArrayList<PAdESDSS> getSubsequentDSSUntilNextDTS(boolean fSkipFailureDTS){
    	// With fUntilDTS true, the list stops at the version of the DTS chosen by getLaterDTS.
    	return this.getSubsequentDSS(true, fSkipFailureDTS);
    }

    /** 本Signatureより後のバージョンで最初のDTSを得る。
     * @param fSkipFailureDTS true:検証失敗のDTSは対象としない
     *                        false;条件指定無し
     * @return 該当するDTS。ない場合はnullを返す。*/
    public final PAdESDTS getLaterDTS(boolean fSkipFailureDTS){

    	PAdESDTS oDTS = null;
    	final PAdESDocument oDoc = this.getDocument();
    	if(oDoc != null){

    		final int nSize = oDoc.countDTS();
    		PAdESDTS oTemp = null;
    		final int nVer = this.getVersion();

    		// The first DTS in insertion order that is later than this element is taken. For
    		// example, at version 2 with DTS versions 1, 3 and 5, the one at 3 is returned, or the
    		// one at 5 if fSkipFailureDTS is true and 3 did not verify.
    		for(int i = 0; i < nSize; i++){
    			oTemp = oDoc.getDTS(i); //addされた順に採取
    			//本オブジェクトより未来バージョンのDTSなら対象とする。
    			if(nVer < oTemp.getVersion()){
    				//fSkipFailureDTSがtrueで且つDTSが検証失敗のときは対象としない
    				if(fSkipFailureDTS && !this.isVerifySuccess(oTemp))
    					continue;
    				oDTS = oTemp;
    				break;
    			}
    		}
    	}

    	return oDTS;
	}

    /**
     * 本Signatureより後のバージョンで、検証失敗でない最新のDTSを返す。
     * @return 該当するDTS。ない場合はnullを返す。
     */
    public final PAdESDTS getValidLatestDTS(){

    	PAdESDTS oDTS = null;
    	final PAdESDocument oDoc = this.getDocument();
    	if(oDoc != null){

    		final int nSize = oDoc.countDTS();
    		PAdESDTS oTemp = null;
    		final int nVer = this.getVersion();

    		// Walks backwards from the last DTS added. For example, from version 2 with DTS at 3
    		// (verified) and 5 (not verified), the one at 3 is returned.
    		for(int i = nSize - 1; i >= 0; i--){
    			oTemp = oDoc.getDTS(i); //新しい順に採取
    			//本オブジェクトより未来バージョンで検証失敗でないDTSなら対象とする。
    			if(nVer < oTemp.getVersion()
    			&& this.isVerifySuccess(oTemp)){
    				oDTS = oTemp;
    				break;
    			}
    		}
    	}

    	return oDTS;
    }

    /**
     * DTSの検証結果があり、それが失敗でなければtrueを、それ以外はfalseを返す。
     * @param oDTS　判定対象のDTS
     * @return true:検証失敗でない
     */
    private boolean isVerifySuccess(PAdESDTS oDTS){
		// The verify result is cast to the implementation class. A null result counts as not
		// successful, as does the one result code compared here, and every other code counts as
		// success.
		PAdESDTSVerifyResultImpl oDVR = (PAdESDTSVerifyResultImpl)oDTS.getVerifyResult();
		if(oDVR != null && (oDVR.getResult() != VerifyResult.FAILURE))
			return true;
    	return false;
    }

    /** 本Signatureより後のバージョンのDTSを取得する
     * @return 本Signatureより後のバージョンのDTS。存在しなければnullを返す。*/
    public final ArrayList<PAdESDTS> getSubsequentDTS(){

    	ArrayList<PAdESDTS> vDTS = new ArrayList<PAdESDTS>();
    	final PAdESDocument oDoc = this.getDocument();
    	if(oDoc != null){

    		final int nSize = oDoc.countDTS();
    		PAdESDTS oTemp = null;
    		final int nVer = this.getVersion();

    		// Unlike getLaterDTS, every later DTS is kept in insertion order, whatever its
    		// verification result.
    		for(int i = 0; i < nSize; i++){
    			oTemp = oDoc.getDTS(i); //addされた順に採取
    			//本オブジェクトより未来バージョンのDTSなら対象とする。
    			if(nVer < oTemp.getVersion()){
    				vDTS.add(oTemp);
    			}
    		}
    	}

    	// Callers get null instead of an empty list when nothing matches.
    	if(vDTS.size() == 0)
    		vDTS = null;

    	return vDTS;
    }



    /**
	 * 署名辞書の属するオブジェクト番号を返す。
	 * @return オブジェクト番号
	 */
    @Override
	final public int getObjectNumber(){
		// Object and generation numbers come from the signature dictionary, not the field
		// dictionary.
		return PAdESParseUtil.getObjectNumber(this.getSignatureDictionary());
	}

	/**
	 * 署名辞書の属する世代番号を返す。
	 * @return 世代番号
	 */
    @Override
   final public int getGenerationNumber(){
	   return PAdESParseUtil.getGenerationNumber(this.getSignatureDictionary());
   }

	// ***********************************************
	// 継承先で実装すること
	// ***********************************************

	/**
	 * 継承先固有の解析を行う。
	 * @throws PAdESParseException 解析に失敗した場合
	 */
	abstract void analyzeSignatureSub() throws PAdESParseException;

	/**
	* 継承先で必須項目のチェックを行う。不足があれば例外とする。
	* @throws PAdESParseException
	*/
	abstract void checkRequired() throws PAdESParseException;


	/************************************************
	* Getter
	************************************************/

	/** 署名辞書を返す。
	 * @return 署名辞書*/
	final PDFObjectDictionary getSignatureDictionary(){
		return this.m_pdfSignature;
	}

    /** 署名フィールド辞書を返す。
     * @return 署名フィールド辞書
     */
	final PDFObjectDictionary getSignatureFieldDictionary(){
    	return this.m_pdfSignatureField;
    }

	/************************************************
	 * Setter
	 ************************************************/
	/** データタイプを設定する
	 * @param nDdataType DATATYPE_SIGDATA/DATATYPE_TSDATA*/
	final void setDataType(final int nDdataType){
		// There is no check that the value is one of the two constants.
		m_nDataType = nDdataType;
	}

	/** 各個別継承先ごとのtoString内容をappendする。
	 * @param oBuf toString文字列
	 */
	abstract void toStringSubSub(StringBuilder oBuf);

	/** 本クラスのtoString内容をappendし、継承先の内容を続ける。
	 * @param oBuf toString文字列
	 */
	@Override
	final void toStringSub(StringBuilder oBuf){
    	// Raw field values are printed, with the signature shown as hex, or "null" when absent.
    	oBuf.append(" m_nDataType: ").append(m_nDataType);
    	oBuf.append(" m_nByteRange: ").append(Arrays.toString(m_nByteRange));
		oBuf.append(" m_bSignature: ");
		oBuf.append(PAdESParseUtil.bytesToHexString(m_bSignature, "null"));
		oBuf.append(" m_sSigSHA1HashBase16: ").append(m_sSigSHA1HashBase16);
		oBuf.append(" m_pdfSignature: ").append(m_pdfSignature);
		oBuf.append(" m_pdfSignatureField: ").append(m_pdfSignatureField);

		// Subclass content comes last, before AbstractPAdESElement adds the closing bracket.
		this.toStringSubSub(oBuf);
	}

	/**************************************
	 * 本クラス内部処理用
	 **************************************/

	/**
	 * 署名辞書の/Filter、/ByteRange、/Contentsを解析し、継承先の解析と必須チェックを行う。
	 * @throws PAdESParseException 解析に失敗した場合
	 */
	private void analyzeSignature() throws PAdESParseException{

		{
			//Filterは署名辞書の必須エントリ
			String sFilterStr = PAdESParseUtil.getNameEntryValue(getSignatureDictionary(), "/Filter");
			// Only the presence of /Filter is checked; its value is not compared.
			if(sFilterStr == null){

				final String sErr = "SignatureDictionaryの必須エントリFilterが省略";
				PAdESParseException e = new PAdESParseException(sErr);
				PAdESLogManager.getLogger().log(Level.SEVERE, sErr, e);
				throw e;
			}
		}



		//ByteRangeの取得・保持
		{
			//ByteRangeは必須で、要素数は4であること
			int nByteRange[] = this.getByteRangeOfSig();
			// A missing entry or one such as [0, 1000, 5000] fails here; four values go on to the
			// value check.
			if(nByteRange == null || nByteRange.length != SIZE_OF_BYTERANGE_ARRY) {

				final String sErr = "SignatureDictionaryの必須エントリByteRagneが省略またはサイズ不正";
				PAdESParseException e = new PAdESParseException(sErr);
				PAdESLogManager.getLogger().log(Level.SEVERE, sErr, e);
				throw e;
			}

			//ByteRangeの値は負でなく、範囲の終端がintで表せること
			if(!isValidByteRange(nByteRange)) {

				final String sErr = "SignatureDictionaryのエントリByteRangeの値が不正";
				PAdESParseException e = new PAdESParseException(sErr);
				PAdESLogManager.getLogger().log(Level.SEVERE, sErr, e);
				throw e;
			}

			// The array is stored directly, and getByteRange hands out copies of it.
			setByteRange(nByteRange);

			//Contentsの取得・保持
			try{

				// bContentsTemp only confirms that /Contents is present; the bytes used afterwards
				// come from getContentsWithZeroPadding, which is given the byte range.
				byte[] bContentsTemp = PAdESParseUtil.getStringEntryValueByBytes(
						this.getSignatureDictionary(), "/Contents");
				byte[] bContents = PAdESParseUtil.getContentsWithZeroPadding(this.getSignatureDictionary() ,nByteRange );

				//チェック
				if(PAdESUtil.isNull(bContentsTemp) || PAdESUtil.isNull(bContents)){

					final String sErr = "SignatureDictionaryの必須エントリContentsが省略またはサイズ不正";
					PAdESParseException e = new PAdESParseException(sErr);
					PAdESLogManager.getLogger().log(Level.SEVERE, sErr, e);
					throw e;
				}

				//ASN.1データの長さを求めてチェック
				long lLen = PAdESZeroPaddedASN1Util.getSignatureLength(bContents);
				// A negative length or one past the end of the padded data is rejected, which also
				// keeps the int casts below in range.
				if(lLen < 0 || lLen > bContents.length){

					final String sErr = "SignatureDictionaryのエントリContentsのASN.1データが不正";
					PAdESParseException e = new PAdESParseException(sErr);
					PAdESLogManager.getLogger().log(Level.SEVERE, sErr, e);
					throw e;
				}

				//ゼロ埋め部分を除いた長さで切り出す
				byte[] bSignature = new byte[(int)lLen];
				// Example: for 8192 padded bytes whose ASN.1 length is 1500, bytes 0 to 1499 are
				// kept and the trailing zeros are dropped.
				System.arraycopy(bContents, 0, bSignature, 0, (int)lLen);

				setSignature(bSignature);

				//sha-1ハッシュ値（ゼロ埋め込みのContents）も保持しておく
				setSigSHA1HashBase16(PAdESParseUtil.bytesToHexString(Hash.generateSHA1(bContents),""));
			}
			//失敗処理
			catch(PAdESGeneralException e){
				// The general library exception is wrapped, with its cause, so this failure
				// surfaces as the PAdESParseException declared by the constructor.
				final PAdESParseException ee  = new PAdESParseException("Fail to analyze ASN.1 undefine length", e);
				PAdESLogManager.getLogger().log(Level.SEVERE, "署名/DTSのASN.1不定長の解析でエラー", ee);
				throw ee;
			}
		}

		//継承先の独自解析
		this.analyzeSignatureSub();

		//必須チェック
		this.checkRequired();


	}//analyzeSignature

	/** ByteRangeの各値が負でなく、各範囲の終端および長さの合計がintで表せるかを返す。
	 * @param nByteRange ByteRange
	 * @return true:値が正しい*/
	private static boolean isValidByteRange(final int nByteRange[]){
		// A negative value fails first. The long sums then bound each range's end and the combined
		// length that getTargetBytes allocates, so for example an offset of 2147483000 with length
		// 1000 fails.
		for(int n : nByteRange){
			if(n < 0)
				return false;
		}
		return (long)nByteRange[0] + nByteRange[1] <= Integer.MAX_VALUE
				&& (long)nByteRange[2] + nByteRange[3] <= Integer.MAX_VALUE
				&& (long)nByteRange[1] + nByteRange[3] <= Integer.MAX_VALUE;
	}

	/** ByteRangeを設定する。
	 * @param mByteRange ByteRange*/
	private void setByteRange(final int mByteRange[]){
		m_nByteRange = mByteRange;
	}

	/** 署名辞書を設定する。
	 * @param pdfSignature 署名辞書*/
	private void setSignatureDictionary(final PDFObjectDictionary pdfSignature){
		m_pdfSignature = pdfSignature;
	}

	/** 署名フィールド辞書を設定する。
     * @param signatureFieldDictionary 署名フィールド辞書*/
	private void setSignatureFieldDictionary(final PDFObjectDictionary signatureFieldDictionary){
    	this.m_pdfSignatureField = signatureFieldDictionary;
    }

    /** 署名データを設定する。*/
    private void setSignature(final byte[] bSignature){
    	m_bSignature = bSignature;
    }

    /** sha-1ハッシュ値(base16)を大文字にして保持する。
     * @param sSigSHA1Base16 sha-1ハッシュ値(base16)*/
    private void setSigSHA1HashBase16(final String sSigSHA1Base16){
    	// Upper-casing fixes the stored case however bytesToHexString formats its output; a null
    	// argument throws NullPointerException.
    	m_sSigSHA1HashBase16 = sSigSHA1Base16.toUpperCase();
    }

    /** 本Signatureより後のバージョンのDSSを取得する。
     * @param fUntilDTS true:次のDTSのバージョンまでのDSSのみ
     *                  false;本Signature以降の全てのDSS
     * @param fSkipFailureDTS true:fUntilDTS = trueの時に検証失敗のDTSは次のDTSとしない
     * @return 該当するDSSのリスト。無ければnullを返す。*/
    private ArrayList<PAdESDSS> getSubsequentDSS(boolean fUntilDTS, boolean fSkipFailureDTS){

    	ArrayList<PAdESDSS> vDSS = new ArrayList<PAdESDSS>();
    	PAdESDTS oLaterDTS = null;

    	PAdESDocument oDoc = this.getDocument();

    	if(oDoc != null){

    		final int nSize = oDoc.countDSS();
    		PAdESDSS oTemp = null;
    		final int nVer = this.getVersion();
    		// Integer.MAX_VALUE means no upper bound, which applies when fUntilDTS is false or no
    		// later DTS exists.
    		int nNearDTSVer = Integer.MAX_VALUE;

    		if(fUntilDTS){

    			oLaterDTS = this.getLaterDTS(fSkipFailureDTS);
    			if(oLaterDTS != null)
    				nNearDTSVer = oLaterDTS.getVersion();
    		}

    		int nTempVer = -1;
    		// The upper bound is inclusive, so a DSS from the same update as the next DTS is kept.
    		// For example, at version 1 with the next DTS at 4, DSS versions 2 through 4 are
    		// returned.
    		for(int i = 0; i < nSize; i++){

    			oTemp = oDoc.getDSS(i);
    			nTempVer = oTemp.getVersion();

    			//本Signatureより後で、次のDTSのバージョン以下のものを対象とする。
    			if( nVer < nTempVer && nTempVer <= nNearDTSVer){
    				vDSS.add(oTemp);
    			}
    		}

    	}

    	// An empty result becomes null, matching getSubsequentDTS.
    	if(vDSS.size() == 0)
    		vDSS = null;

    	return vDSS;
    }


}
