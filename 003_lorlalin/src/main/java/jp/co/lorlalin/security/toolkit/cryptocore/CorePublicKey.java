/*
 * Marker type for public keys. CoreKeyPair accepts one only if getType() is TYPE_RSA_PUBLIC.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

public interface CorePublicKey extends CoreKey
{
}
