/*
 * Registers this package's PKIX CertPathBuilder and CertPathValidator, a Collection CertStore and
 * an X.509 CertificateFactory under the provider name MCertPath. Each entry maps a service type
 * and algorithm to a class name that the Java security framework loads on request, and an alias
 * lets the name X509 resolve to X.509.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.Provider;

/**
 * ＭＣＥＲＴＰＡＴＨ（証明書パス構築・検証）プロバイダを表すクラス。
 * 
 */
public final class MCertPathProvider extends Provider {

	/**
	 * プロバイダ名
	 */
	private static final String NAME = "MCertPath";
	
	/**
	 * プロバイダバージョン
	 */
	private static final double VERSION = 2.1;
	
	/**
	 * プロバイダ情報
	 */
	private static final String INFO = "MCertPath Provider" +
			" (implements PKIX CertPathValidator; PKIX CertPathBuilder; "+
			"Collection CertStore; X.509 Certificates)";
	
	/**
	 * デフォルトのプロバイダ実装のパッケージ名
	 */
	private static final String PKGNAME =
		"jp.co.lorlalin.security.toolkit.certpath.provider.";
	
	/**
	 * コンストラクタ。<br>
	 *         プロバイダ実装のセットを行う。
	 */
	public MCertPathProvider() {

		// Sets the name, version and info text that Provider reports for this provider.
		super(NAME, VERSION, INFO);
		
		// 独自パッケージで提供されるサービスを特権ブロック内で登録する。
		AccessController.doPrivileged(new PrivilegedAction() {
				// Registration runs inside doPrivileged so the put calls are checked against this
				// provider's own permissions rather than those of the code that constructs it when
				// a security manager is active.
				@Override
				public Object run(){
						
					// CertPathBuilderを設定する。
					put("CertPathBuilder.PKIX", PKGNAME + "PKIXCertPathBuilder");

					// CertPathValidatorを設定する。
					put("CertPathValidator.PKIX", PKGNAME + "PKIXCertPathValidator");
						
					// ＣＥＲＴＳＴＯＲＥ（証明書＋ＣＲＬ格納用のリポジトリ措置）。
					// インデックスの”CertStore.Collection”部分。
					put("CertStore.Collection", PKGNAME +"X509CollectionCertStore");
					
					// 証明書のファクトリを設定する。
					put("CertificateFactory.X.509", PKGNAME +"X509CertPathCertificateFactory");
					
					// "X509"という文字列を省略形として利用できるようにする
					put("Alg.Alias.CertificateFactory.X509", "X.509");
						
					// The constructor ignores this return value.
					return null;
				}
		});
	}

}
