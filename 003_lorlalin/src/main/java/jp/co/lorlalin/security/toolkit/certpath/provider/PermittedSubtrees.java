/*
 * Keeps the permitted name constraints gathered during certificate path checking, one NameSubtrees
 * collection per name kind (RFC822, DNS, directory name, URI, IP address), in fields inherited
 * from GeneralSubtrees. update narrows each kind by intersecting it with the same kind from
 * another GeneralSubtrees, and isAcceptable tests a SubjectNames against whatever those fields
 * hold at the time. isAcceptable runs each kind that has constraints through checkPermitted, which
 * requires every subject name of that kind to fall within some permitted subtree.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import jp.co.lorlalin.security.toolkit.util.logging.Level;
import jp.co.lorlalin.security.toolkit.util.logging.Logger;
import jp.co.lorlalin.security.toolkit.x509.X509GeneralSubtrees;

/**
 * ìKópéÊâÊÇ∑ÇÈÉhÉÅÉCÉìÇÃ PermittedSubtrees ÇìÆìIÇ…ï€ùᇑÇ∑ÇÈìKópéÊâÊÉcÉäÅ[Ç…ä÷ÇµÇƒÇÃÉNÉâÉXÇ≈Ç∑ÅB
 * <P>
 */
public class PermittedSubtrees extends GeneralSubtrees {

	/**
	 * Shared by all instances; methods log entry and exit traces plus FINE and FINEST diagnostics
	 * through it.
	 */
	private static final Logger fLogger = Logger.getLogger("jp.co.mitshbishielectric.security.toolkit.certpath.validator");

	/**
	 * Passed as the source class name in every log record.
	 */
	private static final String CLASS_NAME = "PermittedSubtrees";

//--- public functions.
	/**
	 * ìKópéÊãyÇ— PermittedSubtrees èëÇ≠ X.509 ÇÃîÒà¯êîÇÇ∆Ç∑ÇÈ GeneralSubtrees ÉNÉâÉXÇÃÉRÉìÉXÉgÉâÉNÉ^Ç≈Ç∑ÅB
	 * <P>
	 * @param	inX509GeneralSubtrees	X.509 ÇÃîÒà¯êî
	 */
	public PermittedSubtrees(X509GeneralSubtrees inX509GeneralSubtrees) {
		// All fields are filled by GeneralSubtrees; this class adds no state of its own.
		super(inX509GeneralSubtrees);
	}

	/**
	 * ìKópéÊÇÃçXêVÇçsÇ¡ÇƒÇ›ÇÈÉÅÉbÉhÉ@Ç≈Ç∑ÅB
	 * <P>
	 * @param	inGeneralSubtrees	ÉdÉtÉåÉWÉFÉìÉgÇ©ÇÁîÒà¯êîÇÇ∆ÇµÇƒìnÇ≥ÇÍÇΩ GeneralSubtrees
	 */
	@Override
	public void update(GeneralSubtrees inGeneralSubtrees) {
		String method = "update(GeneralSubtrees)";
		fLogger.entering(CLASS_NAME, method, inGeneralSubtrees);

		// A null kind in the argument leaves this object's kind untouched, so a missing constraint
		// neither loosens nor tightens it.
		if (inGeneralSubtrees.fRFC822NameSubtrees != null) {
			if (fRFC822NameSubtrees == null) {
				// An empty NameSubtrees is created so calculateIntersection has a receiver; what
				// intersecting with it yields is decided by NameSubtrees.
				fRFC822NameSubtrees = new NameSubtrees();
			}
			fRFC822NameSubtrees.calculateIntersection(inGeneralSubtrees.fRFC822NameSubtrees);
		}
		// The same pattern repeats for the DNS, directory, URI and IP kinds, each handled
		// independently of the others.
		if (inGeneralSubtrees.fDNSNameSubtrees != null) {
			if (fDNSNameSubtrees == null) {
				fDNSNameSubtrees = new NameSubtrees();
			}
			fDNSNameSubtrees.calculateIntersection(inGeneralSubtrees.fDNSNameSubtrees);
		}
		if (inGeneralSubtrees.fDirectoryNameSubtrees != null) {
			if (fDirectoryNameSubtrees == null) {
				fDirectoryNameSubtrees = new NameSubtrees();
			}
			fDirectoryNameSubtrees.calculateIntersection(inGeneralSubtrees.fDirectoryNameSubtrees);
		}
		if (inGeneralSubtrees.fURISubtrees != null) {
			if (fURISubtrees == null) {
				fURISubtrees = new NameSubtrees();
			}
			fURISubtrees.calculateIntersection(inGeneralSubtrees.fURISubtrees);
		}
		if (inGeneralSubtrees.fIPAddressSubtrees != null) {
			if (fIPAddressSubtrees == null) {
				fIPAddressSubtrees = new NameSubtrees();
			}
			fIPAddressSubtrees.calculateIntersection(inGeneralSubtrees.fIPAddressSubtrees);
		}
		fLogger.exiting(CLASS_NAME, method);
	}

	/**
	 * éwíËÇ≥ÇÍÇΩ SubjectNames ÇÃì‡óeÇ™ÉTÉuÉcÉäÅ[ì‡Ç…Ç†ÇÈÇ© Ç«Ç§Ç©ÇîªíËÇ∑ÇÈÉÅÉbÉhÉ@Ç≈Ç∑ÅB
	 * <P>
	 * @param	inSubjectNames	îªíËÇÃëŒè€Ç∆Ç»ÇÈ SubjectNames
	 * @return	true:ÉTÉuÉcÉäÅ[ì‡ÅAfalse:ÉTÉuÉcÉäÅ[äO
	 */
	@Override
	public boolean isAcceptable(SubjectNames inSubjectNames) {
		String method = "isAcceptable(SubjectNames)";
		fLogger.entering(CLASS_NAME, method, inSubjectNames);

		// A null field means no permitted constraint of that kind has been set, so the kind is
		// skipped and cannot cause rejection.
		if (fRFC822NameSubtrees != null) {
			if (!checkPermitted(fRFC822NameSubtrees, inSubjectNames.getRFC822NameSubtrees())) {
				fLogger.logp(Level.FINEST, CLASS_NAME, method, "Not permitted in RFC822NameSubtrees");
				// Checking stops at the first failing kind, in the order RFC822, DNS, directory,
				// URI, IP; later kinds are never evaluated.
				fLogger.exiting(CLASS_NAME, method, new Boolean(false));
				return false;
			}
		}
		if (fDNSNameSubtrees != null) {
			if (!checkPermitted(fDNSNameSubtrees, inSubjectNames.getDNSNameSubtrees())) {
				fLogger.logp(Level.FINEST, CLASS_NAME, method, "Not permitted in DNSNameSubtrees");
				fLogger.exiting(CLASS_NAME, method, new Boolean(false));
				return false;
			}
		}
		if (fDirectoryNameSubtrees != null) {
			if (!checkPermitted(fDirectoryNameSubtrees, inSubjectNames.getDirectoryNameSubtrees())) {
				fLogger.logp(Level.FINEST, CLASS_NAME, method, "Not permitted in DirectoryNameSubtrees");
				fLogger.exiting(CLASS_NAME, method, new Boolean(false));
				return false;
			}
		}
		if (fURISubtrees != null) {
			if (!checkPermitted(fURISubtrees, inSubjectNames.getURISubtrees())) {
				fLogger.logp(Level.FINEST, CLASS_NAME, method, "Not permitted in URISubtrees");
				fLogger.exiting(CLASS_NAME, method, new Boolean(false));
				return false;
			}
		}
		if (fIPAddressSubtrees != null) {
			if (!checkPermitted(fIPAddressSubtrees, inSubjectNames.getIPAddressSubtrees())) {
				fLogger.logp(Level.FINEST, CLASS_NAME, method, "Not permitted in IPAddessSubtrees");
				fLogger.exiting(CLASS_NAME, method, new Boolean(false));
				return false;
			}
		}
		fLogger.exiting(CLASS_NAME, method);
		// Reached only when every constrained kind passed or no kind was constrained.
		return true;
	}

	// Every subject name must lie within at least one of the permitted subtrees.
	private boolean checkPermitted(NameSubtrees inNameSubtreesConst, NameSubtrees inNameSubtreesSubject) {
		NameSubtree nameSubtreeConst = null;
		NameSubtree nameSubtreeSubject = null;
		String method = "checkPermitted(NameSubtrees,NameSubtrees)";
		fLogger.enteringp(Level.FINEST, CLASS_NAME, method, new Object[] { inNameSubtreesConst, inNameSubtreesSubject });

		// A subject with no names of this kind passes, even when constraints of that kind exist.
		if (inNameSubtreesSubject == null) {
			fLogger.exiting(CLASS_NAME, method, new Boolean(true));
			return true;
		}

		int sizeSubject = inNameSubtreesSubject.size();
		// Example: subject names [a, b], constraints [X, Y]; a is within Y so the inner loop
		// breaks, b is within neither, so after trying X and Y matchFlag stays false and false is
		// returned. An empty constraint list rejects any subject name, and an empty subject list
		// returns true.
		for (int indexSubject = 0; indexSubject < sizeSubject; indexSubject++) {
			nameSubtreeSubject = inNameSubtreesSubject.get(indexSubject);
			boolean matchFlag = false;
			int sizeConst = inNameSubtreesConst.size();
			for (int indexConst = 0; indexConst < sizeConst; indexConst++) {
				nameSubtreeConst = inNameSubtreesConst.get(indexConst);
				// checkWithin is called on the constraint with the subject name as its argument.
				if (nameSubtreeConst.checkWithin(nameSubtreeSubject)) {
					matchFlag = true;
					break;
				}
			}
			if (!matchFlag) {
				// On the first unmatched name, every subject name and every constraint is written
				// to the FINE log, one per line, before returning false.
				String lf = System.getProperty("line.separator");
				StringBuffer stringBuffer = new StringBuffer();
				stringBuffer.append("  Subjects: ");
				if (inNameSubtreesSubject != null) {
					for (int index = 0; index < sizeSubject; index++) {
						nameSubtreeSubject = inNameSubtreesSubject.get(index);
						stringBuffer.append(nameSubtreeSubject.toString());
						stringBuffer.append(lf).append(" ");
					}
				} else {
					stringBuffer.append("null");
				}
				stringBuffer.append(lf);
				stringBuffer.append("  Constraints: ");
				if (inNameSubtreesConst != null) {
					for (int index = 0; index < sizeConst; index++) {
						nameSubtreeConst = inNameSubtreesConst.get(index);
						stringBuffer.append(nameSubtreeConst.toString());
						stringBuffer.append(lf).append(" ");
					}
				} else {
					stringBuffer.append("null");
				}
				stringBuffer.append(lf);
				fLogger.logp(Level.FINE, CLASS_NAME, method, stringBuffer.toString());
				return false;
			}
		}
		fLogger.exiting(CLASS_NAME, method);
		return true;
	}
}
