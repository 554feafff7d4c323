/*
 * Adds an input stream with the data to be signed to the contents configuration. validate runs the
 * parent's transform and tag checks first, then requires the stream to be set.
 */
package jp.co.lorlalin.security.xades.config.sign;

import java.io.InputStream;

import jp.co.lorlalin.security.xades.sign.ondemand.XAdESSignOnDemandException;

/**
 * 生成する電子署名文書のデータオブジェクトを設定するための抽象クラスです。<br>
 *
 */
public abstract class AbstractXAdESStreamContentsConfiguration extends AbstractXAdESContentsConfiguration implements XAdESSignConfigurationBase
{
// **************************************************************************
//	PrivateMember Veriables
// **************************************************************************
	/**
	 * 署名対象のデータ
	 */
	private InputStream m_oContent;

// **************************************************************************
//	Protected Methods
// **************************************************************************

	protected final void setContent(InputStream oContent)
	{
		// The stream is only stored here; it is not read or closed.
		m_oContent = oContent;
	}

	// --------------------------------------------------------------------------
	// onDemand用
	
	@Override
	public void validate() throws XAdESSignOnDemandException
	{
		super.validate();
		// Checked after the parent's checks, so a transform error is reported before a missing
		// stream.
		checkNonValidatableMember( m_oContent , "署名対象" );
	}
// **************************************************************************
//	Public Methods
// **************************************************************************
	
	/**
	 * 署名対象のデータを返します
	 * @return 署名対象
	 */
	public final InputStream getContent()
	{
		// Returns the stored stream itself, so any reading by a caller advances it for every later
		// user.
		return m_oContent;
	}
}
