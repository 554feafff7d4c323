package jp.co.lorlalin.security.toolkit.util.logging;

/**
 * ログメッセージの抑制の判断を行うインタフェースです
 *
 */
public interface Filter {
    /**
     * ログメッセージの抑制の判断を行うインタフェースです
     * @param record 出力メッセージ
     * @return メッセージの抑制 true:出力する
     *                         false:出力しない
     */
    public boolean isLoggable( LogRecord record );
}
