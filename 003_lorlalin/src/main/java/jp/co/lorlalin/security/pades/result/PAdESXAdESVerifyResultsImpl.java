package jp.co.lorlalin.security.pades.result;

/**
 * 動作: XAdES拡張用の検証結果の集合を保持する.
 * 機能: XAdES拡張用の検証結果の集合を保持する.
 * 
 */
public final class PAdESXAdESVerifyResultsImpl
  extends AbstractPAdESEntitiesImpl<PAdESXAdESVerifyResult>
  implements PAdESXAdESVerifyResults {
	
	/**
	 * SerialUID.
	 * 
	 */
	private static final long serialVersionUID = 3996691599174025976L;

	/**
	 * ダンプ文字列を生成するための追加処理.
	 *
	 * @param oBuf ダンプ文字列生成用バッファ
	 */
	@Override
	void toStringSub(StringBuilder oBuf) {
		// ここに実装依存の追加処理を記述
	}
}
