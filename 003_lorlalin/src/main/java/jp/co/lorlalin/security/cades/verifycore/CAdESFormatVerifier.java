/*
 * Provides one static entry point that rejects a null signer, signed data or result with a logged
 * CAdESParameterException. Otherwise it reports success. No other format rule is checked by the
 * code.
 */
package jp.co.lorlalin.security.cades.verifycore;

import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.log.CAdESLogManager;
import jp.co.lorlalin.security.cades.result.SignerInfoVerifyResult;
import jp.co.lorlalin.security.cades.util.CAdESUtil;
import jp.co.lorlalin.security.cades.validate.CAdESSignedData;
import jp.co.lorlalin.security.cades.validate.CAdESSignerInfoInterface;

/**
 * <p>CAdES署名フォーマットの検証を行います.</p>
 */
public final class CAdESFormatVerifier {

    /**
     * <p>CAdES署名フォーマットの検証に必要な要素がnullです</p>
     */
    private static final String ERRMSG_01
        = "CAdES署名フォーマットの検証に必要な要素がnullです";

    /**
     * <p>インスタンス化を禁止します.</p>
     */
    private CAdESFormatVerifier () {}

    /**
     * <p>CAdES署名フォーマットの検証に必要な要素を確認します.</p>
     *
     * @param oSignerInfo CAdES署名
     * @param oSignedData CMS署名
     * @param oResult 署名データ検証結果
     * @return 全ての要素が揃っていればtrue
     * @throws jp.co.lorlalin.security.cades.CAdESParameterException
     * 引数にnullが存在した場合スロー
     */
    public static boolean validate(
            CAdESSignerInfoInterface oSignerInfo,
            CAdESSignedData oSignedData,
            SignerInfoVerifyResult oResult)
        throws CAdESParameterException {
        // oSignerInfo,oSignedData,oResultのチェック
        if ((CAdESUtil.isNull(oSignerInfo))
            || (CAdESUtil.isNull(oSignedData))
            || (CAdESUtil.isNull(oResult))) {
            // The exception is logged at SEVERE before it is thrown, so the failure is recorded
            // even if the caller discards it.
            CAdESParameterException e = new CAdESParameterException(ERRMSG_01);
            Logger log = CAdESLogManager.getLogger();
            log.log(Level.SEVERE, ERRMSG_01, e);
            throw e;
        }

        // Whenever no exception is thrown this is reached, so callers never receive false.
        return true;

    }

}
