/*
 * Derives key, IV or MAC-key bytes from a salt, a password and an iteration count by the PKCS#12
 * diversified-hash procedure, using a digest and a block size that a subclass supplies through the
 * two protected setters. A caller first calls init to fix the purpose byte, a copy of the salt,
 * the iteration count and the key size in bits, then calls generateData. generateData builds D, S,
 * P and I, then runs rounds of iterated hashing; each round saves one hash value A and updates I,
 * and the collected hash bytes are finally copied into the output. The byte helpers repeat,
 * concatenate, split and add plain arrays, and the md helpers wrap the digest and turn its
 * failures into PKCS12CipherException.
 */
package jp.co.lorlalin.security.toolkit.pkcs12;

import java.util.ArrayList;

import jp.co.lorlalin.security.toolkit.cryptocore.CoreCryptoException;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreMessageDigest;

/**
 * Abstract Class deriving keys, IVs and MAC keys from a password
 * as described in PKCS#12.
 */
public abstract class PKCS12DeriveKeyAndIV {

	/** Core MessageDigest interface.<br> */
	private CoreMessageDigest	fDigest			= null;

	/** the SALT data.<br> */
	private byte[]		fSalt			= null;

	/** the iteration count.<br> */
	private int		fIterationCount	= 0;

	/** the generate mode.<br> */
	private byte		fMode			= 0;

	/** MessageDigest's block size.<br> */
	private int		fBlockSize		= 0;

	/** generate key's size.<br> */
	private int		fKeySize		= 0;

	/** BitLength per Byte.<br> */
	private final byte BIT_PER_BYTE = 8;

	/** Used Digest calculation by generating keys Mode. */
	public static final byte	ID_ENCKEY	= 1;

	/** Used Digest calculation by generating Ivs Mode. */
	public static final byte	ID_IV        	= 2;

	/** Used Digest calculation by generating MacKey. */
	public static final byte	ID_MACKEY	= 3;

	/** error message: No algorithm. */
	private static final String ERRMSG_NO_ALG = "No such algorithm";

	/** error message: Illegal data length. */
	private static final String ERRMSG_ILLEGAL_DATA_LENGTH = "Illegal data length";

	/** error message: No input buffer. */
	private static final String ERRMSG_NULL_IN_BUFFER ="No input buffer given";

	/** error message: No output buffer. */
	private static final String ERRMSG_NULL_OUT_BUFFER = "No output buffer given";

	/** error message: Output buffer too short. */
	private static final String ERRMSG_SHORT_OUT_BUFFER = "Output buffer too small for specified offset and length";

	/** error message: Failure in processing. */
	private static final String ERRMSG_FAILURE_PROCESSING=  "Failure in processing";

	/** error message: Output buffer too short for the digest. */
	private static final String ERRMSG_SHORT_DIGEST_OUT_BUFFER = "Insufficient space in the output buffer to store the digest";

	/** error message: Core Error. */
	private static final String ERRMSG_CORE_ERROR = "Internal Error:";

	/**
	 * init process of PKCS12DeriveKeyAndIV.
	 *
	 * @param inMode in mode, must be ID_ENCKEY, ID_IV or ID_MACKEY.
	 * @param inSalt in Salt data, must not be null.
	 * @param inICount in iteration count.
	 * @param inKeySize size of the key to generate in bits.
	 * @throws IllegalArgumentException if inMode is not allowed value.
	 * @throws IllegalArgumentException if inSalt is null.
	 * @throws IllegalArgumentException if inICount is nagative value or 0.
	 * @throws IllegalArgumentException if inKeySize is nagative value or 0.
	 */
	public void init(byte inMode, byte[] inSalt, int inICount, int inKeySize) {
		// The three ID constants are the only purpose bytes accepted; the chosen one is repeated
		// to fill D, so the same password and salt give different output for each purpose.
		if (inMode != ID_ENCKEY && inMode != ID_IV && inMode != ID_MACKEY){
			throw new IllegalArgumentException("Illegal Mode");
		}
		if (inSalt == null){
			throw new IllegalArgumentException("Illegal Salt");
		}
		if (inICount <= 0){
			throw new IllegalArgumentException("Illegal IterationCount");
		}
		if (inKeySize <= 0){
			throw new IllegalArgumentException("Illegal KeySize");
		}
		fMode = inMode;
		// The salt is cloned so that later changes to the caller's array cannot change the bytes
		// that generateData repeats into S.
		fSalt = inSalt.clone();
		fIterationCount = inICount;
		// fKeySize is in bits and generateData divides it by 8, so a size that is not a multiple
		// of 8 loses its remainder; for example, 100 gives 12 bytes.
		fKeySize = inKeySize;
	}

	/**
	 * generate data process of PKCS12DeriveKeyAndIV.
	 *
	 * @param outBuffer to store generate Key data, must not be null.
	 * @param outOffset to Start offset of saving generate Key data.
	 * @param password password will be use generate Key data, must not be null.
	 * @return length of the output buffer.
	 * @throws PKCS12CipherException if cannot calculate normaly.
	 * @throws IllegalArgumentException if outBuffer is null.
	 * @throws IllegalArgumentException if outOffset is nagative value.
	 * @throws IllegalArgumentException if password is null.
	 */
	public int generateData(byte[] outBuffer, int outOffset, PKCS12Password password)throws PKCS12CipherException{

		// generateData needs init to have run and the subclass to have set the digest and the
		// block size; while fDigest is still null, the first mdInit throws NullPointerException.
		if (outBuffer == null){
			throw new IllegalArgumentException("Illegal outBuffer");
		}
		if (outOffset < 0){
			throw new IllegalArgumentException("Illegal outOffset");
		}
		if (password == null){
			throw new IllegalArgumentException("Illegal password");
		}

		byte[] D = null;
		byte[] S = null;
		byte[] P = null;
		byte[] I = null;
		byte[] A = null;
		byte[] B1 = null;
		ArrayList saveA = new ArrayList();

		/* Calclate block size */
		int vBit = 0;
		int vByte = 0;
		int resultSize = 0;

		vBit = this.mdGetBlockSize();
		vByte = vBit/BIT_PER_BYTE;

		resultSize = fKeySize/BIT_PER_BYTE;

		int sizeA = 0;

		/* 1. Construct a string, D (the "diversifier"), by concatenating v copies of ID. */
		byte[] ID = new byte[1];
		ID[0] = fMode;

		// joinBytesData repeats the single purpose byte, so D is vByte copies of fMode.
		D = joinBytesData(ID,vByte);

		/* 2. Concatenate copies of the SALT together to create a string S of length v*ceil(s/v) bits */
		int sByteLength = (int)Math.ceil((float)fSalt.length/vByte)*vByte;
		// S is the salt repeated up to the next multiple of vByte: with vByte 64, an 8-byte salt
		// gives 64 bytes and a 70-byte salt gives 128, while an empty salt gives length 0 and an
		// empty S.
		S = joinBytesData(fSalt, sByteLength);

		/*
		 * 3. Concatenate copies of the password together to create a string P of length
		 *    v*ceil(p/v) bits. (The final copy of the password may be truncated to create P).
		 */
		int pByteLength = (int)Math.ceil((float)password.getPassword().getBytes().length/vByte)*vByte;
		// The password bytes include the two zero bytes that PKCS12Password appends, so P is never
		// empty; with vByte 64, a 10-byte array is repeated into 64 bytes.
		byte[] passwordBytes = password.getPassword().getBytes();
		P = joinBytesData(passwordBytes, pByteLength);

		/* 4. Set I=S||P to be the concatenation of S and P.*/
		I = joinTwoBytesData(S, P);

		// Each pass of this loop is one round that produces one hash value A; the loop runs until
		// the saved values together hold more bytes than resultSize.
		for(;;)
		{
			/* 5. Concatenate D and I. */
			byte[] DI = joinTwoBytesData(D, I);

			/* 6. Pass D||I through the selected messageDigest 'itr' times. */
			this.mdInit();
			this.mdUpdate(DI, 0, DI.length);
			// A fresh array is needed each round because mdDigest overwrites A in place during the
			// iterations, and saveA keeps a reference to each round's array.
			A = new byte[mdGetHashSize()];
			this.mdDigest(A, 0);
			for (int i = 1; i < fIterationCount; i++){
				this.mdInit();
				this.mdUpdate(A, 0, A.length);
				this.mdDigest(A, 0);
			}
			saveA.add(A);

			// B1 repeats A up to vByte bytes; for example, a 20-byte hash with vByte 64 becomes
			// three full copies followed by its first 4 bytes.
			B1 = joinBytesData(A, vByte);

			// I's length is always a multiple of vByte because S and P are, so divideBytesData
			// returns only full chunks and no bytes are dropped.
			ArrayList partOfI = divideBytesData(I, vByte);

			I = null;
			byte[] addByte = {1};
			for (int i = 0; i < partOfI.size();i++){
				byte[] vBitI= (byte[])partOfI.get(i);
				vBitI = addTwoBytesData(vBitI, B1);
				vBitI = addTwoBytesData(vBitI, addByte);
				I = joinTwoBytesData(I, vBitI);
			}

			// sizeA is summed over all saved values each round and reset to 0 in the else branch,
			// so no count carries over between rounds.
			for (int i = 0; i < saveA.size(); i++) {
	 			byte[] Ai = (byte[])saveA.get(i);
	 			sizeA += Ai.length;
			}
			// The test is strict. With a 20-byte hash and fKeySize 160, resultSize is 20: the
			// first round gives sizeA 20 and a second round runs, after which sizeA 40 exceeds 20
			// and the copy happens.
			if (sizeA > resultSize){
				int cnt = 0;
				// All saved hashes are concatenated in round order into aByte before any byte is
				// copied out.
				byte[] aByte = new byte[sizeA];
				for (int i = 0; i < saveA.size(); i ++) {
					byte[] tmpA = (byte[])saveA.get(i);
					tmpA = tmpA.clone();
					for (int n = 0; n < tmpA.length; n ++) {
						aByte[cnt] = tmpA[n];
						cnt ++;
					}
				}
				// Bytes are copied index for index from aByte into outBuffer, from outOffset up to
				// resultSize, so outBuffer must be at least resultSize long and nothing is copied
				// when outOffset is at least resultSize.
				for (int i = outOffset; i < resultSize; i ++) {
					outBuffer[i] = aByte[i];
				}
				break;
			} else {
				sizeA = 0;
			}
		}
		// The return value is the length of outBuffer as passed in, not the number of bytes
		// written.
		return outBuffer.length;
	}

	/**
	 * Repeats the input data up to the given length.
	 *
	 * @param data input byte data
	 * @param byteLength length of output byte data
	 * @return joined bytes data
	 */
	private byte[] joinBytesData(byte[] data, int byteLength){
		// Bytes are taken cyclically, so {a, b, c} with byteLength 5 gives a, b, c, a, b; data
		// must be non-empty whenever byteLength is positive, or reading data[0] throws.
		byte[] retBuff = new byte[byteLength];

		int cnt = 0;
		for (int i = 0; i < byteLength; i++){
			retBuff[i] = data[cnt];
			if (cnt == (data.length -1)){
				cnt = 0;
			} else {
				cnt++;
			}
		}

		return retBuff;
	}

	/**
	 * Concatenates two byte arrays; null is treated as empty.
	 *
	 * @param firstBytes input first byte data
	 * @param secondBytes input second byte data
	 * @return joined bytes data
	 */
	private byte[] joinTwoBytesData(byte[] firstBytes, byte[] secondBytes){

		if (firstBytes == null){
			firstBytes = new byte[0];
		}
		if (secondBytes == null){
			secondBytes = new byte[0];
		}

		// The result is always a new array; for example, {1, 2} joined with null gives {1, 2}.
		byte[] retBuff = new byte[firstBytes.length + secondBytes.length];

		int cnt = 0;
		for (int i = 0; i < firstBytes.length; i++){
			retBuff[cnt] = firstBytes[i];
			cnt++;
		}
		for (int i = 0; i < secondBytes.length; i++){
			retBuff[cnt] = secondBytes[i];
			cnt++;
		}

		return retBuff;
	}

	/**
	 * Adds two big-endian unsigned numbers; the carry out of the top byte is dropped.
	 *
	 * @param firstBytes input first byte data
	 * @param secondBytes input second byte data
	 * @return sum of the bytes data
	 */
	private byte[] addTwoBytesData(byte[] firstBytes, byte[] secondBytes){
		byte[] retBuff = null;
		// The result is as long as the longer input, and the shorter input acts as if padded with
		// zeros on the left, because its missing high-order bytes read as 0.
		if (firstBytes.length == secondBytes.length){
			retBuff = new byte[firstBytes.length];
		} else if (firstBytes.length > secondBytes.length){
			retBuff = new byte[firstBytes.length];
		} else if (firstBytes.length < secondBytes.length){
			retBuff = new byte[secondBytes.length];
		}
		int overFlow = 0;
		int firstByte = 0;
		int secondByte = 0;
		int cnt = 0;

		for (int i =retBuff.length; i > 0; i--){
			if (cnt < firstBytes.length){
				// Java bytes are signed, so 256 is added to negative values to read them as 0 to
				// 255; for example, (byte)0xFF is -1 and becomes 255.
				if (firstBytes[firstBytes.length-1 -cnt] < 0){
					firstByte = firstBytes[firstBytes.length -1 -cnt] + 256;
				} else {
					firstByte = firstBytes[firstBytes.length -1 -cnt];
				}
			} else {
				firstByte = 0;
			}

			if (cnt < secondBytes.length){
				if (secondBytes[secondBytes.length-1 -cnt] < 0){
					secondByte = secondBytes[secondBytes.length -1 -cnt] + 256;
				} else {
					secondByte = secondBytes[secondBytes.length -1 -cnt];
				}
			} else {
				secondByte = 0;
			}


				int added = firstByte + secondByte + overFlow;

			// The bound is 127 + 128 = 255, so a larger sum keeps its low 8 bits and carries 1 to
			// the left: {0x01, 0xFF} + {0x02} gives 255 + 2 = 257, which is 1 with a carry, and
			// the result is {0x02, 0x01}.
			if (added > (Byte.MAX_VALUE + Math.abs(Byte.MIN_VALUE))){
				/* keep the low byte and carry one */
				added = added & (Byte.MAX_VALUE + Math.abs(Byte.MIN_VALUE));
				overFlow = 1;
			} else {
				overFlow = 0;
			}
			// Digits are written from the rightmost index leftward, and a carry left after the top
			// byte is discarded, so {0xFF} + {0x01} gives {0x00}.
			retBuff[i-1] = (byte)added;
			cnt++;
		}

		return retBuff;
	}

	/**
	 * divide bytes data from input data.
	 * @param data input data
	 * @param byteLength length of divided byte data
	 * @return ArrayList including divided byte data
	 */
	private ArrayList divideBytesData(byte[] data, int byteLength){
		// Only complete chunks are added and a trailing partial chunk is dropped, so 130 bytes
		// split by 64 give two chunks; each chunk is a new array rather than a view of data.
		ArrayList retArray = new ArrayList();
		byte[] tmpBytes = new byte[byteLength];

		int cnt = 0;

		for (int i = 0 ; i < data.length; i ++){
			tmpBytes[cnt] = data[i];
			if (cnt == byteLength-1){
				retArray.add(tmpBytes);
				cnt = 0;
				tmpBytes = new byte[byteLength];
			} else {
				cnt++;
			}
		}
		return retArray;
	}

	/**
	 * MessageDigest init. MessageDigest resets.
	 */
	private void mdInit(){
			// The digest is reset before each hash so that no state carries over from the previous
			// message or round.
			fDigest.reset();
	}

	/**
	 * MessageDigest update. Process input data.
	 *
	 * @param inBuffer the input buffer
	 * @param inOffset offset the input buffer
	 * @param inLength the length input buffer
	 * @throws PKCS12CipherException if Core MessageDigest has processed failure.
	 */
	private void mdUpdate(byte[] inBuffer, int inOffset, int inLength) throws PKCS12CipherException{

		try{
			fDigest.update(inBuffer, inOffset, inLength);
		}catch(CoreCryptoException e){
			throw new PKCS12CipherException(ERRMSG_CORE_ERROR+ERRMSG_FAILURE_PROCESSING);
		}
	}

	/**
	 * MessageDigest digest. Fix MessageDigest value.
	 *
	 * @param outBuffer the output buffer
	 * @param outOffset the offset ouput buffer
	 * @throws PKCS12CipherException if Core MessageDigest has processed failure.
	 * @return length of data
	 */
	private int mdDigest(byte[] outBuffer, int outOffset) throws PKCS12CipherException{
		try{
			// The digest is finished with no extra input (null, 0, 0) and written at outOffset.
			// Reason codes 516, 517 and 518 each map to a fixed message, any other reason maps to
			// the generic processing failure, and the original exception is not kept.
			return fDigest.doFinal(null,0 ,0, outBuffer, outOffset);
		}catch(CoreCryptoException e){
			if(e.getReason() == 516){
				throw new PKCS12CipherException(ERRMSG_CORE_ERROR+ERRMSG_ILLEGAL_DATA_LENGTH);
			}else if(e.getReason() == 517){
				throw new PKCS12CipherException(ERRMSG_CORE_ERROR+ERRMSG_NULL_OUT_BUFFER);
			}else if(e.getReason() == 518){
				throw new PKCS12CipherException(ERRMSG_CORE_ERROR+ERRMSG_SHORT_OUT_BUFFER);
			}else{
				throw new PKCS12CipherException(ERRMSG_CORE_ERROR+ERRMSG_FAILURE_PROCESSING);
			}
		}
	}

	/**
	 * Get size of core message digest.
	 *
	 *
	 * @return MessageDigest value length.
	 */
	private int mdGetHashSize(){
		// The hash length sets the size of each A, and so how many bytes each round adds to sizeA.
		return fDigest.getLength();
	}

	/**
	 * Get size of core message digest Block.
	 *
	 *
	 * @return MessageDigest Block value length.
	 */
	private int mdGetBlockSize(){
		// This is the value from setCoreMessageDigestBlockSize, in bits; it stays 0 until that
		// setter runs.
		return fBlockSize;
	}

	/**
	 * Set CoreMessageDigest instance of Abstract Class.
	 *
	 *
	 * @param inMd CoreMessageDigest instance to use MessageDigest value.
	 *
	 * @throws IllegalArgumentException if inMd is null.
	 */
	protected void setCoreMessageDigest(CoreMessageDigest inMd){
		if (inMd == null){
			throw new IllegalArgumentException("Illegal MessageDigest");
		}
		// The instance is held rather than copied, and every generateData call resets and reuses
		// it, so concurrent calls on one object share its state.
		fDigest = inMd;
	}

	/**
	 * Set CoreMessageDigest's Blocksize of Abstract Class.
	 *
	 *
	 * @param inBlockSize to use BlockSize value.
	 *
	 *
	 * @throws IllegalArgumentException if inBlockSize is 0.
	 * @throws IllegalArgumentException if inBlockSize is nagative value.
	 */
	protected void setCoreMessageDigestBlockSize(int inBlockSize){
		if (inBlockSize <= 0){
			throw new IllegalArgumentException("Illegal BlockSize");
		}
		// The value is in bits and generateData divides it by 8, so a value that is not a multiple
		// of 8 loses its remainder.
		fBlockSize = inBlockSize;
	}
}
