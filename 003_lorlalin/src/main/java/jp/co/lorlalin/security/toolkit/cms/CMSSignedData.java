/*
 * Models CMS SignedData as an ASN.1 sequence of version, digest algorithms, encapsulated content,
 * optional certificates and CRLs, and signer infos. It can be assembled from given parts or
 * decoded. The decoding constructors read the input as a generic ASN1Sequence, and
 * decodeInitialize then walks it element by element, using context tags 0 and 1 to recognise the
 * optional parts. Both paths end with the same two checks, checkVersion and checkSignerInfos, so
 * any object that exists has a version consistent with its certificates, content type and signer
 * versions, and signer attributes that agree with the content type. Elements are added in field
 * order, which is the encoding order.
 */
package jp.co.lorlalin.security.toolkit.cms;

import jp.co.lorlalin.security.toolkit.asn1.ASN1BERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Implicit;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1ObjectIdentifier;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Sequence;
import jp.co.lorlalin.security.toolkit.asn1.ASN1SetOf;

/** 
 * SignedDataの実装です。
 * 
 * <p>
 * CMSの仕様 (RFC 5652) の中では、以下のように定義されています。
 *          SignedData ::= SEQUENCE {
 *              version CMSVersion,
 *              digestAlgorithms DigestAlgorithmIdentifiers,
 *              encapContentInfo EncapsulatedContentInfo,
 *              certificates [0] IMPLICIT CertificateSet OPTIONAL,
 *              crls [1] IMPLICIT CertificateRevocationLists OPTIONAL,
 *              signerInfos SignerInfos }
 * <br>
 * <br>
 * このクラスは、以下を想定してインプリメントしています。<br>
 * CMSシグネチャオブジェクトとして使用し、 encapContentInfoが存在しています。<br>
 * LDAP又はFILEへのアクセスは想定していません。<br>
 * OCSPへのアクセスは想定していません。
 * <p>
 *   不整合チェックとして以下を実装しています
 *     <br>1) Version整合性チェック
 *     <br>2) SignerInfo内とSignedData内のVersion整合性チェック
 *     <br>3) EContentTypeとSignerInfo内のSignedAttributesのContentTypeの整合性
 *  

 */
public class CMSSignedData extends ASN1Sequence {
    /**
     * The version number that checkVersion compares against the other parts.
     */
    private CMSVersion fVersion = null;
    private CMSDigestAlgorithmIdentifiers fDigestAlgorithms = null;
    private CMSEncapsulatedContentInfo fEncapContentInfo = null;
    /**
     * Untagged certificate set, or null when the optional [0] part is absent; fCrls follows the
     * same rule for the [1] part.
     */
    private CMSCertificateSet fCertificates = null;
    private CMSCertificateRevocationLists fCrls = null;
    private CMSSignerInfos fSignerInfos = null;
    //id-data	OBJECT IDENTIFIER ::= { iso(1) member-body(2)
    //      us(840) rsadsi(113549) pkcs(1) pkcs7(7) 1 }
    private final String OID_ID_DATA = "1.2.840.113549.1.7.1";     //$NON-NLS-1$
    //id-contentType	OBJECT IDENTIFIER ::= { iso(1) member-body(2)
    //      us(840) rsadsi(113549) pkcs(1) pkcs9(9) 3 }
    private final String OID_CONTENT_TYPE = "1.2.840.113549.1.9.3"; //$NON-NLS-1$

    /** 
     * インスタンスの生成を行います。
     * <p>
     * 複数のデコーダ実装に対応するため、いったんコンストラクタにてASN1Objectを取り出した後、ASN1DecoderによるASN1Objectの復号処理を呼び出すようにしています。
     *
     * @param inObj 復号されたASN1Objectインスタンス
     * @param inAsn1Dec ASN.1復号器
     * @throws ASN1DecodingException 復号処理での例外処理
     */
    public CMSSignedData(ASN1Object inObj, ASN1Decoder inAsn1Dec)
        throws ASN1DecodingException {
        ASN1Sequence seq = new ASN1Sequence(inObj, inAsn1Dec);
        decodeInitialize(seq, inAsn1Dec);
    }

    /** 
     * インスタンスの生成を行います。
     * <p>
     * 復号はASN1DecoderによるASN1Objectの復号処理を呼び出すようにしています。
     *
     * @param inTLV 復号対象のbyte配列データ
     * @param inAsn1Dec ASN.1復号器
     * @throws ASN1DecodingException 復号処理での例外処理
     */
    public CMSSignedData(byte[] inTLV, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
        ASN1Sequence seq = new ASN1Sequence(inTLV, inAsn1Dec);
        decodeInitialize(seq, inAsn1Dec);
    }

    /** 
     * インスタンスの生成を行います。
     *
     * @param inVersion CMSバージョン
     * @param inDigestAlgorithms ダイジェストアルゴリズム共通データ
     * @param inEncapContentInfo EncapsulatedContentInfoデータ
     * @param inCertificates CertificateSetデータ、ない場合nullを指定
     * @param inCrls CertificateRevocationListsデータ、ない場合nullを指定
     * @param inSignerInfos CMSSignerInfosデータ
     */
    public CMSSignedData(CMSVersion inVersion, CMSDigestAlgorithmIdentifiers inDigestAlgorithms,
        CMSEncapsulatedContentInfo inEncapContentInfo, CMSCertificateSet inCertificates,
        CMSCertificateRevocationLists inCrls, CMSSignerInfos inSignerInfos) {
        // Certificates and CRLs may be null, but the other four parts may not.
        if (inVersion == null || inDigestAlgorithms == null || inEncapContentInfo == null ||
            inSignerInfos == null) {
            throw new NullPointerException(CMSErrorMessage.ERRMSG_NULL_PARAM);
        }
        // バージョンのチェック
        if (!checkVersion(inVersion, inCertificates, inEncapContentInfo, inSignerInfos)) {
            throw new IllegalArgumentException(CMSErrorMessage.ERRMSG_ILLEGAL_VERSION);
        }

        // Version
        fVersion = inVersion;
        addElement(fVersion);
        // DigestAlgorithms
        fDigestAlgorithms = inDigestAlgorithms;
        addElement(fDigestAlgorithms);
        // EncapContentInfo
        fEncapContentInfo = inEncapContentInfo;
        addElement(fEncapContentInfo);
        // Certificates
        if (inCertificates != null) {
            fCertificates = inCertificates;
            // Certificates are stored under implicit context tag 0 and CRLs under tag 1, as the
            // optional fields require, while the fields keep the untagged objects.
            ASN1Implicit impl =
                new ASN1Implicit(fCertificates, 0);
            addElement(impl);
        }
        // Crl
        if (inCrls != null) {
            fCrls = inCrls;
            ASN1Implicit impl =
                new ASN1Implicit(fCrls, 1);
            addElement(impl);
        }
        // SignerInfos
        fSignerInfos = inSignerInfos;
        addElement(fSignerInfos);
        // 不整合データチェック(各SignerInfoのContentType属性チェック)
        if (!checkSignerInfos(fSignerInfos, fEncapContentInfo)) {
            throw new IllegalArgumentException(CMSErrorMessage.ERRMSG_ILLEGAL_DATA_COMP);
        }
    }

    public CMSVersion getVersion() {
        return fVersion;
    }

    public CMSDigestAlgorithmIdentifiers getDigestAlgorithms() {
        return fDigestAlgorithms;
    }

    public CMSEncapsulatedContentInfo getEncapContentInfo() {
        return fEncapContentInfo;
    }

    public CMSCertificateSet getCertificates() {
        return fCertificates;
    }

    public CMSCertificateRevocationLists getCrls() {
        return fCrls;
    }

    public CMSSignerInfos getSignerInfos() {
        return fSignerInfos;
    }

    // private
    // 復号完了時の処理
    private void decodeInitialize(ASN1Sequence inSeq, ASN1Decoder inAsn1Dec)
        throws ASN1DecodingException {
        // Four to six elements are allowed: the four required ones plus none, one or both optional
        // parts. For example, three elements means a required part is missing.
        if ((inSeq.size() < 4) || (inSeq.size() > 6)) {
            throw new CMSDecodingException(CMSErrorMessage.ERRMSG_ILLEGAL_NUMBER_OF_ELEMENTS);
        }

        ASN1Object obj = inSeq.getNextElement();
        // Version
        fVersion = new CMSVersion(obj, inAsn1Dec);
        addElement(fVersion);
        // DigestAlg
        obj = inSeq.getNextElement();
        fDigestAlgorithms = new CMSDigestAlgorithmIdentifiers(obj, inAsn1Dec);
        addElement(fDigestAlgorithms);
        // EncapContentInfo
        obj = inSeq.getNextElement();
        fEncapContentInfo = new CMSEncapsulatedContentInfo(obj, inAsn1Dec);
        addElement(fEncapContentInfo);
        // 残りはオプションデータの可能性あり
        obj = inSeq.getNextElement();
        // certificates [0] IMPLICIT
        if (obj.equalTag(0, (byte) -128)) {
            ASN1Implicit impl =
                new ASN1Implicit(obj, inAsn1Dec);
            // The implicit wrapper is decoded into a certificate set and then wrapped again with
            // tag 0, so that re-encoding restores the tag.
            fCertificates = new CMSCertificateSet(impl, inAsn1Dec);
            impl = new ASN1Implicit(fCertificates, 0);
            addElement(impl);

            // The sequence advances only when certificates were found, so obj is now either the
            // candidate for CRLs or the signer infos.
            obj = inSeq.getNextElement();
        }
        // crls [1] IMPLICIT
        if (obj.equalTag(1, (byte) -128)) {
            ASN1Implicit impl =
                new ASN1Implicit(obj, inAsn1Dec);
            fCrls = new CMSCertificateRevocationLists(impl, inAsn1Dec);
            impl = new ASN1Implicit(fCrls, 1);
            addElement(impl);

            obj = inSeq.getNextElement();
        }
        // SignerInfos
        fSignerInfos = new CMSSignerInfos(obj, inAsn1Dec);
        addElement(fSignerInfos);

        // バージョンのチェック
        if (!checkVersion(fVersion, fCertificates, fEncapContentInfo, fSignerInfos)) {
            throw new CMSDecodingException(CMSErrorMessage.ERRMSG_ILLEGAL_VERSION);
        }
        // 不整合データチェック(各SignerInfoのContentType属性チェック)
        if (!checkSignerInfos(fSignerInfos, fEncapContentInfo)) {
            throw new CMSDecodingException(CMSErrorMessage.ERRMSG_ILLEGAL_DATA_COMP);
        }

        // Any element left after signer infos is unexpected. For example, six elements of which
        // only one optional part was recognised end here.
        if (inSeq.hasMoreElements()) {
            throw new CMSDecodingException(CMSErrorMessage.ERRMSG_ILLEGAL_TAG_NUMBER);
        }
    }

    // バージョンのチェック
    private boolean checkVersion(CMSVersion inVersion, CMSCertificateSet inCertificates,
        CMSEncapsulatedContentInfo inEncapContentInfo, CMSSignerInfos inSignerInfos) {
        // The rules are tried in priority order, and the first that applies decides. A type 3
        // certificate choice needs version 4; otherwise a type 2 choice needs version 3; otherwise
        // non-data content needs version 3; otherwise a version 3 signer info needs version 3;
        // otherwise the version must be 1. For example, data content with no certificates and only
        // version 1 signers passes only with version 1.
        int version = inVersion.getVersion();
        if (inCertificates != null) {
            int size = inCertificates.size();
            // 種別3の証明書が含まれる場合はVersion 4のみ許可
            for (int i = 0; i < size; i++) {
                CMSCertificateChoices choice =
                    inCertificates.getCertificateChoices(i);
                // The first type 3 choice ends the check at once, so later rules, such as a
                // version 3 signer, are never consulted when one is present.
                if (choice.getType() == 3) {
                    if (version == 4) {
                        // OK
                        return true;
                    }
                    else {
                        return false;
                    }
                }
            }
            // 種別2の証明書が含まれる場合はVersion 3のみ許可
            for (int i = 0; i < size; i++) {
                CMSCertificateChoices choice =
                    inCertificates.getCertificateChoices(i);
                if (choice.getType() == 2) {
                    if (version == 3) {
                        // OK
                        return true;
                    }
                    else {
                        return false;
                    }
                }
            }
        }
        // EncapsulatedContentInfoのチェック
        if (inEncapContentInfo != null) {
            String encOid = inEncapContentInfo.getEContentType().getOIDString();
            // Any content type other than plain data returns here, so signer versions are never
            // examined for such content.
            if (encOid.equals(OID_ID_DATA) == false) {
                if (version == 3) {
                    // OK
                    return true;
                }
                else {
                    return false;
                }
            }
        }
        // SignerInfosのチェック
        if (inSignerInfos != null) {
            int sigSize = inSignerInfos.size();
            for (int i = 0; i < sigSize; i++) {
                CMSSignerInfo info = inSignerInfos.getSignerInfo(i);
                int gVersion = info.getVersion().getVersion();
                // Version 3のSignerInfoがある場合はVersion 3のみ許可
                if (gVersion == 3) {
                    if (version == 3) {
                        // OK
                        return true;
                    }
                    else {
                        return false;
                    }
                }
            }
        }
        // 上記のいずれにも該当しない場合、CMS Versionは1のみ許可
        if (version == 1) {
            return true;
        }
        else {
            return false;
        }
    }

    // SignerInfosチェック
    private boolean checkSignerInfos(CMSSignerInfos inSignerInfos,
        CMSEncapsulatedContentInfo inEncapContentInfo) {
        // Both callers pass a non-null content info, so this branch always runs for them; a null
        // argument simply returns true.
        if (inEncapContentInfo != null) {
            CMSContentType type = inEncapContentInfo.getEContentType();
            String encOid = type.getOIDString();
            int size = inSignerInfos.size();
            // An empty signer set is accepted only for plain data content.
            if ((encOid.equals(OID_ID_DATA) == false) && (size == 0)) {
                // データ以外でSignerInfosが無いのは許されない
                return false;
            }
            for (int i = 0; i < size; i++) {
                CMSSignerInfo info = inSignerInfos.getSignerInfo(i);
                CMSSignedAttributes sigAttr = info.getSignedAttrs();
                if (sigAttr == null) {
                    // データの場合は属性なしはあり得る
                    if (encOid.equals(OID_ID_DATA) == false) {
                        // データ以外で署名属性が無いのは許されない
                        return false;
                    }
                }
                else {// 存在する場合のみ、ContentTypeの整合性チェック
                    // Only attribute sets that are present are compared; a signer without them
                    // passes only for data content, as checked above.
                    boolean ret = checkSigAttrValue(sigAttr, type);
                    if (ret == false) {
                        return false;
                    }
                }
            }
        }
        // EncapsulatedContentInfoがない場合や異常終了しなければOk
        return true;
    }

    // SignerInfoの整合性をチェック 属性のContentTypeチェック
    private boolean checkSigAttrValue(CMSSignedAttributes inSigAttr, CMSContentType inEContentType) {
        // Every content type attribute is checked, so if several are present, all of them must
        // match. Only the first value of each attribute is examined, so any further values in the
        // same set are ignored.
        for (int k = 0; k < inSigAttr.size(); k++) {
            CMSAttribute attr = inSigAttr.getAttribute(k);
            if (OID_CONTENT_TYPE.equals(attr.getAttrType().getOIDString())) {
                ASN1SetOf valueSet = attr.getAttrValues();
                ASN1Object value = valueSet.elementAt(0);
                // 先頭の値がOBJECT IDENTIFIERであることを確認
                if (value.equalTag(6, (byte) 0) == false) {
                    return false;
                }
                ASN1ObjectIdentifier oid = null;
                try {
                    // The value is decoded again with a new BER decoder rather than the one used
                    // for the surrounding data, and a decoding failure becomes false instead of an
                    // exception.
                    oid = new ASN1ObjectIdentifier(value, new ASN1BERDecoder());
                } catch (ASN1DecodingException ex) {
                    return false;
                }
                String strOid = oid.getOIDString();
                String type = inEContentType.getOIDString();
                // Compares dotted OID strings. For example, an attribute naming the data OID while
                // the encapsulated content has another type returns false.
                if (strOid.equals(type) == false) {
                    return false;
                }
            }
        }
        // Attributeなし、又は異常を検出しないのでOKパス
        return true;
    }

}
