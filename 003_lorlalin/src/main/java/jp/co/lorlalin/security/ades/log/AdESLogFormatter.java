/*
 * Formats each java.util.logging record as one comma-separated line ending in the platform line
 * separator. The columns are date, time, level, calling class, calling method, source location,
 * version, message, exception text, parameters and the id of the formatting thread. When the
 * record does not name its source class or method, the formatter walks the current stack and takes
 * the first frame inside the base package or an optional upper library's package. initUpperLibInfo
 * and setBasePackageName set fields that format reads. Because format is synchronized, the two
 * private SimpleDateFormat instances are never used by two threads at once.
 */
package jp.co.lorlalin.security.ades.log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * ログのフォーマッタ
 * 　　以下のようなCSV形式で出力される
 * 　　　日付,時刻,レベル,呼び出し元クラス名,呼び出し元メソッド名,呼び出し元行番号,
 * 　　　上位ライブラリバージョン(本ライブラリのバージョン),ログメッセージ,例外メッセージ,引数,スレッドID
 */
public final class AdESLogFormatter extends Formatter {

    // Public Methods
    /**
     * ＜上位ライブラリ情報を初期化する＞  ※formatメソッドの前に呼び出されることを想定しているが、そうでなかった場合、以下の現象となる。
     * ・パッケージ名、バージョン情報が未設定の場合、呼び出し元情報として「本ライブラリ」（ＡｄｅｓＬｉｂ）の情報のみを出力する。
     * ・パッケージ名、バージョン情報が設定されている場合、呼び出し元として指定された上位ライブラリの情報と、本ライブラリの情報を出力する。
     * @param sUpperPkgName パッケージ名
     * @param sLibVersion ライブラリバージョン
     */
    public void initUpperLibInfo(String sUpperPkgName, String sLibVersion) {

        // 上位ライブラリ情報が指定されているかどうかの状態を設定する
        m_fHasUpperLibInfo = (sUpperPkgName != null) || (sLibVersion != null);
        // 上位ライブラリのパッケージ名を設定する
        m_sUpperPackageName = sUpperPkgName;
        // 上位ライブラリのバージョン情報を設定する
        m_sUpperLibVersion = sLibVersion;
    }

    /**
     * ＜指定されたログレコードを整形する＞
     * @param oLogRecord 　ログレコード
     * @return String　整形後のログメッセージ
     */
    @Override
    public synchronized String format(LogRecord oLogRecord) {

        // 前提条件を確認する
        if (oLogRecord == null) {
            // A null record yields null instead of a line, and no field is read or changed.
            return null;
        }

        // ログレコードの時刻情報を日付オブジェクトに格納する
        Date oLogDate = new Date(oLogRecord.getMillis());

        // ログ出力のメッセージ文字列を格納するバッファを用意する
        StringBuffer sbMessage = new StringBuffer(LOG_RECORF_BUFFER_LENGTH);
        // フォーマット後のメッセージを格納する一時退避領域
        String sTempMessage = null;
        
        // 日付（yyyy/MM/dd）を出力する
        sbMessage.append(m_oDayFormat.format(oLogDate));
        // 区切り文字を格納する
        sbMessage.append(SEPARATOR_COLUMN);

        // 時刻（HH:mm:ss.SSS）を出力する
        sbMessage.append(m_oTimeFormat.format(oLogDate));
        // 区切り文字を格納する
        sbMessage.append(SEPARATOR_COLUMN);

        // ログレベルを出力する
        sbMessage.append(oLogRecord.getLevel().getName());
        // 区切り文字を格納する
        sbMessage.append(SEPARATOR_COLUMN);

        // 呼び出し元クラス名を出力する
        sbMessage.append(getCalledClassName(oLogRecord));
        // 区切り文字を格納する
        sbMessage.append(SEPARATOR_COLUMN);

        // 呼び出し元メソッド名を出力する
        sbMessage.append(getCalledMethodName(oLogRecord));
        // 区切り文字を格納する
        sbMessage.append(SEPARATOR_COLUMN);

        // 呼び出し元行情報と呼び出し元ファイル情報を出力する
        sbMessage.append(getCalledLineNumber());
        // 区切り文字を格納する
        sbMessage.append(SEPARATOR_COLUMN);

        // 上位ライブラリ情報が指定されている場合　且つ　その上位ライブラリのバージョン情報が設定されている場合、バージョン情報を出力する
        if (hasUpperLibInfo() && (getUpperVersion() != null)) {
            // 上位ライブラリバージョン(本ライブラリのバージョン)を出力する
            sbMessage.append(getUpperVersion());
            // Example: with upper version "2.1" the column becomes "2.1(" + VERSION + ")".
            // hasUpperLibInfo is true when either the package or the version was given, so the
            // separate getUpperVersion check sends a package-only setup to the else branch.
            sbMessage.append(FMT_LEFT_PARENTHESIS);
            // 本ライブラリのバージョン
            sbMessage.append(VERSION);
            sbMessage.append(FMT_RIGHT_PARENTHESIS);
        } else {
            // 本ライブラリのバージョンを出力する
            sbMessage.append(VERSION);
        }
        // 区切り文字を格納する
        sbMessage.append(SEPARATOR_COLUMN);
        
        // 該当ログのメッセージ文字列を出力する
        // 該当ログのメッセージ文字列がある場合
        sTempMessage = formatMessage(oLogRecord);
        // formatMessage localizes the record's message and fills in its parameters, and can return
        // null when there is no message; StringBuffer.append then writes the text null.
        // convertLFToPipe replaces CRLF and LFCR pairs before single CR or LF, so "a\r\nb" becomes
        // "a | b" rather than two substitutes.
        if (sTempMessage != null) {
            // 改行文字を規定文字列に置換したメッセージを出力する
            sTempMessage = convertLFToPipe(sTempMessage);
        }
        // 出力
        sbMessage.append(sTempMessage);
        // 区切り文字を格納する
        sbMessage.append(SEPARATOR_COLUMN);

        // 例外メッセージを出力する
        // 該当ログに例外情報が含まれている場合
        if (oLogRecord.getThrown() != null) {
            // 改行文字を規定文字列に置換したメッセージを出力する
            sbMessage.append(convertLFToPipe(oLogRecord.getThrown().toString()));
        }
        
        // The exception column stays empty when no throwable is attached; only the throwable's
        // toString, its class name and message, is written, never its stack trace.
        sbMessage.append(SEPARATOR_COLUMN);
        
        // 引数を出力する
        // 該当ログに引数が含まれている場合
        if (oLogRecord.getParameters() != null) {
            // Parameters are listed here even when formatMessage has already substituted them into
            // the message, so a value can appear twice on one line.
            formatParameters(oLogRecord, sbMessage);
        }
        // Without parameters this column is empty, and an empty array gives []. The thread id that
        // follows belongs to the thread running format, not to the thread id stored in the
        // LogRecord.
        sbMessage.append(SEPARATOR_COLUMN);
        
        // スレッドIDを出力する
        sbMessage.append(Thread.currentThread().getId());
        // 最後に改行を格納する
        sbMessage.append(SEPARATOR_LINE);

        // 整形後のメッセージを返却する
        return sbMessage.toString();
    }

    // Protected Methods
    /**
     * ＜基準パッケージ名を設定する＞
     * @param sBasePackageName 基準パッケージ名を設定する
     */
    protected void setBasePackageName(String sBasePackageName) {
        
    	// 前提条件の確認を行う
        if ((sBasePackageName == null) || (sBasePackageName.length() == 0)) {
            // A null or empty name is ignored and the previous base package, initially
            // COMP_PARENT_PKG, stays in effect. An empty prefix would otherwise match every
            // non-empty class name in comparePackageName.
            return;
        }
        
        // 基準パッケージ名を設定する
        m_sBasePackageName = sBasePackageName;
    }

    // Private Methods
    /**
     * 改行文字を規定文字に変換する
     * @param sTarget 　変換対象
     * @return String 　変換後文字列
     */
    private String convertLFToPipe(String sTarget) {

        // 改行コードがオブジェクトに含まれる場合、「|」に変更する
        return sTarget.replaceAll(LOCAL_CRLF_OR_LFCR, FMT_SUBSTITUTE).replaceAll(LOCAL_LF_OR_CR, FMT_SUBSTITUTE);
    }

    /**
     * ＜指定された単一引数を整形する＞
     * @param sMessage 　整形後の出力文字列
     * @param oParam 　対象引数オブジェクト
     */
    private void formatParameter(StringBuffer sMessage, Object oParam) {

        // 左角括弧を出力する
        sMessage.append(FMT_LEFT_SQUARE_BRACKET);

        // 引数が存在する場合
        if (oParam != null) {
            // 引数の文字列を出力する
            String sParam = oParam.toString();
            // 本文字列の長さが　0 より大きい場合
            if (sParam.length() > 0) {
            	// 本文字列を出力する
                sMessage.append(convertLFToPipe(sParam));
            } else {
            	// フォーマットのNONE値を出力する
                sMessage.append(FMT_NON_VALUES);
            }
        } else {
        	// Null 値を出力する
            sMessage.append(FMT_NULL);
        }
        // 右角括弧を出力する
        sMessage.append(FMT_RIGHT_SQUARE_BRACKET);
    }

    /**
     * <p> 指定されたログレコードの引数を整形する</p>
     * @param oLogRecord 　ログレコード
     * @param sMessage 　整形後の文字列
     */
    private void formatParameters(LogRecord oLogRecord, StringBuffer sMessage) {

        // 引数の（オブジェクト配列）を取得する
        Object[] oParams = oLogRecord.getParameters();
        // 引数情報を取得する
        int nParamsCount = oParams.length;

        // 左角括弧を出力する
        sMessage.append(FMT_LEFT_SQUARE_BRACKET);

        // Each element gets its own brackets inside one outer pair. Parameters {"a", null, ""}
        // give [[a][null][""]]; an object whose toString is empty prints two quote marks, and a
        // null element prints null.
        for (int i = 0; i < nParamsCount; i++) {
            // 引数分繰り返す
            // インデックスに該当する引数を出力する
            formatParameter(sMessage, oParams[i]);
        }
        // 右角括弧を出力する
        sMessage.append(FMT_RIGHT_SQUARE_BRACKET);
    }

    /**
     * ＜呼び出し元クラス名を取得する＞
     * @param oLogRecord ログレコードオブジェクト
     * @return String クラス名
     */
    private String getCalledClassName(LogRecord oLogRecord) {

    	// 呼び出し元クラス名を空にする
        String sCalledClassName = null;
        // 前提条件を確認する
        if (oLogRecord.getSourceClassName() != null) {
            // ログレコードに保持されている呼び出し元クラス名を使用する（ログ出力時に呼び出し元クラス名を明示的に指定した場合）
            sCalledClassName = oLogRecord.getSourceClassName();
        } else {
            // 「自らが扱う名前空間名」配下の、直近呼び出しクラス名(FQDN)を取得する
            StackTraceElement element = getCalledElement();

            // 上記取得結果が存在する場合
            if ((element != null) && (element.getClassName() != null)) {
                // 該当のスタックレコードから取得したクラス名(FQDN)にセットする
                sCalledClassName = element.getClassName();
            } else {
                // Fallback when no stack frame matches: index 3 - 3 is 0, the top frame of the
                // attached throwable. If there is no throwable either, null is returned and the
                // class column shows the text null.
                if (oLogRecord.getThrown() != null) {
                    // ログのスローアブルがある場合、スローアブル上の最上位の呼び出し元クラス名(FQDN)を取得する
                    StackTraceElement oElement = oLogRecord.getThrown()
                        .getStackTrace()[STACK_CHECK_START_INDEX - STACK_CHECK_START_INDEX];

                    // スローアブルから取得したクラス名(FQDN)をセットする
                    sCalledClassName = oElement.getClassName();
                }
            }
        }
        // A name given explicitly in the record always wins over the stack search, so the stack
        // walk only runs when the logger could not supply a source class.
        return sCalledClassName;
    }

    /**
     * ＜呼び出し元クラスを取得する＞
     * 本クラスのロガーを経由して取得されたログ出力について、最初にこのクラスを呼び出したクラス特定する
     * 必ず本クラスを呼び出すロガークラスの呼び出し孫階層よりもー１の階層位置からチェックする
     * 対象：自らが扱う名前空間（ライブラリが格納されているパッケージ）内のログ出力のみ取得する
     * @return StackTraceElement 呼び出しクラスのスタックトレースエレメントオブジェクト
     */
    private StackTraceElement getCalledElement() {

        // スタックトレースを出力準備
        Throwable t = new Throwable();
        // スタックトレースエレメント配列を取得する
        StackTraceElement[] oArrayST = t.getStackTrace();

        // スタックトレースエレメント配列の出現件数を取得する
        int nSTCount = oArrayST.length;

        // 本ライブラリの場合は 0、上位ライブラリが存在する場合は 上位ライブラリのパッケージ長にセットする
        int nPkgNameLength = 0;
        // Each call builds a fresh Throwable, so the stack is walked up to three times per record,
        // for the class, method and location columns. Scanning starts at index 3, which in the
        // usual chain skips getCalledElement, the getter that called it, and format. Those frames
        // would otherwise match, because this class's own package begins with the default base
        // package. The first later frame whose class name starts with the base or upper prefix is
        // returned.
        if (getUpperPackageFullNameForCompare() != null) {
            // The length stays 0 when no upper package is set; it is then unused, because the
            // upper comparison repeats the same null check. comparePackageName is a plain
            // character-prefix test that requires the class name to be strictly longer than the
            // prefix: with prefix p.q, p.q.R matches but p.q does not. The matched frame also
            // gives the location column, such as (Name.java:107), or (Unknown Source) when no
            // frame matches or it has no file name.
            nPkgNameLength = getUpperPackageFullNameForCompare().length();
        }
        // 本クラスが受け持つ対象ライブラリの名前空間長を取得（算出）する
        int nAdESPkgNameLength = m_sBasePackageName.length();

        // 各種 初期化
        // 要素保持用
        StackTraceElement oSt = null;
        // 比較文字列用一時退避領域
        String sCompTemp = null;

        // 該当取得件数分繰り返す
        for (int i = STACK_CHECK_START_INDEX; i < nSTCount; i++) {
            // 対象のスタックトレースの値を退避する
            oSt = oArrayST[i];
            // 対象のスタックトレースのクラス名を退避する
            sCompTemp = oSt.getClassName();

            // 本クラス又は上位ライブラリで保持されているパッケージ名と比較し一致する場合
            if (comparePackageName(sCompTemp, m_sBasePackageName, nAdESPkgNameLength) || ((getUpperPackageFullNameForCompare() != null)
                && comparePackageName(sCompTemp, getUpperPackageFullNameForCompare(), nPkgNameLength))) {
                // 一致項目を返却する
                return oSt;
            }
        }
        // 該当なしの場合は NULL を返却する
        return null;
    }

    /**
     * 指定されたパッケージ名を比較する
     * @param sClassFullName チェック対象の完全修飾クラス名
     * @param sComparePkgName 比較元のパッケージ名
     * @param nComparePkgNameLength 比較元のパッケージ名の文字列長（事前に取得しておく）
     * @return boolean true：パッケージ名が等しい false：パッケージ名は等しくない
     */
    private boolean comparePackageName(String sClassFullName, String sComparePkgName,
        int nComparePkgNameLength) {

        // チェック対象のクラス名の文字列がある場合
        if ((sClassFullName != null) && (sClassFullName.length() > nComparePkgNameLength)) {
            // 比較文字列該当文字列の切り出しを行う
            String sSubString = sClassFullName.substring(0, nComparePkgNameLength);
            // 切り出し結果がパッケージ名が等しい場合
            if (sComparePkgName.compareTo(sSubString) == 0) {
                // 等しい
                return true;
            }
        }
        // 上記以外の場合は「不一致」としてfalseを返却する
        return false;
    }

    /**
     * ＜ログ出力処理呼び出し元の行情報を取得する＞
     * @return String 呼び出し元ファイル位置文字列
     */
    private String getCalledLineNumber() {

        // メソッドを呼び出しているクラス名を取得する
        StackTraceElement oElement = getCalledElement();

        // 該当データを取得できた場合
        if ((oElement != null) && (oElement.getFileName() != null)) {
            // データ保持用に文字列バッファ生成
            StringBuffer sb = new StringBuffer(FORMAT_BUFFER_LEN);
            // 左括弧を格納する
            sb.append(FMT_LEFT_PARENTHESIS);
            // 当該ファイル名を格納する
            sb.append(oElement.getFileName());
            // 区切り文字を格納する
            sb.append(FMT_COLON);
            // 当該行情報を格納する
            sb.append(oElement.getLineNumber());
            // 右括弧を格納する
            sb.append(FMT_RIGHT_PARENTHESIS);
            // 上記文字列を返却する
            return sb.toString();
        }
        // 取得できない場合はUnknownを返却する
        return FMT_UNKNOWN_SOURCE;
    }

    /**
     * ＜呼び出し元メソッド名を取得する＞
     * @param oLogRecord ログレコードオブジェクト
     * @return String メソッド名
     */
    private String getCalledMethodName(LogRecord oLogRecord) {

    	// 呼び出し元メソッド名を空にする
        String sCalledMethodName = null;
        // 前提条件を確認する
        if (oLogRecord.getSourceMethodName() != null) {
            // ログレコードに保持されている呼び出し元メソッド名を使用する（ログ出力時に呼び出し元メソッド名を明示的に指定した場合）
            sCalledMethodName = oLogRecord.getSourceMethodName();
        } else {
            // 「自らが扱う名前空間名」配下の、直近呼び出しメソッド名を取得する
            StackTraceElement element = getCalledElement();
            // 上記取得結果が存在する場合
            if ((element != null) && (element.getMethodName() != null)) {
                // 該当のスタックレコードから取得したメソッド名にセットする
                sCalledMethodName = element.getMethodName();
            } else {
                // Same throwable fallback as for the class column: frame 0 of the attached
                // throwable supplies the method name.
                if (oLogRecord.getThrown() != null) {
                    // ログのスローアブルがある場合、スローアブル上の最上位の呼び出し元メソッドを取得する
                    StackTraceElement oElement =oLogRecord.getThrown().getStackTrace()
                        [STACK_CHECK_START_INDEX - STACK_CHECK_START_INDEX];
                    // スローアブルから取得したメソッド名をセットする
                    sCalledMethodName = oElement.getMethodName();
                }
            }
        }
        // A found name is wrapped as [name], for example [validateCore]. A null stays unwrapped,
        // so the method column then shows the text null.
        if (sCalledMethodName != null) {
            // 1つでも有効な場合は[  ]を出力させる
            StringBuffer sb = new StringBuffer(FORMAT_BUFFER_LEN);
            // 左角括弧を出力する
            sb.append(FMT_LEFT_SQUARE_BRACKET);
            // メソッド名文字列を格納する
            sb.append(sCalledMethodName);
            // 右角括弧を出力する
            sb.append(FMT_RIGHT_SQUARE_BRACKET);
            // 出力文字列を待避する
            sCalledMethodName = sb.toString();
        }
        // 呼び出しメソッドは返却する、上記で何もセットされていなければ 最初の null が、有効でれば 括弧付き文字列を返却させる
        return sCalledMethodName;
    }

    /**
     * ＜上位ライブラリのパッケージ名を取得する＞
     * @return String 上位ライブラリのパッケージ名、上位ライブラリが設定されていなければnullを返す
     */
    private String getUpperPackageFullNameForCompare() {
        
    	// 上位ライブラリのパッケージ名を返却する
        return m_sUpperPackageName;
    }

    /**
     * ＜上位ライブラリのバージョン情報を取得する＞
     * @return String 上位ライブラリのバージョン情報を表す文字列、設定されていなければnullを返す
     */
    private String getUpperVersion() {
        
    	// 上位ライブラリのバージョン情報を返却する
        return m_sUpperLibVersion;
    }

    /**
     * ＜上位ライブラリが設定されているかを取得する＞
     * @return boolean true：上位ライブラリが設定済 false：上位ライブラリが未設定
     */
    private boolean hasUpperLibInfo() {
        
    	// 上位ライブラリを設定済かどうかの状態を返す
        return m_fHasUpperLibInfo;
    }

    // Variables
    /** 日付出力フォーマッター */
    private SimpleDateFormat m_oDayFormat = new SimpleDateFormat(FORMAT_DAY);
    /** 時刻出力フォーマッター */
    private SimpleDateFormat m_oTimeFormat = new SimpleDateFormat(FORMAT_TIME);

    /** 本クラスが管理するパッケージ名 */
    private String m_sBasePackageName = COMP_PARENT_PKG;
    /** 上位ライブラリ有りフラグ（true：上位ライブラリあり false：上位ライブラリなし） */
    private boolean m_fHasUpperLibInfo;
    /** 上位ライブラリ パッケージ名 */
    private String m_sUpperPackageName;
    /** 上位ライブラリ バージョン情報 */
    private String m_sUpperLibVersion;

    // Constants
    /** ステックトレースの取得開始位置*/
    private static final int STACK_CHECK_START_INDEX = 3;
    /** 出力日フォーマット */
    private static final String FORMAT_DAY = "yyyy/MM/dd";
    /** 出力時刻フォーマット */
    private static final String FORMAT_TIME = "HH:mm:ss.SSS";
    /** ログ出力用バッファ長 */
    private static final int LOG_RECORF_BUFFER_LENGTH = 512;
    /** 小括弧左 */
    private static final String FMT_LEFT_PARENTHESIS = "(";
    /** 小括弧右 */
    private static final String FMT_RIGHT_PARENTHESIS = ")";
    
    /** 大カッコ左 */
    private static final String FMT_LEFT_SQUARE_BRACKET = "[";
    /** 大カッコ右 */
    private static final String FMT_RIGHT_SQUARE_BRACKET = "]";

    /** 置換文字 */
    private static final String FMT_SUBSTITUTE = " | ";
    /** null値の表記 */
    private static final String FMT_NULL = "null";
    /** 空文字列の表記 */
    private static final String FMT_NON_VALUES = "\"\"";
    /** 改行文字（CR+LF または LF+CR）を表す正規表現記述 */
    private static final String LOCAL_CRLF_OR_LFCR = "\r\n|\n\r";
    /** 単一文字の改行文字（CR または LF）を表す正規表現記述 */
    private static final String LOCAL_LF_OR_CR = "\n|\r";
    /** 呼び出し元を特定できなかった場合の未知ソース表記 */
    private static final String FMT_UNKNOWN_SOURCE = "(Unknown Source)";
    /** 「ファイル」「行」の区切り文字 */
    private static final String FMT_COLON = ":";
    /** 一時バッファの初期サイズ */
    private static final int FORMAT_BUFFER_LEN = 64;
    /** システムの改行文字 */
    private static final String SEPARATOR_LINE = System.getProperty("line.separator");
    /** 区切り文字 */
    private static final char SEPARATOR_COLUMN = ',';
    
    /** バージョン情報 */
    private static final String VERSION = "AdES-Ver.A00-02";
    /** 基準パッケージ名 */
    private static final String COMP_PARENT_PKG = "jp.co.lorlalin.security.ades";
}
