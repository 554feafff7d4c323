/*
 * Extracts the encoded certificates and revocation entries carried in a CAdESSignedData so that
 * the base class can return them as bytes or as X.509 objects. analyze runs during the base
 * constructor and reads the certificate set and revocation choices of the signed data. It keeps
 * only entries whose type is 16 and stores them through setCertsList and setCrlsList.
 */
package jp.co.lorlalin.security.cades.util;

import java.util.ArrayList;

import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;
import jp.co.lorlalin.security.cades.validate.CAdESCertificateChoices;
import jp.co.lorlalin.security.cades.validate.CAdESCertificateSet;
import jp.co.lorlalin.security.cades.validate.CAdESObject;
import jp.co.lorlalin.security.cades.validate.CAdESRevocationInfoChoice;
import jp.co.lorlalin.security.cades.validate.CAdESRevocationInfoChoices;
import jp.co.lorlalin.security.cades.validate.CAdESSignedData;

/**
 * SignedDataオブジェクトからの証明書リスト/CRLリスト
 */
public class CAdESSignedDataCertsCrlsReader
	extends AbstractCAdESCertsCrlsReader
{
	/**
	 * コンストラクタ.
	 *
	 * @param oSignedData CAdESSignedDataオブジェクト
	 * @exception jp.co.lorlalin.security.cades.CAdESParameterException パラメータ異常.
	 */
	public CAdESSignedDataCertsCrlsReader(final CAdESSignedData oSignedData)
		throws CAdESParameterException,CAdESValidateException{

		super(oSignedData);
	}

	/**
	 *  証明書・CRLの抽出（親クラスから継承）.
	 */
	@Override
	protected final void analyze(CAdESObject oObject)
		throws CAdESParameterException{

		checkCAdESObject(oObject);

		//必要なクラスにキャスト
		CAdESSignedData oSignedData = (CAdESSignedData)oObject;

		//収集対象
		CAdESCertificateSet certs = oSignedData.getCertificates();
		// Either collection may be null; a null collection is skipped and contributes no entries.
		CAdESRevocationInfoChoices crls = oSignedData.getCrls();

		//証明書・CRLの抽出
		ArrayList<byte[]>vCerts = new ArrayList<byte[]>();
		ArrayList<byte[]>vCrls = new ArrayList<byte[]>();
		
		//証明書リストからの取得
		if(!CAdESUtil.isNull(certs)){

			//タイプがTYPE_CERTIFICATEの証明書のみを取得
			CAdESCertificateChoices certChoices= null;
			for(int i=0; i < certs.size(); i++){
				certChoices = certs.get(i);
				// Choices of any other type are dropped without a log entry, so they never reach
				// the base class.
				if(certChoices.getType() == CAdESCertificateChoices.TYPE_CERTIFICATE ){
					vCerts.add (certChoices.getCertBytes());
				}
			}

		}

		//CRLリストからの取得
		if(!CAdESUtil.isNull(crls)){

			//RevocationInfoChoiceからの取り出し
			CAdESRevocationInfoChoice revChoice = null;

			for(int i=0; i < crls.size(); i++){
				revChoice = crls.get(i);
				// Only the raw revocation bytes are kept; whether they parse as a CRL is checked
				// later, when the base class builds X509CRL objects.
				if(revChoice.getType() == CAdESRevocationInfoChoice.TYPE_CRL){
					vCrls.add(revChoice.getRevocationInfoBytes());
				}
			}
		}

		// The setters ignore empty lists, so signed data without type-16 entries leaves the stored
		// lists null and the getters return null.
		setCertsList(vCerts);
		setCrlsList(vCrls);
	}
}
