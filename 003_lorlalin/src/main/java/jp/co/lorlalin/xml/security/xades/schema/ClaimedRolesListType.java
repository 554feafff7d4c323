/*
 * Wraps a DOM element whose content is a list of ClaimedRole children in the XAdES v1.3.2
 * namespace. It keeps the Vector role in step with those children, so index i in the vector is
 * always the i-th ClaimedRole child in document order. The first two constructors build a new
 * element, through the superclass, and append the given roles. The third wraps an existing element
 * and requires at least one ClaimedRole. Every mutator changes the DOM and the vector together,
 * while the getters read only the vector. The isChild override adds ClaimedRole to the child names
 * the superclass already recognises.
 */
package jp.co.lorlalin.xml.security.xades.schema;

import java.util.Hashtable;
import java.util.Vector;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.container.XMLClaimedRole;
import jp.co.lorlalin.xml.security.xades.exceptions.XAdESException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * ClaimedRolesListType型の抽象クラスです。
 * 
 */
public abstract class ClaimedRolesListType extends XAdESElementType {
    /** ClaimedRole要素の情報を保持 */
    Vector role = new Vector();

    /**
     * 文書、名前空間、必須となる子要素を基にClaimedRolesList要素を新規作成してラップする。<br>
     * 親要素を設定しない場合に使用。
     * @param doc XMLドキュメント
     * @param namespaces 名前空間
     * @param role ClaimedRole要素
     * @throws XMLSecurityException 各要素でのエラーを統括して1つの例外としてスローする
     */
    public ClaimedRolesListType(Document doc, Hashtable namespaces, XMLClaimedRole[] role)
            throws XMLSecurityException {
        super(doc, namespaces);

        // An empty array is accepted and leaves the list with no roles; only a null array is
        // rejected, with code 105.
        if (role != null) {
            for (int i = 0; i < role.length; i++) {
                // Each wrapper is stored and its element appended in the same step, so vector
                // position i matches the i-th ClaimedRole child.
                this.role.add(role[i]);
                this.element.appendChild(role[i].getElement());
            }
        } else {
            throw new XAdESException(105,
                                     "ClaimedRole element cannot be null");
        }
    }

    /**
     * 親要素、必須となる子要素を基にClaimedRolesList要素を新規作成してラップする。<br>
     * 親要素を設定する場合に使用。
     * @param ancestor 親要素
     * @param role ClaimedRole要素
     * @throws XMLSecurityException 各要素でのエラーを統括して1つの例外としてスローする
     */
    public ClaimedRolesListType(XMLElementType ancestor, XMLClaimedRole[] role)
            throws XMLSecurityException {
        // The steps match the document-based constructor; only the way the superclass obtains
        // element differs.
        super(ancestor);

        if (role != null) {
            for (int i = 0; i < role.length; i++) {
                this.role.add(role[i]);
                this.element.appendChild(role[i].getElement());
            }
        } else {
            throw new XAdESException(105,
                                     "ClaimedRole element cannot be null");
        }
    }

    /**
     * 既存の Element が与えられた際に、そのインスタンス化および正当性のチェックを行う。<br>
     * ただし、元となる Document が存在しない場合に限る。反対に Document が存在する場合は、元の
     * 構造を保持して新規作成する。
     * @param elem 元となる要素
     * @throws XMLSecurityException 各要素でのエラーを統括して1つの例外としてスローする
     */
    public ClaimedRolesListType(Element elem) throws XMLSecurityException {
        super(elem);

        Element child;

        // Asks for the i-th direct ClaimedRole child until none is returned, so the roles are
        // wrapped in document order; three children give indices 0, 1 and 2, and the loop stops at
        // 3.
        for (int i = 0; (child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "ClaimedRole",
                                                       i)) != null; i++) {
            this.role.add(new XMLClaimedRole(child));
        }

        // Unlike the building constructors, parsing rejects an element with no ClaimedRole child,
        // using code 104.
        if (this.getClaimedRoleLength() == 0) {
            throw new XAdESException(104, "invalid child element");
        }
    }

    /**
     * ClaimedRole要素を新たに設定する。<br>
     * このメソッドはClaimedRole要素が既に存在しても維持されて、要素が追加される。<br>
     * @param cr 追加されるClaimedRole要素
     * @throws XMLSecurityException 各要素でのエラーを統括して1つの例外としてスローする
     */
    public void addClaimedRole(XMLClaimedRole cr) throws XMLSecurityException {
        logger.entering(this.getClass().getName(), "addClaimedRole", new Object[] { cr });

        Node child = null;

        if (cr != null) {
            // Steps over non-element nodes such as text, skips element children the superclass
            // recognises and existing ClaimedRole children, and stops at the first other element;
            // child ends as the node the new role must precede, or null.
            for (child = this.element.getFirstChild(); child != null;
                    child = child.getNextSibling()) {
                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    String namespace = child.getNamespaceURI();
                    String name = child.getLocalName();
                    if (super.isChild(namespace, name)) {
                        continue;
                    } else if (namespace.equals("http://uri.etsi.org/01903/v1.3.2#")
                                       && name.equals("ClaimedRole")) {
                        continue;
                    } else {
                        break;
                    }
                }
            }

            // For children [ClaimedRole, ClaimedRole] the scan runs off the end, child is null and
            // the role is appended; if an unrecognised element follows, the role is inserted
            // before it instead.
            if (child != null) {
                this.element.insertBefore(cr.getElement(), child);
            } else {
                this.element.appendChild(cr.getElement());
            }

            // The new role goes to the end of the vector, matching its place as the last
            // ClaimedRole child.
            this.role.add(cr);
            logger.exiting(this.getClass().getName(), "addClaimedRole");
        } else {
            throw new XAdESException(200, "element cannot be null");
        }
    }

    /**
     * ClaimedRole要素を新たに設定する。<br>
     * ClaimedRole要素はインデックスを基に新規設定される。<br>
     * @param cr 追加されるClaimedRole要素
     * @param index ClaimedRole要素の位置を表すインデックス(0スタート)
     * @throws XMLSecurityException 各要素でのエラーを統括して1つの例外としてスローする
     */
    public void setClaimedRole(XMLClaimedRole cr, int index) throws XMLSecurityException {
        logger.entering(this.getClass().getName(), "setClaimedRole", new Object[] { cr,
                Integer.valueOf(index) });

        if (cr != null) {
            Element child;

            // index counts ClaimedRole children only; an index past the last one throws code 200
            // before anything is changed.
            if ((child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "ClaimedRole", index)) != null) {
                // Replacing in place keeps the DOM position, and the vector entry at the same
                // index is swapped so both stay aligned.
                child.getParentNode().replaceChild(cr.getElement(), child);
                this.role.remove(index);
                this.role.add(index, cr);
                logger.exiting(this.getClass().getName(), "setClaimedRole");
            } else {
                throw new XAdESException(200,
                                         "target element cannot be founded");
            }
        } else {
            throw new XAdESException(200, "element cannot be null");
        }
    }

    /**
     * ClaimedRole要素をセットされている個数分を取得する。<br>
     * セットされていない場合は0を返す。<br>
     * @return ClaimedRole要素のセットされている個数
     */
    public int getClaimedRoleLength() {
        // The count comes from the vector, not from a fresh scan of the DOM.
        int length = this.role.size();
        logger.exiting(this.getClass().getName(), "getClaimedRoleLength", Integer.valueOf(length));
        return length;
    }

    /**
     * ClaimedRole要素を個別に取得する。<br>
     * 存在しない場合はnullを返す。<br>
     * @param index ClaimedRole要素のインデックス(0スタート)
     * @return ClaimedRole要素
     * @throws XMLSecurityException 各要素でのエラーを統括して1つの例外としてスローする
     */
    public XMLClaimedRole getClaimedRole(int index) throws XMLSecurityException {
        logger.entering(this.getClass().getName(), "getClaimedRole", new Object[] { Integer.valueOf(
                                index) });

        XMLClaimedRole retval = null;

        // An index at or beyond the count returns null instead of throwing.
        if (index < this.getClaimedRoleLength()) {
            retval = (XMLClaimedRole) this.role.elementAt(index);
        }

        logger.exiting(this.getClass().getName(), "getClaimedRole", retval);
        return retval;
    }

    /**
     * ClaimedRole要素を全て取得する。<br>
     * 存在しない場合は空の配列を返す。<br>
     * @return ClaimedRole要素の配列
     * @throws XMLSecurityException 各要素でのエラーを統括して1つの例外としてスローする
     */
    public XMLClaimedRole[] getClaimedRole() throws XMLSecurityException {
        // The array is sized to the current count, so an empty list yields a zero-length array.
        XMLClaimedRole[] retval = (XMLClaimedRole[]) this.role.toArray(new XMLClaimedRole[this
                .getClaimedRoleLength()]);

        logger.exiting(this.getClass().getName(), "getClaimedRole", retval);
        return retval;
    }

    /**
     * ClaimedRole要素を削除する。<br>
     * 要素の値を基に削除する。<br>
     * @param cr 削除対象のClaimedRole要素
     * @return 削除されたClaimedRole要素
     * @throws XMLSecurityException 各要素でのエラーを統括して1つの例外としてスローする
     */
    public XMLClaimedRole removeClaimedRole(XMLClaimedRole cr) throws XMLSecurityException {
        logger.entering(this.getClass().getName(), "removeClaimedRole", new Object[] { cr });

        if (cr != null) {
            try {
                // The wrapper is found in the vector by equality; a DOMException from removeChild,
                // raised when the element is not a child of this one, is reported as code 200.
                this.role.remove(cr);
                this.element.removeChild(cr.getElement());
            } catch (DOMException e) {
                throw new XAdESException(200,
                                         "target node cannot be founded");
            }

            logger.exiting(this.getClass().getName(), "removeClaimedRole", cr);
            return cr;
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

        // Names the superclass accepts are checked first; otherwise only ClaimedRole in the v1.3.2
        // namespace counts.
        if (super.isChild(namespace, name)) {
            retval = true;
        } else if (namespace.equals("http://uri.etsi.org/01903/v1.3.2#") && name.equals("ClaimedRole")) {
            retval = true;
        }

        return retval;
    }
}
