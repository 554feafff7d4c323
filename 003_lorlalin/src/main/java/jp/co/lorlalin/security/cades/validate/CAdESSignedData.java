/*
 * Holds the parts of a CMS SignedData structure as CAdES wrapper objects, and converts between
 * those wrappers and BER bytes through the toolkit's CMS classes. The byte-array constructor
 * decodes the whole structure with CMSSignedData. It then re-encodes each part to its own BER
 * bytes and hands them to the matching wrapper's byte constructor. encode() runs the reverse path:
 * it encodes each wrapper, decodes the result into the toolkit type, and builds a fresh
 * CMSSignedData to encode. Version, digest algorithms, encapsulated content and signer infos are
 * set by either constructor, while certificates and CRLs may stay null and are then passed on as
 * null. Every failure is logged at SEVERE before it is thrown, and ASN.1 errors are first logged
 * at WARNING and wrapped.
 */
package jp.co.lorlalin.security.cades.validate;

import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.cades.CAdESCallingSequenceException;
import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;
import jp.co.lorlalin.security.cades.log.CAdESLogManager;
import jp.co.lorlalin.security.cades.util.CAdESUtil;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BEREncoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1EncodingException;
import jp.co.lorlalin.security.toolkit.cms.CMSCertificateRevocationLists;
import jp.co.lorlalin.security.toolkit.cms.CMSCertificateSet;
import jp.co.lorlalin.security.toolkit.cms.CMSDigestAlgorithmIdentifiers;
import jp.co.lorlalin.security.toolkit.cms.CMSEncapsulatedContentInfo;
import jp.co.lorlalin.security.toolkit.cms.CMSSignedData;
import jp.co.lorlalin.security.toolkit.cms.CMSSignerInfos;
import jp.co.lorlalin.security.toolkit.cms.CMSVersion;

/**
 * SignedDataを表す拡張クラスです。
 */
public class CAdESSignedData implements CAdESObject {

    /** エラーメッセージ(SignedDataのdecodeに失敗しました)。 */
    private static final String ERRMSG_01 = "SignedDataのdecodeに失敗しました";

    /** エラーメッセージ(SignedDataのencodeに失敗しました)。 */
    private static final String ERRMSG_02 = "SignedDataのencodeに失敗しました";

    /** エラーメッセージ(パラメータが不正です)。 */
    private static final String ERRMSG_03 = "パラメータが不正です";

    /** クラスフィールド： <code>Version</code>。 */
    private CAdESVersion m_oVersion;

    /** クラスフィールド： <code>DigestAlgorithms</code>。 */
    private CAdESDigestAlgorithmIdentifiers m_oDigestAlgorithms;

    /** クラスフィールド： <code>EncapsulatedContentInfo</code>。 */
    private CAdESEncapsulatedContentInfo m_oEContent;

    /** クラスフィールド： <code>Certificates</code>。 */
    private CAdESCertificateSet m_oCertificates;

    /** クラスフィールド： <code>Crls</code>。 */
    private CAdESRevocationInfoChoices m_oCrls;

    /** クラスフィールド： <code>SignerInfos</code>。 */
    private CAdESSignerInfos m_oSignerInfos = null;

    /**
     * 本クラスのインスタンスを生成します。
     *
     * @param oVersion
     *            Version値を表す<code>CAdESVersion</code>クラスのインスタンス
     * @param oDigestAlgorithms
     *            DigestAlgorithms値を表す<code>CAdESDigestAlgorithmIdentifiers</code>クラスのインスタンス
     * @param oEContent
     *            EContentを管理する<code>CAdESEncapsulatedContentInfo </code>クラスのインスタンス
     * @param oSignerInfos
     *            SignerInfos値を表す<code>CAdESSignerInfos</code>クラスのインスタンス
     * @exception CAdESParameterException
     *                無効な引数が渡された場合
     */
    public CAdESSignedData(CAdESVersion oVersion
                           , CAdESDigestAlgorithmIdentifiers oDigestAlgorithms
                           , CAdESEncapsulatedContentInfo oEContent
                           , CAdESSignerInfos oSignerInfos)
        throws CAdESParameterException {

        // The four required parts are checked in order, and the first null one aborts construction
        // with a CAdESParameterException. Certificates and CRLs are not taken by this constructor,
        // so their fields stay null until setCertificates or setCrls is called.
        if (CAdESUtil.isNull(oVersion)) {
            CAdESParameterException e =
                    new CAdESParameterException(ERRMSG_03);
            CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_03, e);

            throw e;
        }

        if (CAdESUtil.isNull(oDigestAlgorithms)) {
            CAdESParameterException e =
                    new CAdESParameterException(ERRMSG_03);
            CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_03, e);

            throw e;
        }

        if (CAdESUtil.isNull(oEContent)) {
            CAdESParameterException e =
                    new CAdESParameterException(ERRMSG_03);
            CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_03, e);

            throw e;
        }

        if (CAdESUtil.isNull(oSignerInfos)) {
            CAdESParameterException e =
                    new CAdESParameterException(ERRMSG_03);
            CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_03, e);

            throw e;
        }

        // Fields are assigned only after all four checks have passed, so a thrown check leaves no
        // partly built instance reachable.
        setVersionPrv(oVersion);
        setDigestAlgorithmsPrv(oDigestAlgorithms);
        setEContentPrv(oEContent);
        setSignerInfosPrv(oSignerInfos);
    }

    /**
     * 本クラスのインスタンスを生成します。
     *
     * @param bEncoded
     *            BERエンコード結果
     * @exception CAdESValidateException
     *            検証処理に失敗した場合。<br/>
     *            以下の理由等により本例外が発生します。
     *            <ul>
     *            <li>BERデコードに失敗した場合</li>
     *            </ul>
     * @exception CAdESParameterException
     *                無効な引数が渡された場合
     */
    public CAdESSignedData(byte[] bEncoded)
        throws CAdESValidateException, CAdESParameterException {

        // A null input is rejected before any decoder is created.
        if (CAdESUtil.isNull(bEncoded)) {
            CAdESParameterException e = 
                    new CAdESParameterException(ERRMSG_03);
            CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_03, e);

            throw e;
        }

        // Keeps whichever of the two ASN.1 exceptions was caught, so that both are logged and
        // wrapped by the single block after the try.
        Exception oCatchedEx = null;
        try {
            ASN1BERDecoder oBDec = new ASN1BERDecoder();
            ASN1BEREncoder oBEnc = new ASN1BEREncoder();

            // The whole SignedData is decoded once here. Each part below is re-encoded with the
            // shared encoder into its own BER bytes, and each wrapper constructor parses only that
            // slice.
            CMSSignedData oSigData = new CMSSignedData(bEncoded, oBDec);

            setVersionPrv(
                    new CAdESVersion(oSigData.getVersion().encode(oBEnc)));
            setDigestAlgorithmsPrv(
                    new CAdESDigestAlgorithmIdentifiers(oSigData.getDigestAlgorithms().encode(oBEnc)));

            setEContentPrv(
                    new CAdESEncapsulatedContentInfo(oSigData.getEncapContentInfo().encode(oBEnc)));

            // Certificates are optional in the decoded structure. When they are absent the field
            // keeps its default null, and getCertificates returns null.
            CMSCertificateSet oCertificates = oSigData.getCertificates();
            if (oCertificates != null) {
                setCertificatesPrv(
                        new CAdESCertificateSet(oCertificates.encode(oBEnc)));
            }

            // CRLs follow the same optional rule; the toolkit's CMSCertificateRevocationLists is
            // carried over into a CAdESRevocationInfoChoices wrapper.
            CMSCertificateRevocationLists oCrls = oSigData.getCrls();
            if (oCrls != null) {
                setCrlsPrv(
                        new CAdESRevocationInfoChoices(oCrls.encode(oBEnc)));
            }

            // Exceptions thrown by the wrapper constructors, other than the two ASN.1 types, are
            // not caught below and leave the constructor unchanged.
            setSignerInfosPrv(
                    new CAdESSignerInfos(oSigData.getSignerInfos().encode(oBEnc)));
        } catch (ASN1DecodingException e) {
            oCatchedEx = e;
        } catch (ASN1EncodingException e) {
            oCatchedEx = e;
        }

        // The ASN.1 cause is logged at WARNING and attached with initCause, so callers can reach
        // it from the CAdESValidateException. The wrapper exception is then logged at SEVERE and
        // thrown.
        if (oCatchedEx != null) {
            final Logger oLog = CAdESLogManager.getLogger();
            oLog.log(Level.WARNING, ERRMSG_01, oCatchedEx);

            CAdESValidateException ee = 
                    new CAdESValidateException(ERRMSG_01);
            ee.initCause(oCatchedEx);

            oLog.log(Level.SEVERE, ERRMSG_01, ee);

            throw ee;
        }
    }

    /**
     * {@inheritDoc}
     *
     * @return BERエンコード結果
     */
    public final byte[] encode()
        throws CAdESValidateException, CAdESCallingSequenceException {

        // Builds the output by a round trip per part: each wrapper's encode() yields BER bytes,
        // which are decoded into the toolkit CMS type. The six parts are then assembled into a new
        // CMSSignedData and encoded with one encoder.
        Exception oCatchedEx = null;
        byte[] bEncoded = null;
        try {
            ASN1BERDecoder oBDec = new ASN1BERDecoder();
            ASN1BEREncoder oBEnc = new ASN1BEREncoder();

            // The version is decoded with its own new decoder, while the remaining parts share
            // oBDec.
            CMSVersion oVersion = new CMSVersion(
                    getVersionPrv().encode(), new ASN1BERDecoder());
            CMSDigestAlgorithmIdentifiers oDigestAlgs = new CMSDigestAlgorithmIdentifiers(
                    getDigestAlgorithmsPrv().encode(), oBDec);
            CMSEncapsulatedContentInfo oEContent = new CMSEncapsulatedContentInfo(
                    getEContentPrv().encode(), oBDec);
            // An unset optional part stays null here and is passed to CMSSignedData as null; the
            // same applies to the CRLs below.
            CMSCertificateSet oCerts = null;
            if (getCertificatesPrv() != null) {
                oCerts = new CMSCertificateSet(
                        getCertificatesPrv().encode(), oBDec);
            }
            CMSCertificateRevocationLists oCrls = null;
            if (getCrlsPrv() != null) {
                oCrls = new CMSCertificateRevocationLists(
                        getCrlsPrv().encode(), oBDec);
            }
            // Only the two ASN.1 exceptions are caught. Exceptions thrown by the wrappers' own
            // encode() calls leave this method as they are.
            CMSSignerInfos cmsSignerInfos = new CMSSignerInfos(
                    getSignerInfosPrv().encode(), oBDec
            );

            // Argument order follows the SignedData fields: version, digest algorithms,
            // encapsulated content, certificates, CRLs, signer infos.
            bEncoded = new CMSSignedData(
                    oVersion
                    , oDigestAlgs
                    , oEContent
                    , oCerts
                    , oCrls
                    , cmsSignerInfos
            ).encode(oBEnc);
        } catch (ASN1DecodingException e) {
            oCatchedEx = e;
        } catch (ASN1EncodingException e) {
            oCatchedEx = e;
        }
        // On the caught path bEncoded is still null, but the method throws instead of returning
        // it.
        if (oCatchedEx != null) {
        	final Logger oLog = CAdESLogManager.getLogger();
        	oLog.log(Level.WARNING, ERRMSG_02, oCatchedEx);

            CAdESValidateException ee = 
                    new CAdESValidateException(ERRMSG_02);
            ee.initCause(oCatchedEx);

            oLog.log(Level.SEVERE, ERRMSG_02, ee);

            throw ee;
        }
        return bEncoded;
    }

    /**
     * Versionを返します。
     *
     * @return <code>CAdESVersion</code>クラスのインスタンス
     */
    public final CAdESVersion getVersion() {
        // The stored instance itself is returned, not a copy, so changes made through it are seen
        // by later encode() calls.
        return getVersionPrv();
    }

    /**
     * DigestAlgorithmsを返します。
     *
     * @return <code>CAdESDigestAlgorithmIdentifiers</code>クラスのインスタンス
     */
    public final CAdESDigestAlgorithmIdentifiers getDigestAlgorithms() {
        return getDigestAlgorithmsPrv();
    }

    /**
     * EContentを返します。
     *
     * @return <code>CAdESEncapsulatedContentInfo</code>クラスのインスタンス
     */
    public final CAdESEncapsulatedContentInfo getEContent() {
        return getEContentPrv();
    }

    /**
     * Certificatesを返します。
     *
     * @return <code>CAdESCertificateSet</code>クラスのインスタンス。<br/>
     *         Certificatesを含まない場合、null
     */
    public final CAdESCertificateSet getCertificates() {
        // Returns null when the certificates were neither decoded nor set.
        return getCertificatesPrv();
    }

    /**
     * Crlsを返します。
     *
     * @return <code>CAdESRevocationInfoChoices </code>クラスのインスタンス。<br/>
     *         Crlsを含まない場合、null
     */
    public final CAdESRevocationInfoChoices getCrls() {
        // Returns null when the CRLs were neither decoded nor set.
        return getCrlsPrv();
    }

    /**
     * SignerInfosを返します。
     *
     * @return <code>CAdESSignerInfos</code>クラスのインスタンス
     */
    public final CAdESSignerInfos getSignerInfos() {
        return getSignerInfosPrv();
    }

    /**
     * Certificatesを設定します。
     *
     * @param oCertificates
     *            Certificatesを表す<code>CAdESCertificateSet</code>クラスのインスタンス
     * @exception CAdESParameterException
     *                無効な引数が渡された場合
     */
    public final void setCertificates(CAdESCertificateSet oCertificates)
        throws CAdESParameterException {

        // Null is rejected, so through the public API the certificates can be replaced but never
        // cleared once present.
        if (CAdESUtil.isNull(oCertificates)) {
            CAdESParameterException e =
                    new CAdESParameterException(ERRMSG_03);
            CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_03, e);

            throw e;
        }

        setCertificatesPrv(oCertificates);
    }

    /**
     * Crlsを設定します。
     *
     * @param oCrls
     *            Crlsを表す<code>CAdESRevocationInfoChoices</code>クラスのインスタンス
     * @exception CAdESParameterException
     *                無効な引数が渡された場合
     */
    public final void setCrls(CAdESRevocationInfoChoices oCrls)
        throws CAdESParameterException {

        // Null is rejected here too, so CRLs can be replaced but not removed through this method.
        if (CAdESUtil.isNull(oCrls)) {
            CAdESParameterException e =
                    new CAdESParameterException(ERRMSG_03);
            CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_03, e);

            throw e;
        }

        setCrlsPrv(oCrls);
    }

    /**
     * Versionを返します。
     *
     * @return <code>CAdESVersion</code>クラスのインスタンス
     */
    private CAdESVersion getVersionPrv() {
        // These private accessors add no checks. All reads and writes of the fields, including
        // those in the constructors, go through them.
        return m_oVersion;
    }

    /**
     * DigestAlgorithmsを返します。
     *
     * @return <code>CAdESDigestAlgorithmIdentifiers</code>クラスのインスタンス
     */
    private CAdESDigestAlgorithmIdentifiers getDigestAlgorithmsPrv() {
        return m_oDigestAlgorithms;
    }

    /**
     * EContentを返します。
     *
     * @return <code>CAdESEncapsulatedContentInfo</code>クラスのインスタンス
     */
    private CAdESEncapsulatedContentInfo getEContentPrv() {
        return m_oEContent;
    }

    /**
     * Certificatesを返します。
     *
     * @return <code>CAdESCertificateSet</code>クラスのインスタンス。<br/>
     *         Certificatesを含まない場合、null
     */
    private CAdESCertificateSet getCertificatesPrv() {
        return m_oCertificates;
    }

    /**
     * Crlsを返します。
     *
     * @return <code>CAdESRevocationInfoChoices</code>クラスのインスタンス。<br/>
     *         Crlsを含まない場合、null
     */
    private CAdESRevocationInfoChoices getCrlsPrv() {
        return m_oCrls;
    }

    /**
     * SignerInfosを返します。
     *
     * @return <code>CAdESSignerInfos</code>クラスのインスタンス
     */
    private CAdESSignerInfos getSignerInfosPrv() {
        return m_oSignerInfos;
    }

    /**
     * Versionを設定します。
     *
     * @param oVersion
     *            Versionを表す<code>CAdESVersion</code>クラスのインスタンス
     */
    private void setVersionPrv(CAdESVersion oVersion) {
        m_oVersion = oVersion;
    }

    /**
     * DigestAlgorithmsを設定します。
     *
     * @param oDigestAlgorithms
     *            DigestAlgorithmsを表す<code>CAdESDigestAlgorithmIdentifiers</code>クラスのインスタンス
     */
    private void setDigestAlgorithmsPrv(CAdESDigestAlgorithmIdentifiers oDigestAlgorithms) {
        m_oDigestAlgorithms = oDigestAlgorithms;
    }

    /**
     * EContentを設定します。
     *
     * @param oEContent
     *            EContentを表す<code>CAdESEncapsulatedContentInfo</code>クラスのインスタンス
     */
    private void setEContentPrv(CAdESEncapsulatedContentInfo oEContent) {
        m_oEContent = oEContent;
    }

    /**
     * Certificatesを設定します。
     *
     * @param oCertificates
     *            Certificatesを表す<code>CAdESCertificateSet</code>クラスのインスタンス
     */
    private void setCertificatesPrv(CAdESCertificateSet oCertificates) {
        // Accepts null without a check; its callers pass a value only after a null check or after
        // a non-null toolkit result.
        m_oCertificates = oCertificates;
    }

    /**
     * Crlsを設定します。
     *
     * @param oCrls
     *            Crlsを表す<code>CAdESRevocationInfoChoices</code>クラスのインスタンス
     */
    private void setCrlsPrv(CAdESRevocationInfoChoices oCrls) {
        m_oCrls = oCrls;
    }

    /**
     * SignerInfosを設定します。
     *
     * @param oSignerInfos
     *            SignerInfosを表す<code>CAdESSignerInfos</code>クラスのインスタンス
     */
    private void setSignerInfosPrv(CAdESSignerInfos oSignerInfos) {
        m_oSignerInfos = oSignerInfos;
    }

}
