/*
 * Holds the values that describe one token: four raw byte fields, a flag word, session and PIN
 * limits, memory sizes, two CK_Version objects and a clock value. The protected constructor takes
 * all eighteen values at once, and the getters hand each one back unchanged, with no checks and no
 * conversion. A reader must therefore test each count or size against CK_UNAVAILABLE_INFORMATION
 * or CK_EFFECTIVELY_INFINITE before using it as a number. There are no setters, but the arrays and
 * CK_Version objects are shared by reference with whoever built the object.
 */
package jp.co.lorlalin.security.toolkit.pkcs11.wrapper;

/**
 * This class implements the CK_TOKEN_INFO type of PKCS#11.
 *
 */
public class CK_Token_Info {

  /**
   * The text-like fields are raw bytes, not String, so turning them into text, including the
   * choice of character set, is left to the caller.
   */
  private byte[] fLabel;
  private byte[] fManufacturerID;
  private byte[] fModel;
  private byte[] fSerialNumber;
  /**
   * Bit set of PKCS11Constants CKF_* token flags, tested one at a time with a mask: for flags
   * 0x405, flags & CKF_LOGIN_REQUIRED (0x4) gives 0x4, so login is required, while flags &
   * CKF_WRITE_PROTECTED (0x2) gives 0.
   */
  private long fFlags;
  /**
   * Counts are longs, so the sentinel CK_UNAVAILABLE_INFORMATION, 0xFFFFFFFFL, stays the positive
   * 4294967295 instead of wrapping to -1 as an int would; compare against the sentinels with ==
   * before any < or > test.
   */
  private long fMaxSessionCount;
  private long fSessionCount;
  private long fMaxRwSessionCount;
  private long fRwSessionCount;
  private long fMaxPinLen;
  private long fMinPinLen;
  /**
   * Subtract a memory pair only once both values differ from CK_UNAVAILABLE_INFORMATION: with
   * total 0xFFFFFFFF and free 1000, total minus free gives 4294966295, which has no meaning as
   * used memory.
   */
  private long fTotalPublicMemory;
  private long fFreePublicMemory;
  private long fTotalPrivateMemory;
  private long fFreePrivateMemory;
  /**
   * Version objects are stored as given and may be null if the constructor got null; no getter
   * substitutes a default.
   */
  private CK_Version fHardwareVersion;
  private CK_Version fFirmwareVersion;
  private byte[] fUtcTime;

  /**
   * Protected, so only this package or a subclass can build instances; every argument is stored as
   * is, with no length check on the arrays and no check that free memory is at most total memory.
   */
  protected CK_Token_Info(
      byte[]     label,
      byte[]     manufacturerID,
      byte[]     model,
      byte[]     serialNumber,
      long       flags,
      long       maxSessionCount,
      long       sessionCount,
      long       maxRwSessionCount,
      long       rwSessionCount,
      long       maxPinLen,
      long       minPinLen,
      long       totalPublicMemory,
      long       freePublicMemory,
      long       totalPrivateMemory,
      long       freePrivateMemory,
      CK_Version hardwareVersion,
      CK_Version firmwareVersion,
      byte[]     utcTime) {

    // The array references are kept, not copied, so later writes into the caller's arrays show
    // through every getter.
    fLabel = label;
    fManufacturerID = manufacturerID;
    fModel = model;
    fSerialNumber = serialNumber;
    fFlags = flags;
    fMaxSessionCount = maxSessionCount;
    fSessionCount = sessionCount;
    fMaxRwSessionCount = maxRwSessionCount;
    fRwSessionCount = rwSessionCount;
    fMaxPinLen = maxPinLen;
    fMinPinLen = minPinLen;
    fTotalPublicMemory = totalPublicMemory;
    fFreePublicMemory = freePublicMemory;
    fTotalPrivateMemory = totalPrivateMemory;
    fFreePrivateMemory = freePrivateMemory;
    fHardwareVersion = hardwareVersion;
    fFirmwareVersion = firmwareVersion;
    fUtcTime = utcTime;
  }

  /**
   * Returns the application defined label, byte array type, assigned to
   * the token.
   * @return returns the token label, byte array type
   */
  public byte[] getLabel() {
    // Returns the stored array itself, so writing into it changes what every later call and every
    // other holder of this object sees.
    return fLabel;
  }

  /**
   * Returns the ID, byte array type, of the device manufacturer.
   * @return returns the ID of the device manufacturer, byte array type
   */
  public byte[] getManufacturerID() {
    return fManufacturerID;
  }

  /**
   * Returns the model of the device, byte array type.
   * @return returns the model of the device, byte array type
   */
  public byte[] getModel() {
    return fModel;
  }

  /**
   * Returns the serial number of the device, byte array type.
   * @return returns the serial number of the device, byte array type
   */
  public byte[] getSerialNumber() {
    return fSerialNumber;
  }

  /**
   * Returns the flags indicating capabilities and status of the device,
   * a bit flag of several PKCS11Constants.CKF_* values.
   * @return returns the flags, bit flag of several PKCS11Constants.CKF_* values
   */
  public long getFlags() {
    return fFlags;
  }

  /**
   * Returns the maximum number of sessions that can be opened with the token.
   * @return returns the maximum session count,
   * PKCS11Constants.CK_UNAVAILABLE_INFORMATION, or PKCS11Constants.CK_EFFECTIVELY_INFINITE
   */
  public long getMaxSessionCount() {
    // CK_EFFECTIVELY_INFINITE is 0, so a test like sessionCount < getMaxSessionCount() reports no
    // room for an unlimited token; check for that constant first.
    return fMaxSessionCount;
  }

  /**
   * Returns the number of sessions that this application currently has
   * open with the token.
   * @return returns the count of sessions with this application,
   * or PKCS11Constants.CK_UNAVAILABLE_INFORMATION
   */
  public long getSessionCount() {
    return fSessionCount;
  }

  /**
   * Returns the maximum number of read/write sessions that can be opened
   * with the token.
   * @return returns the maximum read/write session count,
   * PKCS11Constants.CK_UNAVAILABLE_INFORMATION, or PKCS11Constants.CK_EFFECTIVELY_INFINITE
   */
  public long getMaxRwSessionCount() {
    return fMaxRwSessionCount;
  }

  /**
   * Returns the number of read/write sessions that this application
   * currently has open with the token.
   * @return returns the count of read/write sessions with this application,
   * or PKCS11Constants.CK_UNAVAILABLE_INFORMATION
   */
  public long getRwSessionCount() {
    return fRwSessionCount;
  }

  /**
   * Returns the maximum supported length in bytes of PIN.
   * @return returns the maximum length of PIN in bytes,
   * or PKCS11Constants.CK_UNAVAILABLE_INFORMATION
   */
  public long getMaxPinLen() {
    return fMaxPinLen;
  }

  /**
   * Returns the minimum supported length in bytes of PIN.
   * @return returns the minimum length of PIN in bytes,
   * or PKCS11Constants.CK_UNAVAILABLE_INFORMATION
   */
  public long getMinPinLen() {
    return fMinPinLen;
  }

  /**
   * Returns the total amount of memory available for public objects.
   * @return returns the total amount of memory available for public objects,
   * or PKCS11Constants.CK_UNAVAILABLE_INFORMATION
   */
  public long getTotalPublicMemory() {
    return fTotalPublicMemory;
  }

  /**
   * Returns the amount of free memory available for public objects.
   * @return returns the amount of free memory available for public objects,
   * or PKCS11Constants.CK_UNAVAILABLE_INFORMATION
   */
  public long getFreePublicMemory() {
    return fFreePublicMemory;
  }

  /**
   * Returns the total amount of memory available for private objects.
   * @return returns the total amount of memory available for private objects,
   * or PKCS11Constants.CK_UNAVAILABLE_INFORMATION
   */
  public long getTotalPrivateMemory() {
    return fTotalPrivateMemory;
  }

  /**
   * Returns the amount of free memory available for private objects.
   * @return returns the amount of free memory available for private objects,
   * or PKCS11Constants.CK_UNAVAILABLE_INFORMATION
   */
  public long getFreePrivateMemory() {
    return fFreePrivateMemory;
  }

  /**
   * Returns the version number of device's hardware.
   * @return returns the version number of device's hardware
   */
  public CK_Version getHardwareVersion() {
    return fHardwareVersion;
  }

  /**
   * Returns the version number of device's firmware.
   * @return returns the version number of device's firmware
   */
  public CK_Version getFirmwareVersion() {
    return fFirmwareVersion;
  }

  /**
   * Returns the current time of the device's clock.
   * @return returns the current time of the device's clock, byte array type
   */
  public byte[] getUtcTime() {
    // Returns the clock bytes as stored, without parsing them into a date or checking their
    // length.
    return fUtcTime;
  }
}
