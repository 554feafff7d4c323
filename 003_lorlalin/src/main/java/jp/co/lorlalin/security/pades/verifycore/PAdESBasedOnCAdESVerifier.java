/*
 * Verifies every CAdES-based signature in a PAdES document and stores one result per signature in
 * the shared PAdESVerifyResultImpl. For each signature, verify() calls verifySignatureBasedCAdES.
 * That method links the signature to the document's DTS verify results as numbered generations and
 * flags DTS warnings or failures. It then picks a verification time (the genTime of a DTS when one
 * is found, else the configured date), runs the CAdES library verifier, and checks the signature
 * dictionary entries and VRI data. Certificates and CRLs gathered from the document are written to
 * two temporary directories that the CAdES configuration points to; setupConfig keeps them in
 * fields and verify() deletes them after each signature. Status values STATUS_SUCCESS, STATUS_WARNING and STATUS_FAILURE mean success,
 * warning and failure throughout.
 */
package jp.co.lorlalin.security.pades.verifycore;

import java.io.File;
import java.security.GeneralSecurityException;
import java.security.cert.CRL;
import java.security.cert.Certificate;
import java.security.cert.X509CRL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.melco.tslib.VerifyResult;
import jp.co.lorlalin.security.ades.util.AdESUtil;
import jp.co.lorlalin.security.ades.util.CRLFileAccess;
import jp.co.lorlalin.security.ades.util.CertFileAccess;
import jp.co.lorlalin.security.ades.util.FileAccessRestrictException;
import jp.co.lorlalin.security.cades.CAdESException;
import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.config.CAdESConfiguration;
import jp.co.lorlalin.security.cades.result.AbstractResult;
import jp.co.lorlalin.security.cades.result.SignerInfoVerifyResult;
import jp.co.lorlalin.security.cades.result.SignerInfoVerifyResultImpl;
import jp.co.lorlalin.security.cades.result.TimeStampTokenVerifyResult;
import jp.co.lorlalin.security.cades.result.TimeStampTokenVerifyResultImpl;
import jp.co.lorlalin.security.cades.result.VerifyResultImpl;
import jp.co.lorlalin.security.cades.result.VerifyResults;
import jp.co.lorlalin.security.cades.verify.CAdESVerifier;
import jp.co.lorlalin.security.pades.PAdESGeneralException;
import jp.co.lorlalin.security.pades.PAdESParameterException;
import jp.co.lorlalin.security.pades.config.PAdESConfiguration;
import jp.co.lorlalin.security.pades.config.PAdESConfigurationUtil;
import jp.co.lorlalin.security.pades.log.PAdESLogManager;
import jp.co.lorlalin.security.pades.parse.PAdESDSS;
import jp.co.lorlalin.security.pades.parse.PAdESDTS;
import jp.co.lorlalin.security.pades.parse.PAdESDocument;
import jp.co.lorlalin.security.pades.parse.PAdESSignature;
import jp.co.lorlalin.security.pades.parse.PAdESVRI;
import jp.co.lorlalin.security.pades.parse.PAdESVRIValue;
import jp.co.lorlalin.security.pades.result.PAdESCAdESVerifyResult;
import jp.co.lorlalin.security.pades.result.PAdESCAdESVerifyResultImpl;
import jp.co.lorlalin.security.pades.result.PAdESCAdESVerifyResultsImpl;
import jp.co.lorlalin.security.pades.result.PAdESDTSGenerationImpl;
import jp.co.lorlalin.security.pades.result.PAdESDTSGenerations;
import jp.co.lorlalin.security.pades.result.PAdESDTSGenerationsImpl;
import jp.co.lorlalin.security.pades.result.PAdESDTSVerifyResult;
import jp.co.lorlalin.security.pades.result.PAdESDTSVerifyResultImpl;
import jp.co.lorlalin.security.pades.result.PAdESDTSVerifyResultsImpl;
import jp.co.lorlalin.security.pades.result.PAdESResultUtil;
import jp.co.lorlalin.security.pades.result.PAdESVerifyResultImpl;
import jp.co.lorlalin.security.pades.util.PAdESUtil;

/**
 * <p>
 * A class to verify PAdES (CAdES-based) signatures.<br/>
 * </p>
 * 
 */
public final class PAdESBasedOnCAdESVerifier extends AbstractPAdESVerifierCore {

	//--------------------------------------------------------------------------
	// Error Messages
	//--------------------------------------------------------------------------

	private static final String ERRMSG_01 = "DTS署名検証に必要な要素がnullです";

	/**
	 * Message for the PAdESGeneralException that wraps a CAdESException thrown while building the
	 * CAdES configuration or running the CAdES verifier.
	 */
	private static final String ERRMSG_02 = "CAdESLibraryで例外発生";

	/**
	 * Message used when a FileAccessRestrictException stops a certificate or CRL from being
	 * written to a temporary directory.
	 */
	private static final String ERRMSG_03 = "証明書・CRLのファイル保存に失敗";

	/**
	 * Message used when a certificate or CRL cannot be encoded, that is, when getEncoded throws a
	 * GeneralSecurityException.
	 */
	private static final String ERRMSG_04 = "証明書・CRLの符号化に失敗";

	//--------------------------------------------------------------------------
	// Constants
	//--------------------------------------------------------------------------

	/** The authorized type that a signature dictionary should have */
	private static final String CORRECT_TYPE_OF_SIGDIC = "Sig";

	/** The authorized subFilter values that a signature dictionary can have */
	private static final String[] CORRECT_SUBFILTER_OF_SIGDIC = { "adbe.pkcs7.detached",
			"adbe.pkcs7.sha1", "ETSI.CAdES.detached" };

	/** Log message for the verification of PAdES (CAdES-based) (each gen DTS) */
	private static final String LOGMSG_V_DTS = "PAdES(CAdESベース)の検証(各世代DTS)";

	/**
	 * Log message for the verification of PAdES (CAdES-based) (PKCS#7/CMS/CAdES
	 * compliance)
	 */
	private static final String LOGMSG_V_CADES = "PAdES(CAdESベース)の検証(PKCS#7/CMS/CAdES準拠)";

	/**
	 * Log message for the verification of PAdES (CAdES-based) (SignatureDictionary
	 * Type entry)
	 */
	private static final String LOGMSG_V_TYPE = "PAdES(CAdESベース)の検証(SignatureDictionary Typeエントリ)";

	/**
	 * Log message for the verification of PAdES (CAdES-based) (SignatureDictionary
	 * SubFilter entry)
	 */
	private static final String LOGMSG_V_SUBFILTER = "PAdES(CAdESベース)の検証(SignatureDictionary SubFilterエントリ)";

	/**
	 * Log message for the verification of PAdES (CAdES-based) (SignatureDictionary
	 * ByteRange entry)
	 */
	private static final String LOGMSG_V_BYTERANGE = "PAdES(CAdESベース)の検証(SignatureDictionary ByteRangeエントリ)";

	/** Log message for the verification of PAdES (CAdES-based) (VRIDictionary TS,TU entries) */
	private static final String LOGMSG_V_TS_TU = "PAdES(CAdESベース)の検証(VRIDictionary TS,TUエントリ)";

	/** Log message for TimeStampToken verification (genTime < CRL.thisUpdate) */
	private static final String LOGMSG_V_CRL_UPDATE = "TimeStampTokenの検証(genTime＜CRL.thisUpdate)";

	/** Temporary directory prefix of ES certificate file and CRL file */
	private static final String PREFIX_TMPDIR_ES = "PAdESES";

	/**
	 * Temporary directory prefix of TimeStamp certificate file and CRL file
	 */
	private static final String PREFIX_TMPDIR_TS = "PAdESTS";

	//--------------------------------------------------------------------------
	// Fields
	//--------------------------------------------------------------------------

	/** Temporary directory of ES certificate file and CRL file */
	private File m_oTempDirForES = null;

	/** Temporary directory of TimeStamp certificate file and CRL file */
	private File m_oTempDirForTS = null;

	//--------------------------------------------------------------------------
	// Constructor
	//--------------------------------------------------------------------------

	/**
	 * Constructs a PAdESBasedOnCAdESVerifier instance.
	 *
	 * @param oDoc
	 *            The PAdESDocument to verify
	 * @param oConfig
	 *            The PAdESConfiguration
	 * @param oVerifyDate
	 *            The verification date
	 * @param oGather
	 *            The ValidationData gathering utility class
	 * @param oVR
	 *            The PAdESVerifyResultImpl instance
	 * @throws PAdESParameterException
	 *             Trouble found in parameter
	 * 
	 */
	public PAdESBasedOnCAdESVerifier(
			final PAdESDocument oDoc, final PAdESConfiguration oConfig,
			final Calendar oVerifyDate, final ValidationDataGather oGather,
			final PAdESVerifyResultImpl oVR)
			throws PAdESParameterException {

		// The superclass keeps the document, configuration and date, which are later read through
		// getDocument, getConfiguration and getVerifyDate.
		super(oDoc, oConfig, oVerifyDate);

		// Both the gatherer and the shared result object are required, because every signature
		// pass reads validation data from the gatherer and DTS results from the result object. If
		// either is null, the exception is logged at SEVERE and then thrown, so no instance is
		// built.
		if (oGather != null && oVR != null) {
			setResult(oVR);
			setValidationDataGather(oGather);
		} else {

			final PAdESParameterException e = new PAdESParameterException(ERRMSG_01);
			PAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_01, e);
			throw e;
		}
	}

	//--------------------------------------------------------------------------
	// Methods
	//--------------------------------------------------------------------------

	/**
	 * @see jp.co.lorlalin.security.pades.verifycore.AbstractPAdESVerifierCore#verify()
	 */
	public boolean verify()
			throws PAdESVerifyCoreException, PAdESGeneralException {

		// With no signatures the method returns true at once and never sets
		// PAdESCAdESVerifyResults on the shared result.
		final int nSigSize = getDocument().countSignature();
		if (nSigSize == 0) {
			// If document contains no signature, return
			return true;
		}

		// Starts true and becomes false if any signature ends with a status other than STATUS_SUCCESS; the loop
		// still checks every remaining signature.
		boolean fReturn = true;
		PAdESSignature oSig = null;
		PAdESCAdESVerifyResultImpl oCVR = null;
		final PAdESCAdESVerifyResultsImpl oResultsImpl = new PAdESCAdESVerifyResultsImpl();

		for (int i = 0; i < nSigSize; i++) {

			try {
				oSig = getDocument().getSignature(i);

				// A fresh result per signature keeps one signature's statuses and reasons from
				// leaking into the next.
				oCVR = new PAdESCAdESVerifyResultImpl(); // Initialize VR

				if (!verifySignatureBasedCAdES(oSig, oCVR)) {
					fReturn = false;
				}
				// Added in signature index order, including failed and warned signatures, so
				// position i in the list matches getSignature(i).
				oResultsImpl.add(oCVR);

			} finally {

				// Delete temp directory which CAdESVerifier used
				PAdESUtil.deleteFull(m_oTempDirForES);
				// Runs even when an exception escapes, so the directories that setupConfig created
				// for this signature are removed. Nulling the fields means a later signature
				// without internal data will not try to delete the old paths again.
				PAdESUtil.deleteFull(m_oTempDirForTS);
				m_oTempDirForES = null;
				m_oTempDirForTS = null;
			}
		}

		// Setup PAdESCAdESVerifyResults
		getResult().setPAdESCAdESVerifyResults(oResultsImpl);

		// True only when every signature ended with STATUS_SUCCESS; a single warning is enough to make
		// this false.
		return fReturn;
	}

	/**
	 * @see jp.co.lorlalin.security.pades.verifycore.AbstractPAdESVerifierCore#isSuccess(int)
	 */
	@Override
	boolean isSuccess(final int nStatus) {

		// STATUS_SUCCESS is the only success value used by this verifier.
		if (nStatus == PAdESCAdESVerifyResult.STATUS_SUCCESS) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @see jp.co.lorlalin.security.pades.verifycore.AbstractPAdESVerifierCore#isWarning(int)
	 */
	@Override
	boolean isWarning(final int nStatus) {

		// STATUS_WARNING marks a success with warnings.
		if (nStatus == PAdESCAdESVerifyResult.STATUS_WARNING) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @see jp.co.lorlalin.security.pades.verifycore.AbstractPAdESVerifierCore#isFailure(int)
	 */
	@Override
	boolean isFailure(final int nStatus) {

		// STATUS_FAILURE marks a failure; verifySignatureBasedCAdES also uses it to skip the earliest
		// invalidation date.
		if (nStatus == PAdESCAdESVerifyResult.STATUS_FAILURE) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @see jp.co.lorlalin.security.pades.verifycore.AbstractPAdESVerifierCore#toStringSub(java.lang.StringBuilder)
	 */
	@Override
	void toStringSub(final StringBuilder oBuf) {
	}

	/**
	 * Verifies a signature.<br/>
	 *
	 * @param oSig
	 *            The signature to verify
	 * @param oCVR
	 *            The PAdESCAdESVerifyResultImpl instance that represents the
	 *            result of verification for a signature
	 * @return TRUE : success / FALSE : failure
	 * @throws PAdESVerifyCoreException
	 *             An processing error occurred in PAdES verification core
	 * @throws PAdESGeneralException
	 *             An exception occurred
	 */
	private boolean verifySignatureBasedCAdES(
			final PAdESSignature oSig, final PAdESCAdESVerifyResultImpl oCVR)
			throws PAdESVerifyCoreException, PAdESGeneralException {

		// Form
		final int nForm = oSig.getPAdESForm();
		// The form and the validation date are copied into the result first, so they are present
		// even if later steps fail.
		oCVR.setPAdESForm(nForm);

		// ValidationDate
		final Calendar oDate = getVerifyDate();
		oCVR.setValidationDate(oDate);

		// ValidationData
		final ValidationData oValiData = getValidationDataGather().gatherValidationDataForSignature(oSig);

		// Getting of a date of verification target
		Calendar oCAdESVerifyDate = getVerifyDate();

		// A DTS returned by the call with false starts the generation chain. Without one, no
		// generations are built and the CAdES check uses the configured verification date.
		final PAdESDTS oLaterDTS = oSig.getLaterDTS(false);
		if (oLaterDTS != null) {

			// The cast relies on the DTS having been verified earlier and holding an Impl result
			// object. That same object is later found by identity in the document-wide list.
			final PAdESDTSVerifyResultImpl oDVR1st = (PAdESDTSVerifyResultImpl) oLaterDTS.getVerifyResult();

			// Construction of DTSGeneration
			setupDTSGenerations(oDVR1st, oCVR);

			// Confirmation of the verification result of DTS
			checkDTSVerifyResults(oCVR);

			// Setup TIME
			final PAdESDTS oLaterValidDTS = oSig.getLaterDTS(true);
			if (oLaterValidDTS != null) {
				// The CAdES check then runs at the genTime of the DTS returned by the call with
				// true, not at the configured date. For example, a DTS with genTime 2 hours before
				// the configured date makes the certificate path be checked as of that earlier
				// time.
				oCAdESVerifyDate = oLaterValidDTS.getVerifyResult().getGenTime();
			}
		}

		// Verification of PKCS#7/CMS/CAdES
		verifyCAdES(oSig, oValiData, oCAdESVerifyDate, oCVR);

		// Verification of PDF format
		verifyPDFFormat(oSig, oCVR);

		// Setup SHA-1 hash value
		oCVR.setSHA1HashBase16(oSig.getSigSHA1HashBase16());

		// Setup objectNumber and generationNumber of signature dictionary
		oCVR.setObjectNumber(oSig.getObjectNumber());
		oCVR.setGenerationNumber(oSig.getGenerationNumber());

		// Setup earliest invalidation date
		final int nStatus = oCVR.getStatus();
		// A failed signature (STATUS_FAILURE) gets no earliest invalidation date; success and warning
		// results do.
		if (nStatus != PAdESCAdESVerifyResult.STATUS_FAILURE) {
			PAdESResultUtil.setupEarliestInvalidationDate(oCVR);
		}

		// Setup PAdESSignature
		oSig.setVerifyResult(oCVR);

		// The status read above includes every failure and warning set by the DTS, CAdES and PDF
		// format checks, so any value other than STATUS_SUCCESS gives false.
		if (nStatus == PAdESCAdESVerifyResult.STATUS_SUCCESS) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Confirms verification results of each DTS.<br/>
	 *
	 * @param oCVR
	 *            The PAdESCAdESVerifyResultImpl instance
	 * @throws PAdESParameterException
	 *             Incorrect parameter
	 */
	private void checkDTSVerifyResults(final PAdESCAdESVerifyResultImpl oCVR)
			throws PAdESParameterException {

		// Built by setupDTSGenerations just before this call; each generation wraps one DTS verify
		// result.
		final PAdESDTSGenerations oDGens = oCVR.getPAdESDTSGenerations();
		final int nSize = oDGens.size();
		PAdESDTSVerifyResult oDVR = null;

		boolean fWarning = false;
		boolean fFailure = false;

		for (int i = 0; i < nSize; i++) {
			oDVR = oDGens.get(i).getPAdESDTSVerifyResult();
			// Result value VerifyResult.WARNING counts as a DTS warning and FAILURE as a DTS failure; other
			// values are ignored.
			switch (oDVR.getResult()) {
				case VerifyResult.WARNING:
					fWarning = true;
					break;
				case VerifyResult.FAILURE:
					fFailure = true;
					break;
				default:
					break;
			}
		}

		// A failing DTS takes precedence over a warning one. Either way the signature only
		// receives a warning (reason REASON_DTS_VERIFY_FAILURE or REASON_DTS_VERIFY_WARNING), not a failure, and the status is logged.
		if (fFailure) {
			PAdESCoreUtil.setupWarning(oCVR, PAdESCAdESVerifyResult.REASON_DTS_VERIFY_FAILURE);
			log(LOGMSG_V_DTS, oCVR.getStatus());

		} else if (fWarning) {
			PAdESCoreUtil.setupWarning(oCVR, PAdESCAdESVerifyResult.REASON_DTS_VERIFY_WARNING);
			log(LOGMSG_V_DTS, oCVR.getStatus());
		}
	}

	/**
	 * Performs verification of PKCS#7/CMS/CAdES compliance.<br/>
	 * 
	 * @param oSig
	 *            The signature to verify
	 * @param oValiData
	 *            A collection of certificates and CRLs gathered for the
	 *            certificate path validation
	 * @param oCAdESVerifyDate
	 *            The verification date for PKCS#7/CMS/CAdES
	 * @param oCVR
	 *            The PAdESCAdESVerifyResultImpl instance that represents the
	 *            result of verification for a signature
	 * @throws PAdESGeneralException
	 *             An exception occurred
	 */
	private void verifyCAdES(
			final PAdESSignature oSig,
			final ValidationData oValiData,
			final Calendar oCAdESVerifyDate,
			final PAdESCAdESVerifyResultImpl oCVR)
			throws PAdESGeneralException {

		try {
			// setupConfig stores the temporary directories in the fields even when it throws, so
			// verify() can still delete them.
			final CAdESConfiguration oCAdESConf = setupConfig(oSig, oValiData);
			final byte[] bContents = oSig.getTargetBytes();

			// Perform verification

			final CAdESVerifier verifier = new CAdESVerifier();
			verifier.setConfiguration(oCAdESConf);
			// The signature bytes are checked against the bytes that the signature covers, taken
			// from getTargetBytes, at the chosen verification time.
			final VerifyResults oCAdESVRs = verifier.verify(
					oSig.getSignature(), bContents, oCAdESVerifyDate);

			// The thisUpdate check runs only when a DTS is found by getLaterDTS(true) and CRL
			// checking is on in the configuration. It may lower the CAdES status to STATUS_WARNING before the
			// status is read below.
			if (oSig.getLaterDTS(true) != null
					&& getConfiguration().isCRLVerify()) {
				// Verify thisUpdate fields of CRLs
				verifyCRLThisUpdate(oCAdESVRs);
			}

			// Setup verification result
			oCVR.setCAdESVerifyResults(oCAdESVRs);

			// Get verification result status
			final int nCAdESStatus = oCAdESVRs.getVerifyResult(0)
					.getSignerInfoVerifyResult().getStatus();

			// Setup PAdES verification result
			if (nCAdESStatus == SignerInfoVerifyResult.STATUS_FAILURE) {
				// Only the first verify result's signer status is read. STATUS_FAILURE becomes a PAdES
				// failure with reason REASON_CADES_VERIFY_FAILURE, STATUS_WARNING a warning with REASON_CADES_VERIFY_WARNING, and STATUS_SUCCESS leaves the
				// signature result unchanged.
				PAdESCoreUtil.setupFailure(oCVR, PAdESCAdESVerifyResult.REASON_CADES_VERIFY_FAILURE);
				log(LOGMSG_V_CADES, oCVR.getStatus());

			} else if (nCAdESStatus == SignerInfoVerifyResult.STATUS_WARNING) {
				PAdESCoreUtil.setupWarning(oCVR, PAdESCAdESVerifyResult.REASON_CADES_VERIFY_WARNING);
				log(LOGMSG_V_CADES, oCVR.getStatus());
			}

		} catch (final CAdESException e) {

			// The CAdES exception is logged at WARNING and the wrapping PAdES exception at SEVERE
			// before it is thrown, ending the whole verify() loop.
			final Logger log = PAdESLogManager.getLogger();
			final PAdESGeneralException ee = new PAdESGeneralException(ERRMSG_02, e);

			log.log(Level.WARNING, ERRMSG_02, e);
			log.log(Level.SEVERE, ERRMSG_02, ee);

			throw ee;
		}
	}

	/**
	 * Verify thisUpdate field of CRL which included certificate path validation
	 * path.<br/>
	 * 
	 * @param oCAdESVRs
	 *            CAdES verification result
	 * @return true : Success / false : Warning
	 * @throws PAdESGeneralException
	 *             An exception occurred
	 * @throws CAdESParameterException
	 *             Invalid parameter
	 */
	private boolean verifyCRLThisUpdate(final VerifyResults oCAdESVRs)
			throws PAdESGeneralException, CAdESParameterException {

		// Only the first verify result and its signer info are examined, matching how verifyCAdES
		// reads the status.
		final VerifyResultImpl oVR = (VerifyResultImpl) oCAdESVRs.getVerifyResult(0);
		final SignerInfoVerifyResultImpl oSVR = (SignerInfoVerifyResultImpl) oVR.getSignerInfoVerifyResult();

		// With no signature timestamp token there is no genTime to compare against.
		if (oSVR.countSTSVerifyResult() == 0) {
			// Return because there are no TimeStampTokens
			return true;
		}

		final TimeStampTokenVerifyResultImpl oResult = (TimeStampTokenVerifyResultImpl) oSVR.getSTSVerifyResult(0);
		// A token whose result is already VerifyResult.FAILURE is not checked again, so its result is never
		// changed to the warning value.
		if (oResult.getResult() == VerifyResult.FAILURE) {
			// No thisUpdate check for this TimeStampToken result
			return true;
		}

		final Calendar oGenTime = oResult.getGenTime();

		// Only the first CRL attached to the first timestamp token is compared, and it is assumed
		// to be an X509CRL.
		final Date oCRLThisUpdate = ((X509CRL) oResult.getCRL(0)).getThisUpdate();

		// The CRL passes when its thisUpdate is equal to or after the token's genTime. For
		// example, genTime 10:00 with thisUpdate 09:00 is before, so fResult is false; thisUpdate
		// 10:00 or 11:00 passes.
		final boolean fResult = !oCRLThisUpdate.before(oGenTime.getTime());

		if (fResult == false) {

			// The token result is set to VerifyResult.WARNING and the reason to REASON_CRLTHISUPDATE_BEFORE_GENTIME.
			oResult.setResult(VerifyResult.WARNING);
			oResult.setReason(TimeStampTokenVerifyResult.REASON_CRLTHISUPDATE_BEFORE_GENTIME);

			// A signer status of STATUS_FAILURE is never lowered to STATUS_WARNING; otherwise the signer becomes a warning
			// with reason REASON_STS_VERIFY_WARNING.
			if (oSVR.getStatus() != SignerInfoVerifyResult.STATUS_FAILURE) {
				oSVR.setStatus(SignerInfoVerifyResult.STATUS_WARNING);
				oSVR.addFailureReason(SignerInfoVerifyResult.REASON_STS_VERIFY_WARNING);
			}

			// The overall result is raised from RESULT_SUCCESS to RESULT_WARNING only; an overall result that is already
			// something else is left as it is.
			if (oVR.getAllVerifyResult() == AbstractResult.RESULT_SUCCESS) {
				oVR.setAllVerifyResult(AbstractResult.RESULT_WARNING);
			}
		}

		// The status text is built only when FINER logging is enabled.
		if (PAdESUtil.IS_LOGGABLE_FINER) {
			String sStatus = "成功";
			if (!fResult) {
				sStatus = "警告付き成功";
			}

			PAdESLogManager.getLogger().log(Level.FINER,
					LOGMSG_V_CRL_UPDATE, sStatus);
		}

		return fResult;
	}

	/**
	 * Verifies PDF format.<br/>
	 * 
	 * @param oSig
	 *            The signature to verify
	 * @param oCVR
	 *            The PAdESCAdESVerifyResultImpl instance that represents the
	 *            result of verification for a signature
	 * @return TRUE : success / FALSE : failure
	 * @throws PAdESParameterException
	 *             Incorrect parameter
	 */
	private boolean verifyPDFFormat(
			final PAdESSignature oSig, final PAdESCAdESVerifyResultImpl oCVR)
			throws PAdESParameterException {

		// When Type or SubFilter entries are null, they are not checked

		// Type entry of signature dictionary
		final String sTypeOfSig = oSig.getTypeOfSig();
		// A missing Type entry passes. A present one must equal "Sig" exactly, case included, or
		// the signature fails with reason REASON_PDF_UNSUPPORT_TYPE.
		if (sTypeOfSig != null && !sTypeOfSig.equals(CORRECT_TYPE_OF_SIGDIC)) {
			PAdESCoreUtil.setupFailure(oCVR, PAdESCAdESVerifyResult.REASON_PDF_UNSUPPORT_TYPE);
			log(LOGMSG_V_TYPE, oCVR.getStatus());
			return false;
		}

		// SubFilter entry of signature dictionary
		final String sSubFilterOfSig = oSig.getSubFilterOfSig();
		// A missing SubFilter passes. A present one is matched against the three allowed values
		// through PAdESUtil.equals, and a mismatch fails with reason REASON_PDF_UNSUPPORT_SUBFILTER.
		if (sSubFilterOfSig != null
				&& !PAdESUtil.equals(sSubFilterOfSig, CORRECT_SUBFILTER_OF_SIGDIC,
						false)) {
			PAdESCoreUtil.setupFailure(oCVR, PAdESCAdESVerifyResult.REASON_PDF_UNSUPPORT_SUBFILTER);
			log(LOGMSG_V_SUBFILTER, oCVR.getStatus());
			return false;
		}

		// ByteRange entry of signature dictionary
		final int[] nByteRange = oSig.getByteRange();
		// The checks run in order and stop at the first failure, so a bad Type hides any ByteRange
		// or VRI problem. The caller ignores the return value; the outcome is kept in oCVR.
		if (nByteRange == null || nByteRange.length != 4) {
			// The target of verification is unfixed unless ByteRange has 4
			// elements
			PAdESCoreUtil.setupFailure(oCVR, PAdESCAdESVerifyResult.REASON_PDF_NO_BYTERANGE);
			log(LOGMSG_V_BYTERANGE, oCVR.getStatus());
			return false;
		}

		// VRIDictionary TS, TU entries
		final String sKey = oSig.getSigSHA1HashBase16();
		// VRI entries are looked up by the signature's SHA-1 hash in base16, in each DSS that
		// getSubsequentDSSUntilNextDTS(true) returns.
		final ArrayList<PAdESDSS> vDSSs = oSig.getSubsequentDSSUntilNextDTS(true);
		if (vDSSs != null) {

			PAdESDSS oDSS = null;
			PAdESVRI oVRI = null;
			PAdESVRIValue oVRIValue = null;

			final int nDSSSize = vDSSs.size();
			for (int i = 0; i < nDSSSize; i++) {
				oDSS = vDSSs.get(i);
				oVRI = oDSS.getVRI();
				if (oVRI == null) {
					continue;
				}

				// A DSS with no VRI, or with no entry for this signature's hash, is skipped rather
				// than treated as an error.
				oVRIValue = oVRI.getVRIValue(sKey);
				if (oVRIValue == null) {
					continue;
				}

				// A VRI entry that has both TS and TU fails the signature with reason REASON_PDF_EXIST_TS_AND_TU;
				// having only one of them is accepted.
				if (oVRIValue.getTS() != null && oVRIValue.getTU() != null) {
					PAdESCoreUtil.setupFailure(oCVR, PAdESCAdESVerifyResult.REASON_PDF_EXIST_TS_AND_TU);
					log(LOGMSG_V_TS_TU, oCVR.getStatus());
					return false;
				}
			}
		}

		// All four PDF checks passed, and oCVR is left unchanged by this method.
		return true;
	}

	/**
	 * Setups PAdESDTSGenerations of PAdESCAdESVerifyResultImpl.<br/>
	 * 
	 * @param oDVR1st
	 *            The PAdESDTSVerifyResultImpl instance that represents the
	 *            verification result of ValidationData being referred to firstly
	 * @param oCVR
	 *            The PAdESCAdESVerifyResultImpl instance that represents the
	 *            result of verification for a signature
	 * @throws PAdESParameterException
	 *             Incorrect parameter
	 */
	private void setupDTSGenerations(
			final PAdESDTSVerifyResultImpl oDVR1st,
			final PAdESCAdESVerifyResultImpl oCVR)
			throws PAdESParameterException {

		// With a null first result, oCVR gets no generations object at all.
		if (oDVR1st == null) {
			// Nothing to set up without a first result
			return;
		}

		final PAdESDTSGenerationsImpl oDGens = new PAdESDTSGenerationsImpl();

		// The document-wide list of DTS verify results. Generations are taken from it starting at
		// the first referenced result.
		final PAdESDTSVerifyResultsImpl oDVRs = (PAdESDTSVerifyResultsImpl) getResult().getPAdESDTSVerifyResults();

		// Index of results referred the first time
		final int nIndex = indexOfDTSVerifyResult(oDVR1st);

		final int nSize = oDVRs.size();
		PAdESDTSVerifyResult oDVR = null;
		PAdESDTSGenerationImpl oDGen = null;

		// Current generation number
		int nDGenNum = 0;

		// Generation numbers restart at 0 for each signature. For example, with 4 DTS results and
		// oDVR1st at index 1, entries 1, 2 and 3 become generations 0, 1 and 2.
		for (int i = nIndex; i < nSize; i++) {
			oDVR = oDVRs.get(i);

			oDGen = new PAdESDTSGenerationImpl();
			oDGen.setPAdESDTSVerifyResult(oDVR);
			oDGen.setDTSGeneration(nDGenNum);
			oDGens.add(oDGen);

			nDGenNum++;
		}

		oCVR.setPAdESDTSGenerations(oDGens);
	}

	/**
	 * Search for the index where DTSVerifyResult is located and return it.<br/>
	 * If it is not discovered, "-1".<br/>
	 * 
	 * @param oDVR
	 *            The PAdESDTSVerifyResultImpl instance whose index to get
	 * @return index of DTSVerifyResult
	 * @throws PAdESParameterException
	 *             Incorrect parameter
	 */
	private int indexOfDTSVerifyResult(final PAdESDTSVerifyResultImpl oDVR)
			throws PAdESParameterException {

		final PAdESDTSVerifyResultsImpl oDVRs = (PAdESDTSVerifyResultsImpl) getResult().getPAdESDTSVerifyResults();

		final int nSize = oDVRs.size();

		int nReturn = -1;
		for (int i = 0; i < nSize; i++) {
			// Compared by reference, not by equals, so only the exact result object attached to
			// the DTS matches.
			if (oDVRs.get(i) == oDVR) {
				nReturn = i;
				break;
			}
		}

		return nReturn;
	}

	/**
	 * Generates a CAdESConfiguration instance.<br/>
	 *
	 * @param oSig
	 *            A PAdESSignature instance
	 * @param oValiData
	 *            A collection of certificates and CRLs gathered for the
	 *            certificate path validation
	 * @return A CAdESConfiguration instance
	 * @throws PAdESGeneralException
	 *             An exception occurred
	 * @throws CAdESParameterException
	 *             Invalid parameter
	 */
	private CAdESConfiguration setupConfig(
			final PAdESSignature oSig,
			final ValidationData oValiData)
			throws PAdESGeneralException, CAdESParameterException {

		CAdESConfiguration config = null;
		File oTempDirES = null;
		File oTempDirTS = null;

		// The finally block copies the directories into the fields even when config conversion or
		// file writing throws. verify() can then delete whatever was already created.
		try {
			// A new CAdES configuration is derived from the PAdES configuration for each
			// signature, so directories added below apply only to this signature.
			config = PAdESConfigurationUtil
					.convertToCAdESConfig(getConfiguration());

			// Temporary directories are created only when the document supplied internal
			// validation data; otherwise both fields end up null.
			if (!oValiData.getDataOfInternal().isEmpty()) {

				// Create temporary directory of ES certificate file and CRL file
				oTempDirES = PAdESUtil.createTempDirectory(PREFIX_TMPDIR_ES);

				// Create temporary directory of TimeStamp certificate file and
				// CRL file
				oTempDirTS = PAdESUtil.createTempDirectory(PREFIX_TMPDIR_TS);

				// Save certificates and CRLs into the file system
				writeCertsCrls(oValiData, oTempDirES, oTempDirTS);

				// Set up the directory path to the config
				config.addESCertStoreFolder(oTempDirES.getAbsolutePath());
				// The ES folder feeds signer certificate path checks and the TSA folder feeds
				// timestamp checks in the CAdES verifier.
				config.addTSACertStoreFolder(oTempDirTS.getAbsolutePath());
			}

			// Choose the signed data format according to the PAdES base
			if (oSig.getPAdESBase() == PAdESSignature.BASE_ENHANCED) {
				// PAdES base 2 selects signed data format 1; every other base selects format 2.
				config.setSignedDataFormat(CAdESConfiguration.SIGNED_DATA_FORMAT_CADES_V173);
			} else {
				config.setSignedDataFormat(CAdESConfiguration.SIGNED_DATA_FORMAT_CMS);
			}

		} finally {

			// Save the temporary directory
			m_oTempDirForES = oTempDirES;
			m_oTempDirForTS = oTempDirTS;
		}

		return config;
	}

	/**
	 * Writes certificates and CRLs in a certificate path to files.<br/>
	 *
	 * @param oValiData
	 *            A collection of certificates and CRLs gathered for the
	 *            certificate path validation
	 * @param oTempDirES
	 *            Temporary directory of ES certificate file and CRL file
	 * @param oTempDirTS
	 *            Temporary directory of TimeStamp certificate file and CRL file
	 * @throws PAdESGeneralException
	 *             An exception occurred
	 */
	private void writeCertsCrls(
			final ValidationData oValiData,
			final File oTempDirES, final File oTempDirTS)
			throws PAdESGeneralException {

		// Get and write certs and CRLs in DSS

		final CertsCrls oDSSs = oValiData.getDataOfInternal().getDataOfDSS();
		// DSS certificates and CRLs are written into both directories, so both the signature and
		// timestamp paths can use them.
		writeCertsCrls(oDSSs.getAllCerts(), oDSSs.getAllCRLs(), oTempDirES);
		writeCertsCrls(oDSSs.getAllCerts(), oDSSs.getAllCRLs(), oTempDirTS);

		// Get and write certs and CRLs in Revocation Information Archival

		final CertsCrls oRIAs = oValiData.getDataOfInternal()
				.getDataOfRevocationInfoArchival();
		// Revocation Information Archival data is written to the ES directory only.
		writeCertsCrls(oRIAs.getAllCerts(), oRIAs.getAllCRLs(), oTempDirES);

		// Get and write certs and CRLs in VRI of ES

		final CertsCrls oVRIsForES = oValiData.getDataOfInternal()
				.getDataOfVRIForES();
		// VRI data for ES and for TimeStamp each go only to their own directory.
		writeCertsCrls(oVRIsForES.getAllCerts(), oVRIsForES.getAllCRLs(), oTempDirES);

		// Get and write certs and CRLs in VRI of TimeStamp

		final CertsCrls oVRIsForTS = oValiData.getDataOfInternal()
				.getDataOfVRIForTS();
		writeCertsCrls(oVRIsForTS.getAllCerts(), oVRIsForTS.getAllCRLs(), oTempDirTS);
	}

	/**
	 * Writes certificates and CRLs in specified collection to files.<br/>
	 *
	 * @param vCerts
	 *            A collection of certificates
	 * @param vCRLs
	 *            A collection of CRLs
	 * @param oTempDir
	 *            Temporary directory
	 * @throws PAdESGeneralException
	 *             An exception occurred
	 */
	private void writeCertsCrls(
			final ArrayList<? extends Certificate> vCerts,
			final ArrayList<? extends CRL> vCRLs,
			final File oTempDir)
			throws PAdESGeneralException {

		try {
			// Files are named by list position, such as Cert_0.cer and Cert_1.cer for a
			// two-element list.
			int nTempSize = AdESUtil.getCollectionSize(vCerts);
			for (int i = 0; i < nTempSize; i++) {
				CertFileAccess.writeCert(vCerts.get(i).getEncoded(),
						new File(oTempDir, "Cert_" + i + ".cer"));
			}

			nTempSize = AdESUtil.getCollectionSize(vCRLs);
			CRL oCRL = null;
			for (int i = 0; i < nTempSize; i++) {
				oCRL = vCRLs.get(i);
				// CRLs that are not X509CRL are skipped, but the index still advances, so a
				// skipped entry leaves a gap in the CRL_i.crl numbering.
				if (oCRL instanceof X509CRL) {
					CRLFileAccess.writeCRL(((X509CRL) vCRLs.get(i)).getEncoded(),
							new File(oTempDir, "CRL_" + i + ".crl"));
				}
			}

		} catch (final FileAccessRestrictException e) {

			// A file write failure is logged at WARNING, then wrapped, logged at SEVERE and
			// thrown; files already written stay in the directory until verify() deletes it.
			final Logger log = PAdESLogManager.getLogger();
			final PAdESGeneralException ee = new PAdESGeneralException(ERRMSG_03, e);

			log.log(Level.WARNING, ERRMSG_03, e);
			log.log(Level.SEVERE, ERRMSG_03, ee);

			throw ee;

		} catch (final GeneralSecurityException e) {

			// Encoding failures from getEncoded, which are GeneralSecurityException subclasses,
			// are reported the same way under their own message.
			final Logger log = PAdESLogManager.getLogger();
			final PAdESGeneralException ee = new PAdESGeneralException(ERRMSG_04, e);

			log.log(Level.WARNING, ERRMSG_04, e);
			log.log(Level.SEVERE, ERRMSG_04, ee);

			throw ee;
		}
	}
}
