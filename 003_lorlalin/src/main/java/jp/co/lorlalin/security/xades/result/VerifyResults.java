package jp.co.lorlalin.security.xades.result;

import java.io.Serializable;

import jp.co.lorlalin.security.xades.XAdESParameterException;

/**
 * 検証結果を複数保持するインターフェースです。
 */
public interface VerifyResults extends Serializable {
    /**
     * 検証結果の件数を取得します。
     * @return 検証結果の件数
     */
    public int countVerifyResult();

    /**
     * 検証結果を取得します。
     * @param i インデクス
     * @return 検証結果
     * @exception XAdESParameterException パラメータが認められない値の場合
     */
    public VerifyResult getVerifyResult(int i) throws XAdESParameterException;

}
