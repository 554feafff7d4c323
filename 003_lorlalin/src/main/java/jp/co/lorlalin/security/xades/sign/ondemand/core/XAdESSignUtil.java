/*
 * Builds the parts of a XAdES signature from a signing configuration. It creates the signature
 * factory bound to the document where the signature is inserted. It then builds the References and
 * Objects for enveloped, enveloping and detached content, the KeyInfo, and the SignedProperties
 * with signing time, signing certificate and signature policy. Every builder that creates
 * signature elements takes the factory, so generateXMLSignatureFactory runs before the others. The
 * caller passes in a Reference counter and gets the next free number back, and base URLs are
 * collected per Reference in a map keyed by Reference ID. Enveloping XML is scanned for namespace
 * prefixes it uses but does not declare, and file, policy and parse failures are logged and
 * rethrown as XAdESSignOnDemandException.
 */
package jp.co.lorlalin.security.xades.sign.ondemand.core;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import jp.co.lorlalin.security.xades.config.sign.XAdESDetachedContentsConfiguration;
import jp.co.lorlalin.security.xades.config.sign.XAdESEnvelopedContentsConfiguration;
import jp.co.lorlalin.security.xades.config.sign.XAdESEnvelopingContentsConfiguration;
import jp.co.lorlalin.security.xades.config.sign.XAdESObjectIdentifierConfiguration;
import jp.co.lorlalin.security.xades.config.sign.XAdESSPUserNoticeConfiguration;
import jp.co.lorlalin.security.xades.config.sign.XAdESSigPolicyQualifierConfiguration;
import jp.co.lorlalin.security.xades.config.sign.XAdESSignConfiguration;
import jp.co.lorlalin.security.xades.config.sign.XAdESSignatureInsertConfiguration;
import jp.co.lorlalin.security.xades.config.sign.XAdESSignaturePolicyIdentifierConfiguration;
import jp.co.lorlalin.security.xades.config.sign.XAdESSignaturePolicyValue;
import jp.co.lorlalin.security.xades.config.sign.XAdESSignedSignaturePropertiesConfiguration;
import jp.co.lorlalin.security.xades.config.sign.XAdESSigningCertificateConfiguration;
import jp.co.lorlalin.security.xades.config.sign.XAdESSigningTimeConfiguration;
import jp.co.lorlalin.security.xades.config.sign.XAdESTransformConfiguration;
import jp.co.lorlalin.security.xades.log.XAdESLogManager;
import jp.co.lorlalin.security.xades.sign.ondemand.XAdESSignOnDemandException;
import jp.co.lorlalin.security.xades.util.XAdESUtil;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.sig.XMLObject;
import jp.co.lorlalin.xml.security.sig.XMLReference;
import jp.co.lorlalin.xml.security.sig.algorithm.TransformContainer;
import jp.co.lorlalin.xml.security.sig.exceptions.SigTransformException;
import jp.co.lorlalin.xml.security.sig.keyinfo.XMLKeyInfo;
import jp.co.lorlalin.xml.security.sig.transform.XMLTransform;
import jp.co.lorlalin.xml.security.sig.transform.XMLTransforms;
import jp.co.lorlalin.xml.security.tools.XMLObjectContext;
import jp.co.lorlalin.xml.security.tools.XMLSigContext;
import jp.co.lorlalin.xml.security.tools.XMLSignatureFactory;
import jp.co.lorlalin.xml.security.xades.auxiliary.XMLDescription;
import jp.co.lorlalin.xml.security.xades.auxiliary.XMLDocumentationReferences;
import jp.co.lorlalin.xml.security.xades.auxiliary.XMLIdentifier;
import jp.co.lorlalin.xml.security.xades.auxiliary.XMLObjectIdentifier;
import jp.co.lorlalin.xml.security.xades.container.XMLCert;
import jp.co.lorlalin.xml.security.xades.container.XMLCommitmentTypeId;
import jp.co.lorlalin.xml.security.xades.container.XMLDigestAlgAndValue;
import jp.co.lorlalin.xml.security.xades.container.XMLExplicitText;
import jp.co.lorlalin.xml.security.xades.container.XMLInt;
import jp.co.lorlalin.xml.security.xades.container.XMLNoticeNumbers;
import jp.co.lorlalin.xml.security.xades.container.XMLNoticeRef;
import jp.co.lorlalin.xml.security.xades.container.XMLOrganization;
import jp.co.lorlalin.xml.security.xades.container.XMLSPURI;
import jp.co.lorlalin.xml.security.xades.container.XMLSPUserNotice;
import jp.co.lorlalin.xml.security.xades.container.XMLSigPolicyHash;
import jp.co.lorlalin.xml.security.xades.container.XMLSigPolicyId;
import jp.co.lorlalin.xml.security.xades.container.XMLSigPolicyQualifier;
import jp.co.lorlalin.xml.security.xades.container.XMLSigPolicyQualifiers;
import jp.co.lorlalin.xml.security.xades.container.XMLSignaturePolicyId;
import jp.co.lorlalin.xml.security.xades.container.XMLSignaturePolicyIdentifier;
import jp.co.lorlalin.xml.security.xades.container.XMLSignaturePolicyImplied;
import jp.co.lorlalin.xml.security.xades.container.XMLSignedProperties;
import jp.co.lorlalin.xml.security.xades.container.XMLSignedSignatureProperties;
import jp.co.lorlalin.xml.security.xades.container.XMLSigningCertificate;
import jp.co.lorlalin.xml.security.xades.container.XMLSigningTime;
import jp.co.lorlalin.xml.security.xades.schema.ObjectIdentifierType;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Holds only static members and constants; the private constructor at the end keeps it from being
 * instantiated.
 */
public final class XAdESSignUtil {

    /**
     * Signature method URIs that getHashAlgorithmName recognises; each selects the digest of its
     * signature scheme, for example the RSA-SHA256 entry yields SHA-256.
     */
    public static final String URI_SIG_SHA1WITHRSA   = "http://www.w3.org/2000/09/xmldsig#rsa-sha1";
    public static final String URI_SIG_SHA256WITHRSA = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256";
    public static final String URI_SIG_SHA384WITHRSA = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha384";
    public static final String URI_SIG_SHA512WITHRSA = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha512";
	/**
	 * The DSA entry maps to the same digest name as the RSA-SHA1 entry, so both return SHA.
	 */
	public static final String URI_SIG_SHA1WITHDSA   = "http://www.w3.org/2000/09/xmldsig#dsa-sha1";
	

    /**
     * Chunk size for readFile; a file of any length is read in pieces of this size until end of
     * stream.
     */
    private static final int    SIZE_OF_BUF    = 1024;
    /**
     * Map key for the default namespace; getPrefixAndNamespace and getNamespaceAttribute turn a
     * missing prefix into this value, so default and prefixed namespaces share one map.
     */
    private static final String NAMESPACE_PREFIX_DEFAULT = "";
    /**
     * Namespace-aware DOM gives xmlns:foo declaration attributes this prefix;
     * getNamespaceAttribute also uses it as the attribute name test.
     */
    private static final String NAMESPACE_PREFIX = "xmlns";
    /**
     * Namespace URI that DOM assigns to namespace declaration attributes; analyzeNamespace uses it
     * to keep declarations themselves out of its result.
     */
    private static final String NAMESPACE_NS     = "http://www.w3.org/2000/xmlns/";

    
    /**
     * Closableオブジェクトのクローズ処理。
     * 
     * 引数が空のときと例外発生時は何も処理しない。<br>
     * ただし、例外発生時はロガーに通知する。
     * 
     * @param obj Closableオブジェクト
     * 
     */
    public static void close(Closeable obj) {
        // Any exception from close, not only IOException, is logged at WARNING and swallowed, so a
        // call from a finally block never replaces an exception already in flight.
        try {
            if (obj != null)
                obj.close();
        } catch(Exception e) {
            XAdESLogManager.getLogger().log(Level.WARNING, "Closable.close()発生した例外を無視", e);
        } // try-catch
    }
    
    /**
     * XMLデータ変換処理
     * 
     * XML Documentデータをバイト配列として取り出す。
     * 
     * @param  oDocument XMLデータ
     * @return XMLデータのバイト配列
     */
    public static byte[] encodeXMLDocument(Document oDocument) {
        byte[] bXMLDocument = (byte[])null;
        ByteArrayOutputStream oStream = new ByteArrayOutputStream();
        try {
            // A transformer without a stylesheet copies the DOM as it is; the document's declared
            // encoding is carried over when present, otherwise the transformer's default encoding
            // applies.
            TransformerFactory factory = TransformerFactory.newInstance();
            Transformer transformer = factory.newTransformer();
            String sEncode = oDocument.getXmlEncoding();
            if (sEncode != null) {
                transformer.setOutputProperty(OutputKeys.ENCODING, sEncode);
            } // if
            transformer.transform(new DOMSource(oDocument), new StreamResult(oStream));
            bXMLDocument = oStream.toByteArray();
        } catch(Exception e) {
            XAdESLogManager.getLogger().log(
                Level.WARNING, "XMLデータ変換処理で例外発生", e);
        } // try-catch
        // Stays null when serialization fails, because the exception is only logged; callers must
        // check for null.
        return bXMLDocument;
    }
    
    public static int generateContentsRefsAndObjects(XAdESSignConfiguration oConfig,
                                                     XMLSignatureFactory    xmlFc,
                                                     URL                    oTempBaseURL,
                                                     int                    nSizeOfRef,
                                                     ArrayList<XMLReference> vRefs,
                                                     ArrayList<XMLObject>    vObjects,
                                                     HashMap<String,URL> vBaseURLs) 
    throws XAdESSignOnDemandException, XMLSecurityException, 
           SAXException, IOException, ParserConfigurationException,
           IllegalArgumentException {
        // Appends one Reference per signed content in a fixed order (enveloped, then each
        // enveloping item, then each detached item), numbering them from nSizeOfRef, and returns
        // the next free number. Example: nSizeOfRef 0 with one enveloped, two enveloping and one
        // detached content gives References numbered 0, 1, 2, 3 and returns 4.
        int nSizeOfRefWork = nSizeOfRef;
        // One digest algorithm from the top-level configuration is shared by every Reference built
        // in this method.
        String    sDigestAlgoURI = oConfig.getDigestAlgorithmURI();
        // <Enveloped>の処理
        if (oConfig.getEnvelopedContent() != null) {
            XAdESEnvelopedContentsConfiguration oEnvlpdConfig = oConfig.getEnvelopedContent();
            XMLTransform[] arrTrs = generateTransformArray(xmlFc, oEnvlpdConfig.getTransforms());
            String sId = oEnvlpdConfig.getContentTargetId();
            XMLReference xmlRef = null;
            String sURI = "";
            // Without a target ID the URI stays empty, which under XML-DSig points at the whole
            // document that holds the signature; with an ID it becomes a same-document fragment
            // such as #target.
            if (sId != null && sId.length() > 0) {
                sURI = new StringBuilder("#").append(oEnvlpdConfig.getContentTargetId()).toString();
            }
            xmlRef = generateReference(xmlFc, sURI, sDigestAlgoURI, arrTrs);
            // The ID is the value from setUniqueId followed by -Reference, the running number and
            // the content kind; the post-increment advances the counter shared by all three
            // content kinds.
            xmlRef.setId(new StringBuilder(String.valueOf(xmlRef.setUniqueId())).append("-Reference").append(nSizeOfRefWork++).append("-Enveloped").toString());
            // Enveloped and enveloping References resolve against the caller's temporary base URL;
            // the map is keyed by Reference ID, so it stays in step with vRefs.
            vBaseURLs.put(xmlRef.getId(), oTempBaseURL);
            vRefs.add(xmlRef);
        } // if
        // <Enveloping>の処理
        if (oConfig.countEnvelopingContent() > 0) {
            int nSize = oConfig.countEnvelopingContent();
            for (int i=0;i<nSize;i++) {
                XAdESEnvelopingContentsConfiguration oEnvlpgConfig = oConfig.getEnvelopingContent(i);
                String                    sId           = oEnvlpgConfig.getContentTargetId();
                String                    sTagName      = oEnvlpgConfig.getContentTargetTagName();
                int                       nTagIndex     = oEnvlpgConfig.getContentTargetTagIndex();
                XMLTransform[]            arrTrs        = generateTransformArray(xmlFc, oEnvlpgConfig.getTransforms());
                XMLObjectContext xmlObjCtxt = null;
                Document DocXML = null;
                // A tag name with a non-negative index wins over an ID, and both paths parse the
                // content into a DOM first. The fallback hands the raw content to XMLObjectContext
                // unparsed. readTargetXML closes the content stream it is given.
                if (sTagName != null && nTagIndex >= 0) {
                    DocXML = readTargetXML(oEnvlpgConfig.getContent());
                    xmlObjCtxt = new XMLObjectContext(DocXML, sTagName, nTagIndex);
                } else if (sId != null) {
                    DocXML = readTargetXML(oEnvlpgConfig.getContent());
                    xmlObjCtxt = new XMLObjectContext(DocXML, sId);
                } else {
                    xmlObjCtxt = new XMLObjectContext(oEnvlpgConfig.getContent());
                } // if-else
                XMLObject xmlObj = xmlFc.newXMLObject(new XMLObjectContext[] {xmlObjCtxt});
                // Object IDs are numbered from 1 by position in the enveloping list, independent
                // of the Reference counter; for example the second item gets an ID ending in
                // -TargetData2.
                xmlObj.setId(new StringBuilder(String.valueOf(xmlObj.setUniqueId())).append("-TargetData").append(i+1).toString());
                // パースしたXMLの場合、使用されている名前空間を解析する
                if (DocXML != null) {
                    // Only parsed content is scanned, starting at the first child of the new
                    // Object element. The result holds the prefixes the subtree uses without
                    // declaring them inside it; for example, a subtree that uses p:c with no
                    // xmlns:p inside it yields p mapped to p's namespace URI.
                    HashMap<String, String> mapImplicitNS = analyzeNamespace(xmlObj.getElement().getFirstChild());
									// 名前空間が指定されたら、すべてObjectに追加
									boolean fDefaultNS = false;
									if (mapImplicitNS.size() > 0) {
										Iterator<String> ite = mapImplicitNS.keySet().iterator();
										while (ite.hasNext()) {
											String sKey = ite.next();
											String sNS = mapImplicitNS.get(sKey);
											// The empty key stands for the default namespace; it
											// is passed to setNamespace as a null prefix and
											// flagged, so the fallback below is skipped.
											if (sKey != null && sKey.length() == 0) {
												sKey = null;
												fDefaultNS = true;
											} // if
											xmlObj.setNamespace(sKey, sNS);
										} // while (ite)
									} // if (mapImplicitNS.size())
									// When no default namespace was found, setNamespace is still
									// called with a null prefix and an empty URI, so every parsed
									// Object gets a default-namespace setting.
									if (!fDefaultNS) {
										xmlObj.setNamespace(null, "");
									} // if
                } // if (DocXML != null)
                vObjects.add(xmlObj);
								// The Reference points at the Object by fragment, so the Object's
								// ID must already be set at this point.
								XMLReference xmlRef = generateReference(xmlFc, 
										new StringBuilder("#").append(xmlObj.getId()).toString(), 
										sDigestAlgoURI, arrTrs);
								xmlRef.setId(new StringBuilder(String.valueOf(xmlRef.setUniqueId())).append("-Reference").append(nSizeOfRefWork++).append("-Enveloping").toString());
                vBaseURLs.put(xmlRef.getId(), oTempBaseURL);
                vRefs.add(xmlRef);
						} // for
        } // if
				// <Detached>の処理
        if (oConfig.countDetachedContent() > 0) {
                int nSize = oConfig.countDetachedContent();
                for (int i=0;i<nSize;i++) {
                        XAdESDetachedContentsConfiguration oDtchdConfig = oConfig.getDetachedContent(i);
                        XMLTransform[] arrTrs = generateTransformArray(xmlFc, oDtchdConfig.getTransforms());
                        // A detached item with its own base URL resolves against it, otherwise
                        // against the temporary base URL; a malformed base URL throws
                        // MalformedURLException, which is an IOException.
                        String sBaseURL = oDtchdConfig.getBaseURL();
                        XMLReference xmlRef = generateReference(xmlFc, oDtchdConfig.getReferenceURI(), sDigestAlgoURI, arrTrs);
                        xmlRef.setId(new StringBuilder(String.valueOf(xmlRef.setUniqueId())).append("-Reference").append(nSizeOfRefWork++).append("-Detached").toString());
                        if (sBaseURL != null) {
                                vBaseURLs.put(xmlRef.getId(), new URL(sBaseURL));
                        } else {
                                vBaseURLs.put(xmlRef.getId(), oTempBaseURL);
                        } // if-else
                        vRefs.add(xmlRef);
                } // for (int i)
                return nSizeOfRefWork;
        }
        // With no content configured at all, nSizeOfRef comes back unchanged.
        return nSizeOfRefWork;
    }
    
    public static XMLKeyInfo generateKeyInfo(XMLSignatureFactory xmlFc,
        Certificate oSignerCert)
    throws XMLSecurityException, GeneralSecurityException {
	// The KeyInfo is built from a one-element array holding only the signer certificate; its ID
	// ends in -KeyInfo.
	XMLKeyInfo xmlKI = xmlFc.newXMLKeyInfo(new Certificate[] {oSignerCert});
        xmlKI.setId(new StringBuilder(String.valueOf(xmlKI.setUniqueId())).append("-KeyInfo").toString());
        return xmlKI;
    }
    
    public static XMLReference generateReference(XMLSignatureFactory xmlFc,
                                                 String sURI, 
                                                 String sDigestAlgorithmURI, 
                                                 XMLTransform[] arrTrs) 
        throws XMLSecurityException, IllegalArgumentException {
        XMLReference xmlRef = null;
        // A null or zero-length transform array selects the two-argument factory method, so the
        // result of generateTransformArray for an empty list can be passed as is.
        if (arrTrs == null || arrTrs.length == 0) {
            xmlRef = xmlFc.newXMLReference(sURI, sDigestAlgorithmURI);
        } else {
            xmlRef = xmlFc.newXMLReference(sURI, sDigestAlgorithmURI, arrTrs);
        } // if-else
        return xmlRef;
    }

    
    
    public static XMLSignaturePolicyIdentifier generateSignaturePolicyId(XMLSignatureFactory xmlFc,
                                                                         Document oDocument,
                                                                         Hashtable ns,
                                                                         XAdESSignaturePolicyIdentifierConfiguration oSPIConfig)
        throws XMLSecurityException, URISyntaxException, GeneralSecurityException,
               SigTransformException, IOException, XAdESSignOnDemandException,
               ParserConfigurationException, SAXException {
        // <SigPolicyId>の生成
        XMLSigPolicyId xmlSigPolicyId = generateSigPolicyId(oDocument, ns, oSPIConfig.getSigPolicyId());
        // 電子ファイルから作成されている場合は、ファイルからデータを読み込む。
        byte[] bPolicyData = readPolicyValue(oSPIConfig.getPolicyValue());
        // <Transforms>の生成
        ArrayList<XAdESTransformConfiguration> vTransforms = oSPIConfig.getTransforms();
        // 変換処理が必要な場合は、インスタンス作成
        XMLTransforms xmlTrs = null;
        // Each configured transform runs on the output of the previous one, and the same
        // transforms are recorded in the element. For example, with T1 then T2 the hash covers
        // T2(T1(policy data)); with no transforms it covers the raw policy bytes.
        if (XAdESUtil.getCollectionSize(vTransforms) > 0) {
            int size = vTransforms.size();
            xmlTrs = new XMLTransforms(oDocument, ns);
            XMLTransform xmlTr = null;
            byte[] bWork = bPolicyData;
            for (int i=0;i<size;i++) {
                xmlTr = generateTransform(xmlFc, oSPIConfig.getTransform(i));
                xmlTrs.addTransform(xmlTr);
                // Each step is given the current working directory as its base URL for resolving
                // relative references.
                TransformContainer trContainer = new TransformContainer(bWork, new File(".").toURI().toURL());
                TransformContainer trContainerOut = xmlTr.perform(trContainer);
                bWork = trContainerOut.getBytes();
            } // for
            // ハッシュ値は変換後のデータから計算する
            bPolicyData = bWork;
        } // if
        // <SigPolicyHash>の生成
        XMLDigestAlgAndValue digestAlgAndValue = new XMLDigestAlgAndValue(oDocument, ns, oSPIConfig.getDigestAlgorithmURI(), bPolicyData);
        // The digest is computed once by XMLDigestAlgAndValue, and its method and value are copied
        // into SigPolicyHash.
        XMLSigPolicyHash xmlSigPolicyHash = new XMLSigPolicyHash(oDocument, ns, digestAlgAndValue.getDigestMethod(), digestAlgAndValue.getDigestValue());
        // <SignaturePolicyId>の生成
        XMLSignaturePolicyId xmlSignaturePolicyId = new XMLSignaturePolicyId(oDocument, ns, xmlSigPolicyId, xmlSigPolicyHash);
        // The Transforms element is attached only when at least one transform was configured.
        if (xmlTrs != null) xmlSignaturePolicyId.setTransforms(xmlTrs);
        ArrayList<XAdESSigPolicyQualifierConfiguration> vSPQConfig = oSPIConfig.getSigPolicyQualifiers();
        // Qualifiers are optional; with none configured the SignaturePolicyId has no
        // SigPolicyQualifiers child.
        if (XAdESUtil.getCollectionSize(vSPQConfig) > 0) {
            XMLSigPolicyQualifiers sigPolicyQualifiers = generateSigPolicyQualifiers(oDocument, ns, vSPQConfig);
            xmlSignaturePolicyId.setSigPolicyQualifiers(sigPolicyQualifiers);
        }
        // <SignaturePolicyIdentifier>の生成
        return new XMLSignaturePolicyIdentifier(oDocument, ns, xmlSignaturePolicyId);
    }
    
    public static XMLSignedProperties generateSignedProperties(XAdESSignConfiguration oConfig,
                                                               Certificate oSignerCert,
                                                               XMLSignatureFactory xmlFc,
                                                               Document oSPDocument,
                                                               Hashtable ns)
        throws XMLSecurityException, GeneralSecurityException, SigTransformException,
        XAdESSignOnDemandException, URISyntaxException, IOException,
        ParserConfigurationException, SAXException {
        XMLSignedProperties xmlSP = null;
        // Assumes the configuration has SignedProperties with SignedSignatureProperties. Each of
        // the three sub-settings below is optional, and its element is built only when the setting
        // is present.
        XAdESSignedSignaturePropertiesConfiguration oSSPConfig = oConfig.getSignedProperties().getSignedSignatureProperties();
        XAdESSigningTimeConfiguration oSTConf                  = oSSPConfig.getSigningTime();
        XAdESSigningCertificateConfiguration oSCConfig         = oSSPConfig.getSigningCertificate();
        XAdESSignaturePolicyIdentifierConfiguration oSPIConfg  = oSSPConfig.getSignaturePolicyIdentifier();
        XMLSignedSignatureProperties xmlSSP = new XMLSignedSignatureProperties(oSPDocument, ns);
        // Only the presence of the signing-time setting matters; the value is always the current
        // time from Calendar.getInstance() at the moment this runs.
        if (oSTConf != null) {
            // <SigningTime>の生成
            XMLSigningTime xmlST = new XMLSigningTime(oSPDocument, ns, Calendar.getInstance());
            xmlSSP.setSigningTime(xmlST);
        } // if
        if (oSCConfig != null) {
            // <SigningCertificate>の生成
						XMLSigningCertificate xmlSC = new XMLSigningCertificate(oSPDocument, ns, new Certificate[] {oSignerCert});
            // <Cert>の生成
            int nOtherCertSize = oSCConfig.countCert();
            for (int i=0;i<nOtherCertSize;i++) {
                xmlSC.addCert(new XMLCert(oSPDocument, ns, oSCConfig.getCert(i)));
            } // for (int i)
            xmlSSP.setSigningCertificate(xmlSC);
        } // if
        if (oSPIConfg != null) {
            // <SignaturePolicyIdentifier>の生成
            XMLSignaturePolicyIdentifier xmlSPI = null;
            // Type 1 builds an implied policy with no hash or file reading. Any other type builds
            // an explicit policy through generateSignaturePolicyId, which may read the policy file
            // and run its transforms.
            if (oSPIConfg.getType() == XAdESSignaturePolicyIdentifierConfiguration.TYPE_IMPLIED) {
                // ImpliedはIdentifier要素のみ作成する
                xmlSPI = new XMLSignaturePolicyIdentifier(oSPDocument, ns, new XMLSignaturePolicyImplied(oSPDocument, ns));
            } else {
                // Identifier要素の作成
                xmlSPI = generateSignaturePolicyId(xmlFc, oSPDocument, ns, oSPIConfg);
            } // if-else
            xmlSSP.setSignaturePolicyIdentifier(xmlSPI);
        }
        xmlSP = new XMLSignedProperties(oSPDocument, ns, xmlSSP);
        // Like the other builders, the ID is the unique value followed by a fixed suffix, here
        // -SignedProperties.
        xmlSP.setId(new StringBuilder(String.valueOf(xmlSP.setUniqueId())).append("-SignedProperties").toString());
        return xmlSP;
    }
    
    public static XMLSigPolicyId generateSigPolicyId(Document document, Hashtable namespace,
			XAdESObjectIdentifierConfiguration oOIConfig) throws XMLSecurityException, URISyntaxException {
		// Delegates to the shared identifier builder with the SigPolicyId type; that branch
		// creates an XMLSigPolicyId, so the cast holds.
		return (XMLSigPolicyId) generateObjectIdentifier(document, namespace, oOIConfig,
				OBJECT_IDENTIFIER_TYPE_XML_SIG_POLICY_ID);
		}
    
    public static XMLTransform generateTransform(XMLSignatureFactory xmlFc, XAdESTransformConfiguration oTrConfig) 
        throws XMLSecurityException, IllegalArgumentException {
        XMLTransform xmlTr = null;
        // The XPath transform is the only one given a parameter, the configured expression. The
        // URI match ignores case, and every other algorithm URI is passed on alone.
        if ("http://www.w3.org/TR/1999/REC-xpath-19991116".equalsIgnoreCase(oTrConfig.getAlgorithmURI())) {
            xmlTr = xmlFc.newXMLTransform(oTrConfig.getAlgorithmURI(), xmlFc.newXMLXPath(oTrConfig.getXPathExpression()));
        } else {
            xmlTr = xmlFc.newXMLTransform(oTrConfig.getAlgorithmURI());
        }
        return xmlTr;
    }
    
    public static XMLTransform[] generateTransformArray(XMLSignatureFactory xmlFc, 
                                                        ArrayList<XAdESTransformConfiguration> vTrConfigs) 
        throws XMLSecurityException, IllegalArgumentException {
        // vTrConfigs must not be null; an empty list yields a zero-length array.
        int nTrSize = vTrConfigs.size();
        ArrayList<XMLTransform> vTrs = new ArrayList<XMLTransform>(nTrSize);
        for (int i=0;i<nTrSize;i++) {
            vTrs.add(generateTransform(xmlFc, vTrConfigs.get(i)));
        } // for
        return vTrs.toArray(new XMLTransform[0]);
    }
    
    public static XMLSignatureFactory generateXMLSignatureFactory(XAdESSignConfiguration oConfig) 
        throws SAXException, IOException, ParserConfigurationException, IllegalArgumentException {
        XMLSignatureFactory xmlFc = null;
        // 署名の挿入先の設定を取得
        XAdESSignatureInsertConfiguration oInConfig = oConfig.getBaseContents();
        XAdESDetachedContentsConfiguration oInDtchConfig = null;
        String sInTagId     = null;
        String sInTagName   = null;
        int    nInTagIndex  = -1;
        boolean fSibling     = false;
        if (oInConfig != null) {
            oInDtchConfig = oInConfig.getInsertTarget();
            sInTagId = oInConfig.getInsertTagId();
            sInTagName = oInConfig.getInsertTagName();
            nInTagIndex = oInConfig.getInsertTagIndex();
            fSibling = oInConfig.isSibling();
        } // if
        XMLSigContext ctxt = null;
        // Enveloped content takes precedence over a detached insert target, and with neither an
        // empty context is used. In both branches a tag name with a non-negative index is tried
        // before an ID.
        if (oConfig.getEnvelopedContent() != null) {
            if (sInTagName != null && nInTagIndex >= 0) {
                ctxt = new XMLSigContext(oConfig.getEnvelopedContent().getContent(), sInTagName, nInTagIndex, fSibling);
            } else if (sInTagId != null) {
                ctxt = new XMLSigContext(oConfig.getEnvelopedContent().getContent(), sInTagId, fSibling);
            } else {
                ctxt = new XMLSigContext(oConfig.getEnvelopedContent().getContent());
            } // if-else
            xmlFc = XMLSignatureFactory.getInstance(ctxt, oConfig.getXMLDSigNamespacePrefix());
        } else if (oInDtchConfig != null) {
            String sURI = oInDtchConfig.getReferenceURI();
            String sBaseURL = oInDtchConfig.getBaseURL();
            InputStream stream = null;
            if (sBaseURL != null) {
                // A slash is appended when the base URL ends in neither a slash nor a backslash;
                // for example a base ending in data and the URI doc.xml join to data/doc.xml,
                // while a base already ending in a slash is used unchanged.
                if (!sBaseURL.endsWith("\\") && !sBaseURL.endsWith("/")) {
                    sBaseURL = new StringBuilder(sBaseURL).append("/").toString();
                } // if
                URL url = new URL(new StringBuilder(sBaseURL).append(sURI).toString());
                stream = url.openStream();
            }
            // With a base URL the document is read from the opened stream; without one the
            // reference URI string itself is handed to XMLSigContext.
            if (sInTagName != null && nInTagIndex >= 0) {
                if (stream == null) {
                    ctxt = new XMLSigContext(sURI, sInTagName, nInTagIndex, fSibling);
                } else {
                    ctxt = new XMLSigContext(stream, sInTagName, nInTagIndex, fSibling);
                }
            } else if (sInTagId != null) {
                if (stream == null) {
                    ctxt = new XMLSigContext(sURI, sInTagId, fSibling);
                } else {
                    ctxt = new XMLSigContext(stream, sInTagId, fSibling);
                } // if-else
            } else {
                if (stream == null) {
                    ctxt = new XMLSigContext(sURI);
                } else {
                    ctxt = new XMLSigContext(stream);
                } // if-else
            } // if-else

            xmlFc = XMLSignatureFactory.getInstance(ctxt, oConfig.getXMLDSigNamespacePrefix());
        } else {
            // With neither enveloped content nor a detached insert target, the factory gets an
            // empty context.
            ctxt = new XMLSigContext();
            xmlFc = XMLSignatureFactory.getInstance(ctxt, oConfig.getXMLDSigNamespacePrefix());
        } // if
        return xmlFc;
    }
   
    /**
     * SignatureMethodに対応したハッシュアルゴリズム名を取得する。
     * 
     * @param sSignatureAlgorithmURI SignatureMethodで使う署名アルゴリズム
     * @return ハッシュアルゴリズム名
     */
    public static String getHashAlgorithmName(String sSignatureAlgorithmURI) throws XAdESSignOnDemandException {
        // Matching ignores case, and SHA is the Java name for SHA-1; an unknown or null URI
        // matches nothing and falls through to the exception below.
        if (URI_SIG_SHA1WITHRSA.equalsIgnoreCase(sSignatureAlgorithmURI)) {
            return "SHA";
        } else if (URI_SIG_SHA256WITHRSA.equalsIgnoreCase(sSignatureAlgorithmURI)) {
            return "SHA-256";
        } else if (URI_SIG_SHA384WITHRSA.equalsIgnoreCase(sSignatureAlgorithmURI)) {
            return "SHA-384";
        } else if (URI_SIG_SHA512WITHRSA.equalsIgnoreCase(sSignatureAlgorithmURI)) {
            return "SHA-512";
        } else if (URI_SIG_SHA1WITHDSA.equalsIgnoreCase(sSignatureAlgorithmURI)) {
            return "SHA";
        } // if-else
        XAdESSignOnDemandException e = new XAdESSignOnDemandException("署名アルゴリズムからハッシュアルゴリズムを特定できません");
        // The unmatched URI and the exception are logged together as parameters at SEVERE before
        // the throw.
        XAdESLogManager.getLogger().log(Level.SEVERE, "署名アルゴリズムからDigestアルゴリズムを判定できない", new Object[] {sSignatureAlgorithmURI, e});
        throw e;
    }
    
	/**
	 * Node以下の要素から暗黙的な名前空間の存在を解析する。
	 * 
	 * 要素内で明示的に定義されている名前空間プレフィクスは登録しない。
	 *
	 * @param doc 対象となるNode
	 * @return Key：名前空間プレフィクス, Value: 名前空間のMap
	 */
	private static HashMap<String, String> analyzeNamespace(Node doc) {
		// Namespace-aware DOM gives xmlns:foo declaration attributes the xmlns prefix and
		// namespace. Seeding the in-scope map with that pair keeps those declarations from being
		// reported as used prefixes.
		HashMap<String, String> mapExplicit = new HashMap<String, String>();
		HashMap<String, String> mapToAdd = new HashMap<String, String>();
		mapExplicit.put(NAMESPACE_PREFIX, NAMESPACE_NS);
		getImplicitNamespaceAtNode(doc, mapExplicit, mapToAdd);
		// A plain xmlns attribute has no prefix but still carries the xmlns namespace, so it
		// appears under the default key with that URI; such an entry is dropped rather than
		// reported as a default namespace.
		String sDefaultNS = mapToAdd.get(NAMESPACE_PREFIX_DEFAULT);
		if (NAMESPACE_NS.equalsIgnoreCase(sDefaultNS)) {
			mapToAdd.remove(NAMESPACE_PREFIX_DEFAULT);
		} // if
		return mapToAdd;
	}

    /**
     * These values select which ObjectIdentifierType subclass generateObjectIdentifier builds; any
     * unknown value falls back to the plain ObjectIdentifier.
     */
    private static final int OBJECT_IDENTIFIER_TYPE_XML_OBJECT_IDENTIFIER = 0;
    private static final int OBJECT_IDENTIFIER_TYPE_XML_SIG_POLICY_ID     = 1;
    private static final int OBJECT_IDENTIFIER_TYPE_XML_COMMITMENT_TYPE_ID= 2;
    
    private static ObjectIdentifierType generateObjectIdentifier(Document doc, Hashtable ns, 
        XAdESObjectIdentifierConfiguration oOIConfig, int nType) throws XMLSecurityException, URISyntaxException {
        String sDescription                             = oOIConfig.getDescription();
        // The identifier is parsed as a java.net.URI first, so a malformed identifier throws
        // URISyntaxException; the raw configured string is then set as the URI.
        XMLIdentifier xmlIdentifier                     = new XMLIdentifier(doc, ns, new URI(oOIConfig.getIdentifier()).toString());
        xmlIdentifier.setURI(oOIConfig.getIdentifier());
        // Identifier type 2 adds the OIDAsURI qualifier and type 4 adds OIDAsURN; any other type
        // leaves the qualifier unset.
        switch (oOIConfig.getIdentifierType()) {
          case XAdESObjectIdentifierConfiguration.IDENTIFIER_OID_URI:
            xmlIdentifier.setQualifier("OIDAsURI");
            break;
          case XAdESObjectIdentifierConfiguration.IDENTIFIER_OID_URN:
            xmlIdentifier.setQualifier("OIDAsURN");
            break;
          default:
            // その他の識別子タイプでは修飾子を設定しない
            break;
        } // swich
        ObjectIdentifierType xmlOIDType              = null;
        switch (nType) {
          case OBJECT_IDENTIFIER_TYPE_XML_SIG_POLICY_ID:
            xmlOIDType = new XMLSigPolicyId(doc, ns, xmlIdentifier);
            break;
          case OBJECT_IDENTIFIER_TYPE_XML_COMMITMENT_TYPE_ID:
            xmlOIDType = new XMLCommitmentTypeId(doc, ns, xmlIdentifier);
            break;
          case OBJECT_IDENTIFIER_TYPE_XML_OBJECT_IDENTIFIER:
          default:
            xmlOIDType = new XMLObjectIdentifier(doc, ns, xmlIdentifier);
            break;
        }
        // The description and the documentation references are optional; a null description or a
        // count of zero adds no element.
        if (sDescription != null) {
            XMLDescription xmlDesc            = new XMLDescription(doc, ns, sDescription);
            xmlOIDType.setDescription(xmlDesc);
        } // if
        int nSizeOfDocRef                     = oOIConfig.countDocumentationReference();
        if (nSizeOfDocRef > 0) {
            XMLDocumentationReferences xmlDocRefs = new XMLDocumentationReferences(doc, ns, oOIConfig.getDocumentationReferenceArray());
            xmlOIDType.setDocumentationReferences(xmlDocRefs);
        } // if
        return xmlOIDType;
    }
    
    private static XMLSigPolicyQualifiers generateSigPolicyQualifiers(Document oDocument, Hashtable ns, ArrayList<XAdESSigPolicyQualifierConfiguration> vSPQConfig) throws XMLSecurityException {
        // Builds one SigPolicyQualifier per configuration entry, in list order. Type 1 holds an
        // SPURI and type 2 a user notice; any other type leaves the qualifier element empty.
        int nSize = vSPQConfig.size();
        XMLSigPolicyQualifier[] xmlSPQArray = new XMLSigPolicyQualifier[nSize];
        for (int i=0;i<nSize;i++) {
            XAdESSigPolicyQualifierConfiguration oSPQConfig = vSPQConfig.get(i);
            xmlSPQArray[i] = new XMLSigPolicyQualifier(oDocument, ns);
            switch (oSPQConfig.getType()) {
                case XAdESSigPolicyQualifierConfiguration.TYPE_SP_URI:
                  {
                      XMLSPURI spURI = new XMLSPURI(oDocument, ns, oSPQConfig.getSPURI());
                      xmlSPQArray[i].getElement().appendChild(spURI.getElement());
                  }
                  break;
                case XAdESSigPolicyQualifierConfiguration.TYPE_SP_USER_NOTICE:
                  { 
                      XAdESSPUserNoticeConfiguration oSPUNConfig = oSPQConfig.getSPUserNotice();
                      XMLSPUserNotice spUserNotice = new XMLSPUserNotice(oDocument, ns);
                      // A NoticeRef is built only when an organization is set. In that case the
                      // notice number list must be non-null, and each number becomes an int
                      // element in list order. The explicit text is independent and may appear on
                      // its own.
                      if (oSPUNConfig.getNoticeRefOrganization() != null) {
                          XMLNoticeNumbers noticeNumbers = new XMLNoticeNumbers(oDocument, ns);
                          ArrayList<BigInteger> vNoticeNums = oSPUNConfig.getNoticeRefNoticeNumber();
                          int nNoticeNumSize = vNoticeNums.size();
                          for (int j=0;j<nNoticeNumSize;j++) {
                              noticeNumbers.addInt(new XMLInt(oDocument, ns, vNoticeNums.get(j)));
                          } // for (int j)
                          spUserNotice.setNoticeRef(new XMLNoticeRef(oDocument, ns, new XMLOrganization(oDocument, ns, oSPUNConfig.getNoticeRefOrganization()), noticeNumbers));
                      } // if
                      if (oSPUNConfig.getExplicitText() != null) {
                          spUserNotice.setExplicitText(new XMLExplicitText(oDocument, ns, oSPUNConfig.getExplicitText()));
                      } // if
                      xmlSPQArray[i].getElement().appendChild(spUserNotice.getElement());
                  }
                  break;
            } // swich
        } // for (int i)
        return new XMLSigPolicyQualifiers(oDocument, ns, xmlSPQArray);
    }
    
    /**
     * Node以下の要素から暗黙的な名前空間の存在を解析する。
     *
     * @param nodeElement Node
     * @param mapExplicit 明示的な名前空間のMap
     * @param mapToAdd 暗黙的な名前空間のMap
     */
    private static void getImplicitNamespaceAtNode(Node nodeElement,
        HashMap<String, String> mapExplicit, HashMap<String, String> mapToAdd) {
        // ローカル使用のマップを定義
        HashMap<String, String> mapImplicit = new HashMap<String, String>();
        // 上書きした名前空間定義のバックアップ
        HashMap<String, String> vBackupPrefixAndNS = new HashMap<String, String>();
        // Element以外は無視
        if (nodeElement.getNodeType() == Node.ELEMENT_NODE) {
            // Elementである場合、属性名前空間を取得
            ArrayList<String[]> vPrefixAndNS = getNamespaceAttribute(nodeElement);
            // This element's declarations are applied to the in-scope map before its names are
            // checked, so an element that declares and uses p in the same tag is not reported.
            if (vPrefixAndNS.size() > 0) {
                for (int i = 0; i < vPrefixAndNS.size(); i++) {
                    String[] arrPrefixAndNS = vPrefixAndNS.get(i);
                    // 値が空でない場合は名前空間定義を登録し、空の場合は削除する。以前の定義は保持する。
                    String sOldNS = null;
                    if (arrPrefixAndNS[1].length() > 0) {
                        sOldNS = mapExplicit.put(arrPrefixAndNS[0], arrPrefixAndNS[1]);
                    } else {
                        sOldNS = mapExplicit.remove(arrPrefixAndNS[0]);
                    } // if-else
                    // Example: the parent scope has p=u1 and the element declares xmlns:p=u2. u1
                    // is saved here and put back after the children, so later siblings see u1
                    // again. A null saved value means the prefix was not in scope, and it is
                    // removed on restore.
                    vBackupPrefixAndNS.put(arrPrefixAndNS[0], sOldNS);
                } // for (int i)
            } // if
            // Element自身とその属性をチェックする。
            putPrefixAndNamespace(nodeElement, mapImplicit);
            // Prefixes used by the element or its attributes that are not in scope go into the
            // shared result; a later hit for the same prefix overwrites the earlier URI.
            Iterator<String> iteImpl = mapImplicit.keySet().iterator();
            while (iteImpl.hasNext()) {
                String sKey = iteImpl.next();
                if (!mapExplicit.containsKey(sKey)) {
                    mapToAdd.put(sKey, mapImplicit.get(sKey));
                } // if
            } // while
            mapImplicit.clear();
            // 子ノードに関して再帰呼び出し
            for (Node ch = nodeElement.getFirstChild(); ch != null; ch = ch.getNextSibling()) {
                // Element以外は呼び出し先で無視される。
                getImplicitNamespaceAtNode(ch, mapExplicit, mapToAdd);
            } // for
            // バックアップの名前空間定義を元に戻す。
            Iterator<String> iteBack = vBackupPrefixAndNS.keySet().iterator();
            // Restoring after the recursion limits this element's declarations to its own subtree,
            // as XML namespace scoping requires.
            while (iteBack.hasNext()) {
                String sKey = iteBack.next();
                String sOldNS = vBackupPrefixAndNS.get(sKey);
                if (sOldNS == null) {
                    mapExplicit.remove(sKey);
                } else {
                    mapExplicit.put(sKey, sOldNS);
                } // if-else
            } // while (iteBack)
            vBackupPrefixAndNS.clear();
        } else {
            // 他のノードは無視する
            return;
        } // if-else
    }
	
	/**
	 * Nodeの属性から名前空間定義の属性を取得する。
	 *
	 * @param nodeElement Node
	 * @return 名前空間プレフィクスと名前空間の組のリスト
	 */
	private static ArrayList<String[]> getNamespaceAttribute(Node nodeElement) {
            // Any attribute whose name begins with xmlns counts as a declaration, and the trimmed
            // text after the first colon is its prefix: xmlns:ds gives ds, and a plain xmlns gives
            // the default key. The value may be empty, which the caller treats as an
            // undeclaration.
            ArrayList<String[]> vPrefixAndNS = new ArrayList<String[]>();
		NamedNodeMap attrs = nodeElement.getAttributes();
		for (int j = 0; j < attrs.getLength(); j++) {
			Node attr = attrs.item(j);
                        if (attr.getNodeType() == Node.ATTRIBUTE_NODE) {
                            if (attr.getNodeName().startsWith(NAMESPACE_PREFIX)) {
                                String sXmlns = attr.getNodeName();
                                String sPrefix = NAMESPACE_PREFIX_DEFAULT; // プレフィクスがない場合はデフォルト名前空間とする。
                                if (sXmlns.indexOf(":") > 0) {
                                    sPrefix = sXmlns.substring(sXmlns.indexOf(":") + 1).trim();
                                } // if
                                String sNS = attr.getNodeValue();
                                vPrefixAndNS.add(new String[] {sPrefix, sNS});
                            } // if (attr.getNodeName().startsWith(NAMESPACE_PREFIX))
			} // if  
		} // for (int j)
		return vPrefixAndNS;
	}
	
	/**
	 * Nodeとその属性の名前空間プレフィクスと名前空間をMapに追加する(名前空間がない場合は追加しない)。
	 *
	 * @param nodeElement Node
	 * @param mapImplicit 追加先のMap(Key：名前空間プレフィクス, Value: 名前空間)
	 */
	private static void putPrefixAndNamespace(Node nodeElement, HashMap<String, String> mapImplicit) {
            // Nodeが名前空間を含む場合、追加
            String[] sPrefixAndNS = getPrefixAndNamespace(nodeElement);
            // The element's own name is checked first, then each attribute. Unprefixed attributes
            // have no namespace and are skipped through the null return. Declaration attributes do
            // carry one, which analyzeNamespace accounts for.
            if (sPrefixAndNS != null)
                mapImplicit.put(sPrefixAndNS[0], sPrefixAndNS[1]);
            // 属性のチェック
            NamedNodeMap attrs = nodeElement.getAttributes();
            for (int j = 0; j < attrs.getLength(); j++) {
                    Node attr = attrs.item(j);
                    if (attr.getNodeType() == Node.ATTRIBUTE_NODE) {
                        sPrefixAndNS = getPrefixAndNamespace(attr);
                        if (sPrefixAndNS != null)
                            mapImplicit.put(sPrefixAndNS[0], sPrefixAndNS[1]);
                    } // if
            } // for (int j)
	}
	
	/**
	 * Nodeの名前空間プレフィクスと名前空間を取得する。
	 *
	 * @param node Node
	 * @return 名前空間プレフィクスと名前空間の配列。名前空間がない場合はnull
	 */
	private static String[] getPrefixAndNamespace(Node node) {
            // Depends on a namespace-aware DOM; without it nodes report no namespace URI and are
            // skipped.
            String sPrefix = node.getPrefix();
            // 名前空間に属さないNodeはnull
            String sNS = node.getNamespaceURI();
            if (sNS == null)
                return null;
            // sPrefixがnullの場合は空に置き換え
            if (sPrefix == null)
                sPrefix = NAMESPACE_PREFIX_DEFAULT;
            return new String[] {sPrefix, sNS};
	}
    
    private static byte[] readFile(File file) throws XAdESSignOnDemandException {
        ByteArrayOutputStream baos = null;
        FileInputStream fis = null;
        // Reads the whole file in SIZE_OF_BUF chunks. Any failure, including a missing file, is
        // wrapped in XAdESSignOnDemandException, whose message is the original exception's class
        // name and whose cause is the original; it is logged at WARNING and SEVERE before the
        // rethrow.
        try {
            baos = new ByteArrayOutputStream();
            fis = new FileInputStream(file);
            byte[] buffer = new byte[SIZE_OF_BUF];
            int size = 0;
            while (-1 != (size = fis.read(buffer))) {
                baos.write(buffer, 0, size);
            }
        } catch (Exception e) {
            XAdESSignOnDemandException ee = 
                new XAdESSignOnDemandException(new StringBuilder(e.getClass().getName()).append("を検出").toString());
            ee.initCause(e);
            Logger log = XAdESLogManager.getLogger();
            log.log(Level.WARNING, "ファイル読み込みで例外を検出", e);
            log.log(Level.SEVERE, "ファイル読み込みに失敗", ee);
            throw ee;
        } finally {
            close(fis);
            close(baos);
        } // try-catch-finally
        // Closing a ByteArrayOutputStream has no effect, so its bytes can still be read after the
        // finally block.
        return baos.toByteArray();
    }
    
    private static byte[] readPolicyValue(XAdESSignaturePolicyValue oValue) throws XAdESSignOnDemandException {
        // Type 1 means the policy bytes are held in the configuration itself; any other type reads
        // them from the configured file.
        if (oValue.getType() == XAdESSignaturePolicyValue.TYPE_BINARY)
            return oValue.getValueOfBinary();
        return readFile(oValue.getValueOfFile());
    }
    
    private static Document readTargetXML(InputStream oIS) throws XAdESSignOnDemandException {
        Document oDocument = null;
        try {
            DocumentBuilderFactory oBuilderFactory = DocumentBuilderFactory.newInstance();
            // Namespace awareness is required because the prefix scan reads getPrefix and
            // getNamespaceURI, which return null without it.
            oBuilderFactory.setNamespaceAware(true);
            // 外部エンティティを読み込まない
            oBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            oBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            oBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            oBuilderFactory.setXIncludeAware(false);
            DocumentBuilder oBuilder = oBuilderFactory.newDocumentBuilder();
            // Parser setup and parse errors, including an unsupported feature name, are wrapped as
            // in readFile. The stream is closed in finally either way, so the caller's stream is
            // spent after this call.
            oDocument = oBuilder.parse(oIS);
        } catch(Exception e) {
            XAdESSignOnDemandException ee = 
                new XAdESSignOnDemandException(new StringBuilder(e.getClass().getName()).append("を検出").toString());
            ee.initCause(e);
            Logger log = XAdESLogManager.getLogger();
            log.log(Level.WARNING, "署名対象XMLのパースで例外を検出", e);
            log.log(Level.SEVERE, "署名対象XMLのパースに失敗", ee);
            throw ee;
        } finally {
            close(oIS);
        } // try-catch-finally
        return oDocument;
    }

    /**
     * Private so that no instance is ever created; all members are static.
     */
    private XAdESSignUtil() {
    }
    
}
