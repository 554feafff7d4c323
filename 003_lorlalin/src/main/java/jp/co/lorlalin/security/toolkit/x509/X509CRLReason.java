/*
 * Decodes a CRLReason ENUMERATED, accepts only the listed reason codes and keeps the decoded code
 * in fReason. The superclass constructor parses the value first. decodeInitialize then converts it
 * to an int and validates it, and either failure becomes an X509DecodingException with the same
 * message. getCRLReasonName maps the stored code to its schema name.
 */
package jp.co.lorlalin.security.toolkit.x509;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Enumerated;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1OutOfRangeException;

/**
* CRLReason.<BR>
* <pre>
*
*              Schema Definition
*
* CRLReason ::= ENUMERATED {
*          unspecified             (0),
*          keyCompromise           (1),
*          cACompromise            (2),
*          affiliationChanged      (3),
*          superseded              (4),
*          cessationOfOperation    (5),
*          certificateHold         (6),
*          removeFromCRL           (8),
*          privilegeWithdrawn      (9),
*          aACompromise           (10) }
*
*</pre>
 */
public class X509CRLReason extends ASN1Enumerated {

    /**
    * Extension Name.
    */
    private static final String EXTEN_NAME = "CRLReason";

    /**
    * Reason "Unspecified".
    */
    private static final String NAME_UNSPECIFIED = "unspecified";

    /**
    * Reason "Key Compromise".
    */
    private static final String NAME_KEY_COMPROMISE = "keyCompromise";

    /**
    * Reason "CA Compromise".
    */
    private static final String NAME_CA_COMPROMISE = "cACompromise";

    /**
    * Reason "Affiliation Changed".
    */
    private static final String NAME_AFFILIATION_CHANGED = "affiliationChanged";

    /**
    * Reason "Superseded".
    */
    private static final String NAME_SUPERSEDED = "superseded";

    /**
    * Reason "Cessation Of Operation".
    */
    private static final String NAME_CESSATION_OF_OPERATION = "cessationOfOperation";

    /**
    * Reason "Certificate Hold".
    */
    private static final String NAME_CERTIFICATE_HOLD = "certificateHold";

    /**
    * Reason "Remove From CRL".
    */
    private static final String NAME_REMOVE_FROM_CRL = "removeFromCRL";

    /**
    * Reason "Privilege Withdrawn".
    */
    private static final String NAME_PRIVILEGE_WITHDRAWN = "privilegeWithdrawn";

    /**
    * Reason "AA Compromise".
    */
    private static final String NAME_A_ACOMPROMISE = "aACompromise";

    /**
    * The message when illegal value is specified.
    */
    private static final String ERRMSG_DATA = "The wrong value is specified";

    /**
    * Reason Code.
    */
    private int fReason = 0;

    /**
    * Constructor.<BR>
    *
    * @param inObj [in] a data object.
    * @param inAsn1Dec [in] a ASN1 Decoder used for decoding process.
    * @exception ASN1DecodingException a decoding may fail.
    * @exception ASN1OutOfRangeException if the length or content is illegal.
    * @exception IllegalArgumentException if the inObj or inAsn1Dec is null.
     */
    public X509CRLReason(ASN1Object inObj, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {

        super(inObj, inAsn1Dec);
        // Validation runs after super has decoded, since it reads the integer the superclass
        // parsed.
        decodeInitialize();
    }

    /**
    * Constructor.<BR>
    *
    * @param inTLV [in] a data object.
    * @param inAsn1Dec [in] a ASN1 Decoder used for decoding process.
    * @exception ASN1DecodingException a decoding may fail.
    * @exception ASN1OutOfRangeException if the length or content is illegal.
    * @exception IllegalArgumentException if inTLV is empty data (empty byte array,null),
    * or inAsn1Dec is null.
     */
    public X509CRLReason(byte[] inTLV, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {

        super(inTLV, inAsn1Dec);
        decodeInitialize();
    }

    /**
    * Returns Reason Code.<BR>
    *
    * @return Reason Code.
     */
    public int getCRLReason() {
        
        // Only decodeInitialize assigns fReason, and only after validation, so a constructed
        // object returns 0 to 6 or 8 to 10.
        return fReason;
    }

    /**
    * Returns name of Reason Code.<BR>
    *
    * @return name of Reason Code, or null if the code is unknown.
     */
    public String getCRLReasonName() {

        int iReason = getCRLReason();
        // Code 7 has no case, matching the gap in the schema. For a constructed object the null
        // return is not reached, because checkValue accepts exactly the codes listed here.
        switch (iReason) {
            case 0:
                return NAME_UNSPECIFIED;
            case 1:
                return NAME_KEY_COMPROMISE;
            case 2:
                return NAME_CA_COMPROMISE;
            case 3:
                return NAME_AFFILIATION_CHANGED;
            case 4:
                return NAME_SUPERSEDED;
            case 5:
                return NAME_CESSATION_OF_OPERATION;
            case 6:
                return NAME_CERTIFICATE_HOLD;
            case 8:
                return NAME_REMOVE_FROM_CRL;
            case 9:
                return NAME_PRIVILEGE_WITHDRAWN;
            case 10:
                return NAME_A_ACOMPROMISE;
        }
        return null;
    }

    /**
    * Process of Decoding.<BR>
    *
    * @exception X509DecodingException when decoding is fail.
     */
    private void decodeInitialize() throws X509DecodingException {

        int nReasonCode = 0;
        // ReasonCodeがintの範囲を超える場合、ASN1OutOfRangeException発生
        try {
            nReasonCode = getInteger();
        } catch (ASN1OutOfRangeException ex) {
            // A value such as 2^31 does not fit an int and gets the same message as an unlisted
            // code, so callers cannot tell the two apart by message.
            throw new X509DecodingException(ERRMSG_DATA);
        }
        if (!checkValue(nReasonCode)) {
            throw new X509DecodingException(ERRMSG_DATA);
        }
        // Assigned last, so a rejected value never reaches the field; the exception ends
        // construction first.
        fReason = nReasonCode;
    }

    /**
    * Check of value.<BR>
    *
    * @param inReason [in] Reason Code.
    * @return true, if there's no trouble.
     */
    private boolean checkValue(int inReason) {

        // 0から6まで、又は、8から10までのみ
        if (0 <= inReason && inReason <= 6 || 8 <= inReason && inReason <= 10) {
            // && binds tighter than ||, so the test reads as two ranges: 7 fails both, as do -1
            // and 11.
            return true;
        }
        return false;
    }
}
