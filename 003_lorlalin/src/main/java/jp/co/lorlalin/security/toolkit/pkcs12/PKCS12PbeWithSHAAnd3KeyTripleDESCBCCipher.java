/*
 * Builds a three-key triple DES CBC cipher from a password. init derives all 24 key bytes directly
 * with PKCS12Sha1DeriveKeyAndIV, forces odd parity on each byte, and derives an 8-byte IV with a
 * separate derivation call. The constructor obtains the core cipher and registers it with the
 * PKCS12Cipher superclass, which init then configures with key, mode and IV. Invalid arguments
 * raise IllegalArgumentException, and core or range errors surface as PKCS12CipherException.
 */
package jp.co.lorlalin.security.toolkit.pkcs12;

import jp.co.lorlalin.security.toolkit.asn1.ASN1OutOfRangeException;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreCipher;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreCryptoException;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreDESKey;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreKeyBuilder;

/** PKCS12 SHA-1 with 3 key &amp; triple DES CBC based password encryption scheme.
 * @see PKCS12Cipher */
public class PKCS12PbeWithSHAAnd3KeyTripleDESCBCCipher extends PKCS12Cipher {
    // CoreCipher
    private CoreCipher fCoreCipher = null;

    /**
     * Same algorithm value as the two-key variant, which also builds a 24-byte key but repeats
     * part of a shorter one.
     */
    private final short ALGORITHM = 1569;                // algorithm
    /**
     * All 192 bits are derived here, so KEY_SIZE/8 gives the 24-byte array with no expansion step.
     */
    private final int KEY_SIZE = 192;                    // key size(in bits)
    private final byte CORE_KEY_TYPE = 6;                // key type for CoreKey
    /**
     * Equal to KEY_SIZE, so setKey receives exactly as many bytes as the key object is built for.
     */
    private final short CORE_KEY_SIZE = 192;             // key size for CoreKey

    /** Creates an instance with 3 key &amp; triple DES CBC based password encryption scheme.
     * @throws PKCS12CipherException if an internal error occurred on CoreCipher. */
    public PKCS12PbeWithSHAAnd3KeyTripleDESCBCCipher() throws PKCS12CipherException {
        // CoreCipher initialization
        try {
            fCoreCipher = CoreCipher.getInstance(ALGORITHM);
            // The superclass keeps the cipher for initCoreCipher in init.
            super.setCoreCipher(fCoreCipher);
        } catch (CoreCryptoException e) {
            // Reason 3 gets a fixed message; other reasons pass on the core message.
            if(e.getReason() == 3) {
                throw new PKCS12CipherException("Internal Error:" + "No such algorithm");
            }
            throw new PKCS12CipherException("Internal Error:" + e.getMessage());
        }
    }

    /** Initializes PKCS12PbeWithSHAAnd3KeyTripleDESCBCCipher with a 3 key &amp; triple DES CBC key,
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
            // Any mode other than 0, 1 or 2 is rejected before derivation starts.
            throw new IllegalArgumentException("Illegal Mode");
        }
        if (inPassword == null) {
            throw new IllegalArgumentException("Illegal PKCS12Password");
        }
        if (inParameter == null) {
            throw new IllegalArgumentException("Illegal PKCS12PbeParams");
        }

        try {
            // key generation
            PKCS12Sha1DeriveKeyAndIV sha1 = new PKCS12Sha1DeriveKeyAndIV();
            // set initialize parameters
            try {
                // ID 1 requests key material, with length in bits. An iteration count that does
                // not fit an int is reported here.
                sha1.init(PKCS12Sha1DeriveKeyAndIV.ID_ENCKEY, inParameter.getSalt().getBytes(),
                   inParameter.getIterationCount().getInteger(), KEY_SIZE);
            } catch (ASN1OutOfRangeException ex) {
                throw new PKCS12CipherException("IterationCount is over the range of int");
            }

            // generate encryption key
            byte[] sha1Key = new byte[KEY_SIZE/8];
            sha1.generateData(sha1Key, 0, inPassword);
            // Adjusts all 24 bytes at once. The derived low bit of each byte is replaced, so only
            // 7 bits per byte come from the derivation.
            setParityBit(sha1Key);

            CoreDESKey desKey = (CoreDESKey)CoreKeyBuilder.buildKey(CORE_KEY_TYPE, CORE_KEY_SIZE);
            desKey.setKey(sha1Key, 0, KEY_SIZE/8);

            // generate IV
            sha1 = new PKCS12Sha1DeriveKeyAndIV();
            // set initialize parameters
            try {
                // ID 2 derives the IV from the same salt and count. 64 bits is the 8-byte iv
                // array, one DES block.
                sha1.init(PKCS12Sha1DeriveKeyAndIV.ID_IV, 
                   inParameter.getSalt().getBytes(),
                   inParameter.getIterationCount().getInteger(), 64);
            } catch (ASN1OutOfRangeException ex) {
                throw new PKCS12CipherException("IterationCount is over the range of int");
            }

            byte[] iv = new byte[8];
            sha1.generateData(iv, 0, inPassword);

            // Hands key, mode and the full 8-byte IV to the superclass.
            super.initCoreCipher(desKey, inMode, iv, 0, iv.length);
        } catch (CoreCryptoException e) {
            // Reasons 257 and 259 map to specific messages. Others become a generic error that
            // drops the core message.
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
     * Keeps the top seven bits of each byte and sets the low bit to make the byte's count of one
     * bits odd. For example, 0x80 has one high bit set, an odd count, so its low bit is cleared
     * and it stays 0x80. 0xC0 has two, so it becomes 0xC1. 0x81 becomes 0x80.
     */
    private static void setParityBit(byte[] ioData)
    {
        int nParity = 0,nTemp=0;
        for (int i=0; i<ioData.length; i++)
        {
            nParity=0;
            // Sign extension of negative bytes does not matter: only bits 0x80 to 0x02 are tested,
            // and the cast below keeps just the low eight bits.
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
            ioData[i] =(byte)nTemp;
        }
    }
}
