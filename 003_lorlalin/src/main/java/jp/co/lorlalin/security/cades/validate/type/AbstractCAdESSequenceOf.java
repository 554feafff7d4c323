/*
 * Binds the shared single-component container to an ASN.1 SEQUENCE OF. Decoding splits the BER
 * bytes into elements with ASN1SequenceOf and passes each element, re-encoded on its own, to the
 * subclass's decodeComponent. Encoding goes the other way: each element from encodeComponent is
 * wrapped as an ASN1Any, and the whole sequence is encoded with the subclass's getEncoder. The
 * base class calls both methods, so a concrete subclass supplies only the per-element conversion
 * and the outer encoder.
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
import jp.co.lorlalin.security.toolkit.asn1.ASN1SequenceOf;

/** 
 * ASN.1 SequenceOfの抽象クラスです。
 */

public abstract class AbstractCAdESSequenceOf<C> extends AbstractSingleComponentConstructorType<C> implements CAdESObject {
    
    //-----------------------------------------------------------------------------------
    // 定数の定義
    //-----------------------------------------------------------------------------------

    /**
     * コンストラクタの種類名です。
     */
    private static final String CONSTRUCTOR_TYPE_NAME = "ASN.1 SequenceOf";

    /**
     * エラーメッセージ：ASN.1 SequenceOfの要素が存在しません
     */
    private static final String ERRMSG_04 = "ASN.1 SequenceOfの要素が存在しません";

    
    //-----------------------------------------------------------------------------------
    // コンストラクタ
    //-----------------------------------------------------------------------------------

    /**
     * コンストラクタ。
     * 
     */
    public AbstractCAdESSequenceOf() {
        // Leaves the element list unset, so size() is 0 and encode() fails until add() has been
        // called at least once.
        super();
    }

    /**
     * コンストラクタ。
     * 
     * 
     * @param bEncoded byte[]
     *   (E) BER符号化されたASN.1 SequenceOf
     * @exception CAdESParameterException
     *   (E) 引数が不正
     * @exception CAdESValidateException
     *   (E) 内部エラー発生時に投げられる
     */
    public AbstractCAdESSequenceOf(byte[] bEncoded) throws CAdESValidateException, CAdESParameterException {
        // The base constructor rejects null, then calls decodeToComponents and setElements, and
        // turns ASN.1 toolkit exceptions into CAdESValidateException.
        super(bEncoded);
    }

    
    //-----------------------------------------------------------------------------------
    // プロテクトメソッド
    //-----------------------------------------------------------------------------------

    /**
     * ASN.1 SequenceOfの各要素をdecodeし、ArrayListに格納して返します。
     * 
     * 
     * @param bEncoded byte[]
     *   (E) BER符号化されたASN.1 SequenceOf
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

        // ASN.1 SequenceOfに分解
        ASN1SequenceOf oSequenceOf = new ASN1SequenceOf(bEncoded, new ASN1BERDecoder());
        int nSize = oSequenceOf.size();
        
        // A SEQUENCE OF with no elements is refused here, so a decoded instance always holds at
        // least one element, which is also what encode() requires.
        if(nSize <= 0) {
            CAdESValidateException e = new CAdESValidateException(ERRMSG_04);
            CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_04, e);
            throw e;
        }
        
        // List index i holds the element decoded from position i of the sequence, so the encoded
        // order is kept.
        ArrayList<C> vElements = new ArrayList<C>(nSize);
        for(int i=0;i<nSize;i++) {
            // Re-encoding the element gives decodeComponent the complete BER bytes of just that
            // one element rather than the whole sequence.
            vElements.add(decodeComponent(oSequenceOf.elementAt(i).encode(new ASN1BEREncoder())));
        }

        return vElements;
    }

    /**
     * ASN.1 SequenceOfのByte情報を各要素から作成して返します。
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
        ASN1SequenceOf oSequenceOf = new ASN1SequenceOf();
        for(int i=0;i<nSize;i++) {
            // The bytes from encodeComponent are parsed again as BER here, so they must be a valid
            // single BER element; a parse failure raises ASN1DecodingException, which encode()
            // reports as an encode failure.
            oSequenceOf.addElement(new ASN1Any(encodeComponent(vElements.get(i)), new ASN1BERDecoder()));
        }

        return oSequenceOf.encode(getEncoder());
    }

    /**
     * コンストラクタの種類名を取得します。
     * 
     * 
     * @return コンストラクタの種類名
     */
    @Override
    protected final String getConstructorTypeName() {
        // The base class puts this name at the start of its decode and encode error messages.
        return CONSTRUCTOR_TYPE_NAME;
    }

}
