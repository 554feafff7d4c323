/*
 * Checks and rebuilds MISTY1 secret keys for the JCA SecretKeyFactory API. Every engine method
 * accepts only material whose algorithm name is exactly "MISTY1" and whose encoding is exactly 16
 * bytes, and returns a new SecretKeySpec built from those bytes. engineGenerateSecret starts from
 * a KeySpec, engineGetKeySpec starts from a key, and engineTranslateKey rewraps a key, so the same
 * checks appear three times. No instance state is kept, so the methods can be called in any order
 * and on any instance.
 */
package jp.co.lorlalin.security.toolkit.jce.provider;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.spec.SecretKeySpec;

public final class MISTY1SecretKeyFactory
    extends SecretKeyFactorySpi
{
    public MISTY1SecretKeyFactory() {     // constructor
    }

    protected SecretKey engineGenerateSecret(KeySpec keySpec)
        throws InvalidKeySpecException
    {
        byte[] buffer = new byte[16];
        SecretKeySpec sKeySpec = null;
        String algorithm = null;

        // Only SecretKeySpec (or a subclass) passes; any other KeySpec implementation is rejected
        // before the cast on the next lines.
        if( !(keySpec instanceof SecretKeySpec) ) {
            throw new InvalidKeySpecException(
                                  "Inappropriate key specification"
                                  + "Inappropriate key specification" );
        }
        algorithm = ((SecretKeySpec)keySpec).getAlgorithm();
        // The comparison is exact and case-sensitive, so a spec labelled "misty1", or one labelled
        // with the provider's alias "MISTY", is rejected here.
        if( !algorithm.equals("MISTY1") ) {
            throw new InvalidKeySpecException(
                                  "Inappropriate key specification" );
        }
        else {
            buffer
              = ((SecretKeySpec)keySpec).getEncoded();

            // The key must be exactly 16 bytes; a 10-byte or 24-byte encoding fails here rather
            // than being padded or truncated.
            if( buffer.length != 16  ) {
                throw new InvalidKeySpecException( "Wrong size" );
            }
            sKeySpec = new SecretKeySpec(buffer, 0, 16, "MISTY1");
        }

        return sKeySpec;
    }


    protected KeySpec engineGetKeySpec(SecretKey key, Class keySpec)
        throws InvalidKeySpecException
    {
        byte[] buffer = new byte[16];
        KeySpec result = null;
        String algorithm = null;

        // isAssignableFrom is true only when the requested class is SecretKeySpec or a subclass of
        // it, so asking for KeySpec.class itself is rejected.
        if( !SecretKeySpec.class.isAssignableFrom(keySpec) ) {
            throw new InvalidKeySpecException();
        }

        // check for algorithm
        algorithm = key.getAlgorithm();
        if( !algorithm.equals("MISTY1") ) {
            throw new InvalidKeySpecException(
                                  "Inappropriate key format/algorithm" );
        }

        buffer = key.getEncoded();
        // The same 16-byte rule as engineGenerateSecret, so a key can round-trip through this
        // factory in either direction.
        if( buffer.length != 16 ) {
            throw new InvalidKeySpecException( "wrong size" );
        }

        result = new SecretKeySpec(buffer, 0, 16, "MISTY1");

        return result;
    }


    protected SecretKey engineTranslateKey(SecretKey key)
        throws InvalidKeyException
    {
        byte[] buffer = new byte[16];
        String algorithm = null;

        // check for algorithm
        algorithm = key.getAlgorithm();
        // Translation uses the same algorithm and length checks but reports failures as
        // InvalidKeyException, as the SPI signature requires.
        if( !algorithm.equals("MISTY1") ) {
            throw new InvalidKeyException(
                                  "Inappropriate key format/algorithm" );
        }

        buffer = key.getEncoded();
        if( buffer.length != 16 ) {
            throw new InvalidKeyException( "Cannot translate key" );
        }

        return new SecretKeySpec(buffer, 0, 16, "MISTY1");
    }
}
