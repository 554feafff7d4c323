/*
 * Typed collection of PAdESCAdESVerifyResult entries in insertion order; storage, bounds checks
 * and null checks all come from AbstractPAdESEntitiesImpl.
 */
package jp.co.lorlalin.security.pades.result;

/**
 * ＜CAdESの検証結果群格納用クラス＞<br>
 * CAdESの連続するPAdESCAdESVerifyResultを格納するクラス。<br>
 * 
 * @see PAdESCAdESVerifyResultImpl
 * @see PAdESCAdESVerifyResults
 */
public final class PAdESCAdESVerifyResultsImpl extends AbstractPAdESEntitiesImpl<PAdESCAdESVerifyResult> implements PAdESCAdESVerifyResults {


	private static final long serialVersionUID = 8655828886318463268L;


	void toStringSub(StringBuilder oBuf) {
	}
}
