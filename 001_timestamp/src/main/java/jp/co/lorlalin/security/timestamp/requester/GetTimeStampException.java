/*
 * Checked exception for a failed timestamp fetch, carrying the provider-prefixed message and, when
 * set, the underlying failure as its cause.
 */
package jp.co.lorlalin.security.timestamp.requester;

/**
 * タイムスタンプ取得に関する例外です。<br>
 * <p>
   
 */
public class GetTimeStampException
    extends Exception {

    /**
     * 直列化ID
     */
    static final long serialVersionUID = 20060510161515L;

    /**
     * コンストラクタ
     * 
     * @param sErrorMsg エラー・メッセージ
     */
    public GetTimeStampException(String sErrorMsg) {
        super(sErrorMsg);
    }

}
