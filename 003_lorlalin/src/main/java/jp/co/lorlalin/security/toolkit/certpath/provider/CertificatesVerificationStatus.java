package jp.co.lorlalin.security.toolkit.certpath.provider;

/**
 * Marker for the verification status of the certificates up to and including
 * a given position in a certification path.
 */
public interface CertificatesVerificationStatus {
}
