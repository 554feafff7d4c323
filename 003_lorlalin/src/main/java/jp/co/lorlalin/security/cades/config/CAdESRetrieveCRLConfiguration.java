/*
 * Connection settings for fetching CRLs; it adds a folder for saving retrieved CRLs on top of the
 * inherited proxy, timeout and key store settings.
 */
package jp.co.lorlalin.security.cades.config;

import jp.co.lorlalin.security.cades.CAdESParameterException;

/**
 * 動的取得したCRLの保存先に関する設定です。
 *
 */
public class CAdESRetrieveCRLConfiguration extends AbstractConnectionConfiguration {

    /**
     * 例外(予期していない値エラー)のエラーメッセージ文字
     */
	private static final String EX_MSG_001 = "動的取得したCRLの保存先フォルダが不正です。";

    /**
     * 取得したCRLの出力先（保存先）フォルダ(例:C:/crl )
     */
    private String m_sCRLOutputFolder = null;

    /**
     * 動的取得したCRLの保存先フォルダを設定します。
     *
     * <ul>
     *	<li> crlの出力先ディレクトリを指定してください。(例: C:/tmp/crl)
     * </ul>
     *
     * @param sFolder
     *            動的取得したCRLの保存先フォルダ
     *
     * @throws CAdESParameterException
     *             動的取得したCRLの保存先フォルダがnullの場合に発生します。
     */
    public final void setCRLOutputFolder(final String sFolder) throws CAdESParameterException {
        // The folder text is only checked by CAdESUtil.isNull; whether it exists or is writable is
        // not tested here, and a rejected value keeps the previous folder.
        checkParamString(sFolder, EX_MSG_001);
        m_sCRLOutputFolder = sFolder;
     }

    /**
     * 動的取得したCRLの保存先フォルダを取得します。
     *
     * @return 動的取得したCRLの保存先フォルダ
     */
    public final String getCRLOutputFolder() {
        return m_sCRLOutputFolder;
    }

    @Override
    public final String toString(){
        final StringBuilder buffer = new StringBuilder();
        buffer.append("[CAdESRetrieveCRLConfiguration:");

        buffer.append(" CRLOutputFolder: ");
        buffer.append(m_sCRLOutputFolder);

        // The parent's output, with its key store password masked, is nested inside these
        // brackets.
        buffer.append(super.toString());
        buffer.append("]");

        return buffer.toString();
    }
}
