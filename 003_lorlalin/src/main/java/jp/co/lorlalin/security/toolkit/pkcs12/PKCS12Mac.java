/*
 * Forwards MAC generation and verification to a CoreSignature and turns its reason-coded
 * CoreCryptoException failures into PKCS12CipherException messages. A subclass supplies the
 * CoreSignature through setCoreSignature, normally in its constructor. It then implements init to
 * build a key and call initCoreSignature with MODE_SIGN or MODE_VERIFY. After that, callers feed
 * data with update and finish with sign or verify, and getLength gives the MAC size for sizing the
 * output buffer. The single fCoreSignature field is the only state, shared by every call.
 */
package jp.co.lorlalin.security.toolkit.pkcs12;

import jp.co.lorlalin.security.toolkit.cryptocore.CoreCryptoException;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreKey;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreSignature;

/**
 * This class supports Message Authentication for
 *    PKCS12HmacSha1Mac.
 * <br>This is Abstract class and is not used directly.
 * <br>This class uses HMAC by CoreSignature.
 * @see jp.co.lorlalin.security.toolkit.cryptocore.CoreSignature
 *
 * <pre>
 * Example(compute MAC value and its length):
 *   // [Initialize]
 *   byte[] inData;
 *   PKCS12Password    param1;
 *   PKCS12PbeParams param2;
 *
 *   // concrete class instance shall be specified as follows
 *   PKCS12Mac hmacSha1 = new PKCS12HmacSha1Mac();
 *
 *   // do initialization
 *   hmacSha1.init(hmacSha1.MODE_SIGN,param1,param2);
 *
 *   // [Process]
 *   // get MAC length
 *   int len = 0;
 *   len = hmacSha1.getLength();
 *   byte[] macVal = new byte[len];
 *
 *   // do MAC generation
 *   hmacSha1.sign(inData, 0, inData.length, macVal, 0);
 *
 *   // do MAC verification (after init with MODE_VERIFY)
 *   boolean isValid = false;
 *   isValid = hmacSha1.verify(
 *                inData, 0, inData.length,
 *                macVal, 0, len);
 *</pre>
 */
public abstract class PKCS12Mac
{

    //=== private members ===

    /**
     * CoreSignature to use.
     */
    private CoreSignature fCoreSignature = null;

    /**
     * Uninitialized MODE.
     */
    private final byte MODE_UNINITIALIZED = 0x00;

    /** Mode for MAC generation. */
    public final byte MODE_SIGN   = 3;
    /** Mode for MAC verification. */
    public final byte MODE_VERIFY = 4;

    //=== public methods =============================

    /**
     * Initializes the MAC generation by feeding the mode, the password and
     *    the PBE parameters.
     * <br>initialize this PKCS12MAC.
     * <br>When this method is called again later after '<CODE>init</CODE>'
     *         has been called,
     *         the PKCS12MAC is initialized as if it has the state
     *         immediately after calling '<CODE>init</CODE>'.
     *
     * @param mode The mode.
     * @param password The password to use as the key for PBE.
     * @param param The PKCS12PbeParams to use.
     *
     * @exception IllegalArgumentException  Illegal Mode
     * @exception IllegalArgumentException  Illegal PKCS12Password
     * @exception IllegalArgumentException  Illegal PKCS12PBEParameter
     *
     * Exception PKCS12CipherException Internal Error:Failure in processing
     */
    public abstract void init(byte mode, PKCS12Password password, PKCS12PbeParams param) throws PKCS12CipherException;


    /**
     * Feeds input data to the CoreSignature.
     *
     * @param inData        A byte array containing input data
     *                      on which digest and sign/verify are performed.
     * @param inOffset    Index number of the offset of inData.
     * @param inLength    Number of bytes to process from inData.
     *
     * @exception IllegalArgumentException Illegal inOffset
     * @exception IllegalArgumentException Illegal inLength
     *
     * @exception PKCS12CipherException Internal Error:Failure in processing
     * @exception PKCS12CipherException CoreSignature not initialized
     * @exception PKCS12CipherException Illegal data length
     */
    public void update(byte[] inData, int inOffset, int inLength) throws PKCS12CipherException
    {
        // Only the signs of the offset and length are checked here. A null inData and the array
        // bounds are left to CoreSignature.
        if(inOffset<0){
            throw new IllegalArgumentException("Illegal inOffset");
        }
        if(inLength<0){
            throw new IllegalArgumentException("Illegal inLength");
        }


        try{
            fCoreSignature.update(inData, inOffset, inLength);
        }catch(CoreCryptoException e){
            // Reasons 2 and 516 get specific messages and all others a generic one. The original
            // exception is not chained.
            short reason = e.getReason();
            if(reason==2){
               throw new PKCS12CipherException("CoreSignature not initialized");
            }else if(reason==516){
               throw new PKCS12CipherException("Illegal data length");
            }else{
               throw new PKCS12CipherException("Internal Error:Failure in processing");
            }
        }
    }

    /**
     * Completes the signature operation using the input data buffer, returning the signature.
     *
     * @param inData   A byte array containing input data on which  sign performed.
     * @param inOffset    Index number of the offset of inData.
     * @param inLength    Number of bytes to process from inData.
     *
     * @param outBuffer   A byte array to contain the resulting data.
     *                    The caller must supply an array large enough to hold
     *                    the result of the signature operation so that
     *                    the result may be stored in the array as a sequence of bytes.
     * @param outOffset Index number of the offset of outBuffer.
     *
     * @return Length of the signature data which stored in outBuffer.
     *
     * @exception IllegalArgumentException Illegal inOffset
     * @exception IllegalArgumentException Illegal inLength
     * @exception IllegalArgumentException Illegal outBuffer
     * @exception IllegalArgumentException Illegal outOffset
     *
     * @exception PKCS12CipherException Internal Error:Failure in processing
     * @exception PKCS12CipherException CoreSignature not initialized
     * @exception PKCS12CipherException Illegal data length
     */
    public int sign(byte[]  inData, int inOffset, int inLength,
                    byte[] outBuffer, int outOffset) throws PKCS12CipherException
    {
        // outBuffer is checked for null but not for size. Callers size it from getLength.
        if(inOffset<0){
            throw new IllegalArgumentException("Illegal inOffset");
        }
        if(inLength<0){
            throw new IllegalArgumentException("Illegal inLength");
        }
        if(outBuffer==null){
            throw new IllegalArgumentException("Illegal outBuffer");
        }
        if(outOffset<0){
            throw new IllegalArgumentException("Illegal outOffset");
        }


        int fLength=0;

        try{
            // The byte count CoreSignature reports is returned unchanged.
            fLength = fCoreSignature.sign(inData, inOffset, inLength,
                                    outBuffer, outOffset);
        }catch(CoreCryptoException e){
            if(e.getReason()==2){
                throw new PKCS12CipherException("CoreSignature not initialized");
            }else if(e.getReason()==516){
                throw new PKCS12CipherException("Illegal data length");
            }else{
               throw new PKCS12CipherException("Internal Error:Failure in processing");
            }
        }
        return fLength;
    }


    /**
     * Finishes a signature verify operation.
     *
     * @param inData      A byte array containing input data to digest and verify.
     * @param inOffset   Index number of the offset of inData.
     * @param inLength   Number of bytes to process from inData.
     * @param inSignature   A byte array containing input data on which verify performed.
     * @param inSigOffset Index number of the offset of inSignature.
     * @param inSignLength Length of the signature data which input to inSignature.
     *
     * @return            A boolean telling if the signature data verified.
     *
     * @exception IllegalArgumentException Illegal inOffset
     * @exception IllegalArgumentException Illegal inLength
     * @exception IllegalArgumentException Illegal inOffset
     * @exception IllegalArgumentException Illegal outOffset
     * @exception IllegalArgumentException Illegal inSignLength
     *
     * @exception PKCS12CipherException Internal Error:Failure in processing
     * @exception PKCS12CipherException Bad padding
     * @exception PKCS12CipherException CoreSignature not initialized
     * @exception PKCS12CipherException Illegal data length
     */
    public boolean verify(byte[]  inData, int inOffset, int inLength,
                   byte[] inSignature, int inSigOffset, int inSignLength) throws PKCS12CipherException
    {
        // The signature array and its offset and length are checked before anything is passed on.
        // inData itself is not checked for null.
        if(inOffset<0){
            throw new IllegalArgumentException("Illegal inOffset");
        }
        if(inLength<0){
            throw new IllegalArgumentException("Illegal inLength");
        }
        if(inSignature==null){
            throw new IllegalArgumentException("Illegal inOffset");
        }
        if(inSigOffset<0){
            throw new IllegalArgumentException("Illegal outOffset");
        }
        if(inSignLength<0){
            throw new IllegalArgumentException("Illegal inSignLength");
        }


        // The boolean from CoreSignature is returned as is. Only exceptions are translated, with
        // reason 515 also mapped to "Bad padding".
        try{
            return fCoreSignature.verify(inData, inOffset, inLength,
                                     inSignature, inSigOffset, inSignLength);
        }catch(CoreCryptoException e){
            if(e.getReason()==515){
                throw new PKCS12CipherException("Bad padding");
            }else if(e.getReason()==2){
                throw new PKCS12CipherException("CoreSignature not initialized");
            }else if(e.getReason()==516){
                throw new PKCS12CipherException("Illegal data length");
            }else{
               throw new PKCS12CipherException("Internal Error:Failure in processing");
            }
        }

    }


    /**
     * Get the length of the signature data in bytes.
     * <br>This call returns the exact length in bytes of the signature data,
     * which would be returned by a call to '<CODE>sign</CODE>'.
     *
     * @return The length of the signature data generated in bytes.
     *
     * @exception PKCS12CipherException Internal Error:Failure in processing
     */
    public int getLength() throws PKCS12CipherException
    {
        int fLength = 0;
        try{
            // Any failure here gives the generic message, whatever its reason.
            fLength = fCoreSignature.getLength();
        }catch(CoreCryptoException e){
           throw new PKCS12CipherException("Internal Error:Failure in processing");
        }

        return fLength;
    }



    //=== protected methods ==========================

    /**
     * Initialize CoreSignature
     */
    protected void initCoreSignature(CoreKey key, byte mode) throws PKCS12CipherException
    {
        // check
        if(key==null){
            // The key and mode are checked before the shared signature is touched, so a bad
            // argument leaves the signature as it was.
            throw new IllegalArgumentException("Illegal CoreKey");
        }
        // A zero mode gets its own message before the general check. Only 3 and 4 pass both
        // checks.
        if(mode==MODE_UNINITIALIZED){
            throw new IllegalArgumentException("Mode uninitialized");
        }
        if((mode!=MODE_SIGN) && (mode!=MODE_VERIFY)){
            throw new IllegalArgumentException("Illegal Mode");
        }

        // initialize
        try{
            // fCoreSignature must already have been set through setCoreSignature.
            fCoreSignature.init(key,mode);
        }catch(CoreCryptoException e){
            // Reasons 257, 258 and 1 get specific messages; any other reason gets the generic one.
            if(e.getReason()==257){
                throw new PKCS12CipherException("Key type not supported");
            }else if(e.getReason()==258){
                throw new PKCS12CipherException("Invalid key data");
            }else if(e.getReason()==1){
                throw new PKCS12CipherException("Invalid parameters");
            }else{
                throw new PKCS12CipherException("Internal Error:Failure in processing");
            }
        }
    }

    /**
     * Set CoreSignature use in PKCS12Mac
     */
    public void setCoreSignature(CoreSignature core)
    {
        // check
        if(core==null){
            // A later call replaces the signature that every other method uses.
            throw new IllegalArgumentException("Illegal CoreSignature");
        }
        fCoreSignature = core;
    }

}
