/*
 * Records which PAdES form a signature was classified as, together with the PDF object and
 * generation numbers of that signature. All three fields start at -1, meaning unset. The public
 * setters validate before storing; on rejection they log at SEVERE and throw
 * PAdESParameterException, leaving the old value in place. The package-private setPAdESFormCore
 * writes the form with no check, so code in this package can store values, including FORM_NONE,
 * that setPAdESForm refuses.
 */
package jp.co.lorlalin.security.pades.result;

import java.util.logging.Level;

import jp.co.lorlalin.security.pades.PAdESParameterException;
import jp.co.lorlalin.security.pades.log.PAdESLogManager;
import jp.co.lorlalin.security.pades.util.PAdESUtil;

/**
 * PAdES format Verify result<br>
 * Implement of PAdES format Verify result<br>
 * Contain PAdES form and Object/Generation number
 */
public class PAdESFormatResultImpl implements PAdESFormatResult {

	/**
	 * Serializable<br>
	 * Unique on PAdESFormatResultImpl
	 */
	private static final long serialVersionUID = 20120704171200L;
	
	/**
	 * None Form definition (form not set)
	 */
	static final int FORM_NONE = -1;
	
	/**
	 * PAdESForm<br>
	 * Return as 
	 * {@link #FORM_EPES PAdES-EPES},
	 * {@link #FORM_BES PAdES-BES},
	 * {@link #FORM_LTV PAdES-LTV} or
	 * {@link #FORM_T PAdES-T}.<br>
	 * default: {@link #FORM_NONE -1}
	 */
	private int m_nPAdESForm = FORM_NONE;
	
	/**
	 * PAdES Object number<br>
	 * This is PAdESObject number.(default -1)
	 */
	private int m_nObjectNumber = -1;
	
	/**
	 * PAdES Generation number<br>
	 * This is PAdESObject Generation number.(default -1)
	 */
	private int m_nGenerationNumber = -1;
	
	/**
	 * Construct PAdESFormatResultImpl
	 */
	public PAdESFormatResultImpl() {
		super();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final int getPAdESForm() {
		return m_nPAdESForm;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final int getObjectNumber() {
		return m_nObjectNumber;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final int getGenerationNumber() {
		return m_nGenerationNumber;
	}

	/**
	 * Set PAdES form<br>
	 * Form :<br>
	 * {@link #FORM_EPES PAdES-EPES},
	 * {@link #FORM_BES PAdES-BES},
	 * {@link #FORM_LTV PAdES-LTV} or
	 * {@link #FORM_T PAdES-T}
	 * 
	 * @param nPAdESForm PAdES form
	 * @throws PAdESParameterException Non-support form
	 */
	public void setPAdESForm(int nPAdESForm) throws PAdESParameterException {
		// Only the interface constants 0 to 3 pass isSupportedForm, so FORM_NONE (-1) or 4 throws
		// here.
		if (!isSupportedForm(nPAdESForm)) {
			String sErr = "Illegal PAdES Form:" + nPAdESForm;
			PAdESParameterException ee = new PAdESParameterException(sErr);
			PAdESLogManager.getLogger().log(Level.SEVERE, sErr , ee);
			throw ee;
		}
		setPAdESFormCore(nPAdESForm);
	}

	/**
	 * Set PAdES object number<br>
	 * 
	 * @param nObjectNumber PAdESObject number
	 */
	public final void setObjectNumber(int nObjectNumber) 
			throws PAdESParameterException {
		// Same rule as the DTS result: zero and negatives are refused, keeping -1 as the unset
		// marker.
		if (PAdESUtil.isZeroOrMinus(nObjectNumber)) {
			String sErr = "Illegal ObjectNumber:" + nObjectNumber;
			PAdESParameterException ee = new PAdESParameterException(sErr);
			PAdESLogManager.getLogger().log(Level.SEVERE, sErr , ee);
			throw ee;
		}
		m_nObjectNumber = nObjectNumber;
	}

	/**
	 * Set PAdES Generation number<br>
	 * 
	 * @param nGenerationNumber PAdESObject generation number
	 */
	public final void setGenerationNumber(int nGenerationNumber) 
			throws PAdESParameterException {
		// Zero is a valid generation number; only negatives throw.
		if (PAdESUtil.isMinus(nGenerationNumber)) {
			String sErr = "Illegal GenerationNumber:" + nGenerationNumber;
			PAdESParameterException ee = new PAdESParameterException(sErr);
			PAdESLogManager.getLogger().log(Level.SEVERE, sErr , ee);
			throw ee;
		}
		m_nGenerationNumber = nGenerationNumber;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		StringBuilder oBuf = new StringBuilder();
		
		oBuf.append("[");
		oBuf.append(this.getClass().getSimpleName());
		oBuf.append(":");
		oBuf.append(" ObjectNumber: ");
		oBuf.append(m_nObjectNumber);
		oBuf.append(" GenerationNumber: ");
		oBuf.append(m_nGenerationNumber);
		oBuf.append(" PAdESForm: ");
		// The form is printed as its raw int, e.g. 2 for PAdES-T, or -1 if it was never set.
		oBuf.append(m_nPAdESForm);
		oBuf.append("]");
		return oBuf.toString();
	}
	
	/**
	 * Validation PAdES form
	 * 
	 * @param nForm PAdES Form value
	 * @return {@code true} - known form, {@code false} - unknown form
	 */
	private boolean isSupportedForm(int nForm) {
		// Cases fall through to a single true; any constant added to the interface must also be
		// listed here or setPAdESForm will reject it.
		switch (nForm) {
			case FORM_BES:
			case FORM_EPES:
			case FORM_T:
			case FORM_LTV:
				return true;
			default:
				return false;
		}
	}

	/**
	 * set PAdESForm
	 * 
	 * @param nPAdESForm PAdESForm
	 */
	final void setPAdESFormCore(int nPAdESForm) {
		// No range check here, unlike setPAdESForm; callers in this package are responsible for
		// passing a meaningful form.
		m_nPAdESForm = nPAdESForm;
	}

}
