package jp.co.lorlalin.security.toolkit.asn1;

import java.util.Date;
import java.util.Vector;

/**
 *  ASN.1 のデコードを行うインターフェースクラスです.
 *   
 */

public interface ASN1Decoder {

// ***** デコードメソッド *****

    //Integer -------------------------------------------

    /**
     *  Integer をデコードします.
     *
     *  @param     in      入力オクテット列
     *  @return    デコードした Integer のバイナリ形式
     *  @exception IllegalArgumentException 入力データが null の場合
     *  @exception ASN1DecodingException 規格に則ってデコードできなかった場合
     */
    public byte[] decodeInteger(byte[] in)
                                throws ASN1DecodingException;

    //set or Sequence -------------------------------------------

    /**
     *  Set をデコードします.
     *
     *  @param     in      入力オクテット列
     *  @return    Vector  デコード後のオブジェクトベクター
     *  @exception IllegalArgumentException 入力データが null の場合
     *  @exception ASN1DecodingException 規格に則ってデコードできなかった場合
     */
    public Vector decodeSet(byte[] in)
                                throws ASN1DecodingException;

    /**
     *  Sequence をデコードします.
     *
     *  @param     in       入力データ
     *  @return    Vector  デコード後のオブジェクトベクター
     *  @exception IllegalArgumentException 入力データが null の場合
     *  @exception ASN1DecodingException 規格に則ってデコードできなかった場合
     */
    public Vector decodeSequence(byte[] in)
                                throws ASN1DecodingException;

    //bitstring or string -------------------------------------------

    /**
     *  BitString をデコードします.
     *
     *  @param     in  入力オクテット列
     *  @return    BitString のバイナリ形式
     *  @exception IllegalArgumentException 入力データが null の場合
     *  @exception ASN1DecodingException 規格に則ってデコードできなかった場合
     */
    public byte[] decodeBitString(byte[] in)
                                  throws ASN1DecodingException;

    /**
     *  構造型の BitString をデコードします.<br>
     *
     *  @param     in  入力オクテット列
     *  @return    BitString のバイナリ形式
     *  @exception IllegalArgumentException 入力データが null の場合
     *  @exception ASN1DecodingException 規格に則ってデコードできなかった場合
     */
    public byte[] decodeStructuredBitString(byte[] in)
                                            throws ASN1DecodingException;

    /**
     *  String をデコードします.
     *
     *  @param     in  入力オクテット列
     *  @return    デコードした OCTET STRING
     *  @exception IllegalArgumentException 入力データが null の場合
     *  @exception ASN1DecodingException 規格に則ってデコードできなかった場合
     */
    public byte[] decodeString(byte[] in)
                               throws ASN1DecodingException;

    /**
     *  ObjectIdentifier をデコードします.
     *
     *  @param     in  入力オクテット列
     *  @return    ObjectIdentifier
     *  @exception IllegalArgumentException 入力データが null の場合
     *  @exception ASN1DecodingException 規格に則ってデコードできなかった場合
     */
    public String decodeObjectIdentifier(byte[] in)
                                         throws ASN1DecodingException;

    /**
     *  Date をデコードします.
     *  UTC と GeneralizedTime の違いで Date に変換します.
     *
     *  @param     in       入力オクテット列
     *  @param     tagNo    タグナンバー
     *  @return    Date
     *  @exception IllegalArgumentException 入力データが null の場合
     *  @exception ASN1DecodingException 規格に則ってデコードできなかった場合
     */
    public Date decodeTime(byte[] in, int tagNo)
                                   throws ASN1DecodingException;

    /**
     *  構造型の String をデコードします.<br>
     *
     *  @param     in      入力オクテット列
     *  @param     tagNo    タグナンバー
     *  @return    デコードした string のバイナリ形式
     *  @exception IllegalArgumentException 入力データが null の場合
     *  @exception ASN1DecodingException 規格に則ってデコードできなかった場合
     */
    public byte[] decodeStructuredString(byte[] in, byte tagNo)
        throws ASN1DecodingException;

    /**
     *  boolean をデコードします.
     *
     *  @param     in       入力データ
     *  @exception IllegalArgumentException 入力データが null の場合
     *  @exception ASN1DecodingException 規格に則ってデコードできなかった場合
     *  @return    true:ON    false:OFF
     */
    public boolean decodeBoolean( byte[] in )
                                  throws ASN1DecodingException ;

// ***** チェックメソッド *****

    /**
     *  長さフィールドが冗長に符号化されている場合に呼び出されます.
     *
     *  @exception ASN1DecodingException 規約で許可されていない場合
     */
    public void checkLengthRedundancy()
                                      throws ASN1DecodingException ;
    /**
     *  長さが不定長形式で符号化されている場合に呼び出されます.
     *
     *  @exception ASN1DecodingException 規約で許可されていない場合
     */
    public void checkUndefineLength()
                                    throws ASN1DecodingException;

}
