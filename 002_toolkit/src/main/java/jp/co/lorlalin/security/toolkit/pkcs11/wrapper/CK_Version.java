/*
 * Holds a two-part version number, a major and a minor byte, which the protected constructor sets
 * once and the two getters read back.
 */
package jp.co.lorlalin.security.toolkit.pkcs11.wrapper;

/**
 * This class implements the CK_VERSION type of PKCS#11.
 * 
 */
public class CK_Version {

  /**
   * Java bytes are signed, so a part above 127 reads back negative; mask with 0xFF, e.g. (byte)200
   * & 0xFF gives 200.
   */
  protected byte fMajor = 0;
  protected byte fMinor = 0;

  protected CK_Version(byte major, byte minor) {
    fMajor = major;
    fMinor =  minor;
  }

  /**
   * Returns the major version number of the library, cryptoki interface,
   * or hardware/firmware.
   * @return returns the major version number of the library, cryptoki
   * interface, or hardware/firmware
   */
  public byte getMajor() {
    return fMajor;
  }

  /**
   * Returns the minor version number of the library, cryptoki interface,
   * or hardware/firmware.
   * @return returns the minor version number of the library, cryptoki
   * interface, or hardware/firmware
   */
  public byte getMinor() {
    return fMinor;
  }
}
