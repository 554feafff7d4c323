/*
 * Formats each JUL LogRecord as one comma-separated line: day, time, level, calling class, calling
 * method, calling file and line, a fixed version label, the message, the thrown exception and the
 * parameters, ended by the platform line separator. Caller details come from the record when it
 * holds them; otherwise the formatter captures the current stack and takes the first frame whose
 * class name starts with the base package name. Line breaks in the message, exception text and
 * parameters are turned into " | ", so every record stays on a single physical line. The shared
 * SimpleDateFormat fields are used only inside the synchronized format method.
 */
package jp.co.lorlalin.security.xades.log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * JUL Formatter クラス
 */

public final class XAdESLogFormatter extends Formatter {
	/**
	 * 通常出力文字セパレータ
	 */
	private static final char SEPARATOR_COLUMN = ',';
    /**
     * 改行文字
     */
    private static final String SEPARATOR_LINE =
        System.getProperty("line.separator");
    /**
     * ログ出力時の呼び出し元のスタック位置
     */
    private static final int STACK_CHECK_START_INDEX = 3;
    /**
     * 一時バッファ長
     */
    private static final int TEMP_BUFFER_LENGTH = 64;
	/**
	 * LogRecordメッセージバッファ長
	 */
	private static final int LOG_RECORF_BUFFER_LENGTH = 512;
	/**
	 * 改行変換用文字列
	 */
	private static final String SUBSTITUTE_FOR_CRLF = " | ";
	

	/**
	 * コロン
	 */
	private static final String FMT_COLON = ":";
    /**
     * 左括弧
     */
    private static final String FMT_LEFT_PARENTHESIS = "(";
    /**
     * 右括弧
     */
    private static final String FMT_RIGHT_PARENTHESIS = ")";
	/**
	 * 左角かっこ
	 */
	private static final String FMT_LEFT_SQUARE_BRACKET = "[";
	/**
	 * 右角かっこ
	 */
	private static final String FMT_RIGHT_SQUARE_BRACKET = "]";
	
	/**
	 * 出力文字列どっちも見つからない場合
	 */
	private static final String FMT_UNKNOWN_SOURCE = "(Unknown Source)";
	
	/**
	 * 出力文字列 NULL
	 */
	private static final String FMT_NULL = "null";
	/**
	 * 出力文字列 ""
	 */
	private static final String FMT_NON_VALUES = "\"\"";

    /**
     * 改行 <cr>
     */
    private static final String LOCAL_CRLF_OR_LFCR = "\r\n|\n\r";
    
    /**
     * 改行 <cr>
     */
    private static final String LOCAL_LF_OR_CR = "\n|\r";
    
    
    
    /**
     * ログ出力日書式
     */
    private static final String FORMAT_DAY = "yyyy/MM/dd";
    /**
     * ログ出力時間書式
     */
    private static final String FORMAT_TIME = "HH:mm:ss.SSS";
    /**
     * ログ出力時日付フォーマット
     */
    private SimpleDateFormat m_oDayFormat = new SimpleDateFormat(FORMAT_DAY);
    /**
     * ログ出力時時間フォーマット
     */
    private SimpleDateFormat m_oTimeFormat = new SimpleDateFormat(FORMAT_TIME);
    
    /**
     * 対象ベースパッケージ名
     */
    private String m_sBasePackageName = null;
    
    /**
     * 対象ベースパッケージ名 既定値
     */
    private static final String COMP_PARENT_PKG = "jp.co.lorlalin.security.xades";
    
    /**
     * XAdESライブラリバージョン表示
     */
    private static final String VERSION = "Ver.Z02-00-RC3";
    
    
    /**
     * コンストラクタ
     */
    
    public XAdESLogFormatter() {
    	super();
    	// The base package name must be set before any record is formatted, because the stack
    	// search reads its length without a null check.
    	m_sBasePackageName = COMP_PARENT_PKG;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized String format(LogRecord oLogRecord) {

    	// A null record gives null rather than an empty line.
    	if (oLogRecord == null) {
    		return null;
    	}
    	// Day and time are both taken from the record's timestamp, not from the moment of
    	// formatting.
    	Date oLogDate = new Date(oLogRecord.getMillis());
    	
    	// Capacity is only a starting size; the buffer grows for longer records.
    	StringBuffer sbMessage = new StringBuffer(LOG_RECORF_BUFFER_LENGTH);
    	String sTempMessage = null;
    	
    	// @1 Day(yyyy/MM/dd)
        sbMessage.append(m_oDayFormat.format(oLogDate));
        sbMessage.append(SEPARATOR_COLUMN);

        // 2×n+@1 Time(HH:mm:ss.SSS)
        sbMessage.append(m_oTimeFormat.format(oLogDate));
        sbMessage.append(SEPARATOR_COLUMN);

        // 2×n+@2 Level(FINER...)
        sbMessage.append(oLogRecord.getLevel().getName());
        sbMessage.append(SEPARATOR_COLUMN);
        
        // 2×n+@3 Called ClassName
        sbMessage.append(getCalledClassName(oLogRecord));
        sbMessage.append(SEPARATOR_COLUMN);
        
        // 2×n+@4 Called MethodName
        sbMessage.append(getCalledMethodName(oLogRecord));
        sbMessage.append(SEPARATOR_COLUMN);
        
        // 2×n+@5 Called Line
        sbMessage.append(getCalledLineNumber());
        sbMessage.append(SEPARATOR_COLUMN);
        
        // 2×n+@6 XAdESライブラリのバージョン
        sbMessage.append(VERSION);
        sbMessage.append(SEPARATOR_COLUMN);
        
        // 2×n+@7 LogMessage
        sTempMessage = formatMessage(oLogRecord);
        
        // The null check is needed because convertLFToPipe calls replaceAll on its argument.
        if (sTempMessage != null){
        	// 改行→[ | ]
        	sTempMessage = convertLFToPipe(sTempMessage);
        }
        
        // A null message is appended by StringBuffer as the text null, so the column count stays
        // the same.
        sbMessage.append(sTempMessage);
        sbMessage.append(SEPARATOR_COLUMN);
        
        // 2×n+@8 対象Exception
        if (oLogRecord.getThrown() != null) {
        	// Only the throwable's toString form is written, not its stack trace.
        	sbMessage.append(convertLFToPipe(oLogRecord.getThrown().toString()));
        }
        // The separator is written even when there is no exception, keeping the parameter column
        // in a fixed position.
        sbMessage.append(SEPARATOR_COLUMN);
        
        // 2×n+@9 パラメータ
        if (oLogRecord.getParameters() != null) {
        	// With no parameters the line ends right after the last comma, without empty brackets.
        	formatParameters(oLogRecord, sbMessage);
        }
        
        sbMessage.append(SEPARATOR_LINE);
        
		return sbMessage.toString();
        
	}
	
	/**
	 * ベースパッケージ名の設定
	 * null・空文字列の場合は設定しない
	 * @param sBasePackageName
	 */
	protected void setBasePackageName(final String sBasePackageName) {
		// Null or empty input leaves the current base name in place, so the stack search never
		// gets an empty prefix.
		if ((sBasePackageName != null) && (sBasePackageName.length() != 0)) {
			this.m_sBasePackageName = sBasePackageName;
		}
	}
	
	/**
	 * 改行(CRLF)の変換(→" | ")
	 */
	private String convertLFToPipe(final String sTarget) {
		// CRLF and LFCR pairs are replaced first so each pair becomes one " | " instead of two;
		// for example "a\r\nb\nc" becomes "a | b | c".
		return sTarget
			.replaceAll(LOCAL_CRLF_OR_LFCR, SUBSTITUTE_FOR_CRLF)
			.replaceAll(LOCAL_LF_OR_CR, SUBSTITUTE_FOR_CRLF);
	}
	
	
	/**
	 * 出力形式変換
	 * "[]" 以外の箇所を出力
	 * @param sMessage 出力形式変換後のメッセージ
	 * @param oParam ログファイルに出力する値
	 */
	private void formatParameter(final StringBuffer sMessage, final Object oParam) {
		
		// Each value gets its own brackets, and null or empty values are written as null or "" so
		// they can be told apart from each other.
		sMessage.append(FMT_LEFT_SQUARE_BRACKET);
		if (oParam != null) {
			String sParam = oParam.toString();
			// 値がからではないので文字列として変換しメッセージバッファに
			// 改行が存在する場合変換してから追加
			if (sParam.length() > 0 ) {
				sMessage.append(convertLFToPipe(sParam));
			} else {
				// 値がからである
				sMessage.append(FMT_NON_VALUES);
			}
		} else {
			// nullの場合
			sMessage.append(FMT_NULL);
		}
		sMessage.append(FMT_RIGHT_SQUARE_BRACKET);
	}
	
	/**
	 * パラメータ[0]の箇所からログ出力文字列へ出力形式変換
	 * @param oLogRecord ログ出力実体
	 * @param sMessage 出力形式変換後のメッセージ
	 */
	private void formatParameters(
			final LogRecord oLogRecord,
			final StringBuffer sMessage) {
			// Example: parameters {"x", null, ""} give [[x][null][""]].
			Object[] oParams = oLogRecord.getParameters();
			int nParamsCount = oParams.length;
			
			sMessage.append(FMT_LEFT_SQUARE_BRACKET);
	        for (int i = 0; i < nParamsCount; i++) {
	        	formatParameter(sMessage, oParams[i]);
	        }
	        sMessage.append(FMT_RIGHT_SQUARE_BRACKET);
	}

    /**
     * クラス名の取得
     * @param oLogRecord
     * @return クラス名
     */
    private String getCalledClassName(final LogRecord oLogRecord) {
    	
    	// Source class precedence: the record's own value, then the first matching stack frame,
    	// then the top frame of the thrown exception; if all are missing, the column is written as
    	// null.
    	String sCalledClassName = null;
    	if (oLogRecord.getSourceClassName() != null) {
    		sCalledClassName = oLogRecord.getSourceClassName();
    	} else {
    	    // 再取得
    		StackTraceElement element = getCalledElement();
    		if (element != null && element.getClassName() != null) {
    			sCalledClassName = element.getClassName();
    		} else {
    		    if (oLogRecord.getThrown() != null) {
    		        // The top frame of the thrown exception is where it was created, which may
    		        // differ from where the record was logged.
    		        StackTraceElement oElement = oLogRecord.getThrown().getStackTrace()[0];
    		        sCalledClassName = oElement.getClassName();
    		    }
    		}
    	}
    	
    	return sCalledClassName;
    }
    
    /**
     * 呼び出し元スタック要素の取得(ベースパッケージ名と一致するものを採用)
     * ※スタック取得にコストが必要なので最小限の回数にとどめるべき
     * @return 呼び出し元スタック要素(見つからない場合 null)
     */
    private StackTraceElement getCalledElement () {
    	// A fresh Throwable captures the stack at this moment, which is why each call costs a full
    	// stack walk; format triggers up to three of them per record.
    	Throwable t = new Throwable();
    	StackTraceElement[] oArrayST = t.getStackTrace();
    	int nSTCount = oArrayST.length;
    	int nPkgNameLength = m_sBasePackageName.length();
    	StackTraceElement oSt = null;
    	String sCompTemp = null;
    	String sSubString = null;
    	
    	
    	// Frames below STACK_CHECK_START_INDEX are skipped; they belong to this method, the getter
    	// that called it and format, all of which sit in the base package and would otherwise
    	// match first.
    	for (int i = STACK_CHECK_START_INDEX; i < nSTCount; i++) {
            oSt = oArrayST[i];
            sCompTemp = oSt.getClassName();
    		if (
    				(sCompTemp != null) &&
    				(sCompTemp.length() > nPkgNameLength)) {
    			// Matching is a plain prefix test: any class name longer than the base string and
    			// starting with it matches, and the first such frame from the top of the stack
    			// wins.
    			sSubString = sCompTemp.substring(0, nPkgNameLength);
    			if (m_sBasePackageName.compareTo(sSubString) == 0) {
    				return oSt;
    			}
    		}
    	}
    	
    	return null;
    }

    /**
     * 行番号の取得
     */
    private String getCalledLineNumber() {
    	
    	// The line column always comes from the stack, even when the record supplies source class
    	// and method names.
    	StackTraceElement oElement =  getCalledElement();
    	
    	if ((oElement == null) ||
    			oElement.getFileName() == null) {
    		// Used when no frame matches or the frame carries no file name.
    		return FMT_UNKNOWN_SOURCE;
    	}
    	
    	// Output looks like (Name.java:42); the line number may be negative when the frame has no
    	// line data.
    	StringBuffer sb = new StringBuffer(TEMP_BUFFER_LENGTH);
    	sb.append(FMT_LEFT_PARENTHESIS);
    	sb.append(oElement.getFileName());
    	sb.append(FMT_COLON);
    	sb.append(oElement.getLineNumber());
    	sb.append(FMT_RIGHT_PARENTHESIS);
    	
    	return sb.toString();
    }
    
    /**
     * ログ呼び出し元メソッド名の取得
     * @param oLogRecord
     * @return ログ出力時メソッド名
     */
    private String getCalledMethodName(final LogRecord oLogRecord) {
    	
    	String sCalledMethodName = null;
    	
    	// The same three-step precedence as getCalledClassName is used, so the class and method
    	// columns can come from different sources.
    	if ( oLogRecord.getSourceMethodName() != null) {
    		sCalledMethodName = oLogRecord.getSourceMethodName();
    	} else {
    		StackTraceElement element = getCalledElement();
    		if (element != null && element.getMethodName() != null) {
    		    sCalledMethodName = element.getMethodName();
    		} else {
                if (oLogRecord.getThrown() != null) {
                    StackTraceElement oElement = oLogRecord.getThrown().getStackTrace()[0];
                    sCalledMethodName = oElement.getMethodName();
                }
            }
    	}
       	
    	// Only a found name gets brackets, such as [sign]; a missing one is written as null
    	// without brackets.
    	if (sCalledMethodName != null) {
    		StringBuffer sb = new StringBuffer(TEMP_BUFFER_LENGTH);
    		sb.append(FMT_LEFT_SQUARE_BRACKET);
    		sb.append(sCalledMethodName);
    		sb.append(FMT_RIGHT_SQUARE_BRACKET);
    		
    		sCalledMethodName = sb.toString();
    	}
    	return sCalledMethodName;
    }
    
    
}
