/*
 * Decodes Base64 reference data into raw bytes as one step of a transform chain. perform switches
 * on the container's type code. For a DOM node, the text under the node is gathered with treeWalk
 * and then decoded. For byte input of types 1 and 3, the bytes are read as UTF-8 text and then
 * decoded. Any other type yields an empty byte array. Every result keeps the input's base URL, and
 * failures surface as SigTransformException.
 */
package jp.co.lorlalin.xml.security.sig.algorithm;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.ParserConfigurationException;

import jp.co.lorlalin.xml.security.sig.exceptions.SigTransformException;
import jp.co.lorlalin.xml.utils.codec.Base64;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * アルゴリズムの実装クラス(transform)
 */
public class Base64Transform extends TransformAlgorithmSpi
{
    /** 
     * 変換データ の取得
     * @param obj 変換前データ
     * @return TransformContainer 変換済みデータ
     * @throws SigTransformException 変換結果の生成に失敗した場合に通知される例外
     */
    public TransformContainer perform(TransformContainer obj)
        throws SigTransformException
    {
        logger.entering(this.getClass().getName(), "perform", new Object[] {obj});
        TransformContainer newObj = null;
        byte bytes[] = null;
        String str;
        Node parentNode;
        StringBuffer b64str;
        try {
            switch(obj.getType()) {
            case TransformContainer.TYPE_NODE :
                // DOMノードの場合、テキストを集めてからデコードする
                parentNode = obj.getNode();
                // A text node is replaced by its parent, so the walk starts at the enclosing
                // element rather than at a single text fragment.
                if (parentNode.getNodeType() == Node.TEXT_NODE) parentNode = parentNode.getParentNode();
                b64str = new StringBuffer();
                treeWalk(parentNode, b64str);
                bytes = Base64.decode(b64str.toString());
                // The decoded bytes go into a new byte-type container, and the input container is
                // left as it was.
                newObj = new TransformContainer(bytes, obj.getBaseURL());
                break;
                
            case TransformContainer.TYPE_BYTES :                
                // Base64変換の場合、URI参照データを、まず文字列へと変換しなくてはならない。

                str = new String(obj.getBytes(),"UTF-8");
                bytes = Base64.decode(str);
                newObj = new TransformContainer(bytes, obj.getBaseURL());
                break;                  
                
            case TransformContainer.TYPE_NODESET :                
                // Base64変換の場合、URI参照データを、まず文字列へと変換しなくてはならない。

                str = new String(obj.getBytes(),"UTF-8");
                bytes = Base64.decode(str);
                newObj = new TransformContainer(bytes, obj.getBaseURL());
                break;

            default :
                // An unknown type code is not an error: it produces an empty octet stream with the
                // same base URL.
                newObj = new TransformContainer(new byte[0], obj.getBaseURL());
                break;
            }
        } catch (UnsupportedEncodingException e) {
            // A charset failure gets code 107, while parser, SAX and I/O failures below all share
            // code 108.
            throw new SigTransformException(107, e.getMessage());
        } catch (ParserConfigurationException e) {
            throw new SigTransformException(108, e.getMessage());
        } catch (SAXException e) {
            throw new SigTransformException(108, e.getMessage());
        } catch (IOException e){
            throw new SigTransformException(108, e.getMessage());
        }
        logger.exiting(this.getClass().getName(), "perform", newObj);
        return newObj;
    }
}
