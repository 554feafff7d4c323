package jp.co.lorlalin.security.pades.result;

import java.io.Serializable;

/**
 * PAdESDTSVerifyResult collection<br>
 * Define interface of patches placed PAdESDTSVerifyResult
 */
public interface PAdESDTSVerifyResults 
	extends AbstractPAdESEntities<PAdESDTSVerifyResult>, Serializable {
}
