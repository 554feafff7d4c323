/*
 * Adapts a JCA DSA engine to the XML signature format, where the value is the fixed 40-byte
 * concatenation of r and s instead of the DER SEQUENCE the engine produces and consumes. The
 * constructor resolves the provider and algorithm name for the DSA-SHA1 identifier through the
 * mapper. Callers then call initSign or initVerify, feed data with update, and finish with sign or
 * verify, and each of these delegates to the single engine held in sig. sign converts the engine's
 * output with convertASNtoSIG, and verify converts the caller's value back with convertSIGtoASN.
 */
package jp.co.lorlalin.xml.security.sig.algorithm;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

import jp.co.lorlalin.xml.security.JCAMapper;

public class DSASignature extends SignatureAlgorithmSpi
{
    /**
     * In the XML form, r and s each fill a 20-byte half and are padded with leading zeros when
     * shorter.
     */
    private static final int R_LEN = 20;
    private static final int S_LEN = 20;
    /**
     * These are the DER tag bytes for SEQUENCE and INTEGER.
     */
    private static final int SEQUENCE = 0x30;
    
    private static final int INTEGER_TAG = 0x02;
    
    private Signature sig = null;
    
    /**
     * コンストラクタ
     */
    public DSASignature(JCAMapper mapper)
        throws NoSuchAlgorithmException,NoSuchProviderException
    {
        super(mapper);
        
        String provider = this.mapper.getProvider("http://www.w3.org/2000/09/xmldsig#dsa-sha1");
        String algorithm = this.mapper.getAlgorithmName("http://www.w3.org/2000/09/xmldsig#dsa-sha1");
        logger.finer("provider = " + provider + ", algorithm = " + algorithm);
        this.sig = Signature.getInstance(algorithm, provider);

        logger.exiting(this.getClass().getName(), "DSASignature");
    }
    
    
    /**
     * 署名生成の用意
     */
    public void initSign(Key priKey)
        throws InvalidKeyException
    {
        logger.entering(this.getClass().getName(), "initSign");
        // The cast throws ClassCastException if the key is not a private key.
        this.sig.initSign((PrivateKey)priKey);
    }
    
    /**
     * 署名検証の用意
     */
    public void initVerify(Key pubKey)
        throws InvalidKeyException
    {
        logger.entering(this.getClass().getName(), "initVerify", new Object[] {pubKey});
        this.sig.initVerify((PublicKey)pubKey);
    }
    
    /**
     * 更新
     */
    public void update(byte[] input)
        throws SignatureException
    {
        logger.entering(this.getClass().getName(), "update", new Object[] {input});
        this.sig.update(input);
    }
    
    /**
     * 署名生成
     */
    public byte[] sign()
        throws SignatureException
    {
        logger.entering(this.getClass().getName(), "sign");
        byte sigbyte[] = this.sig.sign();
        return convertASNtoSIG(sigbyte);
    }
    
    /**
     * 署名の検証
     */
    public boolean verify(byte[] signature)
        throws SignatureException
    {
        logger.entering(this.getClass().getName(), "verify", new Object[] {signature});
        byte[] asnBytes = convertSIGtoASN(signature);
	return this.sig.verify(asnBytes);
    }

    
    /**
     * Reads the DER layout SEQUENCE, length, INTEGER, rLen, r, INTEGER, sLen, s, with single-byte
     * lengths. The loops skip the leading zero bytes of each integer, leaving i and j as the
     * significant lengths. Each value is then right-aligned into its 20-byte half. For example, a
     * 21-byte r that starts with a 00 sign byte gives i = 20 and is copied to offset 0.
     */
    private static byte[] convertASNtoSIG(byte[] asn)
	throws SignatureException 
    {
        byte dsig[] = null;
	int i,j;
        byte rLen = asn[3];
	for(i=rLen;(i>0)&&(asn[4+rLen-i]==0);i--);
        byte sLen = asn[5+rLen];
	for(j=sLen;(j>0)&&(asn[6+rLen+sLen-j]==0);j--);
        // The header must be a SEQUENCE whose length byte equals the bytes that follow it, with
        // INTEGER tags before r and s; otherwise the value is rejected.
        if(asn[0] == SEQUENCE &&
           asn[1] == (asn.length-2) &&
           asn[2] == INTEGER_TAG &&
           asn[4+rLen] == INTEGER_TAG)
        {
            dsig = new byte[R_LEN + S_LEN];
            System.arraycopy(asn,4+rLen-i,dsig,R_LEN-i,i);
            System.arraycopy(asn,6+rLen+sLen-j,dsig,R_LEN+S_LEN-j,j);
   	} else {
	    throw new SignatureException("Invalid ASN.1 format of DSA signature");
	}
        return dsig;
    }

    /**
     * Rebuilds DER from the 40-byte value. Each half gets an extra leading 00 when its top bit is
     * set, so DER does not read it as negative. For example, an r starting with 0x9A becomes a
     * 21-byte INTEGER; with a 20-byte s, the SEQUENCE length is 21 + 20 + 4 = 45 and the array is
     * 47 bytes.
     */
    private static byte[] convertSIGtoASN(byte[] dsig)
	throws SignatureException 
    {
        byte rByteBuf[],sByteBuf[],asn[];
        int rLen,sLen;
	if(dsig.length != R_LEN + S_LEN) {
	    throw new SignatureException("Invalid XMLDSIG format of DSA signature");
	}
	rLen = ((dsig[0] & 0x80) != 0) ? R_LEN + 1: R_LEN;
	rByteBuf = new byte[rLen];
	// Index 0 stays a padding byte only when rLen is 21; otherwise the copy below overwrites it.
	rByteBuf[0] = (byte)0x00;
	System.arraycopy(dsig,0,rByteBuf,rLen - R_LEN,R_LEN);
	sLen = ((dsig[R_LEN] & 0x80) != 0) ? S_LEN + 1: S_LEN;
	sByteBuf = new byte[sLen];
	sByteBuf[0] = (byte)0x00;
	System.arraycopy(dsig,R_LEN,sByteBuf,sLen - S_LEN,S_LEN);
	asn = new byte[rLen + sLen + 6];
	asn[0] = SEQUENCE;
	asn[1] = (byte)(rLen + sLen + 4);
	asn[2] = INTEGER_TAG;
	asn[3] = (byte)rLen;
	System.arraycopy(rByteBuf,0,asn,4,rLen);
	asn[4 + rLen] = INTEGER_TAG;
	asn[5 + rLen] = (byte)sLen;
	System.arraycopy(sByteBuf,0,asn,6 + rLen,sLen );
	return asn;
    }

}
