/*
 * Collects GeneralName values for name-constraint processing, grouped into five per-type
 * NameSubtrees sets: rfc822Name, dNSName, directoryName, URI and iPAddress. Each addGeneralName
 * overload turns its input into a canonical form before storing it. Strings are normalized, URIs
 * go through normalizeURI, directory names become canonical DN lists and IP addresses become
 * bytes. The X509GeneralName overload sends string-typed tags to the String form and byte-typed
 * tags to the byte[] form, and the byte[] form decodes IA5String tags back into the String form.
 * Sets are created lazily, so a null getter result means no name of that type was added.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import jp.co.lorlalin.security.toolkit.asn1.ASN1BERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1EncodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1IA5String;
import jp.co.lorlalin.security.toolkit.util.StringNormalizer;
import jp.co.lorlalin.security.toolkit.util.X509GeneralNamesComparator;
import jp.co.lorlalin.security.toolkit.util.logging.Logger;
import jp.co.lorlalin.security.toolkit.x509.X500PrincipalEx;
import jp.co.lorlalin.security.toolkit.x509.X509GeneralName;
import jp.co.lorlalin.security.toolkit.x509.X509GeneralNames;

/**
 * NameContraints に用いる GeneralName のサブツリーを保持するクラス<br>
 * 
 */
public class Subtrees
        implements Cloneable {

    //ロガー
    private static final Logger fLogger = Logger
            .getLogger("jp.co.mitshbishielectric.security.toolkit.certpath.validator");
    private static final String CLASS_NAME = "Subtrees";

    /**
     * Each of these five fields is null until the first name of its type is added; the getters
     * then return null, not an empty set.
     */
    protected NameSubtrees fRFC822NameSubtrees; //rfc822NameのSubtreesの集合
    protected NameSubtrees fDNSNameSubtrees; //dNSNameのSubtreesの集合
    protected NameSubtrees fDirectoryNameSubtrees; //directoryNameのSubtreesの集合
    protected NameSubtrees fURISubtrees; //URIのSubtreesの集合
    protected NameSubtrees fIPAddressSubtrees; //IPAddressのSubtreesの集合

    /**
     * コンストラクタ<br>
     * 
     */
    public Subtrees() {
        String method = "Subtrees()";
        fLogger.entering(CLASS_NAME, method);

        // These explicit nulls mark the "no names of this type" state that the getters and the
        // lazy creation in addGeneralName rely on.
        fRFC822NameSubtrees = null;
        fDNSNameSubtrees = null;
        fDirectoryNameSubtrees = null;
        fURISubtrees = null;
        fIPAddressSubtrees = null;

        fLogger.exiting(CLASS_NAME, method);
    }

    /**
     * Subtreesに意味のあるGeneralNameのリストの追加
     * 
     * @param   inGeneralNames   X.509証明書でのGeneralNamesの情報
     * 
     */
    public void addGeneralNames(X509GeneralNames inGeneralNames) {
        String method = "addGeneralNames(X509GeneralNames)";
        fLogger.entering(CLASS_NAME, method, inGeneralNames);

        // A null argument fails here with NullPointerException; an empty list adds nothing.
        int sizeGeneralNames = inGeneralNames.size();

        //GeneralNamesの各GeneralNameからの情報の取得
        for (int index = 0; index < sizeGeneralNames; index++) {
            // Names are added one by one in list order. An unsupported entry throws
            // IllegalArgumentException after the earlier entries are already stored, and nothing
            // is rolled back.
            X509GeneralName generalName = inGeneralNames.getGeneralName(index);
            addGeneralName(generalName);
        }

        fLogger.exiting(CLASS_NAME, method);
    }

    /**
     * GeneralNameから意味のあるNameSubtreeの情報の追加
     * 
     * @param	inGeneralName	GeneralNameを含むSubjectAltName、
     *                          IssuerAltNameなどの情報
     *
	 * @exception	IllegalArgumentException	
	 * 		必要でない GeneralName を指定した場合
     */
    public void addGeneralName(X509GeneralName inGeneralName) {
        String method = "addGeneralName(X509GeneralName)";
        fLogger.entering(CLASS_NAME, method, inGeneralName);

        // The GeneralName tag chooses both the accessor (getString or getBytes) and the overload
        // that stores the value.
        short type = inGeneralName.getType();
        String string = null;
        byte[] byteData = null;

        switch (type) {
            case 1: // rfc822Name
                string = inGeneralName.getString();
                addGeneralName(type, string);
                break;
            case 2: // dNSName
                string = inGeneralName.getString();
                addGeneralName(type, string);
                break;
            case 4: // directoryName
                // directoryName and iPAddress arrive as bytes and take the byte[] overload. There
                // the DN bytes are parsed, while the IP bytes are stored as they are.
                byteData = inGeneralName.getBytes();
                addGeneralName(type, byteData);
                break;
            case 6: // uniformResourceIdentifier
                string = inGeneralName.getString();
                addGeneralName(type, string);
                break;
            case 7: // iPAddress
                byteData = inGeneralName.getBytes();
                addGeneralName(type, byteData);
                break;
            // Any other tag throws IllegalArgumentException, so callers must filter names before
            // adding them.
            default:
                IllegalArgumentException ex = new IllegalArgumentException(
                        "Invalid type");
                fLogger.throwing(CLASS_NAME, method, ex);
                throw ex;
        }

        fLogger.exiting(CLASS_NAME, method);
    }
    
    /**
     * String情報形式の取得から、NameSubtreeの情報の追加
     * 
     * @param	inType		Nameの種別
     * @param	inName		NameSubtreeの情報を含むStringの情報
     *
     * @exception	IllegalArgumentException	必要でない Type を指定した場合		
     */
    public void addGeneralName(int inType, String inName) {
        String method = "addGeneralName(int, String)";
        fLogger.entering(CLASS_NAME, method, inName);

        String string = null;

        switch (inType) {
            case 1: // rfc822Name
                // rfc822Name and dNSName values are normalized with StringNormalizer before
                // storage, so later comparisons see one form.
                string = StringNormalizer.normalize(inName);
                RFC822NameSubtree rfc822NameSubtree = new RFC822NameSubtree();
                rfc822NameSubtree.set(string);
                if (fRFC822NameSubtrees == null) {
                	fRFC822NameSubtrees = new NameSubtrees();
                }
                fRFC822NameSubtrees.add(rfc822NameSubtree);
                break;
            case 2: // dNSName
                string = StringNormalizer.normalize(inName);
                DNSNameSubtree dNSNameSubtree = new DNSNameSubtree();
                dNSNameSubtree.set(string);
                if (fDNSNameSubtrees == null) {
                    fDNSNameSubtrees = new NameSubtrees();
                }
                fDNSNameSubtrees.add(dNSNameSubtree);
                break;
            case 4: // directoryName
            	// The string goes to X500PrincipalEx and is reduced to its canonical DN list. A
            	// failure there becomes IllegalArgumentException and nothing is stored.
            	X500PrincipalEx principal = new X500PrincipalEx(inName);
            	ArrayList list = null;
            	try {
                	list = principal.getCanonicalDN();
                } catch (ASN1EncodingException exTemp) {
                    IllegalArgumentException ex = new IllegalArgumentException("Invalid directoryName");
                    fLogger.throwing(CLASS_NAME, method, ex);
                    throw ex;
                }
                DirectoryNameSubtree directoryNameSubtree = new DirectoryNameSubtree();
                directoryNameSubtree.set(list);
                if (fDirectoryNameSubtrees == null) {
                    fDirectoryNameSubtrees = new NameSubtrees();
                }
                fDirectoryNameSubtrees.add(directoryNameSubtree);
                break;
            case 6: // uniformResourceIdentifier
            	// URIs use the comparator's normalizeURI instead of StringNormalizer.
            	string = X509GeneralNamesComparator.normalizeURI(inName);
                URISubtree uRISubtree = new URISubtree();
                uRISubtree.set(string);
                if (fURISubtrees == null) {
                    fURISubtrees = new NameSubtrees();
                }
                fURISubtrees.add(uRISubtree);
                break;
            case 7: // iPAddress
                byte[] bytes = null;
                try {
                	// The text address is converted to the same byte form that the byte[] overload
                	// stores directly; a decoding failure is rethrown as IllegalArgumentException.
                	bytes = X509GeneralNamesComparator.convertIPAddressStringToBytes(inName);
                } catch (ASN1DecodingException exTemp) {
                    IllegalArgumentException ex = new IllegalArgumentException("Invalid IPAddress");
                    fLogger.throwing(CLASS_NAME, method, ex);
                    throw ex;
                }
                IPAddressSubtree iPAddressSubtree = new IPAddressSubtree();
                iPAddressSubtree.set(bytes);
                if (fIPAddressSubtrees == null) {
                    fIPAddressSubtrees = new NameSubtrees();
                }
                fIPAddressSubtrees.add(iPAddressSubtree);
                break;
            default:
                IllegalArgumentException ex = new IllegalArgumentException(
                        "Invalid type");
                fLogger.throwing(CLASS_NAME, method, ex);
                throw ex;
        }

        fLogger.exiting(CLASS_NAME, method);
    }

    /**
     * byte情報形式の取得から、NameSubtreeの情報の追加
     * 
     * @param	inType		Nameの種別
     * @param	inName		NameSubtreeの情報を含むbyteの情報
     *
     * @exception	IllegalArgumentException	
     *			必要とされていない Type を指定した場合
     */
    public void addGeneralName(int inType, byte[] inName) {
        String method = "addGeneralName(int, byte[])";
        fLogger.entering(CLASS_NAME, method, inName);
        String nameString = null;

        switch (inType) {
        	// These three tags arrive as encoded IA5String bytes. They are decoded to text and
        	// stored through the String overload, so they get the same normalization as string
        	// input.
        	case 1 : // rfc822Name
            case 2 : // dNSName
            case 6 : // uniformResourceIdentifier
            	ASN1IA5String iA5String = null;
            	try {
            		iA5String = new ASN1IA5String(inName, new ASN1BERDecoder());
            	} catch (ASN1DecodingException exTmp) {
            		// Both this decoding failure and the encoding failure below become the same
            		// IllegalArgumentException; these two paths throw without a logger call.
            		IllegalArgumentException ex = new IllegalArgumentException("Invalid name(Invalid IA5String)");
            		throw ex;
            	}
            	try {
            		nameString = iA5String.getString();
            	} catch (UnsupportedEncodingException exTmp) {
            		IllegalArgumentException ex = new IllegalArgumentException("Invalid name(Invalid IA5String)");
            		throw ex;
            	}
            	addGeneralName(inType, nameString);
            	break;
            case 4: // directoryName
                // Same DN handling as the String overload, but starting from the encoded bytes.
                X500PrincipalEx principal = new X500PrincipalEx(inName);
                ArrayList list = null;
                try {
                	list = principal.getCanonicalDN();
                } catch (ASN1EncodingException exTemp) {
                    IllegalArgumentException ex = new IllegalArgumentException("Invalid directoryName");
                    fLogger.throwing(CLASS_NAME, method, ex);
                    throw ex;
                }
                DirectoryNameSubtree directoryNameSubtree = new DirectoryNameSubtree();
                directoryNameSubtree.set(list);
                if (fDirectoryNameSubtrees == null) {
                    fDirectoryNameSubtrees = new NameSubtrees();
                }
                fDirectoryNameSubtrees.add(directoryNameSubtree);
                break;
            case 7: // iPAddress

                //Construct the IPAddressSubtree and add it into IPAddressSubtrees.
                IPAddressSubtree iPAddressSubtree = new IPAddressSubtree();
                // The IP bytes are stored as given; this class does not check their length or
                // format.
                iPAddressSubtree.set(inName);
                if (fIPAddressSubtrees == null) {
                    fIPAddressSubtrees = new NameSubtrees();
                }
                fIPAddressSubtrees.add(iPAddressSubtree);
                break;
            default:
                // Any tag outside the five handled ones is rejected, as in the other overloads.
                IllegalArgumentException ex = new IllegalArgumentException(
                        "Invalid type");
                fLogger.throwing(CLASS_NAME, method, ex);
                throw ex;
        }
        
        fLogger.exiting(CLASS_NAME, method);
    }

    /**
     * RFC822Nameのサブツリーの集合の取得
     * 
     * @return	RFC822Nameのサブツリーの集合
     *
     */
    public NameSubtrees getRFC822NameSubtrees() {
        String method = "getRFC822NameSubtrees()";
        fLogger.entering(CLASS_NAME, method);

        fLogger.exiting(CLASS_NAME, method, fRFC822NameSubtrees);
        // Returns the internal set itself, not a copy, so changes made by the caller affect this
        // object; null means no rfc822Name was added.
        return fRFC822NameSubtrees;
    }

    /**
     * DNSNameのサブツリーの集合の取得
     *
     * @return	DNSNameのサブツリーの集合
     *
     */
    public NameSubtrees getDNSNameSubtrees() {
        String method = "getDNSNameSubtrees()";
        fLogger.entering(CLASS_NAME, method);

        fLogger.exiting(CLASS_NAME, method, fDNSNameSubtrees);
        // Same contract as the rfc822Name getter: the internal set, or null.
        return fDNSNameSubtrees;
    }

    /**
     * DirectoryNameのサブツリーの集合の取得
     *
     * @return	DirectoryNameのサブツリーの集合
     *
     */
    public NameSubtrees getDirectoryNameSubtrees() {
        String method = "getDirectoryNameSubtrees()";
        fLogger.entering(CLASS_NAME, method);

        fLogger.exiting(CLASS_NAME, method, fDirectoryNameSubtrees);
        // Same contract: the internal directoryName set, or null.
        return fDirectoryNameSubtrees;
    }

    /**
     * URIのサブツリーの集合の取得
     * 
     * @return		URIのサブツリーの集合
     *
     */
    public NameSubtrees getURISubtrees() {
        String method = "getURISubtrees()";
        fLogger.entering(CLASS_NAME, method);

        fLogger.exiting(CLASS_NAME, method, fURISubtrees);
        // Same contract: the internal URI set, or null.
        return fURISubtrees;
    }

    /**
     * IPAddressのサブツリーの集合の取得
     * 
     * @return		IPAddressのサブツリーの集合
     *
     */
    public NameSubtrees getIPAddressSubtrees() {
        String method = "getIPAddressSubtrees()";
        fLogger.entering(CLASS_NAME, method);

        fLogger.exiting(CLASS_NAME, method, fIPAddressSubtrees);
        // Same contract: the internal iPAddress set, or null.
        return fIPAddressSubtrees;
    }

    /**
     * クローンの作成
     * 
     * @return		複製化した Subtrees のクラスのオブジェクト
     *
     */
    @Override
    public Object clone() {
        try {
            // super.clone copies only the field references, so each non-null set is replaced below
            // by its own clone to separate the copy's sets from this object's.
            Object objectClone = super.clone();
            Subtrees subtrees = (Subtrees) objectClone;
            
            //クローン
            if (fRFC822NameSubtrees != null) {
                subtrees.fRFC822NameSubtrees = (NameSubtrees) fRFC822NameSubtrees
                        .clone();
            }
            if (fDNSNameSubtrees != null) {
                subtrees.fDNSNameSubtrees = (NameSubtrees) fDNSNameSubtrees
                        .clone();
            }
            if (fDirectoryNameSubtrees != null) {
                subtrees.fDirectoryNameSubtrees = (NameSubtrees) fDirectoryNameSubtrees
                        .clone();
            }
            if (fURISubtrees != null) {
                subtrees.fURISubtrees = (NameSubtrees) fURISubtrees.clone();
            }
            if (fIPAddressSubtrees != null) {
                subtrees.fIPAddressSubtrees = (NameSubtrees) fIPAddressSubtrees
                        .clone();
            }
            // objectClone and subtrees are the same object, so this returns the updated copy.
            return objectClone;
        } catch (CloneNotSupportedException ex) {
            // Object.clone throws CloneNotSupportedException only for classes that do not
            // implement Cloneable, and this class does, so this branch is not reached.
            throw new InternalError(ex.toString());
        }
    }
}
