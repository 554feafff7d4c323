/*
 * Loads an XML document, from a DOM tree or raw bytes, and wraps each top-level XML signature it
 * contains as an XAdESSignature that can be looked up by Id or by position. Loading runs
 * getXMLSignatureList to unmarshal every signature and drop countersignatures and signatures
 * nested inside another signature's Object. setDocument then validates each remaining one, gives
 * it a generated Id if it has none, and records it in both the list and the Id table. The list,
 * the Id table and the generated-Id list are shared state that must stay in step: an Id always
 * maps to the index of its signature in the list.
 */
package jp.co.lorlalin.security.xades.validate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import jp.co.lorlalin.security.xades.XAdESCallingSequenceException;
import jp.co.lorlalin.security.xades.XAdESParameterException;
import jp.co.lorlalin.security.xades.XAdESValidateException;
import jp.co.lorlalin.security.xades.log.XAdESLogManager;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.sig.XMLObject;
import jp.co.lorlalin.xml.security.sig.XMLSignature;
import jp.co.lorlalin.xml.security.sig.XMLSignedInfo;
import jp.co.lorlalin.xml.security.tools.XMLSignatureFactory;
import jp.co.lorlalin.xml.security.tools.XMLValidateContext;

import org.w3c.dom.Document;

public class  XAdESDocument
{
    private Document	m_oDocument		= null;
    /**
     * Maps each signature Id to its index in m_vXAdESSignatureList; when two signatures share an
     * Id, the later put overwrites the earlier mapping.
     */
    private Hashtable<String, Integer>    m_hRelateTable;
    /**
     * Signatures in the order they were loaded; positions here are the values stored in
     * m_hRelateTable.
     */
    private LinkedList<XAdESSignature>    m_vXAdESSignatureList;
    /**
     * Ids that were generated during loading because a signature had a null or empty Id, so
     * callers can tell them apart from Ids present in the input.
     */
    private List<String>	m_vAddedIdList;

    /**
     * Reference Type URI that marks a signature as a countersignature; isCounterSignature compares
     * against it.
     */
    private static final String TYPE_CS	= "http://uri.etsi.org/01903#CountersignedSignature";

    /**
     * User-facing error messages, each passed to both the thrown exception and the SEVERE log
     * entry.
     */
    private static final String	SDC_WO_DOC	= "Documentが設定されていません";
    private static final String	GXS_IVD_INDEX	= "インデックス値が不正です";
    private static final String	GXS_WO_ID	= "IDが設定されていません";
    private static final String	SDC_IVD_SIG	= "signature属性の取得に失敗しました";
    private static final String	GDI_IVD_DOC	= "Docmentの生成に失敗しました";
    private static final String	GICS_IVD_SIG	= "ObjectからSignature属性の取得に失敗しました";
    private static final String	CCS_GET_SIGINFO	= "SignedInfo属性の取得に失敗しました";

    /**
     * WARNING log texts naming the call whose underlying exception was caught, logged alongside
     * that original exception.
     */
    private static final String	SDC_LOG_IVD_SIG	= "unmarshalXMLSignature()でcatch";
    private static final String	GDI_LOG_IVD_DOC	= "newDocumentBuilder()もしくはparse()でcatch";
    private static final String	CCS_LOG_GET_SIGINFO 	= "getSignedInfo()でcatch";
    private static final String	GICS_LOG_IVD_SIG	= "getLength()でcatch";


    /**
     * Leaves m_oDocument null, so getDocument returns null and both lookups find nothing until a
     * setDocument overload is called.
     */
    public XAdESDocument()
    {
        m_hRelateTable = new Hashtable<String, Integer>();
        m_vXAdESSignatureList = new LinkedList<XAdESSignature> ();
        m_vAddedIdList = new Vector<String>();
    }

    //コンストラクタ

    public XAdESDocument(Document oDocument)
    throws XAdESParameterException, XAdESValidateException, XAdESCallingSequenceException
    {
        Logger	oLogger		= XAdESLogManager.getLogger();

        if (oDocument == null)
        {
            XAdESParameterException e;
            e = new XAdESParameterException(SDC_WO_DOC);
            oLogger.log(Level.SEVERE, SDC_WO_DOC, e);
            throw e;
        }

        m_hRelateTable = new Hashtable<String, Integer>();
        m_vXAdESSignatureList = new LinkedList<XAdESSignature> ();
        m_vAddedIdList = new Vector<String>();
        setDocument(oDocument);
    }

    /**
     * Raw bytes are parsed into a DOM by setDocument(byte[], String) via getDocumentInstance;
     * unparsable bytes end in XAdESParameterException.
     */
    public XAdESDocument(byte[] bDocument)
    throws XAdESParameterException, XAdESValidateException, XAdESCallingSequenceException
    {
        Logger	oLogger		= XAdESLogManager.getLogger();

        if (bDocument == null)
        {
            XAdESParameterException e;
            e = new XAdESParameterException(SDC_WO_DOC);
            oLogger.log(Level.SEVERE, SDC_WO_DOC, e);
            throw e;
        }

        m_hRelateTable = new Hashtable<String, Integer>();
        m_vXAdESSignatureList = new LinkedList<XAdESSignature> ();
        m_vAddedIdList = new Vector<String>();
        setDocument(bDocument);
    }

    /**
     * A null or empty sBaseURL behaves exactly like the one-argument constructor, because
     * setDocument picks the XAdESSignature constructor on that test.
     */
    public XAdESDocument(Document oDocument, String sBaseURL)
    throws XAdESParameterException, XAdESValidateException, XAdESCallingSequenceException
    {
        Logger	oLogger		= XAdESLogManager.getLogger();

        if (oDocument == null)
        {
            XAdESParameterException e;
            e = new XAdESParameterException(SDC_WO_DOC);
            oLogger.log(Level.SEVERE, SDC_WO_DOC, e);
            throw e;
        }

        m_hRelateTable = new Hashtable<String, Integer>();
        m_vXAdESSignatureList = new LinkedList<XAdESSignature> ();
        m_vAddedIdList = new Vector<String>();
        setDocument(oDocument, sBaseURL);
    }

    public XAdESDocument(byte[] bDocument, String sBaseURL)
    throws XAdESParameterException, XAdESValidateException, XAdESCallingSequenceException
    {
        Logger	oLogger		= XAdESLogManager.getLogger();

        if (bDocument == null)
        {
            XAdESParameterException e;
            e = new XAdESParameterException(SDC_WO_DOC);
            oLogger.log(Level.SEVERE, SDC_WO_DOC, e);
            throw e;
        }

        m_hRelateTable = new Hashtable<String, Integer>();
        m_vXAdESSignatureList = new LinkedList<XAdESSignature> ();
        m_vAddedIdList = new Vector<String>();
        setDocument(bDocument, sBaseURL);
    }

    //Ｇｅｔ／Ｓｅｔ系メソッド

    protected final void finalize()
    throws Throwable
    {
        if (m_hRelateTable != null)
        {
            m_hRelateTable.clear();
            m_hRelateTable = null;
        }
        if (m_vXAdESSignatureList != null)
        {
            m_vXAdESSignatureList.clear();
            m_vXAdESSignatureList = null;
        }
        if (m_vAddedIdList != null)
        {
            m_vAddedIdList.clear();
            m_vAddedIdList = null;
        }
        m_oDocument = null;

        super.finalize();
    }

    public final Document	getDocument() { return m_oDocument; }
    /**
     * Looks the Id up in m_hRelateTable and uses the stored Integer as a list index; an unknown Id
     * returns null rather than throwing, and a null Id throws.
     */
    public final XAdESSignature	getXAdESSignature(String sId)
    throws XAdESParameterException
    {
        Logger	oLogger		= XAdESLogManager.getLogger();

        if (sId == null)
        {
            XAdESParameterException e;
            e = new XAdESParameterException(GXS_WO_ID);
            oLogger.log(Level.SEVERE, GXS_WO_ID, e);
            throw e;
        }

        Integer oInteger = m_hRelateTable.get(sId);
        if (oInteger == null) {
            return null;
        }
        return m_vXAdESSignatureList.get(oInteger);
    }

    /**
     * Negative indexes throw, but indexes past the end return null; for example, with two
     * signatures loaded, index 2 returns null.
     */
    public final XAdESSignature	getXAdESSignature(int nIndex)
    throws XAdESParameterException
    {
        Logger	oLogger		= XAdESLogManager.getLogger();

        if (nIndex < 0)
        {
            XAdESParameterException e;
            e = new XAdESParameterException(GXS_IVD_INDEX);
            oLogger.log(Level.SEVERE, GXS_IVD_INDEX, e);
            throw e;
        }

        if (nIndex >= m_vXAdESSignatureList.size()) {
            return null;
        }

        return m_vXAdESSignatureList.get(nIndex);
    }

    /**
     * Delegates with a null base URL, which later selects the XAdESSignature constructor without a
     * base URL.
     */
    public final void setDocument(Document oDocument)
    throws XAdESParameterException, XAdESValidateException, XAdESCallingSequenceException
    {
        Logger	oLogger		= XAdESLogManager.getLogger();

        if (oDocument == null)
        {
            XAdESParameterException e;
            e = new XAdESParameterException(SDC_WO_DOC);
            oLogger.log(Level.SEVERE, SDC_WO_DOC, e);
            throw e;
        }

        setDocument(oDocument, null);
    }

    public final void setDocument(byte[] bDocument)
    throws XAdESParameterException, XAdESValidateException, XAdESCallingSequenceException
    {
        Logger	oLogger		= XAdESLogManager.getLogger();

        if (bDocument == null)
        {
            XAdESParameterException e;
            e = new XAdESParameterException(SDC_WO_DOC);
            oLogger.log(Level.SEVERE, SDC_WO_DOC, e);
            throw e;
        }

        setDocument(bDocument, null);
    }

    /**
     * Entries are appended to the existing list and table, which are not cleared here, so a second
     * call adds to the signatures already held.
     */
    public final void setDocument(Document oDocument, String sBaseURL)
    throws XAdESParameterException, XAdESValidateException, XAdESCallingSequenceException
    {
        Logger	oLogger		= XAdESLogManager.getLogger();

        if (oDocument == null)
        {
            XAdESParameterException e;
            e = new XAdESParameterException(SDC_WO_DOC);
            oLogger.log(Level.SEVERE, SDC_WO_DOC, e);
            throw e;
        }

        Vector<XMLSignature> vSignature = new Vector<XMLSignature>();
        // Fills vSignature with only the top-level signatures, without countersignatures and
        // signatures enveloped inside another signature's Object.
        getXMLSignatureList(oDocument, vSignature);

        XAdESSignature oXAdESSignature = null;

        for (int i = 0; i < vSignature.size(); ++i)
        {
            // An empty base URL is treated the same as null.
            if ((sBaseURL == null) || (sBaseURL.length() == 0)) {
                oXAdESSignature = new XAdESSignature(vSignature.get(i));
            } else {
                oXAdESSignature = new XAdESSignature(vSignature.get(i), sBaseURL);
            }

            // Each signature is validated before it is stored; if validation throws, signatures
            // handled earlier in this loop stay in the list and table, but m_oDocument is not
            // updated.
            XAdESValidator.validateSignature(1, oXAdESSignature);

            //Idを一意にする
            if ((oXAdESSignature.getId() == null) || (oXAdESSignature.getId().length() == 0))
            {
                // The generated Id is set on the underlying XMLSignature and copied to the
                // wrapper, so the table key matches the Id the signature now carries.
                String sId = oXAdESSignature.getXMLSignature().setUniqueId();
                oXAdESSignature.setId(sId);
                addAddedIdList(sId);
            }

            m_vXAdESSignatureList.add(oXAdESSignature);
            // The index is taken right after add, so it is the new element's position; for
            // example, the third signature stored gets index 2.
            m_hRelateTable.put(oXAdESSignature.getId(), m_vXAdESSignatureList.size() - 1);
        }

        vSignature.clear();
        vSignature = null;
        // The document is recorded only after every signature was loaded without an exception.
        m_oDocument = oDocument;
    }

    public final void setDocument(byte[] bDocument, String sBaseURL)
    throws XAdESParameterException, XAdESValidateException, XAdESCallingSequenceException
    {
        Logger	oLogger		= XAdESLogManager.getLogger();

        if (bDocument == null)
        {
            XAdESParameterException e;
            e = new XAdESParameterException(SDC_WO_DOC);
            oLogger.log(Level.SEVERE, SDC_WO_DOC, e);
            throw e;
        }

        // Parse failures surface from getDocumentInstance as XAdESParameterException before any
        // signature state is touched.
        Document oDocument = getDocumentInstance(bDocument);
        setDocument(oDocument, sBaseURL);
    }

    public final int countXAdESSignature()
    {
        return m_vXAdESSignatureList.size();
    }

//	private metode

    private Document getDocumentInstance(byte[] bDocument)
    throws XAdESParameterException
    {
        Logger	oLogger		= XAdESLogManager.getLogger();
        // Namespace awareness is needed so the signature elements can be found by the XML
        // Signature namespace URI later on.
        DocumentBuilderFactory oBuilderFactory = DocumentBuilderFactory.newInstance();
        oBuilderFactory.setNamespaceAware(true);
        DocumentBuilder oBuilder = null;
        Document oDocument = null;
        ByteArrayInputStream oInputStream = null;

        try
        {
            // 外部実体の読み込みを無効にする
            oBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            oBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            oBuilder = oBuilderFactory.newDocumentBuilder();
            oInputStream = new ByteArrayInputStream(bDocument);
            // Any failure from builder creation, feature setup or parsing is caught below and
            // rethrown as XAdESParameterException with the original as its cause.
            oDocument = oBuilder.parse(oInputStream);
        }
        catch (Exception e)
        {
            XAdESParameterException ee;
            ee = new XAdESParameterException(GDI_IVD_DOC);
            oLogger.log(Level.WARNING, GDI_LOG_IVD_DOC, e);
            oLogger.log(Level.SEVERE, GDI_IVD_DOC, ee);
            ee.initCause(e);
            throw ee;
        }
        finally
        {
            // Closing the stream in finally runs even when parsing failed; a close failure is
            // turned into the same parameter exception type.
            if (oInputStream != null)
            {
                try
                {
                    oInputStream.close();
                    oInputStream = null;
                }
                catch (IOException e)
                {
                    XAdESParameterException ee;
                    ee = new XAdESParameterException(GDI_IVD_DOC);
                    oLogger.log(Level.WARNING, GDI_LOG_IVD_DOC, e);
                    oLogger.log(Level.SEVERE, GDI_IVD_DOC, ee);
                    ee.initCause(e);
                    throw ee;
                }
            }
        }

        return oDocument;
    }

    /**
     * Fills and returns the caller's vector rather than a new one, so the return value and the
     * argument are the same object.
     */
    private Vector<XMLSignature> getXMLSignatureList(Document oDocument, Vector<XMLSignature> vSignature)
    throws XAdESParameterException
    {
        Logger	oLogger		= XAdESLogManager.getLogger();
        
        XMLValidateContext oValContext = new XMLValidateContext(oDocument);
        XMLSignature[] oSignatures = (XMLSignature[]) null;

        try
        {
            // Unmarshals every signature found in the document, nested ones included, which is why
            // the filtering below is needed.
            oSignatures = XMLSignatureFactory.unmarshalXMLSignature(oValContext);
        }
        catch (Exception e)
        {
            XAdESParameterException ee;
            ee = new XAdESParameterException(SDC_IVD_SIG);
            oLogger.log(Level.WARNING, SDC_LOG_IVD_SIG, e);
            oLogger.log(Level.SEVERE, SDC_IVD_SIG, ee);
            ee.initCause(e);
            throw ee;
        }

        //内部署名から各XAdES署名Idを取得
        Vector<String> vVector = getIdFromEnvelopingContentsSignature(oSignatures);

        for (int i = 0; i < oSignatures.length; ++i)
        {
            // A signature is kept only when it is neither a countersignature nor one whose Id was
            // found inside another signature's Object; for example, if signature A wraps B in an
            // Object, only A is kept.
            if ((!isCounterSignature(oSignatures[i])) && (
                    !isEnvelopingContentsSignature(oSignatures[i], vVector))) {
                vSignature.add(oSignatures[i]);
            }
        }

        if (vVector != null)
        {
            vVector.clear();
            vVector = null;
        }

        return vSignature;
    }

    /**
     * Scans every Reference in SignedInfo and returns true as soon as one has the countersignature
     * Type; a missing SignedInfo or no matching Reference gives false.
     */
    private boolean isCounterSignature(XMLSignature oSignature)
    throws XAdESParameterException
    {
        Logger	oLogger		= XAdESLogManager.getLogger();
        
        XMLSignedInfo oSignedInfo = null;

        try
        {
            oSignedInfo = oSignature.getSignedInfo();
        }
        catch (XMLSecurityException e)
        {
            XAdESParameterException ee;
            ee = new XAdESParameterException(CCS_GET_SIGINFO);
            oLogger.log(Level.WARNING, CCS_LOG_GET_SIGINFO, e);
            oLogger.log(Level.SEVERE, CCS_GET_SIGINFO, ee);
            ee.initCause(e);
            throw ee;
        }

        if (oSignedInfo != null)
        {
            for (int i = 0; i < oSignedInfo.getReferenceLength(); ++i)
            {
                // Reference Type is compared by exact string equality with TYPE_CS.
                String sRefType = oSignedInfo.getReference(i).getType();

                if (sRefType.equals(TYPE_CS)) {
                    return true;
                }
            }

        }
        else
        {
            return false;
        }

        return false;
    }

    //署名のIdがリストに含まれるか判定する
    private boolean isEnvelopingContentsSignature(XMLSignature oSignature, Vector<String> vVector) {
        for (int i = 0; i < vVector.size(); ++i) {
            if (vVector.get(i).equals(oSignature.getId())) {
                return true;
            }
        }
        return false;
    }
    //内部署名から各XAdES署名Idを取得
    private Vector<String> getIdFromEnvelopingContentsSignature(XMLSignature[] oSignatures)
    throws XAdESParameterException
    {
        Logger	oLogger		= XAdESLogManager.getLogger();
        Vector<String>	vVector		= new Vector<String>();
        XMLObject	oObject		= null;
        XMLSignature 	oSignature	= null;

        try
        {
            for (int i = 0; i < oSignatures.length; ++i)
            {
                for (int j = 0; j < oSignatures[i].getObjectLength(); ++j)
                {
                    oObject = oSignatures[i].getObject(j);
                    int nSigCount = 	oObject.getLength("http://www.w3.org/2000/09/xmldsig#", "Signature");

                    for (int k = 0; k < nSigCount; ++k)
                    {
                        oSignature = new XMLSignature(oObject.getDirectChildElement(
                                "http://www.w3.org/2000/09/xmldsig#", "Signature", k));
                        // The Id is added as returned, so an Id-less nested signature contributes
                        // a null entry that matches nothing later.
                        vVector.add(oSignature.getId());
                    }
                }
            }
            return vVector;
        }
        catch (XMLSecurityException e)
        {
            XAdESParameterException ee;
            ee = new XAdESParameterException(GICS_IVD_SIG);

            oLogger.log(Level.WARNING, GICS_LOG_IVD_SIG, e);
            oLogger.log(Level.SEVERE, GICS_IVD_SIG, ee);
            ee.initCause(e);
            throw ee;
        }
    }

    private void addAddedIdList(String sAddedId)
    {
        m_vAddedIdList.add(sAddedId);
    }

    /**
     * Returns the internal list itself, so changes made by the caller change this object's record
     * of generated Ids.
     */
    public final List<String> getAddedIdList()
    {
        return m_vAddedIdList;
    }

    /**
     * Builds a multi-line dump of all four fields using their own toString output.
     */
    public final String toString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("[XAdESDocument:");
        buffer.append(" m_oDocument: ");
        buffer.append(m_oDocument);
        buffer.append("\n");
        buffer.append(" m_hRelateTable: ");
        buffer.append(m_hRelateTable);
        buffer.append("\n");
        buffer.append(" m_vXAdESSignatureList: ");
        buffer.append(m_vXAdESSignatureList);
        buffer.append("\n");
        buffer.append(" m_vAddedIdList: ");
        buffer.append(m_vAddedIdList);
        buffer.append("]");
        buffer.append("\n");
        return buffer.toString();
    }
}
