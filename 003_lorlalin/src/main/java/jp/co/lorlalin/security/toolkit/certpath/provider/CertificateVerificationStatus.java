package jp.co.lorlalin.security.toolkit.certpath.provider;

/**
 * Marker for the verification status of a single certificate in a certification path.
 */
public interface CertificateVerificationStatus {

}
