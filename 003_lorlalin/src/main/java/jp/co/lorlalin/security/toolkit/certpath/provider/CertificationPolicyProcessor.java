/*
 * Runs certificate-policy processing for one certification path, one certificate at a time, and
 * keeps a valid-policy tree plus three counters: explicit policy, policy mapping and inhibit
 * any-policy. The constructor seeds the counters from the checker parameters. For each
 * certificate, processPolicyInfo parses its policy extensions into fields, grows and prunes the
 * tree, and rejects the path when the tree is empty while explicit policy is required.
 * prepareForNext then reads those same fields to apply mappings and counter changes before the
 * next certificate. wrapup closes the path with the user's initial policy set. clone gives an
 * independent copy of the tree, counters and parameters.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.PolicyNode;
import java.security.cert.PolicyQualifierInfo;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Iterator;

import jp.co.lorlalin.security.toolkit.asn1.ASN1DEREncoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1EncodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1OutOfRangeException;
import jp.co.lorlalin.security.toolkit.util.X501CertificateDNComparator;
import jp.co.lorlalin.security.toolkit.util.X509CoreCertificateFactory;
import jp.co.lorlalin.security.toolkit.util.logging.Level;
import jp.co.lorlalin.security.toolkit.util.logging.Logger;
import jp.co.lorlalin.security.toolkit.x509.X509CertPolicyId;
import jp.co.lorlalin.security.toolkit.x509.X509CertificatePolicies;
import jp.co.lorlalin.security.toolkit.x509.X509InhibitAnyPolicy;
import jp.co.lorlalin.security.toolkit.x509.X509PolicyConstraints;
import jp.co.lorlalin.security.toolkit.x509.X509PolicyInformation;
import jp.co.lorlalin.security.toolkit.x509.X509PolicyMappings;
import jp.co.lorlalin.security.toolkit.x509.X509PolicyQualifierInfo;
import jp.co.lorlalin.security.toolkit.x509.X509PolicyQualifierInfos;
import jp.co.lorlalin.security.toolkit.x509.X509SkipCerts;

/**
 * Implementation Class for processing certificate-policy extension <br>
 */
public class CertificationPolicyProcessor implements Cloneable
{
/**
 * logger instance
 */
private static final Logger fLogger = Logger.getLogger(
    "jp.co.mitshbishielectric.security.toolkit.certpath.validator");

/**
 * class name (for logger)
 */
private static final String CLASS_NAME = "CertificationPolicyProcessor";

    // valid-policy-tree
    private ValidPolicyTree fValidPolicyTree;
    
    // explicit_policy
    private PolicyCounter fExplicitPolicy;
    
    // policy-mapping
    private PolicyCounter fPolicyMapping;
    
    // inhibit-any-policy
    private PolicyCounter fInhibitAnyPolicy;
    
    // parameters
    private PolicyCheckerParameters fParams;
    
    // cetrificate which is being processed
    private X509Certificate fX509Certificate;
    
    // PolicyMappings (convert raw data to PolicyMappings-oid form)
    private PolicyMappings fPolicyMappings;

    /**
     * critical flag of certificate-policy extension
     */
    private boolean fCriticalCertificatePolicies;
    
    /**
     * critical flag of policy-constraint extension
     */
    private boolean fCriticalPolicyConstraints;
    
    /**
     * critical flag of policy-mapping extension
     */
    private boolean fCriticalPolicyMappings;
    
    /**
     * critical flag of inhibit any-policy extension
     */
    private boolean fCriticalInhibitAnyPolicy;

    // X509Certificate(self-issue decision)
    private boolean fIsSelfIssued;
    
    /**
     * target or not
     */
    private boolean fIsTarget;
    
    // X509CertificatePolicies
    private X509CertificatePolicies fX509CertificatePolicies;
    
    // X509PolicyConstraints
    private X509PolicyConstraints fX509PolicyConstraints;
    
    // X509PolicyMappings
    private X509PolicyMappings fX509PolicyMappings;
    
    // X509InhibitAnyPolicy
    private X509InhibitAnyPolicy fX509InhibitAnyPolicy; 
    
    /**
     * initialize 
     *
     * @param inParams PolicyCheckerParameters
     */
    public CertificationPolicyProcessor(PolicyCheckerParameters inParams)
    {
        // The method name is kept in a local only so that every logger call in this method reports
        // the same label.
        final String method = "CertificationPolicyProcessor(PolicyCheckerParameters)";
        fLogger.enteringp(Level.FINEST, CLASS_NAME, method, inParams);
        if(inParams == null) {
            NullPointerException ex = new NullPointerException(
                "Null PolicyCheckerParameters");
            fLogger.throwingp(Level.FINEST, CLASS_NAME, method, ex);
            throw ex;
        }
        fParams = inParams;
        // n is the number of certificates in the path, and it sets the starting value of every
        // counter that is not inhibited from the start.
        int n = inParams.getLengthOfCertPath();
        
        fValidPolicyTree = new ValidPolicyTree(); 
        
        // Each counter starts at 0 when its parameter flag asks for the behaviour at once, and at
        // n + 1 otherwise. For example, with n = 3 and no flags set, all three counters start at
        // 4. Non-self-issued certificates then count them down in prepareForNext and wrapup.
        if(inParams.isExplicitPolicy()) {
            fExplicitPolicy = new PolicyCounter(0); 
        } else {
            fExplicitPolicy = new PolicyCounter(n + 1); 
        }
        
        if(inParams.isPolicyMappingInhibit()) {
            fPolicyMapping = new PolicyCounter(0); 
        } else {
            fPolicyMapping = new PolicyCounter(n + 1);
        }
        
        if(inParams.isAnyPolicyInhibit()) {
            fInhibitAnyPolicy = new PolicyCounter(0); 
        } else {
            fInhibitAnyPolicy = new PolicyCounter(n + 1); 
        }

        fLogger.exitingp(Level.FINEST, CLASS_NAME, method);
    }
    
    /**
     * process certificate-policy info.
     *
     * @param inCertificate X509Certificate
     * @param inIsTarget boolean
     * @exception CertificateException if error is occurred
     */
    public void processPolicyInfo(X509Certificate inCertificate, boolean inIsTarget)
        throws CertificateException
    {
        final String method = "processPolicyInfo(X509Certificate, boolean)";
        fLogger.enteringp(Level.FINEST, CLASS_NAME, method, inCertificate);
        if(inCertificate == null) {
            NullPointerException ex = new NullPointerException(
                "Null Certificate");
            fLogger.throwingp(Level.FINEST, CLASS_NAME, method, ex);
            throw ex;
        }

        // The certificate and its target flag are kept in fields so that updatePolicyTree and
        // prepareForNext can read them after this method returns.
        fX509Certificate = inCertificate;
        fIsTarget = inIsTarget;
        
        X501CertificateDNComparator comparator = 
            new X501CertificateDNComparator(fX509Certificate);
        
        // Self-issued certificates skip the counter decrements in prepareForNext and wrapup.
        // Together with fIsTarget, this also decides whether any-policy may add nodes in
        // updatePolicyTree.
        fIsSelfIssued = comparator.isSelfIssuedCertificate();
        
        // The processor is reused for every certificate in the path. Without this reset, a
        // critical flag found on an earlier certificate would stay set for later ones.
        fCriticalCertificatePolicies = false;
        fCriticalPolicyConstraints = false;
        fCriticalPolicyMappings = false;
        fCriticalInhibitAnyPolicy = false;
        
        final HashSet criticalExtension = 
            (HashSet)fX509Certificate.getCriticalExtensionOIDs();
        // A null set means the certificate has no critical extensions, and all four flags then
        // stay false. Each OID in the set is matched against the four policy-related extension
        // OIDs, and a match sets the matching flag.
        if(criticalExtension != null) {
            final Iterator iterator = criticalExtension.iterator();
            String stringOID;
            while(iterator.hasNext()) {
                stringOID = (String)iterator.next();
                if(stringOID.equals("2.5.29.32")) {
                    fCriticalCertificatePolicies = true;
                }
                if(stringOID.equals("2.5.29.36")) {
                    fCriticalPolicyConstraints = true;
                }
                if(stringOID.equals("2.5.29.33")) {
                    fCriticalPolicyMappings = true;
                }
                if(stringOID.equals("2.5.29.54")) {
                    fCriticalInhibitAnyPolicy = true;
                }
            }
        }
        
        X509CoreCertificateFactory coreCertificate;        
        try {                
            // Every parsing failure in this method, whether from the factory or from the generate
            // calls, is rethrown as a CertificateException so that callers only handle that one
            // type.
            coreCertificate = new X509CoreCertificateFactory(inCertificate);
        } catch(IllegalArgumentException exTmp) {
            CertificateException ex = new CertificateException("Invalid certificate");
            fLogger.throwingp(Level.FINEST, CLASS_NAME, method, ex);
            throw ex;
        }
        
        try {                
            // A null result is treated as "no certificate-policies extension" and empties the
            // tree. From then on, updatePolicyTree leaves the tree as it is.
            fX509CertificatePolicies = coreCertificate.generateX509CertificatePolicies();
        } catch(ASN1DecodingException exTmp) {
            CertificateException ex = new CertificateException(
            "Invalid certificate");
            fLogger.throwingp(Level.FINEST, CLASS_NAME, method, ex);
            throw ex;
        } catch(IllegalArgumentException exTmp) {
            CertificateException ex = new CertificateException(
            "Invalid certificate");
            fLogger.throwingp(Level.FINEST, CLASS_NAME, method, ex);
            throw ex;
        }
        
        // The tree must be updated before the explicit-policy check below, because that check
        // reads the tree's null state after this certificate's policies are applied.
        if(fX509CertificatePolicies != null) {
            updatePolicyTree();
        } else {
            fValidPolicyTree.setToNull();
        }
        
        // A counter at zero means an explicit policy is required. Reaching zero with an empty tree
        // fails the path here, before the remaining extensions are parsed.
        if(fExplicitPolicy.isZero() && fValidPolicyTree.isNull()) {
            CertificateException ex = new CertificateException(
                "valid-policy-tree is null");
            fLogger.throwingp(Level.FINEST, CLASS_NAME, method, ex);
            throw ex;
        }
        
        try {                
            // The parsed mappings are stored so that prepareForNext can apply them. A null result
            // means the extension is absent.
            fX509PolicyMappings = coreCertificate.generateX509PolicyMappings();
        } catch(ASN1DecodingException exTmp) {
            CertificateException ex = new CertificateException(
            "Invalid certificate(PolicyMappings)");
            fLogger.throwingp(Level.FINEST, CLASS_NAME, method, ex);
            throw ex;
        } catch(IllegalArgumentException exTmp) {
            CertificateException ex = new CertificateException(
            "Invalid certificate");
            fLogger.throwingp(Level.FINEST, CLASS_NAME, method, ex);
            throw ex;
       }
        
        // This check only logs a warning when policy-mappings is critical; it never rejects the
        // certificate.
        checkPolicyMappings();
        
        if(fX509PolicyMappings != null) {
            try {
                // The raw mappings are converted into OID-string form, which
                // updateByPolicyMappings reads as issuer policy and subject policies by index. If
                // construction fails, its message is passed into the CertificateException.
                fPolicyMappings = new PolicyMappings(fX509PolicyMappings);
            } catch(IllegalArgumentException exTmp) {
                CertificateException ex = new CertificateException(exTmp.getMessage());
                fLogger.throwingp(Level.FINEST, CLASS_NAME, method, ex);
                throw ex;
            }
        } else {
            // The field is cleared so that mappings from the previous certificate are not applied
            // again in prepareForNext.
            fPolicyMappings = null;
        }
            
        try {                
            // The stored constraints are read both in prepareForNext and in wrapup, so they always
            // belong to the latest certificate processed.
            fX509PolicyConstraints = coreCertificate.generateX509PolicyConstraints();
        } catch(ASN1DecodingException exTmp) {
            CertificateException ex = new CertificateException(
            "Invalid certificate(PolicyConstraints)");
            fLogger.throwingp(Level.FINEST, CLASS_NAME, method, ex);
            throw ex;
        } catch(IllegalArgumentException exTmp) {
            CertificateException ex = new CertificateException(
            "Invalid certificate");
            fLogger.throwingp(Level.FINEST, CLASS_NAME, method, ex);
            throw ex;
        }
        
        // This rejects a policy-constraints extension that holds neither requireExplicitPolicy nor
        // inhibitPolicyMapping.
        checkPolicyConstraints();
        
        try {                
            fX509InhibitAnyPolicy = coreCertificate.generateX509InhibitAnyPolicy();
        } catch(ASN1DecodingException exTmp) {
            CertificateException ex = new CertificateException(
            "Invalid certificate(InhibitAnyPolicy)");
            fLogger.throwingp(Level.FINEST, CLASS_NAME, method, ex);
            throw ex;
        } catch(IllegalArgumentException exTmp) {
            CertificateException ex = new CertificateException(
            "Invalid certificate");
            fLogger.throwingp(Level.FINEST, CLASS_NAME, method, ex);
            throw ex;
        }
       
        // A non-critical inhibit any-policy extension only causes a logged warning; the stored
        // value still takes effect in prepareForNext.
        checkInhibitAnyPolicy();
                
        fLogger.exitingp(Level.FINEST, CLASS_NAME, method);
    }

    /**
     * prepare for processing next certificate 
     *
     * @exception CertificateException if error is occurred
     */
    public void prepareForNext() throws CertificateException
    {
        final String method = "prepareForNext";
        fLogger.enteringp(Level.FINEST, CLASS_NAME, method);
        
        // update by policy-mappings
        updateByPolicyMappings();

        // update explicit-policy, policy-mapping, inhibit any-policy
        // when certificate is not self-issued
        if(!fIsSelfIssued) {
            // Only certificates that are not self-issued count against the three counters. A
            // self-issued certificate leaves all of them unchanged.
            fExplicitPolicy.decrease();
            fPolicyMapping.decrease();
            fInhibitAnyPolicy.decrease();
        }
        
        // update by policy-constraints
        updateByPolicyConstraints();
        
        // update by inhibit any-policy
        updateByInhibitAnyPolicy();
        
        // execute prepare process for valid-policy-tree 
        fValidPolicyTree.prepareForNext();
        
        fLogger.exitingp(Level.FINEST, CLASS_NAME, method);
    }
    
    /**
     * wrapup of processing certificate-policy info. 
     *
     * @exception CertificateException if error is occurred
     */
    public void wrapup() throws CertificateException
    {
        final String method = "wrapup()";
        fLogger.enteringp(Level.FINEST, CLASS_NAME, method);
        
        // The final certificate still counts against explicit policy when it is not self-issued,
        // just as prepareForNext does for intermediate certificates.
        if(!fIsSelfIssued) {
            fExplicitPolicy.decrease();
        }
        
        // wrapup applies only requireExplicitPolicy; inhibitPolicyMapping plays no part at the end
        // of the path. Only a value of exactly 0 forces the counter to zero. Any other value
        // leaves the decremented count as it is.
        if(fX509PolicyConstraints != null) {
            final X509SkipCerts skipCerts =
                fX509PolicyConstraints.getRequireExplicitPolicy();
            if(skipCerts != null) {
                int skipCertsValue;
                try {
                    skipCertsValue = skipCerts.getInteger();
                } catch(ASN1OutOfRangeException exTmp) {
                    CertificateException ex = new CertificateException(
                    "Invalid PolicyConstraints");
                    fLogger.throwingp(Level.FINEST, CLASS_NAME, method, ex);
                    throw ex;
                }
                if(skipCertsValue == 0) {
                    fExplicitPolicy.set(0);
                }
            }
        }
        
        // The intersection with the user's initial policy set is skipped when that set is
        // any-policy or when the tree is already empty. In both cases there is nothing to narrow.
        if( (fValidPolicyTree.isNull() == false) && 
            (fParams.isUserInitialPolicySetAnyPolicy() == false)) {
            fValidPolicyTree.calculateIntersection(
                fParams.getLengthOfCertPath(),
                fParams.getUserInitialPolicySet());
        }

        // This is the same explicit-policy check as in processPolicyInfo, repeated because the
        // decrement and the intersection above may have changed either condition.
        if(fExplicitPolicy.isZero() && fValidPolicyTree.isNull()) {
            CertificateException ex = new CertificateException(
                "valid-policy-tree is null");
            fLogger.throwingp(Level.FINEST, CLASS_NAME, method, ex);
            throw ex;
        }
        
        fLogger.exitingp(Level.FINEST, CLASS_NAME, method);
    }
 
    /**
     * get valid-policy-tree(PolicyNode instance)
     *
     * @return PolicyNode
     */
    public PolicyNode getValidPolicyTree()
    {
        // The live tree object is returned as the root PolicyNode, so callers see its current
        // state. An empty tree is reported as null rather than as an empty node.
        if(fValidPolicyTree.isNull()) {
            return null;
        } else {
            return fValidPolicyTree;
        }
    }
    
    /**
     * update valid policy-tree
     *
     * @exception CertificateException if error is occurred
     */
    private void updatePolicyTree() throws CertificateException
    {
        HashSet policyQualifiersOfAnyPolicy = null;
        boolean isExistAnyPolicy = false;
        
        final String method = "updatePolicyTree()";
        fLogger.enteringp(Level.FINEST, CLASS_NAME, method);
        
        // Once the tree is empty it stays empty. Each later certificate then returns here without
        // reading its policies.
        if(fValidPolicyTree.isNull()) {
            return;
        }

        // for all certificate-policy stored in fX509CertificatePolicies
        final int sizeCP = fX509CertificatePolicies.size();
        // Every policy except any-policy adds child nodes under matching nodes of the previous
        // level as soon as it is read. Any-policy is only noted here and handled after the loop,
        // so it is applied once, after all specific policies.
        for(int indexCP = 0; indexCP < sizeCP; indexCP++) {
            // get X509PolicyInformation certificate-policy
            final X509PolicyInformation x509PolicyInformation = 
                fX509CertificatePolicies.getCertificatePolicy(indexCP);
            
            // create policyQualifiers Set(HashSet<PolicyQualifierInfo>) 
            HashSet policyQualifiers;
            final X509PolicyQualifierInfos x509PolicyQualifierInfos =
                x509PolicyInformation.getPolicyQualifiers();
            if(x509PolicyQualifierInfos == null) {
                policyQualifiers = new HashSet();
            } else {
                // Qualifiers are rejected only when they are actually present, the
                // certificate-policies extension is critical, and the parameters ask for
                // rejection. A policy with no qualifiers never triggers this check.
                if(fCriticalCertificatePolicies && 
                   fParams.isPolicyQualifiersRejected()) {
                    throw new CertificateException("Reject policyQualifiers");
                }
                policyQualifiers = new HashSet();
                final int sizePQ = x509PolicyQualifierInfos.size();
                for(int indexPQ = 0; indexPQ < sizePQ; indexPQ++) {
                    final X509PolicyQualifierInfo x509PolicyQualifierInfo = 
                        x509PolicyQualifierInfos.getPolicyQualifierInfo(indexPQ);
                    
                    // convert X509PolicyQualifierInfo to PolicyQualifierInfo via DER encoding
                    byte[] encodedData;
                    try {
                        // The toolkit's qualifier object is DER-encoded and then decoded by
                        // java.security.cert.PolicyQualifierInfo. This gives the tree standard JDK
                        // qualifier objects; any encoding or decoding failure becomes a
                        // CertificateException.
                        encodedData = x509PolicyQualifierInfo.encode(new ASN1DEREncoder());
                    } catch(ASN1EncodingException exTmp) {
                        CertificateException ex = new CertificateException(
                            "Fail encodeing policyQualifiers");
                        fLogger.throwingp(Level.FINEST, CLASS_NAME, method, ex);
                        throw ex;
                    }
                    PolicyQualifierInfo policyQualifierInfo;
                    try {
                        policyQualifierInfo = new PolicyQualifierInfo(encodedData);
                    } catch(IOException exTmp) {
                        CertificateException ex = new CertificateException(
                            "Fail decodeing policyQualifiers");
                        fLogger.throwingp(Level.FINEST, CLASS_NAME, method, ex);
                        throw ex;
                    }

                    // Qualifiers are collected into a HashSet, so duplicates are merged as far as
                    // PolicyQualifierInfo equality allows. A policy with no qualifiers gets an
                    // empty set, never null.
                    policyQualifiers.add(policyQualifierInfo);
                }
            }
            
            // get policy-identifier
            final X509CertPolicyId x509CertPolicyId =
                x509PolicyInformation.getPolicyIdentifier();
            final String stringOID = x509CertPolicyId.getOIDString();
            
            // If any-policy appears more than once, the qualifiers of the last occurrence are the
            // ones used.
            if(stringOID.equals("2.5.29.32.0")) {
                // any-policy is exist
                isExistAnyPolicy = true;
                policyQualifiersOfAnyPolicy = policyQualifiers;
            } else {
                // any-policy isn't exist
                fValidPolicyTree.createChildNodesOfPreviousNodes(
                    stringOID, policyQualifiers, fCriticalCertificatePolicies);
            }
        }
        
        // when any-policy is exist
        if(isExistAnyPolicy) {
            // Any-policy adds nodes unless the inhibit counter is zero and the certificate is
            // either the target or not self-issued. For example, with the counter at 0, a
            // self-issued intermediate certificate still adds any-policy nodes, while the target
            // certificate does not.
            if( (fInhibitAnyPolicy.isZero()) &&
                ( (fIsTarget == true) || (fIsSelfIssued == false) ) ) {
                // inhibit-any-policy is zero and 
                //     target-certificate, or certificate isn't self-issued  
                fLogger.logp(Level.FINEST, CLASS_NAME, method,
                    "not update by any-policy"); 
            } else {
                // inhibit-any-policy isn't zero or
                //     not target-certificate and certificate is self-issued
                fValidPolicyTree.createChildNodesOfPreviousNodes(
                "2.5.29.32.0", policyQualifiersOfAnyPolicy, fCriticalCertificatePolicies);
            }
        }
        
        // After all children are added, nodes of the previous level that gained no child are
        // pruned. A certificate whose policies match nothing can therefore empty the tree.
        fValidPolicyTree.deletePreviousNodesWhithoutChildNodes();
                
        fLogger.exitingp(Level.FINEST, CLASS_NAME, method);
    }
    
    /**
     * update by policy-mappings 
     */
    private void updateByPolicyMappings()
    {
        final String method = "updateByPolicyMappings";
        fLogger.enteringp(Level.FINEST, CLASS_NAME, method);
        
        // A null field means the current certificate had no policy-mappings extension, so the tree
        // is left unchanged.
        if(fPolicyMappings == null) {
            return;
        }
        
        // With mapping inhibited, nodes for each issuer-domain policy are deleted, and the
        // previous level is pruned again. Without this pruning, parents whose only child was
        // removed would stay in the tree.
        if(fPolicyMapping.isZero()) {
            final int sizePM = fPolicyMappings.size();
            for(int indexPM = 0; indexPM < sizePM; indexPM++) {
                final String issuerPolicy = 
                    fPolicyMappings.getIssuerPolicy(indexPM);
                fValidPolicyTree.deleteChildNodeOfPreviousNodes(issuerPolicy);
            }
            fValidPolicyTree.deletePreviousNodesWhithoutChildNodes();
        } else {
            // Otherwise each issuer-domain policy's nodes get the mapped subject-domain policies
            // as their expected policies. That changes which policies can attach below them at the
            // next certificate.
            final int sizePM = fPolicyMappings.size();
            for(int indexPM = 0; indexPM < sizePM; indexPM++) {
                final String issuerPolicy = 
                    fPolicyMappings.getIssuerPolicy(indexPM);
                final HashSet subjectPolicies = 
                    (HashSet)fPolicyMappings.getSubjectPolicies(indexPM);
                fValidPolicyTree.updateExpectedPoliciesOfChildNodesOfPreviousNodes(
                    issuerPolicy, subjectPolicies);
            }
        }
        
        fLogger.exitingp(Level.FINEST, CLASS_NAME, method);
    }
    
    /**
     * update by policy-constraints
     *
     * @exception CertificateException if error is occurred
     */
    private void updateByPolicyConstraints() throws CertificateException
    {
        final String method = "updateByPolicyConstraints()";
        fLogger.enteringp(Level.FINEST, CLASS_NAME, method);

        if(fX509PolicyConstraints == null) {
            return;
        }
        
        // requireExplicitPolicy and inhibitPolicyMapping are each optional, and each value is
        // passed to its counter's set call only when present. An out-of-range integer rejects the
        // certificate.
        final X509SkipCerts skipCerts =
            fX509PolicyConstraints.getRequireExplicitPolicy();
        if(skipCerts != null) {
            int skipCertsValue;
            try {
                skipCertsValue = skipCerts.getInteger();
            } catch(ASN1OutOfRangeException exTmp) {
                CertificateException ex = new CertificateException(
                "Invalid PolicyConstraints");
                fLogger.throwingp(Level.FINEST, CLASS_NAME, method, ex);
                throw ex;
            }
            fExplicitPolicy.set(skipCertsValue);
        }
        
        // This value drives fPolicyMapping, which updateByPolicyMappings reads when the next
        // certificate is prepared.
        final X509SkipCerts skipCerts2 = 
            fX509PolicyConstraints.getInhibitPolicyMapping();
        if(skipCerts2 != null) {
            int skipCertsValue;
            try {
                skipCertsValue = skipCerts2.getInteger();
            } catch(ASN1OutOfRangeException exTmp) {
                CertificateException ex = new CertificateException(
                "Invalid PolicyConstraints");
                fLogger.throwingp(Level.FINEST, CLASS_NAME, method, ex);
                throw ex;
            }
            fPolicyMapping.set(skipCertsValue);
        }
        fLogger.exitingp(Level.FINEST, CLASS_NAME, method);
    }
    
    /**
     * update by inhibit any-policy
     *
     * @exception CertificateException if error is occurred
     */
    private void updateByInhibitAnyPolicy() throws CertificateException
    {
        final String method = "updateByInhibitAnyPolicy()";
        fLogger.enteringp(Level.FINEST, CLASS_NAME, method);
        
        // Without the extension, fInhibitAnyPolicy keeps the value left by the decrement in
        // prepareForNext.
        if(fX509InhibitAnyPolicy == null) {
            fLogger.exitingp(Level.FINEST, CLASS_NAME, method);
            return;
        }
        
        int skipCertsValue;
        try {
            skipCertsValue = fX509InhibitAnyPolicy.getInteger();
        } catch(ASN1OutOfRangeException exTmp) {
            CertificateException ex = new CertificateException(
            "Invalid InhibitAnyPolicy");
            fLogger.throwingp(Level.FINEST, CLASS_NAME, method, ex);
            throw ex;
        }
        
        fInhibitAnyPolicy.set(skipCertsValue);
        
        fLogger.exitingp(Level.FINEST, CLASS_NAME, method);
    }
    
    /**
     * check policy-constraints extension
     *
     * @exception CertificateException if error is occurred
     */
    private void checkPolicyConstraints() throws CertificateException
    {
        final String method = "checkPolicyConstraints()";
        fLogger.enteringp(Level.FINEST, CLASS_NAME, method);
        
        if(fX509PolicyConstraints == null) {
            fLogger.exitingp(Level.FINEST, CLASS_NAME, method);
            return;
        }
        
        final X509SkipCerts requireExplicitPolicy = 
            fX509PolicyConstraints.getRequireExplicitPolicy();
        final X509SkipCerts inhibitPolicyMapping =
            fX509PolicyConstraints.getInhibitPolicyMapping();
        
        // Both fields absent means the extension is an empty sequence. The certificate is rejected
        // here even though the later steps would simply ignore it.
        if((requireExplicitPolicy == null) && (inhibitPolicyMapping == null)) {
            CertificateException ex = new CertificateException(
            "Invalid PolicyConstraints(empty sequence)");
            fLogger.throwingp(Level.FINEST, CLASS_NAME, method, ex);
            throw ex;
        }
        
        fLogger.exitingp(Level.FINEST, CLASS_NAME, method);
    }
    
    /**
     * check inhibit any-policy extension
     *
     * @exception CertificateException if error is occurred
     */
    private void checkInhibitAnyPolicy() throws CertificateException
    {
        final String method = "checkInhibitAnyPolicy()";
        fLogger.enteringp(Level.FINEST, CLASS_NAME, method);
        
        if(fX509InhibitAnyPolicy == null) {
            fLogger.exitingp(Level.FINEST, CLASS_NAME, method);
            return;
        }
        
        // a non-critical inhibit any-policy extension only logs a warning
        if(fCriticalInhibitAnyPolicy == false) {
            fLogger.logp(Level.WARNING, CLASS_NAME, method, 
                "critical of InhibitAnyPolicy is false");
        }
        
        fLogger.exitingp(Level.FINEST, CLASS_NAME, method);
    }
    
    /**
     * check policy-mappings extension
     *
     * @exception CertificateException if error is occurred
     */
    private void checkPolicyMappings() throws CertificateException
    {
        final String method = "checkPolicyMappings()";
        fLogger.enteringp(Level.FINEST, CLASS_NAME, method);
        
        if(fX509PolicyMappings == null) {
            fLogger.exitingp(Level.FINEST, CLASS_NAME, method);
            return;
        }
        // a critical policy-mappings extension only logs a warning
        if(fCriticalPolicyMappings) {
            fLogger.logp(Level.WARNING, CLASS_NAME, method,
                "critical of PolicyMappings is true");
        }
        
        fLogger.exitingp(Level.FINEST, CLASS_NAME, method);
    }
    
    /**
     * create and return clone object of this object
     *
     * @return object
     */
    @Override
    public Object clone() 
    {
        try {
            // Object.clone copies every field by reference. The tree, the three counters and the
            // parameters are then replaced with their own clones so that both processors can
            // continue a path independently. The current certificate and the parsed extension
            // objects stay shared between the two.
            final Object objectClone = super.clone();
            
            final CertificationPolicyProcessor certificationPolicyProcesser =
                (CertificationPolicyProcessor)objectClone;
            certificationPolicyProcesser.fValidPolicyTree = 
                (ValidPolicyTree)fValidPolicyTree.clone();
            certificationPolicyProcesser.fExplicitPolicy = 
                (PolicyCounter)fExplicitPolicy.clone();
            certificationPolicyProcesser.fPolicyMapping = 
                (PolicyCounter)fPolicyMapping.clone();
            certificationPolicyProcesser.fInhibitAnyPolicy = 
                (PolicyCounter)fInhibitAnyPolicy.clone();
            certificationPolicyProcesser.fParams = 
                (PolicyCheckerParameters) fParams.clone();
            return objectClone;
        } catch(CloneNotSupportedException ex) {
            // will not be thrown
            throw new InternalError(ex.toString());
        }
    }
    
}
