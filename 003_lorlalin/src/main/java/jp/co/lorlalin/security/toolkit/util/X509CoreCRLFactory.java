/*
 * Lazily decodes six extensions of one X509CRL into typed objects and keeps each result for later
 * calls. Every generate method follows the same path: return the cached field if its flag is set,
 * otherwise fetch the raw extension bytes through the inherited getExtensionValue, read the
 * critical flag through isRulesOfExtensibility where the target type takes one, build the object
 * with a fresh ASN1DERDecoder, then mark the slot as done. The flag array and the six object
 * fields are paired through the index constants, so each slot and field must stay matched. The
 * generate methods need no particular order and may be called repeatedly.
 */
package jp.co.lorlalin.security.toolkit.util;

import java.security.cert.X509CRL;

import jp.co.lorlalin.security.toolkit.asn1.ASN1DERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.x509.X509AuthorityKeyIdentifier;
import jp.co.lorlalin.security.toolkit.x509.X509CRLNumber;
import jp.co.lorlalin.security.toolkit.x509.X509DecodingException;
import jp.co.lorlalin.security.toolkit.x509.X509DeltaCRLIndicator;
import jp.co.lorlalin.security.toolkit.x509.X509FreshestCRL;
import jp.co.lorlalin.security.toolkit.x509.X509IssuerAltName;
import jp.co.lorlalin.security.toolkit.x509.X509IssuingDistributionPoint;

/**
 * <B>CRLのFactoryクラス</B>
 *
 */
public class X509CoreCRLFactory extends X509CoreFactory {

    /**
     * Indexes into fIsGenerated, one per extension; the values 0 through 5 must stay distinct and
     * below the array length set in the constructor.
     */
    private static final int AUTHORITY_KEY_IDENTIFIER = 0;
    private static final int ISSUER_ALT_NAME = 1;
    private static final int CRL_NUMBER = 2;
    private static final int DELTA_CRL_INDICATOR = 3;
    private static final int ISSUING_DISTRIBUTION_POINT = 4;
    private static final int FRESHEST_CRL = 5;

    /**
     * Used when the inherited lookup helpers throw NullPointerException; the raw exception is
     * replaced by an ASN1DecodingException carrying one of these texts.
     */
    private static final String INTERNAL_ERROR_MESSAGE_VALUE = "InternalError -- Null getExtensionValue(field:fCRL, CONSTANTS)";
    private static final String INTERNAL_ERROR_MESSAGE_RULE = "InternalError -- Null isRulesOfExtensibility(field:fCRL, CONSTANTS)";

    private X509CRL fCRL;
    /**
     * A true flag means that extension has already been looked up, even when the stored field is
     * null because the CRL lacks it.
     */
    private boolean[] fIsGenerated;
    private X509AuthorityKeyIdentifier fAuthorityKeyIdentifier;
    private X509IssuerAltName fIssuerAltName;
    private X509CRLNumber fCRLNumber;
    private X509DeltaCRLIndicator fDeltaCRLIndicator;
    private X509IssuingDistributionPoint fIssuingDistributionPoint;
    private X509FreshestCRL fFreshestCRL;

    /**
     * パタメータを指定してインスタンスを生成する
     *
     * @param inCrl 証明書対象のX509CRLクラス
     * @throws NullPointerException 引数にnullが設定された場合に発生
     */
    public X509CoreCRLFactory(X509CRL inCrl) {
        // 引数チェック
        if (null == inCrl) {
            // Rejecting null here means every later lookup has a non-null fCRL to pass to the
            // helpers.
            throw new NullPointerException("Null X509CRL(param:inCrl)");
        }

        // 初期値のセット
        fCRL = inCrl;
        // Six slots, one for each index constant from 0 to 5; supporting another extension needs a
        // new constant, a larger array and its own field.
        fIsGenerated = new boolean[6];
        for (int i=0; i<fIsGenerated.length; i++) {
            fIsGenerated[i] = false;
        }
    }

    /**
     * <B>X509AuthorityKeyIdentifierを取得する</B>
     * <pre>
     * CRLの発行元となる認証局の公開鍵を識別する。
     * 指定の拡張領域を持っていない場合にnullを返す。
     * 
     * </pre>
     * @return X509AuthorityKeyIdentifier
     * @throws ASN1DecodingException ASN1のデコードに失敗した場合発生
     * @throws X509DecodingException 指定の拡張領域のデコードに失敗した場合発生
     */
    public X509AuthorityKeyIdentifier generateX509AuthorityKeyIdentifier() throws ASN1DecodingException, X509DecodingException {
        // 既に生成済みのX509AuthorityKeyIdentifierがある場合、生成済みのインスタンスを返す
        if (true == fIsGenerated[AUTHORITY_KEY_IDENTIFIER]) {
            // Returns the cached field, which is null when an earlier call found no such
            // extension; the CRL is not read again.
            return fAuthorityKeyIdentifier;
        }

        // 指定の拡張領域の値を取得する
        byte[] tmpValue = null;
        try {
            // Looks the extension up by its dotted OID string; a null result means the CRL does
            // not carry it, and the method then caches and returns null.
            tmpValue = getExtensionValue(fCRL, "2.5.29.35");
        } catch (NullPointerException npe) {
            // The NullPointerException becomes the declared checked exception, so callers see
            // lookup problems as a decoding failure.
            throw new ASN1DecodingException(INTERNAL_ERROR_MESSAGE_VALUE);
        }

        // 指定の拡張領域の拡張可能規約を取得する
        if (null != tmpValue) {
            boolean isCritical = false;
            try {
                // Criticality is read only once the value is known to exist, and it is handed to
                // the constructor together with the bytes.
                isCritical = isRulesOfExtensibility(fCRL, "2.5.29.35");
            } catch (NullPointerException npe) {
                throw new ASN1DecodingException(INTERNAL_ERROR_MESSAGE_RULE);
            }
            //　新規のX509AuthorityKeyIdentifierを生成する
            ASN1DERDecoder tmpDecoder = new ASN1DERDecoder();
            // If this constructor throws, the flag below is never set, so the next call repeats
            // the full lookup and decode instead of returning a half-made result.
            fAuthorityKeyIdentifier = new X509AuthorityKeyIdentifier(tmpValue, tmpDecoder, isCritical);
        }

        // 生成済みにする
        fIsGenerated[AUTHORITY_KEY_IDENTIFIER] = true;
        // Reached both when an object was built and when the extension was absent, so both
        // outcomes are cached from now on.
        return fAuthorityKeyIdentifier;
    }

    /**
     * <B>X509IssuerAltNameを取得する</B>
     * <pre>
     * CRLの発行元となる認証局の代替名を識別する。
     * 指定の拡張領域を持っていない場合にnullを返す。
     * 
     * </pre>
     * @return X509IssuerAltName
     * @throws ASN1DecodingException ASN1のデコードに失敗した場合発生
     */
    public X509IssuerAltName generateX509IssuerAltName() throws ASN1DecodingException {
        // 既に生成済みのX509IssuerAltNameがある場合、生成済みのインスタンスを返す
        if (true == fIsGenerated[ISSUER_ALT_NAME]) {
        // Cached result, possibly null from an earlier call on a CRL without this extension.
        return fIssuerAltName;
        }

        // 指定の拡張領域の値を取得する
        byte[] tmpValue = null;
        try {
            // Same lookup pattern as the authority key path; only the OID string and the target
            // type differ.
            tmpValue = getExtensionValue(fCRL, "2.5.29.18");
        } catch (NullPointerException npe) {
            throw new ASN1DecodingException(INTERNAL_ERROR_MESSAGE_VALUE);
        }

        // 指定の拡張領域の拡張可能規約を取得する
        if (null != tmpValue) {
            boolean isCritical = false;
            try {
                isCritical = isRulesOfExtensibility(fCRL, "2.5.29.18");
            } catch (NullPointerException npe) {
                throw new ASN1DecodingException(INTERNAL_ERROR_MESSAGE_RULE);
            }
            //　新規のX509IssuerAltNameを生成する
            ASN1DERDecoder tmpDecoder = new ASN1DERDecoder();
            // The built object is stored in its own field and returned unchanged by every later
            // call.
            fIssuerAltName = new X509IssuerAltName(tmpValue, tmpDecoder, isCritical);
        }

        // 生成済みにする
        fIsGenerated[ISSUER_ALT_NAME] = true;
        return fIssuerAltName;
    }

    /**
     * <B>X509CRLNumberを取得する</B>
     * <pre>
     * CRLのシリアル番号を識別する。
     * 指定の拡張領域を持っていない場合にnullを返す。
     * 
     * </pre>
     * @return X509CRLNumber
     * @throws ASN1DecodingException ASN1のデコードに失敗した場合発生
     * @throws X509DecodingException 指定の拡張領域のデコードに失敗した場合発生
     */
    public X509CRLNumber generateX509CRLNumber() throws ASN1DecodingException, X509DecodingException {
        // 既に生成済みのX509CRLNumberがある場合、生成済みのインスタンスを返す
        if (true == fIsGenerated[CRL_NUMBER]) {
            // Cached result, possibly null; the CRL is not consulted again.
            return fCRLNumber;
        }

        // 指定の拡張領域の値を取得する
        byte[] tmpValue = null;
        try {
            // Fetches the raw bytes for this extension; null means absent, and absence is cached
            // like a success.
            tmpValue = getExtensionValue(fCRL, "2.5.29.20");
        } catch (NullPointerException npe) {
            throw new ASN1DecodingException(INTERNAL_ERROR_MESSAGE_VALUE);
        }

        // 指定の拡張領域の拡張可能規約を取得する
        if (null != tmpValue) {
            boolean isCritical = false;
            try {
                isCritical = isRulesOfExtensibility(fCRL, "2.5.29.20");
            } catch (NullPointerException npe) {
                throw new ASN1DecodingException(INTERNAL_ERROR_MESSAGE_RULE);
            }
            //　新規のX509CRLNumberを生成する
            ASN1DERDecoder tmpDecoder = new ASN1DERDecoder();
            // Since fCRL is never reassigned after construction, this cached object always
            // describes the same CRL it was decoded from.
            fCRLNumber = new X509CRLNumber(tmpValue, tmpDecoder, isCritical);
        }

        // 生成済みにする
        fIsGenerated[CRL_NUMBER] = true;
        return fCRLNumber;
    }

    /**
     * <B>X509DeltaCRLIndicatorを取得する</B>
     * <pre>
     * CRLの差分CRLを識別する。
     * 指定の拡張領域を持っていない場合にnullを返す。
     * 
     * </pre>
     * @return X509DeltaCRLIndicator
     * @throws ASN1DecodingException ASN1のデコードに失敗した場合発生
     * @throws X509DecodingException 指定の拡張領域のデコードに失敗した場合発生
     */
    public X509DeltaCRLIndicator generateX509DeltaCRLIndicator() throws ASN1DecodingException, X509DecodingException {
        // 既に生成済みのX509DeltaCRLIndicatorがある場合、生成済みのインスタンスを返す
        if (true == fIsGenerated[DELTA_CRL_INDICATOR]) {
            // Cached result, possibly null.
            return fDeltaCRLIndicator;
        }

        // 指定の拡張領域の値を取得する
        byte[] tmpValue = null;
        try {
            // Only the value is fetched for this extension; no criticality lookup follows.
            tmpValue = getExtensionValue(fCRL, "2.5.29.27");
        } catch (NullPointerException npe) {
            throw new ASN1DecodingException(INTERNAL_ERROR_MESSAGE_VALUE);
        }

        // 指定の拡張領域の値をチェックする
        if (null != tmpValue) {
            //　新規のX509DeltaCRLIndicatorを生成する
            ASN1DERDecoder tmpDecoder = new ASN1DERDecoder();
            // This constructor takes only the bytes and the decoder, so the extension's critical
            // flag is neither read nor passed on.
            fDeltaCRLIndicator = new X509DeltaCRLIndicator(tmpValue, tmpDecoder);
        }

        // 生成済みにする
        fIsGenerated[DELTA_CRL_INDICATOR] = true;
        return fDeltaCRLIndicator;
    }

    /**
     * <B>X509IssuingDistributionPointを取得する</B>
     * <pre>
     * CRLの発行元および範囲を識別する。
     * 指定の拡張領域を持っていない場合にnullを返す。
     * 
     * </pre>
     * @return X509IssuingDistributionPoint
     * @throws ASN1DecodingException ASN1のデコードに失敗した場合発生
     */
    public X509IssuingDistributionPoint generateX509IssuingDistributionPoint() throws ASN1DecodingException {
        // 既に生成済みのX509IssuingDistributionPointがある場合、生成済みのインスタンスを返す
        if (true == fIsGenerated[ISSUING_DISTRIBUTION_POINT]) {
            // Cached result, possibly null.
            return fIssuingDistributionPoint;
        }

        // 指定の拡張領域の値を取得する
        byte[] tmpValue = null;
        try {
            // As with the delta indicator, only the value is fetched here and criticality is not
            // read.
            tmpValue = getExtensionValue(fCRL, "2.5.29.28");
        } catch (NullPointerException npe) {
            throw new ASN1DecodingException(INTERNAL_ERROR_MESSAGE_VALUE);
        }

        // 指定の拡張領域の値をチェックする
        if (null != tmpValue) {
            //　新規のX509IssuingDistributionPointを生成する
            ASN1DERDecoder tmpDecoder = new ASN1DERDecoder();
            // Built from bytes and decoder alone; if construction throws, the flag stays false and
            // the next call retries.
            fIssuingDistributionPoint = new X509IssuingDistributionPoint(tmpValue, tmpDecoder);
        }

        // 生成済みにする
        fIsGenerated[ISSUING_DISTRIBUTION_POINT] = true;
        return fIssuingDistributionPoint;
    }

    /**
     * <B>X509FreshestCRLを取得する</B>
     * <pre>
     * 最新のCRLを識別する。
     * 指定の拡張領域を持っていない場合にnullを返す。
     * 
     * </pre>
     * @return X509FreshestCRL
     * @throws ASN1DecodingException ASN1のデコードに失敗した場合発生
     * @throws X509DecodingException 指定の拡張領域のデコードに失敗した場合発生
     */
    public X509FreshestCRL generateX509FreshestCRL() throws ASN1DecodingException, X509DecodingException {
        // 既に生成済みのX509FreshestCRLがある場合、生成済みのインスタンスを返す
        if (true == fIsGenerated[FRESHEST_CRL]) {
            // Cached result, possibly null.
            return fFreshestCRL;
        }

        // 指定の拡張領域の値を取得する
        byte[] tmpValue = null;
        try {
            // Fetches this extension's raw bytes by its OID string; a null return ends the method
            // with a cached null.
            tmpValue = getExtensionValue(fCRL, "2.5.29.46");
        } catch (NullPointerException npe) {
            throw new ASN1DecodingException(INTERNAL_ERROR_MESSAGE_VALUE);
        }

        // 指定の拡張領域の拡張可能規約を取得する
        if (null != tmpValue) {
            boolean isCritical = false;
            try {
                // Criticality is read from the same CRL and paired with the value before
                // construction.
                isCritical = isRulesOfExtensibility(fCRL, "2.5.29.46");
            } catch (NullPointerException npe) {
                throw new ASN1DecodingException(INTERNAL_ERROR_MESSAGE_RULE);
            }
            //　新規のX509FreshestCRLを生成する
            ASN1DERDecoder tmpDecoder = new ASN1DERDecoder();
            // The decoded object replaces the initial null and becomes the value every later call
            // returns.
            fFreshestCRL = new X509FreshestCRL(tmpValue, tmpDecoder, isCritical);
        }

        // 生成済みにする
        fIsGenerated[FRESHEST_CRL] = true;
        // The flag is set whether or not the extension was present, so both outcomes are cached.
        return fFreshestCRL;
    }
}
