package jp.co.lorlalin.security.xades.certpath;

import java.security.cert.CertPath;
import java.security.cert.Certificate;
import java.util.List;

import jp.co.lorlalin.security.xades.XAdESParameterException;

/**
 * 失効情報リストのダウンロード処理を行なうためのインタフェースです。
 */
public interface XAdESCRLDownload
{

	/** CA証明書(階層1からN-1)の証明書失効リスト取得モード */
	public static final int GETCRL_MODE_EXISTING = 1;

	/** エンドエンティティ証明書(階層0)の証明書失効リスト取得モード */
	public static final int GETCRL_MODE_NEW = 2;
	
	/**
	 * CRL保存先ディレクトリを設定します。
	 *
	 * @param sCertStoreDirectory  CRL保存先ディレクトリ名
	 *
	 * @throws XAdESCertPathException 設定失敗(内部例外発生時)
	 * @throws XAdESParameterException nullまたは文字列長0のとき
	 */
	 public abstract void setCRLStoreDirectory(String sCertStoreDirectory)
			throws XAdESCertPathException, XAdESParameterException;	

	/**
	 * プロキシサーバーのホスト名を設定します。
	 *
	 * @param sHostName  ホスト名
	 *
	 * @throws XAdESCertPathException 設定失敗(内部例外発生時)
	 * @throws XAdESParameterException nullまたは文字列長0のとき
	 */
	 public abstract void setProxyHost(String sHostName)
			throws XAdESCertPathException, XAdESParameterException;	

	/**
	 * プロキシサーバーのポート番号を設定します。
	 *
	 * @param nPort  ポート番号
	 *
	 * @throws XAdESCertPathException 設定失敗(内部例外発生時)
	 * @throws XAdESParameterException 0未満のとき
	 */
	 public abstract void setProxyPort(int nPort)
			throws XAdESCertPathException, XAdESParameterException;

	/**
	 * KeyStoreパラメータを設定します。
	 *
	 * @param sKeyStoreFileName KeyStoreのロケーション(ファイル名)
	 * @param sKeyStorePassword  パスワード
	 *
	 * @throws XAdESCertPathException 設定失敗(内部例外発生時)
	 * @throws XAdESParameterException null, 文字列長0のとき
	 *
	 */
	 public abstract void setKeyStore(String sKeyStoreFileName,
		String sKeyStorePassword)
		throws XAdESCertPathException, XAdESParameterException;

	/**
	 * タイムアウト値を設定します。
	 *
	 * @param nTimeOut  タイムアウト値
	 *
	 * @throws XAdESCertPathException 設定失敗(内部例外発生時)
	 * @throws XAdESParameterException 0未満のとき
	 */
	 public abstract void setTimeOut(int nTimeOut)
			throws XAdESCertPathException, XAdESParameterException;  

	/**
	 * CRLのリストを取得します。<br>
	 * 本メソッドは、CA証明書のCRLを取得する場合に用います。<br>
	 *
	 * @param nMode CRL取得モード<br>
	 *  <ul>
	 *    <li>GETCRL_MODE_EXISTING CA証明書(階層1からN-1)の証明書失効リスト取得モード</li>
	 *    <li>GETCRL_MODE_NEW ユーザー証明書(階層0)の証明書失効リスト取得モード</li>
	 *  </ul>
	 * @param oCertPath 証明書パス(CA証明書のリスト)
	 *
	 * @return <code>java.util.List</code> CRLのリスト
	 *
	 * @throws XAdESCertPathException 設定失敗(内部例外発生時),CRLの取得に失敗したとき
	 * @throws XAdESParameterException oCertPath未設定のとき
	 *
	 */
	public abstract List getCRLs(int nMode, CertPath oCertPath)
		throws XAdESCertPathException, XAdESParameterException;

	/**
	 * CRLのリストを取得します。<br>
	 * 本メソッドは、ユーザー証明書(階層0)に対応するCRLを取得する場合に用います。<br>
	 *
	 * @param nMode CRL取得モード<br>
	 *  <ul>
	 *    <li>GETCRL_MODE_NEW ユーザー証明書(階層0)の証明書失効リスト取得モード</li>
	 *  </ul>
	 * @param vCerts CAチェーン(最下位にユーザー証明書を含むリスト)
	 *
	 * @return <code>java.util.List</code> CRLのリスト
	 *
	 * @throws XAdESCertPathException 設定失敗(内部例外発生時),CRLの取得に失敗したとき
	 * @throws XAdESParameterException vCerts未設定のとき
	 *
	 */
	public abstract List getCRLs(int nMode, List<Certificate> vCerts)
		throws XAdESCertPathException, XAdESParameterException;

}
