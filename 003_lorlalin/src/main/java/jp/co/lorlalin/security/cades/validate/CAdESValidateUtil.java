/*
 * Stateless helper. Its constructor is private, so it is used only through its static method,
 * which scans a signer's signed attributes for any of the three signing-certificate OIDs.
 */
package jp.co.lorlalin.security.cades.validate;

import jp.co.lorlalin.security.cades.CAdESParameterException;

/**
 * Validate utility class. 
 *
 */
public final class CAdESValidateUtil {

    /**
     * Determine whether there is a signing certificate attribute.
     * <p>
     * Check for the existence of the OID of SigningCertificate [1.2.840.113549.1.9.16.2.12],
     * SigningCertificateV2 [1.2.840.113549.1.9.16.2.47]
     * or OtherSigningCertificate [1.2.840.113549.1.9.16.2.19] in the signed attributes.
     * 
     * @param  oSignerInfo  SignerInfo.
     *
     * @return  True, if either can be confirmed, otherwise false.
     *
     * @throws  CAdESParameterException  If there is an illegal argument. 
     */
    public static boolean existSigningCertificate(CAdESSignerInfoInterface oSignerInfo) throws CAdESParameterException {

        /** Get SignedAttrs field */
        CAdESSignedAttributes oSigAttrs = oSignerInfo.getSignedAttrs();
        String sOID = null;

        /** Look for the OID of SigningCertificate, SigningCertificateV2 or OtherSigningCertificate */
        if (oSigAttrs != null) {
            // The size is read once, before the loop, and each attribute's type OID is compared in
            // index order.
            int nSize = oSigAttrs.size();
            for (int i = 0; i < nSize; i++) {
                sOID = oSigAttrs.get(i).getAttrTypeOIDString();
                // For digit-and-dot strings equalsIgnoreCase behaves like equals. The ...2.12 and
                // ...2.47 strings match those used by CAdESSigningCertificateAttribute and
                // CAdESSigningCertificateV2Attribute, and ...2.19 is OtherSigningCertificate.
                if (sOID.equalsIgnoreCase("1.2.840.113549.1.9.16.2.12")
                        || sOID.equalsIgnoreCase("1.2.840.113549.1.9.16.2.47")
                        || sOID.equalsIgnoreCase("1.2.840.113549.1.9.16.2.19")) {
                    // The first match ends the scan. For example, with signed attributes
                    // [content-type, signingCertificateV2], the method returns true at index 1
                    // without looking further.
                    return true;
                }
            }
        }
        // Reached when there are no signed attributes at all, or when none of them carries one of
        // the three OIDs.
        return false;
    }

    /**
     * Private constructor. <br>
     *
     */
    private CAdESValidateUtil() {
    }
}
