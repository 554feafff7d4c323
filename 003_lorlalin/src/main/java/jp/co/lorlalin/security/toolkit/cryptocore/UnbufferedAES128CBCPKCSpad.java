/*
 * Provides AES-128 CBC with padding by handing a block cipher from CoreCipher.getInstance and a
 * SecretKeyPadding instance to the parent class, which does the work.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

/** AES128-CBC-PKCS Padding 非Bufferedモードクラス
 */
public class  UnbufferedAES128CBCPKCSpad extends PaddedSecretKeyBlockCipher {
	
	/**
	 *  PaddedSecretKeyBlockCipher クラスのインスタンスを作成する。
	 *
	 * @exception	CoreCryptoException	以下の場合にスローされる。
	 * 	<li>CoreCipher のインスタンスが得られなかった。</li>
	 *  <li>SecretKeyPadding のインスタンスが得られなかった。</li>
	 */
	public UnbufferedAES128CBCPKCSpad() throws CoreCryptoException {
		// Either factory call can throw, which aborts construction.
		super( CoreCipher.getInstance(CoreCipher.ALG_UNBUFF_AES128_CBC_NOPAD), 
			   SecretKeyPadding.getInstance((short)32));
	}




	/** アルゴリズムを返す。
	 *
	 * @return	アルゴリズム。
	 */
	public short getAlgorithm() { return 34; }

	/** アルゴリズムパラメータを必要とするかを返す。
	 *
	 * @return true の場合 アルゴリズムパラメータを要求する。	
	 */
	public boolean isRequireAlgorithmSpecificParameter() { return true; }
	
}
