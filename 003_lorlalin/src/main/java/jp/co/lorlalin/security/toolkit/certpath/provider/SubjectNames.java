/*
 * Builds the name-constraint subject view of one X.509 certificate. The canonical subject DN
 * becomes the single directoryName entry, and the subjectAltName entries, when present, are added
 * through the inherited addGeneralNames. Without a subjectAltName, any email addresses found in
 * the subject DN are stored as rfc822Name entries instead. The constructor must run in this order
 * because the email fallback reads fDirectoryNameSubtrees, which setDirectoryName fills first.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import java.security.cert.X509Certificate;
import java.util.ArrayList;

import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1EncodingException;
import jp.co.lorlalin.security.toolkit.util.X501CertificateDNComparator;
import jp.co.lorlalin.security.toolkit.util.X509CoreCertificateFactory;
import jp.co.lorlalin.security.toolkit.util.logging.Level;
import jp.co.lorlalin.security.toolkit.util.logging.Logger;
import jp.co.lorlalin.security.toolkit.x509.X500PrincipalEx;
import jp.co.lorlalin.security.toolkit.x509.X509SubjectAltName;

/**
 * X509証明書の SubjectNameを保持するためのクラス<br>
 * 
 */
public class SubjectNames
            extends Subtrees {

    //ロガー
    private static final Logger fLogger = Logger
            .getLogger("jp.co.mitshbishielectric.security.toolkit.certpath.validator");
    private static final String CLASS_NAME = "SubjectNames";

	/**
	 * コンストラクタ
	 */
	public SubjectNames() {
		// The no-argument form leaves all five name sets null, as the Subtrees constructor sets
		// them.
		String method = "SubjectNames()";
		fLogger.entering(CLASS_NAME, method);
		
		fLogger.exiting(CLASS_NAME, method);
	}

    /**
     * コンストラクタ
     * 
     * @param	inCertificate		X.509証明書
     *
	 * @exception	NullPointerException	証明書がnull
	 * @exception	IllegalArgumentException	証明書が無効
     */
    public SubjectNames(X509Certificate inCertificate) {
        String method = "SubjectNames(X509Certificate)";
        fLogger.entering(CLASS_NAME, method, inCertificate);

        // A null certificate is rejected up front with NullPointerException, before any helper
        // object is built from it.
        if (inCertificate == null) {
            NullPointerException ex = new NullPointerException("Null certificate");
            fLogger.throwingp(Level.FINEST, CLASS_NAME, method, ex);
            throw ex;
        }
        
        // SubjectDNの取り出し
        X501CertificateDNComparator comparator = new X501CertificateDNComparator(inCertificate);
        X500PrincipalEx principalEx = (X500PrincipalEx) comparator.getSubjectDN();
        ArrayList list = null;
        try {
        	// A failure to build the canonical DN is reported as IllegalArgumentException, the
        	// constructor's documented error for an invalid certificate.
        	list = principalEx.getCanonicalDN();
        } catch (ASN1EncodingException exTemp) {
            IllegalArgumentException ex = new IllegalArgumentException("Invalid certificate");
            fLogger.throwingp(Level.FINEST, CLASS_NAME, method, ex);
            throw ex;
        }
        // A null or empty list leaves fDirectoryNameSubtrees null, which also turns off the email
        // fallback below.
        setDirectoryName(list);
        
        // SubjectAltNameの取り出し
        X509CoreCertificateFactory coreCertificate = new X509CoreCertificateFactory(inCertificate);
        X509SubjectAltName subjectAltName = null;
        try {
        	// A null result is treated as the certificate having no subjectAltName; a decoding
        	// failure becomes IllegalArgumentException.
        	subjectAltName = coreCertificate.generateX509SubjectAltName();
        } catch (ASN1DecodingException exTemp) {
            IllegalArgumentException ex = new IllegalArgumentException("Invalid certificate");
            fLogger.throwingp(Level.FINEST, CLASS_NAME, method, ex);
            throw ex;
        }
        
        // SubjectAltNameが存在したときはその情報を、含まれないときは DirectoryNameから取り出されたメールアドレス
        // をRFC822Nameに設定する
        if (subjectAltName != null) {
            // Each entry goes through addGeneralName, so an entry whose tag that switch does not
            // handle throws IllegalArgumentException out of this constructor. The subject DN entry
            // set above stays next to any directoryName entries added here.
            addGeneralNames(subjectAltName);
        } else if (fDirectoryNameSubtrees != null) {
            // Walks every directory entry; after setDirectoryName there is at most one, the
            // subject DN.
            int size = fDirectoryNameSubtrees.size();
            for (int index = 0; index < size; index++) {
                DirectoryNameSubtree directoryNameSubtree = 
                	(DirectoryNameSubtree) fDirectoryNameSubtrees.get(index);
                // A null list means the DN carries no email attribute, so no rfc822Name set is
                // created from it.
                ArrayList emailAddress = directoryNameSubtree.getEmailAddress();
                if (emailAddress != null) {
                    setRFC822Name(emailAddress);
                }
            }
        }

        fLogger.exiting(CLASS_NAME, method);
    }

    /**
     * DirectoryNameの設定
     * 
     * @param	inList	DN から得られたリスト
     * 
     */
    private void setDirectoryName(ArrayList inList) {
        String method = "setDirectoryName(ArrayList)";
        fLogger.enteringp(Level.FINEST, CLASS_NAME, method, inList);

        // The size check skips an empty DN, such as a subject with no RDNs, leaving the field
        // null.
        if ((inList != null) && (inList.size() != 0)) {
            DirectoryNameSubtree directoryNameSubtree = new DirectoryNameSubtree();
            directoryNameSubtree.set(inList);
            // A fresh NameSubtrees replaces any existing one. This is correct here only because
            // the constructor calls it once, before any subjectAltName entries are added.
            fDirectoryNameSubtrees = new NameSubtrees();
            fDirectoryNameSubtrees.add(directoryNameSubtree);
        }

        fLogger.exitingp(Level.FINEST, CLASS_NAME, method);
    }
    
    /**
     * RFC822Nameの設定
     * 
     * @param	inRFC822Name	RFC822Nameのリスト
     */
    private void setRFC822Name(ArrayList inRFC822Name) {
        String method = "setRFC822Name(ArrayList)";
        fLogger.enteringp(Level.FINEST, CLASS_NAME, method, inRFC822Name);
        
        int size = inRFC822Name.size();
	    // Created lazily, so the field stays null until an address list arrives, like the other
	    // per-type sets.
	    if (fRFC822NameSubtrees == null) {
    			fRFC822NameSubtrees = new NameSubtrees();
    	}
        for (int index = 0; index < size; index++) {
            // Each string is stored as given, without the StringNormalizer step that
            // addGeneralName(int, String) applies to rfc822Name values.
            String name = (String) inRFC822Name.get(index);
            RFC822NameSubtree rfc822NameSubtree = new RFC822NameSubtree();
            rfc822NameSubtree.set(name);
            fRFC822NameSubtrees.add(rfc822NameSubtree);
        }

        fLogger.exitingp(Level.FINEST, CLASS_NAME, method);
    }
}
