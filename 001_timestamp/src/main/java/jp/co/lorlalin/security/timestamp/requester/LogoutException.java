/*
 * Checked exception declared by logout, which GeneralHttpTSRequester declares with an empty body
 * and so never throws there.
 */
package jp.co.lorlalin.security.timestamp.requester;

/**
 * ログアウトに関する例外です。<br>
 * 
 *     
 */
public class LogoutException extends Exception {
    /**
     * 直列化ID
     */
    static final long serialVersionUID = 20060510161645L;
    
    /**
     * コンストラクタ
     * 
     * @param strErrorMsg エラー・メッセージ
     */
    public LogoutException(String strErrorMsg) {
        super(strErrorMsg);
    }
}
