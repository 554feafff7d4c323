/*
 * Sets up the target of an enveloped signature. The constructor puts the enveloped-signature
 * transform first, then stores the stream and the trimmed target Id. validate requires the Id on
 * top of the stream and transform checks.
 */
package jp.co.lorlalin.security.xades.config.sign;

import java.io.InputStream;

import jp.co.lorlalin.security.xades.sign.ondemand.XAdESSignOnDemandException;

/**
 * 生成するEnveloped署名文書変換アルゴリズム設定で署名対象データオブジェクトを設定するためのクラスです。<br>
 * 署名対象のIDによりデータを構成する要素を特定します。<br>
 */
public final class XAdESEnvelopedContentsConfiguration extends AbstractXAdESStreamContentsConfiguration implements XAdESSignConfigurationBase
{
// **************************************************************************
//	Literal Definitions
// **************************************************************************
	private static final String ENVELOPED_SIGNATURE_ALGO_URI = "http://www.w3.org/2000/09/xmldsig#enveloped-signature";

// **************************************************************************
//	Constractor
// **************************************************************************
	/**
	 *  Enveloped Signatureの署名対象を設定します<br>
	 * @param oContents 署名対象
	 * @param sId 署名対象を構成する要素のId属性値
	 */
	public XAdESEnvelopedContentsConfiguration(InputStream oContents, String sId )
	{
		// Added first, so this transform is always index 0, and any transform added later with
		// addTransform comes after it.
		addTransform(new XAdESTransformConfiguration( XAdESEnvelopedContentsConfiguration.ENVELOPED_SIGNATURE_ALGO_URI, null ));
		// No check here. A null stream is caught by validate in
		// AbstractXAdESStreamContentsConfiguration.
		setContent( oContents );
		setContentTargetId( sId );
	}

// **************************************************************************
//	Sub Compoments to check
// **************************************************************************

	@Override
	public void validate() throws XAdESSignOnDemandException
	{
		super.validate();
		// Only null is rejected. An Id that is blank after trimming becomes "" and passes, unlike
		// a value checked by checkStringMember.
		checkNonValidatableMember( getContentTargetId(), "署名対象Id属性値");
	}

}
