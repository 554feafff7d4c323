/*
 * Supplies the library's fixed logging settings through the LogConstInterface getters: the
 * properties file name, a version string, and the package prefix used to pick the parent logger.
 * Each getter returns a static final constant, so every instance answers the same.
 */
package jp.co.lorlalin.security.pades.log;

import jp.co.lorlalin.security.ades.log.LogConstInterface;

/**
 * PAdESライブラリ固有のログ設定情報を提供する。PAdESLogManager からのみ利用されることを想定している。
 * PAdESLogConstは不変のオブジェクトとして存在しているため、Threadに対して安全である。
 *<p>
 * {@link LogConstInterface}を実装している。
 */

public  final class PAdESLogConst implements LogConstInterface{




    /** PAdESライブラリ用設定ファイル名　*/
    static final String LOG_PROPERTIES_FILE_NAME = "PAdESLogging.properties";

    /** ライブラリバージョン用文字列 */
    static final String LIB_VERSION = "PAdES-Ver.Z02-01";    //バージョン変更時に変更する。

    /**   親Loggerと判断するパッケージ名 */
    static final  String COMP_PARENT_PKG = "jp.co.lorlalin.security.pades";

    /**************************************
     * インタフェースメソッド
     **************************************/

     /** Loggingプロパティファイル名を返す。
      * @return Loggingプロパティファイル名*/
     public String getLogPropertiesFileName(){
         // The name has no directory part, so locating the file is left to whoever consumes this
         // interface.
         return LOG_PROPERTIES_FILE_NAME;
     }

     /** ライブラリのバージョン情報を返す
      * @return バージョン情報*/
     public String getVersion(){
         // The constant is returned as is, so a version change has to be made in LIB_VERSION
         // itself.
         return LIB_VERSION;
     }

     /** 親Loggerと判断するPKG名を返す。
      * @return PKG名*/
     public String getPackageFullNameForCompare(){
         return COMP_PARENT_PKG;
     }

}
