/*
 * Wraps a JCA Signature engine for the XML-DSig RSA-SHA1 method, with the provider and algorithm
 * name resolved through the mapper in the constructor. Callers call initSign with a private key or
 * initVerify with a public key, feed data through update, and then call sign or verify. Unlike the
 * DSA class, values pass through unchanged, because the engine's RSA output is already the raw
 * signature bytes.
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

public class RSASignature extends SignatureAlgorithmSpi
{
    private Signature sig = null;
    
    /**
     * コンストラクタ
     */
    public RSASignature(JCAMapper mapper)
        throws NoSuchAlgorithmException,NoSuchProviderException
    {
        super(mapper);
        
        String provider = this.mapper.getProvider("http://www.w3.org/2000/09/xmldsig#rsa-sha1");
        String algorithm = this.mapper.getAlgorithmName("http://www.w3.org/2000/09/xmldsig#rsa-sha1");

        // getInstance throws NoSuchAlgorithmException or NoSuchProviderException when the mapped
        // names are not available, and the constructor passes these on.
        this.sig = Signature.getInstance(algorithm, provider);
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
        // The cast throws ClassCastException if the key is not a public key.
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
        return this.sig.sign();
    }
    
    /**
     * 署名の検証
     */
    public boolean verify(byte[] signature)
        throws SignatureException
    {
        logger.entering(this.getClass().getName(), "verify", new Object[] {signature});
        return this.sig.verify(signature);
    }
}
