/*
 * Implements the enveloped-signature transform by marking the signature element to be left out of
 * the referenced data, rather than producing new bytes; perform returns the same container after
 * setting its exclude node.
 */
package jp.co.lorlalin.xml.security.sig.algorithm;

import jp.co.lorlalin.xml.security.sig.exceptions.SigTransformException;

import org.w3c.dom.Node;

/**
 * アルゴリズムの実装クラス(transform)
 */
public class EnvelopedTransform extends TransformAlgorithmSpi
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
        try {
            if (this.transform == null)
                throw new SigTransformException(113, "no Transform element");
            // The path runs Transform, Transforms, Reference, SignedInfo, Signature, so four
            // getParentNode calls reach the signature element.
            Node sig = this.transform.getElement().getParentNode().getParentNode().getParentNode().getParentNode();
            obj.setExcludeNode(sig);
        } catch (NullPointerException e) {
            throw new SigTransformException(113, "invalid reference uri");
        }
        logger.exiting(this.getClass().getName(), "perform", obj);
        return obj;
    }
}
