/*
 * Provides one shared java.util.logging Logger whose level and handlers come from a logging
 * properties file chosen by the active LogConstInterface. getLogger creates the singleton on first
 * use and initializes it with the library constants, then re-initializes it with the caller's
 * constants. init rebuilds handlers only when the constants object changes. Properties come from
 * the first matching file in a classpath directory; missing required keys are filled from the
 * constants class's resource or the built-in defaults. The resulting handlers and level are cached
 * per constants class so a later switch back reuses them. A force flag, read only while the
 * library constants are active, freezes the handler setup so that later switches only swap the
 * FileHandler formatter.
 */
package jp.co.lorlalin.security.ades.log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.XMLFormatter;

/**************************************************************************/
/* <p>
 * AdESライブラリのログ出力ユーティリティクラスAdESLogManagerクラスです。</p>
 * <p>
 * ロガー生成時、Propertiesにより、ログレベルとHandlerの設定をします。 Handlerの設定に関しては、Handlerの追加、
 * Propertiesで読み取れたHandlerそれぞれに紐づくプロパティの設定をします。<BR>
 * 　１．　handlers は追加するハンドラのクラス名をカンマ区切りで明記してください。<BR>
 * 　２．　.level プロパティでログレベルを設定します。<BR>
 * 　３．　FileHandlerのpattern、limit、count、formatter、appendを設定します。<BR>
 * 　４．　classpath上に環境依存のPropertiesファイルが無い場合は、ライブラリ標準の設定を利用します。<BR>
 */
/**************************************************************************/
public final class AdESLogManager extends Logger {

	/** ロガー名 */
	public static final String LOGGER_NAME = "AdESLibLogger";
	// ---------------------------
	// AdESライブラリ定義値の宣言
	// ---------------------------
	/** 利用するロガーのクラスを格納します(java.util.logging.FileHandler または java.util.logging.ConsoleHandler) */
	static final String KEY_HANDLERS = "handlers";

	/** ロガープロパティファイルの[.level]設定キー */
	static final String KEY_LEVEL = ".level";
	/** ロガープロパティファイルの[java.util.logging.FileHandler.pattern]設定キー */
	/*
	 * KEY_FILE_PATTERN == java.util.logging.FileHandler.pattern === 保存先とファイル名の規則
	 * MyLog%u.%g.log (ユニークな数値、世代番号)
	 */
	static final String KEY_FILE_PATTERN = "java.util.logging.FileHandler.pattern";

	/** ロガープロパティファイルの[java.util.logging.FileHandler.limit]設定キー */
	/*
	 * KEY_FILE_LIMIT == java.util.logging.FileHandler.limit === 世代ごとのログファイルの
	 * サイズ制限値(Bytes)
	 */
	static final String KEY_FILE_LIMIT = "java.util.logging.FileHandler.limit";

	/** ロガープロパティファイルの[java.util.logging.FileHandler.count]設定キー */
	/* KEY_FILE_COUNT == java.util.logging.FileHandler.count === 世代数 */
	static final String KEY_FILE_COUNT = "java.util.logging.FileHandler.count";

	/** ロガープロパティファイルの[java.util.logging.FileHandler.formatter]設定キー */
	/* KEY_FILE_FORMATTER = java.util.logging.FileHandler.formatter */
	static final String KEY_FILE_FORMATTER = "java.util.logging.FileHandler.formatter";

	/** ロガープロパティファイルの[java.util.logging.FileHandler.append]設定キー */
	/* KEY_FILE_APPEND == java.util.logging.FileHandler.append */
	static final String KEY_FILE_APPEND = "java.util.logging.FileHandler.append";

	/** ロガープロパティファイルの[jp.co.lorlalin.security.ades.logging.force]設定キー */
	/* KEY_ADES_LOGGING_FORCE == jp.co.lorlalin.security.ades.logging.force === 現在使用しているPropertiesファイルを優先して使用するフラグ */
	static final String KEY_ADES_LOGGING_FORCE = "jp.co.lorlalin.security.ades.logging.force";
	/** [java.util.logging.FileHandler(固定)]ファイルハンドラのフルクラス名 */
	private static final String FILE_HANDLER = "java.util.logging.FileHandler";
	/** [java.util.logging.ConsoleHandler(固定)]コンソールハンドラのフルクラス名 */
	private static final String CONSOLE_HANDLER = "java.util.logging.ConsoleHandler";
	/** 二重引用符 */
	private static final String DQUOETE = "\"";
	/** クラスパスを示す環境変数名 */
	private static final String CLASSPATH = "classpath";
	/** クラスパスを示すシステムプロパティ名 */
	private static final String JAVA_CLASS_PATH = "java.class.path";
	/** メッセージで使う開き括弧 */
	private static final String FMT_LEFT_PARENTHESIS = "(";
	/** メッセージで使う閉じ括弧 */
	private static final String FMT_RIGHT_PARENTHESIS = ")";
	// ---------------------------
	// エラーメッセージ
	// ---------------------------
	/** ERR_MSG_002 エラーメッセージ */
	private static final String ERR_MSG_002 = "ConsoleHandlerを使用して、ログ出力を実施します。"
			+ "Propertiesファイルには、FileHandler または ConsoleHandler を 指定してください。";
	/** ERR_MSG_003 エラーメッセージ */
	private static final String ERR_MSG_003 = "未サポートのログハンドルが指定されています。";

	/** ERR_MSG_004 エラーメッセージ */
	private static final String ERR_MSG_004 = "想定外のFormatterのため未対応です。";

	/** ERR_MSG_005 エラーメッセージ */
	private static final String ERR_MSG_005 = "ライブラリ標準フォーマットでログ出力を実施します。";
	// ---------------------------
	// トレースメッセージ
	// ---------------------------
	/** トレースメッセージ */
	private static final String TRC_MSG_001 = "Loggerインスタンスを取得しました。";

	/** パス区切り文字 */
	private static final String DELIMITER = System.getProperty("path.separator");

	/**
	 * ロガーセッティング管理クラスです．
	 * キャッシュとして利用します．
	 */
	private static class AdESLogSettings {

		/** AdESLogger用ハンドラオブジェクト */
		private Handler[] m_oHandlers;

		/** ログレベル */
		private Level m_oLevel;

		/** ロガーセッティングを生成します． */
		AdESLogSettings(Handler[] oHandlers, Level oLevel) {
			// Stores references only: the array holds the same handler objects that
			// addHandlerFromProperties attached to the logger, so reusing the cache re-adds those
			// exact objects.
			m_oHandlers = oHandlers;
			m_oLevel = oLevel;
		}

		/** ハンドラリストを取得します． */
		Handler[] getHandlers() {
			// Returns the stored array itself. changeLogSettings re-adds its entries in order,
			// reopening any FileHandler first, and updateFormatterOfFileHandler takes the
			// formatter of its first FileHandler.
			return m_oHandlers;
		}

		/** ログレベル取得します． */
		Level getLevel() {
			// The level last parsed for a FileHandler entry; changeLogSettings applies it to the
			// singleton when this cache entry is reused.
			return m_oLevel;
		}
	}

	/** 自分自身のインスタンスです。 */
	private static AdESLogManager m_oMySelf;

	/** ロガーレベルとハンドラを設定したロガー設定のリストです． */
	private static HashMap<Class, AdESLogSettings> m_oSettings = new HashMap<Class, AdESLogSettings>();

	/** Logger定数インターフェースです． */
	private LogConstInterface m_oConst;

	/** ロガーセッティングを参照するときに、新しいpropertiesをforce指定で使うかどうかのフラグです **/
	private boolean m_fUseAdESLogPropertiesForce = false;

	/** AdESライブラリの定数インスタンスです． */
	private static AdESLogConst m_oConstInstance;

	/** 強制利用時のFileHandler用Formatterクラス名です． */
	private String m_oForceFormatterClassName = null;

	/**
	 * <p>
	 * Logger名[LOGGER_NAME]のロガーを取得します．
	 * </p>
	 * 
	 * @return Logger インスタンス
	 *         Logger インスタンスが取得できなかった場合には null を返します．
	 */
	public static synchronized Logger getLogger() {

		// The name only matters when the singleton is first created; later calls get the existing
		// instance.
		return getLogger(LOGGER_NAME);
	}

	/**
	 * <p>
	 * 指定したLogger名のロガーを取得します．
	 * </p>
	 * 
	 * @param sLogName
	 *            Logger名
	 * @return Logger インスタンス
	 *         Logger インスタンスが取得できなかった場合には null を返します．
	 */
	public static synchronized Logger getLogger(String sLogName) {

		// Uses the library's own constants, created lazily and shared until removeInstance clears
		// them.
		return getLogger(sLogName, getConstInstance());
	}

	/**
	 * <p>
	 * 指定したLogger名と　指定したLogger定数インターフェースのロガーを取得します．
	 * </p>
	 * 
	 * @param sLogName
	 *            Logger名
	 * @param oLogConst
	 *            Log出力用定数インターフェース
	 * @return Logerインスタンス
	 *         Loggerインスタンスが取得できなかった場合にはnullを返します．
	 */
	public static synchronized Logger getLogger(String sLogName, LogConstInterface oLogConst) {

		// Invalid arguments return null before any shared state is touched.
		if ((sLogName == null) || (sLogName.length() == 0) || (oLogConst == null)) {
			return null;
		}

		// Later calls return the existing singleton whatever name is passed: getLogger("X") after
		// getLogger() still returns the logger named "AdESLibLogger".
		AdESLogManager rtnLogger = AdESLogManager.getMySelf();
		boolean fGenerate = false;

		if (rtnLogger == null) {
			// A new logger is first initialized with the library constants, so their properties,
			// cache entry and any force flag are set up before the caller's constants are applied.
			rtnLogger = new AdESLogManager(sLogName, null);
			rtnLogger.init(getConstInstance());
			// Published only after the first init, so removeHandler and the other m_oMySelf users
			// see null or the new logger, never a half-built one.
			setMySelf(rtnLogger);
			fGenerate = true;
		}

		// Returns at once when oLogConst is the same object already applied, as with a plain
		// getLogger() after creation.
		rtnLogger.init(oLogConst);

		if (fGenerate) {
			// インスタンス生成時のトレースはFINEST
			if (rtnLogger.isLoggable(Level.FINEST)) {
				// The creation trace is built only for a new instance and only when FINEST is
				// enabled, in the form TRC_MSG_001 followed by "(name)".
				StringBuffer sb = new StringBuffer();
				sb.append(TRC_MSG_001);
				sb.append(FMT_LEFT_PARENTHESIS);
				sb.append(sLogName);
				sb.append(FMT_RIGHT_PARENTHESIS);
				rtnLogger.log(Level.FINEST, sb.toString());
			}
		}
		return rtnLogger;
	}

	/**
	 * 自分自身のインスタンスを取得します．
	 */
	protected static AdESLogManager getMySelf() {
		return m_oMySelf;
	}

	/**
	 * 自分自身のインスタンスリセットします．
	 */
	protected static void removeInstance() {
		// Drops the singleton, the shared constants and every cached setting. The next getLogger
		// therefore builds a new logger and re-reads properties for each constants class.
		AdESLogManager.setMySelf(null);
		m_oConstInstance = null;
		m_oSettings.clear();
	}

	/**
	 * 指定したLogger定数インターフェース用のLogger設定を削除します．
	 * 
	 * @param oLogConstClass
	 *            Log出力用定数インターフェースの実装クラス
	 */
	protected static void removeMyLoggerSetting(Class oLogConstClass) {
		// With the entry gone, the next init for that class re-reads properties and builds new
		// handlers instead of reopening cached ones.
		m_oSettings.remove(oLogConstClass);
	}

	/**
	 * 自分自身のインスタンスを設定します．
	 */
	protected static void setMySelf(AdESLogManager oMySelf) {
		m_oMySelf = oMySelf;
	}

	/**
	 * 定数インターフェースのインスタンスを取得します．未生成の場合は生成します．
	 */
	protected static LogConstInterface getConstInstance() {
		// Not synchronized itself; the public callers reach it while holding the class lock
		// through the synchronized getLogger methods.
		if (m_oConstInstance == null) {
			m_oConstInstance = new AdESLogConst();
		}
		return m_oConstInstance;
	}

	/**
	 * クラスインスタンスの生成をします。
	 * 
	 * @param sLogName
	 *            Logger名
	 * @param sResName
	 *            ResourceBundle名
	 */
	protected AdESLogManager(String sLogName, String sResName) {
		// getLogger always passes null for the resource bundle name.
		super(sLogName, sResName);
	}

	/**
	 * 指定したLogger定数インターフェースを使ってLoggerを初期化します．
	 * 
	 * @param oConst
	 *            Log出力用定数インターフェース
	 */
	protected void init(LogConstInterface oConst) {

		// An identity comparison. A different instance of an already-cached class still goes on,
		// and takes the cached-settings branch.
		if (oConst == m_oConst) {
			return;
		}
		// 強制利用フラグが有効でない場合
		if (!m_fUseAdESLogPropertiesForce) {
			// 定数インターフェースを切り替え、その設定を適用する
			m_oConst = oConst;
			// The cache is keyed by class, so every instance of a constants class shares one
			// handler set and level.
			Class oConstClass = oConst.getClass();
			if (!m_oSettings.containsKey(oConstClass)) {
				// m_oConst must be set before this block, because the properties lookup and the
				// cache key both read it. On an IOException the trace is printed and the old
				// handlers are already detached, so the logger keeps no handlers.
				try {
					// 既存のハンドラを削除
					removeHandler();
					// 新規ハンドラの取得
					addHandlerFromProperties(generateProperties(getPropertiesInputStream()));
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				// 既存のハンドラを削除
				removeHandler();
				// 既存ログ設定の利用
				changeLogSettings(oConstClass);
			}
		} else {
			// 強制利用フラグが有効な場合はFileHandlerのFormatterのみ更新する
			updateFormatterOfFileHandler(oConst);
		}
	}

	/**
	 * Properties ファイルからハンドラを生成してロガーに追加します．
	 */
	private void addHandlerFromProperties(Properties oProp) throws IOException {

		// Handler names are comma-separated class names, trimmed and compared ignoring case. For
		// example, "java.util.logging.FileHandler , java.util.logging.ConsoleHandler" yields a
		// FileHandler then a ConsoleHandler in that order.
		String[] sHandlerArray = oProp.getProperty(KEY_HANDLERS).split(",");
		int nHandlerCount = sHandlerArray.length;
		Handler oHandler = null;
		boolean fAppend = true;
		String sHandler = null;
		Level level = null;
		Handler[] oHandlers = new Handler[nHandlerCount];
		for (int i = 0; i < nHandlerCount; i++) {
			sHandler = sHandlerArray[i].trim();
			if (FILE_HANDLER.compareToIgnoreCase(sHandler) == 0) {

				String sFilePattern = oProp.getProperty(KEY_FILE_PATTERN);
				// Limit is the bytes per file and count the number of rotated files. Non-numeric
				// text throws NumberFormatException out of this method.
				int nLimit = Integer.parseInt(oProp.getProperty(KEY_FILE_LIMIT));
				int nCount = Integer.parseInt(oProp.getProperty(KEY_FILE_COUNT));
				// Only "false" in any case turns appending off; any other value keeps the default
				// of true.
				if ("false".compareToIgnoreCase(oProp.getProperty(KEY_FILE_APPEND)) == 0) {
					fAppend = false;
				}
				oHandler = new FileHandler(sFilePattern, nLimit, nCount, fAppend);
				// Failures in formatter loading fall back to a new AdESLogFormatter inside
				// setupFormatter, so the handler always gets a formatter.
				setupFormatter(oProp.getProperty(KEY_FILE_FORMATTER), oHandler);
				// ログレベルの設定
				level = getLevel(oProp);
				// Only FileHandler entries receive the configured level; a ConsoleHandler keeps
				// its own default level.
				oHandler.setLevel(level);
			} else if (CONSOLE_HANDLER.compareToIgnoreCase(sHandler) == 0) {
				oHandler = new ConsoleHandler();
			} else {
				// 未サポートのハンドラの場合はConsoleHandlerで出力
				printError(ERR_MSG_003.concat(FMT_LEFT_PARENTHESIS).concat(sHandler).concat(FMT_RIGHT_PARENTHESIS));
				printError(ERR_MSG_002);
				// An unsupported name is reported twice on stderr and replaced by a
				// ConsoleHandler, so no slot of oHandlers stays null.
				oHandler = new ConsoleHandler();
			}
			// 共通処理
			super.addHandler(oHandler);
			// キャッシュの生成のためのハンドラリストを生成します．
			oHandlers[i] = oHandler;
		}
		// The logger takes the level from the last FileHandler entry processed, and that same
		// level is cached with the handlers under the current constants class.
		super.setLevel(level);
		// キャッシュの生成
		m_oSettings.put(m_oConst.getClass(), new AdESLogSettings(oHandlers, level));
	}

	/** キャッシュ済みのログ設定を適用します． */
	private void changeLogSettings(Class oLoggerClass) {

		// Only reached after init's containsKey check, so the entry exists here.
		AdESLogSettings oSetting = m_oSettings.get(oLoggerClass);
		m_oMySelf.setLevel(oSetting.getLevel());
		Handler[] oNewHandlers = oSetting.getHandlers();
		if (oNewHandlers != null) {
			for (int i = 0; i < oNewHandlers.length; i++) {
				Handler handle = oNewHandlers[i];
				if (handle instanceof FileHandler) {

					try {
						// close済みのFileHandlerのファイルを開き直すためopenFilesを呼び出す
						Method method = handle.getClass().getDeclaredMethod("openFiles");
						// removeHandler closed these FileHandlers when another constants class
						// took over. The non-public openFiles method is called reflectively to
						// reopen them with their original settings. On any failure the trace is
						// printed and the loop ends, leaving this handler and the later ones
						// detached.
						method.setAccessible(true);
						method.invoke(handle);
					} catch (Throwable e) {
						e.printStackTrace();
						return;
					}
				}
				// 新しいハンドラをロガーに追加します．
				m_oMySelf.addHandler(oNewHandlers[i]);
			}
		}
	}

	/**
	 * 環境依存のPropertiesとライブラリ標準のProperties同士の必須項目の比較をします
	 * 環境依存側に設定値が無い場合はライブラリ標準側の値で補完します
	 * 
	 * @param oEnvStream 環境依存のPropertiesファイル
	 * @param oDefStream ライブラリ標準のPropertiesファイル
	 * @return ByteArrayInputStream
	 */
	private ByteArrayInputStream editPropertiesInputStream(InputStream oEnvStream, InputStream oDefStream)
			throws IOException {
		// 初期化します
		ByteArrayInputStream oEditStream = null;

		// 環境依存がnullチェック
		if (oEnvStream != null) {
			// Properties生成
			Properties oEnvProp = generateProperties(generateByteArrayStream(oEnvStream));
			// Both sources are read fully and closed by generateByteArrayStream before merging.
			Properties oDefProp = generateProperties(generateByteArrayStream(oDefStream));

			// 出力データ容器
			ByteArrayOutputStream oEditOutStream = new ByteArrayOutputStream();

			// Fills absent required keys from the defaults while keeping every key the environment
			// file sets. For example, a file holding only ".level=FINE" ends up with the default
			// handlers, pattern, limit, count, formatter and append, and level FINE.
			editProperty(oEnvProp, oDefProp, KEY_HANDLERS);
			editProperty(oEnvProp, oDefProp, KEY_LEVEL);
			editProperty(oEnvProp, oDefProp, KEY_FILE_PATTERN);
			editProperty(oEnvProp, oDefProp, KEY_FILE_LIMIT);
			editProperty(oEnvProp, oDefProp, KEY_FILE_COUNT);
			editProperty(oEnvProp, oDefProp, KEY_FILE_FORMATTER);
			editProperty(oEnvProp, oDefProp, KEY_FILE_APPEND);

			// 本キー値がtrue、かつ、定数クラスがAdESLogConstの場合は本ライブラリの設定を優先して利用する
			if (m_oConst instanceof AdESLogConst) {
				// The force flag is honoured only while the library constants are active. It is
				// never reset on this instance, so from then on init only updates the FileHandler
				// formatter.
				String sLogForce = oEnvProp.getProperty(KEY_ADES_LOGGING_FORCE);
				if ((sLogForce != null) && "true".equalsIgnoreCase(sLogForce)) {
					m_fUseAdESLogPropertiesForce = true;
					// FileHandlerのFormatterだけ一旦退避
					m_oForceFormatterClassName = oEnvProp.getProperty(KEY_FILE_FORMATTER);
				}
			}

			// 書き込みを行う
			oEnvProp.store(oEditOutStream, null);

			// ByteArrayInputStream
			oEditStream = new ByteArrayInputStream(oEditOutStream.toByteArray());
		} else {
			// 環境依存のPropertiesファイルが無いときはそのままライブラリ標準のPropertiesをByteArrayInputStreamに変換
			oEditStream = generateByteArrayStream(oDefStream);
		}
		// With no environment file the default stream is used unchanged, so the force flag stays
		// off even if the default resource sets it.
		return oEditStream;
	}

	/**
	 * ①環境依存のPropertiesと②ライブラリ標準のProperties同士の必須設定項目を補完します。
	 * 必須設定項目が①にない場合、②の値をEnvPropertiesに追加します
	 * 
	 * @param oEnvProp 環境依存のPropertiesファイル
	 * @param oDefProp 参照先のPropertiesファイル
	 * @param sKey 比較したい項目名
	 */
	private void editProperty(Properties oEnvProp, Properties oDefProp, String sKey) {
		String sWorkValue = null;
		sWorkValue = oDefProp.getProperty(sKey);
		// Only an absent key is filled; a key present with an empty value is kept empty.
		if (oEnvProp.getProperty(sKey) == null) {
			oEnvProp.setProperty(sKey, sWorkValue);

		}
	}

	/**
	 * 指定されたInputStreamの内容をByteArrayInputStreamに変換し、元のストリームを閉じます
	 * 
	 * @param oInStream
	 *            Propertiesファイル
	 * @return ByteArrayInputStream
	 */
	private ByteArrayInputStream generateByteArrayStream(InputStream oInStream) throws IOException {
		ByteArrayInputStream stream = null;
		try {
			// The buffer is sized from available() and filled by a single read. The source is
			// closed in every case, so callers must not reuse it.
			int size = oInStream.available();
			byte[] buffer = new byte[size];
			oInStream.read(buffer);
			stream = new ByteArrayInputStream(buffer);
		} finally {
			if (oInStream != null) {
				oInStream.close();
			}
		}
		return stream;
	}

	/**
	 * PropertiesをInputStreamから作成
	 * 
	 * @param oStream Propertiesファイル
	 * @return Properties
	 */
	private Properties generateProperties(ByteArrayInputStream oStream) throws IOException {
		Properties oProp = new Properties();
		// Properties.load on a byte stream reads the text as ISO 8859-1.
		oProp.load(oStream);
		return oProp;
	}

	/**
	 * ライブラリ標準のPropertiesを取得します
	 * 
	 * @return InputStream
	 */
	private InputStream getDefaultProperties() throws IOException {
		// A relative resource name is resolved against the package of the constants class. When
		// that resource is missing, the built-in defaults are used instead.
		InputStream oDefaultInputStream = m_oConst.getClass()
				.getResourceAsStream(m_oConst.getLogPropertiesFileName());
		if (oDefaultInputStream == null) {
			// リソースが無い場合はデフォルト値でProperties生成
			oDefaultInputStream = DefaultAdESLoggingProperties.generatePropertiesStream();
		}
		return oDefaultInputStream;
	}

	/**
	 * Propertiesがあるかチェックし、環境依存のPropertiesがあるとき、そのInputStreamを返す
	 * 
	 * @return InputStream
	 */
	private InputStream getEnvProperties() {
		InputStream oPropertyStream = null;
		File oFolder = null;
		File[] oFolderList = null;
		String[] sFiles = (String[]) null;

		// 当該プロパティファイル名称で絞り込むためのフィルタ
		AdESLogPropertiesFileNameFilter oFilter =
				new AdESLogPropertiesFileNameFilter(m_oConst.getLogPropertiesFileName());
		// 実行時のclasspathを取得
		String sClassPath = getClassPath();

		// With no classpath text at all, null is returned, which means there is no environment
		// file.
		if (sClassPath != null) {

			// 文字列分割
			StringTokenizer token = new StringTokenizer(sClassPath, DELIMITER);
			// Only existing directories are kept, so jar entries and missing paths are never
			// searched.
			ArrayList<File> list = new ArrayList<File>();
			String sFolderNameTemp = null;
			File file = null;
			while (token.hasMoreTokens()) {
				sFolderNameTemp = token.nextToken();
				// One surrounding double quote is removed from each end, so "\"conf\"" becomes
				// conf.
				if (sFolderNameTemp.startsWith(DQUOETE)) {
					sFolderNameTemp = sFolderNameTemp.substring(1, sFolderNameTemp.length());
				}
				if (sFolderNameTemp.endsWith(DQUOETE)) {
					sFolderNameTemp = sFolderNameTemp.substring(0, sFolderNameTemp.length() - 1);
				}
				file = new File(sFolderNameTemp);
				if (file.isDirectory()) {
					list.add(file);
				}
			}
			// ListからArrayに変換して確保しなおす
			int nFolderSize = list.size();
			oFolderList = new File[list.size()];
			oFolderList = list.toArray(oFolderList);
			// 各参照ディレクトリをループさせます
			for (int i = 0; i < nFolderSize; i++) {
				// Directories are searched in classpath order, and the first one holding an
				// openable matching file wins. Because getClassPath lists java.class.path first,
				// its directories take precedence over the CLASSPATH environment variable.
				if (oPropertyStream != null) {
					break;
				}
				oFolder = oFolderList[i];
				// Matching is done by AdESLogPropertiesFileNameFilter, which compares names
				// ignoring case.
				sFiles = oFolder.list(oFilter);
				for (int j = 0; j < sFiles.length; j++) {
					// 最初に開けたファイルを利用する
					oPropertyStream = generateFileInputStreamCaseIOErrorNotOccur(oFolder, sFiles[j]);
					if (oPropertyStream != null) {
						break;
					}
				}
			}
			return oPropertyStream;
		}
		return oPropertyStream;
	}

	/**
	 * 指定ファイルのFileInputStreamを生成します．IOエラー時はnullを返します．
	 * 
	 * @param oDir
	 *            ディレクトリファイル
	 * @param sFileName
	 *            ファイル名
	 * @return FileInputStream
	 */
	private FileInputStream generateFileInputStreamCaseIOErrorNotOccur(File oDir, String sFileName) {
		FileInputStream oIs = null;
		try {
			// A file that cannot be opened is reported and yields null, so the search moves on to
			// the next candidate.
			oIs = new FileInputStream(new File(oDir, sFileName));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return oIs;
	}

	/**
	 * 参照先Pathを示すclassPathを取得する
	 * 
	 * @return String classPath
	 */
	private String getClassPath() {

		// Sources are joined in this order: java.class.path, then CLASSPATH, then classpath,
		// separated by the path separator. For example, "a:b" and "c" give "a:b:c:". On platforms
		// with case-insensitive environment names, both lookups can return the same value, so it
		// appears twice.
		StringBuilder sBuilder = new StringBuilder();
		String sClassPathUpper = System.getenv(CLASSPATH.toUpperCase());
		String sClassPathLower = System.getenv(CLASSPATH);
		String sClassPath = null;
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
		// Returns null rather than an empty string when no source has text.
		if (sBuilder.length() > 0) {
			sClassPath = sBuilder.toString();
		}
		return sClassPath;
	}

	/**
	 * Propertiesからログレベルを取得します(値は大文字小文字を問わず)
	 * 表記ミスなど無効だったら、INFOにする
	 * 
	 * @param oProp
	 */
	private Level getLevel(Properties oProp) {
		// Upper-casing lets "fine" parse as FINE. Level.parse also accepts numeric strings such as
		// "800". Anything unparseable falls back to INFO with a stderr message.
		String sKey = oProp.getProperty(KEY_LEVEL).toUpperCase();
		Level oLevel;
		// OFF,SEVERE,WARNING,INFO,CONFIG,FINE,FINER,FINEST,ALL
		try {
			oLevel = Level.parse(sKey);
		} catch (IllegalArgumentException e) {
			// levelパースエラーの場合はログレベルINFOにする
			printError(new StringBuilder("無効なレベルが指定されました(").append(sKey).append(")。 デフォルトレベル(INFO)で"
					+ "続行します。").toString());
			e.printStackTrace();
			oLevel = Level.parse("INFO");
		}
		return oLevel;
	}

	/**
	 * Propertiesの中身が最終的に格納されたInputStreamを取得する
	 * 
	 * @return ByteArrayInputStream
	 */
	private ByteArrayInputStream getPropertiesInputStream() throws IOException {
		// The environment stream is looked up first and may be null; the default stream is never
		// null.
		return editPropertiesInputStream(getEnvProperties(), getDefaultProperties());
	}

	/**
	 * path取得のためのStringが存在するかチェックする
	 * 
	 * @param sClassPath
	 * @return true 有り | false 無し
	 */
	private boolean hasPath(String sClassPath) {
		boolean rtnBool = false;
		if ((sClassPath != null) && (sClassPath.length() > 0)) {
			rtnBool = true;
		}
		return rtnBool;
	}

	/**
	 * エラーメッセージを標準エラー出力に出力する
	 * 
	 * @param sErrorMsg
	 */
	private void printError(String sErrorMsg) {
		System.err.println(sErrorMsg);
	}

	/**
	 * 既存ハンドラを削除します
	 */
	private void removeHandler() {
		if (m_oMySelf != null) {
			// getHandlers returns a copy, so removing handlers inside the loop is safe. Closed
			// FileHandlers stay referenced in the cache for changeLogSettings to reopen.
			Handler[] oOldHandlers = m_oMySelf.getHandlers();
			if (oOldHandlers != null) {
				for (int i = 0; i < oOldHandlers.length; i++) {
					if (oOldHandlers[i] != null) {
						oOldHandlers[i].close();
					}
					// 既存ハンドラの削除
					m_oMySelf.removeHandler(oOldHandlers[i]);
				}
			}
		}
	}

	/**
	 * 指定クラス名のFormatterをインスタンス化してハンドラに設定する
	 * 
	 * @param sClassName
	 * @param oHandler
	 */
	private void setupFormatter(String sClassName, Handler oHandler) {
		try {
			// The class is loaded through this class's loader and built with its no-argument
			// constructor. Any failure, including a null name, falls back to a new
			// AdESLogFormatter.
			ClassLoader oClassLoader = getClass().getClassLoader();
			@SuppressWarnings("rawtypes")
			Class oFormatterClass = oClassLoader.loadClass(sClassName);
			Object o = oFormatterClass.newInstance();
			// An AdESLogFormatter also gets the library info of the current constants.
			// SimpleFormatter and XMLFormatter are set as they are, and any other class is
			// reported and replaced.
			if (o instanceof AdESLogFormatter) {
				setupLogFormatter(oHandler, (AdESLogFormatter) o);
			} else if (o instanceof SimpleFormatter) {
				oHandler.setFormatter((SimpleFormatter) o);
			} else if (o instanceof XMLFormatter) {
				oHandler.setFormatter((XMLFormatter) o);
			} else {
				printError(ERR_MSG_004.concat(FMT_LEFT_PARENTHESIS).concat(o.getClass().getName())
						.concat(FMT_RIGHT_PARENTHESIS));
				setupLogFormatter(oHandler, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			setupLogFormatter(oHandler, null);
		}
	}

	/**
	 * ハンドラに設定するAdESLogFormatterインスタンスのセットアップをします．
	 * 
	 * @param oHandler
	 * @param oFmtter
	 */
	private void setupLogFormatter(Handler oHandler, AdESLogFormatter oFmtter) {

		AdESLogFormatter oTempFormatter = oFmtter;

		// Null means there was no usable formatter, so the library formatter is created with a
		// stderr notice.
		if (oTempFormatter == null) {
			printError(ERR_MSG_005);
			oTempFormatter = new AdESLogFormatter();
		}
		// The formatter is bound to m_oConst as it is now, so it must be called after init has
		// switched the constants.
		oTempFormatter.initUpperLibInfo(m_oConst.getPackageFullNameForCompare(),
				m_oConst.getVersion());
		oHandler.setFormatter(oTempFormatter);
	}

	/**
	 * FileHandler のFormatterを更新します
	 * 
	 * @param oConst
	 *            定数クラス
	 */
	private void updateFormatterOfFileHandler(LogConstInterface oConst) {

		// Force mode: m_oConst is not changed and no cache entry is added here. The formatter is
		// either built from the saved class name or taken from the first FileHandler cached for
		// this constants class.
		Class oClass = oConst.getClass();
		Formatter oFormatter = null;
		// キャッシュ未存在
		if (m_oSettings.get(oClass) == null) {
			ClassLoader oClassLoader = getClass().getClassLoader();
			@SuppressWarnings("rawtypes")
			Class oFormatterClass;
			try {
				oFormatterClass = oClassLoader.loadClass(m_oForceFormatterClassName);
				Object o = oFormatterClass.newInstance();
				// A class that is not a Formatter throws here; the exception is caught and the
				// formatter stays null, so the logger is left unchanged.
				oFormatter = (Formatter) o;

				if (o instanceof AdESLogFormatter) {
					((AdESLogFormatter) oFormatter).initUpperLibInfo(
							oConst.getPackageFullNameForCompare(),
							oConst.getVersion());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// キャッシュが有るとき
			AdESLogSettings oSetting = m_oSettings.get(oClass);
			Handler[] oHandlers = oSetting.getHandlers();
			Handler oHandler = null;
			if (oHandlers != null) {
				for (int i = 0; i < oHandlers.length; i++) {
					oHandler = oHandlers[i];
					if (oHandler instanceof FileHandler) {
						oFormatter = oHandler.getFormatter();
						break;
					}
				}
			}
		}

		// Formatterが取得できたら現在のロガーのFileHandlerに設定する
		if (oFormatter != null) {
			// The formatter is applied to every FileHandler now attached; ConsoleHandlers are left
			// unchanged.
			Handler[] oMyHandlers = m_oMySelf.getHandlers();
			Handler oMyHandler = null;
			if (oMyHandlers != null) {
				for (int i = 0; i < oMyHandlers.length; i++) {
					oMyHandler = oMyHandlers[i];
					if (oMyHandler instanceof FileHandler) {
						oMyHandler.setFormatter(oFormatter);
					}
				}
			}
		}
	}
}
