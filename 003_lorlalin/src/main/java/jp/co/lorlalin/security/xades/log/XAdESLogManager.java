/*
 * Provides one process-wide Logger for the library, built on first request and cached in a static
 * field until removeInstance clears it. On construction, it finds a properties file named
 * XAdESLibLogging.properties, matched case-insensitively, in the first directory that holds one
 * among the JVM class path and the CLASSPATH and classpath environment variables; if none is
 * found, it uses the copy bundled beside this class. When a file is found, any of seven known keys
 * it lacks are filled from the bundled copy, the merged set is written back to an in-memory stream
 * and reloaded. The handlers key then decides which file and console handlers are attached, and
 * the file handler's formatter is loaded by class name, falling back to XAdESLogFormatter when
 * loading fails or the type is not supported.
 */
package jp.co.lorlalin.security.xades.log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.XMLFormatter;

/**
 * XAdES Library 用 Logger クラス
 * 
 * 各ロガーは Properties ファイルを使用し、ログフォーマット、ログの出力レベル、ログハンドラのオンオフを行い、
 * ログの出力先、ログの出力形式は Handler、Formatter で実施する。
 * 
 */
public final class XAdESLogManager extends Logger {
    /**
     * ロガー名 XAdESライブラリ用ロガーのロガー名
     */
    private static final String XADES_LOGGER_NAME = "XAdESLibLogger";
    
    /**
     * XAdESライブラリ用プロパティファイルのパス
     */
    protected static final String LOG_PROPERTIES_FILE_NAME = "XAdESLibLogging.properties";
    
    /**
     * XAdESライブラリのバージョン
     */
    protected static final String XADES_LIB_VERSION = "Ver.Z02-00-RC3";
    
    /**
     * XAdESライブラリのLoggerインスタンス XAdESライブラリ用ロガーのインスタンス格納
     */
    private static XAdESLogManager m_oMySelf;
    
    /**
	 * JVMのシステムプロパティ(#1)
	 * {@value}
	 */
	private static final String JAVA_CLASS_PATH = "java.class.path";
    
    /**
	 * 環境変数classpathキー名(#2)
	 */
	private static final String CLASSPATH = "classpath";
    
    /**
     * classpathデリミタ
     */
    private static final String DELIMITER = System.getProperty("path.separator");
    
    /**
     * ダブルクオテーション
     */
    private static final String DQUOETE = "\"";
    
    /**
     * プロパティファイル キー名
     * プロパティファイルのキー名(Logger level)
     */
    private static final String KEY_LEVEL = ".level";
    /**
     * プロパティファイル キー名
     * プロパティファイルのキー名(Handlers)
     */
    private static final String KEY_HANDLERS = "handlers";
    /**
     * プロパティファイル キー名
     * java.util.logging.FileHandlerハンドラクラス名
     */
    private static final String FILE_HANDLER = "java.util.logging.FileHandler";
    /**
     * プロパティファイル キー名
     * java.util.logging.ConsoleHandlerハンドラクラス名
     */
    private static final String CONSOLE_HANDLER = "java.util.logging.ConsoleHandler";
    
    /**
     * プロパティファイルのキー名(FileHandler filePattern)
     */
    private static final String KEY_FILE_PATTERN = "java.util.logging.FileHandler.pattern";
    /**
     * プロパティファイルのキー名(FileHandler limit)
     */
    private static final String KEY_FILE_LIMIT = "java.util.logging.FileHandler.limit";
    
    /**
     * プロパティファイルのキー名(FileHandler count)
     */
    private static final String KEY_FILE_COUNT = "java.util.logging.FileHandler.count";
    /**
     * プロパティファイルのキー名(FileHandler formatter)
     */
    private static final String KEY_FILE_FORMATTER = "java.util.logging.FileHandler.formatter";
    /**
     * プロパティファイルのキー名( FileHandler append)
     */
    private static final String KEY_FILE_APPEND = "java.util.logging.FileHandler.append";
    
    /*
     * エラーメッセージ
     */
    /**
     * 内蔵プロパティファイルが見つからない場合
     */
    private static final String ERR_MSG_001 = "が見つかりません。";
    
    /**
     * 未サポートのログハンドルの代わりにConsoleHandlerで実施する場合
     */
    private static final String ERR_MSG_002 =
        "ConsoleHandlerを使用して、ログ出力を実施します。"
        + "Propertiesファイルには、FileHandler または ConsoleHander を 指定してください。";
    
    /**
     * 未サポートのログハンドルが指定されている場合
     */
    private static final String ERR_MSG_003 = "未サポートのログハンドルが指定されています。";
    
    /**
     * 想定外のFormatterのため未対応
     */
    private static final String ERR_MSG_004 = "想定外のFormatterのため未対応です。";
    
    /**
     * ライブラリ標準フォーマットでログ出力
     */
    private static final String ERR_MSG_005 = "ライブラリ標準フォーマットでログ出力を実施します。";
    
    /**
     * ロガーインスタント
     */
    private static final String TRC_MSG_001 = "Loggerインスタンスを取得しました。";
    
    /**
     * 左括弧
     */
    private static final String FMT_LEFT_PARENTHESIS = "(";
    /**
     * 右括弧
     */
    private static final String FMT_RIGHT_PARENTHESIS = ")";
    
    
    /**
     * XAdESライブラリ用ロガーを取得する。
     * @return XAdESLogManagerクラスのインスタンス
     */
    public static synchronized Logger getLogger() {
    	// All no-argument callers share one logger under XADES_LOGGER_NAME.
    	return getLogger(XADES_LOGGER_NAME);
    }
    
    /**
     * ロガーインスタンスを作成する。
     * @param sLogName ロガー名
     * @return XAdESLogManagerクラスのインスタンス
     */
    public static synchronized Logger getLogger(final String sLogName) {
    	// Null or empty names return null without creating or caching a logger.
    	if ((sLogName == null) || (sLogName.length() == 0)) {
    		return null;
    	}
    	
    	
    	// Once an instance is cached, it is returned whatever name is passed; the name matters
    	// only on first creation or after removeInstance.
    	XAdESLogManager result = getMySelf();
    	
    	if (result == null) {
    		// The null resource bundle name means messages are logged as given, without lookup.
    		result = new XAdESLogManager(sLogName, null);
    		// Loggerインスタンスを取得しました。（ロガーLevelがFINEST以上の場合、出力します。)
    		if (result.isLoggable(Level.FINEST)) {
    			StringBuffer sb = new StringBuffer();
    			sb.append(TRC_MSG_001);
    			sb.append(FMT_LEFT_PARENTHESIS);
    			sb.append(sLogName);
    			sb.append(FMT_RIGHT_PARENTHESIS);
    			
    			result.log(Level.FINEST, sb.toString());
    		}
    	
    		// The instance is cached only after configuration and the trace message, inside a
    		// synchronized method, so concurrent first callers cannot build two instances.
    		setMySelf(result);
    	}
    
    	
    	return result;
        
    }
    
    /**
     * XAdESLogManagerクラスのインスタンスを削除
     */
    protected static void removeInstance() {
        // The next getLogger call builds a fresh instance and rereads the properties; loggers
        // already handed out keep their handlers.
        setMySelf(null);
    }
    
    /**
     * ロガーインスタンス取得
     * @return ロガー
     */
    private static XAdESLogManager getMySelf() {
    	return m_oMySelf;
    }
    
    /**
     * ロガーインスタンス設定
     * @param oMySelf ロガー
     */
    private static void setMySelf(final XAdESLogManager oMySelf) {
		m_oMySelf = oMySelf;
	}
    
    /*
     * Javaロガークラス相当の処理
     */
    /**
     * コンストラクター
     * @param sLogName ロガー名
     * @param sResourceBundleName リソースバンドル名
     */
    protected XAdESLogManager(
    		final String sLogName,
    		final String sResourceBundleName) {
        super(sLogName, sResourceBundleName);
      //プロパティ設定反映
        try {
            // The stream holds either the merged file settings or the bundled defaults; a missing
            // bundled file surfaces here as FileNotFoundException.
            addHandlerFromProperties(
                generateProperties(getPropertiesInputStream())
                );
        } catch (IOException e) {
            // Any I/O failure is only printed, so the logger is still returned, possibly with no
            // handlers and no level set.
            e.printStackTrace();
        }
    }
    
    /**
     * JUL標準プロパティクラスからログハンドラの設定
     * @param oProp Propertiesクラス
     * @throws IOException 入出力例外
     */
    private void addHandlerFromProperties(final Properties oProp) throws IOException {
        
        // handlers is a comma-separated list, and each entry is trimmed and compared
        // case-insensitively with the two supported class names.
        String[] sHandlerArray = oProp.getProperty(KEY_HANDLERS).split(",");
        int nHandlerCount = sHandlerArray.length;
        Handler   oHandler = null;
        boolean   fAppend  = true;
        String    sHandler = null;
        String    sFilePattern;
        int       nLimit   = 0;
        int       nCount   = 0;
        Level     level    = null;
        
        for (int i = 0; i < nHandlerCount; i++) {
            // 貼り付け方式の為、ハンドラーキーの前後にブランクが存在する場合 Trim() で対応
            sHandler = sHandlerArray[i].trim();
            // ハンドラークラスの判定ロジック 大文字・小文字の判定を無視「大文字・小文字を区別せず」に違いの数を確認
            if (FILE_HANDLER.compareToIgnoreCase(sHandler) == 0) {
                // The file handler's pattern, limit, count and append values are read from the
                // merged properties; limit and count must parse as integers, or a
                // NumberFormatException stops configuration.
                sFilePattern  = oProp.getProperty(KEY_FILE_PATTERN);
                 
                nLimit        = Integer.parseInt(oProp.getProperty(KEY_FILE_LIMIT));
                nCount        = Integer.parseInt(oProp.getProperty(KEY_FILE_COUNT));
                // Only the value false, in any letter case, turns appending off; any other value
                // keeps the default of true.
                if ("false".compareToIgnoreCase(oProp.getProperty(KEY_FILE_APPEND)) == 0) {
                    fAppend   = false;
                }
                // FileHandler opens its file here, so a bad pattern or an unwritable folder raises
                // IOException back to the constructor.
                oHandler      = new FileHandler(sFilePattern, nLimit, nCount, fAppend);
     
                setFormatter(oProp.getProperty(KEY_FILE_FORMATTER), oHandler);
                
                                
                // Only the file handler gets the .level value; console handlers keep their own
                // default level.
                level         = getLevel(oProp);
                oHandler.setLevel(level);
                
            } else if (CONSOLE_HANDLER.compareToIgnoreCase(sHandler) == 0) {
                oHandler = new ConsoleHandler();                
            } else { //warning
                // An unknown entry is reported on standard error and replaced with a console
                // handler, so every entry still adds one handler.
                printError("未サポートのログハンドルが指定されています。(" + sHandler + ")");
                printError(ERR_MSG_002);
                oHandler = new ConsoleHandler();    
            }
            // super.addHandler is called directly; repeated entries in the list add repeated
            // handlers.
            super.addHandler(oHandler);
        }
        // The logger level is the level read for the file handler; when no file handler is listed
        // it stays null, and setLevel(null) makes the logger inherit its parent's level.
        super.setLevel(level);
    }
    
    /**
     * 内蔵プロパティと環境変数プロパティを比較し、未設定項目に対し内蔵プロパティの設定値を反映する。
     * @param oEnvStream 環境変数読み込みステーム
     * @param oDefStream 内蔵プロパティステーム
     * @return 仮ステーム (自身をクローズ、環境適用させる仮ステームを作成する。)
     * @throws IOException 入出力例外
     */
    private InputStream editPropertiesInputStream(
            final InputStream oEnvStream,
                final InputStream oDefStream)
                    throws IOException {
        InputStream oEditStream = null;
        // A null environment stream means no file was found on any path, so only the bundled
        // defaults are used.
        if (oEnvStream != null) {
            // Both sources are read fully into memory, which also closes the original streams.
            Properties oEnvProp = generateProperties(generateByteArrayStream(oEnvStream));
            Properties oDefProp = generateProperties(generateByteArrayStream(oDefStream));
            ByteArrayOutputStream oEditOutStream = new ByteArrayOutputStream();
            
            // propert name: handlers
            editProperty(oEnvProp, oDefProp, KEY_HANDLERS);
            // primary Logger: primary.level=
            editProperty(oEnvProp, oDefProp, KEY_LEVEL);
            // File handlaer pattern: java.util.logging.FileHandler.pattern 
            editProperty(oEnvProp, oDefProp, KEY_FILE_PATTERN);
            // File Handlaer limit: java.util.logging.FileHandler.limit 
            editProperty(oEnvProp, oDefProp, KEY_FILE_LIMIT);
            // File Handlaer count: java.util.logging.FileHandler.count
            editProperty(oEnvProp, oDefProp, KEY_FILE_COUNT);
            // File Handlaer Formatter: java.util.logging.FileHandler.formatter
            editProperty(oEnvProp, oDefProp, KEY_FILE_FORMATTER);
            // File Handlaer append: java.util.logging.FileHandler.append
            editProperty(oEnvProp, oDefProp, KEY_FILE_APPEND);
            
            
            // 編集したプロパティからストリームを作成する。
            oEnvProp.store(oEditOutStream, null);
            // The merged Properties is written and reread as a stream because the caller's chain
            // takes an InputStream.
            oEditStream = new ByteArrayInputStream(oEditOutStream.toByteArray());
        } else {
            // The bundled stream is copied into memory so the resource stream is closed before
            // returning.
            oEditStream = generateByteArrayStream(oDefStream);
        }
        return oEditStream;
    }
    
    /**
     * 内部プロパティと環境変数情報を比較し無い場合に追加する。
     * @param oEnvProp 環境プロパティ
     * @param oDefProp デフォルトプロパティ
     * @param sKey プロパティーキー文字列
     */
    private void editProperty(
            final Properties oEnvProp,
                final Properties oDefProp,
                    final String sKey) {
                        
        String sWorkValue = null;
        // A key already present in the environment properties is left as is, even if its value is
        // empty.
        sWorkValue = oDefProp.getProperty(sKey);
        if (oEnvProp.getProperty(sKey) == null) {
            oEnvProp.setProperty(sKey, sWorkValue);
        }
    }
    
    /**
     * 入力ステームを入力としたバイトアレイステームを作成する。
     * @param oInStream 入力ステーム(元のステーム) 
     * @return バイトアレイステーム
     * @throws IOException 入出力例外
     */
    private ByteArrayInputStream generateByteArrayStream(final InputStream oInStream) throws IOException {
        ByteArrayInputStream stream = null;
        try {
            // The buffer size comes from available(), and a single read call fills it.
            final int size = oInStream.available();
            final byte[] buffer = new byte[size];
            oInStream.read(buffer);
            stream = new ByteArrayInputStream(buffer);
        } finally {
            // The source stream is always closed here, even when reading fails, so callers must
            // not use it again.
            if (oInStream != null) {
                oInStream.close();
            }
        }
        
        return stream;
    }
    
    /**
     * Propertiesオブジェクトを設定する。
     * @param oStream ステーム
     * @return Propertiesオブジェクト
     * @throws IOException 入出力例外
     */
    private Properties generateProperties(final InputStream oStream) throws IOException {
        Properties oProp = new Properties();
        oProp.load(oStream);
        return oProp;
    }
    
    /**
     * デフォルトプロパティファイルをJarファイル内より取得する。
     * @return LogManager.getLogger()用プロパティステーム
     */
    private InputStream getDefaultProperties() throws FileNotFoundException {
        InputStream oDefaultInputStream = null;
        
        // The resource name has no leading slash, so it is resolved relative to this class's
        // package.
        oDefaultInputStream = getClass().getResourceAsStream(LOG_PROPERTIES_FILE_NAME);
        
        // A missing bundled file is an error here, unlike a missing external file, which only
        // returns null.
        if (oDefaultInputStream == null) {
            throw new FileNotFoundException(LOG_PROPERTIES_FILE_NAME + ERR_MSG_001);
        }
        return oDefaultInputStream;
    }
    
    /**
     * 環境変数で指定されたフォルダから対象ファイルを検索する。
     * [環境変数]Classpath/XAdESライブラリロガー用プロパティファイル
     * @return 環境変数 ロガープロパティ内容ステーム
     */
    private InputStream getEnvProperties() {
        
        InputStream oPropertyStream = null;
        
        String[] sFiles = (String[]) null;
        
        // The filter accepts only names equal to LOG_PROPERTIES_FILE_NAME, ignoring case.
        XAdESLogPropertiesFileNameFilter oFilter = new XAdESLogPropertiesFileNameFilter();
        
        String sClassPath = getClassPath();
        
        if (sClassPath != null) {
            
            
            // StringTokenizer skips empty tokens, so a trailing or doubled delimiter from
            // getClassPath produces no empty path.
            StringTokenizer token = new StringTokenizer(sClassPath, DELIMITER);
            ArrayList<File> list = new ArrayList<File>();
            File file = null;
            
            while (token.hasMoreTokens()) {
                
                String sFolderNameTemp = token.nextToken();
                
                // One leading and one trailing double quote are removed separately, so a path
                // quoted on one side only is also handled.
                if (sFolderNameTemp.startsWith(DQUOETE)) {
                    sFolderNameTemp = sFolderNameTemp.substring(1, sFolderNameTemp.length());
                }
                if (sFolderNameTemp.endsWith(DQUOETE)) {
                    sFolderNameTemp = sFolderNameTemp.substring(0, sFolderNameTemp.length() - 1);
                }
                
                file = new File(sFolderNameTemp);
                
                // Jar files and missing entries are dropped; only existing directories are
                // searched.
                if (file.isDirectory()) {
                    
                    list.add(file);
                    
                }
                
            }
            
            int nFolderSize = list.size();
            File[] oFolderList = new File[list.size()];
            oFolderList = list.toArray(oFolderList);
            
            // Directories are tried in class-path order, and the search stops at the first file
            // that opens.
            for (int i = 0; i < nFolderSize && oPropertyStream == null; i++) {
                
                // More than one name can pass the case-insensitive filter in a single directory;
                // the first one that opens is used.
                sFiles = oFolderList[i].list(oFilter);
                
                for (int j = 0; j < sFiles.length; j++) {
                    try {
                        oPropertyStream =
                                new FileInputStream(new File(oFolderList[i], sFiles[j]));
                        // 1つめのファイルを開けた時点で終了する。
                        break;
                    } catch (IOException e) {
                        // A file that fails to open is reported and the search goes on to the next
                        // name or directory.
                        e.printStackTrace();
                        oPropertyStream = null;
                    }
                }
                
            }
            
        }
        return oPropertyStream;
    }
    
   
    /**
     * [環境変数]Classpath
     * 実行環境のclasspathと環境変数のclasspathをデリミタで連結した文字列
     * @return Classpath文字列(いずれも無い場合 null)
     */
    private String getClassPath() {
        // Order of the result is the java.class.path property, then CLASSPATH, then classpath; for
        // example, a;b with CLASSPATH c on a system where the delimiter is a semicolon gives
        // a;b;c; and the final delimiter is harmless to the tokenizer.
        StringBuilder    sBuilder     = new StringBuilder();
        // (3)環境変数より classpathの定義を取得(大文字)
        String sClassPathUpper = System.getenv(CLASSPATH.toUpperCase());
        // (2)環境変数より classpathの定義を取得(小文字)
        String sClassPathLower = System.getenv(CLASSPATH);
        String sClassPath      = null;
        // (1)実行環境より取得したclasspath
        String sClassPathParam = System.getProperty(JAVA_CLASS_PATH);
        
        if (hasPath(sClassPathParam)) {
            sBuilder.append(sClassPathParam);
            sBuilder.append(DELIMITER);
        }
        
        if (hasPath(sClassPathUpper)) {
            sBuilder.append(sClassPathUpper);
            sBuilder.append(DELIMITER);
        }
        
        if (hasPath(sClassPathLower)) {
            sBuilder.append(sClassPathLower);
        }
        
        // With all three sources missing or empty, null is returned and no external file is
        // searched for.
        if (sBuilder.length() > 0) {
            sClassPath = sBuilder.toString();
        }
        
        return sClassPath;
    }
    
    /**
     * プロパティのログレベルを取得する。(無効な値の場合 INFO)
     * @param oProp Propertiesクラス
     * @return ログレベル
     */
    private Level getLevel(final Properties oProp) {
        
        Level oLevel = null;
        
        // Level names are uppercased first, so fine and FINE both parse; Level.parse also accepts
        // numeric values.
        String sKey = oProp.getProperty(KEY_LEVEL).toUpperCase();
        try {
            oLevel = Level.parse(sKey);
        } catch (IllegalArgumentException e) {
            
            printError("無効なレベルが指定されました(" + sKey + ")。 デフォルトレベル(INFO)で続行します。");
            e.printStackTrace();
            // Any value Level.parse rejects falls back to INFO after a message on standard error.
            oLevel = Level.parse("INFO");
            
        }
        return oLevel;
        
    }
    
    /**
     * プロパティステームの取得
     * @return プロパティファイルが複数存在する場合は先頭を採用する。
     * 一つも無い場合は、JAR内から取得する。(JAR内にも存在しない場合 FileNotFoundException)
     * @throws IOException 入出力例外
     */
    private InputStream getPropertiesInputStream() throws IOException {
        // The external stream is looked up before the bundled one is opened, and the bundled file
        // is required even when an external file exists.
        return editPropertiesInputStream(getEnvProperties(), getDefaultProperties());
    }
    
    /**
     * Configuration problems go to standard error because the logger itself may not be ready to
     * report them.
     */
    private void printError(final String sErrorMsg) {
        System.err.println(sErrorMsg);
    }
    
    /**
     * Formatterクラスの設定を行う。
     * @param sClassName Formatterクラス名
     * @param oHandler Handlerクラス
     */
    private void setFormatter(final String sClassName, final Handler oHandler) {
        try {
            // The formatter class must be visible to this class's loader and have a public
            // no-argument constructor.
            ClassLoader oClassLoader = getClass().getClassLoader();
            // Formatterのインスタンス生成
            final Object o = oClassLoader.loadClass(sClassName).newInstance();
            
            // formatter名の判定
            if (o instanceof XAdESLogFormatter) {
                // A loaded XAdESLogFormatter is used as is, keeping its default base package name.
                setupXAdESLogFormatter(oHandler, (XAdESLogFormatter) o);
            
            } else if (o instanceof SimpleFormatter) {
                // Formatter名が java.util.logging.SimpleFormatter の場合
                oHandler.setFormatter((SimpleFormatter) o);
            } else if (o instanceof XMLFormatter) {
                // Formatter名が java.util.logging.XMLFormatter　の場合
                oHandler.setFormatter((XMLFormatter) o);
            } else { //warning
                // それ以外のFormatter名の場合
                printError("想定外のFormatterのため未対応です。("
                        + o.getClass().getName() + ")");
                
                // Other Formatter subclasses are not applied; the handler gets the library format
                // instead.
                setupXAdESLogFormatter(oHandler, null);
                
            }
        } catch (Exception e) {
            // Any failure to load or create the class, including a missing name, ends with the
            // library format.
            e.printStackTrace();
            // Formatterの生成に失敗した場合はライブラリ標準フォーマットを使用
            setupXAdESLogFormatter(oHandler, null);
        }
    }
    
    /**
     * Passing null means a fallback; a notice is printed and a new XAdESLogFormatter is created.
     */
    private void setupXAdESLogFormatter(final Handler oHandler, final XAdESLogFormatter oFmtter) {
        XAdESLogFormatter oTempFormatter = oFmtter;
        if (oTempFormatter == null) {
            printError(ERR_MSG_005);
            oTempFormatter = new XAdESLogFormatter();
        }
        
        oHandler.setFormatter(oTempFormatter);
    }
    
    /**
     * True only for non-null, non-empty strings.
     */
    private boolean hasPath(final String sClassPath) {
        if ((sClassPath != null) && (sClassPath.length() > 0)) {
            return true;
        }
        return false;
    }
}
