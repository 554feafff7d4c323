/*
 * Connection settings for fetching CRLs. To the inherited proxy, timeout and keystore settings it
 * adds a folder for storing fetched CRLs, which must be non-null and non-empty.
 */
package jp.co.lorlalin.security.xades.config;

import jp.co.lorlalin.security.xades.XAdESParameterException;

/**
 * 
 * CRLの動的取得に伴う接続情報を定義したクラス。
 */
public class XAdESRetrieveCRLConfiguration extends AbstractConnectionConfiguration{
    private static final String	EX_MSG_001 = "\u52d5\u7684\u53d6\u5f97\u3057\u305fCRL\u306e\u4fdd\u5b58\u5148\u30d5\u30a9\u30eb\u30c0\u304c\u4e0d\u6b63\u3067\u3059\u3002";

    private String  m_sCRLOutputFolder = null;	
	
	/**
	 * 取得したCRLの保存先フォルダを設定する。
	 * 
	 * @param sFolder CRLの保存先フォルダ。
	 * @throws XAdESParameterException
	 * ・パラメーターがnullの場合。<br>
	 * ・空文字の場合。<br>
	 */
	public final void setCRLOutputFolder(String sFolder) throws XAdESParameterException{
		// A rejected folder leaves the previous value in place; a whitespace-only name passes.
		checkParamString(sFolder, EX_MSG_001);
		m_sCRLOutputFolder = sFolder;
	}
	
	/**
	 * 取得したCRLの保存先フォルダを取得する。
	 * 
	 * @return 取得したCRLの保存先フォルダ。設定されていない場合null。
	 */
	public final String getCRLOutputFolder(){
		return m_sCRLOutputFolder;
	}
	
	
	/**
	 * @see jp.co.lorlalin.security.xades.config.AbstractConnectionConfiguration#toString()
	 */
	@Override
	public final String toString() {
		StringBuilder	buffer = new StringBuilder();
		buffer.append( "[XAdESRetrieveCRLConfiguration:" );
		buffer.append(" CRLOutputFolder: ");
		buffer.append(m_sCRLOutputFolder);
		// The base text is nested with no separating space, giving for example
		// "[XAdESRetrieveCRLConfiguration: CRLOutputFolder: null[AbstractConnectionConfiguration:
		// ...]]".
		buffer.append(super.toString());
		buffer.append("]");

		return buffer.toString();
	}

}
