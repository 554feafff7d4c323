/*
 * Gathers PKCS#11 numeric codes as long constants for use with the wrapper's methods and info
 * classes. Two kinds sit side by side: bit flags, which are combined with | and tested with &, and
 * enumerated codes, which are compared with ==. The codes cover user types, session states, object
 * classes, key, certificate and mechanism types, and attribute types. Values repeat across groups,
 * so a number only has meaning together with the field it came from. CK_UNAVAILABLE_INFORMATION
 * and CK_EFFECTIVELY_INFINITE are sentinels for count and size fields.
 */
package jp.co.lorlalin.security.toolkit.pkcs11.wrapper;

/**
 * Constant definitions of PKCS#11 needed in Java.
 *
 */
public final class PKCS11Constants {

  /*
   * start of general PKCS constants
   */

  // common boolean values
  public static final boolean FALSE = false;
  public static final boolean TRUE = true;

  // tells that the information is not available
  public static final long CK_UNAVAILABLE_INFORMATION = 0xFFFFFFFFL;

  // indicates that the number of something is arbitrarily huge
  public static final long CK_EFFECTIVELY_INFINITE = 0x00000000L;

  /*
   * Constants used within the structure CK_SLOT_INFO
   */

  // value of the field flags
  public static final long CKF_TOKEN_PRESENT = 0x00000001L;
  /**
   * Slot flags share bit values with token and mechanism flags; CKF_TOKEN_PRESENT, CKF_RNG and
   * CKF_HW are all 1, so test a flag only against the field it belongs to.
   */
  public static final long CKF_REMOVABLE_DEVICE = 0x00000002L;
  public static final long CKF_HW_SLOT = 0x00000004L;

  /*
   * Constants used within the structure CK_TOKEN_INFO
   */

  // value of the field flags
  public static final long CKF_RNG = 0x00000001L;
  /**
   * Token flag bits are not contiguous: no constant here uses 0x10 or 0x80, so a set bit without a
   * matching name must not be read as one of these.
   */
  public static final long CKF_WRITE_PROTECTED = 0x00000002L;
  public static final long CKF_LOGIN_REQUIRED = 0x00000004L;
  public static final long CKF_USE_PIN_INITIALIZED = 0x00000008L;
  public static final long CKF_RESTORE_KEY_NOT_NEEDED = 0x00000020L;
  public static final long CKF_CLOCK_ON_TOKEN = 0x00000040L;
  public static final long CKF_PROTECTED_AUTHENTICATION_PATH = 0x00000100L;
  public static final long CKF_DUAL_CRYPTO_OPERATIONS = 0x00000200L;
  public static final long CKF_TOKEN_INITIALIZED = 0x00000400L;
  public static final long CKF_SECONDARY_AUTHENTICATION = 0x00000800L;
  /**
   * PIN state bits form a user group from 0x10000 to 0x80000 and an SO group from 0x100000 to
   * 0x800000; flags & (CKF_USER_PIN_LOCKED | CKF_SO_PIN_LOCKED) is non-zero if either PIN is
   * locked.
   */
  public static final long CKF_USE_PIN_COUNT_LOW = 0x00010000L;
  public static final long CKF_USER_PIN_FINAL_TRY = 0x00020000L;
  public static final long CKF_USER_PIN_LOCKED = 0x00040000L;
  public static final long CKF_USER_PIN_TO_BE_CHANGED = 0x00080000L;
  public static final long CKF_SO_PIN_COUNT_LOW = 0x00100000L;
  public static final long CKF_SO_PIN_FINAL_TRY = 0x00200000L;
  public static final long CKF_SO_PIN_LOCKED = 0x00400000L;
  public static final long CKF_SO_PIN_TO_BE_CHANGED = 0x00800000L;

  /*
   * Constants used within the structure CK_SessionInfo
   */

  // values for the field CK_UserType
  public static final long CKU_SO = 0x00000000L;
  /**
   * User types are codes, not bits: CKU_SO is 0, so an & test could never detect it; compare with
   * ==.
   */
  public static final long CKU_USER = 0x00000001L;

  // values for the field state
  public static final long CKS_RO_PUBLIC_SESSION = 0x00000000L;
  /**
   * A session state is one value, compared with ==; state 3 is CKS_RW_USER_FUNCTIONS, not a union
   * of CKS_RO_USER_FUNCTIONS (1) and CKS_RW_PUBLIC_SESSION (2).
   */
  public static final long CKS_RO_USER_FUNCTIONS = 0x00000001L;
  public static final long CKS_RW_PUBLIC_SESSION = 0x00000002L;
  public static final long CKS_RW_USER_FUNCTIONS = 0x00000003L;
  public static final long CKS_RW_SO_FUNCTIONS = 0x00000004L;

  // value of the field flags
  public static final long CKF_RW_SESSION = 0x00000002L;
  /**
   * Session open flags are bits to OR together; CKF_SERIAL_SESSION | CKF_RW_SESSION gives 6, and
   * CKF_RW_SESSION shares the value 2 with CKF_REMOVABLE_DEVICE in another field.
   */
  public static final long CKF_SERIAL_SESSION = 0x00000004L;

  /*
   * Constants used as values for the field CK_ObjectClass
   */

  public static final long CKO_DATA = 0x00000000L;
  /**
   * Object class, key type and certificate type codes are compared with ==; CKO_DATA, CKK_RSA and
   * CKC_X_509 are all 0, so a long field left at its default also reads as these.
   */
  public static final long CKO_CERTIFICATE = 0x00000001L;
  public static final long CKO_PUBLIC_KEY = 0x00000002L;
  public static final long CKO_PRIVATE_KEY = 0x00000003L;

  /*
   * Constants used as values for the field CK_KeyType
   */

  public static final long CKK_RSA = 0x00000000L;

  /*
   * Constants used as values for the field CK_CertificateType
   */

  public static final long CKC_X_509 = 0x00000000L;

  /*
   * Attribute types
   */

  public static final long CKA_CLASS = 0x00000000L;
  /**
   * Attribute types are distinct codes, not bits, so they are never combined with |.
   */
  public static final long CKA_TOKEN = 0x00000001L;
  public static final long CKA_PRIVATE = 0x00000002L;
  public static final long CKA_LABEL = 0x00000003L;
  public static final long CKA_APPLICATION = 0x00000010L;
  public static final long CKA_VALUE = 0x00000011L;
  public static final long CKA_OBJECT_ID = 0x00000012L;

  // X.509 certificate attribute types
  public static final long CKA_CERTIFICATE_TYPE = 0x00000080L;
  public static final long CKA_ISSUER = 0x00000081L;
  public static final long CKA_SERIAL_NUMBER = 0x00000082L;
  public static final long CKA_TRUSTED = 0x00000086L;

  public static final long CKA_KEY_TYPE = 0x00000100L;
  public static final long CKA_SUBJECT = 0x00000101L;
  public static final long CKA_ID = 0x00000102L;
  public static final long CKA_SENSITIVE = 0x00000103L;
  public static final long CKA_ENCRYPT = 0x00000104L;
  public static final long CKA_DECRYPT = 0x00000105L;
  public static final long CKA_WRAP = 0x00000106L;
  public static final long CKA_UNWRAP = 0x00000107L;
  public static final long CKA_SIGN = 0x00000108L;
  public static final long CKA_SIGN_RECOVER = 0x00000109L;
  public static final long CKA_VERIFY = 0x0000010AL;
  public static final long CKA_VERIFY_RECOVER = 0x0000010BL;
  public static final long CKA_DERIVE = 0x0000010CL;
  public static final long CKA_START_DATE = 0x00000110L;
  public static final long CKA_END_DATE = 0x00000111L;

  // RSA key object attribute types
  public static final long CKA_MODULUS = 0x00000120L;
  public static final long CKA_MODULUS_BITS = 0x00000121L;
  public static final long CKA_PUBLIC_EXPONENT = 0x00000122L;
  public static final long CKA_PRIVATE_EXPONENT = 0x00000123L;
  public static final long CKA_PRIME_1 = 0x00000124L;
  public static final long CKA_PRIME_2 = 0x00000125L;
  public static final long CKA_EXPONENT_1 = 0x00000126L;
  public static final long CKA_EXPONENT_2 = 0x00000127L;
  public static final long CKA_COEFFICIENT = 0x00000128L;

  public static final long CKA_EXTRACTABLE = 0x00000162L;
  public static final long CKA_LOCAL = 0x00000163L;
  public static final long CKA_NEVER_EXTRACTABLE = 0x00000164L;
  public static final long CKA_ALWAYS_SENSITIVE = 0x00000165L;
  public static final long CKA_KEY_GEN_MECHANISM = 0x00000166L;

  public static final long CKA_MODIFIABLE = 0x00000170L;

  public static final long CKA_SECONDARY_AUTH = 0x00000200L;

  public static final long CKA_AUTH_PIN_FLAGS = 0x00000201L;

  /*
   * Constants used as values for the field CK_MechanismType
   */

  public static final long CKM_RSA_PKCS_KEY_PAIR_GEN = 0x00000000L;
  /**
   * Mechanism codes are compared with ==; no name is given to 2 here, so a mechanism list entry of
   * 2 has no constant in this class.
   */
  public static final long CKM_RSA_PKCS = 0x00000001L;
  public static final long CKM_RSA_X_509 = 0x00000003L;

  // flags of the mechanism information
  public static final long CKF_HW = 0x00000001L;
  /**
   * Mechanism info flags put CKF_HW at bit 0 and the operation bits from 0x100 upward.
   */
  public static final long CKF_ENCRYPT = 0x00000100L;
  public static final long CKF_DECRYPT = 0x00000200L;
  public static final long CKF_DIGEST = 0x00000400L;
  public static final long CKF_SIGN = 0x00000800L;
  public static final long CKF_SIGN_RECOVER = 0x00001000L;
  public static final long CKF_VERIFY = 0x00002000L;
  public static final long CKF_VERIFY_RECOVER = 0x00004000L;
  public static final long CKF_GENERATE = 0x00008000L;
  public static final long CKF_GENERATE_KEY_PAIR = 0x00010000L;
  public static final long CKF_WRAP = 0x00020000L;
  public static final long CKF_UNWRAP = 0x00040000L;
  public static final long CKF_DERIVE = 0x00080000L;
  public static final long CKF_EC_F_P = 0x00100000L;
  public static final long CKF_EC_F_2M = 0x00200000L;
  public static final long CKF_EC_ECPARAMETERS = 0x00400000L;
  public static final long CKF_EC_NAMEDCURVE = 0x00800000L;
  public static final long CKF_EC_UNCOMPRESS = 0x01000000L;
  public static final long CKF_EC_COMPRESS = 0x02000000L;
  /**
   * The L suffix keeps 0x80000000 a positive long (2147483648); as an int literal it would be
   * negative and widen to 0xFFFFFFFF80000000L, which would set extra high bits in any & test.
   */
  public static final long CKF_EXTENSION = 0x80000000L;

  // flags of the initialization arguments
  public static final long CKF_LIBRARY_CANT_CREATE_OS_THREADS = 0x00000001L;
  /**
   * Initialization argument flags form their own group; CKF_OS_LOCKING_OK (2) shares its value
   * with CKF_RW_SESSION and CKF_WRITE_PROTECTED.
   */
  public static final long CKF_OS_LOCKING_OK = 0x00000002L;

  /*
   *  Prevent the instantiation of objects of this type
   */

  private PKCS11Constants() {
  }
}
