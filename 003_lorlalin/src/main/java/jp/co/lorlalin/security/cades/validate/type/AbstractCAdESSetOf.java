/*
 * Binds the shared single-component container to an ASN.1 SET OF. Decoding splits the BER bytes
 * with ASN1SetOf and passes each element's own re-encoded bytes to the subclass's decodeComponent.
 * Encoding wraps each subclass-encoded element as an ASN1Any, adds it to a new ASN1SetOf and
 * encodes the set with getEncoder. The base class constructor and encode() are the only callers,
 * so a subclass supplies just the element conversion and the outer encoder.
 */
package jp.co.lorlalin.security.cades.validate.type;

import java.util.ArrayList;
import java.util.logging.Level;

import jp.co.lorlalin.security.cades.CAdESCallingSequenceException;
import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;
import jp.co.lorlalin.security.cades.log.CAdESLogManager;
import jp.co.lorlalin.security.cades.validate.CAdESObject;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Any;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BEREncoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1EncodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1SetOf;

/** 
 * ASN.1 SetOfの抽象クラスです。
 */

public abstract class AbstractCAdESSetOf<C> extends AbstractSingleComponentConstructorType<C> implements CAdESObject {

    //-----------------------------------------------------------------------------------
    // 定数の定義
    //-----------------------------------------------------------------------------------
    
    /**
     * コンストラクタの種類名です。
     */
    private static final String CONSTRUCTOR_TYPE_NAME = "ASN.1 SetOf";

    /**
     * エラーメッセージ：ASN.1 SetOfの要素が存在しません
     */
    private static final String ERRMSG_04 = "ASN.1 SetOfの要素が存在しません";
    
    
    //-----------------------------------------------------------------------------------
    // コンストラクタ
    //-----------------------------------------------------------------------------------
    
    /**
     * コンストラクタ。
     * 
     */
    public AbstractCAdESSetOf() {
        // The element list stays unset, so size() returns 0 until add() is called, and encode()
        // throws in the meantime.
        super();
    }

    /**
     * コンストラクタ。
     * 
     * 
     * @param bEncoded byte[]
     *   (E) BER符号化されたASN.1 SetOf
     * @exception CAdESParameterException
     *   (E) 引数が不正
     * @exception CAdESValidateException
     *   (E) 内部エラー発生時に投げられる
     */
    public AbstractCAdESSetOf(byte[] bEncoded) throws CAdESValidateException, CAdESParameterException {
        // The base constructor checks for null, decodes through decodeToComponents and wraps ASN.1
        // exceptions as CAdESValidateException.
        super(bEncoded);
    }

    
    //-----------------------------------------------------------------------------------
    // プロテクトメソッド
    //-----------------------------------------------------------------------------------
    
    /**
     * ASN.1 SetOfの各要素をdecodeし、ArrayListに格納して返します。
     * 
     * 
     * @param bEncoded byte[]
     *   (E) BER符号化されたASN.1 SetOf
     * @return ArrayList<C>
     *   (E) 各要素を格納したArrayList
     * @throws ASN1DecodingException
     *   (E) decode失敗
     * @throws ASN1EncodingException
     *   (E) encode失敗
     */
    @Override
    protected final ArrayList<C> decodeToComponents(byte[] bEncoded) throws CAdESValidateException, CAdESParameterException,
        ASN1DecodingException, ASN1EncodingException {
        
        // ASN.1 SetOfに分解
        ASN1SetOf oSetOf = new ASN1SetOf(bEncoded, new ASN1BERDecoder());
        int nSize = oSetOf.size();

        // An empty SET OF is refused, which keeps a decoded instance at one element or more, the
        // same minimum that encode() and set() enforce.
        if(nSize <= 0) {
            CAdESValidateException e = new CAdESValidateException(ERRMSG_04);
            CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_04, e);
            throw e;
        }
        
        // The list follows the order in which elementAt returns the set's members; index i in the
        // list is member i.
        ArrayList<C> vElements = new ArrayList<C>(nSize);
        for(int i=0;i<nSize;i++) {
            // Each member is encoded again on its own, so decodeComponent receives one complete
            // BER element and never the enclosing set.
            vElements.add(decodeComponent(oSetOf.elementAt(i).encode(new ASN1BEREncoder())));
        }

        return vElements;
    }

    /**
     * ASN.1 SetOfのByte情報を各要素から作成して返します。
     * 
     * 
     * @param vElements ArrayList<C>
     *   (E) 各要素を格納したArrayList
     * @return Byte情報
     * @throws ASN1DecodingException
     *   (E) decode失敗
     * @throws ASN1EncodingException
     *   (E) encode失敗
     */
    @Override
    protected final byte[] encodeByComponents(ArrayList<C> vElements) throws CAdESValidateException, CAdESCallingSequenceException,
        ASN1DecodingException, ASN1EncodingException {
        
        int nSize = vElements.size();
        ASN1SetOf oSetOf = new ASN1SetOf();
        for(int i=0;i<nSize;i++) {
            // The ASN1Any parses encodeComponent's bytes as BER, so they must form exactly one
            // valid element; otherwise the resulting ASN1DecodingException surfaces from encode()
            // as a CAdESValidateException.
            oSetOf.addElement(new ASN1Any(encodeComponent(vElements.get(i)), new ASN1BERDecoder()));
        }

        return oSetOf.encode(getEncoder());
    }

    /**
     * コンストラクタの種類名を取得します。
     * 
     * 
     * @return コンストラクタの種類名
     */
    @Override
    protected final String getConstructorTypeName() {
        // The base class prefixes this name to its error messages.
        return CONSTRUCTOR_TYPE_NAME;
    }

}
