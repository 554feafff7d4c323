/*
 * Generates random RC4 secret keys of 40 or 128 bits for the JCE KeyGenerator service. Every init
 * overload goes through engineInitCore, which checks the size, wraps the caller's SecureRandom and
 * builds a fresh core key object. engineGenerateKey then fills that object with random material
 * and copies it out into a SecretKeySpec. The constructor already runs a 128-bit init, so a key
 * can be generated without calling any init method first.
 */
package jp.co.lorlalin.security.toolkit.jce.provider;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import jp.co.lorlalin.security.toolkit.cryptocore.CoreCryptoException;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreKeyBuilder;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreRC4Key;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreRandomData;
import jp.co.lorlalin.security.toolkit.util.CoreSecureRandom;

public final class RC4KeyGenerator extends KeyGeneratorSpi 
{
    private CoreKeyBuilder fCoreBuilder = null;
    /**
     * Rebuilt by every init call; its size decides the length of each generated key.
     */
    private CoreRC4Key fCoreKey = null;
    /**
     * Random source passed to the core key on each generation; it is replaced whenever the
     * generator is initialised again.
     */
    private CoreRandomData fCoreRandom = null;

    public RC4KeyGenerator() 
    {
        this.fCoreBuilder = new CoreKeyBuilder();
        this.fCoreKey = null;
        this.fCoreRandom = null;

        // Default setup with 128 bits and a new SecureRandom, so engineGenerateKey never finds
        // fCoreKey or fCoreRandom still null.
        this.engineInitCore( null, 128, new SecureRandom());
    }

    private void engineInitCore
    (
        AlgorithmParameterSpec p_ParameterSpec, 
        int                    p_Type, 
        SecureRandom           p_SecureRandom 
    ) 
    throws InvalidParameterException
    {
        short atmItype = 0;
        short atmMsgDetail = 0;
        
        // Any non-null spec is rejected, including one passed through the spec overload of
        // engineInit, which then sees this unchecked exception rather than
        // InvalidAlgorithmParameterException.
        if( p_ParameterSpec != null )
            throw new InvalidParameterException( "Invalid parameter" ); //$NON-NLS-1$
        
        // Only 40 and 128 are accepted; any other size, such as 64, throws before the current key
        // and random source are replaced.
        if( p_Type == 40 )
        {
            atmItype = 40;
        }
        else if( p_Type == 128 )
        {
            atmItype = 128;
        }
        else
            throw new InvalidParameterException();

        this.fCoreRandom = new CoreSecureRandom( p_SecureRandom );
        
        try 
        {
            this.fCoreKey = (CoreRC4Key)CoreKeyBuilder.buildKey(
                (byte)32 , atmItype );
        } 
        catch ( CoreCryptoException e ) 
        {
            // Core reason codes are mapped to the messages below, and any unlisted code is
            // reported with its number.
            atmMsgDetail = e.getReason();
            
            if( atmMsgDetail == 257 )
                throw new InvalidParameterException("Invalid key type"); //$NON-NLS-1$
            else if( atmMsgDetail == 259 )
                throw new InvalidParameterException("Invalid key length"); //$NON-NLS-1$
            else if( atmMsgDetail == 0 )
                throw new NullPointerException("general error"); //$NON-NLS-1$
            else
                throw new NullPointerException("Core crypto error:"+atmMsgDetail); //$NON-NLS-1$
        }
    }
    
    protected void engineInit
    (
        SecureRandom p_SecureRandom
    )
    {
        this.engineInitCore( null, 128, p_SecureRandom );
    }

    protected void engineInit
    (
        AlgorithmParameterSpec p_ParameterSpec, 
        SecureRandom           p_SecureRandom 
    )
    throws InvalidAlgorithmParameterException
    {
        this.engineInitCore( p_ParameterSpec, 128, p_SecureRandom );
    }
    
    protected void engineInit
    (
        int          p_iType, 
        SecureRandom p_SecureRandom 
    ) 
    {
        this.engineInitCore( null, p_iType, p_SecureRandom );
    }

    
    protected SecretKey engineGenerateKey() 
    {
        byte[] atmbytKeyValue = null;
        short size = 0;
        short atmMsgDetail= 0;
        
        size = this.fCoreKey.getSize();
        
        // The size is divided by 8 to give the buffer length in bytes: 128 gives a 16-byte buffer
        // and 40 gives 5, the two lengths RC4SecretKeyFactory accepts.
        atmbytKeyValue = new byte[ size/8 ];
        
        try 
        {
            // New material is generated into the shared core key on every call before it is copied
            // out below.
            this.fCoreKey.generateKey( this.fCoreRandom );
        } 
        catch (CoreCryptoException e) 
        {
            throw new ProviderException("InternalError: Core Crypto Error"); //$NON-NLS-1$
        }
        
        try 
        {
            // Copies the key bytes into the buffer from offset 0; failures are mapped by reason
            // code below.
            this.fCoreKey.getKey( atmbytKeyValue , 0 );
        } 
        catch ( CoreCryptoException e ) 
        {
            atmMsgDetail= e.getReason();
            if( atmMsgDetail == 2 )
                throw new IllegalStateException("Not initialized"); //$NON-NLS-1$
            else if( atmMsgDetail == 518 )
                throw new NullPointerException("Short out buffer"); //$NON-NLS-1$
            else if( atmMsgDetail == 517 )
                throw new NullPointerException("Null out buffer"); //$NON-NLS-1$
            else
                throw new NullPointerException("Core crypto error:"+atmMsgDetail); //$NON-NLS-1$
        }
        
        // The key is named RC4, the exact name that RC4SecretKeyFactory requires.
        SecretKey  key = new SecretKeySpec( atmbytKeyValue , "RC4" ); //$NON-NLS-1$
        
        return( key );
    }
}
