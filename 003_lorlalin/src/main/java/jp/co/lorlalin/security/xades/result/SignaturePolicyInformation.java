package jp.co.lorlalin.security.xades.result;

import java.io.Serializable;

/**
* SignaturePolicyInformationを表す
*
*
*/
public interface SignaturePolicyInformation extends Serializable{

	/**
	 * SignaturePolicyIdentifier を取得する
	 *
	 * SignaturePolicyIdentifierは、XAdESのSignaturePolicyInformationのSignPolicyInfo内の
	 * SignaturePolicyIdentifierを持つインターフェース。
	 *
	 * @return SignaturePolicyIdentifier
	 */
	public SignaturePolicyIdentifier getSignaturePolicyIdentifier();

}
