/*
 * Holds one PKCS#11 attribute as a type code plus an optional value. The two-argument constructor
 * only accepts byte[], long[], boolean[] or CK_Date values, while the one-argument form leaves the
 * value null for callers that fill or read it later.
 */
package jp.co.lorlalin.security.toolkit.pkcs11.wrapper;

public class CK_Attribute {
	//アトリビュートの種別
	protected long fType = 0;
	//アトリビュートの値
	//byte[], long[], boolean[], CK_DATE、のいずれか
	protected Object fValue = null;
	
	/**
	 * コンストラクタ
	 * @param type アトリビュートの種別
	 */
	public CK_Attribute(long type) {
		fType = type;
	}
	
	/**
	 * コンストラクタ
	 * @param type アトリビュートの種別
	 * @param value アトリビュートの値(byte[]、long[]、bool[]、CK_Dateのインスタンスのいずれか)
	 * @exception PKCS11Exception 指定されたアトリビュートのvalueが不正なもの
	 */
	public CK_Attribute(long type, Object value)
			throws PKCS11Exception {
		fType = type;
		// A null value fails every instanceof test, so it is rejected here as well; only the
		// one-argument constructor yields a null value.
		if (!((value instanceof byte[]) ||
			  (value instanceof long[]) ||
			  (value instanceof boolean[]) ||
			  (value instanceof CK_Date))) {
			throw new PKCS11Exception(2L,
									  1L,
									  "Parameter (value) is invalid.");
		}
		// The array or date is stored by reference, so later changes by the caller show through
		// getValue.
		fValue = value;
	}
	
	/**
	 * タイプの取得
	 * @return long タイプ
	 */
	public long getType() {
		return fType;
	}

	/**
	 * 値の取得
	 * @return Object 値
	 * 取得したObjectはinstanceofによりbyte[]、long[]、boolean[]、またはCK_Date型かどうか判別すること。
	 */
	public Object getValue() {
		return fValue;
	}
}
