/*
 * Answers questions about a CRL for revocation checking. It finds the entry that revokes a given
 * certificate, classifies the CRL as delta, indirect or partitioned, and detects critical
 * extensions outside a small accepted set, either on the CRL or on any of its entries. Public
 * methods reject a null CRL or certificate with NullPointerException, logging the throw before
 * raising it. Classification goes through isType to private checks that decode extensions with
 * X509CoreCRLFactory; a decoding failure counts the same as an absent extension. All state is
 * static, and the accepted-OID sets are filled once by the class initialiser and only read
 * afterwards.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import java.math.BigInteger;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509Certificate;
import java.security.cert.X509Extension;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.util.X509CoreCRLFactory;
import jp.co.lorlalin.security.toolkit.util.logging.Level;
import jp.co.lorlalin.security.toolkit.util.logging.Logger;
import jp.co.lorlalin.security.toolkit.x509.X509DeltaCRLIndicator;
import jp.co.lorlalin.security.toolkit.x509.X509IssuingDistributionPoint;
import jp.co.lorlalin.security.toolkit.x509.X509ReasonFlags;

/**
 * X509CRL helper functions used by the PKIX revocation checker.
 */
public class PKIXRevocationCheckerX509CRLUtil {
    
    private static final String sourceClass = "PKIXRevocationCheckerX509CRLUtil";
    private static Logger fLogger = Logger.getLogger("jp.co.lorlalin.security.toolkit.certpath.validator");

    /**
     * Selectors accepted by isType; any other int makes isType throw IllegalArgumentException.
     */
    public static final int CRLTYPE_DELTA = 1;
    public static final int CRLTYPE_INDIRECT = 2;
    public static final int CRLTYPE_PARTITION = 3;
    
    /**
     * Raw sets of OID strings that may appear as critical, one set for the CRL itself and one for
     * its entries; any critical OID outside the matching set makes hasUnsupportedCriticalExtension
     * return true.
     */
    private static final Set supportedCRLExtensions = new HashSet();
    private static final Set supportedCRLEntryExtensions = new HashSet();
    static {
        supportedCRLExtensions.add("2.5.29.28");
        supportedCRLExtensions.add("2.5.29.20");
        supportedCRLEntryExtensions.add("2.5.29.21");
    }
    
    /**
     * Matching is by serial number only, through X509CRL.getRevokedCertificate, and no issuer
     * comparison is made here. The result is null when the serial is not listed. Both arguments
     * are checked for null before the lookup.
     */
    public static X509CRLEntry getRevokedCertificate(X509CRL inCRL, X509Certificate inCertificate) {
        final String sourceMethod = "getRevokedCertificate";
        fLogger.entering(sourceClass, sourceMethod, "");

        BigInteger serialNumber = null;
        X509CRLEntry retEntry = null;
        
        if(null == inCRL) {
            NullPointerException e = new NullPointerException("Null X509CRL(param:inCRL)");
            fLogger.throwing(sourceClass, sourceMethod, e);
            throw e;           
        }
        
        if(null == inCertificate) {
            NullPointerException e = new NullPointerException("Null X509Certificate(param:inCertificate)");
            fLogger.throwing(sourceClass, sourceMethod, e);
            throw e;           
        } 
        
        serialNumber = inCertificate.getSerialNumber();        
        retEntry = inCRL.getRevokedCertificate(serialNumber);
        fLogger.exiting(sourceClass, sourceMethod, retEntry);
        
        return retEntry;
    }
    
    /**
     * The null check runs before the switch, so a null CRL combined with an illegal type gives
     * NullPointerException, not IllegalArgumentException. Example: isType(crl, CRLTYPE_INDIRECT)
     * is true only when an issuing distribution point decodes and its indirect flag is set.
     */
    public static boolean isType(X509CRL inCRL, int inCRLType) {
        final String sourceMethod = "isType";
        fLogger.entering(sourceClass, sourceMethod, "");

        boolean retVal = false;
        
        if(null == inCRL) {
            NullPointerException e = new NullPointerException("Null X509CRL(param:inCRL)");
            fLogger.throwing(sourceClass, sourceMethod, e);
            throw e;           
        }
        
        switch(inCRLType) {
            case CRLTYPE_DELTA:
                retVal = isTypeDelta(inCRL);
                break;
            case CRLTYPE_INDIRECT:
                retVal = isTypeIndirect(inCRL);
                break;
            case CRLTYPE_PARTITION:
                retVal = isTypePartition(inCRL);
                break;
           default:
                IllegalArgumentException e = new IllegalArgumentException("Illegal int(param:inCRLType)");
                fLogger.throwing(sourceClass, sourceMethod, e);
                throw e;         
        }
        
        fLogger.exiting(sourceClass, sourceMethod, new Boolean(retVal));
        return retVal;
    }
    
    /**
     * CRL-level critical OIDs are checked first, and entries are scanned only when none of those
     * is unsupported. The entry scan stops at the first entry carrying an unsupported critical
     * OID. A CRL whose getRevokedCertificates returns null, and whose own critical extensions are
     * all accepted, gives false.
     */
    public static boolean hasUnsupportedCriticalExtension(X509CRL inCRL) {
        final String sourceMethod = "hasUnsupportedCriticalExtension";
        fLogger.entering(sourceClass, sourceMethod, "");

        boolean retVal = false;
        Set unsupportedOIDSet = null;
        
        if(null == inCRL) {
            NullPointerException e = new NullPointerException("Null X509CRL(param:inCRL)");
            fLogger.throwing(sourceClass, sourceMethod, e);
            throw e;           
        }
        
        unsupportedOIDSet = getUnsupportedCriticalExtensionOIDs(inCRL, supportedCRLExtensions);
        if(null != unsupportedOIDSet && false == unsupportedOIDSet.isEmpty()) {
            retVal = true;
        } else {
            Set crlEntries = null;
            Iterator iterCrlEntries = null;
            X509CRLEntry crlEntry = null;
            crlEntries = inCRL.getRevokedCertificates();
            if(null != crlEntries) {
                iterCrlEntries = crlEntries.iterator();
                while(iterCrlEntries.hasNext()) {
                    crlEntry = (X509CRLEntry)iterCrlEntries.next();                    
                    unsupportedOIDSet = getUnsupportedCriticalExtensionOIDs(crlEntry, supportedCRLEntryExtensions);
                    if(null != unsupportedOIDSet && false == unsupportedOIDSet.isEmpty()) {
                        retVal = true;
                        break;                        
                    }
                }
            }
        }
        
        fLogger.exiting(sourceClass, sourceMethod, new Boolean(retVal));
        return retVal;
    }
    
    /**
     * Gets the critical OIDs of the CRL or entry and removes the accepted ones. It returns null
     * when getCriticalExtensionOIDs returns null, and callers treat null and an empty set alike.
     * Example: critical {A, B} with only A accepted returns {B}. Works for both CRLs and entries
     * because both implement X509Extension.
     */
    private static Set getUnsupportedCriticalExtensionOIDs(X509Extension inExtension, Set inSupportedOIDs) {
        final String sourceMethod = "getUnsupportedCriticalExtensionOIDs";
        fLogger.enteringp(Level.FINEST, sourceClass, sourceMethod, "");

        Set retOIDs = null;

        retOIDs = inExtension.getCriticalExtensionOIDs();
        if(null != retOIDs) {
            retOIDs.removeAll(inSupportedOIDs);
        }

        fLogger.exitingp(Level.FINEST, sourceClass, sourceMethod, retOIDs);
        
        return retOIDs;
    }

    /**
     * True exactly when a delta CRL indicator decodes to a non-null object. An
     * ASN1DecodingException is swallowed and classifies the CRL as not delta.
     */
    private static boolean isTypeDelta(X509CRL inCRL) {
        final String sourceMethod = "isTypeDelta";
        fLogger.enteringp(Level.FINEST, sourceClass, sourceMethod, "");
        
        boolean retVal = false;
        X509CoreCRLFactory objCRL = null;
        X509DeltaCRLIndicator objDelta = null;
       
        objCRL = new X509CoreCRLFactory(inCRL);
        try {
            objDelta = objCRL.generateX509DeltaCRLIndicator();
        } catch(ASN1DecodingException exception) {
            objDelta = null;
        }
        if(null != objDelta) {
            retVal = true;
        }

        fLogger.exitingp(Level.FINEST, sourceClass, sourceMethod, new Boolean(retVal));
        
        return retVal;
    }

    /**
     * Needs both a decodable issuing distribution point and its indirect flag set. A missing
     * extension or a decoding error gives false.
     */
    private static boolean isTypeIndirect(X509CRL inCRL) {
        final String sourceMethod = "isTypeIndirect";
        fLogger.enteringp(Level.FINEST, sourceClass, sourceMethod, "");
        
        boolean retVal = false;
        X509CoreCRLFactory objCRL = null;
        X509IssuingDistributionPoint objIDP = null;
       
        objCRL = new X509CoreCRLFactory(inCRL);
        try {
            objIDP = objCRL.generateX509IssuingDistributionPoint();
        } catch(ASN1DecodingException exception) {
            objIDP = null;
        }
        if(null != objIDP && true == objIDP.getIndirectCRL()) {
            retVal = true;
        }

        fLogger.exitingp(Level.FINEST, sourceClass, sourceMethod, new Boolean(retVal));
        
        return retVal;
    }

    /**
     * Partitioned here means the issuing distribution point carries onlySomeReasons that is not
     * the full all-true set. Example: nine flags all true gives false; any false flag, or a length
     * other than nine, gives true. When there is no distribution point or no onlySomeReasons, the
     * result is false.
     */
    private static boolean isTypePartition(X509CRL inCRL) {
        final String sourceMethod = "isTypePartition";
        fLogger.enteringp(Level.FINEST, sourceClass, sourceMethod, "");
        
        X509CoreCRLFactory objCRL = null;
        X509IssuingDistributionPoint objIDP = null;
        X509ReasonFlags objFlags = null;
        
        boolean retVal = false;
       
        objCRL = new X509CoreCRLFactory(inCRL);
        try {
            objIDP = objCRL.generateX509IssuingDistributionPoint();
        } catch(ASN1DecodingException exception) {
            objIDP = null;
        }
        if(null != objIDP) {
            objFlags = objIDP.getOnlySomeReasons();
            if(null != objFlags && !isPKIXAllReason(objFlags.getBooleanArray())) {
                retVal = true;
            }
        }

        fLogger.exitingp(Level.FINEST, sourceClass, sourceMethod, new Boolean(retVal));
        
        return retVal;
    }
    
    /**
     * True only for an array of exactly nine elements that are all true. A length-eight all-true
     * array gives false, and so does an empty one. A null array throws NullPointerException at the
     * length check.
     */
    private static boolean isPKIXAllReason(boolean[] booleanArray) {
        final String sourceMethod = "isPKIXAllReason";
        fLogger.enteringp(Level.FINEST, sourceClass, sourceMethod, booleanArray);
        
        boolean retVal = false;
        
        if(booleanArray.length == 9) {
            retVal = true;
            int i = 0;
            for(i=0; i<booleanArray.length; i++) {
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
