/*
 * An RC2 secret key whose bytes can be generated from a random source or copied through caller
 * arrays at an offset. It also keeps an effective-bits setting.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

public interface CoreRC2Key extends CoreSecretKey
{
	//このオブジェクトのあるバイト配列全体をセットする。
	public void generateKey(CoreRandomData aRand) throws CoreCryptoException;
	
	//バイト配列の一部を取得する
	//@param theKey このインスタンスに書き込むバイト配列 
	//@param theKeyOffs 取得するバイト配列のオフセット位置
	//@return このオブジェクトに設定されているバイト配列の長さ
	public int getKey(byte[] theKey, int theKeyOffs) throws CoreCryptoException;
	
	//バイト配列の一部を設定する
	//@param theKey 設定するのバイト配列 
	//@param theKeyOffs 設定するバイト配列のオフセット位置
	//@param keyLength 設定する鍵の長さ
	public void setKey(byte[] theKey, int theKeyOffs, int keyLength) throws CoreCryptoException;

	/**
	 * The effective key bits are read and set separately from the key bytes that setKey takes.
	 * setEffectiveKeyBits can reject a value by throwing.
	 */
	public int getEffectiveKeyBits();
	public void setEffectiveKeyBits( int theNumKeyBits ) throws CoreCryptoException;
}
