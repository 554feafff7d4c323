package jp.co.lorlalin.security.pades.result;

import java.io.Serializable;

/**
 * PAdES format Verify result<br>
 * Interface for Verify result of PAdES format<br>
 * Contain PDF Object number and PAdES format
 */
public interface PAdESFormatResult extends Serializable  {
	/**
	 * PAdESForm:PAdES-BES
	 */
	int FORM_BES = 0;

	/**
	 * PAdESForm:PAdES-EPES
	 */
	int FORM_EPES = 1;
	
	/**
	 * PAdESForm:PAdES-T
	 */
	int FORM_T = 2;

	/**
	 * PAdESForm:PAdES-LTV
	 */
	int FORM_LTV = 3;

	/**
	 * Return PAdES Form<br>
	 * Return as 
	 * {@link #FORM_BES PAdES-BES},
	 * {@link #FORM_EPES PAdES-EPES},
	 * {@link #FORM_T PAdES-T} or
	 * {@link #FORM_LTV PAdES-LTV}<br>
	 * Can be set by {@link PAdESFormatResultImpl#setPAdESForm(int) setPAdESForm}.
	 * 
	 * @return PAdESForm
	 */
	public int getPAdESForm();

	/**
	 * PAdES Object number<br>
	 * This is PAdESObject number.<br>
	 * Can be set by {@link PAdESFormatResultImpl#setObjectNumber(int) setObjectNumber}.
	 * 
	 * @return Object number
	 */
	public int getObjectNumber();

	/**
	 * PAdES Generation number<br>
	 * This is PAdESObject Generation number.<br>
	 * Can be set by {@link PAdESFormatResultImpl#setGenerationNumber(int) setGenerationNumber}.
	 * 
	 * @return Generation number
	 */
	public int getGenerationNumber();
}
