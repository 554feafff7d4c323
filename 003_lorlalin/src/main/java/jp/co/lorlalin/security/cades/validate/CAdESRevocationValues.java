/*
 * Holds the revocation values of a CAdES signature, which are a list of CRLs plus OCSP and other
 * revocation data kept as raw encoded bytes. It converts them to and from a BER SEQUENCE of up to
 * three explicitly tagged fields. The byte-array constructor parses the sequence, checks the
 * element count and the tag order, and fills the three fields through private setters; the nested
 * CrlVals turns the [0] content into X.509 CRL objects. The public CRL methods add, count, get,
 * remove and overwrite entries in that list, and encode rebuilds the tagged sequence from
 * whichever fields are set. Every failure is logged through CAdESLogManager before its exception
 * is thrown.
 */
package jp.co.lorlalin.security.cades.validate;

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
import jp.co.lorlalin.security.cades.log.CAdESLogManager;
import jp.co.lorlalin.security.cades.util.CAdESUtil;
import jp.co.lorlalin.security.cades.validate.type.AbstractCAdESSequenceOf;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BEREncoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1EncodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Explicit;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Sequence;

/**
 * RevocationValuesデータクラス
 */
public class CAdESRevocationValues implements CAdESObject
{
	/*
		definition RevocationValue ::= SEQUENCE
		{
			crlVals						[ 0 ] EXPLICIT SEQUENCE OF CertificateList OPTIONAL,
			ocspVals					[ 1 ] EXPLICIT SEQUENCE OF BasicOCSPResponse OPTIONAL,
			otherRevVals				[ 2 ] EXPLICIT SEQUENCE OF OtherRevVal OPTIONAL
		}
	*/

	private static final String ERRMSG_01 = "RevocationValuesのdecodeに失敗しました";
	private static final String ERRMSG_02 = "RevocationValuesのencodeに失敗しました";
	private static final String ERRMSG_03 = "パラメータが不正です";
	private static final String ERRMSG_04 = "RevocationValuesの要素が未設定です";
	private static final String ERRMSG_05 = "crlValsの要素が未設定です";
	private static final String ERRMSG_06 = "RevocationValuesの要素数が不正です";
	private static final String ERRMSG_07 = "RevocationValuesの要素の並びが不正です";
	
	/**
	 * Context-specific tag numbers of the three optional fields, matched against each decoded
	 * element and reused when encode wraps each field.
	 */
	private static final int TAG_NUM_CRL_VALS = 0;
	private static final int TAG_NUM_OCSP_VALS = 1;
	private static final int TAG_NUM_OTHER_REV_VALS = 2;
	/**
	 * Positions of the fields in the definition, starting at 1 so that 0 can mean no element has
	 * been decoded yet; the constructor requires these to rise strictly.
	 */
	private static final int INDEX_OF_DEFINE_CRL_VALS = 1;
	private static final int INDEX_OF_DEFINE_OCSP_VALS = 2;
	private static final int INDEX_OF_DEFINE_OTHER_REV_VALS = 3;
	/**
	 * Allowed element counts for the outer sequence: at least one field and at most the three
	 * defined ones.
	 */
	private static final int SIZE_SEQ_MIN = 1;
	private static final int SIZE_SEQ_MAX = 3;
	
	/* 
	CRL List will be hold as a CrlVals sequence.
	*/
	private CrlVals m_oCrlVals;
	/* 
	OCSP List will be hold as a byte array.
	*/
	private byte[] m_bOcspVals;
	/* 
	OtherREvVal List will be hold as a byte array.
	*/
	private byte[] m_bOtherRevVals;
	
	// <SEQ OF CertificateList>
	private static class CrlVals extends AbstractCAdESSequenceOf<CRL>
	{
		private static final String CRLVALS_ERRMSG_01 = "X509CRLのデコードに失敗しました";
		private static final String CRLVALS_ERRMSG_02 = "X509CRLのエンードに失敗しました";
		
		/**
		 * Created lazily by getEncoder and then reused for every later call on the same CrlVals
		 * instance.
		 */
		private ASN1BEREncoder m_oEncoder;
		
		public CrlVals()
		{
			super();
		}
		/**
		 * Used by the decoding constructor with the value bytes of the [0] element.
		 */
		public CrlVals(byte[] bEncoded) throws CAdESValidateException, CAdESParameterException
		{
			super(bEncoded);
		}
		
		/**
		 * Converts one element's bytes into a CRL through the platform X.509 CertificateFactory;
		 * on failure the helper below always throws, so the null initial value is never returned.
		 */
		@Override
		protected CRL decodeComponent(byte[] bComponent) throws CAdESValidateException 
		{
			CRL oCert = null;
			try 
			{
				oCert = CertificateFactory.getInstance("X.509").generateCRL(new ByteArrayInputStream(bComponent));
			} 
			catch (GeneralSecurityException e) 
			{
				throwUnexpectedValidateException(e, CRLVALS_ERRMSG_01);
			}		
			return oCert;
		}
		
		/**
		 * Returns the bytes from X509CRL.getEncoded, so every CRL placed in the list must be an
		 * X509CRL instance.
		 */
		@Override
		protected byte[] encodeComponent(CRL oComponent) throws CAdESValidateException 
		{
			byte[] bEncoded = null;
			try
			{
				bEncoded = ((X509CRL)oComponent).getEncoded();
			}
			catch (GeneralSecurityException e) 
			{
				throwUnexpectedValidateException(e, CRLVALS_ERRMSG_02);
			}
			
			return bEncoded;
		}

		/**
		 * Returns one encoder per CrlVals instance, creating it on first use.
		 */
		@Override
		protected final ASN1BEREncoder getEncoder() 
		{
			if(m_oEncoder == null)
			{
				m_oEncoder = new ASN1BEREncoder();
			}
			return m_oEncoder;
		}
	
		/**
		 * Logs the cause at WARNING, wraps it in a CAdESValidateException with the given message,
		 * logs that at SEVERE, and always throws it, so callers never continue past this call.
		 */
		private void throwUnexpectedValidateException(Throwable oCause, String sErrMsg) throws CAdESValidateException
		{
			CAdESLogManager.getLogger().log(Level.WARNING, sErrMsg, oCause);
			CAdESValidateException ee = new CAdESValidateException(sErrMsg);
			ee.initCause(oCause);
			CAdESLogManager.getLogger().log(Level.SEVERE, sErrMsg, ee);
			throw ee;			
		}
	}
	
	/**
	 * All three fields stay null until addCRL is called, and encode fails until then.
	 */
	public CAdESRevocationValues(){}
	public CAdESRevocationValues(byte[] bEncoded)
		throws CAdESValidateException, CAdESParameterException
	{
		// A null argument, as judged by CAdESUtil.isNull, is a parameter error and is raised
		// before any decoding.
		if (CAdESUtil.isNull(bEncoded))
		{
			CAdESParameterException e = new CAdESParameterException(ERRMSG_03);
			CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_03, e);
			throw e;	
		}
				
		Exception oCatchedEx = null;
		try
		{		
			// The outer bytes must parse as a BER SEQUENCE; a parse failure raises
			// ASN1DecodingException, which is caught below and rewrapped.
			ASN1Sequence oRevVals = new ASN1Sequence(bEncoded, new ASN1BERDecoder());
			int nSize = oRevVals.size();
			
			// For example, a sequence with four elements fails here with ERRMSG_06 before any
			// element is read.
			if (CAdESUtil.isUnderXOverY((long)nSize, (long)SIZE_SEQ_MIN, (long)SIZE_SEQ_MAX))
			{
				CAdESValidateException e = new CAdESValidateException(ERRMSG_06);
				CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_06, e);	
				throw e;
			}
			
			ASN1Object asn1Obj = null;
			// Remembers the definition position of the last accepted field; each new field must
			// have a higher position, which enforces both order and uniqueness.
			int nLastDecodedIndex = 0;
			
			// An element whose tag number is none of 0, 1 or 2 matches no branch and is skipped
			// without error.
			for (int i=0; i<nSize; i++)
			{
				asn1Obj = oRevVals.elementAt(i);
				
				if(asn1Obj.equalTagNumber(TAG_NUM_CRL_VALS))
				{
					// Example: elements tagged [1] then [0] leave last index 2 against current
					// index 1, so validateOrderOfElement throws; two [0] elements fail the same
					// way because 1 >= 1.
					validateOrderOfElement(INDEX_OF_DEFINE_CRL_VALS, nLastDecodedIndex);
					nLastDecodedIndex = INDEX_OF_DEFINE_CRL_VALS;
						
					// CRL decoding errors inside CrlVals surface as CAdESValidateException
					// directly, not through the ASN1DecodingException catch below.
					byte[] bCrlVals = asn1Obj.getValue();
					CrlVals oCrlVals = new CrlVals(bCrlVals);
					setCrlVals(oCrlVals);
				}
				else if(asn1Obj.equalTagNumber(TAG_NUM_OCSP_VALS))
				{
					validateOrderOfElement(INDEX_OF_DEFINE_OCSP_VALS, nLastDecodedIndex);
					nLastDecodedIndex = INDEX_OF_DEFINE_OCSP_VALS;
					
					// OCSP content is kept as raw bytes without further parsing; encode later
					// requires these bytes to parse as a SEQUENCE.
					byte[] bOcspVals = asn1Obj.getValue();
					setOcspVals(bOcspVals);
				}
				else if(asn1Obj.equalTagNumber(TAG_NUM_OTHER_REV_VALS))
				{
					validateOrderOfElement(INDEX_OF_DEFINE_OTHER_REV_VALS, nLastDecodedIndex);
					nLastDecodedIndex = INDEX_OF_DEFINE_OTHER_REV_VALS;
					
					byte[] bOtherRevVals = asn1Obj.getValue();
					setOtherRevVals(bOtherRevVals);
				}
			}
		}
		catch(ASN1DecodingException e)
		{
			oCatchedEx = e;
		}
		
		// Decoding failures are logged at WARNING with their cause, then wrapped into a
		// CAdESValidateException with ERRMSG_01 that is itself logged at SEVERE and thrown.
		if(oCatchedEx != null)
		{
			Logger oLog = CAdESLogManager.getLogger();
			oLog.log(Level.WARNING, ERRMSG_01, oCatchedEx);
			CAdESValidateException ee = new CAdESValidateException(ERRMSG_01);
			ee.initCause(oCatchedEx);
			oLog.log(Level.SEVERE, ERRMSG_01, ee);
			throw ee;			
		}		
	}
	
	/**
	* Add CRL into attribute. 
	* If there is no previous crlVal in RevocationValues, 
	* add a new crlVal sequence with specified CRL.
	* <BR/>The value of parameter must be non-null.<BR/>
	*
	* Exception is thrown here according to the preconditions shown below.
	* @param oCRL It is given as the "certificate list".
	* @throws CAdESParameterException If a null value is given, this exception is thrown.
	*/
	public final void addCRL(CRL oCRL)
		throws CAdESParameterException
	{
		if(oCRL == null)
		{
			CAdESParameterException e = new CAdESParameterException(ERRMSG_03);
			CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_03, e);
			throw e;	
		}
		
		// The CRL list is created on first use, so a freshly constructed object gains a crlVals
		// field here.
		CrlVals oCrlVals = getCrlVals();
		if(oCrlVals == null)
		{
			oCrlVals = new CrlVals();
		}
		oCrlVals.add(oCRL);
		
		// Stores the new list only when none existed; an existing list was already updated in
		// place by add.
		if(getCrlVals() == null)
		{
			setCrlVals(oCrlVals);
		}
	}

	/**
	* Count the number of CRL which is under RevocationValues as crlVals sequence.
	* If there is no previous crlVal in RevocationValues, 0 will be returned.
	*
	* @return The number of CRL exists under RevocationValues.
	*/
	public final int countCRL()
	{
		// A null list and a list emptied by removeCRL both count as zero.
		if(getCrlVals() == null)
		{
			return 0;
		}
		
		return m_oCrlVals.size();
	}
	
	/**
	* Encode this object along with the BER encoding method.
	* Throws the exception if any fatal condition occurs during encode.
	* @return The byte array encoded under the BER coding rule.
	* @throws CAdESValidateException throw on an occurrence of an unexpected exception
	* @throws CAdESCallingSequenceException If this method was called before calling a setXxx() method.
	*/
	public final byte[] encode()
		throws CAdESValidateException, CAdESCallingSequenceException 
	{
		Exception oCatchedEx = null;
		byte[] bEncoded = null;
		
		try
		{
			CrlVals oCrlVals = getCrlVals();
			byte[] bOcspVals = getOcspVals();
			byte[] bOtherRevVals = getOtherRevVals();
			
			// Fails with CAdESCallingSequenceException when no field holds data; fields are then
			// emitted in tag order 0, 1, 2, the order the decoding constructor demands.
			checkEncodeSequence(oCrlVals, bOcspVals, bOtherRevVals);
			
			ASN1BERDecoder oBDec = new ASN1BERDecoder();
			ASN1Sequence oRevValsSeq = new ASN1Sequence();
			
			if(oCrlVals != null)
			{
				// The encoded CRL list is parsed back into an ASN1Sequence so it can be wrapped as
				// an explicit [0] element.
				ASN1Sequence oCrlValsSeq = new ASN1Sequence(oCrlVals.encode(), oBDec);
				ASN1Explicit oCrlValsImpl = new ASN1Explicit(oCrlValsSeq, TAG_NUM_CRL_VALS);
				oRevValsSeq.addElement(oCrlValsImpl);
			}
			
			if(bOcspVals != null)
			{
				// Raw OCSP bytes that do not parse as a SEQUENCE raise ASN1DecodingException here,
				// which is reported as an encoding failure.
				ASN1Sequence oOcspValsSeq = new ASN1Sequence(bOcspVals, oBDec);
				ASN1Explicit oOcspValsImpl = new ASN1Explicit(oOcspValsSeq, TAG_NUM_OCSP_VALS);
				oRevValsSeq.addElement(oOcspValsImpl);
			}
			
			if(bOtherRevVals != null)
			{
				ASN1Sequence oOtherRevValsSeq = new ASN1Sequence(bOtherRevVals, oBDec);
				ASN1Explicit oOtherRevValsImpl = new ASN1Explicit(oOtherRevValsSeq, TAG_NUM_OTHER_REV_VALS);
				oRevValsSeq.addElement(oOtherRevValsImpl);
			}
			
			bEncoded = oRevValsSeq.encode(new ASN1BEREncoder());
		}
		catch(ASN1DecodingException e)
		{
			oCatchedEx = e;
		}
		catch(ASN1EncodingException e)
		{
			oCatchedEx = e;
		}
		
		// Decoding and encoding failures both end in the same CAdESValidateException carrying
		// ERRMSG_02, logged at WARNING and then SEVERE.
		if (oCatchedEx != null)
		{
			CAdESLogManager.getLogger().log(Level.WARNING, ERRMSG_02, oCatchedEx);
			CAdESValidateException ee = new CAdESValidateException(ERRMSG_02);
			ee.initCause(oCatchedEx);
			CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_02, ee);
			throw ee;
		}
		
		return bEncoded;
	}
	
	/**
	* retrieve CRL by index below RevocationValues as crlVals sequence.
	* 
	* <BR/>The following parameters must be met to be non-null.<BR/>
	* - nIndex at this time, and greater than or equal to 0, and less than the number of crlVal in attribute<BR/>
	*
	* Exception is thrown here according to the preconditions shown below.
	* @param nIndex It means index in order specified. 
	*                      The specified value of parameter must be 0 or positive value.
	* @return The CRL specified by index.
	* @throws CAdESParameterException Throw this exception, 
	*                           if there was a problem with the parameter.
	*/
	public final CRL getCRL(int nIndex)
		throws CAdESParameterException
	{
		int nSize = countCRL();
		// The size check comes first so that an empty list never builds the range 0..-1; with
		// three CRLs, indices 0 to 2 pass and 3 or -1 is rejected.
		if(nSize < 1 || CAdESUtil.isUnderXOverY((long)nIndex, 0L, (long)(nSize-1)))
		{
			CAdESParameterException e = new CAdESParameterException(ERRMSG_03);
			CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_03, e);
			throw e;	
		}
		
		return getCrlVals().get(nIndex);
	}
	
	/**
	* Remove CRL by index below RevocationValues as crlVals sequence.
	* 
	* <BR/>The following parameters must be met to be non-null.<BR/>
	* - nIndex at this time, and greater than or equal to 0, and less than the number of crlVal in attribute<BR/>
	* 
	* Exception is thrown here according to the preconditions shown below.
	* @param nIndex It means index in order specified. 
	*                      The specified value of parameter must be 0 or positive value.
	* @return The CRL specified by index.
	* @throws CAdESParameterException Throw this exception, 
	*                           if there was a problem with the parameter.
	*/
	public final CRL removeCRL(int nIndex)
		throws CAdESParameterException
	{
		int nSize = countCRL();
		if(nSize < 1 || CAdESUtil.isUnderXOverY((long)nIndex, 0L, (long)(nSize-1)))
		{
			CAdESParameterException e = new CAdESParameterException(ERRMSG_03);
			CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_03, e);
			throw e;	
		}
		
		// Removing the last CRL leaves an empty list in place rather than null, so encode then
		// needs OCSP or other values to succeed.
		return getCrlVals().remove(nIndex);
	}
	
	/**
	* Overwrite CRL by index below RevocationValues as crlVals sequence.
	* 
	* <BR/>The following parameters must be met to be non-null.<BR/>
	* - nIndex at this time, and greater than or equal to 0, and less than the number of crlVal in attribute<BR/>
	* - The value of the new entity(:oCRL) must be non-null.<BR/>
	*
	* Exception is thrown here according to the preconditions shown below.
	* @param nIndex It means an index that applies. 
	*                      The specified value of parameter must be 0 or positive value.
	* @param oCRL An object by applied to the specified position is set.
	* @return The CRL object which had been set in the previous location.
	* @throws CAdESCallingSequenceException If crlVals has no element.
	* @throws CAdESParameterException Throw this exception, 
	*                           if there was a problem with the parameter.
	*/	
	public final CRL setCRL(int nIndex, CRL oCRL)
		throws CAdESCallingSequenceException, CAdESParameterException
	{
		int nSize = countCRL();
		// Unlike getCRL and removeCRL, an empty list is reported as a calling-sequence error,
		// before the index and null checks.
		if(nSize < 1)
		{
			CAdESCallingSequenceException e = new CAdESCallingSequenceException(ERRMSG_05);
			CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_05, e);
			throw e;
		}
		
		if(CAdESUtil.isNull(oCRL) || CAdESUtil.isUnderXOverY((long)nIndex, 0L, (long)(nSize-1)))
		{
			CAdESParameterException e = new CAdESParameterException(ERRMSG_03);
			CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_03, e);
			throw e;	
		}
		
		// Returns the CRL that was previously stored at the index.
		return getCrlVals().set(nIndex, oCRL);
	}
	
	private void checkEncodeSequence(CrlVals oCrlVals, byte[] bOcspVals, byte[] bOtherRevVals)
		throws CAdESCallingSequenceException
	{
		// A crlVals list counts as set only if it holds at least one CRL; any non-null OCSP or
		// other byte array counts regardless of its length.
		if((oCrlVals != null && oCrlVals.size() > 0)
			|| bOcspVals != null
			|| bOtherRevVals != null)
		{
			return;
		}
		
		CAdESCallingSequenceException e = new CAdESCallingSequenceException(ERRMSG_04);
		CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_04, e);
		throw e;
	}
	
	private CrlVals getCrlVals()
	{
		return m_oCrlVals;
	}
	
	private byte[] getOcspVals()
	{
		return m_bOcspVals;
	}
	
	private byte[] getOtherRevVals()
	{
		return m_bOtherRevVals;
	}
	
	private void setCrlVals(CrlVals oCrlVals)
	{
		m_oCrlVals = oCrlVals;
	}
	
	private void setOcspVals(byte[] bOcspVals)
	{
		m_bOcspVals = bOcspVals;
	}
	
	private void setOtherRevVals(byte[] bOtherRevVals)
	{
		m_bOtherRevVals = bOtherRevVals;
	}
	
	private void validateOrderOfElement(int nCurrentIndex, int nLastDecodedIndex) throws CAdESValidateException
	{
		// Throws when the current field's position is not greater than the last one, covering both
		// out-of-order and repeated fields; the first element always passes because the start
		// value is 0.
		if(nLastDecodedIndex >= nCurrentIndex)
		{
			CAdESValidateException ee = new CAdESValidateException(ERRMSG_07);
			CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_07, ee);
			throw ee;
		}
	}
}
