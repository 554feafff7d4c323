/*
 * Validates RC4 secret keys and converts them for the JCE SecretKeyFactory service. All three
 * methods apply the same checks: the algorithm name must equal "RC4" exactly and the encoded
 * length must be 5 or 16 bytes. A key that passes is returned as a new SecretKeySpec over those
 * bytes, and anything else raises the method's declared key exception.
 */
package jp.co.lorlalin.security.toolkit.jce.provider;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.spec.SecretKeySpec;

public final class RC4SecretKeyFactory extends SecretKeyFactorySpi 
{
    public RC4SecretKeyFactory() 
    {
    }

    protected SecretKey engineGenerateSecret
    (
        KeySpec p_KeySpec
    ) 
    throws InvalidKeySpecException
    {
        byte[] atmbytValue = null;
        int len = 0;
        String atmstrBuf = null;
        
        // Only SecretKeySpec input is handled; other KeySpec types, such as PBEKeySpec, are
        // rejected.
        if( !(p_KeySpec instanceof SecretKeySpec) )
            throw new InvalidKeySpecException("Inappropriate key specificationInappropriate key specification"); //$NON-NLS-1$

        atmstrBuf = ((SecretKeySpec)p_KeySpec).getAlgorithm();
        // The comparison is case-sensitive, so a spec named "rc4" is rejected.
        if( !(atmstrBuf.equals("RC4")) ) //$NON-NLS-1$
            throw new InvalidKeySpecException("Inappropriate key specification"); //$NON-NLS-1$
            
        atmbytValue = ((SecretKeySpec)p_KeySpec).getEncoded();

        // 5 and 16 bytes are 40 and 128 bits, the sizes RC4KeyGenerator produces; a 10-byte key,
        // for example, is rejected here.
        if( atmbytValue.length == 5 )
        {
            len = 5;
        }
        else if( atmbytValue.length == 16)
        {
            len = 16;
        }        
        else
            throw new InvalidKeySpecException("Secret key has wrong size"); //$NON-NLS-1$
        
        // len always equals the array length at this point, so the whole encoded value is used.
        return  new SecretKeySpec( atmbytValue , 0 , len , "RC4" ); //$NON-NLS-1$
    }

    protected KeySpec engineGetKeySpec
    (
        SecretKey p_Key, 
        Class     p_KeySpec
    )
    throws InvalidKeySpecException
    {
        byte[] atmbytValue = null;
        KeySpec retkeySpec = null;
        short len = 0;
        String atmstrBuf = null;        

        // The requested class must be SecretKeySpec or a subclass of it, and a plain SecretKeySpec
        // is returned in either case.
        if( !SecretKeySpec.class.isAssignableFrom(p_KeySpec) )
            throw new InvalidKeySpecException("Inappropriate key format/algorithm"); //$NON-NLS-1$
        
        atmstrBuf = p_Key.getAlgorithm();
        if( !(atmstrBuf.equals("RC4")) ) //$NON-NLS-1$
            throw new InvalidKeySpecException("Inappropriate key format/algorithm"); //$NON-NLS-1$

        // The encoded form must be 5 or 16 bytes long, the same rule as in engineGenerateSecret.
        atmbytValue = p_Key.getEncoded();

        if( atmbytValue.length == 5 )
        {
            len = 5;
        }
        else if( atmbytValue.length == 16)
        {
            len = 16;
        }        
        else
            throw new InvalidKeySpecException("Secret key has wrong size"); //$NON-NLS-1$
        
        retkeySpec = new SecretKeySpec( atmbytValue , 0 , len , "RC4" );//$NON-NLS-1$
        
        return retkeySpec;
    }

    protected SecretKey engineTranslateKey
    (
        SecretKey p_Key
    )
    throws InvalidKeyException
    {
        byte[] atmbytValue = null;
        int len = 0;
        String atmstrBuf = null;        

        // Any SecretKey with the RC4 name and a valid length is accepted, whatever its class, and
        // is rebuilt as a SecretKeySpec.
        atmstrBuf = p_Key.getAlgorithm();
        if( !(atmstrBuf.equals("RC4")) ) //$NON-NLS-1$
            throw new InvalidKeyException("Inappropriate key format/algorithm"); //$NON-NLS-1$
            
        atmbytValue = p_Key.getEncoded();
        if( atmbytValue.length == 5 )
        {
            len = 5;
        }
        else if( atmbytValue.length == 16)
        {
            len = 16;
        }        
        else
            throw new InvalidKeyException("Secret key has wrong size"); //$NON-NLS-1$
        
        return new SecretKeySpec( atmbytValue , 0 , len , "RC4" ); //$NON-NLS-1$
    }
}
