/*
 * Checked exception that SaveDataSelector.select implementations throw when choosing the data
 * fails, built from a message, a cause, or both.
 */
package jp.co.lorlalin.security.dvcs.revocation;

/**
 * <p>SaveDataSelectorにおける例外処理です.</p>
 */
public class SaveDataSelectorException extends Exception {	
    /**
     * Fixed serialization version, so serialized instances stay compatible while this value is
     * unchanged.
     */
    private static final long serialVersionUID =  20100101000000L;	
	/**
	 * 指定された詳細メッセージを引数に持つSaveDataSelectorExceptionオブジェクトを生成します.
	 * @param msg 詳細メッセージ
	 */
	public SaveDataSelectorException( String msg ) { super( msg ); }
	/**
	 * 指定された詳細メッセージ・例外を引数に持つSaveDataSelectorExceptionオブジェクトを生成します.
	 * @param msg 詳細メッセージ
	 * @param e ネストした例外
	 */		
	public SaveDataSelectorException( String msg, Throwable e ) { super( msg, e ); }
	/**
	 * 指定された例外を引数に持つSaveDataSelectorExceptionオブジェクトを生成します.
	 * @param e ネストした例外
	 */		
	public SaveDataSelectorException(Throwable e) { super(e); }
}
