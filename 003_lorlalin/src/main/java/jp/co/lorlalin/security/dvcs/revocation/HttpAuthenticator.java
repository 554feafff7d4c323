/*
 * Supplies proxy credentials when the JDK authentication machinery asks for them: setProxyAuth
 * stores user, PIN and domain, and getPasswordAuthentication builds a PasswordAuthentication from
 * them for proxy challenges only.
 */
package jp.co.lorlalin.security.dvcs.revocation;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * クラス名 : HttpAuthenticator
 * 処理概要 : 認証付プロクシ情報を保持し、認証情報を Java に設定する。
 */
class HttpAuthenticator extends Authenticator {

    /* (非 Javadoc)
     * プロクシ認証に使用するドメインID、ログインIDの区切り文字
     */
    private static final String DELIM = "\\";

    /**
     * プロクシユーザのログインID
     */
    private String m_sProxyUser;

    /**
     * プロクシユーザのログインPIN
     */
    private String m_sProxyUserPIN;

    /**
     * プロクシユーザのドメインID
     */
    private String m_sProxyUserDomain;

    @Override
    public final PasswordAuthentication getPasswordAuthentication() {
        // Server challenges get null, so only proxy authentication is answered.
        if (getRequestorType() == RequestorType.PROXY) {
            // Without a user no credentials are offered, even if a PIN or domain is set.
            if (DownloadUtil.isEmpty(m_sProxyUser)) {
                return null;
            }

            StringBuffer oBuf = new StringBuffer();
            if (!DownloadUtil.isEmpty(m_sProxyUserDomain)) {
                oBuf.append(m_sProxyUserDomain);
                oBuf.append(DELIM);
            }
            oBuf.append(m_sProxyUser);

            char[] sPIN = null;
            // A null or empty PIN becomes an empty array, so the constructor always gets a
            // non-null array.
            if (DownloadUtil.isEmpty(m_sProxyUserPIN)) {
                sPIN = new char[0];
            } else {
                sPIN = m_sProxyUserPIN.toCharArray();
            }

            PasswordAuthentication oAuth =
                new PasswordAuthentication(oBuf.toString(), sPIN);

            return oAuth;
        }
        return null;
    }

    /**
     * <p>説明:プロキシ認証情報設定</p>
     * @param sUser プロキシ認証情報：プロクシユーザのログインID
     * @param sPIN プロキシ認証情報：プロクシユーザのPIN
     * @param sDomain プロキシ認証情報：プロクシユーザのドメインID
     */
    public final void setProxyAuth(String sUser, String sPIN, String sDomain) {
        m_sProxyUser = sUser;
        m_sProxyUserPIN = sPIN;
        m_sProxyUserDomain = sDomain;
    }

}
