package jp.co.lorlalin.security.pades.result;

import java.io.Serializable;

/**
 * 動作: XAdES拡張用の検証結果の集合を保持する.
 * 機能: XAdES拡張用の検証結果の集合を保持する.
 * 
 */
public interface PAdESXAdESVerifyResults extends AbstractPAdESEntities<PAdESXAdESVerifyResult>, Serializable {
}
