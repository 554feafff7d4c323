/*
 * Holds one XML signature together with the XAdES QualifyingProperties found in it, and gives read
 * and write access to the signed and unsigned properties. setSignature parses a signature into
 * cached fields: the QualifyingProperties, the SignedProperties, the UnsignedProperties, and two
 * in-memory lists built from the SignatureTimeStamp and CounterSignature elements. Every mutator
 * requires setSignature to have run first. Each one creates a QualifyingProperties Object and an
 * UnsignedSignatureProperties container only when they are missing. getSignature brings the XML
 * back in line with the two lists before returning it. getXAdESForm classifies the signature as
 * form 1, 2, 3, 4, 9 or 10, using a subclass hook that detects archive time stamps.
 */
package jp.co.lorlalin.security.xades.validate;

import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.xades.XAdESCallingSequenceException;
import jp.co.lorlalin.security.xades.XAdESParameterException;
import jp.co.lorlalin.security.xades.XAdESValidateException;
import jp.co.lorlalin.security.xades.log.XAdESLogManager;
import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.sig.NodeFilter;
import jp.co.lorlalin.xml.security.sig.ReferenceNodeFilter;
import jp.co.lorlalin.xml.security.sig.XMLObject;
import jp.co.lorlalin.xml.security.sig.XMLReference;
import jp.co.lorlalin.xml.security.sig.XMLSignature;
import jp.co.lorlalin.xml.security.sig.XMLSignatureValue;
import jp.co.lorlalin.xml.security.sig.XMLSignedInfo;
import jp.co.lorlalin.xml.security.sig.algorithm.XMLContents;
import jp.co.lorlalin.xml.security.sig.keyinfo.XMLKeyInfo;
import jp.co.lorlalin.xml.security.tools.XMLObjectContext;
import jp.co.lorlalin.xml.security.tools.XMLSignatureFactory;
import jp.co.lorlalin.xml.security.xades.auxiliary.XMLEncapsulatedTimeStamp;
import jp.co.lorlalin.xml.security.xades.container.XMLCertificateValues;
import jp.co.lorlalin.xml.security.xades.container.XMLCompleteCertificateRefs;
import jp.co.lorlalin.xml.security.xades.container.XMLCompleteRevocationRefs;
import jp.co.lorlalin.xml.security.xades.container.XMLCounterSignature;
import jp.co.lorlalin.xml.security.xades.container.XMLQualifyingProperties;
import jp.co.lorlalin.xml.security.xades.container.XMLRevocationValues;
import jp.co.lorlalin.xml.security.xades.container.XMLSignaturePolicyIdentifier;
import jp.co.lorlalin.xml.security.xades.container.XMLSignatureTimeStamp;
import jp.co.lorlalin.xml.security.xades.container.XMLSignedProperties;
import jp.co.lorlalin.xml.security.xades.container.XMLSignedSignatureProperties;
import jp.co.lorlalin.xml.security.xades.container.XMLSigningCertificate;
import jp.co.lorlalin.xml.security.xades.container.XMLSigningTime;
import jp.co.lorlalin.xml.security.xades.container.XMLUnsignedProperties;
import jp.co.lorlalin.xml.security.xades.container.XMLUnsignedSignatureProperties;

import org.w3c.dom.Element;

/**
 * XAdES
 * 仕様書に規定されている署名のデータを保持し
 * 署名の各種取得を行う。<BR>
 * <BR>
 */
public abstract class AbstractXAdESSignature implements IAbstractXAdESSignature {

	/** ID属性 */
	private String					m_sId = null;

	/** 署名 */
	private XMLSignature			m_oSignature = null;

	/**
	 *  XML署名の仕様で定められていない要素
	 *  QualifyingProperties要素の保持 
	 */
	private XMLQualifyingProperties m_oQualifyingProperties = null;

	/** 署名対象プロパティ */
	private XMLSignedProperties 	m_oSignedProperties = null;

	/** 非署名プロパティ */
	private XMLUnsignedProperties 	m_oUnsignedProperties = null;

	/** SignatureTimeStampリスト */
	private XAdESTimeStampList		m_oSignatureTimeStampList = null;

	/** CounterSignatureリスト */
	private XAdESCounterSignatureList 	m_oCounterSignatureList = null;

	/** 以下、ベースURI */
	private String m_sBaseURL = null;

	/**
	 * ファイナライザ。<BR>
	 * クラス内のメンバを破棄する。<BR>
	 * 
	 * @throws Throwable スーパークラスからのThrowable
	 */
	protected void finalize() throws Throwable{

		// Clears every member that toString prints, and then defers to the superclass finalizer;
		// only this instance's references are dropped.
		m_oCounterSignatureList = null;
		m_oSignatureTimeStampList = null;
		m_oQualifyingProperties = null;
		m_oSignature = null;
		m_oSignedProperties = null;
		m_oUnsignedProperties = null;
		m_sBaseURL = null;
		m_sId = null;

		// The superclass finalizer runs last, after all the fields have been cleared.
		super.finalize();
	}

	/**
	 * 外部から署名を追加する。<BR>
	 * 
	 * @param oCounterSignature 署名
	 * @throws XAdESParameterException 
	 * @throws XAdESCallingSequenceException 
	 */
	public final void addCounterSignature(XAdESCounterSignature oCounterSignature)
		throws XAdESParameterException, XAdESCallingSequenceException {

		// Wraps the caller's signature in a new XMLCounterSignature and gives it a fresh unique
		// Id. The element is attached to the existing UnsignedSignatureProperties, or a new
		// container is created for it. The Id and the caller's object are then recorded in
		// m_oCounterSignatureList, so that the next getSignature reconciliation keeps the element
		// instead of removing it as surplus.
		XMLCounterSignature oXMLCounterSignature = null;

		Logger oLogger = XAdESLogManager.getLogger();

		String sId = null;

		// 引数チェック
		if (oCounterSignature == null) {
			// A null argument is reported as a parameter error. This check runs before the
			// signature check, so a null argument fails this way even when no signature is set.
			XAdESParameterException e = new XAdESParameterException("CounterSignature\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
			oLogger.log(Level.SEVERE,"CounterSignature\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093", e);
			throw e;
		}

		// 署名チェック
		if (getXMLSignature() == null) {
			// Calling this before setSignature is a calling-sequence error.
			// newQualifyingProperties needs m_oSignature both for the factory and for the Target
			// Id.
			XAdESCallingSequenceException e = new XAdESCallingSequenceException("Signature\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
			oLogger.log(Level.SEVERE,"Signature\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093", e);
			throw e;
		}

		try {

			// The unsigned container is looked up before any QualifyingProperties is created. When
			// none existed, setSignature left m_oUnsignedProperties null, so the lookup yields
			// null and the branch below creates a new container.
			XMLUnsignedSignatureProperties oUnsignedSignatureProperties = null;

			// UnsignedPropertiesを取得する
			oUnsignedSignatureProperties = getUnsignedSignatureProperties();

			// QualifyingProperties要素のnewチェック
			if(getQualifyingProperties() == null){
				// Creates the Object holding the QualifyingProperties, attaches it to the
				// signature, and stores it in m_oQualifyingProperties, which the constructor call
				// below reads directly.
				newQualifyingProperties();
			}

			// XMLCounterSignatureインスタンス生成
			oXMLCounterSignature = new XMLCounterSignature(m_oQualifyingProperties, oCounterSignature.getSignature());

			// Idのセット
			sId = oXMLCounterSignature.setUniqueId();

			// UnsignedSignaturePropertiesがすでに存在する場合は子要素を追加
			if(oUnsignedSignatureProperties == null){
				// UnsignedPropertiesの新規生成とセット
				newUnsignedSignatureProperties(oXMLCounterSignature);
			}
			else{
				// An existing container receives the new element through addCounterSignature. The
				// element already has its unique Id, which becomes the list key below.
				oUnsignedSignatureProperties.addCounterSignature(oXMLCounterSignature);
			}
		}
		catch (XMLSecurityException e) {
			// Any XMLSecurityException is logged twice: first the original at WARNING, then the
			// wrapper at SEVERE. It is then rethrown as a parameter exception with the original as
			// its cause. The list below is not touched in that case.
			XAdESParameterException ee = new XAdESParameterException("CounterSignature\u306e\u53d6\u5f97\u306b\u5931\u6557\u3057\u307e\u3057\u305f");
			oLogger.log(Level.WARNING, "addCounterSignature()\u3067catch", e);
			oLogger.log(Level.SEVERE,"CounterSignature\u306e\u53d6\u5f97\u306b\u5931\u6557\u3057\u307e\u3057\u305f", ee);
			ee.initCause(e);
			throw ee;
		}

		// XAdESCounterSignatureListのnewチェック
		if(m_oCounterSignatureList == null){
			// The list is created lazily. A signature that never had counter-signatures keeps a
			// null list, and countCounterSignature reports 0 for it.
			m_oCounterSignatureList = new XAdESCounterSignatureList();
		}

		// 強制的にAdd
		m_oCounterSignatureList.addXAdESCounterSignature(sId, oCounterSignature);

	}

	/**
	 * 外部からTimeStampTokenをSignatureTimeStamp要素として追加する。<BR>
	 * 追加が成功した場合に生成されたSignatureTimeStamp要素のIDを返す。<BR>
	 * 生成に失敗した場合には例外を返す。<BR>
	 * 
	 * @param bTST TimeStampToken 未セットの場合は例外
	 * @return String SignatureTimeStamp要素のID
	 * @throws XAdESParameterException
	 * @throws XAdESCallingSequenceException
	 */
	public final String addSignatureTimeStamp(byte[] bTST)
	throws  XAdESParameterException, XAdESCallingSequenceException {

		// Wraps the raw token bytes in a single EncapsulatedTimeStamp inside a new
		// SignatureTimeStamp. The new element gets a unique Id, which is returned, and is placed
		// in the XML. The same XMLSignatureTimeStamp object is then appended to
		// m_oSignatureTimeStampList, so the list and the XML stay the same length.
		XMLSignatureTimeStamp	oSignatureTimeStamp = null;
		String sSTSId = null;

		Logger oLogger = XAdESLogManager.getLogger();

		// 引数チェック
		if (bTST == null) {
			// Only null is rejected. An empty byte array is passed on to XMLEncapsulatedTimeStamp
			// unchanged.
			XAdESParameterException e = new XAdESParameterException("TSToken\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
			oLogger.log(Level.SEVERE,"TSToken\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093", e);
			throw e;
		}

		// 署名チェック
		if (getXMLSignature() == null) {
			// Same sequence rule as the other mutators: there must be a signature, which supplies
			// the factory and the Target for a new QualifyingProperties.
			XAdESCallingSequenceException e = new XAdESCallingSequenceException("Signature\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
			oLogger.log(Level.SEVERE,"Signature\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093", e);
			throw e;
		}

		// UnsignedPropertiesを取得する
		XMLUnsignedSignatureProperties oUnsignedSignatureProperties = getUnsignedSignatureProperties();

		// XMLQualifyingPropertiesインスタンスの生成チェック
		if (getQualifyingProperties() == null){
			// This runs outside the try below. A failure here therefore surfaces as the
			// XAdESParameterException that newQualifyingProperties throws itself, not as the one
			// created in the catch.
			newQualifyingProperties();
		}

		try {
			// XMLEncapsulatedTimeStampを新規生成
			oSignatureTimeStamp = new XMLSignatureTimeStamp(m_oQualifyingProperties, 
							new XMLEncapsulatedTimeStamp[]{new XMLEncapsulatedTimeStamp(m_oQualifyingProperties,bTST)});
			// The Id is generated before the element is inserted, and it is the value the caller
			// gets back.
			sSTSId = oSignatureTimeStamp.setUniqueId();

			// A null container means this is the first unsigned signature property, so a new
			// container is created with this element as its only child.
			if(oUnsignedSignatureProperties == null){
				//　SignatureTimeStampをセット
				newUnsignedSignatureProperties(oSignatureTimeStamp);
			}else{
				//　SignatureTimeStampを追加
				oUnsignedSignatureProperties.addSignatureTimeStamp(oSignatureTimeStamp);
			}
		}catch (XMLSecurityException e) {
			// Failures while building or inserting the element are converted to a parameter
			// exception. The list is not updated, so it never holds an element that is missing
			// from the XML.
			XAdESParameterException ee = new XAdESParameterException("XMLEncapsulatedTimeStamp\u306e\u751f\u6210\u306b\u5931\u6557\u3057\u307e\u3057\u305f");
			oLogger.log(Level.WARNING, "XMLEncapsulatedTimeStamp()\u3067catch", e);
			oLogger.log(Level.SEVERE,"XMLEncapsulatedTimeStamp\u306e\u751f\u6210\u306b\u5931\u6557\u3057\u307e\u3057\u305f", ee);
			ee.initCause(e);
			throw ee;
		}

		// The list is created lazily, as for counter-signatures. The stored object is the XML
		// element itself, not a copy of its token.
		if(m_oSignatureTimeStampList == null){
			m_oSignatureTimeStampList = new XAdESTimeStampList();
		}
		m_oSignatureTimeStampList.addXAdESTimeStamp(oSignatureTimeStamp);

		return sSTSId;
	}

	/**
	 * 署名のフォームを返す。<BR>
	 * 
	 * @return int	署名のフォーム
	 * 
	 * @throws XAdESParameterException 
	 * @throws XAdESValidateException
	 * @throws XAdESCallingSequenceException 
	 */
	public final int getXAdESForm()
		throws XAdESParameterException, XAdESValidateException, XAdESCallingSequenceException {

		// Starts from 1 and passes the value through a chain of checks, each of which can only
		// raise it from a specific predecessor. Example: one SignatureTimeStamp, both Complete
		// refs, both values and an archive time stamp give 3, then 4, then 9, then 10. With the
		// values but no refs the result is 3, then 3, then 9.
		Logger oLogger = XAdESLogManager.getLogger();

		// XAdES-BES
		int nXAdESForm = FORM_ES_BES;
		XMLSignedSignatureProperties oSignedSignatureProperties = null;
		XMLUnsignedSignatureProperties oUnsignedSignatureProperties = null;

		// 署名チェック
		if (getXMLSignature() == null) {
			// A form cannot be computed without a signature. Both property lookups below depend on
			// the cached fields that setSignature fills.
			XAdESCallingSequenceException e = new XAdESCallingSequenceException("Signature\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
			oLogger.log(Level.SEVERE,"Signature\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093", e);
			throw e;
		}

		// SignedSignatureProperties要素の取得
		oSignedSignatureProperties = getSignedSignatureProperties();

		// UnsignedSignatureProperties要素の取得
		oUnsignedSignatureProperties = getUnsignedSignatureProperties();

		// 署名フォームの設定
		if(oUnsignedSignatureProperties != null){
			// checkEST ignores the initial value and returns a fresh 1 or 3, based only on whether
			// any SignatureTimeStamp exists.
			nXAdESForm = checkEST(oUnsignedSignatureProperties);

			// C is reached only from 3. For example, refs without a time stamp leave the form at
			// 1.
			nXAdESForm = checkESC(oUnsignedSignatureProperties, nXAdESForm);

			// X is reached from 3 or from 4. A time-stamped signature with values but no refs
			// therefore jumps from 3 to 9.
			nXAdESForm = checkESX(oUnsignedSignatureProperties, nXAdESForm);

			// checkESA always calls the subclass hook isArchiveTimeStamp, even when the form is
			// not 9. That hook's exceptions propagate from here.
			nXAdESForm = checkESA(nXAdESForm);
		}

		// The policy check runs only when no unsigned upgrade applied. A signature that has both a
		// policy identifier and a time stamp is reported as 3, never as 2.
		if(nXAdESForm == FORM_ES_BES){
			// BES, EPESのチェック
			if(oSignedSignatureProperties != null){
				nXAdESForm = checkEPES(oSignedSignatureProperties, nXAdESForm);
			}
		}
		// 1 is returned as well when there are no SignedSignatureProperties at all, for example
		// when the signature has no QualifyingProperties.
		return nXAdESForm;
	}

	/**
	 * タイムスタンプとCounterSignatureの更新を反映した署名要素を返す。<BR>
	 * 
	 * @return XMLSignature 署名要素
	 * @throws XAdESParameterException
	 */
	public XMLSignature getSignature()
			throws XAdESParameterException {

		// Expects setSignature to have run, because m_oSignature is used here without a null
		// check. The Id from setId, or the one read by setSignature, is written onto the signature
		// each time. A null Id leaves the signature's own Id untouched.
		if(m_sId != null){
			m_oSignature.setId(m_sId);
		}

		// SignatureTimeStampListの要素が存在する場合に更新処理を行う。
		if(getSignatureTimeStampList() != null)
			updateSignatureTimeStampList();

		// CounterSignatureListの要素が存在する場合に更新処理を行う。
		if(getCounterSignatureList() != null)
			updateCounterSignatureList();

		// Returned only after both reconciliations. The XML therefore reflects lists replaced
		// through the setters, as well as entries edited in place. Each call repeats the
		// reconciliation.
		return m_oSignature;
	}

	/**
	 * 内部に設定された署名要素を返す。<BR>
	 * 
	 * @return XMLSignature 署名要素
	 */
	public final  XMLSignature getXMLSignature() {
		// Returns the field as it is, without the reconciliation that getSignature performs. The
		// mutators use it only to test whether a signature has been set.
		return m_oSignature;
	}

	/**
	 * ID要素を返す。<BR>
	 * 
	 * @return String ID要素
	 */
	public final String getId() {
		// Holds the Id read by setSignature, unless setId replaced it later. getSignature writes
		// it onto the signature.
		return m_sId;
	}

	/**
	 * SignedInfo要素を取得する。<BR>
	 * 
	 * @return XMLSignedInfo 内部に設定されたSignedInfo要素
	 * @throws XAdESParameterException 
	 */
	public final XMLSignedInfo getSignedInfo()
		throws XAdESParameterException {

		// Returns null when no signature is set, instead of throwing. Only an XMLSecurityException
		// from the signature is converted into a parameter exception.
		Logger oLogger = XAdESLogManager.getLogger();

		XMLSignedInfo oSignedInfo = null;

		try{
			if (m_oSignature == null) {
				return null;
			}
			// The SignedInfo is fetched from the signature on each call and is not cached in a
			// field.
			oSignedInfo = m_oSignature.getSignedInfo();
		}
		catch (XMLSecurityException e) {
			XAdESParameterException ee = new XAdESParameterException("SignedInfo\u306e\u53d6\u5f97\u306b\u5931\u6557\u3057\u307e\u3057\u305f");
			oLogger.log(Level.WARNING, "getSignedInfo()\u3067catch", e);
			oLogger.log(Level.SEVERE,"SignedInfo\u306e\u53d6\u5f97\u306b\u5931\u6557\u3057\u307e\u3057\u305f", ee);
			ee.initCause(e);
			throw ee;
		}
		return oSignedInfo;
	}

	/**
	 * Object要素に含まれるXMLContentsクラスのインスタンス
	 * （実態はMitsubishiElectric.xml.util.RawXML）を返す。
	 * 対象外の署名やIndexが指定範囲を超えている場合は、nullを返す。
	 * @param index コンテンツの位置を指定
	 * @return XMLContents 指定位置のコンテンツ
	 * @throws XAdESParameterException 
	 */
	public final XMLContents getContent(int index)
		throws XAdESParameterException {

		// Returns the entry at index from the signature's enveloping contents, using a filter on
		// the Type attribute of References. countContent repeats the same lookup for the bound
		// check, so the contents are fetched twice per call.
		Logger oLogger = XAdESLogManager.getLogger();

		Vector vContents = null;
		XMLContents oContent = null;

		if (m_oSignature == null){
			return null;
		}

		try {
			// 対象外の署名の場合はnullを返す
			if(index >= countContent()){
				return null;
			}

			// The same filter is built in countContent. The two must stay identical, or the bound
			// check above would count a different list from the one indexed below.
			Hashtable<String, String> oHashtable = new Hashtable<String, String>();
			oHashtable.put("Type", "http://uri.etsi.org/01903#SignedProperties");
			NodeFilter oFilter = new ReferenceNodeFilter(null, oHashtable);

			// vContentsの取得
			vContents = m_oSignature.getEnvelopingContents(oFilter, null);

			// vContentsがnullの場合はnullを返す
			if (vContents == null) {
				// A null Vector from the lookup is treated as having no contents.
				return null;
			}

		} catch (Exception e) {
			XAdESParameterException ee = new XAdESParameterException("\u30b3\u30f3\u30c6\u30f3\u30c4\u306e\u53d6\u5f97\u306b\u5931\u6557\u3057\u307e\u3057\u305f");
			oLogger.log(Level.WARNING, "getEnvelopingContents()\u3067catch", e);
			oLogger.log(Level.SEVERE,"\u30b3\u30f3\u30c6\u30f3\u30c4\u306e\u53d6\u5f97\u306b\u5931\u6557\u3057\u307e\u3057\u305f", ee);
			ee.initCause(e);
			throw ee;
		}

		// Indexに該当するコンテンツを返す
		oContent = (XMLContents)vContents.get(index);
		return oContent ;
	}

	/**
	 * Object要素に含まれるXMLContentsクラスのインスタンス数を
	 * （実態はMitsubishiElectric.xml.util.RawXMLの数）を返す。
	 * 対象外の署名の場合は 0 を返す。
	 * @return int Object要素に含まれるXMLContentsクラスのインスタンス数
	 * @throws XAdESParameterException 
	 */
	public final int countContent()
		throws XAdESParameterException {

		// Returns 0 both when no signature is set and when the lookup returns null. Otherwise it
		// returns the size of the filtered Vector that getContent indexes.
		Logger oLogger = XAdESLogManager.getLogger();

		int nCount = 0;
		Vector vContents = null;

		try{
			if(m_oSignature == null)
				return 0;

			// The filter must match the one in getContent, because getContent uses this count as
			// its upper bound.
			Hashtable<String, String> oHashtable = new Hashtable<String, String>();
			oHashtable.put("Type", "http://uri.etsi.org/01903#SignedProperties");
			NodeFilter oFilter = new ReferenceNodeFilter(null, oHashtable);

			vContents = m_oSignature.getEnvelopingContents(oFilter, null);

			if (vContents == null)
				return 0;

			nCount = vContents.size();

		}catch(Exception e){
			XAdESParameterException ee = new XAdESParameterException("\u30b3\u30f3\u30c6\u30f3\u30c4\u306e\u53d6\u5f97\u306b\u5931\u6557\u3057\u307e\u3057\u305f");
			oLogger.log(Level.WARNING, "getEnvelopingContents()\u3067catch", e);
			oLogger.log(Level.SEVERE,"\u30b3\u30f3\u30c6\u30f3\u30c4\u306e\u53d6\u5f97\u306b\u5931\u6557\u3057\u307e\u3057\u305f", ee);
			ee.initCause(e);
			throw ee;
		}

		return nCount;
	}

	/**
	 * 署名要素に含まれるKeyInfo要素を取得する。
	 * 
	 * @return KeyInfo要素
	 */
	public final XMLKeyInfo getKeyInfo() {

		// Gives null without a signature. Nothing is caught here, because getKeyInfo on the
		// signature is called with no exception handling at all.
		if (m_oSignature == null) {
			return null;
		}

		return m_oSignature.getKeyInfo();
	}

	/**
	 * SignatureValue要素を取得する。
	 * @return XMLSignatureValue SignatureValue要素
	 * @throws XAdESParameterException 
	 */
	public final XMLSignatureValue getSignatureValue()
		throws XAdESParameterException {

		// Returns null when no signature is set. The value is read from the signature on each
		// call.
		Logger oLogger = XAdESLogManager.getLogger();

		XMLSignatureValue oSignatureValue = null;

		try{
			if (m_oSignature == null) {
				return null;
			}

			oSignatureValue = m_oSignature.getSignatureValue();
		}
		catch (XMLSecurityException e) {
			XAdESParameterException ee = new XAdESParameterException("SignaturePolicyIdentifier\u306e\u53d6\u5f97\u306b\u5931\u6557\u3057\u307e\u3057\u305f");
			oLogger.log(Level.WARNING, "getSignatureValue()\u3067catch", e);
			oLogger.log(Level.SEVERE,"SignaturePolicyIdentifier\u306e\u53d6\u5f97\u306b\u5931\u6557\u3057\u307e\u3057\u305f", ee);
			ee.initCause(e);
			throw ee;
		}
		return oSignatureValue;
	}

	/**
	 * 指定の参照要素を取得する。
	 * 
	 * @param index 参照要素へのインデックス
	 * @return XMLReference 参照要素
	 * @throws XAdESParameterException 
	 */
	public final XMLReference getReference(int index)
		throws XAdESParameterException {

		// Negative indexes are rejected with a parameter exception. The upper bound is not checked
		// here and is left to XMLSignedInfo.getReference. Without a signature the result is null.
		Logger oLogger = XAdESLogManager.getLogger();

		if(index < 0){
			XAdESParameterException e = new XAdESParameterException("\u30a4\u30f3\u30c7\u30c3\u30af\u30b9\u5024\u304c\u4e0d\u6b63\u3067\u3059");
			oLogger.log(Level.SEVERE,"\u30a4\u30f3\u30c7\u30c3\u30af\u30b9\u5024\u304c\u4e0d\u6b63\u3067\u3059", e);
			throw e;
		}

		XMLSignedInfo oSignedInfo = getSignedInfo();

		if(oSignedInfo == null)
			return null;

		// The reference is read from SignedInfo, not from the property containers that the other
		// getters use.
		return oSignedInfo.getReference(index);
	}

	/**
	 * QualifyingProperties要素を返す。<BR>
	 * 
	 * @return XMLQualifyingProperties QualifyingProperties要素
	 */
	public final XMLQualifyingProperties getQualifyingProperties() {
		// This stays null until setSignature finds a QualifyingProperties or
		// newQualifyingProperties creates one. The mutators test it to decide whether to create
		// one.
		return m_oQualifyingProperties;
	}

	/**
	 * SignedProperties要素を返す。<BR>
	 * 
	 * @return XMLSignedProperties SignedProperties要素
	 */
	public final XMLSignedProperties getSignedProperties() {
		// Only setSignature assigns this field. A QualifyingProperties created by
		// newQualifyingProperties leaves it null, so every signed-property getter then returns
		// null.
		return m_oSignedProperties;
	}

	/**
	 * SignatureTimeStamp要素の取得
	 * 
	 * @return XAdESTimeStampList XAdESTimeStampListクラス
	 */
	public final XAdESTimeStampList getSignatureTimeStampList(){
		// Returns the live list, not a copy. Entries the caller changes are written into the XML
		// by the next getSignature.
		return m_oSignatureTimeStampList;
	}

	/**
	 * CompleteCertificateRefs要素を取得する。<BR>
	 * 
	 * @return XMLCompleteCertificateRefs CompleteCertificateRefs要素
	 * @throws XAdESParameterException 
	 */
	public final XMLCompleteCertificateRefs getCompleteCertificateRefs()
		throws XAdESParameterException {

		// Only the first CompleteCertificateRefs, at index 0, is returned. Null means that the
		// signature has no unsigned signature properties.
		Logger oLogger = XAdESLogManager.getLogger();

		XMLCompleteCertificateRefs oCompleteCertificateRefs = null;
		XMLUnsignedSignatureProperties oUnsignedSignatureProperties = null;

		try {
			// UnsignedSignaturePropertiesを取得する
			oUnsignedSignatureProperties = getUnsignedSignatureProperties();

			// With no container there is nothing to read, so the method returns null instead of
			// throwing.
			if(oUnsignedSignatureProperties == null){
				return null;
			}

			// UnsignedSignaturePropertyからCompleteCertificateRefsを取得する
			oCompleteCertificateRefs = oUnsignedSignatureProperties.getCompleteCertificateRefs(0);
		}catch (XMLSecurityException e) {
			XAdESParameterException ee = new XAdESParameterException("CompleteCertificateRefs\u306e\u53d6\u5f97\u306b\u5931\u6557\u3057\u307e\u3057\u305f");
			oLogger.log(Level.WARNING, "getCompleteCertificateRefs()\u3067catch", e);
			oLogger.log(Level.SEVERE,"CompleteCertificateRefs\u306e\u53d6\u5f97\u306b\u5931\u6557\u3057\u307e\u3057\u305f", ee);
			ee.initCause(e);
			throw ee;
		}

		return oCompleteCertificateRefs;
	}

	/**
	 * CompleteRevocationRefs要素を取得する。<BR>
	 * 
	 * @return XMLCompleteRevocationRefs CompleteRevocationRefs要素
	 * @throws XAdESParameterException 
	 */
	public final XMLCompleteRevocationRefs getCompleteRevocationRefs()
		throws XAdESParameterException {

		// Mirrors getCompleteCertificateRefs: it reads index 0 of the current container and gives
		// null when there is no container.
		Logger oLogger = XAdESLogManager.getLogger();

		XMLCompleteRevocationRefs oCompleteRevocationRefs = null;
		XMLUnsignedSignatureProperties oUnsignedSignatureProperties = null;

		try {
			// UnsignedSignaturePropertiesを取得する
			oUnsignedSignatureProperties = getUnsignedSignatureProperties();

			if(oUnsignedSignatureProperties == null){
				return null;
			}

			// UnsignedSignaturePropertyからCompleteRevocationRefsを取得する
			oCompleteRevocationRefs = oUnsignedSignatureProperties.getCompleteRevocationRefs(0);
		}catch (XMLSecurityException e) {
			XAdESParameterException ee = new XAdESParameterException("CompleteRevocationRefs\u306e\u53d6\u5f97\u306b\u5931\u6557\u3057\u307e\u3057\u305f");
			oLogger.log(Level.WARNING, "getCompleteRevocationRefs()\u3067catch", e);
			oLogger.log(Level.SEVERE,"CompleteRevocationRefs\u306e\u53d6\u5f97\u306b\u5931\u6557\u3057\u307e\u3057\u305f", ee);
			ee.initCause(e);
			throw ee;
		}

		return oCompleteRevocationRefs;
	}

	/**
	 * CounterSignatureのインスタンスを返す。<BR>
	 * インデックス値が範囲を超えている場合はnullを返す。<BR>
	 * 
	 * @return XAdESCounterSignature インデックス値が範囲内の場合CounterSignature
	 * @throws XAdESParameterException 
	 */
	public final XAdESCounterSignature getCounterSignature(int index)
		throws XAdESParameterException {

		// Reads from the in-memory list, not from the XML, so the result may differ from the XML
		// until getSignature reconciles them. Negative indexes throw, while indexes past the end
		// give null.
		Logger oLogger = XAdESLogManager.getLogger();

		if(index < 0){
			XAdESParameterException e = new XAdESParameterException("\u30a4\u30f3\u30c7\u30c3\u30af\u30b9\u5024\u304c\u4e0d\u6b63\u3067\u3059");
			oLogger.log(Level.SEVERE,"\u30a4\u30f3\u30c7\u30c3\u30af\u30b9\u5024\u304c\u4e0d\u6b63\u3067\u3059", e);
			throw e;
		}

		if(m_oCounterSignatureList == null){
			return null;
		}

		// The upper bound is checked against the list's own count. With 2 entries, index 2 returns
		// null.
		if(index >= m_oCounterSignatureList.countXAdESCounterSignature() ){
			return null;
		}

		return m_oCounterSignatureList.getXAdESCounterSignature(index);
	}

	/**
	 * CertificateValues要素を取得する。<BR>
	 * 
	 * @return XMLCertificateValues CertificateValues要素
	 * @throws XAdESParameterException 
	 */
	public final XMLCertificateValues getCertificateValues()
	throws XAdESParameterException{

		// Reads index 0 of the current container. The result is null when there are no unsigned
		// signature properties.
		Logger oLogger = XAdESLogManager.getLogger();

		XMLCertificateValues oCertificateValues = null;
		XMLUnsignedSignatureProperties oUnsignedSignatureProperties = null;

		try {
			// UnsignedSignaturePropertiesを取得する
			oUnsignedSignatureProperties = getUnsignedSignatureProperties();

			if(oUnsignedSignatureProperties == null){
				return null;
			}

			// UnsignedSignaturePropertyからCertificateValuesを取得する
			oCertificateValues = oUnsignedSignatureProperties.getCertificateValues(0);
		}catch (XMLSecurityException e) {
			XAdESParameterException ee = new XAdESParameterException("CertificateValues\u306e\u53d6\u5f97\u306b\u5931\u6557\u3057\u307e\u3057\u305f");
			oLogger.log(Level.WARNING, "getCertificateValues()\u3067catch", e);
			oLogger.log(Level.SEVERE,"CertificateValues\u306e\u53d6\u5f97\u306b\u5931\u6557\u3057\u307e\u3057\u305f", ee);
			ee.initCause(e);
			throw ee;
		}

		return oCertificateValues;
	}

	/**
	 * RevocationValues要素を取得する。<BR>
	 * 
	 * @return XMLRevocationValues RevocationValues要素
	 * @throws XAdESParameterException 
	 */
	public final XMLRevocationValues getRevocationValues()
		throws XAdESParameterException{

		// Reads index 0 of the current container, exactly as getCertificateValues does.
		Logger oLogger = XAdESLogManager.getLogger();

		XMLRevocationValues oRevocationValues = null;
		XMLUnsignedSignatureProperties oUnsignedSignatureProperties = null;

		try {
			// UnsignedSignaturePropertiesを取得する
			oUnsignedSignatureProperties = getUnsignedSignatureProperties();

			if(oUnsignedSignatureProperties == null){
				return null;
			}

			// UnsignedSignaturePropertyからRevocationValuesを取得する
			oRevocationValues = oUnsignedSignatureProperties.getRevocationValues(0);
		}catch (XMLSecurityException e) {
			XAdESParameterException ee = new XAdESParameterException("RevocationValues\u306e\u53d6\u5f97\u306b\u5931\u6557\u3057\u307e\u3057\u305f");
			oLogger.log(Level.WARNING, "getRevocationValues()\u3067catch", e);
			oLogger.log(Level.SEVERE,"RevocationValues\u306e\u53d6\u5f97\u306b\u5931\u6557\u3057\u307e\u3057\u305f", ee);
			ee.initCause(e);
			throw ee;
		}

		return oRevocationValues;
	}

	/**
	 * CounterSignatureList要素の取得
	 * 
	 * @return XAdESCounterSignatureList XAdESCounterSignatureListクラス
	 */
	public final XAdESCounterSignatureList getCounterSignatureList(){
		// Returns the live list, which is null until a counter-signature is parsed, added or set.
		return m_oCounterSignatureList;
	}

	/**
	 * SignedSignatureProperties要素を取得する。<BR>
	 * 
	 * @return XMLSignedSignatureProperties SignedSignatureProperties要素
	 * @throws XAdESParameterException 
	 */
	public final XMLSignedSignatureProperties getSignedSignatureProperties()
		throws XAdESParameterException{

		// Reads from the cached m_oSignedProperties. It returns null when setSignature found no
		// SignedProperties.
		Logger oLogger = XAdESLogManager.getLogger();

		XMLSignedSignatureProperties oSignedSignatureProperties = null;

		if(m_oSignedProperties == null){
			return null;
		}

		try {
			oSignedSignatureProperties = m_oSignedProperties.getSignedSignatureProperties();
		}catch (XMLSecurityException e) {
			XAdESParameterException ee = new XAdESParameterException("SignedSignatureProperties\u306e\u53d6\u5f97\u306b\u5931\u6557\u3057\u307e\u3057\u305f");
			oLogger.log(Level.WARNING, "getSignedSignatureProperties()\u3067catch", e);
			oLogger.log(Level.SEVERE,"SignedSignatureProperties\u306e\u53d6\u5f97\u306b\u5931\u6557\u3057\u307e\u3057\u305f", ee);
			ee.initCause(e);
			throw ee;
		}

		return oSignedSignatureProperties;
	}

	/**
	 * UnsignedSignatureProperties要素を取得する。<BR>
	 * 
	 * @return XMLUnsignedSignatureProperties UnsignedSignatureProperties要素
	 * @throws XAdESParameterException 
	 */
	public final XMLUnsignedSignatureProperties getUnsignedSignatureProperties()
		throws XAdESParameterException{

		// This is the central lookup that every mutator and reconciliation step uses. It goes
		// through the cached m_oUnsignedProperties on every call, so a container created by
		// newUnsignedSignatureProperties is seen at once. The result is null until one exists.
		Logger oLogger = XAdESLogManager.getLogger();

		XMLUnsignedSignatureProperties oUnsignedSignatureProperties = null;

		if(m_oUnsignedProperties == null){
			return null;
		}

		try {
			oUnsignedSignatureProperties = m_oUnsignedProperties.getUnsignedSignatureProperties();
		}catch (XMLSecurityException e) {
			XAdESParameterException ee = new XAdESParameterException("UnsignedSignatureProperties\u306e\u53d6\u5f97\u306b\u5931\u6557\u3057\u307e\u3057\u305f");
			oLogger.log(Level.WARNING, "getUnsignedSignatureProperties()\u3067catch", e);
			oLogger.log(Level.SEVERE,"UnsignedSignatureProperties\u306e\u53d6\u5f97\u306b\u5931\u6557\u3057\u307e\u3057\u305f", ee);
			ee.initCause(e);
			throw ee;
		}

		return oUnsignedSignatureProperties;
	}

	/**
	 * SigningTime要素を取得する。<BR>
	 * 
	 * @return XMLSigningTime SigningTime要素
	 * @throws XAdESParameterException 
	 */
	public final XMLSigningTime getSigningTime()
		throws XAdESParameterException{

		// Chains through getSignedSignatureProperties and gives null at the first missing level.
		XMLSigningTime oSigningTime = null;
		Logger oLogger = XAdESLogManager.getLogger();

		XMLSignedSignatureProperties oSignedSignatureProperties = null;

		try {
			oSignedSignatureProperties = getSignedSignatureProperties();
			if(oSignedSignatureProperties == null){
				return null;
			}

			oSigningTime = oSignedSignatureProperties.getSigningTime();
		}catch (XMLSecurityException e) {
			XAdESParameterException ee = new XAdESParameterException("SigningTime\u306e\u53d6\u5f97\u306b\u5931\u6557\u3057\u307e\u3057\u305f");
			oLogger.log(Level.WARNING, "getSigningTime()\u3067catch", e);
			oLogger.log(Level.SEVERE,"SigningTime\u306e\u53d6\u5f97\u306b\u5931\u6557\u3057\u307e\u3057\u305f", ee);
			ee.initCause(e);
			throw ee;
		}

		return oSigningTime;
	}

	/**
	 * SigningCertificate要素を取得する。<BR>
	 * 
	 * @return XMLSigningCertificate SigningCertificate要素
	 * @throws XAdESParameterException 
	 */
	public final XMLSigningCertificate getSigningCertificate()
		throws XAdESParameterException{

		// Follows the same chain as getSigningTime, ending at the SigningCertificate.
		Logger oLogger = XAdESLogManager.getLogger();

		XMLSignedSignatureProperties oSignedSignatureProperties = null;
		XMLSigningCertificate oSigningCertificate = null;

		try {
			oSignedSignatureProperties = getSignedSignatureProperties();
			if(oSignedSignatureProperties == null){
				return null;
			}

			oSigningCertificate = oSignedSignatureProperties.getSigningCertificate();
		}catch (XMLSecurityException e) {
			XAdESParameterException ee = new XAdESParameterException("SigningCertificate\u306e\u53d6\u5f97\u306b\u5931\u6557\u3057\u307e\u3057\u305f");
			oLogger.log(Level.WARNING, "getSigningCertificate()\u3067catch", e);
			oLogger.log(Level.SEVERE,"SigningCertificate\u306e\u53d6\u5f97\u306b\u5931\u6557\u3057\u307e\u3057\u305f", ee);
			ee.initCause(e);
			throw ee;
		}

		return oSigningCertificate;
	}

	/**
	 * SignaturePolicyIdentifier要素を取得する。<BR>
	 * 
	 * @return XMLSignaturePolicyIdentifier SignaturePolicyIdentifier要素
	 * @throws XAdESParameterException 
	 */
	public final XMLSignaturePolicyIdentifier getSignaturePolicyIdentifier()
		throws XAdESParameterException{

		// Follows the same chain. checkEPES performs the same read directly, to decide whether
		// form 2 applies.
		Logger oLogger = XAdESLogManager.getLogger();

		XMLSignedSignatureProperties oSignedSignatureProperties = null;
		XMLSignaturePolicyIdentifier oSignaturePolicyIdentifier = null;

		try {
			oSignedSignatureProperties = getSignedSignatureProperties();
			if(oSignedSignatureProperties == null){
				return null;
			}

			oSignaturePolicyIdentifier = oSignedSignatureProperties.getSignaturePolicyIdentifier();
		}catch (XMLSecurityException e) {
			XAdESParameterException ee = new XAdESParameterException("SignaturePolicyIdentifier\u306e\u53d6\u5f97\u306b\u5931\u6557\u3057\u307e\u3057\u305f");
			oLogger.log(Level.WARNING, "getSignaturePolicyIdentifier()\u3067catch", e);
			oLogger.log(Level.SEVERE,"SignaturePolicyIdentifier\u306e\u53d6\u5f97\u306b\u5931\u6557\u3057\u307e\u3057\u305f", ee);
			ee.initCause(e);
			throw ee;
		}

		return oSignaturePolicyIdentifier;
	}

	/**
	 * Reference数を取得する。<BR>
	 * 署名に参照が設定されていない場合は 0 を返す。 <BR>
	 * 
	 * @return int Referenceの数
	 * @throws XAdESParameterException 
	 */
	public final int countReference()
		throws XAdESParameterException{

		// Returns 0 without a signature. Otherwise it returns the Reference count from SignedInfo.
		XMLSignedInfo oSignedInfo = getSignedInfo();

		if(oSignedInfo == null)
			return 0;

		return oSignedInfo.getReferenceLength();
	}

	/**
	 * CounterSignature数を取得する。<BR>
	 * 署名にCounterSignatureが設定されていない場合は 0 を
	 * 返す。 <BR>
	 * 
	 * @return int CounterSignatureの数
	 */
	public final int countCounterSignature(){
		// Counts the in-memory list, not the XML. After setCounterSignatureList, and before
		// getSignature, the two can differ.
		if(getCounterSignatureList() == null){
			return 0;
		}

		return getCounterSignatureList().countXAdESCounterSignature();
	}


	/**************** 以下外部にセットするメソッド ***********/

	/**
	 * 外部からIdをセットする。
	 * @param id ID
	 * @throws XAdESParameterException 
	 */
	public final void setId(String id) 
		throws XAdESParameterException {

		// Only stores the value. It reaches the XML at the next getSignature call, and a later
		// setSignature overwrites it with the signature's own Id.
		Logger oLogger = XAdESLogManager.getLogger();

		// Both null and the zero-length string are rejected, so clearing the Id is not possible
		// through this method.
		if(id == null || id.length() == 0){
			XAdESParameterException e = new XAdESParameterException("ID\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
			oLogger.log(Level.SEVERE,"ID\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093", e);
			throw e;
		}

		m_sId = id;
	}

	/**
	 * 外部からSignatureTimeStampListをセットする。
	 * @param	oSignatureTimeStampList	SignatureTimeStamp
	 * @throws	XAdESParameterException
	 * @throws	XAdESCallingSequenceException 
	 */
	public final void setSignatureTimeStampList(XAdESTimeStampList oSignatureTimeStampList)
		throws XAdESParameterException, XAdESCallingSequenceException {

		// Only the list reference is replaced. The XML keeps its old SignatureTimeStamps until
		// getSignature reconciles them by position.
		Logger oLogger = XAdESLogManager.getLogger();

		if(oSignatureTimeStampList == null){
			XAdESParameterException e = new XAdESParameterException("SignatureTimeStamp\u306e\u30ea\u30b9\u30c8\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
			oLogger.log(Level.SEVERE,"SignatureTimeStamp\u306e\u30ea\u30b9\u30c8\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093", e);
			throw e;
		}

		// An empty list is rejected, so all time stamps cannot be removed through this method.
		if(oSignatureTimeStampList.countXAdESTimeStamp() == 0){
			XAdESParameterException e = new XAdESParameterException("SignatureTimeStamp\u306e\u30ea\u30b9\u30c8\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
			oLogger.log(Level.SEVERE,"SignatureTimeStamp\u306e\u30ea\u30b9\u30c8\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093", e);
			throw e;
		}

		// 署名チェック
		if (getXMLSignature() == null) {
			XAdESCallingSequenceException e = new XAdESCallingSequenceException("Signature\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
			oLogger.log(Level.SEVERE,"Signature\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093", e);
			throw e;
		}

		// The caller's list is stored as it is, and is shared with the caller from then on.
		m_oSignatureTimeStampList = oSignatureTimeStampList;
	}

	/**
	 * 外部からCompleteCertificateRefsをセットする。
	 * @param oCompleteCertificateRefs CompleteCertificateRefs要素
	 * @throws XAdESParameterException 
	 * @throws XAdESCallingSequenceException 
	 */
	public final void setCompleteCertificateRefs(
								XMLCompleteCertificateRefs oCompleteCertificateRefs)
		throws XAdESParameterException, XAdESCallingSequenceException {

		// When a CompleteCertificateRefs already exists, the first one is replaced. Otherwise the
		// new element is added. Unlike the values setters, this method returns no Id.
		Logger oLogger = XAdESLogManager.getLogger();

		if(oCompleteCertificateRefs == null){
			XAdESParameterException e = new XAdESParameterException("CompleteCertificateRefs\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
			oLogger.log(Level.SEVERE,"CompleteCertificateRefs\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093", e);
			throw e;
		}

		// 署名チェック
		if (getXMLSignature() == null) {
			XAdESCallingSequenceException e = new XAdESCallingSequenceException("Signature\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
			oLogger.log(Level.SEVERE,"Signature\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093", e);
			throw e;
		}

		XMLUnsignedSignatureProperties oUnsignedSignatureProperties = null;

		// QualifyingProperties要素のnewチェック
		if(getQualifyingProperties() == null){
			// The QualifyingProperties has to exist before the container lookup, because
			// newUnsignedSignatureProperties attaches the new container to it.
			newQualifyingProperties();
		}

		// UnsignedSignaturePropertiesを取得する
		oUnsignedSignatureProperties = getUnsignedSignatureProperties();

		// UnsignedPropertiesがすでに存在する場合は要素追加を行う
		if(oUnsignedSignatureProperties == null){
			// UnsignedPropertiesの新規生成とセット
			newUnsignedSignatureProperties(oCompleteCertificateRefs);
		}
		else{
			// Only the first element, at index 0, is replaced. Any further CompleteCertificateRefs
			// stay in place.
			try{
				// CompleteCertificateRefs要素が設定済みの場合は先頭要素を置き換える
				if(oUnsignedSignatureProperties.getCompleteCertificateRefsLength() != 0){
					oUnsignedSignatureProperties.setCompleteCertificateRefs(
										oCompleteCertificateRefs, 0);
				}
				// CompleteCertificateRefs要素が未設定の場合は追加する
				else{
					oUnsignedSignatureProperties.addCompleteCertificateRefs(oCompleteCertificateRefs);
				}
			}
			catch (XMLSecurityException e) {
				XAdESParameterException ee = new XAdESParameterException("CompleteCertificateRefs\u306e\u8a2d\u5b9a\u306b\u5931\u6557\u3057\u307e\u3057\u305f");
				oLogger.log(Level.WARNING, "setCompleteCertificateRefs()\u3067catch", e);
				oLogger.log(Level.SEVERE,"CompleteCertificateRefs\u306e\u8a2d\u5b9a\u306b\u5931\u6557\u3057\u307e\u3057\u305f", ee);
				ee.initCause(e);
				throw ee;
			}
		}
	}

	/**
	 * 外部からCompleteRevocationRefsをセットする。
	 * @param oCompleteRevocationRefs CompleteRevocationRefs要素
	 * @throws XAdESParameterException 
	 * @throws XAdESCallingSequenceException 
	 */
	public final void setCompleteRevocationRefs(
								XMLCompleteRevocationRefs oCompleteRevocationRefs)
		throws XAdESParameterException, XAdESCallingSequenceException {

		// Same pattern as setCompleteCertificateRefs: index 0 is replaced when present, and
		// otherwise the element is added.
		Logger oLogger = XAdESLogManager.getLogger();

		// 引数チェック
		if(oCompleteRevocationRefs == null){
			XAdESParameterException e = new XAdESParameterException("CompleteRevocationRefs\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
			oLogger.log(Level.SEVERE,"CompleteRevocationRefs\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093", e);
			throw e;
		}

		// 署名チェック
		if (getXMLSignature() == null) {
			XAdESCallingSequenceException e = new XAdESCallingSequenceException("Signature\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
			oLogger.log(Level.SEVERE,"Signature\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093", e);
			throw e;
		}

		// QualifyingProperties要素のnewチェック
		if(getQualifyingProperties() == null){
			newQualifyingProperties();
		}

		XMLUnsignedSignatureProperties oUnsignedSignatureProperties = null;

		// UnsignedSignaturePropertiesを取得する
		oUnsignedSignatureProperties = getUnsignedSignatureProperties();

		// UnsignedPropertiesがすでに存在する場合は要素追加を行う
		if(oUnsignedSignatureProperties == null){
			// UnsignedPropertiesの新規生成とセット
			newUnsignedSignatureProperties(oCompleteRevocationRefs);
		}
		else{
			// Only the first existing CompleteRevocationRefs is replaced. Later ones are kept.
			try{
				// CompleteRevocationRefs要素が設定済みの場合は先頭要素を置き換える
				if(oUnsignedSignatureProperties.getCompleteRevocationRefsLength() != 0){
					oUnsignedSignatureProperties.setCompleteRevocationRefs(
										oCompleteRevocationRefs, 0);
				}
				// CompleteRevocationRefs要素が未設定の場合は追加する
				else{
					oUnsignedSignatureProperties.addCompleteRevocationRefs(oCompleteRevocationRefs);
				}
			}
			catch (XMLSecurityException e) {
				XAdESParameterException ee = new XAdESParameterException("CompleteRevocationRefs\u306e\u8a2d\u5b9a\u306b\u5931\u6557\u3057\u307e\u3057\u305f");
				oLogger.log(Level.WARNING, "setCompleteCertificateRefs()\u3067catch", e);
				oLogger.log(Level.SEVERE,"CompleteRevocationRefs\u306e\u8a2d\u5b9a\u306b\u5931\u6557\u3057\u307e\u3057\u305f", ee);
				ee.initCause(e);
				throw ee;
			}
		}
	}

	/**
	 * 外部からCertificateValues要素をセットする。
	 * @param oCertificateValues CertificateValues要素
	 * @return String CertificateValues要素のId
	 * @throws XAdESParameterException 
	 * @throws XAdESCallingSequenceException 
	 */
	public final String setCertificateValues(XMLCertificateValues oCertificateValues)
		throws XAdESParameterException, XAdESCallingSequenceException {

		// Keeps the caller's Id when it is non-empty, and otherwise generates a unique Id. It then
		// places the element as the first CertificateValues and returns that Id.
		Logger oLogger = XAdESLogManager.getLogger();

		String sId = null;

		if(oCertificateValues == null){
			XAdESParameterException e = new XAdESParameterException("CertificateValues\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
			oLogger.log(Level.SEVERE,"CertificateValues\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093", e);
			throw e;
		}

		// 署名チェック
		if (getXMLSignature() == null) {
			XAdESCallingSequenceException e = new XAdESCallingSequenceException("Signature\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
			oLogger.log(Level.SEVERE,"Signature\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093", e);
			throw e;
		}

		// CertificateValues要素のIdが設定されていない場合は
		// 一意のIdを生成する
		sId = oCertificateValues.getId();
		// The Id is settled before insertion, so the returned value is the Id the element carries
		// in the XML.
		if(sId == null || sId.length() == 0){
			sId = oCertificateValues.setUniqueId();
		}

		// QualifyingProperties要素のnewチェック
		if(getQualifyingProperties() == null){
			newQualifyingProperties();
		}

		XMLUnsignedSignatureProperties oUnsignedSignatureProperties = null;

		// UnsignedSignaturePropertiesを取得する
		oUnsignedSignatureProperties = getUnsignedSignatureProperties();

		// UnsignedPropertiesがすでに存在する場合は要素追加を行う
		if(oUnsignedSignatureProperties == null){
			// UnsignedPropertiesの新規生成とセット
			newUnsignedSignatureProperties(oCertificateValues);
		}
		else{
			// When values already exist, index 0 is overwritten. Otherwise the element is appended
			// as the first one.
			try{
				// CertificateValues要素が設定済みの場合は先頭要素を置き換える
				if(oUnsignedSignatureProperties.getCertificateValuesLength() != 0){
					oUnsignedSignatureProperties.setCertificateValues(
										oCertificateValues, 0);
				}
				// CertificateValues要素が未設定の場合は追加する
				else{
					oUnsignedSignatureProperties.addCertificateValues(oCertificateValues);
				}
			}
			catch (XMLSecurityException e) {
				XAdESParameterException ee = new XAdESParameterException("CertificateValues\u306e\u8a2d\u5b9a\u306b\u5931\u6557\u3057\u307e\u3057\u305f");
				oLogger.log(Level.WARNING, "setCertificateValues()\u3067catch", e);
				oLogger.log(Level.SEVERE,"CertificateValues\u306e\u8a2d\u5b9a\u306b\u5931\u6557\u3057\u307e\u3057\u305f", ee);
				ee.initCause(e);
				throw ee;
			}
		}

		return sId;
	}

	/**
	 * 外部からRevocationValues要素をセットする。
	 * @param oRevocationValues RevocationValues要素
	 * @return String RevocationValues要素のId
	 * @throws XAdESParameterException 
	 * @throws XAdESCallingSequenceException 
	 */
	public final String setRevocationValues(XMLRevocationValues oRevocationValues)
		throws XAdESParameterException, XAdESCallingSequenceException {

		// Same pattern as setCertificateValues: an existing Id is kept or a unique one is
		// generated, index 0 is replaced or the element is added, and the Id is returned.
		Logger oLogger = XAdESLogManager.getLogger();

		String sId = null;

		// 引数チェック
		if(oRevocationValues == null){
			XAdESParameterException e = new XAdESParameterException("RevocationValues\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
			oLogger.log(Level.SEVERE,"RevocationValues\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093", e);
			throw e;
		}

		// 署名チェック
		if (getXMLSignature() == null) {
			XAdESCallingSequenceException e = new XAdESCallingSequenceException("Signature\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
			oLogger.log(Level.SEVERE,"Signature\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093", e);
			throw e;
		}

		// RevocationValues要素のIdが設定されていない場合は
		// 一意のIdを生成する
		sId = oRevocationValues.getId();
		// A null or empty Id is treated as missing, and a unique one is generated for it.
		if(sId == null || sId.length() == 0){
			sId = oRevocationValues.setUniqueId();
		}

		// QualifyingProperties要素のnewチェック
		if(getQualifyingProperties() == null){
			newQualifyingProperties();
		}

		XMLUnsignedSignatureProperties oUnsignedSignatureProperties = null;

		// UnsignedSignaturePropertiesを取得する
		oUnsignedSignatureProperties = getUnsignedSignatureProperties();

		// UnsignedPropertiesがすでに存在する場合は要素追加を行う
		if(oUnsignedSignatureProperties == null){
			// UnsignedPropertiesの新規生成とセット
			newUnsignedSignatureProperties(oRevocationValues);
		}
		else{
			try{
				// RevocationValues要素が設定済みの場合は先頭要素を置き換える
				if(oUnsignedSignatureProperties.getRevocationValuesLength() != 0){
					oUnsignedSignatureProperties.setRevocationValues(
										oRevocationValues, 0);
				}
				// RevocationValues要素が未設定の場合は追加する
				else{
					oUnsignedSignatureProperties.addRevocationValues(oRevocationValues);
				}
			}
			catch (XMLSecurityException e) {
				XAdESParameterException ee = new XAdESParameterException("RevocationValues\u306e\u8a2d\u5b9a\u306b\u5931\u6557\u3057\u307e\u3057\u305f");
				oLogger.log(Level.WARNING, "setRevocationValues()\u3067catch", e);
				oLogger.log(Level.SEVERE,"RevocationValues\u306e\u8a2d\u5b9a\u306b\u5931\u6557\u3057\u307e\u3057\u305f", ee);
				ee.initCause(e);
				throw ee;
			}
		}

		return sId;
	}

	/**
	 * 外部からCounterSignatureListをセットする。
	 * 
	 * @param oCounterSignatureList CounterSignature
	 * @throws XAdESParameterException
	 * @throws XAdESCallingSequenceException 
	 */
	public final void setCounterSignatureList(XAdESCounterSignatureList oCounterSignatureList)
		throws XAdESParameterException, XAdESCallingSequenceException {

		// Only the list reference is replaced. The XML CounterSignatures are rebuilt from it at
		// the next getSignature.
		Logger oLogger = XAdESLogManager.getLogger();

		if(oCounterSignatureList == null){
			XAdESParameterException e = new XAdESParameterException("CounterSignature\u306e\u30ea\u30b9\u30c8\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
			oLogger.log(Level.SEVERE,"CounterSignature\u306e\u30ea\u30b9\u30c8\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093", e);
			throw e;
		}

		// An empty list is rejected here, in the same way as in setSignatureTimeStampList.
		if(oCounterSignatureList.countXAdESCounterSignature() == 0){
			XAdESParameterException e = new XAdESParameterException("CounterSignature\u306e\u30ea\u30b9\u30c8\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
			oLogger.log(Level.SEVERE,"CounterSignature\u306e\u30ea\u30b9\u30c8\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093", e);
			throw e;
		}

		// 署名チェック
		if (getXMLSignature() == null) {
			XAdESCallingSequenceException e = new XAdESCallingSequenceException("Signature\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
			oLogger.log(Level.SEVERE,"Signature\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093", e);
			throw e;
		}

		m_oCounterSignatureList = oCounterSignatureList;
	}

	/**
	 * 署名要素を内部パラメータにセットする。
	 * 
	 * @param	oXMLSignature XMLSignature
	 * @throws	XAdESParameterException
	 * @throws	XAdESValidateException
	 */
	public final void setSignature(XMLSignature oXMLSignature)
			throws XAdESParameterException,XAdESValidateException {

		// Parses everything into locals and assigns the fields only after every lookup has
		// succeeded. A failure therefore leaves the previous signature's state intact. The
		// abstract hook runs last, once the fields are in place.
		XMLQualifyingProperties oQualifyingProperties = null;
		XMLSignedProperties oSignedProperties = null;
		XMLUnsignedProperties oUnsignedProperties = null;
		XAdESTimeStampList oSignatureTimeStamp = null;
		XAdESCounterSignatureList oCounterSignatureList = null;

		Logger oLogger = XAdESLogManager.getLogger();

		// Null is rejected before anything is read, so the current state stays unchanged.
		if(oXMLSignature == null){
			XAdESParameterException e = new XAdESParameterException("Signature\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
			oLogger.log(Level.SEVERE,"Signature\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093", e);
			throw e;
		}

		// The signature's own Id replaces any value given earlier through setId.
		String sId = oXMLSignature.getId();

		// This call can throw XAdESValidateException when more than one QualifyingProperties is
		// present.
		oQualifyingProperties = getQualifyingPropertiesFromSignature(oXMLSignature);

		// Without a QualifyingProperties every derived field becomes null. The signature is then
		// handled as plain XML signature data, and getXAdESForm gives 1.
		if(oQualifyingProperties != null){
			try {
				// SignedPropertiesを取得
				oSignedProperties = oQualifyingProperties.getSignedProperties();
			} catch (XMLSecurityException e) {
				XAdESParameterException ee = new XAdESParameterException("SignedProperties\u306e\u53d6\u5f97\u306b\u5931\u6557\u3057\u307e\u3057\u305f");
				oLogger.log(Level.WARNING, "getSignedProperties()\u3067catch", e);
				oLogger.log(Level.SEVERE,"SignedProperties\u306e\u53d6\u5f97\u306b\u5931\u6557\u3057\u307e\u3057\u305f", ee);
				ee.initCause(e);
				throw ee;
			}

			try {
				// UnsignedPropertiesを取得
				oUnsignedProperties = oQualifyingProperties.getUnsignedProperties();
			} catch (XMLSecurityException e) {
				XAdESParameterException ee = new XAdESParameterException("UnsignedProperties\u306e\u53d6\u5f97\u306b\u5931\u6557\u3057\u307e\u3057\u305f");
				oLogger.log(Level.WARNING, "getUnsignedProperties()\u3067catch", e);
				oLogger.log(Level.SEVERE,"UnsignedProperties\u306e\u53d6\u5f97\u306b\u5931\u6557\u3057\u307e\u3057\u305f", ee);
				ee.initCause(e);
				throw ee;
			}

			XMLUnsignedSignatureProperties oUnsignedSignatureProperties = null;

			// UnsignedProperties is optional. Without it there are no time stamps or
			// counter-signatures to collect.
			if(oUnsignedProperties != null){
				try {
					// UnsignedSignaturePropertiesを取得
					oUnsignedSignatureProperties = oUnsignedProperties.getUnsignedSignatureProperties();
				} catch (XMLSecurityException e) {
					XAdESParameterException ee = new XAdESParameterException("UnsignedSignatureProperties\u306e\u53d6\u5f97\u306b\u5931\u6557\u3057\u307e\u3057\u305f");
					oLogger.log(Level.WARNING, "getUnsignedSignatureProperties()\u3067catch", e);
					oLogger.log(Level.SEVERE,"UnsignedSignatureProperties\u306e\u53d6\u5f97\u306b\u5931\u6557\u3057\u307e\u3057\u305f", ee);
					ee.initCause(e);
					throw ee;
				}
			}

			// Both lists come back null when the container holds no elements of their kind, and
			// are never empty lists.
			if(oUnsignedSignatureProperties != null){
				oSignatureTimeStamp = getSignatureTimeStampFromSignature(oUnsignedSignatureProperties);

				oCounterSignatureList = getCounterSignatureFromSignature(oUnsignedSignatureProperties);
			}
		}

		// m_oSignatureに入力値を設定
		m_oSignature = oXMLSignature;

		m_oQualifyingProperties = oQualifyingProperties;

		m_oSignedProperties = oSignedProperties;

		m_oUnsignedProperties = oUnsignedProperties;

		m_sId = sId;

		m_oSignatureTimeStampList = oSignatureTimeStamp;

		// This is assigned before the abstract hook that follows, which reads the new state
		// through the getters.
		m_oCounterSignatureList = oCounterSignatureList;

		// ArchiveTimeStampListをセット
		setArchiveTimeStampListFromSignature();
	}

	/**
	 * 署名要素を内部パラメータにセットする。
	 * 
	 * @param   oXMLSignature 署名要素
	 * @param 	baseURL 署名ベースURL
	 * @throws	XAdESParameterException
	 * @throws XAdESValidateException 
	 */
	public final void setSignature(XMLSignature oXMLSignature, String baseURL)
		throws XAdESParameterException,XAdESValidateException {

		// 署名をセット
		setSignature(oXMLSignature);

		// ベースURLをセット
		setBaseURL(baseURL);
	}

	/**
	 * クラス内部の要素CompleteCertificateRefs要素を除去する。<BR>
	 * 対象の参照が設定されていない場合は処理なしで終了する。<BR>
	 * 
	 * @throws	XAdESParameterException
	 */
	public final void removeCompleteCertificateRefs()
		throws XAdESParameterException{

		// Does nothing when there are no unsigned signature properties. Otherwise it removes the
		// CompleteCertificateRefs elements it reaches.
		Logger oLogger = XAdESLogManager.getLogger();

		XMLUnsignedSignatureProperties oUnsignedSignatureProperties = null;

		// UnsignedSignaturePropertiesを取得する
		oUnsignedSignatureProperties = getUnsignedSignatureProperties();

		// UnsignedSignaturePropertiesが無い時は処理なしで終了
		if(oUnsignedSignatureProperties == null){
			return;
		}

		// UnsignedSignaturePropertiesのCompleteCertificateRefs要素を消す
		try{
			// Each pass removes the element currently at index i, and the length bound is read
			// again on every pass.
			for(int i = 0; i < oUnsignedSignatureProperties.getCompleteCertificateRefsLength(); i++){
				oUnsignedSignatureProperties.removeCompleteCertificateRefs(
						(oUnsignedSignatureProperties.getCompleteCertificateRefs(i)));
			}
		}catch (XMLSecurityException e) {
			XAdESParameterException ee = new XAdESParameterException("CompleteCertificateRefs\u306e\u9664\u53bb\u306b\u5931\u6557\u3057\u307e\u3057\u305f");
			oLogger.log(Level.WARNING, "removeCompleteCertificateRefs()\u3067catch", e);
			oLogger.log(Level.SEVERE,"CompleteCertificateRefs\u306e\u9664\u53bb\u306b\u5931\u6557\u3057\u307e\u3057\u305f", ee);
			ee.initCause(e);
			throw ee;

		}
	}

	/**
	 * クラス内部の要素CompleteRevocationRefs要素を除去する。<BR>
	 * 対象の参照が設定されていない場合は処理なしで終了する。<BR>
	 * 
	 * @throws	XAdESParameterException
	 */
	public final void removeCompleteRevocationRefs()
		throws XAdESParameterException{

		// Same procedure as removeCompleteCertificateRefs, applied to CompleteRevocationRefs.
		Logger oLogger = XAdESLogManager.getLogger();

		XMLUnsignedSignatureProperties oUnsignedSignatureProperties = null;

		// UnsignedSignaturePropertiesを取得する
		oUnsignedSignatureProperties = getUnsignedSignatureProperties();

		// UnsignedSignaturePropertiesが無い時は処理なしで終了
		if(oUnsignedSignatureProperties == null){
			return;
		}

		// UnsignedSignaturePropertiesのCompleteRevocationRefs要素を消す
		try{
			for(int i = 0; i < oUnsignedSignatureProperties.getCompleteRevocationRefsLength(); i++){
				oUnsignedSignatureProperties.removeCompleteRevocationRefs(
						(oUnsignedSignatureProperties.getCompleteRevocationRefs(i)));
			}
		}catch (XMLSecurityException e) {
			XAdESParameterException ee = new XAdESParameterException("CompleteRevocationRefs\u306e\u9664\u53bb\u306b\u5931\u6557\u3057\u307e\u3057\u305f");
			oLogger.log(Level.WARNING, "removaCompleteRevocationRefs()\u3067catch", e);
			oLogger.log(Level.SEVERE,"CompleteRevocationRefs\u306e\u9664\u53bb\u306b\u5931\u6557\u3057\u307e\u3057\u305f", ee);
			ee.initCause(e);
			throw ee;

		}
	}

	/**
	 * 基底URLを取得する。<BR>
	 * 
	 * @return String 基底URL
	 */
	public final String getBaseURL() {
		// Only the two-argument setSignature sets this. The one-argument form keeps whatever value
		// was there before.
		return m_sBaseURL;
	}

	/**
	 * 基底URLを設定する。<BR>
	 * 
	 * @param sBaseURL 基底URL
	 */
	private void setBaseURL(String sBaseURL) {
		// Any value is accepted, null included.
		m_sBaseURL = sBaseURL;
	}

	/**
	 * 署名のArchiveTimeStampを判定する
	 * 
	 * @return boolean
	 * @throws XAdESParameterException 
	 * @throws XAdESValidateException 
	 */
	abstract protected boolean isArchiveTimeStamp()
		throws XAdESParameterException, XAdESValidateException;

	/**
	 * 署名からArchiveTimeStampを取得し
	 * ArchiveTimeStampListをセットする
	 * 
	 * @throws XAdESParameterException 
	 */
	abstract protected void setArchiveTimeStampListFromSignature()
		throws XAdESParameterException; 

	/**
	 * XMLSignatureからXMLQualifyingPropertiesを取得する。
	 * 
	 * @param oXMLSignature 署名
	 * @return XMLQualifyingProperties QualifyingProperties
	 * @throws XAdESParameterException
	 * @throws XAdESValidateException
	 */
	private XMLQualifyingProperties getQualifyingPropertiesFromSignature(
		XMLSignature oXMLSignature) 
		throws XAdESParameterException, XAdESValidateException {

		// Scans every Object of the signature for direct children named QualifyingProperties in
		// the XAdES namespace, and counts them across all Objects. The element wrapped is the
		// first child of the last Object that has one. Example: two Objects with one each, or one
		// Object with two, both give a total of 2 and are rejected.
		Logger oLogger = XAdESLogManager.getLogger();

		// NodeListのエレメント数;
		int nQualifyingProperties = 0;
		// This running total across all Objects decides the "at most one" rule.
		int nQualifyingPropertiesSummary = 0;

		// 署名を構成するオブジェクト（未署名プロパティなど）
		XMLObject[] oObjects = null;

		// QualifyingProperties
		XMLQualifyingProperties oQualifyingProperties = null;

		try {
			// オブジェクトを取得して解析する
			oObjects = oXMLSignature.getObject();
			// Objects without a matching child add 0 and leave any earlier result unchanged.
			for ( int i = 0; i < oObjects.length; i++) {
				// Only this exact namespace is searched. A QualifyingProperties in any other
				// namespace counts as 0, and the signature is then treated as having none.
				String sNS = "http://uri.etsi.org/01903/v1.3.2#";
				String sLN = "QualifyingProperties";
				nQualifyingProperties = oObjects[i].getLength(sNS,sLN);

				if (nQualifyingProperties != 0){
					Element oElement = oObjects[i].getDirectChildElement(
										sNS, sLN, 0);
					oQualifyingProperties = new XMLQualifyingProperties(oElement);
				}
				// The total is summed even when an element has already been wrapped, so duplicates
				// are detected after the loop.
				nQualifyingPropertiesSummary = nQualifyingPropertiesSummary + nQualifyingProperties;
			}

			// QualifyingPropertiesは1つまで
			if(nQualifyingPropertiesSummary > 1){
				// With a total of 0 or 1 the method returns normally. Zero gives null.
				XAdESValidateException e = new XAdESValidateException("QualifyingProperties\u304c\u8907\u6570\u3042\u308a\u307e\u3059");
				oLogger.log(Level.SEVERE,"QualifyingProperties\u304c\u8907\u6570\u3042\u308a\u307e\u3059", e);
				throw e;
			}

		}catch (XMLSecurityException e) {
			XAdESParameterException ee = new XAdESParameterException("QualifyingProperties\u306e\u751f\u6210\u306b\u5931\u6557\u3057\u307e\u3057\u305f");
			oLogger.log(Level.WARNING, "getAnyChild()\u3067catch", e);
			oLogger.log(Level.SEVERE,"QualifyingProperties\u306e\u751f\u6210\u306b\u5931\u6557\u3057\u307e\u3057\u305f", ee);
			ee.initCause(e);
			throw ee;
		}

		return oQualifyingProperties;
	}

	/**
	 * 署名からSignatureTimeStampをXAdESTimeStampListにセットする
	 * 
	 * @param oUnsignedSignatureProperties XMLUnsignedSignatureProperties
	 * @return XAdESTimeStampList SignatureTimeStampリスト
	 * @throws XAdESParameterException
	 */
	private XAdESTimeStampList getSignatureTimeStampFromSignature(
		XMLUnsignedSignatureProperties oUnsignedSignatureProperties)
		throws XAdESParameterException {

		// Builds a list with one entry for each XML SignatureTimeStamp, in the container's index
		// order. When there are none it returns null, not an empty list.
		Logger oLogger = XAdESLogManager.getLogger();

		XAdESTimeStampList oSignatureTimeStampList = null;

		int nSignatureTimeStamp = oUnsignedSignatureProperties.getSignatureTimeStampLength();

		if(nSignatureTimeStamp != 0){
			oSignatureTimeStampList = new XAdESTimeStampList();

			for(int i = 0; i < nSignatureTimeStamp; i++){
				try {
					// The list holds the XML element objects themselves. Later edits to these
					// objects therefore act on the same XML elements.
					oSignatureTimeStampList.addXAdESTimeStamp(oUnsignedSignatureProperties.getSignatureTimeStamp(i));
				} catch (XMLSecurityException e) {
					XAdESParameterException ee = new XAdESParameterException("SignatureTimeStamp\u306e\u53d6\u5f97\u306b\u5931\u6557\u3057\u307e\u3057\u305f");
					oLogger.log(Level.WARNING, "addXAdESTimeStamp()\u3067catch", e);
					oLogger.log(Level.SEVERE,"SignatureTimeStamp\u306e\u53d6\u5f97\u306b\u5931\u6557\u3057\u307e\u3057\u305f", ee);
					ee.initCause(e);
					throw ee;
				}
			}
		}

		return oSignatureTimeStampList;
	}

	/**
	 * 署名からCounterSignatureをCounterSignatureListにセットする
	 * 
	 * @param oUnsignedSignatureProperties XMLUnsignedSignatureProperties
	 * @return XAdESCounterSignatureList CounterSignatureリスト
	 * @throws XAdESParameterException
	 * @throws XAdESValidateException
	 */
	private XAdESCounterSignatureList getCounterSignatureFromSignature(
		XMLUnsignedSignatureProperties oUnsignedSignatureProperties)
		throws XAdESParameterException, XAdESValidateException {

		// For each XML CounterSignature, wraps its inner signature in a new XAdESCounterSignature
		// and stores it under the element's Id. getXMLCounterSignature later reuses that Id, so
		// Ids survive a rebuild.
		Logger oLogger = XAdESLogManager.getLogger();

		XAdESCounterSignatureList oXAdESCounterSignatureList = null;
		int nCounterSignatureLength = oUnsignedSignatureProperties.getCounterSignatureLength();
		XAdESCounterSignature oXAdESCounterSignature = null;
		String sId = null;

		if(nCounterSignatureLength != 0){
			oXAdESCounterSignatureList = new XAdESCounterSignatureList();
			for(int i = 0; i < nCounterSignatureLength; i++){
				// A new wrapper is created for each element. setSignature on it may throw
				// XAdESValidateException, which propagates unchanged.
				oXAdESCounterSignature = new XAdESCounterSignature();
				try {
					oXAdESCounterSignature.setSignature(oUnsignedSignatureProperties.getCounterSignature(i).getSignature());
					// The same element is fetched a second time, to read its Id for the list key.
					sId = oUnsignedSignatureProperties.getCounterSignature(i).getId();

				} catch (XMLSecurityException e) {
					XAdESParameterException ee = new XAdESParameterException("CounterSignature\u306e\u53d6\u5f97\u306b\u5931\u6557\u3057\u307e\u3057\u305f");
					oLogger.log(Level.WARNING, "getCounterSignature()\u3067catch", e);
					oLogger.log(Level.SEVERE,"CounterSignature\u306e\u53d6\u5f97\u306b\u5931\u6557\u3057\u307e\u3057\u305f", ee);
					ee.initCause(e);
					throw ee;
				}
				// A null or empty Id is stored as it is. When the element is rebuilt,
				// getXMLCounterSignature then generates a fresh one.
				oXAdESCounterSignatureList.addXAdESCounterSignature(sId, oXAdESCounterSignature);
			}
		}
		return oXAdESCounterSignatureList;
	}

	/**
	 * XAdES-Tのフォームチェックを行う。<BR>
	 * SignatureTimeStampの有無から判別する。<BR>
	 * 
	 * @param oUnsignedSignatureProperties UnsignedSignatureProperties要素
	 * @return int XAdES-Tの場合3、それ以外の場合1(XAdES-BES)
	 */
	private int checkEST(XMLUnsignedSignatureProperties oUnsignedSignatureProperties){
		// XAdES-BES
		int nXAdESForm = FORM_ES_BES;

		// XAdES-Tのチェック
		if(oUnsignedSignatureProperties.getSignatureTimeStampLength() != 0){
			// Any nonzero number of SignatureTimeStamps is enough. The form is set to 3 no matter
			// what value came in.
			nXAdESForm = FORM_ES_T;
		}

		// Returns 1 when there is no time stamp, because nXAdESForm starts at 1.
		return nXAdESForm;
	}
	/**
	 * XAdES-Cのフォームチェックを行う。<BR>
	 * CompleteCertificateRefsとCompleteRevocationRefsの有無から判別する。<BR>
	 * ※ XAdES-Tに加えて生成される
	 * 
	 * @param oUnsignedSignatureProperties UnsignedSignatureProperties要素
	 * @param nForm int 現在の有効フォーム値
	 * @return int XAdES-Cの場合4、それ以外の場合nForm
	 */
	private int checkESC(XMLUnsignedSignatureProperties oUnsignedSignatureProperties,
			int nForm){

		// C requires both kinds of Complete refs together with a prior form of 3.
		int nXAdESForm = 0;

		// XAdES-TからXAdES-C(4)へ
		if((oUnsignedSignatureProperties.getCompleteCertificateRefsLength() != 0) &&
		  (oUnsignedSignatureProperties.getCompleteRevocationRefsLength() != 0) &&
		  (nForm == FORM_ES_T)){
			// Example: a time stamp plus both refs gives 3 and then 4. Refs with form 1 stay at 1.
			nXAdESForm = FORM_ES_C;
		}
		else{
			nXAdESForm = nForm;
		}

		return nXAdESForm;

	}

	/**
	 * XAdES-Xのフォームチェックを行う。<BR>
	 * CertificateValuesとRevocationValuesの有無から判別する。<BR>
	 * 
	 * @param oUnsignedSignatureProperties UnsignedSignatureProperties要素
	 * @param nForm int 現在の有効フォーム値
	 * @return int XAdES-Xの場合9、それ以外の場合nForm
	 */
	private int checkESX(XMLUnsignedSignatureProperties oUnsignedSignatureProperties,
			int nForm){

		// X requires both CertificateValues and RevocationValues.
		int nXAdESForm = 0;

		if((oUnsignedSignatureProperties.getCertificateValuesLength() != 0) &&
		  (oUnsignedSignatureProperties.getRevocationValuesLength() != 0) ){

			// XAdES-TまたはXAdES-CからXAdES-X(9)へ
			if((nForm == FORM_ES_T) ||
			    nForm == FORM_ES_C){
				// Both 3 and 4 move up to 9, so C is not required before X. Values with form 1
				// stay at 1.
				nXAdESForm = FORM_ES_X_LONG;
			}
			else{
				nXAdESForm = nForm;
			}
		}
		else{
			nXAdESForm = nForm;
		}

		return nXAdESForm;
	}

	/**
	 * XAdES-Aのフォームチェックを行う。<BR>
	 * ArchiveTimeStampの有無から判別する。<BR>
	 * 
	 * @param nForm int 現在の有効フォーム値
	 * @return int XAdES-Aの場合10、それ以外の場合nForm
	 * @throws XAdESParameterException 
	 * @throws XAdESValidateException 
	 */
	private int checkESA(int nForm)
		throws XAdESParameterException, XAdESValidateException{

		// The subclass hook is evaluated first in the condition below, so it runs on every call,
		// even when nForm is not 9.
		int nXAdESForm = 0;

		// ArchiveTimeStampの有無 (XAdES-XからXAdES-A(10)へ)
		if(isArchiveTimeStamp() && (nForm == FORM_ES_X_LONG)){
				// Only 9 moves up to 10. An archive time stamp on a form-4 signature leaves it at
				// 4.
				nXAdESForm = FORM_ES_A;
		}
		else{
			nXAdESForm = nForm;
		}

		return nXAdESForm;
	}

	/**
	 * XAdES-EPESのフォームチェックを行う。<BR>
	 * SignaturePolicyIdentifierの有無から判別する。<BR>
	 * 
	 * @param oSignedSignatureProperties SignedSignatureProperties要素
	 * @param nForm int 現在の有効フォーム値
	 * @return int XAdES-EPESの場合2、それ以外の場合nForm
	 * @throws XAdESParameterException 
	 */
	private int checkEPES(XMLSignedSignatureProperties oSignedSignatureProperties,
			int nForm)
			throws XAdESParameterException {

		// The caller checks for form 1 already, so in practice the nForm test inside here is
		// always true.
		Logger oLogger = XAdESLogManager.getLogger();

		int nXAdESForm = nForm;

		try {
			// XAdES-BESからXAdES-EPES(2)へ
			if((oSignedSignatureProperties.getSignaturePolicyIdentifier() != null) && 
			   (nForm == FORM_ES_BES)){
				// Only the presence of a SignaturePolicyIdentifier is tested, not its content.
				nXAdESForm = FORM_ES_EPES;
			}
		} catch (XMLSecurityException e) {
			XAdESParameterException ee = new XAdESParameterException("SignaturePolicyIdentifier\u306e\u53d6\u5f97\u306b\u5931\u6557\u3057\u307e\u3057\u305f");
			ee.initCause(e);
			oLogger.log(Level.WARNING, "getSignaturePolicyIdentifier()\u3067catch", e);
			oLogger.log(Level.SEVERE,"SignaturePolicyIdentifier\u306e\u53d6\u5f97\u306b\u5931\u6557\u3057\u307e\u3057\u305f", ee);
			throw ee;
		}
		return nXAdESForm;
	}

	/**
	 * SignatureTimeStampListの更新を行う。<BR>
	 * メンバ変数のm_oSignatureTimeStampListを巡回して
	 * [SignatureTimeStamp1]・・・・[SignatureTimeStampN]
	 * <BR>を元に、UnsignedPropertiesを更新する。<BR>
	 * Unsignedのタイムスタンプ数よりリストの数が
	 * 少ない場合は過剰な分を削除し、SignatureTimeStampの
	 * 数が足りない場合は不足分を追加する。<BR>
	 * 
	 * @throws XAdESParameterException 
	 */
	protected final void updateSignatureTimeStampList()
		throws XAdESParameterException{ 

		// Makes the XML SignatureTimeStamps match the list by position. Example: 3 in the XML and
		// 5 in the list gives set 3, add 2, remove 0. 4 in the XML and 2 in the list gives set 2,
		// add 0, remove 2.
		int nSTSOfUnsignedProperties = 0;		// UnsignedPropertiesのsignatureTimeStamp数
		int nSTSOfTimeStampList = 0;			// タイムスタンプリストのsignatureTimeStamp数
		int nSetCount = 0;
		int nAddCount = 0;
		int nRemoveCount = 0;

		XMLUnsignedSignatureProperties oUnsignedSignatureProperties = null;

		// UnsignedPropertiesの取得
		oUnsignedSignatureProperties = getUnsignedSignatureProperties();

		XAdESTimeStampList oSTSList = null;

		// SignatureTimeStampListの取得
		oSTSList = getSignatureTimeStampList();

		// A null list leaves the XML untouched. Time stamps present only in the XML then survive.
		if(oSTSList == null){
			return;
		}

		// UnsignedPropertiesの要素数を取得
		if(oUnsignedSignatureProperties != null){
			// With no container the XML count stays 0, so every list entry goes into the add step.
			nSTSOfUnsignedProperties = oUnsignedSignatureProperties.getSignatureTimeStampLength();
		}

		// TimeStampListの要素数を取得
		if(oSTSList != null){
			nSTSOfTimeStampList = oSTSList.countXAdESTimeStamp();
		}

		// Unsignedプロパティのタイムスタンプ数がリストの数より少ない場合は
		// 不足分を追加し、多い場合はタイムスタンプが過剰と判断し、
		// 過剰分のタイムスタンプを削除する。
		if(nSTSOfUnsignedProperties < nSTSOfTimeStampList){
			// The list is longer than the XML: the common prefix is updated and the rest is
			// appended.
			nSetCount = nSTSOfUnsignedProperties;
			nAddCount = nSTSOfTimeStampList - nSTSOfUnsignedProperties;
		}else{
			nSetCount = nSTSOfTimeStampList;
			// Equal counts also take this branch, with nothing to remove. The three helper calls
			// run in the order set, add, remove, and both add and remove start at index nSetCount.
			nRemoveCount = nSTSOfUnsignedProperties - nSTSOfTimeStampList;
		}

		// タイムスタンプリストから、タイムスタンプ数だけ
		// 既存のSignatureTimeStampにセットする
		setSignatureTimeStampListForUpdate(nSetCount);

		// タイムスタンプリストから、追加のタイムスタンプ分
		// SignatureTimeStampを追加する
		addSignatureTimeStampListForUpdate(nSetCount, nAddCount);

		// 過剰のタイムスタンプ分
		// SignatureTimeStampを削除する
		removeSignatureTimeStampListForUpdate(nSetCount, nRemoveCount);
	}

	/**
	 * SignatureTimeStampListの更新のためのセット処理を行う。<BR>
	 * メンバ変数のm_oSignatureTimeStampListを巡回して
	 * [SignatureTimeStamp1]・・・・[SignatureTimeStampN]
	 * <BR>を元に、UnsignedPropertiesを更新する。<BR>
	 * 引数で指定された数だけSetを実行する。<BR>
	 * 各SignatureTimeStampの持つEncapsulatedTimeStampを更新し、
	 * 数が異なる場合は追加または削除する。<BR>
	 * 
	 * @param i int セットする個数
	 * @throws XAdESParameterException
	 */
	private void setSignatureTimeStampListForUpdate(int i)
		throws XAdESParameterException{ 

		// Pairs list entry j with XML element j for the first i positions, and brings their
		// EncapsulatedTimeStamps into line in the same way. Example: one encapsulated token in the
		// XML and three in the list gives one update and two additions, taken from list positions
		// 1 and 2.
		Logger oLogger = XAdESLogManager.getLogger();

		// j counts up from 0 while i counts down, so i acts only as the number of positions to
		// process.
		int j = 0;
		XAdESTimeStamp oXAdESTimeStamp = null;
		XMLSignatureTimeStamp oXMLSignatureTimeStamp = null;
		XAdESEncapsulatedTimeStamp oEncapsulatedTimeStamp = null;
		XMLUnsignedSignatureProperties oUnsignedSignatureProperties = null;
		int nUpdateCount = 0;
		int nAddCount = 0;
		int nRemoveCount = 0;

		// UnsignedPropertiesの取得
		oUnsignedSignatureProperties = getUnsignedSignatureProperties();

		for(; i > 0; i--){

			// タイムスタンプを取得
			oXAdESTimeStamp = getSignatureTimeStampList().getXAdESTimeStamp(j);

			try{
				// UnsignedSignatureProperties要素からSignatureTimeStamp要素を取得
				oXMLSignatureTimeStamp = oUnsignedSignatureProperties.getSignatureTimeStamp(j);

				// SignatureTimeStamp要素が持つEncapsulatedTimeStamp要素数
				int k = oXMLSignatureTimeStamp.getEncapsulatedTimeStampLength();

				// タイムスタンプリスト側のEncapsulatedTimeStamp数
				int m = oXAdESTimeStamp.countXAdESEncapTimeStamp();

				// Uses the same rule as the outer reconciliation: the shorter side fixes the
				// update count.
				if(k < m){
					nUpdateCount = k;
					nAddCount = m - k;
				}else{
					nUpdateCount = m;
					nRemoveCount = k - m;
				}

				// エンベロープ分セット処理
				for(int l = 0; l < nUpdateCount; l++){
					oEncapsulatedTimeStamp = oXAdESTimeStamp.getXAdESEncapTimeStamp(l);
					// Only entries flagged as updated are rewritten. The flag is cleared
					// afterwards, so an unchanged token is not written again on the next
					// getSignature.
					if(oEncapsulatedTimeStamp.isUpdate()){
						oXMLSignatureTimeStamp.getEncapsulatedTimeStamp(l).setBase64(
								oEncapsulatedTimeStamp.getTSToken());
						oEncapsulatedTimeStamp.setUpdate(false);
					}
				}

				// 追加分のエンベロープ追加処理
				for(int l = 0; l < nAddCount; l++){
					// New encapsulated tokens are built from the list entries that follow the
					// updated prefix.
					oXMLSignatureTimeStamp.addEncapsulatedTimeStamp(
						new XMLEncapsulatedTimeStamp(getQualifyingProperties(), 
										oXAdESTimeStamp.getXAdESEncapTimeStamp(nUpdateCount+l).getTSToken()));
				}

				// 過剰分のエンベロープ分削除処理
				for(int l = 0; l < nRemoveCount; l++){
					// Surplus encapsulated tokens are removed starting at position nUpdateCount.
					oXMLSignatureTimeStamp.removeEncapsulatedTimeStamp(
							oXMLSignatureTimeStamp.getEncapsulatedTimeStamp(nUpdateCount+l));

				}
			}catch (XMLSecurityException e) {
				XAdESParameterException ee = new XAdESParameterException("SignatureTimeStamp\u306e\u66f4\u65b0\u306b\u5931\u6557\u3057\u307e\u3057\u305f");
				oLogger.log(Level.WARNING, "setSignatureTimeStamp()\u3067catch", e);
				oLogger.log(Level.SEVERE,"SignatureTimeStamp\u306e\u66f4\u65b0\u306b\u5931\u6557\u3057\u307e\u3057\u305f", ee);
				ee.initCause(e);
				throw ee;
			}
			j++;
		}
	}

	/**
	 * SignatureTimeStampListの追加処理を行う。<BR>
	 * メンバ変数のm_oSignatureTimeStampListを巡回して
	 * [SignatureTimeStamp1]・・・・[SignatureTimeStampN]
	 * <BR>の中でUnsignedSignatureTimeStampに設定されて
	 * いない分を新規追加する。<BR>
	 * 
	 * @param i		int セットの対象となるインデックス番号
	 * @param add	int 追加する個数
	 * @throws	XAdESParameterException
	 */
	private void addSignatureTimeStampListForUpdate(int i, int add)
		throws XAdESParameterException { 

		// Appends list entries i to i+add-1 as new XML SignatureTimeStamps. When no container
		// exists, the first one creates it, and the rest are added to it.
		Logger oLogger = XAdESLogManager.getLogger();

		XAdESTimeStamp oXAdESTimeStamp = null;
		XMLSignatureTimeStamp oXMLSignatureTimeStamp = null;
		XMLUnsignedSignatureProperties oUnsignedSignatureProperties = null;

		// UnsignedPropertiesの取得
		oUnsignedSignatureProperties = getUnsignedSignatureProperties();

		for(int j = 0; j < add; j++){
			try {
				// List positions continue after the prefix already synchronised by the set step.
				oXAdESTimeStamp = getSignatureTimeStampList().getXAdESTimeStamp(i + j);

				// 新規SignatureTimeStampを追加
				oXMLSignatureTimeStamp = getXMLSignatureTimeStamp(oXAdESTimeStamp);

				// A missing container means the XML had no time stamps, so the first element
				// becomes its initial child.
				if(oUnsignedSignatureProperties == null){

					// Unsignedプロパティが存在しない場合には
					// newする。
					newUnsignedSignatureProperties(oXMLSignatureTimeStamp);

					// The new container is fetched again, so the following iterations take the
					// append branch.
					oUnsignedSignatureProperties = getUnsignedSignatureProperties();
				}
				else{
					oUnsignedSignatureProperties.addSignatureTimeStamp(oXMLSignatureTimeStamp);
				}
			} catch (XMLSecurityException e) {
				XAdESParameterException ee = new XAdESParameterException("SignatureTimeStamp\u306e\u8ffd\u52a0\u306b\u5931\u6557\u3057\u307e\u3057\u305f");
				oLogger.log(Level.WARNING, "addSignatureTimeStamp()\u3067catch", e);
				oLogger.log(Level.SEVERE,"SignatureTimeStamp\u306e\u8ffd\u52a0\u306b\u5931\u6557\u3057\u307e\u3057\u305f", ee);
				ee.initCause(e);
				throw ee;
			}
		}
	}

	/**
	 * SignatureTimeStampListの除去処理を行う。<BR>
	 * UnsignedSignaturePropertiesのSignatureTimeStampのうち
	 * リストに対応しない過剰分を削除する。<BR>
	 * 
	 * @param i		int セットの対象となるインデックス番号
	 * @param remove	int 削除する個数
	 * @throws	XAdESParameterException
	 */
	private void removeSignatureTimeStampListForUpdate(int i, int remove)
		throws XAdESParameterException { 

		// This is called with remove greater than 0 only when the XML had more elements than the
		// list. The container therefore exists whenever the loop runs.
		Logger oLogger = XAdESLogManager.getLogger();

		XMLUnsignedSignatureProperties oUnsignedSignatureProperties = null;

		// UnsignedPropertiesの取得
		oUnsignedSignatureProperties = getUnsignedSignatureProperties();

		for(int j = 0; j < remove; j++){
			try {
				oUnsignedSignatureProperties.removeSignatureTimeStamp(
						oUnsignedSignatureProperties.getSignatureTimeStamp(i+j));
			} catch (XMLSecurityException e) {
				XAdESParameterException ee = new XAdESParameterException("SignatureTimeStamp\u306e\u9664\u53bb\u306b\u5931\u6557\u3057\u307e\u3057\u305f");
				oLogger.log(Level.WARNING, "removeSignatureTimeStamp()\u3067catch", e);
				oLogger.log(Level.SEVERE,"SignatureTimeStamp\u306e\u9664\u53bb\u306b\u5931\u6557\u3057\u307e\u3057\u305f", ee);
				ee.initCause(e);
				throw ee;
			}
		}
	}

	/**
	 * XAdESTimeStampからXMLSignatureTimeStampを生成して返す。<BR>
	 * 
	 * @param oXAdESTimeStamp XAdESTimeStamp
	 * @return XMLSignatureTimeStamp 
	 * @throws XAdESParameterException 
	 */
	private XMLSignatureTimeStamp getXMLSignatureTimeStamp(XAdESTimeStamp oXAdESTimeStamp) 
		throws XAdESParameterException	{

		// Builds a detached SignatureTimeStamp with one EncapsulatedTimeStamp for each token in
		// the list entry, in order. With no tokens it gets an empty array.
		Logger oLogger = XAdESLogManager.getLogger();

		XMLSignatureTimeStamp oXMLSignatureTimeStamp = null;
		XMLEncapsulatedTimeStamp[] oTimeStamps = null;

		int nTimeStampLength = oXAdESTimeStamp.countXAdESEncapTimeStamp();
		oTimeStamps = new XMLEncapsulatedTimeStamp[nTimeStampLength];

		// Encapsulated elements are created against the QualifyingProperties, so it must exist
		// before the loop runs.
		if(getQualifyingProperties() == null){
			newQualifyingProperties();
		}

		try {
			for(int j = 0; j < nTimeStampLength; j++){
				oTimeStamps[j] = new XMLEncapsulatedTimeStamp(getQualifyingProperties(),
									oXAdESTimeStamp.getXAdESEncapTimeStamp(j).getTSToken());
			}

			oXMLSignatureTimeStamp = new XMLSignatureTimeStamp(getQualifyingProperties(),oTimeStamps);

		} catch (XMLSecurityException e) {
			XAdESParameterException ee = new XAdESParameterException("EncapsulatedTimeStamp\u306e\u751f\u6210\u306b\u5931\u6557\u3057\u307e\u3057\u305f");
			oLogger.log(Level.WARNING, "XMLEncapsulatedTimeStamp()\u3067catch", e);
			oLogger.log(Level.SEVERE,"EncapsulatedTimeStamp\u306e\u751f\u6210\u306b\u5931\u6557\u3057\u307e\u3057\u305f", ee);
			ee.initCause(e);
			throw ee;
		}

		return oXMLSignatureTimeStamp;
	}

	/**
	 * CounterSignatureListの更新を行う。<BR>
	 * メンバ変数のm_oCounterSignatureListを巡回して
	 * [CounterSignature1]・・・・[CounterSignatureN]
	 * <BR>を元に、UnsignedPropertiesを更新する。<BR>
	 * UnsignedのCounterSignature数よりリストの数が
	 * 少ない場合は過剰な分を削除し、CounterSignatureの
	 * 数が足りない場合は不足分を追加する。
	 * @throws XAdESParameterException 
	 */
	protected final void updateCounterSignatureList()
		throws XAdESParameterException{ 

		// Makes the XML CounterSignatures match the list by position, in the same way as the time
		// stamp reconciliation. Every element in the shared prefix is replaced, not only changed
		// ones. It also rebuilds the list, keyed by the Ids the new elements carry.
		int nCSOfUnsignedProperties = 0;		// UnsignedPropertiesのCounterSignature数
		int nCSOfCounterSignatureList = 0;		// カウンタサイン要素リストのCounterSignature数
		int nSetCount = 0;
		int nAddCount = 0;
		int nRemoveCount = 0;

		XMLUnsignedSignatureProperties oUnsignedSignatureProperties = null;

		// UnsignedPropertiesの取得
		oUnsignedSignatureProperties = getUnsignedSignatureProperties();

		XAdESCounterSignatureList oCounterSignatureList = null;
		XAdESCounterSignatureList oCounterSignatureListTemp = null;

		// CounterSignatureListの取得
		oCounterSignatureList = getCounterSignatureList();

		// A null list leaves the XML as it is, which includes any counter-signatures that exist
		// only in the XML.
		if(oCounterSignatureList == null){
			return;
		}

		// UnsignedPropertiesの要素数を取得
		if(oUnsignedSignatureProperties != null){
			nCSOfUnsignedProperties = oUnsignedSignatureProperties.getCounterSignatureLength();
		}

		if(oCounterSignatureList != null){
			// CounterSignature要素リストのCounterSignature要素数を取得
			nCSOfCounterSignatureList = oCounterSignatureList.countXAdESCounterSignature();
		}

		// UnsignedプロパティのCounterSignature数がリストの数より少ない場合は
		// 不足分を追加し、多い場合はCounterSignatureが過剰と判断し、
		// 過剰分のCounterSignatureを削除する。
		if(nCSOfUnsignedProperties < nCSOfCounterSignatureList){
			// Example: 1 in the XML and 3 in the list gives set 1, add 2, remove 0.
			nSetCount = nCSOfUnsignedProperties;
			nAddCount = nCSOfCounterSignatureList - nCSOfUnsignedProperties;
		}else{
			// Example: 3 in the XML and 1 in the list gives set 1, add 0, remove 2, starting at
			// index 1.
			nSetCount = nCSOfCounterSignatureList;
			nRemoveCount = nCSOfUnsignedProperties - nCSOfCounterSignatureList;
		}

		// CounterSignature要素リストから、CounterSignature要素数だけ
		// 既存のCounterSignatureにセットし、同時にIdをセットし
		// XAdESCounterSignatureListをリストを生成する
		oCounterSignatureListTemp = setCounterSignatureListForUpdate(nSetCount);

		// CounterSignature要素リストから、追加のCounterSignature要素分
		// CounterSignatureを追加してXAdESCounterSignatureListに追加し
		// 更新されたXAdESCounterSignatureListを取得
		oCounterSignatureListTemp = addCounterSignatureListForUpdate(
												oCounterSignatureListTemp, nSetCount, nAddCount);

		// 過剰のCounterSignature要素分を削除する
		removeCounterSignatureListForUpdate(nSetCount, nRemoveCount);


		// 再構築したXAdESCounterSignatureListをセットする
		m_oCounterSignatureList = null;
		// The rebuilt list replaces the old one. When the list had no entries, both helpers return
		// null and the field ends up null.
		m_oCounterSignatureList = oCounterSignatureListTemp;
	}

 	/**
 	 * CounterSignatureListの更新のためのセット処理を行う。<BR>
 	 * メンバ変数のm_oCounterSignatureListを巡回して
 	 * [CounterSignature1]・・・・[CounterSignatureN]
 	 * <BR>を元に、UnsignedPropertiesを更新する。<BR>
 	 * 引数で指定された数だけSetを実行する。<BR>
 	 * @param i int セットする個数
 	 * @return XAdESCounterSignatureList CounterSignatureリスト
 	 * @throws XAdESParameterException
 	 */
 	private XAdESCounterSignatureList setCounterSignatureListForUpdate(int i)
 		throws XAdESParameterException { 

 		// For positions 0 to i-1, builds a new XMLCounterSignature from list entry j and puts it
 		// in place of XML element j. Each entry is also collected under the new element's Id. With
 		// i equal to 0 it returns null.
 		Logger oLogger = XAdESLogManager.getLogger();

 		int j = 0;
 		XAdESCounterSignature oXAdESCounterSignature = null;
 		XMLCounterSignature oXMLCounterSignature = null;
 		XAdESCounterSignatureList oCounterSignatureList = null;
 		XMLUnsignedSignatureProperties oUnsignedSignatureProperties = null;

 		// UnsignedPropertiesの取得
 		oUnsignedSignatureProperties = getUnsignedSignatureProperties();

 		// j counts up from 0 while i counts down, so i is only the number of positions to process.
 		for(; i > 0; i--){
 			// CounterSignature要素リストからCounterSignature要素を取得
 			oXAdESCounterSignature = getCounterSignatureList().getXAdESCounterSignature(j);

 			// XMLCounterSignatureインスタンス生成し、対応するXAdESCounterSignatureインスタンスにセットする
 			oXMLCounterSignature = getXMLCounterSignature(oXAdESCounterSignature, j);

 			// CounterSignature要素リストをnewチェック
 			if(oCounterSignatureList == null){
 				oCounterSignatureList = new XAdESCounterSignatureList();
 			}

 			// The Id comes from the new element, which is either the list's stored Id or a newly
 			// generated one.
 			oCounterSignatureList.addXAdESCounterSignature(oXMLCounterSignature.getId(), oXAdESCounterSignature);
 			try {
 				// Replaces the XML element at the same index, so that the document order matches
 				// the list order.
 				oUnsignedSignatureProperties.setCounterSignature(oXMLCounterSignature, j);
 			} catch (XMLSecurityException e) {
 				XAdESParameterException ee = new XAdESParameterException("CounterSignature\u306e\u8a2d\u5b9a\u306b\u5931\u6557\u3057\u307e\u3057\u305f");
 				oLogger.log(Level.WARNING, "setCounterSignature()\u3067catch", e);
 				oLogger.log(Level.SEVERE,"CounterSignature\u306e\u8a2d\u5b9a\u306b\u5931\u6557\u3057\u307e\u3057\u305f", ee);
 				ee.initCause(e);
 				throw ee;
 			}
 			j++;
 		}
 		return oCounterSignatureList;
 	}

 	/**
 	 * CounterSignatureListの追加処理を行う。<BR>
 	 * メンバ変数のm_oCounterSignatureListを巡回して
 	 * [CounterSignature1]・・・・[CounterSignatureN]
 	 * <BR>の中でUnsignedSignatureCounterSignatureに設定されて
 	 * いない分を新規追加する。<BR>
 	 * 
 	 * @param oCounterSignatureList CounterSignatureListの入力リスト
 	 * @param i		int セットの対象となるインデックス番号
 	 * @param add	int 追加する個数
 	 * @return XAdESCounterSignatureList 追加後のXAdESCounterSignatureList
 	 * @throws	XAdESParameterException
 	 */
 	private XAdESCounterSignatureList addCounterSignatureListForUpdate(
 		XAdESCounterSignatureList oCounterSignatureList, int i, int add)
 		throws XAdESParameterException { 

 		// Continues from position i, taking over the list begun by the set step, and creates that
 		// list when the set step produced none. Each new element is added to the XML and to the
 		// list in the same order.
 		Logger oLogger = XAdESLogManager.getLogger();

 		XAdESCounterSignature oXAdESCounterSignature = null;
 		XMLCounterSignature oXMLCounterSignature = null;
 		XMLUnsignedSignatureProperties oUnsignedSignatureProperties = null;
 		XAdESCounterSignatureList oCounterSignatureListTemp = oCounterSignatureList;

 		// UnsignedPropertiesの取得
 		oUnsignedSignatureProperties = getUnsignedSignatureProperties();

 		for(int j = 0; j < add; j++){
 			// List positions continue after the prefix that the set step already replaced.
 			oXAdESCounterSignature = getCounterSignatureList().getXAdESCounterSignature(i + j);

 			// XMLCounterSignatureインスタンス生成し、対応するXAdESCounterSignatureインスタンスにセットする
 			oXMLCounterSignature = getXMLCounterSignature(oXAdESCounterSignature, i + j);

 			// CounterSignature要素リストをnewチェック
 			if(oCounterSignatureListTemp == null){
 				oCounterSignatureListTemp = new XAdESCounterSignatureList();
 			}

 			oCounterSignatureListTemp.addXAdESCounterSignature(oXMLCounterSignature.getId(), oXAdESCounterSignature);
 			// A missing container means the XML had no counter-signatures. A new container is then
 			// created with this element.
 			if(oUnsignedSignatureProperties == null){

 				// UnsignedSignaturePropertyが存在しない場合に新規生成する
 				newUnsignedSignatureProperties(oXMLCounterSignature);
 			 	// UnsignedPropertiesの取得
 				oUnsignedSignatureProperties = getUnsignedSignatureProperties();
 			}
 			try {
 				// Unsignedプロパティに新規CounterSignatureを追加
 				oUnsignedSignatureProperties.addCounterSignature(oXMLCounterSignature);
 			} catch (XMLSecurityException e) {
 				XAdESParameterException ee = new XAdESParameterException("CounterSignature\u306e\u8ffd\u52a0\u306b\u5931\u6557\u3057\u307e\u3057\u305f");
 				oLogger.log(Level.WARNING, "addCounterSignature()\u3067catch", e);
 				oLogger.log(Level.SEVERE,"CounterSignature\u306e\u8ffd\u52a0\u306b\u5931\u6557\u3057\u307e\u3057\u305f", ee);
 				ee.initCause(e);
 				throw ee;
 			}
 		}
 		return oCounterSignatureListTemp;
 	}

 	/**
 	 * CounterSignatureListの除去処理を行う。<BR>
 	 * UnsignedSignaturePropertiesのCounterSignatureのうち
 	 * リストに対応しない過剰分を削除する。<BR>
 	 * 
 	 * @param i		int セットの対象となるインデックス番号
 	 * @param remove	int 削除する個数
 	 * @throws	XAdESParameterException
 	 */
 	private void removeCounterSignatureListForUpdate(int i, int remove)
 		throws XAdESParameterException { 

 		// This is called with remove greater than 0 only when the XML had more counter-signatures
 		// than the list, so the container exists.
 		Logger oLogger = XAdESLogManager.getLogger();

 		XMLUnsignedSignatureProperties oUnsignedSignatureProperties = null;

 		// UnsignedPropertiesの取得
 		oUnsignedSignatureProperties = getUnsignedSignatureProperties();

 		for(int j = 0; j < remove; j++){
 			try {
 				oUnsignedSignatureProperties.removeCounterSignature(
 						oUnsignedSignatureProperties.getCounterSignature(i+j));
 			} catch (XMLSecurityException e) {
 				XAdESParameterException ee = new XAdESParameterException("CounterSignature\u306e\u9664\u53bb\u306b\u5931\u6557\u3057\u307e\u3057\u305f");
 				oLogger.log(Level.WARNING, "removeCounterSignature()\u3067catch", e);
 				oLogger.log(Level.SEVERE,"CounterSignature\u306e\u9664\u53bb\u306b\u5931\u6557\u3057\u307e\u3057\u305f", ee);
 				ee.initCause(e);
 				throw ee;
 			}
 		}
 	}

 	/**
 	 * XAdESCounterSignatureからXMLCounterSignatureを返す。<BR>
 	 * 
 	 * @param oXAdESCounterSignature XAdESCounterSignature
 	 * @param i int インデックス値
 	 * @return XMLCounterSignature 
 	 * @throws XAdESParameterException 
 	 */
 	private XMLCounterSignature getXMLCounterSignature(XAdESCounterSignature oXAdESCounterSignature, int i) 
 		throws XAdESParameterException	{

 		// Builds a new XMLCounterSignature around the entry's signature and takes the Id stored at
 		// position i in the current list. This keeps an element's Id stable across rebuilds. A
 		// null or empty stored Id gets a new unique one.
 		Logger oLogger = XAdESLogManager.getLogger();

 		XMLCounterSignature oXMLCounterSignature = null;

 		// The element is created against the QualifyingProperties, so one is created here when
 		// missing.
 		if(getQualifyingProperties() == null){
 			newQualifyingProperties();
 		}

 		try {
			// XMLCounterSignatureインスタンス生成
			oXMLCounterSignature = new XMLCounterSignature(getQualifyingProperties(), oXAdESCounterSignature.getSignature());

			// Idのセット →　CounterSignatureListから取得
			String sId = getCounterSignatureList().getId(i);
			// When position i has a non-empty Id, it is reused as it is, and no uniqueness check
			// is made.
			if(sId == null || sId.length() == 0){
 				oXMLCounterSignature.setUniqueId();
			}else{
				oXMLCounterSignature.setId(sId);
			}

 		} catch (XMLSecurityException e) {
 			XAdESParameterException ee = new XAdESParameterException("CounterSignature\u306e\u8a2d\u5b9a\u306b\u5931\u6557\u3057\u307e\u3057\u305f");

 			oLogger.log(Level.WARNING, "setCounterSignature()\u3067catch", e);
 			oLogger.log(Level.SEVERE,"CounterSignature\u306e\u8a2d\u5b9a\u306b\u5931\u6557\u3057\u307e\u3057\u305f", ee);
 			ee.initCause(e);
 			throw ee;
 		}

 		return oXMLCounterSignature;
 	}

	/**
	 *  QualifyingProperties要素の生成 <BR>
	 * @throws XAdESParameterException
	 */
	protected final void newQualifyingProperties()
		throws XAdESParameterException{

		// Creates a new Object through the factory bound to m_oSignature and binds the prefix xa
		// to the XAdES namespace on it. A QualifyingProperties whose Target points at the
		// signature's Id is placed inside the Object, and the Object is added to the signature.
		// This method requires m_oSignature to be set. The public callers ensure it.
		Logger oLogger = XAdESLogManager.getLogger();

		XMLQualifyingProperties oQualifyingProperties = null;
        XMLSignatureFactory fac = null;
        XMLObject obj = null;
		try {
            // The factory is obtained for this particular signature, so the new Object belongs to
            // the same document.
            fac = XMLSignatureFactory.getInstance(m_oSignature);
            obj = fac.newXMLObject(new XMLObjectContext[0]);
            obj.setNamespace("xa", "http://uri.etsi.org/01903/v1.3.2#");
            StringBuffer sTarget = new StringBuffer();
            // The Target is built as # followed by the signature Id. A signature without an Id
            // gives #null, because StringBuffer appends a null String as that text.
            sTarget.append("#");
            sTarget.append(m_oSignature.getId());
			oQualifyingProperties = new 
								XMLQualifyingProperties(obj,sTarget.toString());
			obj.addAnyChild(oQualifyingProperties);
            // The Object is attached only after the QualifyingProperties has been placed inside
            // it.
            m_oSignature.addObject(obj);
		}catch(Exception e) {
			XAdESParameterException ee = new XAdESParameterException("QualifyingProperties\u306e\u751f\u6210\u306b\u5931\u6557\u3057\u307e\u3057\u305f");
			oLogger.log(Level.WARNING, "newXMLQualifyingProperties()\u3067catch", e);
			oLogger.log(Level.SEVERE,"QualifyingProperties\u306e\u751f\u6210\u306b\u5931\u6557\u3057\u307e\u3057\u305f", ee);
			ee.initCause(e);
			throw ee;
		}
		// Only the QualifyingProperties field is updated. The cached signed and unsigned property
		// fields keep their values.
		m_oQualifyingProperties = oQualifyingProperties;
	}

	/**
	 *  UnsignedSignatureProperties要素の生成 <BR>
	 * @param oElementType XMLElementClass
	 * @throws XAdESParameterException 
	 */
	protected final void newUnsignedSignatureProperties(XMLElementType oElementType)
		throws XAdESParameterException{

		// Creates a container whose single child is the given element, which may be any unsigned
		// signature property. The container is placed under the existing UnsignedProperties, or
		// under a new one. A QualifyingProperties must already exist, because
		// m_oQualifyingProperties is used directly.
		Logger oLogger = XAdESLogManager.getLogger();

		XMLUnsignedProperties oUnsignedProperties = null;
		XMLUnsignedSignatureProperties oUnsignedSignatureProperties = null;

		try{
			// UnsignedSignatureProperties要素を新規生成
			oUnsignedSignatureProperties = new XMLUnsignedSignatureProperties(
							m_oQualifyingProperties, new XMLElementType[]{oElementType});

			// UnsignedProperties要素を取得
			oUnsignedProperties = getQualifyingProperties().getUnsignedProperties();

			// UnsignedProperties要素をnewチェック
			if(oUnsignedProperties == null){
				// No UnsignedProperties exists yet, so a new one is created under the current
				// QualifyingProperties.
				oUnsignedProperties = new XMLUnsignedProperties(m_oQualifyingProperties);
			}

			// UnsignedPropertiesにUnsignedSignaturePropertiesを設定
			oUnsignedProperties.setUnsignedSignatureProperties(oUnsignedSignatureProperties);

			// QualifyingPropertiesにUnsignedPropertiesを設定
			m_oQualifyingProperties.setUnsignedProperties(oUnsignedProperties);

		}catch (XMLSecurityException e) {
			XAdESParameterException ee = new XAdESParameterException("UnsignedSignatureProperties\u306e\u751f\u6210\u306b\u5931\u6557\u3057\u307e\u3057\u305f");
			oLogger.log(Level.WARNING, "new XMLUnsignedSignatureProperties()\u3067catch", e);
			oLogger.log(Level.SEVERE,"UnsignedSignatureProperties\u306e\u751f\u6210\u306b\u5931\u6557\u3057\u307e\u3057\u305f", ee);
			ee.initCause(e);
			throw ee;
		}

		// Caching the UnsignedProperties here is what lets getUnsignedSignatureProperties find the
		// new container.
		m_oUnsignedProperties = oUnsignedProperties;
	}

	/**
	* メンバの文字列表現を返す。
	*/
	public String toString() {
		// Lists every member on its own line, using each object's own string form. A null member
		// prints as null.
		StringBuffer buffer = new StringBuffer();

		buffer.append(" m_sId: ");
		buffer.append(m_sId);
		buffer.append("\n");

		buffer.append(" m_oSignature: ");
		buffer.append(m_oSignature);
		buffer.append("\n");

		buffer.append(" m_oQualifyingProperties: ");
		buffer.append(m_oQualifyingProperties);
		buffer.append("\n");

		buffer.append(" m_oSignedProperties: ");
		buffer.append(m_oSignedProperties);
		buffer.append("\n");

		buffer.append(" m_oUnsignedProperties: ");
		buffer.append(m_oUnsignedProperties);
		buffer.append("\n");

		buffer.append(" m_oSignatureTimeStampList: ");
		buffer.append(m_oSignatureTimeStampList);
		buffer.append("\n");

		buffer.append(" m_oCounterSignatureList: ");
		buffer.append(m_oCounterSignatureList);
		buffer.append("\n");

		buffer.append(" m_sBaseURL: ");
		buffer.append(m_sBaseURL);
		buffer.append("\n");

		return buffer.toString();
	}
}
