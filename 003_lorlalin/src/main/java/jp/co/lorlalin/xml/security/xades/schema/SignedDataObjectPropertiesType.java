/*
 * Holds a SignedDataObjectProperties DOM element together with four Vectors of wrapper objects,
 * one for each child kind: DataObjectFormat, CommitmentTypeIndication, AllDataObjectsTimeStamp and
 * IndividualDataObjectsTimeStamp. Parsing an existing element fills the lists. After that, every
 * add, set and remove call changes the DOM node and the matching list together, so the two must
 * stay in step. The add methods find an insertion point by scanning the element's children, so the
 * four kinds stay in the order listed above. Getters read only the lists and never the DOM.
 */
package jp.co.lorlalin.xml.security.xades.schema;

import java.util.Hashtable;
import java.util.Vector;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.container.XMLAllDataObjectsTimeStamp;
import jp.co.lorlalin.xml.security.xades.container.XMLCommitmentTypeIndication;
import jp.co.lorlalin.xml.security.xades.container.XMLDataObjectFormat;
import jp.co.lorlalin.xml.security.xades.container.XMLIndividualDataObjectsTimeStamp;
import jp.co.lorlalin.xml.security.xades.exceptions.XAdESException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * SignedDataObjectProperties要素の定義
 */
public abstract class SignedDataObjectPropertiesType extends XAdESElementType {
	/**
	 * One list per child kind, in the order the nodes were read or added. The set methods pick the
	 * DOM node and the list slot by the same index, so that index is taken to mean the same entry
	 * in both.
	 */
	Vector dof = new Vector();
	Vector cti = new Vector();
	Vector adots = new Vector();
	Vector idots = new Vector();
	
	/**
	 * オブジェクト生成
	 * @param doc Documentオブジェクト
	 * @param namespaces 修飾子
	 */
	public SignedDataObjectPropertiesType(Document doc, Hashtable namespaces) throws XMLSecurityException {
		// Only the inherited constructor runs here, so all four lists start empty and fill only
		// through the add methods.
		super(doc, namespaces);
	}
	
	/**
	 * オブジェクト生成
	 * @param ancestor 親要素
	 */
	public SignedDataObjectPropertiesType(XMLElementType ancestor) throws XMLSecurityException {
		super(ancestor);
	}

	/**
	 * オブジェクト生成
	 * @param elem XMLデータから取得したSignedDataObjectProperties要素
	 */
	public SignedDataObjectPropertiesType(Element elem) throws XMLSecurityException {
		super(elem);
		Element child;

		// Each kind is read with its own count, so i means the i-th child of that name, not the
		// i-th child overall, and each loop stops at the first missing index. For example,
		// children DataObjectFormat, DataObjectFormat, CommitmentTypeIndication give dof two
		// entries (i=0 and 1, then stops at 2) and cti one entry.
		int i;
		// DataObjectFormat要素の取得
		for (i=0; ((child=getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "DataObjectFormat", i)) != null); i++) {
			dof.add(new XMLDataObjectFormat(child));
		}
		// CommitmentTypeIndication要素の取得
		for (i=0; ((child=getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "CommitmentTypeIndication", i)) != null); i++) {
			cti.add(new XMLCommitmentTypeIndication(child));
		}
		// AllDataObjectsTimeStamp要素の取得
		for (i=0; ((child=getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "AllDataObjectsTimeStamp", i)) != null); i++) {
			adots.add(new XMLAllDataObjectsTimeStamp(child));
		}
		// IndividualDataObjectsTimeStamp要素の取得
		for (i=0; ((child=getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "IndividualDataObjectsTimeStamp", i)) != null); i++) {
			idots.add(new XMLIndividualDataObjectsTimeStamp(child));
		}

	}
	

	/**
	 * @param dof XMLDataObjectFormatオブジェクト
	 */
	public void addDataObjectFormat(XMLDataObjectFormat dof) throws XMLSecurityException {
		logger.entering(getClass().getName(), "addDataObjectFormat", new Object[]{dof});
		Node child = null;

		// A null argument skips all work and reaches the XAdESException with code 200 at the end,
		// leaving both the DOM and the list unchanged.
		if (dof != null) {
			// 要素挿入位置を検索
			for (child=element.getFirstChild(); child!=null; child=child.getNextSibling()) {
				// Only element nodes are tested. Text and comment nodes between them are passed
				// over, and the scan moves on.
				if (child.getNodeType() == Node.ELEMENT_NODE) {

					String namespace = child.getNamespaceURI();
					String name = child.getLocalName();
					// 先行する要素は読み飛ばす
					if (!super.isChild(namespace, name)) {
						// This is the inherited check, not the override at the end of this class;
						// the override accepts every kind this class holds and so would never stop
						// the scan. The loop stops at the first element the base does not accept,
						// and the new node goes in front of it.
						break;
					}
				}
			}
			// When no such element exists, for example when every child belongs to the inherited
			// set, child ends as null and the node is appended last.
			if (child != null) {
				element.insertBefore(dof.getElement(), child);
			} else {
				element.appendChild(dof.getElement());
			}
			
			// The wrapper always goes to the end of the list, whatever DOM position was chosen
			// above.
			this.dof.add(dof);
			
			logger.exiting(getClass().getName(), "addDataObjectFormat");
			return;
		}
		throw new XAdESException(200, "element cannot be null");
	}
	/**
	 * @param dof XMLDataObjectFormatオブジェクト
	 * @param index 置換する要素のインデックス
	 */
	public void setDataObjectFormat(XMLDataObjectFormat dof, int index) throws XMLSecurityException {
		logger.entering(getClass().getName(), "setDataObjectFormat", new Object[]{dof, new Integer(index)});
		if (dof != null) {
			Element child;
			// The index counts only DataObjectFormat children. If there is no child at that index,
			// code 200 is thrown and neither the DOM nor the list is touched.
			if ( (child = 
				getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "DataObjectFormat", index)) != null ) {
				// The node found is a direct child, so its parent is this element, and the
				// replacement takes the same DOM position.
				child.getParentNode().replaceChild(dof.getElement(), child);

				// Removing and then adding at the same index puts the wrapper in the replaced
				// slot. For example, index 1 of [a, b, c] becomes [a, new, c].
				this.dof.remove(index);
				this.dof.add(index, dof);
				
				logger.exiting(getClass().getName(), "setDataObjectFormat");
			} else {
				throw new XAdESException(200, "target element cannot be founded");
			}
		} else {
			throw new XAdESException(200, "element cannot be null");
		}
	}
	/**
	 * @return 追加された要素の数
	 */
	public int getDataObjectFormatLength(){
		// The count comes from the list, not from counting DOM children, so it reflects only what
		// was parsed or added through this object.
		int length=dof.size(); 
		logger.exiting(getClass().getName(), "getDataObjectFormatLength", new Integer(length));
		return length;
	}
	/**
	 * @param index 取得する要素のインデックス
	 * @return XMLDataObjectFormatオブジェクト
	 */
	public XMLDataObjectFormat getDataObjectFormat(int index) throws XMLSecurityException {
		logger.entering(getClass().getName(), "getDataObjectFormat", new Object[]{new Integer(index)});
		XMLDataObjectFormat retval = null;
		// Returns null when the index is at or past the count. For example, index 2 with two
		// entries gives null.
		if (index < getDataObjectFormatLength()) {
			retval = (XMLDataObjectFormat)dof.elementAt(index);
		}
		logger.exiting(getClass().getName(), "getDataObjectFormat", retval);
		return retval;
		
	}
	/**
	 * @return XMLDataObjectFormatオブジェクトの配列
	 */
	public XMLDataObjectFormat[] getDataObjectFormat() throws XMLSecurityException {
		// Vector.toArray fills the newly sized array and returns it, so rearranging the returned
		// array leaves the list unchanged. An empty list gives a zero-length array.
		XMLDataObjectFormat[] retval = (XMLDataObjectFormat[])dof.toArray(new XMLDataObjectFormat[getDataObjectFormatLength()]);
		logger.exiting(getClass().getName(), "getDataObjectFormat", retval);
		return retval;
	}
	/**
	 * @param dof XMLDataObjectFormatオブジェクト
	 * @return XMLDataObjectFormatオブジェクト
	 */
	public XMLDataObjectFormat removeDataObjectFormat(XMLDataObjectFormat dof) throws XMLSecurityException {
		logger.entering(getClass().getName(), "removeDataObjectFormat", new Object[]{dof});
		if (dof != null) {
			try {
				// Vector.remove(Object) drops the first entry equal to the argument and does
				// nothing when there is none.
				this.dof.remove(dof);
				// removeChild throws DOMException when the node is not a child of this element.
				// That is reported as code 200, but only after the list entry has already been
				// dropped.
				element.removeChild(dof.getElement());
			} catch (DOMException e) {
				throw new XAdESException(200, "target node cannot be founded");
			}
			logger.exiting(getClass().getName(), "removeDataObjectFormat", dof);
			return dof;
		}
		throw new XAdESException(200, "target node cannot be null");
	}

	/**
	 * @param cti XMLCommitmentTypeIndicationオブジェクト
	 */
	public void addCommitmentTypeIndication(XMLCommitmentTypeIndication cti) throws XMLSecurityException {
		logger.entering(getClass().getName(), "addCommitmentTypeIndication", new Object[]{cti});
		Node child = null;

		if (cti != null) {
			// 要素挿入位置を検索
			for (child=element.getFirstChild(); child!=null; child=child.getNextSibling()) {
				if (child.getNodeType() == Node.ELEMENT_NODE) {

					String namespace = child.getNamespaceURI();
					String name = child.getLocalName();
					// 先行する要素は読み飛ばす
					if (!super.isChild(namespace, name) && 
						!(namespace.equals("http://uri.etsi.org/01903/v1.3.2#") && 
								name.equals("DataObjectFormat"))) {
						break;
					}
				}
			}
			if (child != null) {
				element.insertBefore(cti.getElement(), child);
			} else {
				element.appendChild(cti.getElement());
			}
			
			this.cti.add(cti);
			
			logger.exiting(getClass().getName(), "addCommitmentTypeIndication");
			return;
		}
		throw new XAdESException(200, "element cannot be null");
	}
	/**
	 * @param cti XMLCommitmentTypeIndicationオブジェクト
	 * @param index 置換する要素のインデックス
	 */
	public void setCommitmentTypeIndication(XMLCommitmentTypeIndication cti, int index) throws XMLSecurityException {
		logger.entering(getClass().getName(), "setCommitmentTypeIndication", new Object[]{cti, new Integer(index)});
		if (cti != null) {
			Element child;
			// Same index rule as setDataObjectFormat, counting only CommitmentTypeIndication
			// children.
			if ( (child = 
				getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "CommitmentTypeIndication", index)) != null ) {
				child.getParentNode().replaceChild(cti.getElement(), child);

				this.cti.remove(index);
				this.cti.add(index, cti);
				
				logger.exiting(getClass().getName(), "setCommitmentTypeIndication");
			} else {
				throw new XAdESException(200, "target element cannot be founded");
			}
		} else {
			throw new XAdESException(200, "element cannot be null");
		}
	}
	/**
	 * @return 追加された要素の数
	 */
	public int getCommitmentTypeIndicationLength() {
		int length=cti.size(); 
		logger.exiting(getClass().getName(), "getCommitmentTypeIndicationLength", new Integer(length));
		return length;
	}
	/**
	 * @param index 取得する要素のインデックス
	 * @return XMLCommitmentTypeIndicationオブジェクト
	 */
	public XMLCommitmentTypeIndication getCommitmentTypeIndication(int index) throws XMLSecurityException {
		logger.entering(getClass().getName(), "getCommitmentTypeIndication", new Object[]{new Integer(index)});
		XMLCommitmentTypeIndication retval = null;
		// Returns null when the index is at or past the list size, just as getDataObjectFormat
		// does.
		if (index < getCommitmentTypeIndicationLength()) {
			retval = (XMLCommitmentTypeIndication)cti.elementAt(index);
		}
		logger.exiting(getClass().getName(), "getCommitmentTypeIndication", retval);
		return retval;
	}
	/**
	 * @return XMLCommitmentTypeIndicationオブジェクトの配列
	 */
	public XMLCommitmentTypeIndication[] getCommitmentTypeIndication() throws XMLSecurityException {
		XMLCommitmentTypeIndication[] retval = (XMLCommitmentTypeIndication[])cti.toArray(new XMLCommitmentTypeIndication[getCommitmentTypeIndicationLength()]);
		logger.exiting(getClass().getName(), "getCommitmentTypeIndication", retval);
		return retval;
	}
	/**
	 * @param cti XMLCommitmentTypeIndicationオブジェクト
	 * @return XMLCommitmentTypeIndicationオブジェクト
	 */
	public XMLCommitmentTypeIndication removeCommitmentTypeIndication(XMLCommitmentTypeIndication cti) throws XMLSecurityException {
		logger.entering(getClass().getName(), "removeCommitmentTypeIndication", new Object[]{cti});
		if (cti != null) {
			try {
				// As in removeDataObjectFormat, the list entry goes first, and a failing
				// removeChild becomes code 200.
				this.cti.remove(cti);
				element.removeChild(cti.getElement());
			} catch (DOMException e) {
				throw new XAdESException(200, "target node cannot be founded");
			}
			logger.exiting(getClass().getName(), "removeCommitmentTypeIndication", cti);
			return cti;
		}
		throw new XAdESException(200, "target node cannot be null");
	}
	
	/**
	 * @param adots XMLAllDataObjectsTimeStampオブジェクト
	 */
	public void addAllDataObjectsTimeStamp(XMLAllDataObjectsTimeStamp adots) throws XMLSecurityException {
		logger.entering(getClass().getName(), "addAllDataObjectsTimeStamp", new Object[]{adots});
		Node child = null;

		if (adots != null) {
			// 要素挿入位置を検索
			for (child=element.getFirstChild(); child!=null; child=child.getNextSibling()) {
				if (child.getNodeType() == Node.ELEMENT_NODE) {

					String namespace = child.getNamespaceURI();
					String name = child.getLocalName();
					// 先行する要素は読み飛ばす
					if (!super.isChild(namespace, name) && 
						!(namespace.equals("http://uri.etsi.org/01903/v1.3.2#") && 
								name.equals("DataObjectFormat")) &&
						!(namespace.equals("http://uri.etsi.org/01903/v1.3.2#") && 
								name.equals("CommitmentTypeIndication"))){
						break;
					}
				}
			}
			if (child != null) {
				element.insertBefore(adots.getElement(), child);
			} else {
				element.appendChild(adots.getElement());
			}
			
			this.adots.add(adots);
			
			logger.exiting(getClass().getName(), "addAllDataObjectsTimeStamp");
			return;
		}
		throw new XAdESException(200, "element cannot be null");
	}
	/**
	 * @param adots XMLAllDataObjectsTimeStampオブジェクト
	 * @param index 置換する要素のインデックス
	 */
	public void setAllDataObjectsTimeStamp(XMLAllDataObjectsTimeStamp adots, int index) throws XMLSecurityException {
		logger.entering(getClass().getName(), "setAllDataObjectsTimeStamp", new Object[]{adots, new Integer(index)});
		if (adots != null) {
			Element child;
			// The index counts only AllDataObjectsTimeStamp children. If nothing is found, code
			// 200 is thrown with nothing changed.
			if ( (child = 
				getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "AllDataObjectsTimeStamp", index)) != null ) {
				child.getParentNode().replaceChild(adots.getElement(), child);

				this.adots.remove(index);
				this.adots.add(index, adots);
				
				logger.exiting(getClass().getName(), "setAllDataObjectsTimeStamp");
			} else {
				throw new XAdESException(200, "target element cannot be founded");
			}
		} else {
			throw new XAdESException(200, "element cannot be null");
		}
	}
	/**
	 * @return 追加された要素の数
	 */
	public int getAllDataObjectsTimeStampLength() {
		int length=adots.size(); 
		logger.exiting(getClass().getName(), "getAllDataObjectsTimeStampLength", new Integer(length));
		return length;
	}
	/**
	 * @param index 取得する要素のインデックス
	 * @return 要素
	 */
	public XMLAllDataObjectsTimeStamp getAllDataObjectsTimeStamp(int index) throws XMLSecurityException {
		logger.entering(getClass().getName(), "getAllDataObjectsTimeStamp", new Object[]{new Integer(index)});
		XMLAllDataObjectsTimeStamp retval = null;
		if (index < getAllDataObjectsTimeStampLength()) {
			retval = (XMLAllDataObjectsTimeStamp)adots.elementAt(index);
		}
		logger.exiting(getClass().getName(), "getAllDataObjectsTimeStamp", retval);
		return retval;
	}
	/**
	 * @return 要素
	 */
	public XMLAllDataObjectsTimeStamp[] getAllDataObjectsTimeStamp() throws XMLSecurityException {
		XMLAllDataObjectsTimeStamp[] retval = (XMLAllDataObjectsTimeStamp[])adots.toArray(new XMLAllDataObjectsTimeStamp[getAllDataObjectsTimeStampLength()]);
		logger.exiting(getClass().getName(), "getAllDataObjectsTimeStamp", retval);
		return retval;
	}
	/**
	 * @param adots XMLAllDataObjectsTimeStampオブジェクト
	 * @return XMLAllDataObjectsTimeStampオブジェクト
	 */
	public XMLAllDataObjectsTimeStamp removeAllDataObjectsTimeStamp(XMLAllDataObjectsTimeStamp adots) throws XMLSecurityException {
		logger.entering(getClass().getName(), "removeAllDataObjectsTimeStamp", new Object[]{adots});
		if (adots != null) {
			try {
				// The list entry is dropped before the DOM removal; a DOMException from
				// removeChild is reported as code 200.
				this.adots.remove(adots);
				element.removeChild(adots.getElement());
			} catch (DOMException e) {
				throw new XAdESException(200, "target node cannot be founded");
			}
			logger.exiting(getClass().getName(), "removeAllDataObjectsTimeStamp", adots);
			return adots;
		}
		throw new XAdESException(200, "target node cannot be null");
	}
	
	/**
	 * 要素追加
	 * @param idots XMLIndividualDataObjectsTimeStampオブジェクト
	 */
	public void addIndividualDataObjectsTimeStamp(XMLIndividualDataObjectsTimeStamp idots) throws XMLSecurityException {
		logger.entering(getClass().getName(), "addIndividualDataObjectsTimeStamp", new Object[]{idots});
		Node child = null;

		if (idots != null) {
			// 要素挿入位置を検索
			for (child=element.getFirstChild(); child!=null; child=child.getNextSibling()) {
				if (child.getNodeType() == Node.ELEMENT_NODE) {

					String namespace = child.getNamespaceURI();
					String name = child.getLocalName();
					// 先行する要素は読み飛ばす
					if (!super.isChild(namespace, name) && 
						!(namespace.equals("http://uri.etsi.org/01903/v1.3.2#") && 
								name.equals("DataObjectFormat")) &&
						!(namespace.equals("http://uri.etsi.org/01903/v1.3.2#") && 
								name.equals("CommitmentTypeIndication")) &&
						!(namespace.equals("http://uri.etsi.org/01903/v1.3.2#") && 
								name.equals("AllDataObjectsTimeStamp"))) {
						break;
					}
				}
			}
			if (child != null) {
				element.insertBefore(idots.getElement(), child);
			} else {
				element.appendChild(idots.getElement());
			}
			
			this.idots.add(idots);
			
			logger.exiting(getClass().getName(), "addIndividualDataObjectsTimeStamp");
			return;
		}
		throw new XAdESException(200, "element cannot be null");
	}
	/**
	 * @param idots XMLIndividualDataObjectsTimeStampオブジェクト
	 * @param index 置換する要素のインデックス
	 */
	public void setIndividualDataObjectsTimeStamp(XMLIndividualDataObjectsTimeStamp idots, int index) throws XMLSecurityException {
		logger.entering(getClass().getName(), "setIndividualDataObjectsTimeStamp", new Object[]{idots, new Integer(index)});
		if (idots != null) {
			Element child;
			// The index counts only IndividualDataObjectsTimeStamp children. A missing target
			// throws code 200 before anything changes.
			if ( (child = 
				getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "IndividualDataObjectsTimeStamp", index)) != null ) {
				child.getParentNode().replaceChild(idots.getElement(), child);

				this.idots.remove(index);
				this.idots.add(index, idots);
				
				logger.exiting(getClass().getName(), "setIndividualDataObjectsTimeStamp");
			} else {
				throw new XAdESException(200, "target element cannot be founded");
			}
		} else {
			throw new XAdESException(200, "element cannot be null");
		}
	}
	/**
	 * @return 追加された要素の数
	 */
	public int getIndividualDataObjectsTimeStampLength() {
		int length=idots.size(); 
		logger.exiting(getClass().getName(), "getIndividualDataObjectsTimeStampLength", new Integer(length));
		return length;
	}
	/**
	 * @param index 取得する要素のインデックス
	 * @return 要素
	 */
	public XMLIndividualDataObjectsTimeStamp getIndividualDataObjectsTimeStamp(int index) throws XMLSecurityException {
		logger.entering(getClass().getName(), "getIndividualDataObjectsTimeStamp", new Object[]{new Integer(index)});
		XMLIndividualDataObjectsTimeStamp retval = null;
		// Returns null when the index is at or past the list size.
		if (index < getIndividualDataObjectsTimeStampLength()) {
			retval = (XMLIndividualDataObjectsTimeStamp)idots.elementAt(index);
		}
		logger.exiting(getClass().getName(), "getIndividualDataObjectsTimeStamp", retval);
		return retval;
	}
	/**
	 * @return 要素
	 */
	public XMLIndividualDataObjectsTimeStamp[] getIndividualDataObjectsTimeStamp() throws XMLSecurityException {
		XMLIndividualDataObjectsTimeStamp[] retval = (XMLIndividualDataObjectsTimeStamp[])idots.toArray(new XMLIndividualDataObjectsTimeStamp[getIndividualDataObjectsTimeStampLength()]);
		logger.exiting(getClass().getName(), "getIndividualDataObjectsTimeStamp", retval);
		return retval;
	}
	/**
	 * @param idots XMLIndividualDataObjectsTimeStampオブジェクト
	 * @return XMLIndividualDataObjectsTimeStampオブジェクト
	 */
	public XMLIndividualDataObjectsTimeStamp removeIndividualDataObjectsTimeStamp(XMLIndividualDataObjectsTimeStamp idots) throws XMLSecurityException {
		logger.entering(getClass().getName(), "removeIndividualDataObjectsTimeStamp", new Object[]{idots});
		if (idots != null) {
			try {
				// The list entry is dropped first; removeChild failing afterwards is reported as
				// code 200.
				this.idots.remove(idots);
				element.removeChild(idots.getElement());
			} catch (DOMException e) {
				throw new XAdESException(200, "target node cannot be founded");
			}
			logger.exiting(getClass().getName(), "removeIndividualDataObjectsTimeStamp", idots);
			return idots;
		}
		throw new XAdESException(200, "target node cannot be null");
	}
	
		
	/**
	 * 子要素チェック
	 * @param namespace 要素の名前空間
	 * @param name 要素の名前
	 * @return <li>true:子要素</li>
	 * <li>false:子要素以外</li>
	 */
	@Override
	protected boolean isChild(String namespace, String name) {
		// Accepts whatever the base accepts, plus the four kinds in the XAdES namespace. The add
		// methods in this class call super.isChild directly, so this wider test does not affect
		// where they insert.
		boolean retval = false;
		if (super.isChild(namespace, name)) {
			retval = true;
		} else if (namespace.equals("http://uri.etsi.org/01903/v1.3.2#") &&
				name.equals("DataObjectFormat")) {
			retval = true;
		} else if (namespace.equals("http://uri.etsi.org/01903/v1.3.2#") &&
				name.equals("CommitmentTypeIndication")) {
			retval = true;
		} else if (namespace.equals("http://uri.etsi.org/01903/v1.3.2#") &&
				name.equals("AllDataObjectsTimeStamp")) {
			retval = true;
		} else if (namespace.equals("http://uri.etsi.org/01903/v1.3.2#") &&
				name.equals("IndividualDataObjectsTimeStamp")) {
			retval = true;
		}

		return retval;
	}
}
