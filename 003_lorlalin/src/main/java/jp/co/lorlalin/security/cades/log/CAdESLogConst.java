/*
 * Supplies the shared logging layer, through LogConstInterface, with the CAdES logging properties
 * file name, library version string and package name. Each getter returns a fixed string constant,
 * so every instance gives the same answers and holds no state.
 */
package jp.co.lorlalin.security.cades.log;

import jp.co.lorlalin.security.ades.log.LogConstInterface;

/**
 * CAdES アプリケーション定数クラス
 *
 * <p>
 * ログに出力する文字列で使用する定数を定義する。
 * </p>
 *
 * @see jp.co.lorlalin.security.ades.log.LogConstInterface
 */
public final class CAdESLogConst implements LogConstInterface {

    /**
     * ログ設定プロパティファイル
     */
    static final String LOG_PROPERTIES_FILE_NAME = "CAdESLogging.properties";
    /**
     * ライブラリバージョン
     */
    static final String LIB_VERSION = "CAdES-Ver.C01-02";
    /**
     * 比較用パッケージ名
     */
    static final String COMP_PARENT_PKG = "jp.co.lorlalin.security.cades";

    /**
     * ログ設定プロパティファイル名を取得します。
     * @return ログ設定プロパティファイル名
     */
    public String getLogPropertiesFileName() {
        return LOG_PROPERTIES_FILE_NAME;
    }

    /**
     * ライブラリバージョンを取得します。
     * @return ライブラリバージョン
     */
    public String getVersion() {
        return LIB_VERSION;
    }

    /**
     * 比較用パッケージ名を取得します。
     * @return 比較用パッケージ名
     */
    public String getPackageFullNameForCompare() {
        // Returned unchanged; the constant is package-private, so classes in this package can also
        // read it directly without an instance.
        return COMP_PARENT_PKG;
    }
}
