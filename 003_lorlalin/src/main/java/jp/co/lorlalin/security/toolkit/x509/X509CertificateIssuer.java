/*
 * Decodes a CertificateIssuer exactly as GeneralNames through the superclass and adds a readable
 * rendering. toString first uses changeToList to turn the names into a list of two-element vectors
 * holding the type name and the value. It then prints one bracketed GeneralName block per entry,
 * in element order.
 */
package jp.co.lorlalin.security.toolkit.x509;

import java.util.Vector;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Util;

/**
* Certificate Issuer.<BR>
* <pre>
*
*              Schema Definition
*
* CertificateIssuer ::= GeneralNames
*
*</pre>
 * @see X509GeneralNames
 */
public class X509CertificateIssuer extends X509GeneralNames {

    /**
    * Extension Name.
    */
    private static final String EXTEN_NAME = "CertificateIssuer";

    /**
    * Constructor.<BR>
    *
    * @param inObj [in] a data object.
    * @param inAsn1Dec [in] a ASN1 Decoder used for decoding process.
    * @exception ASN1DecodingException a decoding may fail.
    * @exception ASN1OutOfRangeException if the length or content is illegal.
    * @exception IllegalArgumentException if the inObj or inAsn1Dec is null.
     */
    public X509CertificateIssuer(ASN1Object inObj, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
        
        super(inObj, inAsn1Dec);
    }

    /**
    * Constructor.<BR>
    *
    * @param inTLV [in] a data object.
    * @param inAsn1Dec [in] a ASN1 Decoder used for decoding process.
    *
    * @exception ASN1DecodingException a decoding may fail.
    * @exception ASN1OutOfRangeException if the length or content is illegal.
    * @exception IllegalArgumentException if inTLV is empty data(empty byte array,null), or inAsn1Dec is null.
     */
    public X509CertificateIssuer(byte[] inTLV, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
        super(inTLV, inAsn1Dec);
    }

    /**
    * Gets a string representation of CertificateIssuer object.<BR>
    *
    * @return String of CertificateIssuer object.
     */
    @Override
    public String toString() {

        StringBuffer oBuf = new StringBuffer();

        // Each entry of vec is a Vector whose element 0 is the type name and whose element 1 is
        // the value text built by changeToList.
        Vector vec = changeToList(this);

        int nSize = vec.size();
        for (int h = 0; h < nSize; h++) {

            Vector name = (Vector) vec.elementAt(h);
            oBuf.append("GeneralName");
            oBuf.append("[");
            oBuf.append(X509Util.TOKEN_LINE_SEPARATOR);

            oBuf.append("    ");
            oBuf.append(name.elementAt(0));
            oBuf.append(": ");
            oBuf.append(name.elementAt(1));
            oBuf.append(X509Util.TOKEN_LINE_SEPARATOR);

            // This prints only four spaces before the line separator, which leaves an indented
            // blank line inside each block.
            oBuf.append("    ");
            oBuf.append(X509Util.TOKEN_LINE_SEPARATOR);

            oBuf.append("    ");
            oBuf.append("]");
            oBuf.append(X509Util.TOKEN_LINE_SEPARATOR);
            // Two separators end each block, so consecutive names are separated by an empty line.
            oBuf.append(X509Util.TOKEN_LINE_SEPARATOR);
        }
        return oBuf.toString();
    }

    /**
    * Change to Vector List.<BR>
    *
    * @param ingns [in] X509GeneralNames object.
    * @return List in which information of GeneralName was able to put together for each type.
     */
    private Vector changeToList(X509GeneralNames ingns) {

        int nSize = ingns.size();
        // Sized to the name count, since exactly one entry is added per name and element order is
        // kept.
        Vector vec = new Vector(nSize);

        for (int i = 0; i < nSize; i++) {

            // The cast requires every element of ingns to be an X509GeneralName.
            X509GeneralName gn = (X509GeneralName) ingns.elementAt(i);

            // 情報を格納
            Vector typeValue = new Vector(2);

            Integer nType = new Integer(gn.getType());
            String sType = gn.getTypeName();
            String sData = "";

            // 各々の型を調査: otherName(0), x400Address(3), ediPartyName(5) は16進ダンプ
            if ((nType.intValue() == 0) ||
                (nType.intValue() == 3) ||
                (nType.intValue() == 5)) {

                // A copy of the encoded bytes is dumped, and the leading separator makes the hex
                // dump start on its own line under the "type: " prefix.
                byte[] bCloneData = ASN1Util.arraycopy(gn.getBytes());
                sData = X509Util.TOKEN_LINE_SEPARATOR + X509Util.hexDump(bCloneData);

                typeValue.addElement(sType);
                typeValue.addElement(sData);
            } else {
                // All other type numbers are shown through the name's own getString text.
                sData = gn.getString();
                typeValue.addElement(sType);
                typeValue.addElement(sData);
            }

            // 情報(typeValue)をvecに格納
            vec.addElement(typeValue);
        }
        return vec;
    }
}
