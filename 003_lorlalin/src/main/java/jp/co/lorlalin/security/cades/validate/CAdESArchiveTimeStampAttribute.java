/*
 * Restricts the timestamp attribute base to the two attribute type OIDs held in the constants
 * named after RFC 5126 and RFC 3126, and rejects any other type. The check covers both
 * construction from an OID and construction from encoded bytes. It runs after the base
 * constructor, so CAdESAttribute has already processed the OID or encoding before the type is
 * tested.
 */
package jp.co.lorlalin.security.cades.validate;

import java.util.logging.Level;

import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;
import jp.co.lorlalin.security.cades.log.CAdESLogManager;

/**
 * 
 * ArchiveTimeStamp属性を扱うクラスです。
 *
 * 
 */
public class CAdESArchiveTimeStampAttribute extends AbstractCAdESTimeStampAttribute
{
	/** OID：ATS_RFC5126 */
	private static final String OID_ATS_RFC5126 = "1.2.840.113549.1.9.16.2.48";
	/** OID：ATS_RFC3126 */
	private static final String OID_ATS_RFC3126 = "1.2.840.113549.1.9.16.2.27";
	
	/** "指定されたAttributeはArchiveTimeStampではありません" */
	private final static String ERRMSG_01 = "指定されたAttributeはArchiveTimeStampではありません";
	
	/**
	 * 
	 * 初期化を伴うコンストラクタです。
	 * 
	 * 
	 * @param sArchiveTimeStampOID	ArchiveTimeStamp属性識別OID
	 * 								（"1.2.840.113549.1.9.16.2.48"または"1.2.840.113549.1.9.16.2.27"を指定可）
	 * 
	 * @exception	CAdESValidateException
	 * 				値が不正なデータ
	 * @exception	CAdESParameterException
	 * 				テンプレートがArchiveTimeStamp属性ではない
	 */
	public CAdESArchiveTimeStampAttribute(String sArchiveTimeStampOID) 
								throws CAdESParameterException, CAdESValidateException
	{			
		super(sArchiveTimeStampOID);
		// An unsupported OID passed in by the caller is a parameter error; it is logged at SEVERE
		// and thrown as CAdESParameterException.
		if (!isSupportedOID(sArchiveTimeStampOID))
		{
			CAdESParameterException e = new CAdESParameterException(ERRMSG_01);
			CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_01, e);
			throw(e);
		}
		return;
	}
	
	/**
	 * 
	 * 初期化を伴うコンストラクタです。
	 * 
	 * 
	 * @param bEncoded	エンコード済みデータ
	 * 
	 * @exception	CAdESValidateException
	 * 				bDerがnullの場合
	 * 				bDerがNon-DERの場合
	 * 				bDerがCAdES規格Attributeでない場合
	 * 				bDerが指定されたArchiveTimeStamp属性ではない
	 * @exception	CAdESParameterException
	 * 				bDerの指定が不正な場合
	 */
	public CAdESArchiveTimeStampAttribute(byte[] bEncoded) 
								throws CAdESValidateException, CAdESParameterException
	{
		super(bEncoded);
		// The type is read back from the decoded attribute, so encoded data of another attribute
		// type is reported as a validation error rather than a parameter error.
		String sOID = getAttrTypeOIDString();
		if (!isSupportedOID(sOID))
		{
			CAdESValidateException e = new CAdESValidateException(ERRMSG_01);
			CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_01, e);
			throw(e);
		}
		return;
	}
	
	/**
	 * 
	 * OIDチェックを行います。
	 * 
	 * 
	 * @param sOID	ArchiveTimeStamp属性識別OID
	 * 
	 * @return	true（チェックOK）/ false（チェックNG）
	 */
	private boolean isSupportedOID(String sOID)
	{
		// The comparison ignores case, which changes nothing for dotted digits; a null OID matches
		// neither constant and yields false.
		if (OID_ATS_RFC5126.equalsIgnoreCase(sOID) ||
			OID_ATS_RFC3126.equalsIgnoreCase(sOID))
			return (true);
		return (false);
	}
}
