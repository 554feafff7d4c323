package jp.co.lorlalin.security.pades.result;

import java.io.Serializable;

/**
 * PAdESFormatResult collection(BaseInterface)<br>
 * The interface of patches placed PAdESFormatResult 
 */
public interface PAdESFormatResults
	extends AbstractPAdESEntities<PAdESFormatResult>, Serializable {
}
