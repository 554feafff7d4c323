package jp.co.lorlalin.security.cades.validate;

import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;

/**
 * Interface is SignerInfo class.
 * <p>
 * This interface describes functionality required for SignerInfo class.
 * 
 */
public interface CAdESSignerInfoInterface extends CAdESObject {

    /** CAdES Basic Electronic Signature */
    public static final int FORM_ES_BES = 1;
    /** CAdES Explicit Policy-based Electronic Signature */
    public static final int FORM_ES_EPES = 2;
    /** CAdES Electronic Signature with Time */
    public static final int FORM_ES_T = 3;
    /** CAdES Electronic Signature with Complete validation data references */
    public static final int FORM_ES_C = 4;
    /** CAdES eXtended Electronic Signature Type 1 */
    public static final int FORM_ES_X_TYPE1 = 5;
    /** CAdES eXtended Electronic Signature Type 2 */
    public static final int FORM_ES_X_TYPE2 = 7;
    /** CAdES eXtended Electronic Signature Type 1 and Type 2 */
    public static final int FORM_ES_X_TYPE1_TYPE2 = 11;
    /** CAdES eXtended Long Electronic Signature */
    public static final int FORM_ES_X_LONG = 9;
    /** CAdES eXtended Long Electronic Signature Type 1 */
    public static final int FORM_ES_X_LONG_TYPE1 = 6;
    /** CAdES eXtended Long Electronic Signature Type 2 */
    public static final int FORM_ES_X_LONG_TYPE2 = 8;
    /** CAdES eXtended Long Electronic Signature Type 1 and Type 2 */
    public static final int FORM_ES_X_LONG_TYPE1_TYPE2 = 12;
    /** CAdES Archive Electronic Signature */
    public static final int FORM_ES_A = 10;

    /**
     * Get  SignedAttrs field.
     *
     * @return Attribute information.
     */
    public CAdESSignedAttributes getSignedAttrs();

    /**
     * Get  UnsignedAttrs field.
     *
     * @return Unsigned attribute information.
     */
    public CAdESUnsignedAttributes getUnsignedAttrs();

    /**
     * Get  version field.
     *
     * @return version value.
     */
    public CAdESVersion getVersion();

    /**
     * Get SID field of SignerInfo class.
     * 
     * @return SID.
     */
    public CAdESSignerIdentifier getSid();

    /**
     * Get  digestAlgorithm field.
     *
     * @return Hash algorithm ID
     */
    public CAdESDigestAlgorithmIdentifier getDigestAlgorithm();

    /**
     * Get  SignatureAlgorithm field.
     *
     * @return Signature value algorithm ID
     */
    public CAdESSignatureAlgorithmIdentifier getSignatureAlgorithm();

    /**
     * Get the digital signature.
     *
     * @return Digital signature
     */
    public CAdESSignatureValue getSignature();

    /**
     * Set SignedAttrs field value.
     *
     * @param oSignedAttrs SignedAttrs field value.
     *
     * @throws CAdESParameterException If oSignedAttrs is null.
     */
    public void setSignedAttrs(CAdESSignedAttributes oSignedAttrs) throws CAdESParameterException;

    /**
     * Set UnsignedAttrs field value.
     *
     * @param oUnsignedAttrs UnsignedAttrs field value.
     *
     * @throws CAdESParameterException If oUnsignedAttrs is null.
     */
    public void setUnsignedAttrs(CAdESUnsignedAttributes oUnsignedAttrs) throws CAdESParameterException;

    /**
     * Returns CAdES signature format information of CAdES signature targeted by it self.
     *
     * @return  A format of CAdES signature.
     * @see #FORM_ES_A
     * @see #FORM_ES_BES
     * @see #FORM_ES_C
     * @see #FORM_ES_EPES
     * @see #FORM_ES_T
     * @see #FORM_ES_X_LONG
     * @see #FORM_ES_X_LONG_TYPE1
     * @see #FORM_ES_X_LONG_TYPE2
     * @see #FORM_ES_X_LONG_TYPE1_TYPE2
     * @see #FORM_ES_X_TYPE1
     * @see #FORM_ES_X_TYPE2
     * @see #FORM_ES_X_TYPE1_TYPE2
     * @throws CAdESValidateException If not Encoded.
     * @throws CAdESParameterException If attribute data is unnecessary.
     */
    public int getCAdESForm() throws CAdESValidateException, CAdESParameterException;
}
