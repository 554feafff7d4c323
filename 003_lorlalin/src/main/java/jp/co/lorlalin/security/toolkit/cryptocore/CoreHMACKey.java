/*
 * HMAC secret-key contract over CoreSecretKey: filling the key from a CoreRandomData source, with
 * or without a caller-given length, and copying key bytes in and out at array offsets.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

public interface CoreHMACKey extends CoreSecretKey {

  //  
  //   Generates the random key material for this Key instance.
  public void generateKey( CoreRandomData coreRandomData ) throws CoreCryptoException;
  
  public void generateKey( CoreRandomData coreRandomData, int len ) throws CoreCryptoException;

  //
  //   getKey
  public int getKey( byte[] out, int outOff ) throws CoreCryptoException;
  
  //
  //   setKey
  public void setKey( byte[] in, int inOff, int len ) throws CoreCryptoException;
  
}
