/*
 * Collects the certificates and CRLs needed to validate a PAdES signature. The constructor reads
 * trust anchors, ES certificates, TSA certificates and the two CRL managers from configuration
 * once. gatherValidationDataForSignature then builds a fresh ValidationData for each signature.
 * Its internal part comes from the DSS dictionaries after the signature, their VRI entries and the
 * signed revocation-archive attribute. Its external part reuses the objects read at construction.
 * A configuration with no trust anchor fails in the constructor, so an instance always holds at
 * least one.
 */
package jp.co.lorlalin.security.pades.verifycore;

import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.logging.Level;

import jp.co.lorlalin.security.ades.util.AdESUtil;
import jp.co.lorlalin.security.cades.CAdESException;
import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;
import jp.co.lorlalin.security.cades.validate.CAdESAttribute;
import jp.co.lorlalin.security.cades.validate.CAdESContentInfo;
import jp.co.lorlalin.security.cades.validate.CAdESSignedAttributes;
import jp.co.lorlalin.security.cades.validate.CAdESSignerInfo;
import jp.co.lorlalin.security.cades.validate.CAdESUnsignedAttributes;
import jp.co.lorlalin.security.dvcs.revocation.CRLManager;
import jp.co.lorlalin.security.pades.PAdESConfigureException;
import jp.co.lorlalin.security.pades.PAdESParameterException;
import jp.co.lorlalin.security.pades.config.PAdESConfiguration;
import jp.co.lorlalin.security.pades.log.PAdESLogManager;
import jp.co.lorlalin.security.pades.parse.AbstractPAdESSignature;
import jp.co.lorlalin.security.pades.parse.PAdESDSS;
import jp.co.lorlalin.security.pades.parse.PAdESParseException;
import jp.co.lorlalin.security.pades.parse.PAdESRevocationInfoArchival;
import jp.co.lorlalin.security.pades.parse.PAdESSignature;
import jp.co.lorlalin.security.pades.parse.PAdESVRI;
import jp.co.lorlalin.security.pades.parse.PAdESVRIValue;
import jp.co.lorlalin.security.pades.util.PAdESCRLManager;
import jp.co.lorlalin.security.pades.util.PAdESCertsCrlsFileReader;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BEREncoder;

public final class ValidationDataGather {


	/**
	 * Message used, and logged at SEVERE, when configuration yields no trust-anchor certificate.
	 */
	private final static String ERRMSG_01 =
		"TrustPointとなる証明書が存在しません";
	/**
	 * Message used when parsing the embedded CMS structure throws a CAdESException.
	 */
	private final static String ERRMSG_02 =
		"PKCS#7/CMS/CAdESの操作で例外が発生しました。";
	private PAdESConfiguration	m_oConfig;
	/**
	 * Trust-anchor certificates; ESs and TSs hold the configured ES and TSA certificates, each
	 * with its own CRL manager.
	 */
	private CertsCrls m_oTAs;
	private CertsCrls m_oESs;
	private CRLManager m_oCRLManagerOfES;
	private CertsCrls m_oTSs;
	private CRLManager m_oCRLManagerOfTS;

	public ValidationDataGather(PAdESConfiguration oConfig) throws PAdESParameterException, PAdESConfigureException, PAdESParseException {

		setConfig(oConfig);
		// Runs at construction, so a missing trust anchor stops the object from being created at
		// all.
		gatherExternalValidationData(oConfig);
	}

	public ValidationData gatherValidationDataForSignature(
			AbstractPAdESSignature oSig) throws PAdESParameterException, PAdESParseException, PAdESVerifyCoreException {

		ValidationData oData = new ValidationData();
		oData.setDataOfInternal(gatherInternalValidationData(oSig));
		// Every call gets the same CertsCrls and CRLManager instances, so all ValidationData
		// objects from one gatherer share them.
		oData.setDataOfExternal(gatherExternalValidationData());

		return oData;
	}

	protected CRLManager getCRLManagerOfES() {

		return m_oCRLManagerOfES;
	}

	protected CRLManager getCRLManagerOfTS() {

		return m_oCRLManagerOfTS;
	}

	protected CertsCrls getESs() {

		return m_oESs;
	}

	protected PAdESConfiguration getConfig() {

		return m_oConfig;
	}
	
	protected CertsCrls getTAs() {

		return m_oTAs;
	}

	protected CertsCrls getTSs() {

		return m_oTSs;
	}

		
	private void gatherExternalValidationData(PAdESConfiguration oConfig) throws PAdESParameterException, PAdESConfigureException {

		PAdESCertsCrlsFileReader	oReader = new PAdESCertsCrlsFileReader(oConfig);
		Collection<Certificate>	vTAs = oReader.readTrustAnchorCertsByX509Object(); 
		// Zero trust anchors is a configuration error; ES and TSA certificate sets may be empty.
		if (AdESUtil.getCollectionSize(vTAs) == 0) {
			PAdESConfigureException	oException = new PAdESConfigureException(ERRMSG_01);
			PAdESLogManager.getLogger().log(Level.SEVERE,
					ERRMSG_01, oException);
			throw(oException);
		}
		CertsCrls oTAs = new CertsCrls();
		oTAs.addCertsAll(vTAs);

		CertsCrls	oESs = new CertsCrls();
		oESs.addCertsAll(oReader.readESCertsByX509Object());

		CertsCrls	oTSs = new CertsCrls();
		oTSs.addCertsAll(oReader.readTSACertsByX509Object());
		
		setTAs(oTAs);
		setESs(oESs);
		setTSs(oTSs);

		setCRLManagerOfES(PAdESCRLManager.getInstanceForES(oConfig));
		setCRLManagerOfTS(PAdESCRLManager.getInstanceForTSA(oConfig));
	}

	/**
	 * Builds a new wrapper on each call but fills it with the stored references rather than copies
	 * made here.
	 */
	private ExternalValidationData gatherExternalValidationData() {

		ExternalValidationData	oData = new ExternalValidationData();
		oData.setDataOfTA(getTAs());
		oData.setDataOfES(getESs());
		oData.setDataOfTS(getTSs());
		oData.setCRLManagerOfES(getCRLManagerOfES());
		oData.setCRLManagerOfTS(getCRLManagerOfTS());
		
		return oData;
	}

	private InternalValidationData gatherInternalValidationData(AbstractPAdESSignature oSig) throws PAdESParameterException, PAdESParseException, PAdESVerifyCoreException {

		InternalValidationData	oData = new InternalValidationData();

		try {
			CAdESSignerInfo	oCAdESSignerInfo = null;
			// Only a PAdESSignature carries a CMS signer info; other signature types leave it
			// null, which the VRI branch below relies on.
			if (oSig instanceof PAdESSignature) {
				oCAdESSignerInfo = getSignerInfo(oSig, oCAdESSignerInfo);
			}
			CertsCrls oDSSs = new CertsCrls();
			CertsCrls oVRIsForES = new CertsCrls();
			CertsCrls	oVRIsForTS = new CertsCrls();
			if (oSig != null) {
				// VRI entries are looked up by the signature's SHA-1 hash in base-16 form.
				String	sVRIValueKey = oSig.getSigSHA1HashBase16();
				ArrayList<PAdESDSS>	vDSSs = oSig.getSubsequentDSSUntilNextDTS(true);
				int nDSSSize = AdESUtil.getCollectionSize(vDSSs);
				PAdESDSS	oDSS = null;
				PAdESVRI	oVRI = null;
				for (int i = 0;i < nDSSSize; i++) {
					oDSS = vDSSs.get(i);
					// Certificates and CRLs from every DSS in the range are merged into one set,
					// whether or not that DSS has a VRI.
					oDSSs.addCertsAll(oDSS.getCerts());
					oDSSs.addCRLsAll(oDSS.getCRLs());
					oVRI = oDSS.getVRI();
					if (oVRI != null) {
						// For a PAdESSignature the VRI entry always goes to the ES set, and also
						// to the TS set when a signature-time-stamp exists. For example, with two
						// DSS entries where only the second has a VRI value under the key, and the
						// signer info has a timestamp attribute, that value's certificates and
						// CRLs land in both sets. Other signatures send their VRI entry only to
						// the TS set.
						if (oSig instanceof PAdESSignature) {
							setupValidationDataOfVRIValue(oVRI, sVRIValueKey, oVRIsForES);
							CAdESUnsignedAttributes	unsignedAttrs
								= oCAdESSignerInfo.getUnsignedAttrs();
							if (unsignedAttrs != null) {
								// signature-time-stamp attribute
								CAdESAttribute	attr
									= unsignedAttrs.getAttributeFirst("1.2.840.113549.1.9.16.2.14");
								if (attr != null) {
									setupValidationDataOfVRIValue(oVRI, sVRIValueKey, oVRIsForTS);
								}
							}
						}
						else {
							setupValidationDataOfVRIValue(oVRI, sVRIValueKey, oVRIsForTS);
						}
					}
				}
			}
			// When oSig is null the three sets are still stored, but empty.
			oData.setDataOfDSS(oDSSs);
			oData.setDataOfVRIForES(oVRIsForES);
			oData.setDataOfVRIForTS(oVRIsForTS);
			
			
			CertsCrls	oRevInfoArchives = new CertsCrls();
			if (oSig instanceof PAdESSignature) {
				// Reuses the signer info parsed above when present, so the CMS is parsed at most
				// once per call.
				oCAdESSignerInfo = getSignerInfo(oSig, oCAdESSignerInfo);
				setupValidationDataOfRevocationInfoArchival(oCAdESSignerInfo, oRevInfoArchives);
			}
			oData.setDataOfRevocationInfoArchival(oRevInfoArchives);

			return oData;
		}
		catch (CAdESException oEx) {
			PAdESVerifyCoreException	oException
			= new PAdESVerifyCoreException(ERRMSG_02, oEx);
			PAdESLogManager.getLogger().log(Level.SEVERE,
					ERRMSG_02, oException);
			throw(oException);
		}
	}

	private void setupValidationDataOfRevocationInfoArchival(CAdESSignerInfo oCAdESSignerInfo, CertsCrls oRevInfoArchives) throws CAdESParameterException, CAdESValidateException {
		CAdESSignedAttributes	signedAttrs
			= oCAdESSignerInfo.getSignedAttrs();
		if (signedAttrs != null) {
			// Adobe revocation information archival attribute
			CAdESAttribute	attr
				= signedAttrs.getAttributeFirst("1.2.840.113583.1.1.8");
			if (attr != null) {
				// Takes the first value of the attribute, BER-encoded, as the input for the
				// archival parser.
				byte[]	attrValue = attr.getAttrValue(0, new ASN1BEREncoder());
				PAdESRevocationInfoArchival	revInfoArchive
					= new PAdESRevocationInfoArchival(attrValue);
				
				int	nCRLSize = revInfoArchive.countCRL();
				// Only the archive's CRLs are copied into the set.
				for (int i = 0; i < nCRLSize;i++) {
					oRevInfoArchives.addCRL(revInfoArchive.getCRL(i));
				}
			}
		}
	}

	private CAdESSignerInfo getSignerInfo(AbstractPAdESSignature oSig, CAdESSignerInfo oSignerInfoOpt) throws CAdESParameterException, CAdESValidateException {
		// A non-null argument is a signer info already parsed for this signature and is returned
		// unchanged.
		if (oSignerInfoOpt != null) {
			return oSignerInfoOpt;
		}
		else {
			byte[]	bSig = oSig.getSignature();
			CAdESContentInfo	contentInfo
				= new CAdESContentInfo(bSig);
			
			// Reads only the first signer info of the SignedData, so any further signers are not
			// consulted.
			return contentInfo.getSignedData().getSignerInfos().get(0);
		}
	}
	
	private void setupValidationDataOfVRIValue(PAdESVRI oVRI, String sVRIValueKey, CertsCrls oVRIs) {
		PAdESVRIValue	oVRIValue
			= oVRI.getVRIValue(sVRIValueKey);
		// A VRI without an entry for this key adds nothing.
		if (oVRIValue != null) {
			oVRIs.addCertsAll(oVRIValue.getCerts());
			oVRIs.addCRLsAll(oVRIValue.getCRLs());
		}
	}

	private void setCRLManagerOfES(CRLManager oCRLManager) {

		m_oCRLManagerOfES = oCRLManager;
	}

	private void setCRLManagerOfTS(CRLManager oCRLManager) {

		m_oCRLManagerOfTS = oCRLManager;
	}

	private void setESs(CertsCrls oESs) {

		m_oESs = oESs;
	}
	
	private void setConfig(PAdESConfiguration oConfig) {

		m_oConfig = oConfig;
	}

	private void setTAs(CertsCrls oTAs) {

		m_oTAs = oTAs;
	}

	private void setTSs(CertsCrls oTSs) {

		m_oTSs = oTSs;
	}


}
