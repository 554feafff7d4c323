package jp.co.lorlalin.security.pades.result;

import java.io.Serializable;

/**
 * ＜CAdESの検証結果群格納用クラス＞<br>
 * CAdESの連続するPAdESCAdESVerifyResultを格納するクラス。
 * @see PAdESCAdESVerifyResult
 * @see PAdESCAdESVerifyResultsImpl
 */
public interface PAdESCAdESVerifyResults extends AbstractPAdESEntities<PAdESCAdESVerifyResult>, Serializable {
}
