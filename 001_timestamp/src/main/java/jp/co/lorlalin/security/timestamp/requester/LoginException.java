/*
 * Checked exception for a failed TSA login, such as login receiving a user ID without a password
 * or the reverse.
 */
package jp.co.lorlalin.security.timestamp.requester;

/**
 * ログインに関する例外です。<br>
 * 
 *     
 */
public class LoginException
    extends Exception {

    /**
     * 直列化ID
     */
    static final long serialVersionUID = 20060510161610L;
        
    /**
     * コンストラクタ
     * 
     * @param strErrorMsg エラー・メッセージ
     */
    public LoginException(String strErrorMsg) {
        super(strErrorMsg);
    }
}
