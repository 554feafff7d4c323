/*
 * Cache key that pairs a certificate, handled by the CertPathCacheCertificateKey superclass, with
 * a date, so two keys match only when the superclass comparison succeeds and both dates are the
 * same instant. The date is cloned on the way in and on every read, so the key's date can't be
 * changed through a caller's Date object.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import java.security.cert.Certificate;
import java.util.Date;

import jp.co.lorlalin.security.toolkit.util.logging.Logger;

public class CertPathCacheValidityCheckerKey extends CertPathCacheCertificateKey {

    private static final Logger fLogger = 
	Logger.getLogger("jp.co.mitshbishielectric.security.toolkit.certpath");
    private static final String CLASS_NAME = "CertPathCacheValidityCheckerKey";
    private Date fDate = null;

// constructor
    public CertPathCacheValidityCheckerKey(Certificate inCertificate, Date inDate) {

	super(inCertificate);
	String method = "CertPathCacheValidityCheckerKey(Certificate, Date)";
	Object objects[] = {inCertificate, inDate};
	fLogger.entering(CLASS_NAME, method, objects);
	// A null date is rejected only after the superclass has already taken the certificate.
	if (inDate == null) {
	   NullPointerException exp = new NullPointerException("Null Date(param:inDate)");
	   fLogger.throwing(CLASS_NAME, method, exp);
	   throw exp;
	}
	fDate = (Date)inDate.clone();
	fLogger.exiting(CLASS_NAME, method);

    }

// method
    public boolean equals(CertPathCacheKey inKey) {

	String method = "equals(CertPathCacheKey)";
	fLogger.entering(CLASS_NAME, method, inKey);
	if (inKey == null) {
	   NullPointerException exp;
	   exp = new NullPointerException("Null CertPathCacheKey(param:inKey)");
	   fLogger.throwing(CLASS_NAME, method, exp);
	   throw exp;
	}
	// Any other kind of key is an error rather than a plain mismatch, so callers must compare keys
	// of this same class.
	if (! (inKey instanceof CertPathCacheValidityCheckerKey)) {
	   IllegalArgumentException exp;
	   exp= new IllegalArgumentException("Illegal CertPathCacheKey(param:inKey)");
	   fLogger.throwing(CLASS_NAME, method, exp);
	   throw exp;
	}
	boolean isEqual = false;
	boolean isEqualsCertificate = super.equals(inKey);
	if (isEqualsCertificate == true) {
	    CertPathCacheValidityCheckerKey key = (CertPathCacheValidityCheckerKey)inKey;
	    // compareTo is zero only for the same millisecond, e.g. two Dates built from 1000L match
	    // while 1000L and 1001L do not.
	    if (fDate.compareTo(key.fDate) == 0) {
		isEqual = true;
	    }
	}

	fLogger.exiting(CLASS_NAME, method, new Boolean(isEqual));
	return isEqual;

    }

    public Date getDate() {

	String method = "getDate()";
	fLogger.entering(CLASS_NAME, method);
	Date date = (Date)fDate.clone();
	fLogger.exiting(CLASS_NAME, method, date);
	return date;

    }

}
