/*
 * Declares the CertificatesChecker entry points for a signature-algorithm check; init takes a set
 * of algorithm names and throws NullPointerException when it is null.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public class SigAlgorithmChecker extends  CertificatesChecker {

	public void init(Set algNames) {
		if (algNames == null)
			 throw new NullPointerException("null List");
		
	}

	public void check(X509Certificate cert) throws NoSuchAlgorithmException {
	}
	
	public void checkFinal(X509Certificate cert) throws NoSuchAlgorithmException {
	}
	public void checkAll(List certs) throws CertPathCheckerException{
			
	}
	
	public static Set getSupportedExtensionOIDs() {
		
		
		return null;
	}
	
	public static void confirmSupportedExtensionOIDs(Collection oids) {
	}

}
