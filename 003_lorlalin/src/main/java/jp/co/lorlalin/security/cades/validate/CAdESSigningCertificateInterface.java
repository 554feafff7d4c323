package jp.co.lorlalin.security.cades.validate;

import jp.co.lorlalin.security.cades.CAdESParameterException;

/**
 * SigningCertificate Interface.
 * <p>
 * This interface describes functionality required for SigningCertificate class.
 <pre>
 id-aa-signingCertificate OBJECT IDENTIFIER ::= { iso(1) member-body(2) us(840) rsadsi(113549) pkcs(1)
                                                pkcs-9(9) smime(16) id-aa(2) 12 }

 SigningCertificate ::= SEQUENCE {
                              certs        SEQUENCE OF ESSCertID,
                              policies     SEQUENCE OF PolicyInformation OPTIONAL }
                              ::= ESSCertID = SEQUENCE {
                              certHash                 Hash,
                              issuerSerial             IssuerSerial OPTIONAL }
 </pre>
 *
 * @param  <T>  CertID type.
 */
public interface CAdESSigningCertificateInterface<T extends CAdESCertIDInterface> extends CAdESObject {

    /**
     * Get count of certId.
     *
     * @return  Count of certId.
     */
    public int countCertID();

    /**
     * Get certId.
     *
     * @param  nIndex  Zero origin index number of certId.
     *
     * @return  certId.
     *
     * @throws CAdESParameterException  If the nIndex is incorrect.
     */
    public T getCertID(int nIndex) throws CAdESParameterException;
}
