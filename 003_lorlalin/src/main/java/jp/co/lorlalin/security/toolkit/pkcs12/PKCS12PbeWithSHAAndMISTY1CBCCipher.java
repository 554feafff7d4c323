/*
 * Wraps a core cipher chosen by a fixed algorithm id and, on init, derives its key and IV from a
 * PKCS#12 password and PBE parameters. The constructor fetches the core cipher and registers it
 * with the parent class. init then runs two separate derivations with the same salt and iteration
 * count: one yields a 16-byte key, loaded into a MISTY1 key object, and the other an 8-byte IV.
 * Both go, with the mode, to the parent's initCoreCipher. Core failures become
 * PKCS12CipherException, with the message chosen by reason code.
 */
package jp.co.lorlalin.security.toolkit.pkcs12;

import jp.co.lorlalin.security.toolkit.asn1.ASN1OutOfRangeException;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreCipher;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreCryptoException;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreKeyBuilder;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreMISTY1Key;

public class PKCS12PbeWithSHAAndMISTY1CBCCipher extends PKCS12Cipher{

    /**
     * Set once in the constructor and handed to the parent, which drives the actual cipher
     * operations.
     */
    private CoreCipher fCoreCipher = null ;
    private final short ALGORITHM = 0x1021 ;
    /**
     * Length in bits requested from the key derivation; it equals CORE_KEY_SIZE, so the 16-byte
     * key buffer is filled exactly.
     */
    private final int KEY_SIZE = 128 ; //bit
    private final byte CORE_KEY_TYPE = 16 ;
    private final short CORE_KEY_SIZE = 128 ; //bit
    
    /**
     * Constructor
     * @exception PKCS12CipherException
     */        
    public PKCS12PbeWithSHAAndMISTY1CBCCipher() throws PKCS12CipherException {
        try {
            fCoreCipher = CoreCipher.getInstance(ALGORITHM);
            super.setCoreCipher(fCoreCipher);
        } catch (CoreCryptoException e) {
            // Reason 3 is reported as an unknown algorithm; any other reason keeps the core
            // message.
            if (e.getReason() == 3) {
                throw new PKCS12CipherException("Internal Error:No such algorithm");
            }
            throw new PKCS12CipherException("Internal Error:" + e.getMessage());
        }
    }
    
    /**
     * Initialize
     * @param inMode The mode, one of 0, 1 or 2
     * @param inPassword The password used for key-generation
     * @param inParameter The params used for key-generation
     * @exception IllegalArgumentException Illegal Mode,Illegal PKCS12Password,Illegal PKCS12PbeParams
     * @exception PKCS12CipherException 
     */        
    @Override
    public void init(byte inMode, PKCS12Password inPassword, PKCS12PbeParams inParameter) 
                throws PKCS12CipherException {        
        // Mode is only range-checked here; what each value does is left to initCoreCipher.
        if ( inMode != 0 
                && inMode != 1 
                && inMode != 2 ){
            throw new IllegalArgumentException("Illegal Mode");
        }
        if ( inPassword == null ){
            throw new IllegalArgumentException("Illegal PKCS12Password");
        }
        if ( inParameter == null ) {
            throw new IllegalArgumentException("Illegal PKCS12PbeParams");
        }
        
        try {
            //Generate Key
            PKCS12Sha1DeriveKeyAndIV sha1 = new PKCS12Sha1DeriveKeyAndIV();
            try {
                // Purpose byte 1 marks this run as key material; the IV run below passes 2 with
                // the same salt and count.
                sha1.init(PKCS12Sha1DeriveKeyAndIV.ID_ENCKEY
                    , inParameter.getSalt().getBytes()
                    , inParameter.getIterationCount().getInteger() 
                    , KEY_SIZE);
            } catch (ASN1OutOfRangeException ex) {
                // The iteration count is an ASN.1 integer that may not fit in an int; that case is
                // rejected rather than truncated.
                throw new PKCS12CipherException("IterationCount is over the range of int");
            }
            
            // 128 / 8 = 16 bytes of key.
            byte [] sha1Key = new byte[CORE_KEY_SIZE / 8];
            sha1.generateData(sha1Key, 0, inPassword);
            // The cast relies on the builder returning a CoreMISTY1Key for CORE_KEY_TYPE and
            // CORE_KEY_SIZE.
            CoreMISTY1Key misty1Key = (CoreMISTY1Key) CoreKeyBuilder.buildKey(
                        CORE_KEY_TYPE
                        , CORE_KEY_SIZE);
            misty1Key.setKey(sha1Key, 0, sha1Key.length);
            
            //Generate IV (8-byte MISTY1 block)
            sha1 = new PKCS12Sha1DeriveKeyAndIV();
            try {
                sha1.init(PKCS12Sha1DeriveKeyAndIV.ID_IV
                    , inParameter.getSalt().getBytes()
                    , inParameter.getIterationCount().getInteger() 
                    , 8 * 8);
            } catch (ASN1OutOfRangeException ex) {
                throw new PKCS12CipherException("IterationCount is over the range of int");
            }
            
            byte [] iv = new byte[8];
            sha1.generateData(iv, 0, inPassword);
            
            super.initCoreCipher(misty1Key, inMode, iv, 0, iv.length);
        } catch (CoreCryptoException e) {
            // Reasons 257 and 259 get specific messages; every other core failure during
            // derivation or cipher setup becomes a generic processing error.
            if (e.getReason() == 257) {
                throw new PKCS12CipherException("Key type not supported");
            }
            else if (e.getReason() == 259) {
                throw new PKCS12CipherException("Key length not supported");
            }
            throw new PKCS12CipherException("Internal Error:Failure in processing");
        }
    }

}
