package jp.co.lorlalin.security.xades.config.sign;

import java.io.InputStream;

import jp.co.lorlalin.security.xades.sign.ondemand.XAdESSignOnDemandException;

/**
 * 生成するEnveloping署名文書変換アルゴリズム設定で署名対象データオブジェクトを設定するためのクラスです。<br>
 * 要素指定による対象データの指定か、XML要素の Id属性による対象データのいずれかが指定可能です。<br>
 */
public final class XAdESEnvelopingContentsConfiguration extends AbstractXAdESStreamContentsConfiguration implements XAdESSignConfigurationBase
{
// **************************************************************************
//	Constractor
// **************************************************************************
	/**
	 *  Enveloping Signatureの署名対象を指定してインスタンスを生成します。<br>
	 * <br>
	 * @param oContents 署名対象
	 * @param sId 署名対象を構成する要素のId属性値
	 */
	public XAdESEnvelopingContentsConfiguration(InputStream oContents, String sId )
	{
		super();
		setContent( oContents );
		setContentTargetId( sId );
	}

	/**
	 *  Enveloping Signatureの署名対象を指定してインスタンスを生成します。<br>
	 * <br>
	 * @param oContents 署名対象
	 * @param sTagName 要素名文字列
	 * @param nTagIndex 対象の要素インデックス値。0以上で指定してください。
	 */
	public XAdESEnvelopingContentsConfiguration(InputStream oContents, String sTagName, int nTagIndex )
	{
		super();
		setContent( oContents );
		setContentTargetTag( sTagName, nTagIndex );
	}

// **************************************************************************
//	Sub Compoments to check
// **************************************************************************
	/**
	 * 保持フィールドに有効な情報が格納されているかチェックします。
	 */
	@Override
	public void validate() throws XAdESSignOnDemandException
	{
		super.validate();
	}
	
}
