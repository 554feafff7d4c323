/*
 * Derives a string key from time-stamp token bytes by hashing them with SHA-256 and
 * Base64-encoding the digest, so identical token bytes always give the same key.
 */
package jp.co.lorlalin.security.xades.util;

import jp.co.lorlalin.xml.utils.codec.Base64;

/***********************************************************************
* ユニークキー算出クラス
*
* TSTokenからユニークなキーを算出する。
* 
* 
* クラス使用方法
* TSTokenUniqueKey.generate(byte[] bToken)
*/
public final class TSTokenUniqueKey {
    
    /***********************************************************************
    * インスタンスを作成しないためのprivateコンストラクタ
    */
    private TSTokenUniqueKey() {
    }
    
    /**
     * TSTokenのキーを生成します。
     * 引数が不正な場合はnullを返却します。
     * 
     * @param bTSToken TSToken化対象データ
     * @return TSTokenのSHA-256ハッシュをBase64エンコードした文字列
     */
    public static String generate(byte[] bTSToken){
        String sUniqueKey = null;
        // Null or empty input leaves the key null without hashing anything.
        if (bTSToken != null) {
            // This check also keeps the empty case away from Hash, which would return null for it
            // and pass that null to the encoder.
            if (bTSToken.length > 0) {
                //TSトークンのハッシュを計算
                final byte[] bTSTokenHash = Hash.generateSHA256(bTSToken);
                //ハッシュ値をBase64エンコード
                sUniqueKey = Base64.encode(bTSTokenHash);
            }
        }
        return sUniqueKey;
    }
}
