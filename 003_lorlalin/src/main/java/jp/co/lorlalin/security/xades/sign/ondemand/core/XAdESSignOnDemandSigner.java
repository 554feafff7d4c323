/*
 * Builds an XML signature for one signer certificate from a XAdESSignConfiguration. The static
 * sign method checks both inputs in a private constructor, then runs one build on that instance.
 * The build creates a KeyInfo, optionally a XAdES QualifyingProperties object with
 * SignedProperties, and references to the content, the KeyInfo and the SignedProperties. It then
 * assembles the SignedInfo and Signature and fills in every reference digest. The signature value
 * is not computed here; only its id is set. Every failure leaves as XAdESSignOnDemandException.
 */
package jp.co.lorlalin.security.xades.sign.ondemand.core;

import java.io.File;
import java.net.URL;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.xades.config.sign.XAdESSignConfiguration;
import jp.co.lorlalin.security.xades.log.XAdESLogManager;
import jp.co.lorlalin.security.xades.sign.ondemand.XAdESSignOnDemandException;
import jp.co.lorlalin.xml.security.JCAMapper;
import jp.co.lorlalin.xml.security.sig.XMLObject;
import jp.co.lorlalin.xml.security.sig.XMLReference;
import jp.co.lorlalin.xml.security.sig.XMLSignature;
import jp.co.lorlalin.xml.security.sig.XMLSignatureValue;
import jp.co.lorlalin.xml.security.sig.XMLSignedInfo;
import jp.co.lorlalin.xml.security.sig.keyinfo.XMLKeyInfo;
import jp.co.lorlalin.xml.security.sig.transform.XMLTransform;
import jp.co.lorlalin.xml.security.tools.XMLObjectContext;
import jp.co.lorlalin.xml.security.tools.XMLSignatureFactory;
import jp.co.lorlalin.xml.security.xades.container.XMLQualifyingProperties;
import jp.co.lorlalin.xml.security.xades.container.XMLSignedProperties;

/**
 * The on-demand signature generation for core module class
 */
public final class XAdESSignOnDemandSigner {

    private X509Certificate m_oSignerCert;
    private XAdESSignConfiguration m_oConfig;

    /**
     * signature generation
     *
     * @param oSignerCert X509Certificate
     * @param oConfig generation signature requirements
     * @return Signature object
     * @throws jp.co.lorlalin.security.xades.sign.ondemand.XAdESSignOnDemandException
     *         occured error
     */
    public static XMLSignature sign(
            X509Certificate oSignerCert, XAdESSignConfiguration oConfig) 
            throws XAdESSignOnDemandException {
        // Each call gets a fresh instance, so the fields serve only that one build and nothing is
        // shared between calls.
        XAdESSignOnDemandSigner oSigner = new XAdESSignOnDemandSigner(oSignerCert, oConfig);
        return oSigner.sign();
    }

    private XAdESSignOnDemandSigner(X509Certificate oSignerCert, XAdESSignConfiguration oConfig)
            throws XAdESSignOnDemandException {
        // This check runs before the try block in sign(), so its exception is neither wrapped nor
        // logged again there.
        if (null == oSignerCert
                || null == oConfig) {
            // occur error if parameter is not correct
            XAdESSignOnDemandException oEx = new XAdESSignOnDemandException("パラメータが不正です");
            Logger oLog = XAdESLogManager.getLogger();
            oLog.log(Level.SEVERE, "署名者証明書または生成署名条件がnullです", oEx);
            throw oEx;
        }
        this.m_oSignerCert = oSignerCert;
        this.m_oConfig = oConfig;
    }

    /**
     * signature
     *
     * @return XML signature object
     * @throws jp.co.lorlalin.security.xades.sign.ondemand.XAdESSignOnDemandException
     *          occured error
     */
    private XMLSignature sign()
            throws XAdESSignOnDemandException {
        
        XMLSignature sig = null;
        X509Certificate oSignerCert = this.m_oSignerCert;
        XAdESSignConfiguration oConfig = this.m_oConfig;
        try {

            // The current working directory, as a URL, is the base for every reference; it is
            // stored per reference id in vBaseURLs and passed to generateDigest at the end.
            URL oTempBaseURL = new File(".").toURI().toURL();
            JCAMapper oMapper = JCAMapper.getInstance("DEFAULT");
            XMLSignatureFactory xmlFc = XAdESSignUtil.generateXMLSignatureFactory(oConfig);
            ArrayList<XMLReference> vRefs = new ArrayList<XMLReference>();
            ArrayList<XMLObject> vObjects = new ArrayList<XMLObject>();
            HashMap<String, URL> vBaseURLs = new HashMap<String, URL>();

            // Generation the KeyInfo object
            XMLKeyInfo xmlTemp = 
                    xmlFc.newXMLKeyInfo(new Certificate[]{oSignerCert});
            // This temporary KeyInfo exists only to draw a unique id; the Signature id is needed
            // now because QualifyingProperties points to it with "#" plus the id, and the
            // Signature later receives that same id.
            String sSignatureId = xmlTemp.setUniqueId() + "-Signature";
            XMLKeyInfo xmlKI = XAdESSignUtil.generateKeyInfo(xmlFc, oSignerCert);

            // Perform in case of XAdES form
            XMLSignedProperties sigP = null;
            // SignedProperties in the configuration selects the XAdES form; when it is null, no
            // object or SignedProperties reference is added.
            if (null != oConfig.getSignedProperties()) {

                // Generate XAdES object
                XMLObject xmlObject = xmlFc.newXMLObject(new XMLObjectContext[0]);
                xmlObject.setNamespace(oConfig.getXAdESNamespacePrefix(), "http://uri.etsi.org/01903/v1.3.2#");
                XMLQualifyingProperties xmlQP = 
                        new XMLQualifyingProperties(xmlObject, "#" + sSignatureId);
                xmlQP.setId(xmlQP.setUniqueId() + "-QualifyingProperties");
                xmlObject.addAnyChild(xmlQP);

                // Generate SignedProperties object
                sigP = XAdESSignUtil.generateSignedProperties(
                        oConfig, oSignerCert, xmlFc, xmlQP.getDocument(), xmlQP.getNamespaces());
                xmlQP.setSignedProperties(sigP);

                vObjects.add(xmlObject);
            }

            // Reference generation relating to the signature
            int nSizeOfRef = 1;
            // Numbering starts at 1 and the helper returns the next free number; if it returns 3,
            // the KeyInfo reference id ends "-Reference3-KeyInfo" and the SignedProperties one
            // "-Reference4-SignedProperties".
            nSizeOfRef = XAdESSignUtil.generateContentsRefsAndObjects(
                    oConfig, xmlFc, oTempBaseURL, nSizeOfRef, vRefs, vObjects, vBaseURLs);

            // Reference generation relating to the KeyInfo object
            XMLTransform[] arrTrKI = new XMLTransform[] {
                xmlFc.newXMLTransform(oConfig.getCanonicalAlgorithmURI())
            };
            XMLReference xmlRefKI = XAdESSignUtil.generateReference(
                    xmlFc, "#" + xmlKI.getId(), oConfig.getDigestAlgorithmURI(), arrTrKI);
            xmlRefKI.setId(xmlRefKI.setUniqueId() + "-Reference" + (nSizeOfRef++) + "-KeyInfo");
            // The base URL is stored under the id only after setId, because the digest loop looks
            // it up by the final id; a missing entry would hand generateDigest a null base.
            vBaseURLs.put(xmlRefKI.getId(), oTempBaseURL);
            vRefs.add(xmlRefKI);

            // Reference generation relating to the SignedProperties object
            if (null != sigP) {
                XMLTransform[] arrTrSP = new XMLTransform[] {
                    xmlFc.newXMLTransform(oConfig.getCanonicalAlgorithmURI())
                };
                XMLReference xmlRefSP = XAdESSignUtil.generateReference(
                        xmlFc, "#" + sigP.getId(), oConfig.getDigestAlgorithmURI(), arrTrSP);
                xmlRefSP.setId(xmlRefSP.setUniqueId() + "-Reference" + (nSizeOfRef++) + "-SignedProperties");
                xmlRefSP.setType("http://uri.etsi.org/01903#SignedProperties");
                vBaseURLs.put(xmlRefSP.getId(), oTempBaseURL);
                vRefs.add(xmlRefSP);
            }

            // Generation the SignedInfo object
            XMLReference[] arrRefs = vRefs.toArray(new XMLReference[0]);
            XMLSignedInfo si = 
                    xmlFc.newXMLSignedInfo(
                    oConfig.getSignatureAlgorithmURI(), 
                    oConfig.getCanonicalAlgorithmURI(), arrRefs);
            si.setId(si.setUniqueId() + "-SignedInfo");

            // Generation the Signature object
            XMLObject[] arrObjcts = vObjects.toArray(new XMLObject[0]);
            sig = xmlFc.newXMLSignature(si, xmlKI, arrObjcts);
            sig.setId(sSignatureId);

            XMLSignatureValue sigVal = sig.getSignatureValue();
            sigVal.setId(sigVal.setUniqueId() + "-SignatureValue");

            // caluculation each reference digestvalue, set it.
            for (int i = 0; i < arrRefs.length; i++) {
                arrRefs[i].getDigestValue().setBase64(
                        arrRefs[i].generateDigest(vBaseURLs.get(arrRefs[i].getId()), oMapper));
            }

        } catch (XAdESSignOnDemandException e) {
            // Already the public failure type, so it passes through without being wrapped again.
            throw e;
        } catch (Exception e) {
            // Any other exception is wrapped with its class name in the message and kept as cause;
            // the original is logged at WARNING and the wrapper at SEVERE.
            XAdESSignOnDemandException ee = new XAdESSignOnDemandException(e.getClass().getName() + "を検出");
            ee.initCause(e);
            Logger log = XAdESLogManager.getLogger();
            log.log(Level.WARNING, "オンデマンド対応XML署名生成で例外を検出", e);
            log.log(Level.SEVERE, "オンデマンド対応XML署名生成に失敗", ee);
            throw ee;
        }
        // Every exception path ends in a throw, so this line is reached only after the whole build
        // has run.
        return sig;
    }
}
