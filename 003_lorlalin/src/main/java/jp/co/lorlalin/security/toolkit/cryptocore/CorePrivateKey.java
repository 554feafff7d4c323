/*
 * Marker type for private keys. CoreKeyPair reads getType() on it to pick the RSA algorithm.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

public interface CorePrivateKey extends CoreKey
{
}
