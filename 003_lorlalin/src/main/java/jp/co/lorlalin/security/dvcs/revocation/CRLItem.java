/*
 * Pairs a parsed X.509 CRL with its file name and last modified time. All three values are set
 * only through the constructor, because the setters are private, so the item's fields do not
 * change after it is built.
 */
package jp.co.lorlalin.security.dvcs.revocation;

import java.security.cert.X509CRL;

/**
 * CRLのファイル名など/CRLの属性情報を格納する<br>
 *
 */
final class CRLItem {
    /**
     * This is never left null by construction; the constructor always assigns the argument, even a
     * null one.
     */
    private String m_sFileName = null;
    
    /**
     * The -1 initial value is always overwritten by the constructor argument.
     */
    private long m_lFileLastModified = -1L;
    
    private X509CRL m_oCRL = null;
    
    /**
     * CRLItemのコンストラクタ
     *
     * @param sFileName
     *            CRLのファイル名
     * @param lLastModified
     *            CRLの最終更新時刻
     * @param oCRL
     *            CRLの本体
     */
    public CRLItem(String sFileName, long lLastModified, X509CRL oCRL) {
        // CRLのファイル名
        setFileName(sFileName);
        // CRLの最終更新時刻
        setFileLastModified(lLastModified);
        // CRLの本体
        setCRL(oCRL);
    }

    /**
     * CRLの最終更新時刻を取得する
     *
     * @return CRLの最終更新時刻
     */
    public long getFileLastModified() {
        return m_lFileLastModified;
    }

    /**
     * CRLのファイル名を取得する
     *
     * @return CRLのファイル名
     */
    public String getFileName() {
        return m_sFileName;
    }
    
    /**
     * CRLの本体を取得する
     *
     * @return CRLの本体
     */
    public X509CRL getCRL() {
        return m_oCRL;
    }
    
    /**
     * CRLの最終更新時刻をセットする。
     * コンストラクタからのセット時限定（アクセス時にセットさせない）ため,setterをPrivateとする
     * 
     * @param lLastModified
     *            CRLの最終更新時刻
     */
    private void setFileLastModified(long lLastModified) {
        m_lFileLastModified = lLastModified;
    }

    /**
     * CRLのファイル名をセットする。
     * コンストラクタからのセット時限定（アクセス時にセットさせない）ため,setterをPrivateとする
     * 
     * @param sFileName
     *            CRLのファイル名
     */
    private void setFileName(String sFileName) {
        m_sFileName = sFileName;
    }

    /**
     * CRLをセットする。
     * コンストラクタからのセット時限定（アクセス時にセットさせない）ため,setterをPrivateとする
     * 
     * @param oCRL
     *            CRLの本体
     */
    private void setCRL(X509CRL oCRL) {
    	m_oCRL = oCRL;
    }
    
	/**
	 * Formats the item as "CRL Information[FileName=..., LastModified=..., CRL=[...]])". The CRL
	 * part is the CRL's own toString output.
	 */
	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		buffer.append("CRL Information["); //$NON-NLS-1$
		buffer.append("FileName=");
		buffer.append(this.getFileName());
		buffer.append(", LastModified="); //$NON-NLS-1$
		buffer.append(this.getFileLastModified());
		buffer.append(", CRL=["); //$NON-NLS-1$
		buffer.append(this.getCRL().toString());
		buffer.append("]])"); //$NON-NLS-1$
		
		return buffer.toString();
	}
}
