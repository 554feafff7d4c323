/*
 * Keeps an ordered list of distinct X509CRL objects and narrows it in stages for revocation
 * checking. addAll rejects non-CRL elements up front, then inserts each CRL unless an equal one is
 * already present, skipping nulls. filter keeps only CRLs current at a date whose critical
 * extensions are all supported, and sort reorders by priority through binary insertion driven by
 * isCorrectOrder. getCRLList moves the CRLs of one type into a new instance. Each stage swaps
 * fCRLs for a freshly built ArrayList rather than editing it in place, and splitting keeps
 * relative order, so sorting before getCRLList leaves both parts sorted.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import java.security.cert.X509CRL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.util.X509CoreCRLFactory;
import jp.co.lorlalin.security.toolkit.util.logging.Level;
import jp.co.lorlalin.security.toolkit.util.logging.Logger;
import jp.co.lorlalin.security.toolkit.x509.X509CRLNumber;
import jp.co.lorlalin.security.toolkit.x509.X509IssuingDistributionPoint;

/**
 * List of distinct CRLs used by the revocation checker.
 *
 */
public class PKIXRevocationCheckerX509CRLListSet {

    /**
     * Set of CRLs
     *
     */
    private ArrayList fCRLs = null;

    /**
     * Classname
     *
     */
    private static final String sourceClass = "PKIXRevocationCheckerX509CRLListSet";

    /**
     * Logger
     *
     */
    static private Logger fLogger = Logger.getLogger("jp.co.lorlalin.security.toolkit.certpath.validator");

    /**
     * Creates an empty list.
     * 
     */
    public PKIXRevocationCheckerX509CRLListSet() {
        final String sourceMethod = "PKIXRevocationCheckerX509CRLListSet";
        fLogger.entering(sourceClass, "PKIXRevocationCheckerX509CRLListSet");
        
        // The list starts empty and is filled through addAll, since add is private.
        fCRLs = new ArrayList();

        fLogger.exiting(sourceClass, "PKIXRevocationCheckerX509CRLListSet");
    }
    
    /**
     * Get the size of CRLs
     * 
     * @return the size of CRLs
     */
    public int size() {
        final String sourceMethod = "size";
        fLogger.entering(sourceClass, "size");
        int retVal = 0;
        
        retVal = fCRLs.size();
        
        fLogger.exiting(sourceClass, "size" , new Integer(retVal));
        return retVal;
    }
    
    /**
     * Adds a CRL unless it is already contained.
     * 
     * @param inCRL CRL to add
     * @return true(if the CRL added)
     */
    private boolean add(X509CRL inCRL) {
        final String sourceMethod = "add";
        fLogger.enteringp(Level.FINEST, sourceClass, "add", "");
        boolean isAdded = false;
        
        // Null is refused with NullPointerException; addAll relies on this and catches it to skip
        // null elements.
        if (null == inCRL) {
            NullPointerException e 
                = new NullPointerException("Null X509CRL(param:inCRL)");
            fLogger.throwingp(Level.FINEST, sourceClass, "add", e);
            throw e;
        }
        
        // Duplicates are found with contains, which uses equals, so an equal CRL already in the
        // list is not added again and the method returns false. Each call scans the whole list.
        if (!fCRLs.contains(inCRL)) {
            fCRLs.add(inCRL);
            isAdded = true;
        }
        
        fLogger.exitingp(Level.FINEST, sourceClass, "add", new Boolean(isAdded));
        return isAdded;
    }

    /**
     * Adds all CRLs of the collection, skipping null elements.
     * 
     * @param inCRLs CRLs to add
     * @return true(if any CRL is added)
     */
    public boolean addAll(Collection inCRLs) {
        final String sourceMethod = "addAll";
        fLogger.entering(sourceClass, "addAll", "");
        boolean isAdded = false;
        X509CRL inCRL = null;
        Object curElem = null;
        Iterator inCRLsIterator = null;
        Iterator tempIterator = null;
        
        if (null == inCRLs) {
            NullPointerException e 
                = new NullPointerException("Null X509CRL(param:inCRLs)");
            fLogger.throwing(sourceClass, "addAll", e);
            throw e;
        }

        // This first pass only validates. A non-CRL element throws IllegalArgumentException before
        // any CRL is added, so a bad collection leaves the list unchanged. Nulls pass this check
        // and are dealt with in the second pass.
        tempIterator = inCRLs.iterator();
        while (tempIterator.hasNext()) {
            curElem = tempIterator.next();
            if ((null != curElem)
                   && (!(curElem instanceof X509CRL))
            ) {
                IllegalArgumentException e 
                    = new IllegalArgumentException(
                            "Illegal X509CRL in Collection(param:inCRLs)");
                fLogger.throwing(sourceClass, "addAll", e);
                throw e;
            }
        }

        // add all if the each X509CRL is valid
        inCRLsIterator = inCRLs.iterator();
        while (inCRLsIterator.hasNext()) {
            inCRL = (X509CRL)inCRLsIterator.next();
            // add throws NullPointerException only for a null element, so catching it here skips
            // nulls. For example, [crlA, null, crlA] adds crlA once and returns true.
            try {
                if (add(inCRL)) {
                    isAdded = true;
                }
            } catch (NullPointerException e) {
                // null elements are skipped
            }
        }
        
        fLogger.exiting(sourceClass, "addAll", new Boolean(isAdded));
        return isAdded;
    }
    
    /**
     * Returns the CRL at the given index.
     * 
     * @param index position in the list
     * @return X509CRL 
     */
    public X509CRL get(int index) {
        final String sourceMethod = "get";
        fLogger.entering(sourceClass, "get", new Integer(index));
        X509CRL retCRL = null;
        
        // Positions follow the current order, which changes after sort. An index outside
        // 0..size()-1 throws IndexOutOfBoundsException from ArrayList.
        retCRL = (X509CRL)fCRLs.get(index);
        
        fLogger.exiting(sourceClass, "get", "");
        return retCRL;
    }

    /**
     * Keeps only CRLs valid at the given date and without unsupported
     * critical extensions.
     * 
     * @param inDate date of validity
     */
    public void filter(Date inDate) {
        final String sourceMethod = "filter";
        fLogger.entering(sourceClass, "filter", inDate);
        ArrayList supportedCRLs = new ArrayList();
        X509CRL checkCRL = null;
        Date checkCRLNextUpdate = null;
        boolean isNextUpdateCheckOK = true;

        // A null date is refused before the list is touched.
        if (null == inDate) {
            NullPointerException e 
                = new NullPointerException("Null Date(param:inDate)");
            fLogger.throwing(sourceClass, "filter", e);
            throw e;
        }

        // A new list is built instead of removing entries in place, and the kept CRLs keep their
        // relative order.
        Iterator fCRLsIterator = fCRLs.iterator();
        while (fCRLsIterator.hasNext()) {
            checkCRL = (X509CRL)fCRLsIterator.next();
            
            // checks this update time
            if (inDate.before(checkCRL.getThisUpdate())) {
                // ignores before thisUpdate time
                continue;
            }
            
            // checks next update time
            isNextUpdateCheckOK = true;
            // A CRL is current when thisUpdate <= inDate < nextUpdate, and with no nextUpdate
            // there is no upper bound. For instance, with thisUpdate 10:00 and nextUpdate 12:00,
            // dates 10:00 and 11:59 keep the CRL, while 9:59 and 12:00 drop it.
            checkCRLNextUpdate = checkCRL.getNextUpdate(); // can be null
            if (null != checkCRLNextUpdate) {
                // checks only if it exists
                if (!inDate.before(checkCRLNextUpdate)) {
                    // if(inDate >= nextUpdate), ignore it.
                    isNextUpdateCheckOK = false;
                }
            }
            // The critical-extension check runs only for CRLs that passed both date tests.
            if (true == isNextUpdateCheckOK) {
                // checks critical extensions
                if (!PKIXRevocationCheckerX509CRLUtil.hasUnsupportedCriticalExtension(checkCRL)) {
                    supportedCRLs.add(checkCRL);
                }
            }
        }
        
        // replaces Set
        fCRLs = supportedCRLs;
        
        fLogger.exiting(sourceClass, "filter");
    }

    /**
     * Sorts the CRLs by priority.
     * 
     */
    public void sort() {
        final String sourceMethod = "sort";
        fLogger.entering(sourceClass, "sort");
        // Each CRL is inserted into a new list at its binary-search position, so sorting n CRLs
        // takes about n log n priority comparisons plus the list shifts. The highest-priority CRL
        // ends up at index 0.
        ArrayList sortedList = new ArrayList();
        X509CRL checkCRL = null;
        
        Iterator fCRLsIterator = fCRLs.iterator();
        while (fCRLsIterator.hasNext()) {
            checkCRL = (X509CRL)fCRLsIterator.next();
            
            addToSortedCRLList(sortedList, checkCRL);
        }
        
        // replaces Set
        fCRLs = sortedList;
        
        fLogger.exiting(sourceClass, "sort");
    }
    
    /**
     * Removes the CRLs of the given type from this list and returns them.
     * 
     * @param inCRLType CRL Type
     * @return list of the matched CRLs
     */
    public PKIXRevocationCheckerX509CRLListSet getCRLList(int inCRLType) {
        final String sourceMethod = "getCRLList";
        fLogger.entering(sourceClass, "getCRLList", new Integer(inCRLType));
        ArrayList matchedCRLs = new ArrayList();
        PKIXRevocationCheckerX509CRLListSet retCRLs = null;
        ArrayList unmatchedCRLs = new ArrayList();
        X509CRL checkCRL = null;
        
        // Only types 1, 2 and 3 are accepted; any other value throws before the list is split,
        // leaving it unchanged. PKIXRevocationCheckerX509CRLUtil.isType decides which CRLs match
        // each type.
        switch(inCRLType) {
            case 1: // fall-through
            case 2: // fall-through
            case 3:
                break;
            default:
                IllegalArgumentException e 
                    = new IllegalArgumentException("Illegal int(param:inCRLType)");
                fLogger.throwing(sourceClass, "getCRLList", e);
                throw e;
        }
        
        // matched CRLs are copied and unmatched CRLs are preserved
        Iterator fCRLsIterator = fCRLs.iterator();
        // Every CRL lands in exactly one of the two lists, in its current order, so the returned
        // part and the remainder together hold the original CRLs once each.
        while (fCRLsIterator.hasNext()) {
            checkCRL = (X509CRL)fCRLsIterator.next();
            if (PKIXRevocationCheckerX509CRLUtil.isType(
                    checkCRL, inCRLType)
            ) {
                matchedCRLs.add(checkCRL);
            } else {
                unmatchedCRLs.add(checkCRL);
            }
        }
        
        // copies matched CRLs to the returned list
        retCRLs = new PKIXRevocationCheckerX509CRLListSet();
        // The matched list is assigned directly instead of going through addAll. It needs no
        // checks, since its elements come from this list, which already holds distinct non-null
        // CRLs.
        retCRLs.fCRLs = matchedCRLs;
        
        // preserves unmatched CRLs
        fCRLs = unmatchedCRLs;
        
        // This instance now keeps only the unmatched CRLs, so a second call with the same type
        // returns an empty list.
        fLogger.exiting(sourceClass, "getCRLList", retCRLs);
        return retCRLs;
    }
    
    /** 
     * Inserts a CRL into a sorted list by binary search.
     * 
     * @param inList sorted list
     * @param inCRL CRL to insert
     */
    private static void addToSortedCRLList(ArrayList inList, X509CRL inCRL) {
        final String sourceMethod = "addToSortedCRLList";
        fLogger.enteringp(Level.FINEST, sourceClass, "addToSortedCRLList", "");
        // inList must already be ordered by isCorrectOrder; the search finds the first position
        // whose element inCRL may precede. Example: with list [A thisUpdate day 5, B day 3],
        // inserting C day 4 gives cur=1, where C precedes B so max=1; then cur=0, where A is later
        // so min=1. C goes to index 1, giving [A, C, B].
        int min = 0;
        int max = inList.size();
        int cur = 0;
        
        while (min < max) {
            cur = (min + max) / 2;
            // isCorrectOrder returns true on a full tie, so a new CRL goes before equal-priority
            // CRLs already present, and ties end up in reverse order of insertion.
            if (isCorrectOrder(inCRL, (X509CRL)inList.get(cur))) {
                // correct order
                max = cur;
            } else {
                // incorrect order
                min = cur + 1;
            }
        }
        // sets to 'min'
        inList.add(min, inCRL);
        
        fLogger.exitingp(Level.FINEST, sourceClass, "addToSortedCRLList");
    }

    /**
     * Tells whether inCRL1 may be placed before inCRL2.
     * 
     * @param inCRL1 first CRL
     * @param inCRL2 second CRL
     * @return true if the order is correct
     */
    private static boolean isCorrectOrder(X509CRL inCRL1, X509CRL inCRL2) {
        final String sourceMethod = "isCorrectOrder";
        fLogger.enteringp(Level.FINEST, sourceClass, "isCorrectOrder",
            new Object[]{inCRL1, inCRL2});
        boolean retValue = false;
        int resultCompare = 0;
        X509CoreCRLFactory objCRL1 = null;
        X509CoreCRLFactory objCRL2 = null;
        
        // The keys are tried in turn: later thisUpdate, then larger CRL number, then presence of
        // an issuing distribution point. A later key is consulted only when all earlier ones tie,
        // and the X509CoreCRLFactory objects are built only when thisUpdate ties.
        resultCompare = comparePriorityByThisUpdate(inCRL1, inCRL2);
        if (-1 == resultCompare) {
            retValue = true;
        } else if (1 == resultCompare) {
            retValue = false;
        } else { // 0 == resultCompare
            objCRL1 = new X509CoreCRLFactory(inCRL1);
            objCRL2 = new X509CoreCRLFactory(inCRL2);
            
            resultCompare = comparePriorityByCRLNumber(objCRL1, objCRL2);
            if (-1 == resultCompare) {
                retValue = true;
            } else if (1 == resultCompare) {
                retValue = false;
            } else { // 0 == resultCompare
                resultCompare = comparePriorityByIDPExistence(objCRL1, objCRL2);
                if (-1 == resultCompare) {
                    retValue = true;
                } else if (1 == resultCompare) {
                    retValue = false;
                } else { // 0 == resultCompare
                    // On a full tie inCRL1 may still go first, which makes binary insertion place
                    // the new CRL before its equals.
                    retValue = true;
                }
            }
        }

        fLogger.exitingp(Level.FINEST, sourceClass, "isCorrectOrder", new Boolean(retValue));
        return retValue;
    }

    /**
     * Compares by thisUpdate; the later CRL has priority.
     * 
     * @param inCRL1 first CRL
     * @param inCRL2 second CRL
     * @return -1 if inCRL1 has priority, 1 if inCRL2 has priority, otherwise 0
     */
    private static int comparePriorityByThisUpdate(X509CRL inCRL1, X509CRL inCRL2) {
        final String sourceMethod = "comparePriorityByThisUpdate";
        fLogger.enteringp(Level.FINEST, sourceClass, "comparePriorityByThisUpdate",
            new Object[]{inCRL1, inCRL2});
        int retValue = 0;

        Date thisUpdate1 = inCRL1.getThisUpdate();
        Date thisUpdate2 = inCRL2.getThisUpdate();

        // The later thisUpdate wins. If inCRL1's thisUpdate is one second after inCRL2's, the
        // result is -1; the reverse gives 1, and equal instants give 0.
        if (true == thisUpdate1.after(thisUpdate2)) {
            retValue = -1;
        } else if (true == thisUpdate1.before(thisUpdate2)) {
            retValue = 1;
        } else {
            retValue = 0;
        }

        fLogger.exitingp(Level.FINEST, sourceClass, "comparePriorityByThisUpdate", new Integer(retValue));
        return retValue;
    }

    /**
     * Compares by CRL number; the larger or existing number has priority.
     * 
     * @param inCRLCore1 first CRL
     * @param inCRLCore2 second CRL
     * @return -1 if inCRLCore1 has priority, 1 if inCRLCore2 has priority, otherwise 0
     */
    private static int comparePriorityByCRLNumber(X509CoreCRLFactory inCRLCore1, X509CoreCRLFactory inCRLCore2) {
        final String sourceMethod = "comparePriorityByCRLNumber";
        fLogger.enteringp(Level.FINEST, sourceClass, "comparePriorityByCRLNumber",
            new Object[]{inCRLCore1, inCRLCore2});
        int retValue = 0;
        X509CRLNumber objCRLNumber1 = null;
        X509CRLNumber objCRLNumber2 = null;
        
        objCRLNumber1 = generateCRLNumber(inCRLCore1);
        objCRLNumber2 = generateCRLNumber(inCRLCore2);

        // A CRL with a number outranks one without, and two without tie. Decoding failures count
        // as absent through generateCRLNumber.
        if (null == objCRLNumber1) {
            if (null == objCRLNumber2) {
                retValue = 0;
            } else {
                retValue = 1;
            }
        } else {
            if (null == objCRLNumber2) {
                retValue = -1;
            } else {
                // With both numbers present, the larger one wins: numbers 7 and 5 give -1, while 5
                // and 7 give 1.
                if (objCRLNumber1.compareTo(objCRLNumber2) > 0) {
                    retValue = -1;
                } else if (objCRLNumber1.compareTo(objCRLNumber2) < 0) {
                    retValue = 1;
                } else {
                    retValue = 0;
                }
            }
        }

        fLogger.exitingp(Level.FINEST, sourceClass, "comparePriorityByCRLNumber", new Integer(retValue));
        return retValue;
    }

    /**
     * Compares by existence of the issuing distribution point; a CRL with it
     * has priority.
     * 
     * @param inCRLCore1 first CRL
     * @param inCRLCore2 second CRL
     * @return -1 if inCRLCore1 has priority, 1 if inCRLCore2 has priority, otherwise 0
     */
    private static int comparePriorityByIDPExistence(X509CoreCRLFactory inCRLCore1, X509CoreCRLFactory inCRLCore2) {
        final String sourceMethod = "comparePriorityByIDPExistence";
        fLogger.enteringp(Level.FINEST, sourceClass, "comparePriorityByIDPExistence",
            new Object[]{inCRLCore1, inCRLCore2});
        int retValue = 0;
        boolean isExistIDP1 = false;
        boolean isExistIDP2 = false;

        isExistIDP1 = isExistIDP(inCRLCore1);
        isExistIDP2 = isExistIDP(inCRLCore2);

        // Only presence counts, not the content of the point, so both present or both absent tie
        // at 0.
        if (isExistIDP1 == isExistIDP2) {
            retValue = 0;
        } else {
            if (isExistIDP1) {
                retValue = -1;
            } else {
                retValue = 1;
            }
        }

        fLogger.exitingp(Level.FINEST, sourceClass, "comparePriorityByIDPExistence", new Integer(retValue));
        return retValue;
    }

    /**
     * Tells whether the CRL has an issuing distribution point.
     * 
     * @param inCRLCore CRL
     * @return true if it exists and can be decoded
     */
    private static boolean isExistIDP(X509CoreCRLFactory inCRLCore) {
        final String sourceMethod = "isExistIDP";
        fLogger.enteringp(Level.FINEST, sourceClass, "isExistIDP", inCRLCore);
        boolean retVal = false;
        X509IssuingDistributionPoint retObjIDP = null;

        // An ASN1DecodingException is caught so that a CRL with an undecodable issuing
        // distribution point sorts like one without it, instead of aborting the sort.
        try {
            retObjIDP = inCRLCore.generateX509IssuingDistributionPoint();
        } catch (ASN1DecodingException exception) {
            // undecodable extension is treated as absent
            retObjIDP = null;
        }
        retVal = (null != retObjIDP);

        fLogger.exitingp(Level.FINEST, sourceClass, "isExistIDP", new Boolean(retVal));
        return retVal;
    }

    /**
     * Returns the CRL number of the CRL.
     * 
     * @param inCRLCore CRL
     * @return CRL number, or null if absent or undecodable
     */
    private static X509CRLNumber generateCRLNumber(X509CoreCRLFactory inCRLCore) {
        final String sourceMethod = "generateCRLNumber";
        fLogger.enteringp(Level.FINEST, sourceClass, "generateCRLNumber", inCRLCore);
        X509CRLNumber retObjCRLNumber = null;

        // A decoding failure yields null, the same as a null result from the call, so
        // comparePriorityByCRLNumber ranks such a CRL below any CRL with a readable number.
        try {
            retObjCRLNumber = inCRLCore.generateX509CRLNumber();
        } catch (ASN1DecodingException exception) {
            // undecodable extension is treated as absent
            retObjCRLNumber = null;
        }

        fLogger.exitingp(Level.FINEST, sourceClass, "generateCRLNumber", retObjCRLNumber);
        return retObjCRLNumber;
    }
}
