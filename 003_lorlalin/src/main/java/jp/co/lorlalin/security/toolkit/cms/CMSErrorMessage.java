/*
 * Holds the fixed message strings passed to exceptions thrown by the CMS classes, so the same
 * failure always carries the same text whether it arises while decoding or while building from
 * values. Each constant is a plain English literal, and the NON-NLS markers tell Eclipse tooling
 * that these strings are not meant to be externalised for translation.
 */
package jp.co.lorlalin.security.toolkit.cms;

/** 
 * CMSライブラリ用の例外メッセージを格納したクラスです。
 */
public class CMSErrorMessage {
    /**
     * Used when a required constructor argument is null, for example a null content type, issuer
     * or serial number.
     */
    public static final String ERRMSG_NULL_PARAM =                  //$NON-NLS-1$
                                   "Null parameter";                //$NON-NLS-1$
    public static final String ERRMSG_NO_ATTRTYPE =                 //$NON-NLS-1$
                                   "No AttrType DATA given";        //$NON-NLS-1$
    public static final String ERRMSG_NO_ATTRVALUES =               //$NON-NLS-1$
                                   "No AttrValues DATA given";      //$NON-NLS-1$
    public static final String ERRMSG_ILLEGAL_ATTRIBUTE =           //$NON-NLS-1$
                                   "Illegal Attribute";             //$NON-NLS-1$
    public static final String ERRMSG_ILLEGAL_ATTRIBUTE_VALUE =     //$NON-NLS-1$
                                   "Illegal attrValues";            //$NON-NLS-1$
    /**
     * Used when the SignedData version does not match the version required by its certificates,
     * content type and signer infos.
     */
    public static final String ERRMSG_ILLEGAL_VERSION =             //$NON-NLS-1$
                                   "Illegal Version";               //$NON-NLS-1$
    /**
     * Used when cross-field consistency fails, such as a content type attribute that disagrees
     * with the encapsulated content type, or an issuer name whose decoding reports an unknown
     * element.
     */
    public static final String ERRMSG_ILLEGAL_DATA_COMP =           //$NON-NLS-1$
                                   "Illegal data composition";      //$NON-NLS-1$
    /**
     * Used both for decoded sequences whose element count is outside the allowed range and for
     * attribute sets that are given as empty vectors.
     */
    public static final String ERRMSG_ILLEGAL_NUMBER_OF_ELEMENTS =  //$NON-NLS-1$
                                   "Illegal number of elements";    //$NON-NLS-1$
    /**
     * Used when a SignedData sequence still has elements left after signerInfos has been read.
     */
    public static final String ERRMSG_ILLEGAL_TAG_NUMBER =          //$NON-NLS-1$
                                   "Illegal Tag Number";            //$NON-NLS-1$
    public static final String ERRMSG_ILLEGAL_CERTLIST =            //$NON-NLS-1$
                                   "Illegal CertificateList";       //$NON-NLS-1$
    public static final String ERRMSG_ILLEGAL_CHOICE =              //$NON-NLS-1$
                                   "Illegal CertificateChoices";    //$NON-NLS-1$
    public static final String ERRMSG_ILLEGAL_DIGEST_ALG =         //$NON-NLS-1$
                                   "Illegal DigestAlgorithmIdentifier"; //$NON-NLS-1$
    public static final String ERRMSG_ILLEGAL_TYPE_CONTENTINFO =    //$NON-NLS-1$
                                   "Illegal type of contentInfo";   //$NON-NLS-1$
    public static final String ERRMSG_ILLEGAL_RECIPIENT_INFO =      //$NON-NLS-1$
                                   "Illegal RecipientInfo";         //$NON-NLS-1$
    public static final String ERRMSG_ILLEGAL_SIGNER_INFO =         //$NON-NLS-1$
                                   "Illegal SignerInfo";            //$NON-NLS-1$
    public static final String ERRMSG_ILLEGAL_TYPE_OF_DATA =        //$NON-NLS-1$
                                   "Illegal type of data";          //$NON-NLS-1$

}
