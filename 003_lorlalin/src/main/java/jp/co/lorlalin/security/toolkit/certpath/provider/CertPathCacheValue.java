/*
 * Marker type for entries held in the certificate path cache; readers cast to concrete value
 * classes.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

public interface CertPathCacheValue {
}
