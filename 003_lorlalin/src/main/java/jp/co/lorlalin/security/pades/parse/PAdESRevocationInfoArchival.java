/*
 * Reads and writes a BER SEQUENCE of up to three optional, explicitly tagged parts: [0] a sequence
 * of CRLs, [1] OCSP values and [2] other revocation values. The byte constructor parses the
 * sequence and checks its element count. It also checks that the tags come in ascending order with
 * no repeats. The CRLs are stored as a Crl list, while the other two parts are kept as raw inner
 * bytes. addCRL, getCRL, setCRL and removeCRL work on that list, and encode rebuilds the sequence
 * from the three stored fields, always in tag order 0, 1, 2.
 */
package jp.co.lorlalin.security.pades.parse;

import java.io.ByteArrayInputStream;
import java.security.GeneralSecurityException;
import java.security.cert.CRL;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.cades.CAdESCallingSequenceException;
import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;
import jp.co.lorlalin.security.cades.validate.CAdESObject;
import jp.co.lorlalin.security.cades.validate.type.AbstractCAdESSequenceOf;
import jp.co.lorlalin.security.pades.log.PAdESLogManager;
import jp.co.lorlalin.security.pades.util.PAdESUtil;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BEREncoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Explicit;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Sequence;

public class PAdESRevocationInfoArchival implements CAdESObject{
	private static final String ERRMSG_01 = "RevocationInfoArchivalのdecodeに失敗しました";
	private static final String ERRMSG_02 = "RevocationInfoArchivalのencodeに失敗しました";
	private static final String ERRMSG_03 = "パラメータが不正です";
	private static final String ERRMSG_05 = "RevocationInfoArchival.crlの要素が未設定です";
	private static final String ERRMSG_06 = "RevocationInfoArchivalの要素数が不正です";
	private static final String ERRMSG_07 = "RevocationInfoArchivalの要素の並びが不正です";

	/**
	 * Each tag's position in the required order is its tag number plus one, so the starting value
	 * 0 of nLastDecodedIndex in the constructor is below all of them.
	 */
	private static final int INDEX_OF_DEFINE_CRL_VALS = 1;
	private static final int INDEX_OF_DEFINE_OCSP_VALS = 2;
	private static final int INDEX_OF_DEFINE_OTHER_REV_VALS = 3;

	/**
	 * Bounds on the number of elements in a parsed sequence; zero is allowed, so an empty SEQUENCE
	 * decodes to an object with all three parts unset.
	 */
	private static final int SIZE_SEQ_MAX = 3;
	private static final int SIZE_SEQ_MIN = 0;

	private static final int TAG_NUM_CRL_VALS = 0;
	private static final int TAG_NUM_OCSP_VALS = 1;
	private static final int TAG_NUM_OTHER_REV_VALS = 2;

	/**
	 * Content of the [1] element as read, or null; encode re-parses it as a SEQUENCE, so it must
	 * hold a complete SEQUENCE encoding.
	 */
	private byte[] m_bOcspVals;

	private byte[] m_bOtherRevVals;

	/**
	 * Null until a [0] element is decoded or addCRL is first called; countCRL and the index
	 * methods treat null as zero CRLs.
	 */
	private PAdESRevocationInfoArchival.Crl m_oCrlVals;
	/**
	 * Sequence of CRLs whose two component hooks convert between each element's bytes and a CRL
	 * object using the platform X.509 CertificateFactory.
	 */
	static class Crl extends AbstractCAdESSequenceOf<CRL>{
		private static final String CRLVALS_ERRMSG_01 = "X509CRLのデコードに失敗しました";
		private static final String CRLVALS_ERRMSG_02 = "X509CRLのエンードに失敗しました";

		private ASN1BEREncoder m_oEncoder;
		public Crl(){}
		public Crl(byte[] bEncoded) throws CAdESValidateException, CAdESParameterException{
			super(bEncoded);
		}

		@Override
		protected CRL decodeComponent(byte[] bComponent) throws CAdESValidateException{
			CRL oCRL = null;

			try{
				oCRL = CertificateFactory.getInstance("X.509")
						.generateCRL(new ByteArrayInputStream(bComponent));
			}catch(GeneralSecurityException e){
				throwUnexpectedValidateException(e, CRLVALS_ERRMSG_01);
			}

			return oCRL;
		}

		/**
		 * The component must be an X509CRL because of the cast; an encoding failure is rethrown
		 * through the same helper.
		 */
		protected byte[] encodeComponent(CRL oComponent)
				throws CAdESValidateException{
			byte[] bEncoded = (byte[])null;
			try{
				bEncoded = ((X509CRL)oComponent).getEncoded();
			}catch(GeneralSecurityException e){
				throwUnexpectedValidateException(e, CRLVALS_ERRMSG_02);
			}

			return bEncoded;
		}

        @Override
        final protected ASN1BEREncoder getEncoder(){
            if(m_oEncoder == null){
                m_oEncoder = new ASN1BEREncoder();
            }

            return m_oEncoder;
        }

	    /**
	     * Always throws: logs the cause at WARNING, attaches it as the cause of a new
	     * CAdESValidateException, logs that at SEVERE and throws it.
	     */
	    private void throwUnexpectedValidateException(Throwable oCause, String sErrMsg)
	            throws CAdESValidateException{

	        PAdESLogManager.getLogger().log(Level.WARNING, sErrMsg, oCause);

	        CAdESValidateException ee = new CAdESValidateException(sErrMsg);
	        ee.initCause(oCause);
	        PAdESLogManager.getLogger().log(Level.SEVERE, sErrMsg, ee);
	        throw ee;
	    }
	}

	public PAdESRevocationInfoArchival(){}

	/**
	 * Null input is rejected with CAdESParameterException before any parsing starts.
	 */
	public PAdESRevocationInfoArchival(byte[] bEncoded) throws CAdESValidateException, CAdESParameterException{
		if(PAdESUtil.isNull(bEncoded)){
			CAdESParameterException e = new CAdESParameterException(ERRMSG_03);
			PAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_03, e);
			throw e;
		}

		ASN1Sequence oRevVals;

		// Toolkit decoding errors are held here and turned into a CAdESValidateException with
		// ERRMSG_01 after the try block, with both the cause and the wrapper logged.
		Exception oCatchedEx = null;
		try{
			oRevVals = new ASN1Sequence(bEncoded, new ASN1BERDecoder());

			int nSize = oRevVals.size();
			// Rejects a sequence whose element count falls outside SIZE_SEQ_MIN..SIZE_SEQ_MAX, as
			// judged by PAdESUtil.isUnderXOverY.
			if(PAdESUtil.isUnderXOverY(nSize, SIZE_SEQ_MIN, SIZE_SEQ_MAX)){
				CAdESValidateException e = new CAdESValidateException(ERRMSG_06);
				PAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_06, e);
				throw e;
			}

			ASN1Object asn1Obj = (ASN1Object)null;
			// Order index of the last part stored; 0 means none yet.
			int nLastDecodedIndex = 0;

			for(int i = 0; i < nSize; i++){
				asn1Obj = oRevVals.elementAt(i);
				// Each known tag must have a larger order index than the previous one. For
				// example, [0],[2] is accepted (1 then 3), [1],[0] fails (2 >= 1) and a repeated
				// [0] fails (1 >= 1). An element with any other tag number matches no branch and
				// is neither stored nor counted for the order.
				if(asn1Obj.equalTagNumber(TAG_NUM_CRL_VALS)){
					validateOrderOfElement(INDEX_OF_DEFINE_CRL_VALS, nLastDecodedIndex);
					nLastDecodedIndex = INDEX_OF_DEFINE_CRL_VALS;

					// getValue gives the content inside the explicit tag, which is the inner
					// SEQUENCE of CRLs handed to Crl for element-by-element decoding.
					byte[] bCrlVals = asn1Obj.getValue();
					PAdESRevocationInfoArchival.Crl oCrlVals = new PAdESRevocationInfoArchival.Crl(bCrlVals);
					setCrlVals(oCrlVals);

				}else if(asn1Obj.equalTagNumber(TAG_NUM_OCSP_VALS)){
					validateOrderOfElement(INDEX_OF_DEFINE_OCSP_VALS, nLastDecodedIndex);
					nLastDecodedIndex = INDEX_OF_DEFINE_OCSP_VALS;

					// Kept as undecoded bytes; nothing checks their content until encode parses
					// them again.
					byte[] bOcspVals = asn1Obj.getValue();
					setOcspVals(bOcspVals);

				}else if(asn1Obj.equalTagNumber(TAG_NUM_OTHER_REV_VALS)){
					validateOrderOfElement(INDEX_OF_DEFINE_OTHER_REV_VALS, nLastDecodedIndex);
					nLastDecodedIndex = INDEX_OF_DEFINE_OTHER_REV_VALS;

					byte[] bOtherRevVals = asn1Obj.getValue();
					setOtherRevVals(bOtherRevVals);
				}
			}
		}catch(ASN1DecodingException e){
			oCatchedEx = e;
		}
		// decodeに失敗
		if(oCatchedEx != null){
			Logger oLog = PAdESLogManager.getLogger();

			oLog.log(Level.WARNING, ERRMSG_01, oCatchedEx);

			CAdESValidateException ee = new CAdESValidateException(ERRMSG_01);
			ee.initCause(oCatchedEx);
			oLog.log(Level.SEVERE, ERRMSG_01, ee);
			throw ee;
		}
	}

	/**
	 * Null is rejected. On the first call a new Crl is created and stored only after the CRL has
	 * been added to it; later calls append to the existing list in place.
	 */
	public final void addCRL(CRL oCRL) throws CAdESParameterException{
		if(oCRL == null){
			CAdESParameterException e = new CAdESParameterException(ERRMSG_03);
			PAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_03, e);
			throw e;
		}

		PAdESRevocationInfoArchival.Crl oCrlVals = getCrlVals();
		if(oCrlVals == null){
			oCrlVals = new PAdESRevocationInfoArchival.Crl();
		}

		oCrlVals.add(oCRL);

		if(getCrlVals() == null){
			setCrlVals(oCrlVals);
		}
	}

	/**
	 * Returns 0 both when no CRL part exists and when the list has been emptied by removeCRL.
	 */
	public final int countCRL(){
		if(getCrlVals() == null){
		    return 0;
		}

		return this.m_oCrlVals.size();
	}

	/**
	 * Present parts are always written in tag order 0, 1, 2, matching the order the byte
	 * constructor accepts; with none set, an empty SEQUENCE is produced.
	 */
	public final byte[] encode() throws CAdESValidateException, CAdESCallingSequenceException{
		byte[] bEncoded = (byte[])null;

		PAdESRevocationInfoArchival.Crl oCrlVals = getCrlVals();
		byte[] bOcspVals = getOcspVals();
		byte[] bOtherRevVals = getOtherRevVals();

		checkEncodeSequence(oCrlVals, bOcspVals, bOtherRevVals);

		ASN1BERDecoder oBDec = new ASN1BERDecoder();
		ASN1Sequence oRevValsSeq = new ASN1Sequence();

		byte[] bCrlVals = (byte[])null;
		if(oCrlVals != null){
			// The CRL list is encoded outside the try, so its exceptions reach the caller
			// unwrapped.
			bCrlVals = oCrlVals.encode();
		}

		try{
			if(bCrlVals != null){
				// Each part's bytes are parsed back into a SEQUENCE so that it can be wrapped in
				// an explicit tag. Any failure here, including malformed stored OCSP or other
				// bytes, becomes a CAdESValidateException with ERRMSG_02.
				ASN1Sequence oCrlValsSeq = new ASN1Sequence(bCrlVals, oBDec);
				ASN1Explicit oCrlValsImpl = new ASN1Explicit(oCrlValsSeq, TAG_NUM_CRL_VALS);
				oRevValsSeq.addElement(oCrlValsImpl);
			}
			if(bOcspVals != null){
				ASN1Sequence oOcspValsSeq = new ASN1Sequence(bOcspVals, oBDec);
				ASN1Explicit oOcspValsImpl = new ASN1Explicit(oOcspValsSeq, TAG_NUM_OCSP_VALS);
				oRevValsSeq.addElement(oOcspValsImpl);
			}
			if(bOtherRevVals != null){
				ASN1Sequence oOtherRevValsSeq = new ASN1Sequence(bOtherRevVals, oBDec);
				ASN1Explicit oOtherRevValsImpl = new ASN1Explicit(oOtherRevValsSeq, TAG_NUM_OTHER_REV_VALS);
				oRevValsSeq.addElement(oOtherRevValsImpl);
			}

			bEncoded = oRevValsSeq.encode(new ASN1BEREncoder());
		}catch(Exception e){
			PAdESLogManager.getLogger().log(Level.WARNING, ERRMSG_02, e);

			CAdESValidateException ee
			     = new CAdESValidateException(ERRMSG_02);
			ee.initCause(e);
			PAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_02, ee);
			throw ee;
		}

		return bEncoded;
	}

	/**
	 * The index must pass the range check against 0..size-1, and with no CRLs every index is
	 * rejected. For example, with two CRLs index 1 is returned and index 2 throws
	 * CAdESParameterException.
	 */
	public final CRL getCRL(int nIndex) throws CAdESParameterException{
		int nSize = countCRL();
		if((nSize >= 1)
		     && (!PAdESUtil.isUnderXOverY(nIndex, 0L, (nSize - 1)))){
			return getCrlVals()
					.get(nIndex);
		}

		CAdESParameterException e =
		        new CAdESParameterException(ERRMSG_03);
		PAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_03, e);
		throw e;
	}

    /**
     * Uses the same index rule as getCRL; removing the last CRL leaves an empty list in place
     * rather than clearing the field.
     */
    public final CRL removeCRL(int nIndex) throws CAdESParameterException{
        int nSize = countCRL();
        if((nSize >= 1)
             && (!PAdESUtil.isUnderXOverY(nIndex, 0L, (nSize - 1)))){
            return getCrlVals()
                    .remove(nIndex);
        }

        CAdESParameterException e =
                new CAdESParameterException(ERRMSG_03);
        PAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_03, e);
        throw e;
    }


	/**
	 * Having no CRLs is reported as a CAdESCallingSequenceException, since there is nothing to
	 * replace. A null CRL or an out-of-range index then gives CAdESParameterException. Otherwise
	 * it returns whatever the list's set returns.
	 */
	public final CRL setCRL(int nIndex, CRL oCRL) throws CAdESCallingSequenceException, CAdESParameterException{
		int nSize = countCRL();
		// CRLが一つも存在しない場合
		if(nSize < 1){
			CAdESCallingSequenceException e =
		            new CAdESCallingSequenceException(ERRMSG_05);
		    PAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_05, e);
		    throw e;
		}
		// CRLまたはindexが不正な場合
		if(PAdESUtil.isNull(oCRL)
		     || (PAdESUtil.isUnderXOverY(nIndex, 0L, (nSize - 1)))){
			CAdESParameterException e
			     = new CAdESParameterException(ERRMSG_03);
			PAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_03, e);
			throw e;
		}

		return getCrlVals().set(nIndex, oCRL);
	}

	private void checkEncodeSequence(PAdESRevocationInfoArchival.Crl oCrlVals, byte[] bOcspVals, byte[] bOtherRevVals)
			throws CAdESCallingSequenceException{
		// crlVals、OcspVals、OtherRevValsは可変（必須としない）
	}

	private PAdESRevocationInfoArchival.Crl getCrlVals(){
		return this.m_oCrlVals;
	}

	private byte[] getOcspVals(){
		return this.m_bOcspVals;
	}

	private byte[] getOtherRevVals(){
		return this.m_bOtherRevVals;
	}

	private void setCrlVals(PAdESRevocationInfoArchival.Crl oCrlVals){
		this.m_oCrlVals = oCrlVals;
	}

	private void setOcspVals(byte[] bOcspVals){
		this.m_bOcspVals = bOcspVals;
	}

	private void setOtherRevVals(byte[] bOtherRevVals){
		this.m_bOtherRevVals = bOtherRevVals;
	}

	/**
	 * Throws unless the current part's order index is strictly greater than the last one, which
	 * catches both out-of-order and repeated parts.
	 */
	private void validateOrderOfElement(int nCurrentIndex, int nLastDecodedIndex)
			throws CAdESValidateException{
		if(nLastDecodedIndex >= nCurrentIndex){
			CAdESValidateException ee = new CAdESValidateException(ERRMSG_07);
			PAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_07, ee);
			throw ee;
		}
	}
}
