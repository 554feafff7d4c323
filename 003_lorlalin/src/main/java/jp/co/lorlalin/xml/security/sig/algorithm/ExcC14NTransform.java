/*
 * Applies exclusive canonicalization without comments, passing the InclusiveNamespaces prefix list
 * from the attached Transform element when there is one. Failures map to SigTransformException
 * code 112. Unlike the inclusive variants, this class does not log entry or exit.
 */
package jp.co.lorlalin.xml.security.sig.algorithm;

import jp.co.lorlalin.xml.security.sig.exceptions.SigTransformException;
import jp.co.lorlalin.xml.utils.c14n.ExcC14NOmitComments;

/**
 * アルゴリズムの実装クラス(transform)
 */
public class ExcC14NTransform extends TransformAlgorithmSpi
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
        TransformContainer newObj = null;
        try {
	    String prefixList = "";
	    // transform may be null when the algorithm is used without a Transform element; prefixList
	    // then keeps its initial value.
	    if(this.transform != null)
		prefixList = this.transform.getInclusiveNamespaces();

	    ExcC14NOmitComments c14n = new ExcC14NOmitComments();
	    byte[] result = c14n.canonicalize(obj, prefixList);
	    newObj = new TransformContainer(result, obj.getBaseURL());
	} catch(Exception e) {
            throw new SigTransformException(112, e.getMessage());
	}
	return newObj;
    }
}
