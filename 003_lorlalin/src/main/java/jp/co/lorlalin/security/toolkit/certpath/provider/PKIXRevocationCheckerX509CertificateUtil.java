/*
 * Decides whether the revocation checker can serve a certificate's CRL distribution points.
 * checkSupported decodes the distribution points extension: a certificate without it counts as
 * supported. Otherwise at least one point must pass isSupportedDP, which rejects points that name
 * a separate CRL issuer and points limited to a partial reason set. A decoding failure makes the
 * certificate unsupported.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import java.security.cert.X509Certificate;

import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.util.X509CoreCertificateFactory;
import jp.co.lorlalin.security.toolkit.util.logging.Level;
import jp.co.lorlalin.security.toolkit.util.logging.Logger;
import jp.co.lorlalin.security.toolkit.x509.X509CRLDistributionPoints;
import jp.co.lorlalin.security.toolkit.x509.X509DistributionPoint;
import jp.co.lorlalin.security.toolkit.x509.X509GeneralNames;
import jp.co.lorlalin.security.toolkit.x509.X509ReasonFlags;

/**
 * X509Certificate helper functions used by the PKIX revocation checker.
 */
public class PKIXRevocationCheckerX509CertificateUtil {
    private static final String sourceClass = "PKIXRevocationCheckerX509CertificateUtil";
    private static Logger fLogger = Logger.getLogger("jp.co.lorlalin.security.toolkit.certpath.validator");

    /**
     * Example: with two distribution points, where the first names a CRL issuer and the second has
     * neither an issuer nor reasons, the result is true because the second qualifies.
     */
    public static boolean checkSupported(X509Certificate inCertificate) {
        final String sourceMethod = "checkSupported";
        fLogger.entering(sourceClass, sourceMethod, inCertificate);
        
        boolean retVal = false;
        X509CoreCertificateFactory inCertCore = null;
        X509CRLDistributionPoints objCRLDP = null;
        
        if(null == inCertificate) {
            NullPointerException e = new NullPointerException("Null X509Certificate(param:inCertificate)");
            fLogger.throwing(sourceClass, sourceMethod, e);
            throw e;           
        }
        
        // retVal starts false, so an ASN1DecodingException from either the factory or the
        // extension decoding ends with false.
        try {
            inCertCore = new X509CoreCertificateFactory(inCertificate);
            objCRLDP = inCertCore.generateX509CRLDistributionPoints();
            if(null != objCRLDP) {
                retVal = isExistSupportedDP(objCRLDP);
            } else {
                retVal = true;
            }
        } catch(ASN1DecodingException exception) {
            // undecodable distribution points are treated as unsupported
        }
                
        fLogger.exiting(sourceClass, sourceMethod, new Boolean(retVal));
        return retVal;
    }

    /**
     * Returns true at the first acceptable point. An extension holding zero points gives false.
     */
    private static boolean isExistSupportedDP(X509CRLDistributionPoints inObjCRLDP) {
        final String sourceMethod = "isExistSupportedDP";
        fLogger.enteringp(Level.FINEST, sourceClass, sourceMethod, inObjCRLDP);
        
        boolean retVal = false;
        X509DistributionPoint objDP = null;
        
        int numOfDP = inObjCRLDP.size();
        int i = 0;
        for(i=0; i<numOfDP; i++) {
            objDP = inObjCRLDP.getDistributionPoint(i);
            if(isSupportedDP(objDP)) {
               retVal = true;
               break;
            }
        }
       
        fLogger.exitingp(Level.FINEST, sourceClass, sourceMethod, new Boolean(retVal));
        return retVal;
    }
    
    /**
     * Starts from true, so a point with no CRL issuer and no reasons field is accepted. Any CRL
     * issuer rejects the point before its reasons are examined. When reasons are present, only
     * nine all-true flags are accepted.
     */
    public static boolean isSupportedDP(X509DistributionPoint inObjDP) {
        
        final String sourceMethod = "isSupportedDP";
        fLogger.enteringp(Level.FINEST, sourceClass, sourceMethod, inObjDP);
        
        boolean retVal = true;
        X509GeneralNames objCRLIssuer = null;
        X509ReasonFlags objReasons = null;
        boolean[] reasonsValue = null;
        
        if(null == inObjDP) {
            NullPointerException e = new NullPointerException("Null X509DistributionPoint(param:inObjDP)");
            fLogger.throwing(sourceClass, sourceMethod, e);
            throw e;           
        }
        
        objCRLIssuer = inObjDP.getCRLIssuer();
        if(null != objCRLIssuer) {
            retVal = false;
        } else {
            objReasons = inObjDP.getReasons();
            if(null != objReasons) {
                reasonsValue = objReasons.getReasonFlags();
                retVal = isPKIXAllReason(reasonsValue);
            }
        }
        
        fLogger.exitingp(Level.FINEST, sourceClass, sourceMethod, new Boolean(retVal));
        return retVal;
    }
    
    /**
     * True only for exactly nine elements that are all true; any other length, including zero,
     * gives false.
     */
    private static boolean isPKIXAllReason(boolean[] booleanArray) {
        final String sourceMethod = "isPKIXAllReason";
        fLogger.enteringp(Level.FINEST, sourceClass, sourceMethod, booleanArray);
        
        boolean retVal = false;
        
        if(booleanArray.length == 9) {
            retVal = true;
            for(int i=0; i<booleanArray.length; i++) {
                if(false == booleanArray[i]) {
                    retVal = false;
                    break;
                }
            }
        }
        
        fLogger.exitingp(Level.FINEST, sourceClass, sourceMethod, new Boolean(retVal));
        
        return retVal;
    }
}
