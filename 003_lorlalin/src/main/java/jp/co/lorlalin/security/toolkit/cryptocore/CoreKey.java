/*
 * Minimal key contract shared by the key types: initialized state, size, type byte and clearing.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

public interface CoreKey {

  public void clearKey();
  
  public boolean isInitialized();
  
  public short getSize();
  
  public byte getType();
  
}
