/*
 * Computes and checks PKCS #1 v1.5 RSA signatures by pairing a caller-supplied message digest with
 * an RSA cipher obtained from CoreCipher. A caller constructs it with a digest and a DigestInfo
 * prefix, then calls one of the init overloads to choose signing or verifying. It may then feed
 * data through update, and it finishes with sign or verify, both of which finalize the digest over
 * any remaining input. The mode byte, cipher and key set by init are shared by every later call,
 * so getLength, update, sign and verify all throw until init has succeeded. Subclasses only supply
 * getRsaClone, which getClone then fills in.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

/** An <tt>RSASignature</tt> is a class implementing the PKCS #1 v1.5 RSA signature scheme.
 *  <p>Signature modes: 3 = sign, 4 = verify.</p>
 */
public abstract class RSASignature
                     extends CoreSignature {


    //
    // Protected class constructor
    //
    /** Constructs an instance of the <tt>RSASignature</tt> class.
     *  @param inMd the instance of <tt>CoreMessageDigest</tt> to be used.
     *  @param inDigestInfo the digest info prefix as byte array.
     */
    public RSASignature(CoreMessageDigest inMd, byte[] inDigestInfo) {
        md=inMd;
        // The prefix is copied into a private array, so later changes to the caller's array do not
        // alter the encoded messages.
        digestInfo=new byte[inDigestInfo.length];
        System.arraycopy(inDigestInfo,0,digestInfo,0,digestInfo.length);
        // Mode 0 matches neither 3 nor 4, so every operation except init throws until init runs;
        // ck also stays null until then.
        signatureMode=(byte)0;
        ck=null;
    }

    //
    // Package class accessible members
    //
    /** (Implementation of <tt>CoreSignature#getLength()</tt>.)
     *  Returns the signature length in bytes (the block size of the RSA cipher).
     *
     */
    public int getLength() throws CoreCryptoException  {
        // Checking the mode first keeps a call made before init from reaching the still-null
        // cipher.
        if ((signatureMode!=MODE_SIGN) && (signatureMode!=MODE_VERIFY))
            throw new CoreCryptoException(CoreCryptoException.NOT_INITIALIZED);
        return (cipher.getBlockSize());
    }

    /** (Implementation of <tt>CoreSignature#init(CoreKey, byte)</tt>.)
     *  Initializes the <tt>RSASignature</tt> object with the given <tt>CoreKey</tt> for signing or verifying.
     *
     */
    public void init(CoreKey theKey, byte theMode) throws CoreCryptoException {
        // An uninitialized key or a mode other than 3 or 4 is rejected before any field is
        // touched.
        if (!theKey.isInitialized())
            throw new CoreCryptoException(CoreCryptoException.INVALID_KEY_DATA);
        if ((theMode!=MODE_SIGN) && (theMode!=MODE_VERIFY))
            throw new CoreCryptoException(CoreCryptoException.INVALID_PARAMETERS);

        signatureMode=theMode;
        short keyType=(short)theKey.getType();

        if (signatureMode==MODE_SIGN) {
            //
            // Signing accepts both private key types (66 and 65), which
            // also performs a key check at signature init.
            //
            if ((keyType!=66) && (keyType!=65))
                throw new CoreCryptoException(CoreCryptoException.INVALID_KEY_TYPE);
            // Signing builds a fresh cipher from the private key with cipher mode 1; getClone
            // rebuilds the same setup for mode 3.
            cipher=CoreCipher.getInstance(CoreCipher.ALG_RSA_NOPAD);
            cipher.setBufferingMode(false);
            cipher.init(theKey, (byte)1);
        } else {
            // Verifying requires a public key (64).
            if (keyType!=64) 
                throw new CoreCryptoException(CoreCryptoException.INVALID_KEY_TYPE);
            // Verifying uses the public key with cipher mode 2, which getClone mirrors for mode 4.
            cipher=CoreCipher.getInstance(CoreCipher.ALG_RSA_NOPAD);
            cipher.setBufferingMode(false);
            cipher.init(theKey, (byte)2);
        }
        // Discards anything hashed under a previous use, so a re-initialized object starts a new
        // message.
        md.reset();
        // The key is kept for the signature-length check in verify and for rebuilding the cipher
        // in getClone.
        ck=theKey;
    }

	//
	/** The extra parameters are ignored; same as <tt>init(CoreKey, byte)</tt>.
	 */
	public void init(CoreKey theKey, byte theMode, byte [] bArray, int bOff, int bLen)
		throws CoreCryptoException
	{
	    // The extra array arguments are never read.
	    init(theKey, theMode);
	    return;
	}

    /** (Implementation of <tt>CoreSignature#init(CoreKey, byte, CoreRandomData, byte[], int, int)</tt>.)
     *  As with the other real <tt>init</tt> function, this initializes the RSASignature object for signing or verifying.
     *
     */
    public void init(CoreKey theKey, byte theMode, CoreRandomData rand, byte[] bArray, int bOff, int bLen)
            throws CoreCryptoException {
        // rand and the array arguments are ignored, so this behaves exactly like init(CoreKey,
        // byte).
        init(theKey, theMode);
    }

    /** (Implementation of <tt>CoreSignature#sign(byte[], int, int, byte[], int)</tt>.)
     *
     *  Signs the last block of the message contained in the input buffer.
     */
    public int sign(byte[] inBuff, int inOffset, int inLength, byte[] sigBuff, int sigOffset)
            throws CoreCryptoException {
        if (signatureMode!=MODE_SIGN)
            throw new CoreCryptoException(CoreCryptoException.NOT_INITIALIZED);

        // getLength also enforces that init has run; if the block size is 128, em is 127 bytes.
        int blockSize=getLength();
        // The encoded message is one byte shorter than the block, so the leading 00 octet of the
        // PKCS #1 block stays implicit and the value is kept shorter than the modulus.
        byte[] em=new byte[blockSize-1];
        // encodePKCS1v15 finalizes the digest over whatever update collected plus the bytes passed
        // here, then lays out 01 || PS || 00 || T in em.
        encodePKCS1v15(inBuff, inOffset, inLength, em, em.length);

        byte[] tmp=new byte[blockSize];
        // tmp has room for a full block; I2OSP is then asked for blockSize octets, the same count
        // copied out below.
        int outLength=cipher.doFinal(em,0,em.length,tmp,0);
        //
        // Important! Output data must be copied to signature big endian (this is why we call I2OSP)
        //
        byte[] octetBuff=CoreConvertData.I2OSP(tmp,0,outLength,blockSize);

        // A null sigBuff, or one too short to hold blockSize bytes from sigOffset, is reported as
        // CoreCryptoException 517 or 518 rather than as a runtime exception.
        try {
            System.arraycopy(octetBuff,0,sigBuff,sigOffset,blockSize);
        } catch (NullPointerException excp) {
            throw new CoreCryptoException(CoreCryptoException.NULL_OUT_BUFFER);
        } catch (ArrayIndexOutOfBoundsException excp) {
            throw new CoreCryptoException(CoreCryptoException.SHORT_OUT_BUFFER);
        }

        // Always the full block size, not the raw cipher output length.
        return(blockSize);
    }

    /** (Implementation of <tt>CoreSignature#update(byte[], int, int)</tt>.)
     *
     */
    public void update(byte[] inBuff, int inOffset, int inLength) throws CoreCryptoException {
        // Same mode check as getLength, so data can only be fed after init; the bytes go straight
        // into the digest and are not kept here.
        if ((signatureMode!=MODE_SIGN) && (signatureMode!=MODE_VERIFY)) 
            throw new CoreCryptoException(CoreCryptoException.NOT_INITIALIZED);
        md.update(inBuff, inOffset, inLength);
    }

    /** (Implementation of <tt>CoreSignature#verify(byte[], int, int, byte[], int, int)</tt>.)
     *
     */
    public boolean verify(byte[] inBuff, int inOffset, int inLength, byte[] sigBuff, int sigOffset, int sigLength)
            throws CoreCryptoException {
        if (signatureMode!=MODE_VERIFY)
            throw new CoreCryptoException(CoreCryptoException.NOT_INITIALIZED);

        //
        // (P1) A signature whose length differs from the modulus length
        // in bytes is rejected as "invalid signature".
        //
        if (sigLength!=ck.getSize()/8) {
            // Every early rejection resets the digest so unused data does not carry into the next
            // verification; a key whose getSize() is 1024 accepts only a 128-byte signature.
            md.reset();
            return(false);
        }

        //
        // (P2) EM' = RSASP1 (K, S').
        //
        byte[] tmp=new byte[cipher.getOutputSize(sigLength)];
        // outLength stays 0 only when doFinal throws, and that path returns early.
        int outLength=0;
        try {
            outLength=cipher.doFinal(sigBuff,sigOffset,sigLength,tmp,0);
        } catch (CoreCryptoException exp) {
            //
            // This happens if the input represents an invalid RSA value.
            //
            md.reset();
            return(false);
        }
        //
        // The decrypted value must fit into the encoded message length.
        //
        if (outLength>(getLength()-1)) {
            // The recovered value must fit the getLength()-1 bytes of em, mirroring how sign drops
            // the leading 00 octet; a longer value cannot match.
            md.reset();
            return(false);
        }

        // Formatting to getLength()-1 octets gives sign_em the same length as em, so the loop
        // below can compare index by index.
        byte[] sign_em = CoreConvertData.I2OSP(tmp,0,outLength,getLength()-1);

        // The expected encoding is rebuilt from the message exactly as sign builds it, which also
        // finalizes the digest.
        byte[] em=new byte[getLength()-1];
        
        //
        // (P4) EM = EMSA-PKCS1-v1_5 (M, k).
        //
        encodePKCS1v15(inBuff,inOffset,inLength,em,em.length);

        //
        // (P5) Compare EM' and EM. If they are not the same, return with `invalid signature'.
        //
        for (int i=0;i<em.length;i++) {
            // Every byte is compared, so a difference in the 01 header, the 0xff run, the
            // separator, the prefix or the hash rejects the signature.
            if (em[i]!=sign_em[i])
                return(false);
        }

        return(true);
    }

    /**
     * (Implementation of <tt>CoreSignature#getClone()</tt>.)
     *
     */
    public CoreSignature getClone() throws CoreCryptoException{
		// The subclass creates the concrete object; it must extend RSASignature or this cast
		// throws ClassCastException.
		RSASignature signature_Clone = (RSASignature)getRsaClone();

		// All internal objects are cloned or re-created for the clone.
		signature_Clone.signatureMode = signatureMode;

		// MessageDigestのクローン
		signature_Clone.md = md.getClone();

		// A new cipher initialized with the same key and mode
		CoreCipher cstemp = null;
		// The cipher is not shared: a new one is built from the same key and cipher mode that init
		// used, so the clone signs or verifies independently.
		switch(signatureMode){
		case MODE_SIGN:
			cstemp = CoreCipher.getInstance(CoreCipher.ALG_RSA_NOPAD);
			cstemp.setBufferingMode(false);
			cstemp.init(ck, (byte)1);
			
			break;
		case MODE_VERIFY:
			cstemp = CoreCipher.getInstance(CoreCipher.ALG_RSA_NOPAD);
			cstemp.setBufferingMode(false);
			cstemp.init(ck, (byte)2);
			break;
		default:
			// An object that was never initialized yields a clone with no cipher, in the same
			// pre-init state.
			cstemp = null;
		}
		signature_Clone.cipher = cstemp;

		signature_Clone.ck =  ck;  //CoreKeyのリンクコピー
		return signature_Clone;

    }

    //
    // Protected members
    //
    protected byte signatureMode;
    /**
     * Fed by update and finalized inside encodePKCS1v15.
     */
    protected CoreMessageDigest md;
    /**
     * Created by init and null before it.
     */
    protected CoreCipher cipher;
    private byte[] digestInfo;
    /**
     * Set by init; getClone gives the clone this same key object.
     */
    private CoreKey ck;

    //
    // Private methods
    //
    private int encodePKCS1v15(byte[] mBuff, int mOffset, int mLen, byte[] emBuff, int emLen)
            throws CoreCryptoException {
        //
        // (1) Apply the hash function to the message M to produce a hash
        // value H.
        //
        byte[] hash=new byte[md.getLength()];
        // Hashing the final input here completes the digest of all data passed to update since
        // init or the last finalization.
        md.doFinal(mBuff,mOffset,mLen,hash,0);

        //
        // (2) Generate an octet string T.
        //
        int tLen=hash.length+digestInfo.length;
        // T is the DigestInfo prefix followed by the hash; with a 20-byte hash and a 15-byte
        // prefix, tLen is 35.
        byte[] tBuff=new byte[tLen];
        System.arraycopy(digestInfo, 0, tBuff, 0, digestInfo.length);
        System.arraycopy(hash, 0, tBuff, digestInfo.length, hash.length);

        //
        // (3) If emLen < tLen + 10, output "intended encoded message length
        // too short" and stop.
        //
        if (emLen-tLen-10<0)
            throw new CoreCryptoException(CoreCryptoException.ILLEGAL_DATA_LENGTH);

        //
        // (4) Generate an octet string PS consisting of emLen - tLen - 2
        // octets with value 0xff. The length of PS will be at least 8
        // octets.
        //
        // (5) Concatenate PS, the hash, HA, and other ASN padding
        // information T, to form the message block EM:
        //
        // EM = 01 || PS || 00 || T
        //
        emBuff[0]=(byte)0x01;
        // With emLen 127 and tLen 35, this writes 90 bytes of 0xff at indices 1 to 90; the check
        // above guarantees at least 8.
        for (int i=0;i<(emLen-tLen-2);i++)
            emBuff[1+i]=(byte)0xff;
        // The separator then lands at 127-35-1 = 91, and T fills indices 92 to 126, ending exactly
        // at emLen.
        emBuff[(emLen-tLen-1)]=(byte)0x00;
        System.arraycopy(tBuff, 0, emBuff, emLen-tLen, tLen);

        // The returned value is just emLen; sign and verify ignore it and use the array length.
        return(emLen);
    }


    /**
     * Subclasses return a fresh instance of their own type; getClone copies the mode, digest
     * state, cipher and key onto it.
     */
    abstract public CoreSignature getRsaClone() throws CoreCryptoException ;
}
