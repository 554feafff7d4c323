package jp.co.lorlalin.security.cades.validate;

import jp.co.lorlalin.security.cades.CAdESException;

/**
 * <strong>CAdESで定義されているASN.1スキーマに対応するデータオブジェクトインターフェース</strong><br>
 * データオブジェクト共通のインターフェースとしてencode()メソッドを定義する
 */
public interface CAdESObject {
    /**
     * <strong>オブジェクトをDERエンコードする</strong>
     * 
     * @return オブジェクトのエンコードデータ
     * @throws CAdESException 処理に失敗した場合
     */
    public byte[] encode() throws CAdESException;
}
