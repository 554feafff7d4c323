package jp.co.lorlalin.security.xades.result;

import java.io.Serializable;

import jp.co.lorlalin.security.xades.XAdESParameterException;
import jp.co.lorlalin.xml.security.sig.algorithm.XMLContents;

/**
 * 検証結果を格納するインターフェースです。
 */
public interface VerifyResult extends AbstractResult, Serializable {
    /**
     * カウンター署名検証結果の件数を取得します。
     *
     * @return カウンター署名検証結果の件数
     */
    int countCounterSignatureVerifyResult();

    /**
     * ステータスと一致する結果の配列を取得します。
     *
     * @param nStatus ステータス
     * @return ステータスと一致する結果の配列
     * @throws XAdESParameterException パラメータが認められない値の場合
     */
    SignatureVerifyResult[] findResultArrayByStatus(int nStatus) throws XAdESParameterException;

    /**
     * カウンター署名検証結果を取得します。
     *
     * @param nNum カウンター署名検証結果のインデックス（0から始まる）
     * @return カウンター署名検証結果
     * @throws XAdESParameterException パラメータが認められない値の場合
     */
    CounterSignatureVerifyResult getCounterSignatureVerifyResult(int nNum) throws XAdESParameterException;

    /**
     * 署名検証結果を取得します。
     *
     * @return 署名検証結果
     */
    SignatureVerifyResult getSignatureVerifyResult();

    /**
     * ステータスと一致する結果の件数を取得します。
     *
     * @param nStatus ステータス
     * @return ステータスと一致する結果の件数
     * @throws XAdESParameterException パラメータが認められない値の場合
     */
    int countResultArrayByStatus(int nStatus) throws XAdESParameterException;


    /**
     * 署名対象コンテンツを取得します。
     * @param nNum 取得したいインデックス
     * @return 署名対象コンテンツ
     */
    XMLContents getContents(int nNum);

    /**
     * 署名対象コンテンツの数を返します。
     *
     * @return 署名対象コンテンツの数
     */
    int countContents();
}
