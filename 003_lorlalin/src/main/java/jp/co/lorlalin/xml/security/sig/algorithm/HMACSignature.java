/*
 * Computes and checks HMAC-SHA1 signature values through a JCA Mac, optionally truncated to the
 * bit length given by HMACOutputLength. The constructor resolves the provider and algorithm
 * through the mapper, and setParameter validates and stores the length. initSign and initVerify
 * both just key the same Mac, since one secret serves both directions. After update feeds the
 * data, sign and verify call doFinal and apply maskMAC when a length is set; verify then compares
 * the bytes. setParameter must run before sign or verify for truncation to take effect.
 */
package jp.co.lorlalin.xml.security.sig.algorithm;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.util.Arrays;

import javax.crypto.Mac;

import jp.co.lorlalin.xml.security.JCAMapper;
import jp.co.lorlalin.xml.security.sig.XMLHMACOutputLength;
import jp.co.lorlalin.xml.security.sig.XMLSignatureMethod;

public class HMACSignature extends SignatureAlgorithmSpi
{
    private Mac mac = null;
    
    /** MAC値の切り取り長さ(bit)、0 なら切り取らない */
    private BigInteger hmacOutputLength = BigInteger.ZERO;
    
    /**
     * コンストラクタ
     */
    public HMACSignature(JCAMapper mapper)
        throws NoSuchAlgorithmException,NoSuchProviderException
    {
        super(mapper);
        
        String provider = this.mapper.getProvider("http://www.w3.org/2000/09/xmldsig#hmac-sha1");
        String algorithm = this.mapper.getAlgorithmName("http://www.w3.org/2000/09/xmldsig#hmac-sha1");
        this.mac = Mac.getInstance(algorithm, provider);
    }
    
    /**
     * 署名アルゴリズム設定パラメータ
     */
    public void setParameter(XMLSignatureMethod mtd)
        throws InvalidAlgorithmParameterException
    {
        XMLHMACOutputLength hmac;
        
        if (mtd == null) throw new InvalidAlgorithmParameterException("invalid parameter");

        
        // Only the HMAC-SHA1 method URI is accepted; any other method falls through to the
        // exception at the end.
        if (mtd.getSignatureMethodURI().equals("http://www.w3.org/2000/09/xmldsig#hmac-sha1") == true) {
            if((hmac = mtd.getHMACOutputLength()) != null) {
                BigInteger length = hmac.getLength();
                int macBits = this.mac.getMacLength() * 8;
                // The allowed range runs from the larger of 80 and half the MAC size up to the
                // full MAC size. For SHA-1 the Mac yields 20 bytes, so macBits is 160 and the
                // range is 80 to 160; lengths of 79 or 161 are rejected.
                BigInteger minBits = BigInteger.valueOf(Math.max(80, macBits / 2));
                if (length == null
                    || length.compareTo(minBits) < 0
                    || length.compareTo(BigInteger.valueOf(macBits)) > 0) {
                    throw new InvalidAlgorithmParameterException("invalid HMACOutputLength");
                }
                this.hmacOutputLength = length;
            } else {
                // Without HMACOutputLength, the stored length resets to zero, so a length from an
                // earlier call does not carry into this one.
                this.hmacOutputLength = BigInteger.ZERO;
            }
            return;
        }

        throw new InvalidAlgorithmParameterException("not HMAC-SHA1 algorithm");        
    }
    
    /**
     * 秘密鍵の用意
     */
    
    public void initSign(Key secretKey)
        throws InvalidKeyException
    {
        logger.entering(this.getClass().getName(), "initSign");
        this.mac.init(secretKey);
    }
    
    /**
     * 秘密鍵の用意
     */
    
    public void initVerify(Key secretKey)
        throws InvalidKeyException
    {
        logger.entering(this.getClass().getName(), "initVerify");
        this.mac.init(secretKey);
    }
    
    /**
     *  署名対象データの設定
     */
    
    public void update(byte[] input)
        throws SignatureException
    {
        logger.entering(this.getClass().getName(), "update", new Object[] {input});
        this.mac.update(input);
    }
    
    /**
     *  署名値の生成
     */
    
    public byte[] sign()
        throws SignatureException
    {
        logger.entering(this.getClass().getName(), "sign");
        
        // doFinal also resets the Mac, so the same key can process the next message.
        byte result[] = this.mac.doFinal();
        
        if (this.hmacOutputLength.compareTo(BigInteger.ZERO) != 0) {
            result = maskMAC(result, this.hmacOutputLength);
        }
        
        return result;
    }
    
    /**
     *  署名値の比較
     */
    public boolean verify(byte[] signature)
        throws SignatureException
    {
        logger.entering(this.getClass().getName(), "verify", new Object[] {signature});
        
        byte result[] = this.mac.doFinal();
        
        if(this.hmacOutputLength.compareTo(BigInteger.ZERO) != 0) {
            result = maskMAC(result,this.hmacOutputLength);
        }
        
        // Arrays.equals returns false on any length difference, so a full-length value fails when
        // truncation is set, and a truncated value fails when it is not.
        boolean retval = Arrays.equals(result,signature);

        return retval;
    }
    
    /** 
     * MAC値の切り取り
     */
    private static byte[] maskMAC(byte[] result, BigInteger hmacLength)
    {
        int bitLength = hmacLength.intValue();
        byte[] maskTable = new byte[256/32];
	byte[] mask;
        int bytes,bits;
	byte[] maskedResult;

        // Entry n keeps the n most significant bits of a byte, for example entry 1 is 0x80. Entry
        // 0 is never read, because the mask is applied only when bits is nonzero.
        maskTable[1] = (byte)(0xff & (0xff << 7));
        maskTable[2] = (byte)(0xff & (0xff << 6));
        maskTable[3] = (byte)(0xff & (0xff << 5));
        maskTable[4] = (byte)(0xff & (0xff << 4));
        maskTable[5] = (byte)(0xff & (0xff << 3));
        maskTable[6] = (byte)(0xff & (0xff << 2));
        maskTable[7] = (byte)(0xff & (0xff << 1));
        mask = maskTable;
        // For example, 90 bits gives bytes = 11 and bits = 2, so 12 bytes are returned, with the
        // last byte ANDed with 0xC0.
        bytes = bitLength / 8;
        bits = bitLength % 8;
        maskedResult = new byte[bytes + ((bits != 0) ? 1 : 0)];
        System.arraycopy(result,0,maskedResult,0,bytes);
        if (bits > 0) maskedResult[bytes] = (byte)(result[bytes] & mask[bits]);
        return maskedResult;
    }
}
