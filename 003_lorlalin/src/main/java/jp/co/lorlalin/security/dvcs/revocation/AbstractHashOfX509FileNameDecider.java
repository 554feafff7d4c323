/*
 * Turns an X.509 object given as bytes into a file name. A subclass chooses the bytes to hash, the
 * hash algorithm and the extension. decide hashes those bytes, writes each digest byte as hex in
 * order and appends the extension. Any failure comes out as a FileNameDeciderException that has
 * already been logged.
 */
package jp.co.lorlalin.security.dvcs.revocation;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateFactory;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.dvcs.log.DVCSLogManager;
import jp.co.lorlalin.security.toolkit.x509.X509Util;

/**
 * X.509関連ファイルのファイル名判定クラスの抽象クラス<br>
 *
 */
abstract class AbstractHashOfX509FileNameDecider implements FileNameDecider<byte[]> {
	
	/** 証明書タイプ */
	protected static final String CERT_TYPE_X509 = "X.509"; //$NON-NLS-1$
	
	/**
	 * Null input gives a null name rather than an exception. The digest instance is obtained
	 * before the subclass extracts the hash target, so an unknown algorithm fails before the data
	 * is parsed.
	 */
	@Override
	public String decide(byte[] bObject)
		throws FileNameDeciderException {

		if (bObject == null) {
			return null;
		}

		//ハッシュアルゴリズム取得
		String sHashAlgorithm = getHashAlgorithm();
		//拡張子取得
		String sExt = getExt();

        try {
			// ハッシュアルゴリズム用意
           	MessageDigest digest = MessageDigest.getInstance(sHashAlgorithm);
           	
        	// ハッシュ対象データ取得
        	byte[] btDigestTarget = generateTargetOfDigest(bObject);
        	
           	// ハッシュ値を求める
           	byte bytes[] = digest.digest(btDigestTarget);

           	// 文字列に詰め替えて取得
           	int i = 0;
           	int len = bytes.length;
           	StringBuffer buf = new StringBuffer(bObject.length + sExt.length());
           	// Each digest byte contributes one hex string, in digest order. For example, a SHA1
           	// digest gives 20 pieces, followed by the extension.
           	for (i = 0; i < len; i++) {
               	buf.append(X509Util.byteToHexString(bytes[i]));
           	}

            // つなぎ
            buf.append(sExt);

           	return buf.toString();

        } catch (NoSuchAlgorithmException e) {
        	String sFileName = "decide()：ハッシュアルゴリズム(" + sHashAlgorithm + ")が見つからない";
        	FileNameDeciderException ee = new FileNameDeciderException(sFileName);
        	Logger oLog = DVCSLogManager.getLogger();
        	oLog.log(Level.WARNING, "ハッシュアルゴリズム(" + sHashAlgorithm + ")が見つからない", e);
        	oLog.log(Level.SEVERE, "ハッシュアルゴリズム(" + sHashAlgorithm + ")が見つからない", ee);
        	throw ee;
        }
	}
	
	/**
	 * ダイジェスト対象データを生成する。
	 * @param bObject	データ
	 * @return	ダイジェスト対象データ
	 * @throws FileNameDeciderException
	 */
	protected abstract byte[] generateTargetOfDigest(byte[] bObject)
		throws FileNameDeciderException;
		
	/**
	 * 拡張子を取得する。
	 * @return 拡張子
	 */
	protected abstract String getExt();
	
	/**
	 * ハッシュアルゴリズムを取得する。
	 * @return ハッシュアルゴリズム
	 */
	protected abstract String getHashAlgorithm();
	
	/**
	 * 証明書ファクトリを生成する。
	 * @param sCertType	証明書タイプ
	 * @return 証明書ファクトリ
	 * @throws FileNameDeciderException
	 */
	protected CertificateFactory generateCertificateFactory(String sCertType)
		throws FileNameDeciderException {
		
		// A DownloadException from the factory lookup is converted, with it as the cause, because
		// decide may only throw FileNameDeciderException.
		try {
			return DownloadUtil.generateCertificateFactory(sCertType);
		} catch(DownloadException e) {
			FileNameDeciderException ee = new FileNameDeciderException(
					"generateCertificateFactory()：データファクトリに指定された要求されたデータタイプが、プロバイダパッケージにありません。",
					e);

			Logger oLog = DVCSLogManager.getLogger();
			oLog.log(Level.WARNING, "CertificateFactoryデータタイプ(" + sCertType + ")が見つからない", e);
			oLog.log(Level.SEVERE, "CertificateFactoryのインスタンス取得に失敗", ee);
			throw ee;
		}
	}
}
