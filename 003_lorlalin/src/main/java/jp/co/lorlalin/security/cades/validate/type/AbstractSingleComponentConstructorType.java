/*
 * Holds an ordered, mutable list of same-typed elements that is decoded from, or encoded into, a
 * BER SEQUENCE OF or SET OF. Subclasses supply the structure-level conversion (decodeToComponents,
 * encodeByComponents), the per-element conversion (decodeComponent, encodeComponent), a type name
 * for messages and the outer encoder. This class owns the list, checks indexes and nulls, and
 * wraps the toolkit's ASN.1 exceptions into CAdESValidateException. The only state is that list:
 * it stays null until a decode or the first add(), size() reports null as 0, and encode() and
 * set() need at least one element.
 */
package jp.co.lorlalin.security.cades.validate.type;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.cades.CAdESCallingSequenceException;
import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;
import jp.co.lorlalin.security.cades.log.CAdESLogManager;
import jp.co.lorlalin.security.cades.util.CAdESUtil;
import jp.co.lorlalin.security.cades.validate.CAdESObject;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Encoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1EncodingException;

/** 
 * ASN.1の同じ要素のみを持つSequenceOf や SetOf を抽象化したコンストラクタ型の抽象クラスです。<BR>
 * このクラスのサブクラスが縛られるASN.1の規定は以下のとおりです。<BR>
 * <BR>
 * ・必ずASN.1 SequenceOf か SetOf である<BR>
 * ・各要素は親の型が同じ場合、同じ型である<BR> 
 * <br>
 */
public abstract class AbstractSingleComponentConstructorType<C> implements CAdESObject {
    
    //-----------------------------------------------------------------------------------
    // 定数の定義
    //-----------------------------------------------------------------------------------

    /**
     * エラーメッセージ(後方用)：のdecodeに失敗しました
     */
    private static final String END_OF_ERRMSG_01 = "のdecodeに失敗しました";
    
    /**
     * エラーメッセージ(後方用)：のencodeに失敗しました
     */
    private static final String END_OF_ERRMSG_02 = "のencodeに失敗しました";

    /**
     * エラーメッセージ：パラメータが不正です
     */
    private static final String ERRMSG_03 = "パラメータが不正です";
    
    /**
     * エラーメッセージ(後方用)：の要素が未設定です
     */
    private static final String END_OF_ERRMSG_05 = "の要素が未設定です";

    //-----------------------------------------------------------------------------------
    // プライベートメンバ変数の定義
    //-----------------------------------------------------------------------------------
    
    /**
     * 要素のリスト
     */
    private ArrayList<C> m_vElements = null;

    //-----------------------------------------------------------------------------------
    // コンストラクタ
    //-----------------------------------------------------------------------------------
    
    /**
     * コンストラクタ。
     * 
     */
    public AbstractSingleComponentConstructorType() {
        // No list is created here; add() creates it on first use, and until then encode() and
        // set() throw CAdESCallingSequenceException.
        super();
    }

    /**
     * コンストラクタ。
     * 
     * 
     * @param bEncoded byte[]
     *   (E) BER符号化された本クラス固有のASN.1情報
     * @exception CAdESParameterException
     *   (E) 引数が不正
     * @exception CAdESValidateException
     *   (E) 内部エラー発生時に投げられる
     */
    public AbstractSingleComponentConstructorType(byte[] bEncoded) throws CAdESValidateException, CAdESParameterException {
        // 引数チェック
        if(CAdESUtil.isNull(bEncoded)) {
            // A null input is reported as a parameter error before any decoding is tried.
            CAdESParameterException e = new CAdESParameterException(ERRMSG_03);
            CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_03, e);
            throw e;
        }
        
        // decodeToComponents is called while this superclass constructor runs, before the subclass
        // constructor body, so subclass implementations must not depend on the subclass's own
        // instance fields.
        Exception oCatchedEx = null;
        try {
            // 各要素の生成
            ArrayList<C> vElements = decodeToComponents(bEncoded);
            // 各要素のセット
            setElements(vElements);
        } catch(ASN1DecodingException e) {
            // Only the two toolkit ASN.1 exceptions are caught; CAdESValidateException or
            // CAdESParameterException thrown by decodeToComponents, such as the empty-sequence
            // error, propagate unchanged.
            oCatchedEx = e;
        } catch(ASN1EncodingException e) {
            oCatchedEx = e;
        }
        
        if(oCatchedEx != null) {
            Logger oLog = CAdESLogManager.getLogger();
            // The message is built from the subclass's type name plus the decode-failure suffix,
            // so it names the structure that failed.
            String sErrMsg = CAdESUtil.concatenate(getConstructorTypeName(), END_OF_ERRMSG_01);
            // The original exception is logged at WARNING and the wrapper at SEVERE, so one
            // failure produces two log entries.
            oLog.log(Level.WARNING, sErrMsg, oCatchedEx);
            CAdESValidateException ee = new CAdESValidateException(sErrMsg);
            // initCause keeps the toolkit exception reachable from the thrown
            // CAdESValidateException.
            ee.initCause(oCatchedEx);
            oLog.log(Level.SEVERE, sErrMsg, ee);
            throw ee;
        }
        
    }

    
    //-----------------------------------------------------------------------------------
    // パブリックメソッド
    //-----------------------------------------------------------------------------------
    
    /**
     * Attributeを要素の一番最後に追加します。
     * 
     * 
     * @param attribute  要素の型
     *   (E) 追加する要素
     * @throws CAdESParameterException
     *   (E) パラメータが不正
     */
    public final void add(final C attribute) throws CAdESParameterException {
        // Null elements are refused, so add() never puts null into the list.
        if(CAdESUtil.isNull(attribute)) {
            CAdESParameterException e = new CAdESParameterException(ERRMSG_03);
            CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_03, e);
            throw e;
        }
        
        ArrayList<C> vElements = getElements();
        // The list is created lazily on the first add, which makes add() a way to build an
        // instance that was never decoded.
        if(vElements == null) {
            vElements = new ArrayList<C>();
        }
        vElements.add(attribute);
        
        // getElements() returns the stored reference, so an existing list already contains the new
        // element; only a freshly created list still has to be stored.
        if(getElements() == null) {
            setElements(vElements);
        }
    }
    
    /**
     * ASN.1情報に変換します。
     * 
     * 
     * @return ASN.1情報
     * @throws CAdESValidateException
     *   (E) 内部エラー発生時に投げられる
     * @throws CAdESCallingSequenceException
     *   (E) メソッドの呼び出し順序に誤りがある場合
     */
    public final byte[] encode() throws CAdESValidateException, CAdESCallingSequenceException {
        int nSize = size();
        // An empty or never-set list counts as a call-order error: elements must be decoded or
        // added before encoding.
        if(nSize < 1) {
        	String sErrMsg = CAdESUtil.concatenate(getConstructorTypeName(), END_OF_ERRMSG_05);
            CAdESCallingSequenceException e = new CAdESCallingSequenceException(sErrMsg); 
            CAdESLogManager.getLogger().log(Level.SEVERE, sErrMsg, e);
            throw e;
        }

        byte[] bEncoded = null;
        Exception oCatchedEx = null;

        // 各要素の取得
        ArrayList<C> vElements = getElements();
        
        // The stored list itself, not a copy, is handed to encodeByComponents.
        try {
            // encode
            bEncoded = encodeByComponents(vElements);
        } catch(ASN1DecodingException e) {
            // Both toolkit exception types end up in the same wrapping path below; other CAdES
            // exceptions from the subclass pass through unchanged.
            oCatchedEx = e;
        } catch(ASN1EncodingException e) {
            oCatchedEx = e;
        }
        
        if(oCatchedEx != null) {
            Logger oLog = CAdESLogManager.getLogger();
            // The same type-name prefix is used as in the constructor, with the encode-failure
            // suffix.
            String sErrMsg = CAdESUtil.concatenate(getConstructorTypeName(), END_OF_ERRMSG_02);
            oLog.log(Level.WARNING, sErrMsg, oCatchedEx);
            CAdESValidateException ee = new CAdESValidateException(sErrMsg);
            ee.initCause(oCatchedEx);
            oLog.log(Level.SEVERE, sErrMsg, ee);
            throw ee;
        }
        
        return bEncoded;
    }

    /**
     * 要素を取得します。
     * 
     * 
     * @param nIndex int
     *   (E) 取り出す要素が格納されたARRAYリストのインデックス値
     * @return 設定されている要素
     * @throws CAdESParameterException
     *   (E) パラメータが不正
     */
    public final C get(int nIndex) throws CAdESParameterException {
        int nSize = size();
        // An empty or null list is rejected first; otherwise the index is checked against the
        // bounds 0 and nSize-1, so with 3 elements the bounds passed are 0 and 2.
        if((nSize <  1) || CAdESUtil.isUnderXOverY(nIndex, 0, nSize-1)) {
            CAdESParameterException e = new CAdESParameterException(ERRMSG_03);
            CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_03, e);
            throw e;
        }

        // The list is known to be non-null here, because size() returned at least 1.
        return getElements().get(nIndex);
    }

    /**
     * 要素のリストから要素を削除します。
     * 
     * 
     * @param nIndex int
     *   (E) 取り出す要素が格納されたARRAYリストのインデックス値
     * @return 指定要素
     * @throws CAdESParameterException
     *   (E) パラメータが不正
     */
    public final C remove(int nIndex) throws CAdESParameterException {
        int nSize = size();
        // The bounds check is the same as in get(); removing the last element leaves an empty
        // list, after which encode() and set() throw until add() is called again.
        if((nSize <  1) || CAdESUtil.isUnderXOverY(nIndex, 0, nSize-1)) {
            CAdESParameterException e = new CAdESParameterException(ERRMSG_03);
            CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_03, e);
            throw e;
        }

        // Removal shifts later elements down one index and returns the removed element.
        return getElements().remove(nIndex);
    }

    /**
     * 要素のリストの指定位置の要素を置き換えます。
     * 
     * 
     * @param nIndex int
     *   (E) 要素をセットするリストのインデックス値
     * @param cadesAttribute  要素の型
     *   (E) セットする要素
     * @return セットする前の要素
     * @throws CAdESCallingSequenceException
     *   (E) 呼び出し順序ミス
     * @throws CAdESParameterException
     *   (E) パラメータが不正
     */
    public final C set(int nIndex, C cadesAttribute) throws CAdESCallingSequenceException, CAdESParameterException {
        int nSize = size();
        // Unlike get() and remove(), an empty list here is a call-order error rather than a
        // parameter error.
        if(nSize < 1) {
        	String sErrMsg = CAdESUtil.concatenate(getConstructorTypeName(), END_OF_ERRMSG_05);
            CAdESCallingSequenceException e = new CAdESCallingSequenceException(sErrMsg);
            CAdESLogManager.getLogger().log(Level.SEVERE, sErrMsg, e);
            throw e;
        }
        
        // A null replacement is refused as well, so set() never puts null into the list.
        if(CAdESUtil.isNull(cadesAttribute) || CAdESUtil.isUnderXOverY(nIndex, 0, nSize-1)) {
            CAdESParameterException e = new CAdESParameterException(ERRMSG_03);
            CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_03, e);
            throw e;
        }

        // Returns the element that was at nIndex before the replacement.
        return getElements().set(nIndex, cadesAttribute);
    }
    
    /**
     * 要素のリストのサイズを返します。
     * 
     * 
     * @return 要素のリストのサイズ
     */
    public final int size() {
        // A null list means no decode and no add() has happened yet, and it is reported as size 0
        // rather than as an error.
        if(getElements() == null) {
            return 0;
        }
        return getElements().size();
    }

    
    //-----------------------------------------------------------------------------------
    // プロテクト/プライベートメソッド
    //-----------------------------------------------------------------------------------

    /**
     * コンストラクタの種類名を取得します。
     * 
     * 
     * @return コンストラクタの種類名
     */
    protected abstract String getConstructorTypeName();
    
    /**
     * ASN1Encoderを取得します。
     * 
     * 
     * @return ASN1Encoder
     */
    protected abstract ASN1Encoder getEncoder();

    /**
     * ASN.1情報を各要素の型にそってdecodeし、ARRAYリストの形で返します。
     * 
     * 
     * @param bEncoded byte[]
     *   (E) 本クラス固有のASN.1情報
     * @return 本クラス固有のデータのARRAYリスト型作成
     * @throws CAdESValidateException
     *   (E) 内部エラー発生時に投げられる
     * @throws CAdESParameterException
     *   (E) 引数が不正
     * @throws ASN1DecodingException
     *   (E) decode失敗
     * @throws ASN1EncodingException
     *   (E) encode失敗
     */
    protected abstract ArrayList<C> decodeToComponents(byte[] bEncoded) throws CAdESValidateException, CAdESParameterException,
        ASN1DecodingException, ASN1EncodingException;

    /**
     * 各要素のByte情報からASN.1情報を作成して返します。
     * 
     * 
     * @param vElements ARRAYリスト
     *   (E) 各データを格納したARRAYリスト
     * @return ASN.1情報
     * @throws CAdESValidateException
     *   (E) 内部エラー発生時に投げられる
     * @throws CAdESCallingSequenceException
     *   (E) メソッド呼び出し順序ミス
     * @throws ASN1DecodingException
     *   (E) decode失敗
     * @throws ASN1EncodingException
     *   (E) encode失敗
     */
    protected abstract byte[] encodeByComponents(ArrayList<C> vElements) throws CAdESValidateException,
        CAdESCallingSequenceException, ASN1DecodingException, ASN1EncodingException;

    /**
     * 要素の型の情報からインスタンスを生成して返します。
     * 
     * 
     * @param bEncoded byte[]
     *   (E) 要素のByte情報
     * @return 要素
     * @throws CAdESValidateException
     *   (E) 内部エラー発生時に投げられる
     * @throws CAdESParameterException
     *   (E) 引数が不正
     */
    protected abstract C decodeComponent(byte[] bEncoded) throws CAdESValidateException, CAdESParameterException;

    /**
     * 要素のByte情報を返します。   
     * 
     * 
     * @param component 要素の型
     *   (E) 要素の型
     * @return 要素のByte情報
     * @throws CAdESValidateException
     *   (E) 内部エラー発生時に投げられる
     * @throws CAdESCallingSequenceException
     *   (E) メソッド呼び出し順序ミス
     */
    protected abstract byte[] encodeComponent(C component) throws CAdESValidateException, CAdESCallingSequenceException;

    /**
     * 各要素を取得します。
     * 
     * 
     * @return 各要素の配列リスト
     */
    private ArrayList<C> getElements() {
        // Returns the live list, so changes made through it by add(), remove() and set() change
        // this object's state.
        return m_vElements;
    }
    
    /**
     * 各要素を設定します。
     * 
     * 
     * @param vElements リスト
     *   (E) 各要素の配列リスト(本抽象クラスの内容を継承先で理解して扱うようなことはしないため、要素のリストは引数が正しいものとみなす)
     */
    private void setElements(ArrayList<C> vElements) {
        // The reference is stored as given, without a copy or any check; it is called only from
        // the constructor and from add().
        m_vElements = vElements;
    }
    
}
