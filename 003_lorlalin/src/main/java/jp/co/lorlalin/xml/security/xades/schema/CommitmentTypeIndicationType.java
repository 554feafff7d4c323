/*
 * Wraps a CommitmentTypeIndication element whose children are one CommitmentTypeId, then either
 * one or more ObjectReference or a single AllSignedDataObjects, then an optional
 * CommitmentTypeQualifiers. Each child is held in a field (ctId, the vector oRef, asdo, ctq) next
 * to its DOM node, and every mutator updates both. Constructors build either the ObjectReference
 * form or the AllSignedDataObjects form, or parse an existing element and enforce that exactly one
 * of the two is present. Switching form removes the other: addObjectReference first drops asdo,
 * and setAllSignedDataObjects first removes every ObjectReference. Methods that insert a new child
 * scan past the children that must come before it, so the order above is kept.
 */
package jp.co.lorlalin.xml.security.xades.schema;

import java.util.Hashtable;
import java.util.Vector;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.container.XMLAllSignedDataObjects;
import jp.co.lorlalin.xml.security.xades.container.XMLCommitmentTypeId;
import jp.co.lorlalin.xml.security.xades.container.XMLCommitmentTypeQualifiers;
import jp.co.lorlalin.xml.security.xades.container.XMLObjectReference;
import jp.co.lorlalin.xml.security.xades.exceptions.XAdESException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * CommitmentTypeIndicationType型の抽象クラスです。
 * 
 */
public abstract class CommitmentTypeIndicationType extends XAdESElementType {
    /** CommitmentTypeId要素 */
    XMLCommitmentTypeId ctId = null;

    /** ObjectReference要素 */
    Vector oRef = new Vector();

    /** AllSignedDataObjects要素 */
    XMLAllSignedDataObjects asdo = null;

    /** CommitmentTypeQualifiers要素 */
    XMLCommitmentTypeQualifiers ctq = null;

    /**
     * 文書、名前空間、必須と成る子要素を基にCommitmentTypeIndication要素を新規作成してラップする。<br>
     * ObjectReference要素を元に設定する場合に使用。
     * @param doc XMLドキュメント
     * @param namespaces 名前空間
     * @param ct CommitmentTypeId要素
     * @param ref ObjectReference要素
     * @throws XMLSecurityException 各要素でのエラーを統括して1つの例外としてスローする
     */
    public CommitmentTypeIndicationType(Document doc, Hashtable namespaces, XMLCommitmentTypeId ct,
                                        XMLObjectReference[] ref) throws XMLSecurityException {
        super(doc, namespaces);

        // CommitmentTypeId is appended before any ObjectReference, giving the required order; a
        // null ct or a null ref array each throw code 105.
        if (ct != null) {
            this.ctId = ct;
            this.element.appendChild(ct.getElement());

            // An empty array passes this check and leaves neither ObjectReference nor
            // AllSignedDataObjects children.
            if (ref != null) {
                for (int i = 0; i < ref.length; i++) {
                    // Each reference is stored and appended together, so oRef index i matches the
                    // i-th ObjectReference child.
                    this.oRef.add(ref[i]);
                    this.element.appendChild(ref[i].getElement());
                }
            } else {
                throw new XAdESException(105,
                                         "ObjectReference element cannot be null");
            }
        } else {
            throw new XAdESException(105,
                                     "CommitmentTypeId element cannot be null");
        }
    }

    /**
     * 親要素、必須と成る子要素を基にCommitmentTypeIndication要素を新規作成してラップする。<br>
     * ObjectReference要素を元に設定する場合に使用。
     * @param ancestor 親要素
     * @param ct CommitmentTypeId要素
     * @param ref ObjectReference要素
     * @throws XMLSecurityException 各要素でのエラーを統括して1つの例外としてスローする
     */
    public CommitmentTypeIndicationType(XMLElementType ancestor, XMLCommitmentTypeId ct,
                                        XMLObjectReference[] ref) throws XMLSecurityException {
        // The steps match the document-based ObjectReference constructor; only the way the
        // superclass obtains element differs.
        super(ancestor);

        if (ct != null) {
            this.ctId = ct;
            this.element.appendChild(ct.getElement());

            if (ref != null) {
                for (int i = 0; i < ref.length; i++) {
                    this.oRef.add(ref[i]);
                    this.element.appendChild(ref[i].getElement());
                }
            } else {
                throw new XAdESException(105,
                                         "ObjectReference element cannot be null");
            }
        } else {
            throw new XAdESException(105,
                                     "CommitmentTypeId element cannot be null");
        }
    }

    /**
     * 文書、名前空間、必須と成る子要素を基にCommitmentTypeIndication要素を新規作成してラップする。<br>
     * AllSignedDataObjects要素を元に設定する場合に使用。
     * @param doc XMLドキュメント
     * @param namespaces 名前空間
     * @param ct CommitmentTypeId要素
     * @param asdo AllSignedDataObjects要素
     * @throws XMLSecurityException 各要素でのエラーを統括して1つの例外としてスローする
     */
    public CommitmentTypeIndicationType(Document doc, Hashtable namespaces, XMLCommitmentTypeId ct,
                                        XMLAllSignedDataObjects asdo) throws XMLSecurityException {
        super(doc, namespaces);

        // This form appends CommitmentTypeId and then AllSignedDataObjects, leaving oRef empty; a
        // null for either argument throws code 105.
        if (ct != null) {
            this.ctId = ct;
            this.element.appendChild(ct.getElement());

            if (asdo != null) {
                this.asdo = asdo;
                this.element.appendChild(asdo.getElement());
            } else {
                throw new XAdESException(105,
                                         "AllSignedDataObjects element cannot be null");
            }
        } else {
            throw new XAdESException(105,
                                     "CommitmentTypeId element cannot be null");
        }
    }

    /**
     * 親要素、必須と成る子要素を基にCommitmentTypeIndication要素を新規作成してラップする。<br>
     * AllSignedDataObjects要素を元に設定する場合に使用。
     * @param ancestor 親要素
     * @param ct CommitmentTypeId要素
     * @param asdo AllSignedDataObjects要素
     * @throws XMLSecurityException 各要素でのエラーを統括して1つの例外としてスローする
     */
    public CommitmentTypeIndicationType(XMLElementType ancestor, XMLCommitmentTypeId ct,
                                        XMLAllSignedDataObjects asdo) throws XMLSecurityException {
        // The steps match the document-based AllSignedDataObjects constructor; only the way the
        // superclass obtains element differs.
        super(ancestor);

        if (ct != null) {
            this.ctId = ct;
            this.element.appendChild(ct.getElement());

            if (asdo != null) {
                this.asdo = asdo;
                this.element.appendChild(asdo.getElement());
            } else {
                throw new XAdESException(105,
                                         "AllSignedDataObjects element cannot be null");
            }
        } else {
            throw new XAdESException(105,
                                     "CommitmentTypeId element cannot be null");
        }
    }

    /**
     * 既存の Element が与えられた際に、そのインスタンス化および正当性のチェックを行う。<br>
     * ただし、元となる Document が存在しない場合に限る。反対に Document が存在する場合は、元の
     * 構造を保持して新規作成する。
     * @param elem 元となる要素
     * @throws XMLSecurityException 各要素でのエラーを統括して1つの例外としてスローする
     */
    public CommitmentTypeIndicationType(Element elem) throws XMLSecurityException {
        super(elem);

        Element child;

        // A CommitmentTypeId child is required; without one, the else branch at the end throws
        // code 104 and nothing else is parsed.
        if ((child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "CommitmentTypeId", 0)) != null) {
            this.ctId = new XMLCommitmentTypeId(child);

            // Collects every ObjectReference child in document order before AllSignedDataObjects
            // is looked at, so the next check can tell which form the element uses.
            for (int i = 0; (child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#",
                                                           "ObjectReference", i)) != null; i++) {
                this.oRef.add(new XMLObjectReference(child));
            }

            // AllSignedDataObjects is accepted only when no ObjectReference was found; two
            // ObjectReference children plus one AllSignedDataObjects throw code 104, and so does
            // an element with neither.
            if ((child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "AllSignedDataObjects",
                                               0)) != null) {
                if (this.oRef.size() == 0) {
                    this.asdo = new XMLAllSignedDataObjects(child);
                } else {
                    throw new XAdESException(104, "invalid child element");
                }
            } else if (this.oRef.size() == 0) {
                // ObjectReference要素と、AllSignedDataObjects要素が両方無い場合。
                throw new XAdESException(104, "invalid child element");
            }

            // CommitmentTypeQualifiers is optional; only the first such child is wrapped, and ctq
            // stays null when there is none.
            if ((child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#",
                                               "CommitmentTypeQualifiers", 0)) != null) {
                this.ctq = new XMLCommitmentTypeQualifiers(child);
            }
        } else {
            throw new XAdESException(104, "invalid child element");
        }
    }

    /**
     * CommitmentTypeId要素を設定する。<br>
     * CommitmentTypeId要素は常に個別の設定となる為、既に存在する場合は上書きされる。<br>
     * @param ct 設定されるCommitmentTypeId要素
     * @throws XMLSecurityException 各要素でのエラーを統括して1つの例外としてスローする
     */
    public void setCommitmentTypeId(XMLCommitmentTypeId ct) throws XMLSecurityException {
        logger.entering(this.getClass().getName(), "setCommitmentTypeId", new Object[] { ct });

        if (ct != null) {
            Element child;

            // The existing CommitmentTypeId is replaced in place, so its position stays first; if
            // none is found, code 200 is thrown and ctId is left unchanged.
            if ((child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "CommitmentTypeId", 0)) != null) {
                child.getParentNode().replaceChild(ct.getElement(), child);
                this.ctId = ct;
                logger.exiting(this.getClass().getName(), "setCommitmentTypeId");
            } else {
                throw new XAdESException(200,
                                         "target element cannot be founded");
            }
        } else {
            throw new XAdESException(200, "element cannot be null");
        }
    }

    /**
     * CommitmentTypeId要素を取得する。<br>
     * 存在しない場合はnullを返す。<br>
     * @return CommitmentTypeId要素
     * @throws XMLSecurityException 各要素でのエラーを統括して1つの例外としてスローする
     */
    public XMLCommitmentTypeId getCommitmentTypeId() throws XMLSecurityException {
        // Returns the cached field without searching the DOM.
        XMLCommitmentTypeId retval = this.ctId;
        logger.exiting(this.getClass().getName(), "getCommitmentTypeId", retval);
        return retval;
    }

    /**
     * ObjectReference要素を新たに設定する。<br>
     * このメソッドはObjectReference要素が既に存在しても維持されて、要素が追加される。<br>
     * また、AllSignedDataObjects要素が存在していても削除される。<br>
     * @param or 設定されるObjectReference要素
     * @throws XMLSecurityException 各要素でのエラーを統括して1つの例外としてスローする
     */
    public void addObjectReference(XMLObjectReference or) throws XMLSecurityException {
        logger.entering(this.getClass().getName(), "addObjectReference", new Object[] { or });

        Node child = null;

        if (or != null) {
            // Moving to the ObjectReference form removes any AllSignedDataObjects from both the
            // DOM and asdo first, so the two never end up side by side.
            XMLAllSignedDataObjects asdo = this.getAllSignedDataObjects();

            if (asdo != null) {
                this.removeAllSignedDataObjects(asdo);
            }

            // Skips superclass children, CommitmentTypeId and existing ObjectReference children,
            // stopping at the first other element; for [CommitmentTypeId, ObjectReference,
            // CommitmentTypeQualifiers] child ends at CommitmentTypeQualifiers and the new
            // reference goes before it.
            for (child = this.element.getFirstChild(); child != null;
                    child = child.getNextSibling()) {
                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    String namespace = child.getNamespaceURI();
                    String name = child.getLocalName();
                    if (super.isChild(namespace, name)) {
                        continue;
                    } else if (namespace.equals("http://uri.etsi.org/01903/v1.3.2#")
                                       && name.equals("CommitmentTypeId")) {
                        continue;
                    } else if (namespace.equals("http://uri.etsi.org/01903/v1.3.2#")
                                       && name.equals("ObjectReference")) {
                        continue;
                    } else {
                        break;
                    }
                }
            }

            // A null child means nothing needs to follow the new reference, so it is appended at
            // the end.
            if (child != null) {
                this.element.insertBefore(or.getElement(), child);
            } else {
                this.element.appendChild(or.getElement());
            }

            // Adding to the end of oRef matches the new element's place as the last
            // ObjectReference child.
            this.oRef.add(or);
            logger.exiting(this.getClass().getName(), "addObjectReference");
        } else {
            throw new XAdESException(200, "element cannot be null");
        }
    }

    /**
     * ObjectReference要素を新たに設定する。<br>
     * ObjectReference要素はインデックスを基に新規設定される。<br>
     * @param or 設定されるObjectReference要素
     * @param index ObjectReference要素の位置を表すインデックス(0スタート)
     * @throws XMLSecurityException 各要素でのエラーを統括して1つの例外としてスローする
     */
    public void setObjectReference(XMLObjectReference or, int index) throws XMLSecurityException {
        logger.entering(this.getClass().getName(), "setObjectReference", new Object[] { or,
                Integer.valueOf(index) });

        if (or != null) {
            Element child;

            // index counts ObjectReference children only; an index with no matching child throws
            // code 200 and nothing is changed.
            if ((child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "ObjectReference", index)) != null) {
                // Replacing in place keeps the DOM position, and the oRef entry at the same index
                // is swapped so both stay aligned.
                child.getParentNode().replaceChild(or.getElement(), child);
                this.oRef.remove(index);
                this.oRef.add(index, or);

                logger.exiting(this.getClass().getName(), "setObjectReference");
            } else {
                throw new XAdESException(200,
                                         "target element cannot be founded");
            }
        } else {
            throw new XAdESException(200, "element cannot be null");
        }
    }

    /**
     * ObjectReference要素をセットされている個数分を取得する。<br>
     * セットされていない場合は0を返す。<br>
     * @return ObjectReference要素のセットされている個数
     */
    public int getObjectReferenceLength() {
        // The count is read from oRef, not from the DOM.
        int length = this.oRef.size();
        logger.exiting(this.getClass().getName(), "getObjectReferenceLength", Integer.valueOf(length));
        return length;
    }

    /**
     * ObjectReference要素を個別に取得する。<br>
     * 存在しない場合はnullを返す。<br>
     * @param index ObjectReference要素のインデックス(0スタート)
     * @return ObjectReference要素
     * @throws XMLSecurityException 各要素でのエラーを統括して1つの例外としてスローする
     */
    public XMLObjectReference getObjectReference(int index) throws XMLSecurityException {
        logger.entering(this.getClass().getName(), "getObjectReference", new Object[] { Integer.valueOf(
                                index) });

        XMLObjectReference retval = null;

        // An index at or beyond the count returns null rather than throwing.
        if (index < this.getObjectReferenceLength()) {
            retval = (XMLObjectReference) this.oRef.elementAt(index);
        }

        logger.exiting(this.getClass().getName(), "getObjectReference", retval);
        return retval;
    }

    /**
     * ObjectReference要素を全て取得する。<br>
     * 存在しない場合は空の配列を返す。<br>
     * @return ObjectReference要素の配列
     * @throws XMLSecurityException 各要素でのエラーを統括して1つの例外としてスローする
     */
    public XMLObjectReference[] getObjectReference() throws XMLSecurityException {
        // The array is sized to the current count, so with no references a zero-length array is
        // returned.
        XMLObjectReference[] retval = (XMLObjectReference[]) this.oRef.toArray(new XMLObjectReference[this
                .getObjectReferenceLength()]);

        logger.exiting(this.getClass().getName(), "getObjectReference", retval);
        return retval;
    }

    /**
     * ObjectReference要素を削除する。<br>
     * 要素の値を基に削除する。<br>
     * @param or 削除するObjectReference要素
     * @return 削除されたObjectReference要素
     * @throws XMLSecurityException 各要素でのエラーを統括して1つの例外としてスローする
     */
    public XMLObjectReference removeObjectReference(XMLObjectReference or)
            throws XMLSecurityException {
        logger.entering(this.getClass().getName(), "removeObjectReference", new Object[] { or });

        if (or != null) {
            try {
                // The wrapper is found in oRef by equality; a DOMException from removeChild,
                // raised when the element is not a child of this one, is reported as code 200.
                this.oRef.remove(or);
                this.element.removeChild(or.getElement());
            } catch (DOMException e) {
                throw new XAdESException(200,
                                         "target node cannot be founded");
            }

            logger.exiting(this.getClass().getName(), "removeObjectReference", or);
            return or;
        } else {
            throw new XAdESException(200, "target node cannot be null");
        }
    }

    /**
     * AllSignedDataObjects要素を設定する。<br>
     * AllSignedDataObjects要素は常に個別の設定となる為、既に存在する場合は上書きされる。<br>
     * また、ObjectReference要素が存在していても削除される。<br>
     * @param asdo 設定されるAllSignedDataObjects要素
     * @throws XMLSecurityException 各要素でのエラーを統括して1つの例外としてスローする
     */
    public void setAllSignedDataObjects(XMLAllSignedDataObjects asdo) throws XMLSecurityException {
        logger.entering(this.getClass().getName(), "setAllSignedDataObjects", new Object[] { asdo });

        if (asdo != null) {
            // Removes every ObjectReference through removeObjectReference, clearing both oRef and
            // the DOM; the loop walks a copied array, so shrinking oRef during the loop does not
            // disturb it.
            XMLObjectReference[] or = this.getObjectReference();
            for (int i = 0; i < or.length; i++) {
                this.removeObjectReference(or[i]);
            }

            Node child;

            // An existing AllSignedDataObjects is replaced in place and keeps its position.
            if ((child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "AllSignedDataObjects", 0)) != null) {
                child.getParentNode().replaceChild(asdo.getElement(), child);
                this.asdo = asdo;
            } else {
                // With no existing one, the scan skips only superclass children and
                // CommitmentTypeId, because the references are already gone, so the new element
                // lands right after CommitmentTypeId and before any CommitmentTypeQualifiers.
                for (child = this.element.getFirstChild(); child != null;
                        child = child.getNextSibling()) {
                    if (child.getNodeType() == Node.ELEMENT_NODE) {
                        String namespace = child.getNamespaceURI();
                        String name = child.getLocalName();
                        if (super.isChild(namespace, name)) {
                            continue;
                        } else if (namespace.equals("http://uri.etsi.org/01903/v1.3.2#")
                                           && name.equals("CommitmentTypeId")) {
                            continue;
                        } else {
                            break;
                        }
                    }
                }

                // A null child means the new element should be last, so it is appended.
                if (child != null) {
                    this.element.insertBefore(asdo.getElement(), child);
                } else {
                    this.element.appendChild(asdo.getElement());
                }

                this.asdo = asdo;
            }

            logger.exiting(this.getClass().getName(), "setAllSignedDataObjects");
        } else {
            throw new XAdESException(200, "element cannot be null");
        }
    }

    /**
     * AllSignedDataObjects要素を取得する。<br>
     * 存在しない場合はnullを返す。<br>
     * @return AllSignedDataObjects要素
     * @throws XMLSecurityException 各要素でのエラーを統括して1つの例外としてスローする
     */
    public XMLAllSignedDataObjects getAllSignedDataObjects() throws XMLSecurityException {
        // Returns the cached field, which is null in the ObjectReference form.
        XMLAllSignedDataObjects retval = this.asdo;
        logger.exiting(this.getClass().getName(), "getAllSignedDataObjects", retval);
        return retval;
    }

    /**
     * AllSignedDataObjects要素を削除する。<br>
     * 要素の値を基に削除する。<br>
     * @param asdo 削除するAllSignedDataObjects要素
     * @return 削除されたAllSignedDataObjects要素
     * @throws XMLSecurityException 各要素でのエラーを統括して1つの例外としてスローする
     */
    public XMLAllSignedDataObjects removeAllSignedDataObjects(XMLAllSignedDataObjects asdo)
            throws XMLSecurityException {
        logger.entering(this.getClass().getName(), "removeAllSignedDataObjects", new Object[] { asdo });

        if (asdo != null) {
            try {
                // asdo is cleared before the DOM removal; a DOMException from removeChild, raised
                // when the element is not a child of this one, is reported as code 200.
                this.asdo = null;
                this.element.removeChild(asdo.getElement());
            } catch (DOMException e) {
                throw new XAdESException(200,
                                         "target node cannot be founded");
            }

            logger.exiting(this.getClass().getName(), "removeAllSignedDataObjects", asdo);
            return asdo;
        } else {
            throw new XAdESException(200, "target node cannot be null");
        }
    }

    /**
     * CommitmentTypeQualifiers要素を設定する。<br>
     * CommitmentTypeQualifiers要素は常に個別の設定となる為、既に存在する場合は上書きされる。<br>
     * @param ctq 設定されるCommitmentTypeQualifiers要素
     * @throws XMLSecurityException 各要素でのエラーを統括して1つの例外としてスローする
     */
    public void setCommitmentTypeQualifiers(XMLCommitmentTypeQualifiers ctq)
            throws XMLSecurityException {
        logger.entering(this.getClass().getName(), "setCommitmentTypeQualifiers", new Object[] { ctq });

        if (ctq != null) {
            Node child;

            // An existing CommitmentTypeQualifiers is replaced in place.
            if ((child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#",
                                               "CommitmentTypeQualifiers", 0)) != null) {
                child.getParentNode().replaceChild(ctq.getElement(), child);
                this.ctq = ctq;
            } else {
                // Otherwise the scan skips superclass children, CommitmentTypeId, ObjectReference
                // and AllSignedDataObjects, so the qualifiers go after all of them; for
                // [CommitmentTypeId, AllSignedDataObjects] the scan ends with null and the element
                // is appended.
                for (child = this.element.getFirstChild(); child != null;
                        child = child.getNextSibling()) {
                    if (child.getNodeType() == Node.ELEMENT_NODE) {
                        String namespace = child.getNamespaceURI();
                        String name = child.getLocalName();
                        if (super.isChild(namespace, name)) {
                            continue;
                        } else if (namespace.equals("http://uri.etsi.org/01903/v1.3.2#")
                                           && name.equals("CommitmentTypeId")) {
                            continue;
                        } else if (namespace.equals("http://uri.etsi.org/01903/v1.3.2#")
                                           && name.equals("ObjectReference")) {
                            continue;
                        } else if (namespace.equals("http://uri.etsi.org/01903/v1.3.2#")
                                           && name.equals("AllSignedDataObjects")) {
                            continue;
                        } else {
                            break;
                        }
                    }
                }

                if (child != null) {
                    this.element.insertBefore(ctq.getElement(), child);
                } else {
                    this.element.appendChild(ctq.getElement());
                }

                this.ctq = ctq;
            }

            logger.exiting(this.getClass().getName(), "setCommitmentTypeQualifiers");
        } else {
            throw new XAdESException(200, "element cannot be null");
        }
    }

    /**
     * CommitmentTypeQualifiers要素を取得する。<br>
     * 存在しない場合はnullを返す。<br>
     * @return CommitmentTypeQualifiers要素
     * @throws XMLSecurityException 各要素でのエラーを統括して1つの例外としてスローする
     */
    public XMLCommitmentTypeQualifiers getCommitmentTypeQualifiers() throws XMLSecurityException {
        // Returns the cached field, null when the element has no qualifiers.
        XMLCommitmentTypeQualifiers retval = this.ctq;
        logger.exiting(this.getClass().getName(), "getCommitmentTypeQualifiers", retval);
        return retval;
    }

    /**
     * CommitmentTypeQualifiers要素を削除する。<br>
     * 要素の値を基に削除する。<br>
     * @param ctq 削除するCommitmentTypeQualifiers要素
     * @return 削除されたCommitmentTypeQualifiers要素
     * @throws XMLSecurityException 各要素でのエラーを統括して1つの例外としてスローする
     */
    public XMLCommitmentTypeQualifiers removeCommitmentTypeQualifiers(XMLCommitmentTypeQualifiers ctq)
            throws XMLSecurityException {
        logger.entering(this.getClass().getName(), "removeCommitmentTypeQualifiers", new Object[] { ctq });

        if (ctq != null) {
            try {
                // ctq is cleared before the DOM removal; a DOMException from removeChild, raised
                // when the element is not a child of this one, is reported as code 200.
                this.ctq = null;
                this.element.removeChild(ctq.getElement());
            } catch (DOMException e) {
                throw new XAdESException(200,
                                         "target node cannot be founded");
            }

            logger.exiting(this.getClass().getName(), "removeCommitmentTypeQualifiers", ctq);
            return ctq;
        } else {
            throw new XAdESException(200, "target node cannot be null");
        }
    }

    /**
     * 指定の要素名の存在を確認する。<br>
     * @param namespace 名前空間
     * @param name 要素名
     * @return 指定の要素が存在ならtrueを、それ以外ならfalseを返す
     */
    @Override
    protected boolean isChild(String namespace, String name) {
        boolean retval = false;

        // Names the superclass accepts are checked first, then the four child names of this type
        // in the v1.3.2 namespace; the order of the tests does not change the result.
        if (super.isChild(namespace, name)) {
            retval = true;
        } else if (namespace.equals("http://uri.etsi.org/01903/v1.3.2#") && name.equals("CommitmentTypeId")) {
            retval = true;
        } else if (namespace.equals("http://uri.etsi.org/01903/v1.3.2#") && name.equals("ObjectReference")) {
            retval = true;
        } else if (namespace.equals("http://uri.etsi.org/01903/v1.3.2#")
                           && name.equals("AllSignedDataObjects")) {
            retval = true;
        } else if (namespace.equals("http://uri.etsi.org/01903/v1.3.2#")
                           && name.equals("CommitmentTypeQualifiers")) {
            retval = true;
        }

        return retval;
    }
}
