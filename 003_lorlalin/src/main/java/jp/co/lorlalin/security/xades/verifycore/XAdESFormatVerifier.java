/*
 * Checks that a XAdES signature actually signs its SignedProperties: some Reference typed as
 * SignedProperties must exist, and its URI must point at the SignedProperties Id. validate only
 * checks its arguments and delegates to validateXAdESFormatSignedPropertiesReference. That method
 * walks the references in order and records a failure code in the SignatureVerifyResult before
 * returning false.
 */
package jp.co.lorlalin.security.xades.verifycore;

import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.xades.XAdESParameterException;
import jp.co.lorlalin.security.xades.log.XAdESLogManager;
import jp.co.lorlalin.security.xades.result.SignatureVerifyResult;
import jp.co.lorlalin.security.xades.validate.IAbstractXAdESSignature;
import jp.co.lorlalin.xml.security.sig.XMLReference;
import jp.co.lorlalin.xml.security.xades.container.XMLSignedProperties;

/**
 * XAdES署名フォーマット検証クラス
 *
 */
public final class XAdESFormatVerifier {
    /** エラーメッセージ */
    private static final String ERRMSG_01 = "XAdES署名フォーマットの検証に必要な要素がnullです";

    /** SignedProperties */
    private static final String TYPE_SIGNEDPROPERTIES
        = "http://uri.etsi.org/01903#SignedProperties";

    /**
     * 隠蔽コンストラクタ
     */
    private XAdESFormatVerifier() {
        // 処理なし
    }

    /**
     * XAdES署名のフォーマット部分を検証
     *
     * @param oSignature XAdES署名
     * @param oResult 検証結果
     * @return 成功ならtrue
     *
     * @throws XAdESParameterException 引数が不正な場合
     * @throws XAdESVerifyFormException XAdESフォーマットチェックに失敗した場合
     */
    public static boolean validate(
                                    IAbstractXAdESSignature oSignature,
                                    SignatureVerifyResult oResult)
    throws XAdESParameterException, XAdESVerifyFormException {
        // Null arguments are logged at SEVERE and thrown rather than recorded as a verification
        // failure.
        if (oSignature == null || oResult == null) {
            // 引数不正
            XAdESParameterException e
                = new XAdESParameterException(ERRMSG_01);
            Logger log = XAdESLogManager.getLogger();
            log.log(Level.SEVERE, ERRMSG_01 , e);
            throw e;
        }

        // SignedPropertiesに対するReference要素を検証
        return validateXAdESFormatSignedPropertiesReference(oSignature, oResult);
    }

    /**
     * XAdES署名のフォーマット部分を検証
     *
     * @param oSignature XAdES署名
     * @param oResult 検証結果
     * @return 成功ならtrue
     * @throws XAdESParameterException 引数が不正な場合
     */
    private static boolean validateXAdESFormatSignedPropertiesReference(
                                IAbstractXAdESSignature oSignature,
                                SignatureVerifyResult oResult)
                            throws XAdESParameterException {

        XMLSignedProperties oXMLSignedProp = oSignature.getSignedProperties();
        // Without SignedProperties the check passes and nothing is recorded in oResult.
        if (oXMLSignedProp == null) {
            // SignedPropertiesがない場合は検証対象外とする
            return true;
        }

        String sId = oXMLSignedProp.getId();

        //signedPropertiesの参照が署名対象に含まれていること
        //を確認する
        //また、同時にtargetIdがSignedPropertiesのIdになっていることを確認する。
        int nRefSize = oSignature.countReference();
        XMLReference oXMLRef = null;
        String sRefType = null;
        String sRefURI = null;

        boolean fExistRefOfSignedProp = false;
        // Only the first reference whose Type is SignedProperties decides the outcome; later ones
        // are never examined because the loop returns or breaks on it.
        for (int i = 0; i < nRefSize; i++) {
            oXMLRef = oSignature.getReference(i);
            sRefType = oXMLRef.getType();
            if (sRefType == null) {
                // TYPEがない場合はSignedProperties
                // 署名対象ではないので無視する
                continue;
            }

            // The Type URI is compared ignoring case, and references of any other type are
            // skipped.
            if (!sRefType.equalsIgnoreCase(TYPE_SIGNEDPROPERTIES)) {
                // SignedProperties でないから無視する
                continue;
            }

            sRefURI = oXMLRef.getURI();
            // A mismatching URI fails at once with 196609, without going on to look for another
            // SignedProperties reference.
            if (!compareSignedPropIdToReferenceURI(sId, sRefURI)) {
                if (CoreUtil.IS_LOGGABLE_FINER) {
                    Logger oLog = XAdESLogManager.getLogger();
                    oLog.log(
                          Level.FINER
                        , "XAdESフォーマット検証に失敗"
                        + "(SignedPropertiesに対するReference要素のId属性が不正です)"
                        , CoreUtil.createListForLog(sRefType, sRefURI, sId)
                        );
                }
                CoreUtil.setupFailure(
                      oResult
                    , SignatureVerifyResult.REASON_FORM_INVALID_REFERENCE_FOR_SIGNEDPROPERTIES
                    );
                return false;
            }

            // SignedPropertiesのReference要素が存在するのと
            // その根拠となるIdの整合性がよい
            fExistRefOfSignedProp = true;
            break;
        }

        // Reaching this point without a matching reference, including when the signature has no
        // references at all, records 196610.
        if (!fExistRefOfSignedProp) {
            if (CoreUtil.IS_LOGGABLE_FINER) {
                Logger oLog = XAdESLogManager.getLogger();
                oLog.log(
                      Level.FINER
                    , "XAdESフォーマット検証に失敗"
                    + "(SignedPropertiesが署名対象に含まれていません)"
                    , sId
                    );
            }
            CoreUtil.setupFailure(
                    oResult
                  , SignatureVerifyResult.REASON_FORM_NO_REFERENCE_FOR_SIGNEDPROPERTIES
                  );
        }

        return fExistRefOfSignedProp;
    }

    /**
     * Reference要素のTypeがSignedPropertiesであるとき
     * そのReference要素のUri属性とSignedProperties要素のId属性を
     * 確認する<br/>
     * Uri属性の#文字列の部分とSignedProperties要素のId属性の同じかを
     * チェックする
     *
     * @param sId          SignedProperties要素のId属性
     * @param sURI         Reference要素のURI属性
     * @return boolean     チェック結果
     */
    private static boolean compareSignedPropIdToReferenceURI(String sId, String sURI) {
        // The URI's first character is dropped before comparing, so a same-document reference of
        // the form #Id is expected. Example: Id SP1 with URI #SP1 or #sp1 matches because case is
        // ignored, while URI #SP2 or an empty URI fails.
        if (!isEmpty(sId)) {
            if (isEmpty(sURI)) {
                return false;
            } else if (sURI.substring(1).equalsIgnoreCase(sId)) {
                return true;
            } else {
                return false;
            }

        } else {
            // Idがない場合Uriもないべきです
            return isEmpty(sURI);
        }
    }

    /**
     * 文字列がnullもしくは空かをチェックする
     *
     * @param sMsg チェック対象文字列
     * @return boolean チェック結果
     */
    private static boolean isEmpty(String sMsg) {
        // Null and the zero-length string are both treated as empty; a string of spaces is not.
        if (sMsg != null && sMsg.length() > 0) {
            return false;
        }

        return true;
    }
}
