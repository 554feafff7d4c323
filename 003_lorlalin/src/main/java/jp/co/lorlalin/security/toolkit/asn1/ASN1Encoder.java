package jp.co.lorlalin.security.toolkit.asn1;

import java.util.Date;
import java.util.Vector;

/**
 *  ASN.1 のエンコードを行うインターフェースクラスです.
 *   
 */

public interface ASN1Encoder {

// ***** エンコードメソッド *****

    //Integer ---------------------------

    /**
     *  Integer をエンコードします.
     *
     *  @param     in       入力オクテット列
     *  @param     out      出力オクテット列
     *  @param     outOffset 出力オクテットオフセット
     *  @return    エンコードしたバイト数
     *  @exception IllegalArgumentException 入力値、出力バッファが null の場合
     *  @exception ASN1EncodingException 規格に則ってエンコードできなかった場合
     */
    public long encodeInteger(byte[] in, byte[] out, int outOffset)
           throws ASN1EncodingException;

    /**
     *  Integerエンコード時のエンコード後サイズを返します.
     *
     *  @param  in 入力データ
     *  @return エンコード後のデータのサイズ
     */
    public long getEncodeLengthInteger( byte[] in );

    //set or Sequence ----------------------------------------

    /**
     *  Sequence をエンコードします.
     *
     *  @param     in       入力オブジェクトベクター
     *  @param     out      出力オクテット列
     *  @param     outOffset 出力オクテットオフセット
     *  @return    エンコードしたバイト数
     *  @exception IllegalArgumentException 入力値、出力バッファが null の場合
     *  @exception ASN1EncodingException 規格に則ってエンコードできなかった場合
     */
    public long encodeSequence( Vector in, byte[] out, int outOffset )
           throws ASN1EncodingException;

    /**
     *  Sequenceエンコード時のエンコード後サイズを返します.<br>
     *
     *  @param  in 入力データ
     *  @return エンコード後のデータのサイズ
    */
    public long getEncodeLengthSequence( Vector in );

    /**
     *  Set と SetOf をエンコードします.
     *
     *  @param     in      入力オブジェクトベクター
     *  @param     out     出力バッファ
     *  @param     offset  出力バッファオフセット
     *  @return    エンコードしたバイト数
     *  @exception IllegalArgumentException 入力値、出力バッファが null の場合
     *  @exception ASN1EncodingException 規格に則ってエンコードできなかった場合
     */
    public long encodeSet(Vector in, byte[] out, int offset)
                                                throws ASN1EncodingException;

    /**
     *  Set と SetOf エンコード時のエンコード後サイズを返します.
     *
     *  @param in 入力データ
     *  @return エンコード後のデータのサイズ
    */
    public long getEncodeLengthSet(Vector in);

    //bitstring----------------------------

    /**
     *  BitString をエンコードします.
     *
     *  @param     in      入力 BitString
     *  @param     unusedBit 最終バイトの未使用ビット数
     *  @param     out     出力オクテット列
     *  @param     outOffset 出力オクテットオフセット
     *  @return    エンコードしたバイト数
     *  @exception IllegalArgumentException 入力データが null の場合
     *  @exception ASN1EncodingException  規格に則ってエンコードできなかった場合
     */
    public long encodeBitString( byte[] in, int unusedBit,
                                 byte[] out, int outOffset)
                                 throws ASN1EncodingException;

    /**
     *  BitString エンコード時のエンコード後サイズを返します.<br>
     *
     *  @param in 入力データ
     *  @return  エンコード後のデータのサイズ
     */
    public long getEncodeLengthBitString( byte[] in );

    //String------------------------------

    /**
     *  String をエンコードします.
     *
     *  @param     in        入力 String
     *  @param     out       出力オクテット列
     *  @param     outOffset 出力オクテットオフセット
     *  @return    エンコードしたバイト数
     *  @exception IllegalArgumentException 入力データが null の場合
     *  @exception ASN1EncodingException 規格に則ってエンコードできなかった場合
     */
    public long encodeString( byte[] in, byte[] out, int outOffset )
           throws ASN1EncodingException;

    /**
     *  String エンコード時のエンコード後サイズを返します.
     *
     *  @param in 入力データ
     *  @return エンコード後のデータのサイズ
     */
    public long getEncodeLengthString( byte[] in );

    //ObjectIdentifyer---------------------------

    /**
     *  ObjectIdentifier をエンコードします.
     *
     *  @param     in        入力 String
     *  @param     out       出力オクテット列
     *  @param     outOffset 出力オクテットオフセット
     *  @return    エンコードしたバイト数
     *  @exception IllegalArgumentException 入力データが null の場合
     *  @exception ASN1EncodingException 規格に則ってエンコードできなかった場合
     */
    public long encodeObjectIdentifier(
            String in , byte[] out , int outOffset)
                                       throws ASN1EncodingException;

    /**
     *  ObjectIdentifier エンコード時のエンコード後サイズを返します.
     *
     *  @param  in 入力データ
     *  @return エンコード後のデータのサイズ
     */
    public long getEncodeLengthObjectIdentifier( String in );

    //complicated encode ---------------------

    /**
     *  EXPLICIT タグ付けされた ASN1Object をエンコードします.
     *
     *  @param     in 入力オブジェクト
     *  @param     out 出力オクテット列
     *  @param     outOffset 出力オクテットオフセット
     *  @return    エンコードしたバイト数
     *  @exception IllegalArgumentException in が null の場合
     *  @exception ASN1EncodingException 規格に則ってエンコードできなかった場合
     */
    public long encodeExplicit( ASN1Object in,
                                byte[] out, int outOffset)
                                 throws ASN1EncodingException;

    /**
     *  EXPLICIT タグ付けされた ASN1Object エンコード時のエンコード後サイズを返します.
     *
     *  @param in 入力データ
     *  @return エンコード後のデータのサイズ
     */
    public long getEncodeLengthExplicit( ASN1Object in );

    /**
     *  boolean をエンコードします.
     *
     *  @param  in      入力データ
     *  @param  out     出力データ
     *  @param  offset  出力データオフセット
     *  @return エンコードしたバイト数
     *  @exception ASN1EncodingException 規格に則ってエンコードできなかった場合
     */
    public long encodeBoolean( boolean in, byte[] out, int offset )
                                 throws ASN1EncodingException;

    /**
     *  BOOLEAN エンコード時のエンコード後サイズを返します.
     *
     *  @param in 入力データ
     *  @return エンコード後のデータのサイズ
     */
    public long getEncodeLengthBoolean( boolean in );

    //any encode ---------------------

    /**
     *  Any をエンコードします.
     *
     *  @param     in       入力データ
     *  @param     out      出力データ
     *  @param     outOffset 出力オフセット
     *  @return    エンコードしたバイト数
     *  @exception IllegalArgumentException 入力データが null の場合
     *  @exception ASN1EncodingException 規格に則ってエンコードできなかった場合
     */
    public long encodeAny( byte[] in , byte[] out , int outOffset)
                               throws ASN1EncodingException;

    /**
     *  Any値エンコード時のエンコード後サイズを返します.
     *
     *  @param incurrent 入力データ
     *  @return エンコード後のデータのサイズ
     */
    public long getEncodeLengthAny( byte[] incurrent );

    //time

    /**
     *  UTCTime をエンコードします.
     *
     *  @param in 入力データ
     *  @param out 出力データ
     *  @param offset  出力バッファオフセット
     *  @param properflag  フラグ
     *  @return エンコードしたバイト数
     *  @exception IllegalArgumentException  入力値が null の場合
     *  @exception ASN1EncodingException 規格に則ってエンコードできなかった場合
     */
    public long encodeUTCTime(Date in , byte[] out,
                                int offset , boolean properflag)
                                throws ASN1EncodingException;

    /**
     *  GeneralizedTime をエンコードします.
     *
     *  @param in 入力データ
     *  @param out 出力データ
     *  @param offset  出力バッファオフセット
     *  @param proper  フラグ
     *  @return エンコードしたバイト数
     *  @exception IllegalArgumentException 入力値が null の場合
     *  @exception ASN1EncodingException 規格に則ってエンコードできなかった場合
     */
    public long encodeGeneralizedTime( Date in , byte[] out ,
                                         int offset , boolean proper)
                                        throws ASN1EncodingException;

    /**
     *  UTCTIMEエンコード時のエンコード後サイズを返します.
     *
     *  @param in 入力データ
     *  @param properflag  フラグ
     *  @return エンコード後のデータのサイズ
     */
    public long getEncodeLengthUTCTime( Date in, boolean properflag );

    /**
     *  GENERALIZEDTIMEエンコード時のエンコード後サイズを返します.
     *
     *  @param in 入力データ
     *  @param properflag  フラグ
     *  @return エンコード後のデータのサイズ
    */
    public long getEncodeLengthGeneralizedTime(
            Date in, boolean properflag );

    //implicit

    /**
     * Implicitの入力データをエンコードするときのデータサイズを算出します.<br>
     *
     *  @param in 入力データ
     *  @return エンコード後のデータのサイズ
     */
    public long getEncodeLengthImplicit( ASN1Object in );

    /**
     *  ASN1Implicitをエンコードします.
     *
     *  @param in 入力データ
     *  @param out 出力データ
     *  @param offset 出力データオフセット
     *  @return エンコードしたバイト数
     *  @exception IllegalArgumentException 入力値、出力バッファが null の場合
     *  @exception ASN1EncodingException 規格に則ってエンコードできなかった場合
     */
    public long encodeImplicit(ASN1Object in , byte[] out, int offset)
                                throws ASN1EncodingException ;
}
