/*
 * Holds X509Certificates in insertion order while refusing duplicates, so it is a list with set
 * behaviour. Duplicates are found with ArrayList.contains, which uses X509Certificate.equals and
 * scans the whole list on each add. addAll type-checks the whole collection before adding
 * anything, and it skips null elements. sort regroups the certificates by comparing each subject
 * key identifier with a given key identifier, then swaps in a new backing list. After that,
 * index-based get and remove see the new order.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.util.X509CoreCertificateFactory;
import jp.co.lorlalin.security.toolkit.util.logging.Logger;
import jp.co.lorlalin.security.toolkit.x509.X509KeyIdentifier;
import jp.co.lorlalin.security.toolkit.x509.X509SubjectKeyIdentifier;

/**
 * Ordered list of distinct X509Certificates used by the PKIX revocation checker.
 */
public class PKIXRevocationCheckerX509CertificateListSet {
    
    /**
     * Backing list: non-null X509Certificate elements with no two equal. sort replaces this list
     * rather than changing it in place.
     */
    private ArrayList fCertificates;

    private static final String sourceClass = "PKIXRevocationCheckerX509CertificateListSet";
    private static Logger fLogger = Logger.getLogger("jp.co.lorlalin.security.toolkit.certpath.validator");

    public PKIXRevocationCheckerX509CertificateListSet(){
        final String sourceMethod = "PKIXRevocationCheckerX509CertificateListSet";
        fLogger.entering(sourceClass, sourceMethod);
        
        fCertificates = new ArrayList();
        
        fLogger.exiting(sourceClass, sourceMethod);
    }
    
    public int size() {
        final String sourceMethod = "size";
        fLogger.entering(sourceClass, sourceMethod);

        int retVal = fCertificates.size();
        
        fLogger.exiting(sourceClass, sourceMethod, new Integer(retVal));
        return retVal;        
    }

    /**
     * Returns false and leaves the list unchanged when an equal certificate is already present. A
     * new certificate is appended at the end.
     */
    public boolean add(X509Certificate inCertificate) {
        final String sourceMethod = "add";
        fLogger.entering(sourceClass, sourceMethod, inCertificate);

        boolean isAdded = false;
        
        if(null == inCertificate) {
            NullPointerException e = new NullPointerException("Null X509Certificate(param:inCertificate)");
            fLogger.throwing(sourceClass, sourceMethod, e);
            throw e;
        }
        if(false == fCertificates.contains(inCertificate)) {
            fCertificates.add(inCertificate);
            isAdded = true;                
        }

        fLogger.exiting(sourceClass, sourceMethod, new Boolean(isAdded));        
        return isAdded;        
    }
    
    /**
     * Works in two passes. The first throws IllegalArgumentException for any non-null element that
     * is not an X509Certificate, before anything is added, so a type error leaves the list
     * untouched. The second adds each element and returns true if at least one was new. Example:
     * adding [a, null, a] to an empty list stores a once, skips the null and returns true.
     */
    public boolean addAll(Collection inCertificates) {
        final String sourceMethod = "addAll";
        fLogger.entering(sourceClass, sourceMethod, inCertificates);

        boolean isAdded = false;
        X509Certificate inCertificate = null;
        Iterator inCertsIterator = null;
        
        if(null == inCertificates) {
            NullPointerException e = new NullPointerException("Null X509Certificate(param:Certificates)");
            fLogger.throwing(sourceClass, sourceMethod, e);
            throw e;
        }
        
        Iterator tempIterator = inCertificates.iterator();
        while(tempIterator.hasNext()) {
            Object curElem = tempIterator.next();
            if(null != curElem) {
                if(!(curElem instanceof X509Certificate)) {
                    IllegalArgumentException e = new IllegalArgumentException("Illegal X509Certificate in Collection(param:inCertificates)");
                    fLogger.throwing(sourceClass, sourceMethod, e);
                    throw e;
                }
            }
        }
     
        // The second pass may cast freely because the first pass already proved every non-null
        // element is an X509Certificate.
        inCertsIterator = inCertificates.iterator();
        while(inCertsIterator.hasNext()) {
            inCertificate = (X509Certificate)inCertsIterator.next();
            // add throws NullPointerException for a null element, and catching it here is how
            // nulls get skipped. Without the catch, a null would abort the loop with the earlier
            // certificates already added.
            try{
                if(this.add(inCertificate)) {
                    isAdded = true;                
                }
            } catch(NullPointerException exception) {
                // null elements are skipped
            }
        }

        fLogger.exiting(sourceClass, sourceMethod, new Boolean(isAdded));
        return isAdded;        
    }
    
    /**
     * Index rules follow ArrayList: an index outside 0 to size() - 1 throws
     * IndexOutOfBoundsException.
     */
    public X509Certificate get(int index) {
        final String sourceMethod = "get";
        fLogger.entering(sourceClass, sourceMethod, new Integer(index));
        
        X509Certificate retCert = null;
        
        retCert = (X509Certificate)fCertificates.get(index); 
        
        fLogger.exiting(sourceClass, sourceMethod, retCert);
        return retCert;        
    }

    /**
     * Later elements shift down by one, so indices the caller held for them drop by one.
     */
    public X509Certificate remove(int index) {
        final String sourceMethod = "remove";
        fLogger.entering(sourceClass, sourceMethod, new Integer(index));
        
        X509Certificate retCert = null;
        
        retCert = (X509Certificate)fCertificates.remove(index); 

        fLogger.exiting(sourceClass, sourceMethod, retCert);
        return retCert;        

    }

    /**
     * Reorders the list: certificates whose SKID matches the given key identifier
     * come first, then those without an SKID, then those with a different SKID.
     * 
     * @param inKeyIdentifier key identifier to match against
     */
    public void sort(X509KeyIdentifier inKeyIdentifier) {
        final String sourceMethod = "sort";
        fLogger.entering(sourceClass, sourceMethod, inKeyIdentifier);
        ArrayList noSKIDList = new ArrayList();
        ArrayList matchedSKIDList = new ArrayList();
        ArrayList unmatchedSKIDList = new ArrayList();
        X509Certificate checkCertificate = null;
        Iterator fCertsIterator = null;
        X509SubjectKeyIdentifier checkCertSKID = null;
        byte[] bytesCheckSKID = null;
        byte[] bytesInSKID = null;
        
        // A null key identifier leaves the order exactly as it was.
        if(null != inKeyIdentifier){
            bytesInSKID = inKeyIdentifier.getValue();
            fCertsIterator = fCertificates.iterator();
            while(fCertsIterator.hasNext()) {
                checkCertificate = (X509Certificate)fCertsIterator.next();
                X509CoreCertificateFactory checkCertCore = new X509CoreCertificateFactory(checkCertificate);
                try {
                    // A certificate whose subject key identifier fails to decode goes into the
                    // no-SKID group, so one bad certificate does not abort the sort.
                    checkCertSKID = checkCertCore.generateX509SubjectKeyIdentifier();
                } catch(ASN1DecodingException exception) {
                    checkCertSKID = null;
                }
                if(null == checkCertSKID) {
                    noSKIDList.add(checkCertificate);
                } else {
                    bytesCheckSKID = checkCertSKID.getValue();
                    // Arrays.equals compares the bytes by content, so equal identifiers held in
                    // different array instances still match.
                    if(Arrays.equals(bytesCheckSKID, bytesInSKID)) {
                        matchedSKIDList.add(checkCertificate);
                    } else {
                        unmatchedSKIDList.add(checkCertificate);
                    }
                }
            }
            
            // Each group keeps its original relative order. Example: [x (no SKID), y (other SKID),
            // z (matching SKID)] becomes [z, x, y].
            matchedSKIDList.addAll(noSKIDList);
            matchedSKIDList.addAll(unmatchedSKIDList);
            fCertificates = matchedSKIDList;
        }
        fLogger.exiting(sourceClass, sourceMethod);
    }
}
