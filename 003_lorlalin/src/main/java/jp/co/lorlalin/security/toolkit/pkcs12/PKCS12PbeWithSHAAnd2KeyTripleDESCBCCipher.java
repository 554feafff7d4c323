/*
 * Builds a two-key triple DES CBC cipher from a password. init derives 16 key bytes, K1|K2, and
 * expands them to the 24-byte form K1|K2|K1 that the core DES key takes. It then sets odd parity
 * on every byte and derives an 8-byte IV separately. The constructor obtains the core cipher and
 * registers it with the PKCS12Cipher superclass, and init configures that cipher with the key,
 * mode and IV. Argument errors raise IllegalArgumentException; core and range errors raise
 * PKCS12CipherException.
 */
package jp.co.lorlalin.security.toolkit.pkcs12;

import jp.co.lorlalin.security.toolkit.asn1.ASN1OutOfRangeException;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreCipher;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreCryptoException;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreDESKey;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreKeyBuilder;

/** PKCS12 SHA-1 with 2 key &amp; triple DES CBC based password encryption scheme
 * @see PKCS12Cipher */
public class PKCS12PbeWithSHAAnd2KeyTripleDESCBCCipher extends PKCS12Cipher {
    // CoreCipher
    private CoreCipher fCoreCipher = null;

    /**
     * Same algorithm value as the three-key variant; the two schemes differ only in how the 24 key
     * bytes are produced.
     */
    private final short ALGORITHM = 1569;                // algorithm
    /**
     * This is the 128 bits actually derived, while CORE_KEY_SIZE is the 192 bits of the key
     * object. The gap is filled by repeating the first 8 bytes.
     */
    private final int KEY_SIZE = 128;                    // key size(in bits)
    private final byte CORE_KEY_TYPE = 6;                // key type for CoreKey
    private final short CORE_KEY_SIZE = 192;             // key size for CoreKey

    /** Creates an instance with 2 key &amp; triple DES CBC based password encryption scheme.
     * @throws PKCS12CipherException if an internal error occurred on CoreCipher. */
    public PKCS12PbeWithSHAAnd2KeyTripleDESCBCCipher() throws PKCS12CipherException {
        // CoreCipher initialization
        try {
            fCoreCipher = CoreCipher.getInstance(ALGORITHM);
            // The superclass keeps this cipher, and init later configures it with initCoreCipher.
            super.setCoreCipher(fCoreCipher);
        } catch (CoreCryptoException e) {
            // Reason 3 gets a fixed message; other reasons keep the core exception's message.
            if (e.getReason() == 3) {
                throw new PKCS12CipherException("Internal Error:" + "No such algorithm");
            }
            throw new PKCS12CipherException("Internal Error:" + e.getMessage());
        }
    }

    /** Initializes PKCS12PbeWithSHAAnd2KeyTripleDESCBCCipher with a 2 key &amp; triple DES CBC key,
     * PKCS12Password and PKCS12PbeParams.
     * @param inMode an encryption operation mode.
     * ENCRYPT_MODE::encryption.
     * DECRYPT_MODE::decryption.
     * @param inPassword a password
     * @param inParameter a parameter
     * @exception PKCS12CipherException an internal error occurred on CoreCipher
     * @exception IllegalArgumentException invalid parameter(inPassword
     * or inParameter is null), or invalid encryption operation mode */
    @Override
    public void init(byte inMode, PKCS12Password inPassword, 
                     PKCS12PbeParams inParameter)
                     throws PKCS12CipherException {
        // check for input parameters
        if (inMode != 0
         && inMode != 1
         && inMode != 2) {
            // Only modes 0, 1 and 2 are accepted.
            throw new IllegalArgumentException("Illegal Mode");
        }
        if (inPassword == null) {
            throw new IllegalArgumentException("Illegal PKCS12Password");
        }
        if (inParameter == null) {
            throw new IllegalArgumentException("Illegal PKCS12PbeParams");
        }

        // key generation
        PKCS12Sha1DeriveKeyAndIV sha1 = new PKCS12Sha1DeriveKeyAndIV();

        // set initialize parameters
        try {
            // ID 1 derives key material, with the length in bits. An iteration count beyond the
            // int range becomes a PKCS12CipherException.
            sha1.init(PKCS12Sha1DeriveKeyAndIV.ID_ENCKEY, inParameter.getSalt().getBytes(),
               inParameter.getIterationCount().getInteger(), KEY_SIZE);
        } catch (ASN1OutOfRangeException ex) {
            throw new PKCS12CipherException("IterationCount is over the range of int");
        }

        try {
            // generate encryption key
            byte[] tmpKey = new byte[KEY_SIZE/8];
            // 24 bytes, the length the core triple DES key is given below.
            byte[] sha1Key = new byte[24];
            sha1.generateData(tmpKey, 0, inPassword);

            // expand the 16-byte key K1|K2 to K1|K2|K1
            int cnt = 0;
            // Trace: for i = 0..15, cnt runs 0..15 and copies tmpKey in order. When cnt reaches 16
            // it wraps to 0, so i = 16..23 copy tmpKey[0..7], making bytes 16..23 equal to bytes
            // 0..7.
            for ( int i = 0; i < sha1Key.length; i++ ) {
                sha1Key[i] = tmpKey[cnt++];
                if ( cnt == tmpKey.length ) {
                    cnt = 0;
                }
            }
            // Runs after the expansion, so the repeated third part gets the same parity bits as
            // the first part.
            setParityBit(sha1Key);

            CoreDESKey desKey = (CoreDESKey)CoreKeyBuilder.buildKey(CORE_KEY_TYPE, CORE_KEY_SIZE);
            // Passes all 24 bytes, matching the 192-bit size the key was built with.
            desKey.setKey(sha1Key, 0, 24);

            // generate IV
            sha1 = new PKCS12Sha1DeriveKeyAndIV();
            // set initialize parameters
            try {
                // ID 2 derives the IV with the same salt and count. 64 bits fill the 8-byte iv
                // array, one DES block.
                sha1.init(PKCS12Sha1DeriveKeyAndIV.ID_IV,
                  inParameter.getSalt().getBytes(),
                  inParameter.getIterationCount().getInteger(), 64);
            } catch (ASN1OutOfRangeException ex) {
                throw new PKCS12CipherException("IterationCount is over the range of int");
            }

            byte[] iv = new byte[8];
            sha1.generateData(iv, 0, inPassword);

            // Configures the registered cipher with the key, the mode and all 8 IV bytes.
            super.initCoreCipher(desKey, inMode, iv, 0, iv.length);
        } catch (CoreCryptoException e) {
            // Reasons 257 and 259 get specific messages. Anything else becomes a generic
            // processing error without the core message.
            if (e.getReason() == 257) {
                throw new PKCS12CipherException("Key type not supported");
            } else if (e.getReason() == 259) {
                throw new PKCS12CipherException("Key length not supported");
            } else {
                throw new PKCS12CipherException("Internal Error:" + "Failure in processing");
            }
        }
    }

    /**
     * Rewrites each byte in place, keeping the seven high bits and choosing the lowest bit so the
     * byte's count of one bits is odd. For example, 0x00 has no high bits set, an even count, so
     * it becomes 0x01. 0x03 has one high bit set (0x02), so its low bit is cleared, giving 0x02.
     * 0xFF becomes 0xFE.
     */
    private static void setParityBit(byte[] ioData)
    {
        int nParity = 0,nTemp=0;
        for (int i=0; i<ioData.length; i++)
        {
            nParity=0;
            // Negative bytes sign-extend here, but only bits 0x80 down to 0x02 are tested. The
            // cast back to byte keeps only the low eight bits, so the extension has no effect.
            nTemp=(int)ioData[i];
            for(int j=0; j< 7; j++ ) // have to check counts of "1" of "nTemp" according to this bit pattern(10000000, 01000000, ... , 00000010),
            {
                if((nTemp&(128>>j))!=0)
                {
                    nParity++;
                }
            }

            // set the LSB so that each byte has odd parity
            if((nParity&0x1)==0)
            {
                nTemp|= 0x01;
            }
            else
            {
                nTemp&=0xfe;
            }
            // The derived low bit of every key byte is overwritten, so only 7 bits per byte come
            // from the derivation.
            ioData[i] =(byte)nTemp;
        }
    }
}
