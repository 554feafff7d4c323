/*
 * Verifies the XML signature value with the signer certificate held in the verification result.
 * verify requires that a certificate has already been placed in the result, takes the one at index
 * 0 as the signer, and passes it with the signature's base URL to verifySignature. A false outcome
 * is recorded as a failure code in the result, while any exception raised during verification is
 * logged and rethrown as XAdESVerifySignatureValueException.
 */
package jp.co.lorlalin.security.xades.verifycore;

import java.net.URL;
import java.security.cert.Certificate;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.xades.XAdESParameterException;
import jp.co.lorlalin.security.xades.log.XAdESLogManager;
import jp.co.lorlalin.security.xades.result.SignatureVerifyResult;
import jp.co.lorlalin.security.xades.validate.IAbstractXAdESSignature;
import jp.co.lorlalin.xml.security.sig.XMLSignature;

/**
 * Signature値検証クラス
 *
 */
public final class XAdESSignatureValueVerifier {
    /** エラーメッセージ 署名値処理不正(要素null) */
    private static final String ERRMSG_01 = "SignatureValueの署名値の検証に必要な要素がnullです";

    /** エラーメッセージ 署名値検証失敗 */
    private static final String ERRMSG_02 = "署名値検証に失敗しました";

    /**
     * 隠蔽コンストラクタ
     */
    private XAdESSignatureValueVerifier()
    {
    }

    /**
     * 署名値の検証を実施
     *
     * @param oSignature 検証対象のXAdES署名
     * @param oResult    判定結果
     *
     * @return 成功ならtrue
     *
     * @throws XAdESParameterException 引数が不正な場合
     * @throws XAdESVerifySignatureValueException 署名値検証に失敗した場合
     */
    public static boolean verify(
                            IAbstractXAdESSignature oSignature
                          , SignatureVerifyResult oResult)
                        throws XAdESParameterException, XAdESVerifySignatureValueException
    {
        if (oSignature == null || oResult == null) {
            XAdESParameterException e = new XAdESParameterException(ERRMSG_01);
            Logger log = XAdESLogManager.getLogger();
            log.log(Level.SEVERE, ERRMSG_01 , e);
            throw e;
        }

        // With no certificate in the result, the signature value is not checked at all: failure
        // 327681 is recorded and false is returned. The certificate must therefore be set before
        // this is called.
        if (oResult.countCertificate() <= 0) {
            if (CoreUtil.IS_LOGGABLE_FINER) {
                Logger oLog = XAdESLogManager.getLogger();
                oLog.log(
                      Level.FINER
                    , "署名値検証に失敗"
                    + "(署名者証明書が特定できなかったため、署名値検証は未実施です)"
                    );
            }
            CoreUtil.setupFailure(
                    oResult, SignatureVerifyResult.REASON_SIGVAL_UNCONFIRMED);
            return false;
        }

        // 署名者の証明書を取得
        Certificate oSignerCert = oResult.getCertificate(0);

        // 署名値を検証する
        XMLSignature oXMLSig = oSignature.getXMLSignature();

        // A false result means the value did not match; exceptions are handled separately inside
        // verifySignature.
        boolean fResult = verifySignature(oXMLSig, oSignerCert, oSignature.getBaseURL());

        if (!fResult) {
            if (CoreUtil.IS_LOGGABLE_FINER) {
                Logger oLog = XAdESLogManager.getLogger();
                oLog.log(
                      Level.FINER
                    , "署名値検証に失敗(署名値検証が一致しませんでした)"
                    );
            }
            // Only the mismatch case records 327682; an exception leaves no failure code in
            // oResult.
            CoreUtil.setupFailure(
                    oResult, SignatureVerifyResult.REASON_SIGVAL_UMMATCH);

        }

        return fResult;
    }

    /**
     * 署名者証明書で署名値を検証する。
     * ベースURLが指定されている場合はそれを使用する。
     *
     * @param oXMLSig    XML署名の抽象化と検証を行う型のインスタンス
     * @param oSignerCert 署名証明書
     * @param sBaseURL ベースURL
     *
     * @return 正常な場合true
     *
     * @throws XAdESVerifySignatureValueException 署名値検証に失敗した場合
     */
    private static boolean verifySignature(XMLSignature oXMLSig,
                               Certificate oSignerCert,
                                String sBaseURL)
                            throws XAdESVerifySignatureValueException {
        boolean fResult = false;
        try {
            // A null or empty base URL selects the verify overload without one. A malformed
            // non-empty URL makes the URL constructor throw MalformedURLException, which the catch
            // below wraps.
            if (sBaseURL != null && sBaseURL.length() > 0) {
                fResult = oXMLSig.verify(oSignerCert, new URL(sBaseURL));
            } else {
                fResult = oXMLSig.verify(oSignerCert);
            }
        }
        catch (Exception e) {
            // The original exception is logged at WARNING, and the wrapper carrying it as its
            // cause is logged at SEVERE before being thrown.
            Logger log = XAdESLogManager.getLogger();
            log.log(Level.WARNING, ERRMSG_02 , e);
            XAdESVerifySignatureValueException ee = new XAdESVerifySignatureValueException(ERRMSG_02);
            ee.initCause(e);
            log.log(Level.SEVERE, ERRMSG_02 , ee);
            throw ee;
        }
        return fResult;
    }
}
