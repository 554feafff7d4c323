/*
 * Marker type shared by the symmetric key types such as the MISTY1, RC2 and RC4 keys.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

public interface CoreSecretKey extends CoreKey
{
	// メソッド定義なし
}
