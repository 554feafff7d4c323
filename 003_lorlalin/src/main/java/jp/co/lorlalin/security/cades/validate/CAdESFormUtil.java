/*
 * Works out a numeric CAdES form code for one signer from the attributes its signer info carries.
 * getCAdESForm runs the unsigned-attribute checks as a chain; each step receives the previous
 * result and raises it only from the one value it expects. When nothing was found, it falls back
 * to the signed-attribute policy check. Codes follow the labels in the code: 1 when nothing
 * matched, 2 from checkEPES, 3 EST, 4 ESC, 5, 7 and 11 ESX, 6, 8, 9 and 12 ESX-LONG, and 10
 * ESA-LONG.
 */
package jp.co.lorlalin.security.cades.validate;

import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;
import jp.co.lorlalin.security.cades.log.CAdESLogManager;

final class CAdESFormUtil {

	private static final String ERR_MSG_01 = "CounterSignatureにArchiveTimeStampが存在します";

	private CAdESFormUtil() {
		/**	nothing to do */
	}

	/**
	 * oSignerInfo must be non-null. Example: unsigned attributes ending .14, .21, .22, .23, .24
	 * and .25 give 3, then 4, then 6; if .27 or .48 is also present, the result is 10. A
	 * counter-signature carrying either of those two attributes throws instead.
	 */
	static int getCAdESForm(CAdESSignerInfoInterface oSignerInfo,
							boolean fIsCounterSignature)
						throws CAdESParameterException,
							   CAdESValidateException {

		int nCAdESForm = 1;
		CAdESSignedAttributes oSignedAttrs = oSignerInfo.getSignedAttrs();
		CAdESUnsignedAttributes oUnsignedAttrs = oSignerInfo.getUnsignedAttrs();

		if (oUnsignedAttrs != null) {
			/** check EST or Other */
			nCAdESForm = checkEST(oUnsignedAttrs);

			/** check ESC */
			nCAdESForm = checkESC(oUnsignedAttrs,nCAdESForm);

			/** check ESX */
			nCAdESForm = checkESX(oUnsignedAttrs,nCAdESForm);

			/** check ESA */
			nCAdESForm = checkESA(oUnsignedAttrs,nCAdESForm,fIsCounterSignature);
		}

		// The policy attribute counts only when no unsigned attribute raised the form, so a signer
		// with both a .14 attribute and a policy reports 3, not 2.
		if (nCAdESForm == 1 && oSignedAttrs != null) {
			//Get signature policy identifier
			nCAdESForm = checkEPES(oSignedAttrs,nCAdESForm);
		}

		return nCAdESForm;
	}

	/** Implicit or Explicit Policy check */
	private static int checkEPES(CAdESSignedAttributes oSignedAttrs, int nForm)
							throws CAdESParameterException {

		int nCAdESForm = nForm;
		if (nForm == 1
				&& oSignedAttrs.getAttributes("1.2.840.113549.1.9.16.2.15")
					!= null) {
			nCAdESForm = 2;
		}

		return nCAdESForm;
	}

	/** Check ESA or ESA-LONG */
	private static int checkESA(CAdESUnsignedAttributes oUnsignedAttrs,
								int nForm,
								boolean fIsCounterSignature)
						 throws CAdESParameterException,
								CAdESValidateException {

		int nCAdESForm = nForm;
		if (oUnsignedAttrs.getAttributes("1.2.840.113549.1.9.16.2.48") != null
			|| oUnsignedAttrs.getAttributes("1.2.840.113549.1.9.16.2.27") != null) {
			//ArchiveTimeStampはcCountersignatureに設定すべきでない
			if (fIsCounterSignature) {
				// For a counter-signature, either archive attribute throws, whatever form has been
				// reached so far.
				Logger oLogger = CAdESLogManager.getLogger();
				CAdESValidateException ee = new CAdESValidateException(ERR_MSG_01);
				oLogger.log(Level.SEVERE,ERR_MSG_01,ee);

				throw ee;
			}

			// The archive attributes change the form only from an ESX-LONG code; from 3 or 4, for
			// example, the form stays as it was.
			if (isESXLong(nForm)) {
				//ESA-LONG
				nCAdESForm = 10;
			}
		}

		return nCAdESForm;
	}

	/** Check ESC */
	private static int checkESC(CAdESUnsignedAttributes oUnsignedAttrs, int nForm)
							throws CAdESParameterException {

		int nCAdESForm = nForm;
		// Requires form 3, so the two reference attributes without the .14 attribute leave the
		// form at 1.
		if (nForm == 3
			&& oUnsignedAttrs.getAttributes("1.2.840.113549.1.9.16.2.21")
				!= null
			&& oUnsignedAttrs.getAttributes("1.2.840.113549.1.9.16.2.22")
				!= null) {
			nCAdESForm = 4;//ESC
		}

		return nCAdESForm;
	}

	/** check EST or Other form */
	private static int checkEST(CAdESUnsignedAttributes oUnsignedAttrs)
							throws CAdESParameterException {

		int nCAdESForm = 1;
		if (oUnsignedAttrs.getAttributes("1.2.840.113549.1.9.16.2.14") != null) {
			nCAdESForm = 3;//EST
		}

		return nCAdESForm;
	}

	/** check ESX or ESX-LONG */
	private static int checkESX(CAdESUnsignedAttributes oUnsignedAttrs, int nForm)
							throws CAdESParameterException {

		// Only form 4 is examined; any other input is returned unchanged.
		int nCAdESForm = nForm;

		//If there are any attributes relating to XL
		//it becomes XL form
		if (nForm == 4) {
			// With .23 and .24 present, each result is one above its ESX counterpart: .25 gives 6
			// instead of 5, .26 gives 8 instead of 7, both give 12 instead of 11, and neither
			// gives 9.
			if (oUnsignedAttrs.getAttributes("1.2.840.113549.1.9.16.2.23") != null
				&& oUnsignedAttrs.getAttributes("1.2.840.113549.1.9.16.2.24") != null) {
				if (oUnsignedAttrs.getAttributes("1.2.840.113549.1.9.16.2.25") != null
					&& oUnsignedAttrs.getAttributes("1.2.840.113549.1.9.16.2.26") != null) {
					nCAdESForm = 12;//ESX-LONG
				}
				else if(oUnsignedAttrs.getAttributes("1.2.840.113549.1.9.16.2.25") != null) {
					nCAdESForm = 6;//ESX-LONG
				}
				else if(oUnsignedAttrs.getAttributes("1.2.840.113549.1.9.16.2.26") != null) {
					nCAdESForm = 8;//ESX-LONG
				}
				else {
					nCAdESForm = 9;//ESX-LONG
				}
			}
			else if (oUnsignedAttrs.getAttributes("1.2.840.113549.1.9.16.2.25") != null
					 && oUnsignedAttrs.getAttributes("1.2.840.113549.1.9.16.2.26") != null) {
				nCAdESForm = 11;//ESX
			}
			else if (oUnsignedAttrs.getAttributes("1.2.840.113549.1.9.16.2.25") != null) {
				nCAdESForm = 5;//ESX
			}
			else if (oUnsignedAttrs.getAttributes("1.2.840.113549.1.9.16.2.26") != null) {
				nCAdESForm = 7;//ESX
			}
		}

		return nCAdESForm;
	}

	/** check is ESX-LONG or not */
	private static boolean isESXLong(int nForm) {

		if (nForm == 9 || nForm == 6 || nForm == 8 || nForm == 12) {
			return true;
		}

		return false;
	}

}
