/*
 * Lazily decodes four CRL entry extensions from one X509CRLEntry and caches each result: reason
 * code, hold instruction code, invalidity date and certificate issuer. Each generate method checks
 * its slot in fIsGenerated and then fetches the raw value with the inherited getExtensionValue. If
 * the value is present, it reads a flag from isRulesOfExtensibility and passes the flag, the value
 * and a new ASN1DERDecoder to the matching extension class. A NullPointerException from those
 * helpers is turned into ASN1DecodingException.
 */
package jp.co.lorlalin.security.toolkit.util;

import java.security.cert.X509CRLEntry;

import jp.co.lorlalin.security.toolkit.asn1.ASN1DERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.x509.X509CertificateIssuer;
import jp.co.lorlalin.security.toolkit.x509.X509DecodingException;
import jp.co.lorlalin.security.toolkit.x509.X509HoldInstructionCode;
import jp.co.lorlalin.security.toolkit.x509.X509InvalidityDate;
import jp.co.lorlalin.security.toolkit.x509.X509ReasonCode;

public class X509CoreCRLEntryFactory extends X509CoreFactory {

    /**
     * Indices into fIsGenerated, one slot per extension. Adding an extension needs a new index and
     * a longer array.
     */
    private static final int REASON_CODE = 0;
    private static final int INSTRUCTION_CODE = 1;
    private static final int INVALIDITY_DATE = 2;
    private static final int CERTIFICATE_ISSUER = 3;

    private static final String INTERNAL_ERROR_MESSAGE_VALUE
                          = "InternalError -- Null getExtensionValue(field:fCRLEntry, CONSTANTS)";
    private static final String INTERNAL_ERROR_MESSAGE_RULE
                          = "InternalError -- Null isRulesOfExtensibility(field:fCRLEntry, CONSTANTS)";

    private X509CRLEntry fCRLEntry;

    /**
     * A slot is set only after its extension is decoded or found absent. A decoding exception
     * therefore leaves it false, and the next call retries.
     */
    private boolean[] fIsGenerated;

    private X509ReasonCode fReasonCode;
    private X509HoldInstructionCode fHoldInstructionCode;
    private X509InvalidityDate fInvalidityDate;
    private X509CertificateIssuer fCertificateIssuer;

    /**
     * Rejects null up front; no extension is read until a generate method is called.
     */
    public X509CoreCRLEntryFactory(X509CRLEntry inCrlEntry) {

        if (null == inCrlEntry) {

            throw new NullPointerException("Null X509CRLEntry(param:inCrlEntry)");
        }
        fCRLEntry = inCrlEntry;

        fIsGenerated = new boolean[4];
        for (int i = 0; i < fIsGenerated.length; i++) {

            fIsGenerated[i] = false;
        }
    }

    public X509ReasonCode generateX509ReasonCode() throws ASN1DecodingException,
                                                          X509DecodingException {

        if (fIsGenerated[REASON_CODE]) {

            return fReasonCode;
        }

        byte[] value = null;
        try {
            // reasonCode extension OID
            value
              = getExtensionValue(fCRLEntry, "2.5.29.21");

        } catch (NullPointerException npe) {

            throw new ASN1DecodingException(INTERNAL_ERROR_MESSAGE_VALUE);
        }

        // A null value means the extension is absent. The field stays null and the slot is still
        // marked, so null becomes the cached answer for later calls.
        if (null != value) {

            boolean isRule = false;
            try {
                isRule
                  = isRulesOfExtensibility(fCRLEntry, "2.5.29.21");

            } catch (NullPointerException npe) {

                throw new ASN1DecodingException(INTERNAL_ERROR_MESSAGE_RULE);
            }

            ASN1DERDecoder decoder = new ASN1DERDecoder();
            fReasonCode = new X509ReasonCode(value, decoder, isRule);
        }

        // Reached only when decoding didn't throw; exceptions from the X509ReasonCode constructor
        // propagate with the slot unset.
        fIsGenerated[REASON_CODE] = true;

        return fReasonCode;
    }

    public X509HoldInstructionCode generateX509HoldInstructionCode()
                                       throws ASN1DecodingException,X509DecodingException {

        if (fIsGenerated[INSTRUCTION_CODE]) {

            return fHoldInstructionCode;
        }

        byte[] value = null;
        try {
            // holdInstructionCode extension OID
            value
              = getExtensionValue(fCRLEntry, "2.5.29.23");

        } catch (NullPointerException npe) {

            throw new ASN1DecodingException(INTERNAL_ERROR_MESSAGE_VALUE);
        }

        if (null != value) {

            boolean isRule = false;
            try {
                isRule
                  = isRulesOfExtensibility(fCRLEntry, "2.5.29.23");

            } catch (NullPointerException npe) {

                throw new ASN1DecodingException(INTERNAL_ERROR_MESSAGE_RULE);
            }

            ASN1DERDecoder decoder = new ASN1DERDecoder();
            fHoldInstructionCode = new X509HoldInstructionCode(value, decoder, isRule);
        }

        fIsGenerated[INSTRUCTION_CODE] = true;

        return fHoldInstructionCode;
    }

    public X509InvalidityDate generateX509InvalidityDate() throws ASN1DecodingException,
                                                                  X509DecodingException {

        if (fIsGenerated[INVALIDITY_DATE]) {

            return fInvalidityDate;
        }

        byte[] value = null;
        try {
            // invalidityDate extension OID
            value
              = getExtensionValue(fCRLEntry, "2.5.29.24");

        } catch (NullPointerException npe) {

            throw new ASN1DecodingException(INTERNAL_ERROR_MESSAGE_VALUE);
        }

        if (null != value) {

            boolean isRule = false;
            try {
                isRule
                  = isRulesOfExtensibility(fCRLEntry, "2.5.29.24");

            } catch (NullPointerException npe) {

                throw new ASN1DecodingException(INTERNAL_ERROR_MESSAGE_RULE);
            }

            ASN1DERDecoder decoder = new ASN1DERDecoder();
            fInvalidityDate = new X509InvalidityDate(value, decoder, isRule);
        }

        fIsGenerated[INVALIDITY_DATE] = true;

        return fInvalidityDate;
    }

    public X509CertificateIssuer generateX509CertificateIssuer() throws ASN1DecodingException,
                                                                        X509DecodingException {

        if (fIsGenerated[CERTIFICATE_ISSUER]) {

            return fCertificateIssuer;
        }

        byte[] value = null;
        try {
            // certificateIssuer extension OID
            value
              = getExtensionValue(fCRLEntry, "2.5.29.29");

        } catch (NullPointerException npe) {

            throw new ASN1DecodingException(INTERNAL_ERROR_MESSAGE_VALUE);
        }

        // Unlike the other three extensions, the certificate issuer is built from the value and
        // decoder alone, without an isRulesOfExtensibility flag.
        if (null != value) {

            ASN1DERDecoder decoder = new ASN1DERDecoder();
            fCertificateIssuer = new X509CertificateIssuer(value, decoder);
        }

        fIsGenerated[CERTIFICATE_ISSUER] = true;

        return fCertificateIssuer;
    }
}
