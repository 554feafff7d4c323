/*
 * Decodes a BasicConstraints extension value into a sequence whose cA flag and optional path
 * length are kept as typed fields. Every constructor first parses its input as a generic
 * ASN1Sequence. decodeInitialize then walks that sequence in order: an optional BOOLEAN, then an
 * optional INTEGER, then any trailing elements. Each accepted element is added to this object, so
 * it ends up holding the decoded children rather than the raw input. The extensibility flag must
 * be set before decodeInitialize runs, because it decides whether unknown elements are kept or
 * rejected.
 */
package jp.co.lorlalin.security.toolkit.x509;

import java.util.NoSuchElementException;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Boolean;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Integer;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1OutOfRangeException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Sequence;

/**
* BasicConstraints.<BR>
* <pre>
*
*              Schema Definition
*
* BasicConstraints ::= SEQUENCE {
*      cA                      BOOLEAN DEFAULT FALSE,
*      pathLenConstraint       INTEGER (0..MAX) OPTIONAL
* }
*
*</pre>
 */
public class X509BasicConstraints extends ASN1Sequence {

    /**
    * Extension Name.
    */
    private static final String EXTEN_NAME = "BasicConstraints";

    /**
    * CA.
    */
    private ASN1Boolean fCA = null;

    /**
    * Path Length Constraint.
    */
    private ASN1Integer fPathLenConstraint = null;

    /**
    * DEFAULT value of CA.
    */
    private static final boolean DEFAULT_CA = false;

    /**
    * The message when number of elements is invalid.
    */
    private static final String ERRMSG_NUMBER_OF_ELEMENTS = "Illegal number of elements";

    /**
    * The message when value is DEFAULT at cA in DER decoding.
    */
    private static final String ERRMSG_DEFAULT_CA_SET_DERDECODING = "DEFAULT value must not be set at cA in DER decoding";

    /**
    * Rules of extensibility.
    */
    private boolean fRulesOfExtensibility = false;

    /**
    * [Constructor]<BR>
    *
    * @param inObj [in] a data object.
    * @param inAsn1Dec [in] a ASN1 Decoder used for decoding process.
    * @exception ASN1DecodingException a decoding may fail.
    * @exception ASN1OutOfRangeException if the length or content is illegal.
    * @exception IllegalArgumentException if the inObj or inAsn1Dec is null.
     */
    public X509BasicConstraints(ASN1Object inObj, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {

        ASN1Sequence seq = new ASN1Sequence(inObj, inAsn1Dec);
        decodeInitialize(seq, inAsn1Dec);
    }

    /**
    * Constructor.<BR>
    *
    * @param inTLV [in] a data object.
    * @param inAsn1Dec [in] a ASN1 Decoder used for decoding process.
    * @exception ASN1DecodingException a decoding may fail.
    * @exception ASN1OutOfRangeException if the length or content is illegal.
    * @exception IllegalArgumentException if the inTLV is empty data\\(empty byte array,null\\), or inAsn1Dec is null.
     */
    public X509BasicConstraints(byte[] inTLV, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {

        ASN1Sequence seq = new ASN1Sequence(inTLV, inAsn1Dec);
        decodeInitialize(seq, inAsn1Dec);
    }

    /**
    * Constructor.<BR>
    *
    * Support of rule of extensibility.
    * @param inObj [in] a data object.
    * @param inAsn1Dec [in] a ASN1 Decoder used for decoding process.
    * @param inRulesOfExtensibility [in] Rules of Extensibility required at PKIX certificate parsing process.
    * @exception ASN1DecodingException a decoding may fail.
    * @exception ASN1OutOfRangeException if the length or content is illegal.
    * @exception IllegalArgumentException if the inObj or inAsn1Dec is null.
     */
    public X509BasicConstraints(ASN1Object inObj, ASN1Decoder inAsn1Dec, boolean inRulesOfExtensibility) throws ASN1DecodingException {
        
        // The flag is assigned before decoding because decodeInitialize reads it when it meets an
        // element that is neither cA nor pathLenConstraint.
        fRulesOfExtensibility = inRulesOfExtensibility;
        ASN1Sequence seq = new ASN1Sequence(inObj, inAsn1Dec);
        decodeInitialize(seq, inAsn1Dec);
    }

    /**
    * Constructor.<BR>
    *
    * Support of rule of extensibility.
    * @param inTLV [in] a data object.
    * @param inAsn1Dec [in] a ASN1 Decoder used for decoding process.
    * @param inRulesOfExtensibility [in] Rules of Extensibility required at PKIX certificate parsing process.
    * @exception ASN1DecodingException a decoding may fail.
    * @exception ASN1OutOfRangeException if the length or content is illegal.
    * @exception IllegalArgumentException if the inTLV is empty data\\(empty byte array,null\\), or inAsn1Dec is null.
     */
    public X509BasicConstraints(byte[] inTLV, ASN1Decoder inAsn1Dec, boolean inRulesOfExtensibility) throws ASN1DecodingException {

        // As in the other constructor with this flag, it must be set before decodeInitialize runs.
        fRulesOfExtensibility = inRulesOfExtensibility;
        ASN1Sequence seq = new ASN1Sequence(inTLV, inAsn1Dec);
        decodeInitialize(seq, inAsn1Dec);
    }

    /**
    * Indicates if BasicConstraints is used for CA or not.<BR>
    *
    * @return True if it is used.
     */
    public boolean isCa() {
        
        // fCA is never null after construction, because decodeInitialize sets it on every path
        // that returns normally and falls back to FALSE when cA is absent.
        return fCA.getBoolean();
    }

    /**
    * Returns path Length constraint.<BR>
    *
    * @return ASN1Integer.
     */
    public ASN1Integer getPathLenConstraint() {
        
        // Null when the encoding has no pathLenConstraint; decodeInitialize only sets it after cA
        // has decoded as TRUE.
        return fPathLenConstraint;
    }

    /**
    * Gets a string representation of BasicConstraints object.<BR>
    *
    * @return String of BasicConstraints object.
     */
    @Override
    public String toString() {

        StringBuffer oBuf = new StringBuffer();

        // BasicConstraints
        oBuf.append(EXTEN_NAME);
        oBuf.append(" ");
        oBuf.append("[");
        oBuf.append(X509Util.TOKEN_LINE_SEPARATOR);

        // CA
        oBuf.append("CA");
        oBuf.append(" ");
        oBuf.append(": ");
        oBuf.append(isCa());
        oBuf.append(X509Util.TOKEN_LINE_SEPARATOR);

        // PathLen
        oBuf.append("PathLen");
        oBuf.append(" ");
        oBuf.append(": ");
        // An absent path length leaves nothing after the "PathLen : " label. A value that
        // getInteger cannot return as an int is printed as a fixed marker instead of failing the
        // whole string.
        if (getPathLenConstraint() != null) {
            try {
                oBuf.append(getPathLenConstraint().getInteger());
            } catch (ASN1OutOfRangeException ex) {
                oBuf.append("Integer Out of Range");
            }
        }
        oBuf.append(X509Util.TOKEN_LINE_SEPARATOR);

        // BasicConstraints
        oBuf.append("]");
        oBuf.append(X509Util.TOKEN_LINE_SEPARATOR);

        return oBuf.toString();
    }

    /**
    * Decoding.<BR>
    *
    * @param inSeq [in] Sequence.
    * @param inAsn1Dec [in] a ASN1 Decoder used for decoding process.
    * @exception X509DecodingException when decoding is fail.
     */
    private void decodeInitialize(ASN1Sequence inSeq, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {

        // An empty SEQUENCE is valid and means cA FALSE with no path length; nothing is added as
        // an element, so the DEFAULT stays implicit.
        if (!inSeq.hasMoreElements()) {
            // if empty,set DEFAULT in cA
            fCA = new ASN1Boolean(DEFAULT_CA);
            return;
        }
        ASN1Object obj = inSeq.getNextElement();

        // cA   DEFAULT FALSE (BOOLEAN tag)
        if (obj.equalTag(1, (byte) 0)) {
            fCA = new ASN1Boolean(obj, inAsn1Dec);
            // Under a DER decoder an explicitly encoded FALSE is rejected, since a DEFAULT value
            // may not appear there; under any other decoder it is accepted and kept as an element.
            if (!checkCA(fCA, inAsn1Dec)) {
                throw new X509DecodingException(this, ERRMSG_DEFAULT_CA_SET_DERDECODING);
            } else {
                addElement(fCA);
            }
            // Clearing obj marks the first element as consumed, so the next step fetches a new
            // one. When cA was absent, obj still holds that first element and is tested as the
            // path length instead.
            obj = null;
        } else {
            // if don't exist,set DEFAULT
            fCA = new ASN1Boolean(DEFAULT_CA);
        }

        // pathLenConstraint   OPTIONAL (INTEGER tag)
        if (obj == null) {
            // Running out of elements after cA is normal, because the sequence held only cA; for
            // example, BOOLEAN TRUE alone gives a CA with no path length.
            try {
                obj = inSeq.getNextElement();
            } catch (NoSuchElementException ex) {
                return;
            }
        }
        if (obj.equalTag(2, (byte) 0)) {
            // A path length needs cA TRUE. A sequence holding only INTEGER 3 reaches here with the
            // default FALSE and is rejected, as is an explicit FALSE followed by an INTEGER under
            // BER.
            if (!fCA.getBoolean()) {
                throw new X509DecodingException("X509BasicContsraints:When CA is FALSE,PathLenConstraint exists");
            }
            fPathLenConstraint = new ASN1Integer(obj, inAsn1Dec);
            addElement(fPathLenConstraint);
        } else {
            // Check of Rules of extensibility.
            if (fRulesOfExtensibility) {
                // With extensibility on, an unknown element in this position is kept as a child
                // without further decoding; otherwise the decode fails.
                addElement(obj);
            } else {
                throw new X509DecodingException("X509BasicContsraints:Unknown element include");
            }
        }

        // Check of Rules of extensibility.
        while (inSeq.hasMoreElements()) {
            // Any element after the second is accepted only under extensibility; for example, cA,
            // pathLen and one extra element throw when the flag is false.
            if (fRulesOfExtensibility) {
                addElement(inSeq.getNextElement());
            } else {
                throw new X509DecodingException("X509BasicContsraints:Unknown element include");
            }
        }
    }

    /**
    * Checking of cA.<BR>
    *
    * @param inCA [in] cA
    * @param inDecoder [in] Decoder
    * @return False when DER decoding is False.
     */
    private boolean checkCA(ASN1Boolean inCA, ASN1Decoder inDecoder) {

        // DERDecodingとBERDecodingで処理が異なる
        if (inDecoder instanceof ASN1DERDecoder) {
            // DEFAULT値(FALSE)の明示はエラー
            boolean ca = inCA.getBoolean();

            // Only FALSE fails, and only for a DER decoder; TRUE, or any value under another
            // decoder, returns true.
            if (!ca) {
                return false;
            }

        }
        return true;
    }
}
