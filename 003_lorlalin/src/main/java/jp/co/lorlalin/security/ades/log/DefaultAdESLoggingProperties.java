/*
 * Holds the built-in logging settings that AdESLogManager uses when the constants class has no
 * bundled properties resource, and as the source for keys missing from an environment file.
 * generatePropertiesStream serializes them so they follow the same stream path as a file.
 */
package jp.co.lorlalin.security.ades.log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**************************************************************************/
/**
 * <p>
 * ライブラリ標準のログ定義プロパティクラスです。<br>
 * プロパティファイルが参照できなかった時に本クラスの値でプロパティが生成されます。<br>
 * プロパティファイルが存在する場合はそちらが優先的に利用されます。
 * 
 * </p>
 * 
 */
/**************************************************************************/
final class DefaultAdESLoggingProperties {

	/** private constructor */
	private DefaultAdESLoggingProperties() {
		// Only static members are used, so no instance is ever created.
		super();
	}

	// 共通ログ設定
	/* KEY_HANDLERS ロガーで出力するストリームハンドラを示します */
	private static final String VALUE_HANDLERS = "java.util.logging.FileHandler";

	/* KEY_LEVEL === .level */
	private static final String VALUE_LEVEL = "ALL";

	// FileHandler
	/* KEY_FILE_PATTERN == java.util.logging.FileHandler.pattern === 保存先とファイル名の規則 */
	private static final String VALUE_FILE_PATTERN = "%t/AdESLib%u.%g.log";

	/* KEY_FILE_LIMIT == java.util.logging.FileHandler.limit === 世代ごとのログファイルのサイズ制限値(Bytes) */
	private static final String VALUE_FILE_LIMIT = "1024000";

	/* KEY_FILE_COUNT == java.util.logging.FileHandler.count === 世代数 */
	private static final String VALUE_FILE_COUNT = "10";

	/* KEY_FILE_FORMATTER = java.util.logging.FileHandler.formatter */
	private static final String VALUE_FILE_FORMATTER = AdESLogFormatter.class.getName();

	/* KEY_FILE_APPEND == java.util.logging.FileHandler.append */
	/* trueで追記 falseで上書き */
	private static final String VALUE_FILE_APPEND = "true";

	/* KEY_ADES_LOGGING_FORCE == jp.co.lorlalin.security.ades.logging.force === 現在使用しているPropertiesファイルを優先して使用するフラグ */
	private static final String VALUE_ADES_LOGGING_FORCE = "false";

	/**
	 * ライブラリ標準のログ定義プロパティをインスタンス化します
	 * 
	 * @return プロパティインスタンス
	 */
	static Properties generateProperties() {
		// The keys come from AdESLogManager so they match what it merges and reads. The
		// FileHandler pattern uses %t for the temp directory, %u for a uniqueness number and %g
		// for the generation. With a limit of 1024000 bytes and 10 files, each unique number uses
		// at most 10240000 bytes.
		Properties oProp = new Properties();
		/* KEY_HANDLERS ロガーで出力するストリームハンドラを示します */
		oProp.put(AdESLogManager.KEY_HANDLERS, VALUE_HANDLERS);
		oProp.put(AdESLogManager.KEY_LEVEL, VALUE_LEVEL);
		/* KEY_FILE_PATTERN == java.util.logging.FileHandler.pattern === 保存先とファイル名の規則 */
		oProp.put(AdESLogManager.KEY_FILE_PATTERN, VALUE_FILE_PATTERN);
		/* KEY_FILE_LIMIT == java.util.logging.FileHandler.limit === 世代ごとのログファイルのサイズ制限値(Bytes) */
		oProp.put(AdESLogManager.KEY_FILE_LIMIT, VALUE_FILE_LIMIT);
		/* KEY_FILE_COUNT == java.util.logging.FileHandler.count === 世代数 */
		oProp.put(AdESLogManager.KEY_FILE_COUNT, VALUE_FILE_COUNT);
		/* KEY_FILE_FORMATTER = java.util.logging.FileHandler.formatter */
		oProp.put(AdESLogManager.KEY_FILE_FORMATTER, VALUE_FILE_FORMATTER);
		/* KEY_FILE_APPEND == java.util.logging.FileHandler.append */
		/* trueで追記 falseで上書き */
		oProp.put(AdESLogManager.KEY_FILE_APPEND, VALUE_FILE_APPEND);
		/* KEY_ADES_LOGGING_FORCE == jp.co.lorlalin.security.ades.logging.force === 現在使用しているPropertiesファイルを優先して使用するフラグ */
		oProp.put(AdESLogManager.KEY_ADES_LOGGING_FORCE, VALUE_ADES_LOGGING_FORCE);
		// A new object is returned on every call, so callers may change it freely.
		return oProp;
	}

	/**
	 * ライブラリ標準のログ定義プロパティをストリームとして取得します。
	 * @return プロパティのInputStream
	 */
	static InputStream generatePropertiesStream() throws IOException {
		Properties oProp = generateProperties();
		// 出力データ容器
		ByteArrayOutputStream oEditOutStream = new ByteArrayOutputStream();
		// store writes the values escaped as properties text, plus a timestamp comment line.
		// Loading it back yields the same keys and values.
		oProp.store(oEditOutStream, null);

		// A fresh stream is returned on every call; AdESLogManager reads it fully and closes it.
		return new ByteArrayInputStream(oEditOutStream.toByteArray());
	}
}
