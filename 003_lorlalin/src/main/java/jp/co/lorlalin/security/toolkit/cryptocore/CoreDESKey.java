/*
 * DES secret-key contract over CoreSecretKey: weak-key and parity checks, filling the key from a
 * CoreRandomData source, and copying key bytes in and out at array offsets.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

public interface CoreDESKey extends CoreSecretKey {

	public boolean isWeak() throws CoreCryptoException;
  public boolean isParityAdjusted() throws CoreCryptoException;
  //  
  //   Generates the random key material for this Key instance.
  public void generateKey( CoreRandomData coreRandomData ) throws CoreCryptoException;

  //
  //   getKey
  public int getKey( byte[] out, int outOff ) throws CoreCryptoException;
  
  //
  //   setKey
  public void setKey( byte[] in, int inOff, int len ) throws CoreCryptoException;

}
