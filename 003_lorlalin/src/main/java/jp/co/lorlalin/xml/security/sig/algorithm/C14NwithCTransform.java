/*
 * Applies canonical XML with comments kept to a container's data and returns the canonical bytes
 * in a new container that keeps the original base URL.
 */
package jp.co.lorlalin.xml.security.sig.algorithm;

import jp.co.lorlalin.xml.security.sig.exceptions.SigTransformException;
import jp.co.lorlalin.xml.utils.c14n.C14NWithComments;

/**
 * アルゴリズムの実装クラス(transform)
 */
public class C14NwithCTransform extends TransformAlgorithmSpi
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
        try {
	    // A new canonicalizer is created on each call, so nothing carries over between transforms.
	    // Any failure is wrapped as code 112, with only the cause's message kept.
	    C14NWithComments c14n = new C14NWithComments();
	    byte[] result = c14n.canonicalize(obj);
	    newObj = new TransformContainer(result, obj.getBaseURL());
	} catch(Exception e) {
	    throw new SigTransformException(112, e.getMessage());
	}
	logger.exiting(this.getClass().getName(), "perform", newObj);
	return newObj;
    }
}
