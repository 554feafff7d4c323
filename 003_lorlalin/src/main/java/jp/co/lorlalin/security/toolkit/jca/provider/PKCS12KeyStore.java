package jp.co.lorlalin.security.toolkit.jca.provider;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Any;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BEREncoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BMPString;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1EncodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Integer;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Null;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1ObjectIdentifier;
import jp.co.lorlalin.security.toolkit.asn1.ASN1OctetString;
import jp.co.lorlalin.security.toolkit.asn1.ASN1OutOfRangeException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Sequence;
import jp.co.lorlalin.security.toolkit.asn1.ASN1SequenceOf;
import jp.co.lorlalin.security.toolkit.asn1.ASN1SetOf;
import jp.co.lorlalin.security.toolkit.pkcs12.PKCS12Attribute;
import jp.co.lorlalin.security.toolkit.pkcs12.PKCS12AuthenticatedSafe;
import jp.co.lorlalin.security.toolkit.pkcs12.PKCS12BagAttributes;
import jp.co.lorlalin.security.toolkit.pkcs12.PKCS12CertBag;
import jp.co.lorlalin.security.toolkit.pkcs12.PKCS12Cipher;
import jp.co.lorlalin.security.toolkit.pkcs12.PKCS12CipherException;
import jp.co.lorlalin.security.toolkit.pkcs12.PKCS12HmacSha1Mac;
import jp.co.lorlalin.security.toolkit.pkcs12.PKCS12KeyBag;
import jp.co.lorlalin.security.toolkit.pkcs12.PKCS12MacData;
import jp.co.lorlalin.security.toolkit.pkcs12.PKCS12PFX;
import jp.co.lorlalin.security.toolkit.pkcs12.PKCS12PKCS8ShroudedKeyBag;
import jp.co.lorlalin.security.toolkit.pkcs12.PKCS12Password;
import jp.co.lorlalin.security.toolkit.pkcs12.PKCS12PbeParams;
import jp.co.lorlalin.security.toolkit.pkcs12.PKCS12PbeWithSHAAnd128BitRC2CBCCipher;
import jp.co.lorlalin.security.toolkit.pkcs12.PKCS12PbeWithSHAAnd128BitRC4Cipher;
import jp.co.lorlalin.security.toolkit.pkcs12.PKCS12PbeWithSHAAnd2KeyTripleDESCBCCipher;
import jp.co.lorlalin.security.toolkit.pkcs12.PKCS12PbeWithSHAAnd3KeyTripleDESCBCCipher;
import jp.co.lorlalin.security.toolkit.pkcs12.PKCS12PbeWithSHAAnd40BitRC2CBCCipher;
import jp.co.lorlalin.security.toolkit.pkcs12.PKCS12PbeWithSHAAnd40BitRC4Cipher;
import jp.co.lorlalin.security.toolkit.pkcs12.PKCS12PbeWithSHAAndMISTY1CBCCipher;
import jp.co.lorlalin.security.toolkit.pkcs12.PKCS12SafeBag;
import jp.co.lorlalin.security.toolkit.pkcs12.PKCS12SafeContents;
import jp.co.lorlalin.security.toolkit.pkcs12.PKCS12Version;
import jp.co.lorlalin.security.toolkit.pkcs7.PKCS7AlgorithmIdentifier;
import jp.co.lorlalin.security.toolkit.pkcs7.PKCS7ContentEncryptionAlgorithmIdentifier;
import jp.co.lorlalin.security.toolkit.pkcs7.PKCS7ContentInfo;
import jp.co.lorlalin.security.toolkit.pkcs7.PKCS7ContentType;
import jp.co.lorlalin.security.toolkit.pkcs7.PKCS7Digest;
import jp.co.lorlalin.security.toolkit.pkcs7.PKCS7DigestAlgorithmIdentifier;
import jp.co.lorlalin.security.toolkit.pkcs7.PKCS7DigestInfo;
import jp.co.lorlalin.security.toolkit.pkcs7.PKCS7EncryptedContent;
import jp.co.lorlalin.security.toolkit.pkcs7.PKCS7EncryptedContentInfo;
import jp.co.lorlalin.security.toolkit.pkcs7.PKCS7EncryptedData;
import jp.co.lorlalin.security.toolkit.pkcs7.PKCS7Version;
import jp.co.lorlalin.security.toolkit.pkcs9.PKCS9FriendlyName;
import jp.co.lorlalin.security.toolkit.pkcs9.PKCS9LocalKeyId;
import jp.co.lorlalin.security.toolkit.util.CertificateUtil;
import jp.co.lorlalin.security.toolkit.x509.X500PrincipalEx;

/**
 * PKCS#12ファイルを操作するクラス。
 * The class to operate a PKCS#12 file.
 * 鍵情報、信頼証明書情報の読み出し、書き出しを行う。
 * Making for reading or writing the information
 * which includes the key information and the trusted certificate information.
 */
public class PKCS12KeyStore extends KeyStoreSpi {

    /** KeyEntry for handling PKCS#12 file internally. */
    private class KeyEntry {

        Date date;                 // 生成日時
                                   // Creation Date.
        byte[] privateKey;         // 秘密鍵の情報
                                   // Private key information.
        Certificate[] chain;       // 証明書のチェーン
                                   // Certificate chain.
        byte[] localKeyId;         // 鍵に対応する一意のID
                                   // The unique ID which corresponds to the key.
        String friendlyName;       // わかりやすい名前
                                   // Easy to understand name (friendly name).
    }

    /**
     * TrustedCertificateEntry for handling PKCS#12 file internally.
     * PKCS#12ファイルを内部で取り扱うためのTrustedCertificateEntry。
     */
    private class TrustedCertificateEntry {

        Date date;                 // エントリが変更された日時
                                   // The date when the entry was changed.
        Certificate cert;          // 証明書
                                   // Certificate.
        String friendlyName;       // わかりやすい名前
                                   // Easy to understand name (friendly name).
    }

    //-----------------------------------------------------------------------
    //--------------------------フィールド-----------------------------------
    //-------------------------Fields----------------------------------------
    //-----------------------------------------------------------------------

    /** Entry information. */
    private Hashtable fEntries = new Hashtable();        // エントリ情報

    /** Set once a key bag of the current SafeContents has been analyzed. */
    private boolean fFlgKeyBag = false;

    //-----------------------------------------------------------------------
    //CIPHERモード

    /** The mode of cipher decryption. */
    private static final byte DECRYPT_MODE      = 0x02;

    /** The mode of cipher encryption. */
    private static final byte ENCRYPT_MODE      = 0x01;

    /** The mode of MAC verification. */
    private static final byte MODE_VERIFY       = 0x04;

    /** The mode of MAC signature. */
    private static final byte MODE_SIGN         = 0x03;

    /**
     * MAC 計算での Iteration Count のチェックモード
     * Iteration Count check mode for the MAC calculation.
     */
    private static final int MODE_ITERATIONS_MAC = 0x1;

    /**
     * PBE 暗号アルゴリズムでの Iteration Count のチェックモード
     * Iteration Count check mode for the PBE cipher algorithms.
     */
    private static final int MODE_ITERATIONS_PBE = 0x2;

    //-----------------------------------------------------------------------
    //使用Bagタイプ

    /** Certificate Bag type. */
    private static final short TYPE_CERT        = 0x01;

    /** Key (Key Bag) type. */
    private static final short TYPE_KEY         = 0x02;

    /** Pair (Key Bag + Certificate Bag) type. */
    private static final short TYPE_PAIR        = 0x03;

    /** The inside of a KeyBag type. */
    private static final short TYPE_KEYBAG = 0x1;

    /** The inside of a PKCS8ShroudedKeyBag type. */
    private static final short TYPE_SHROUDED_KEYBAG = 0x2;

    /** "friendlyName" of a bag attribute. */
    private static final String TYPE_FRIENDLYNAME = "friendlyName";

    /** "localKeyId" of a bag attribute. */
    private static final String TYPE_LOCALKEYID = "localKeyId";

    //-----------------------------------------------------------------------
    //OID

    /** The OID of SHA1 (Secure Hash Algorithm1). */
    private static final String ALG_SHA1_OID  = "1.3.14.3.2.26";

    /** The OID of PKCS#7 Data type. */
    private static final String CONTENT_TYPE_DATA_OID  = "1.2.840.113549.1.7.1";

    /** The OID of PKCS#7 SignedData type. */
    private static final String CONTENT_TYPE_SIGNEDDATA_OID  = "1.2.840.113549.1.7.2";

    /** The OID of PKCS#7 EnvelopedData type. */
    private static final String CONTENT_TYPE_ENVELOPEDDATA_OID  = "1.2.840.113549.1.7.3";

    /** The OID of PKCS#7 SignedAndEnvelopedData type. */
    private static final String CONTENT_TYPE_SIGNEDANDENVELOPEDDATA_OID  = "1.2.840.113549.1.7.4";

    /** The OID of PKCS#7 DigestedData type. */
    private static final String CONTENT_TYPE_DIGESTEDDATA_OID  = "1.2.840.113549.1.7.5";

    /** The OID of PKCS#7 EncryptedData type. */
    private static final String CONTENT_TYPE_ENCRYPTEDDATA_OID  = "1.2.840.113549.1.7.6";

    /** The OID of PBE(Password-Based Encryption) algorithmic identifier using SHA-1 and RC4 (128-bit). */
    private static final String PBE_WITH_SHA_AND_128_BIT_RC4 = "1.2.840.113549.1.12.1.1";

    /** The OID of PBE(Password-Based Encryption) algorithmic identifier using SHA-1 and RC4 (40-bit). */
    private static final String PBE_WITH_SHA_AND_40_BIT_RC4 = "1.2.840.113549.1.12.1.2";

    /** The OID of PBE(Password-Based Encryption) algorithmic identifier using SHA-1 and Triple-DES with CBC (3-key). */
    private static final String PBE_WITH_SHA_AND_3_KEYTRIPLE_DES_CBC = "1.2.840.113549.1.12.1.3";

    /** The OID of PBE(Password-Based Encryption) algorithmic identifier using SHA-1 and Triple-DES with CBC (2-key). */
    private static final String PBE_WITH_SHA_AND_2_KEYTRIPLE_DES_CBC = "1.2.840.113549.1.12.1.4";

    /** The OID of PBE(Password-Based Encryption) algorithmic identifier using SHA-1 and RC2 with CBC (128-bit). */
    private static final String PBE_WITH_SHA_AND_128_BIT_RC2_CBC = "1.2.840.113549.1.12.1.5";

    /** The OID of PBE(Password-Based Encryption) algorithmic identifier using SHA-1 and RC2 with CBC (40-bit). */
    private static final String PBE_WITH_SHA_AND_40_BIT_RC2_CBC = "1.2.840.113549.1.12.1.6";

    /** The OID of PBE(Password-Based Encryption) algorithmic identifier using SHA-1 and MISTY1 with CBC. */
    private static final String PBE_WITH_SHA_AND_MISTY1_CBC = "1.2.392.200011.61.1.1.2.1";

    /** The OID of Key Bag */
    private static final String KEY_BAG = "1.2.840.113549.1.12.10.1.1";

    /** The OID of PKCS8 Shrouded Key Bag */
    private static final String PKCS8_SHROUDED_KEY_BAG = "1.2.840.113549.1.12.10.1.2";

    /** The OID of certificate-corresponding bag */
    private static final String CERT_BAG = "1.2.840.113549.1.12.10.1.3";

    /** The OID of Certificate revocation list bag */
    private static final String CRL_BAG = "1.2.840.113549.1.12.10.1.4";

    /** The OID of Secret bag */
    private static final String SECRET_BAG = "1.2.840.113549.1.12.10.1.5";

    /** The OID of Safe contents bag */
    private static final String SAFE_CONTENTS_BAG = "1.2.840.113549.1.12.10.1.6";

    /** The OID of X509Certificate */
    private static final String CERTID_X509CERT = "1.2.840.113549.1.9.22.1";

    /** The OID of Friendly name. */
    private static final String ATTRID_FRIENDLYNAME = "1.2.840.113549.1.9.20";

    /** The OID of Local key ID. */
    private static final String ATTRID_LOCALKEYID = "1.2.840.113549.1.9.21";

    //-----------------------------------------------------------------------
    //アルゴリズム

    /** The name of RSA key algorithm. */
    private static final String ALG_NAME_RSA = "RSA";

    /** The name of DSA key algorithm. */
    private static final String ALG_NAME_DSA = "DSA";

    /** The name of DH key algorithm. */
    private static final String ALG_NAME_DH = "DH";

    /** The default value of Iteration Count. */
    private static final int DEFAULT_ITERATIONS = 1024;

    /** The default algorithm name of MISTY1PRNG. */
    private static final String DEFAULT_ALG_RANDOM = "MISTY1PRNG";

    /** The default length of a salt value (40 bytes). */
    private static final int DEFAULT_RANDOM_LENGTH_40 = 40;

    /** The default length of a local key ID value (20 bytes). */
    private static final int DEFAULT_RANDOM_LENGTH_20 = 20;

    /** The default algorithm name of digest. */
    private static final String DEFAULT_DIGEST_ALG = "SHA1";

    //-----------------------------------------------------------------------
    //エラーメッセージ（引数に関して）

    /**
     * Error message in case of illegal parameter.
     * 引数不正の場合のエラーメッセージ
     */
    private static final String ERRMSG_ILLEGAL_PARAMS = "Illegal parameter";

    /**
     * Error message in case of entry cannot be removed.
     * エントリ削除不可の場合のエラーメッセージ
     */
    private static final String ERRMSG_ENTRY_CANNOT_REMOVE = "Entry cannot be removed";

    //-----------------------------------------------------------------------
    //エラーメッセージ（PKCS#12ファイル読み込み、解析時）

    /**
     * Error message in case of MAC verification error in the file.
     * ファイル内MAC検証エラーの場合のエラーメッセージ
     */
    private static final String ERRMSG_MAC_VERIFY_FAILUER = "MAC verification error";

    /**
     * Error message in case of illegal version in the file.
     * ファイル内version不正の場合のエラーメッセージ
     */
    private static final String ERRMSG_ILLEGAL_VERSION = "Illegal version";

    /**
     * Error message in case of illegal MAC algorithm.
     * MACアルゴリズム不正の場合のエラーメッセージ
     */
    private static final String ERRMSG_ILLEGAL_MAC_ALG = "Illegal MAC algorithm";

    /**
     * Error message in case of illegal MAC parameter.
     * MACアルゴリズムパラメータ不正の場合のエラーメッセージ
     */
    private static final String ERRMSG_ILLEGAL_MAC_PARAM = "Illegal MAC parameter";

    /**
     * Error message in case of the unsupported MAC parameter.
     * MACアルゴリズムパラメータサポート外の場合のエラーメッセージ
     */
    private static final String ERRMSG_UNSUPPORT_MAC_PARAM = "Unsupported MAC parameter";

    /**
     * Error message in case of unsupported authSafe type.
     * authSafe型サポート外の場合のエラーメッセージ
     */
    private static final String ERRMSG_UNSUPPORT_AUTHSAFE_TYPE = "Unsupported authSafe type";

    /**
     * Error message in case of illegal authSafe type.
     * authSafe型不正の場合のエラーメッセージ
     */
    private static final String ERRMSG_ILLEGAL_AUTHSAFE_TYPE = "Illegal authSafe type";

    /**
     * Error message in case of illegal authSafe data in the file.
     * ファイル内authSafe部分データ不正の場合のエラーメッセージ
     */
    private static final String ERRMSG_ILLEGAL_AUTHSAFE_DATA = "Illegal authSafe data";

    /**
     * Error message in case of illegal authenticatedSafe data in the file.
     * ファイル内authenticatedSafe部分データ不正の場合のエラーメッセージ
     */
    private static final String ERRMSG_ILLEGAL_AUTHENTICATEDSAFE_DATA = "Illegal authenticatedSafe data";

    /**
     * Error message in case of unsupported ContentInfo type.
     * ContentInfo型サポート外の場合のエラーメッセージ
     */
    private static final String ERRMSG_UNSUPPORT_CONTENTINFO_TYPE = "Unsupported ContentInfo type";

    /**
     * Error message in case of illegal ContentInfo type.
     * ContentInfo部分型不正の場合のエラーメッセージ
     */
    private static final String ERRMSG_ILLEGAL_CONTENTINFO_TYPE = "Illegal ContentInfo type";

    /**
     * Error message in case of illegal Content data in the file.
     * ファイル内Content部分データ不正の場合のエラーメッセージ
     */
    private static final String ERRMSG_ILLEGAL_CONTENT_DATA = "Illegal Content data";

    /**
     * Error message in case of illegal version in the EncryptedData in the file.
     * ファイル内EncryptedData部分version不正の場合のエラーメッセージ
     */
    private static final String ERRMSG_ILLEGAL_ENCRYPTEDDATA_VERSION = "Illegal EncryptedData version";

    /**
     * Error message in case of illegal algorithm in the EncryptedContentInfo.
     * ファイル内EncryptedContentInfo部分アルゴリズム不正の場合のエラーメッセージ
     */
    private static final String ERRMSG_ILLEGAL_ENCRYPTEDCONTENTINFO_ALG = "Illegal EncryptedContentInfo algorithm";

    /**
     * Error message in case of unspecified PBE parameter.
     * PBEパラメータなしの場合のエラーメッセージ
     */
    private static final String ERRMSG_PBE_PARAM_LACK = "PBE parameter lack";

    /**
     * Error message in case of illegal PBE parameter.
     * PBEパラメータ不正の場合のエラーメッセージ
     */
    private static final String ERRMSG_ILLEGAL_PBE_PARAM = "Illegal PBE parameter";

    /**
     * Error message in case of unsupported PBE parameter.
     * PBEパラメータサポート外の場合のエラーメッセージ
     */
    private static final String ERRMSG_UNSUPPORT_PBE_PARAM = "Unsupported PBE parameter";

    /**
     * Error message in case of illegal algorithm in the PBE parameter.
     * PBEアルゴリズム不正の場合のエラーメッセージ
     */
    private static final String ERRMSG_ILLEGAL_PBE_ALG = "Illegal PBE algorithm";

    /**
     * Error message in case of decrypting error of the EncryptedContentInfo.
     * EncryptedContentInfo部の復号エラーの場合のエラーメッセージ
     */
    private static final String ERRMSG_ENCRYPTED_CONTENT_INFO_DECRYPT_FAILURE = "EncryptedContentInfo decrypting error";

    /**
     * Error message in case of illegal SafeContents data in the file.
     * ファイル内SafeContents部分データ不正の場合のエラーメッセージ
     */
    private static final String ERRMSG_ILLEGAL_SAFECONTENTS_DATA = "Illegal SafeContents data";

    /**
     * Error message for unsupported SafeContents data.
     * SafeContents部分データサポート外の場合のエラーメッセージ
     */
    private static final String ERRMSG_UNSUPPORT_SAFECONTENTS_DATA = "Unsupported SafeContents data";

    /**
     * Error message in case of illegal Certificate data in the file.
     * ファイル内Certificate部分データ不正の場合のエラーメッセージ
     */
    private static final String ERRMSG_ILLEGAL_CERT_DATA = "Illegal Certificate data";

    /**
     * Error message for illegal key data.
     * 鍵データが不正な場合のエラーメッセージ
     */
    private static final String ERRMSG_ILLEGAL_KEY_DATA = "Illegal key data";

    /**
     * Error message in case of illegal algorithm in the Key.
     * Key内アルゴリズム不正の場合のエラーメッセージ
     */
    private static final String ERRMSG_ILLEGAL_KEY_ALG = "Illegal key algorithm";

    /**
     * Error message in case of illegal attribute data.
     * 属性不正の場合のエラーメッセージ
     */
    private static final String ERRMSG_ILLEGAL_PKCS12_ATTRIBUTE_DATA = "Illegal PKCS#12 attribute data";

    /**
     * Error message for illegal alias use  in the entry of own certificate.
     * オリジナルキーエントリの別名上書き不正の場合のエラーメッセージ
     */
    private static final String ERRMSG_ILLEGAL_ALIAS_CERT_ENTRY = "Cannot overwrite own certificate";

    /**
     * Error message in case LocalKeyId of the same value is used for another entry.
     *  他のエントリに同じ値のLocalKeyId部分が存在する場合のエラーメッセージ
     */
    private static final String ERRMSG_ILLEGAL_LOCALKEYID_EXSIT_SAME_DATA = "The same localkeyid exists";

    /**
     * Error message in case no entry is registered.
     * エントリが登録されていない場合のエラーメッセージ
     */
    private static final String ERRMSG_ENTRY_NOT_REGISTERED = "An entry has not been registered";

    /**
     * Error message for illegal KeyBag data.
     * KeyBagのデータが不正な場合のエラーメッセージ
     */
    private static final String ERRMSG_ILLEGAL_KEYBAG_DATA = "Illegal KeyBag Data";

    /**
     * Error message for illegal PKCS8ShroudedKeyBag data.
     * PKCS8ShroudedKeyBagのデータが不正な場合のエラーメッセージ
     */
    private static final String ERRMSG_ILLEGAL_SHROUDEDKEYBAG_DATA = "Illegal PKCS8ShroudedKeyBag Data";

    /**
     * Error message for illegal CertBag data.
     * CertBagのデータが不正な場合のエラーメッセージ
     */
    private static final String ERRMSG_ILLEGAL_CERTBAG_DATA = "Illegal CertBag Data";

    /**
     * Error message for data decrypting error.
     * データ復号エラーの場合のエラーメッセージ
     */
    private static final String ERRMSG_DECRYPTO_FAILURE = "Decryption of data Failure";

    /**
     * Error message for data encrypting error.
     * データ暗号化エラーの場合のエラーメッセージ
     */
    private static final String ERRMSG_ENCRYPT_FAILURE = "Encryption of data Failure";

//--------------------------------------------------------------------------
//メソッド
//Methods
//--------------------------------------------------------------------------

    /**
     * Returns "an enumeration" of aliases of the internal entries.
     *内部のエントリの別名のenumerationを返す。
     * @return "an enumeration" of aliases as a result
     */
    @Override
    public Enumeration engineAliases() {
        return fEntries.keys();
    }

    /**
     * It checks whether the specified alias exits or not.
     *指定された別名が存在するかどうかをチェックする。
     * @param[in] inAlias : the alias name
     * @return "whether the specified alias exists" as a result
     * または、引数が不正の場合、IllegalArgumentException
     */
    @Override
    public boolean engineContainsAlias(String inAlias) {
        if (inAlias == null 
                || inAlias.length() == 0) {
            throw new IllegalArgumentException(ERRMSG_ILLEGAL_PARAMS);
        }
        
        return fEntries.containsKey(inAlias.toLowerCase());
    }

    /**
     * It deletes the specified entry.
     *指定されたエントリを削除する。
     * @param[in] inAlias : the alias name
     * または、引数が不正の場合、IllegalArgumentException
     * または、KeyStore不正の場合、KeyStoreExcetion
     */
    @Override
    public void engineDeleteEntry(String inAlias) throws KeyStoreException { 
        if (inAlias == null 
                || inAlias.length() == 0) {
            throw new IllegalArgumentException(ERRMSG_ILLEGAL_PARAMS);
        } 

        synchronized(fEntries) {
            Object obj = null;
            synchronized(fEntries) {
                obj = fEntries.remove(inAlias.toLowerCase());
            }     
            if (obj == null) {
                throw new KeyStoreException(ERRMSG_ENTRY_CANNOT_REMOVE);
            }
        } 
    }

    /**
     * It gets the certificate associated with the aliasname.
     *別名に関連づけられた証明書を取得する。
     * 証明書チェーンの場合、最初の証明書を返す。
     * Returns a first certificate in case of certificate chain.
     * @param[in] inAlias : the alias name
     * @return the Certificate in a result
     * または、引数が不正の場合、IllegalArgumentException
     */
    @Override
    public Certificate engineGetCertificate(String inAlias) {
        if (inAlias == null 
                || inAlias.length() == 0) {
            throw new IllegalArgumentException(ERRMSG_ILLEGAL_PARAMS);
        }

        Object obj = fEntries.get(inAlias.toLowerCase());
        if (obj == null) {
          return null;
        }

        if (obj instanceof KeyEntry) {
            KeyEntry entry = (KeyEntry)obj;
            return entry.chain[0];
        } else if (obj instanceof TrustedCertificateEntry) {
            TrustedCertificateEntry entry = (TrustedCertificateEntry)obj;
            return entry.cert;
        } else {
          return null;
        }
    }

    /** 
     * Returns the alias name corresponding to the certificate
     * which is specified a key store.
     *証明書に対応したキーストア上の別名を返す。
     * @param[in] inCert : the entitled Certificate object.
     * @return the alias name in a result
     * または、引数が不正の場合、IllegalArgumentException
     */ 
    @Override
    public String engineGetCertificateAlias(Certificate inCert) {
        Certificate cert = null;
        String alias = null;
        if (inCert == null) {
            throw new IllegalArgumentException(ERRMSG_ILLEGAL_PARAMS);
        }

        Enumeration keys = fEntries.keys();
        while (keys.hasMoreElements()) {
            alias = (String)keys.nextElement(); 
            Object entrys = fEntries.get(alias);

            if (entrys instanceof KeyEntry) {
                KeyEntry entry = (KeyEntry)entrys;
                cert = entry.chain[0];
            } else if (entrys instanceof TrustedCertificateEntry) {
                TrustedCertificateEntry entry = (TrustedCertificateEntry)entrys;
                cert = entry.cert;
            } else {
                continue;
            }

            if (cert != null
                    && cert.equals(inCert)) {
                return alias;
            }
        }
        return null;
    }

     /**
     * It returns the certificate chain associated with aliasname. 
     *別名に関連づけられた証明書チェーンを返す。
     * In case of self signed certificate, the length of certificate chain array becomes one.
     * 自己署名証明書の場合、証明書チェーン配列の長さは1になる。         
     * @param[in] inAlias : the alias name
     * @return the Certificate object chain in a result
     * または、引数が不正の場合、IllegalArgumentException
     */ 
    @Override
    public Certificate[] engineGetCertificateChain(String inAlias) {
        if (inAlias == null || inAlias.length() == 0) {
            throw new IllegalArgumentException(ERRMSG_ILLEGAL_PARAMS);
        }

        Object obj = fEntries.get(inAlias.toLowerCase());
        if (obj == null || !(obj instanceof KeyEntry)) {
          return null;
        }

        KeyEntry entry = (KeyEntry)obj; 
        return (Certificate[])entry.chain.clone();
    }

    /**
     * It gets the generation date of the entity by suitable alias name. 
     *適切な別名でエントリの生成日付を取得する。
     * @param[in] inAlias : the alias name
     * @return the Date value of generation in a result
     * または、引数が不正の場合、IllegalArgumentException
     */ 
    @Override
    public Date engineGetCreationDate(String inAlias) {
        if (inAlias == null 
                || inAlias.length() == 0) {
            throw new IllegalArgumentException(ERRMSG_ILLEGAL_PARAMS);
        }

        Object obj = fEntries.get(inAlias.toLowerCase());
        if (obj == null) {
            return null;
        }

        if (obj instanceof KeyEntry) {
            KeyEntry entry = (KeyEntry)obj;
            return entry.date;
        } else if (obj instanceof TrustedCertificateEntry) {
            TrustedCertificateEntry entry = (TrustedCertificateEntry)obj;
            return entry.date;
        } else {
            return null;
        }
    }

    /**
     * It gets the private key associated with alias name. 
     *別名に関連づけられた秘密鍵を取得する。
     * @param[in] inAlias : the alias name
     * @param[in] inPassword : the password for recovering the key
     * @return the Key object in a result
     * または、引数が不正の場合、IllegalArgumentException
     * または、DecodingExceptionが発生した場合、UnrecoverableKeyException
     * または、InvalidKeySpecExceptionが発生した場合、UnrecoverableKeyException
     * または、NoSuchAlgorithmExceptionが発生した場合、NoSuchAlgorithmException
     */     
    @Override
    public Key engineGetKey(String inAlias, char[] inPassword) 
            throws NoSuchAlgorithmException, UnrecoverableKeyException { 
        if (inAlias == null || inAlias.length() == 0) {
            throw new IllegalArgumentException(ERRMSG_ILLEGAL_PARAMS);
        }
        
        Object obj = fEntries.get(inAlias.toLowerCase());
        if (obj == null 
                || !(obj instanceof KeyEntry)) {
          return null;
        }

        KeyEntry entry = (KeyEntry)obj; 
        byte[] keyBuf = entry.privateKey; 

        // 自分が持っている鍵の種類をまず判定
        // Check a key kind quickly first
        // KeyBagか、PKCS8ShroudedKeyBagか
        // Is it "KeyBag" or "PKCS8ShroudedKeyBag"?
        short flg = 0;
        try {
            flg = checkKeyBagClass(keyBuf);
        } catch (ASN1DecodingException ex) {
            throw new UnrecoverableKeyException(ex.getMessage());
        }

        if (flg == TYPE_SHROUDED_KEYBAG) {
            // PKCS8ShroudedKeyBag
            try {
                if (inPassword == null) {
                    throw new IllegalArgumentException(ERRMSG_ILLEGAL_PARAMS);
                }

                PKCS12PKCS8ShroudedKeyBag keyBag = new PKCS12PKCS8ShroudedKeyBag(keyBuf);
                return makeKeyFromPKCS8ShroudedKeyBag(keyBag, inPassword);
            } catch (InvalidKeySpecException ex) {
                throw new UnrecoverableKeyException(ex.getMessage());
            } catch (ASN1DecodingException ex) {
                throw new UnrecoverableKeyException(ex.getMessage());
            } catch (IOException ex) {
                throw new UnrecoverableKeyException(ex.getMessage());
            } catch (ASN1EncodingException exe) {
                throw new UnrecoverableKeyException(exe.getMessage());
            }
        } else {
            // KeyBag
            try {
                PKCS12KeyBag keyBag  = new PKCS12KeyBag(keyBuf);
                return makeKeyFromKeyBag(keyBag);
            } catch (InvalidKeySpecException exi) {
                throw new UnrecoverableKeyException(exi.getMessage());
            } catch (ASN1DecodingException exd) {
                throw new UnrecoverableKeyException(exd.getMessage());
            } catch (ASN1EncodingException exe) {
                throw new UnrecoverableKeyException(exe.getMessage());
            }
        }
    }

    /**
     * It returns whether the specified alias name corresponds to the entry which has
     * only certificate.
     *指定された別名が証明書のみを持つエントリに対応しているかを返す。
     * @param[in] inAlias : the alias name
     * @return A boolean value if the entry corresponding to the alias is an trusted certificate, true is returned.
     * または、引数が不正の場合、IllegalArgumentException
     */ 
    @Override
    public boolean engineIsCertificateEntry(String inAlias) {
        if (inAlias == null || inAlias.length() == 0) {
            throw new IllegalArgumentException(ERRMSG_ILLEGAL_PARAMS);
        }

        Object obj = fEntries.get(inAlias.toLowerCase());
        if (obj == null || !(obj instanceof TrustedCertificateEntry)) {
            return false;
        } else {
            return true;
        }
    }

    /** 
     * It returns whether the specified alias name corresponds to a private key entry.
     *指定された別名が秘密鍵のエントリに対応しているかを返す。
     * @param[in] inAlias : the alias name
     * @return A boolean value if the entry corresponding to the alias is an private key,  true is returned.
     * または、引数が不正の場合、IllegalArgumentException
     */ 
    @Override
    public boolean engineIsKeyEntry(String inAlias) {
        if (inAlias == null || inAlias.length() == 0) {
            throw new IllegalArgumentException(ERRMSG_ILLEGAL_PARAMS);
        }

        Object obj = fEntries.get(inAlias.toLowerCase());
        if (obj == null || !(obj instanceof KeyEntry)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * It loads key store from an input stream.
     *キーストアを入力ストリームからロードする。
     * @param[in] inStream : the input stream for key store files.
     *                  If InputStream is null, the key store is left empty.
     * @param[in] inPassword : the password for recovering the key
     * または、パスワードがnullの場合、IllegalArgumentException
     * または、KeyStore不正の場合、IOException
     * または、NoSuchAlgorithmExceptionが発生した場合、NoSuchAlgorithmException
     */ 
    @Override
    public void engineLoad(InputStream inStream, char[] inPassword)
            throws IOException, NoSuchAlgorithmException, CertificateException {
        // インスタンス変数KeyStoreの初期化
        // Initializing instance variable "KeyStore"
        synchronized (fEntries) {
            fEntries = new Hashtable();
        }

        // Fileが存在しない場合、処理なし
        // A file does not exist and process is not done.
        if (inStream == null) {
            return;
        }

        if (inPassword == null) {
            throw new IllegalArgumentException(ERRMSG_ILLEGAL_PARAMS);
        }

        // ファイルを読み込む
        // To read a file by PKCS12PFX
        PKCS12PFX pfx = null;
        try {
            pfx = new PKCS12PFX(inStream);
        } catch (ASN1DecodingException ex) {
            throw new IOException(ex.getMessage());
        }

        // authSafe型が"Data"で無い場合、解析不可能
        // Cannot be analyzed when authSafe type is not "Data".
        PKCS7ContentInfo authSafe = pfx.getAuthSafe();
        PKCS7ContentType contentType = authSafe.getContentType();
        String typeOid = contentType.getOIDString();
        if (!typeOid.equals(CONTENT_TYPE_DATA_OID)) {
            if (typeOid.equals(CONTENT_TYPE_SIGNEDDATA_OID)) {
                // SignedDataはサポートしない
                // SignedData is not supported.
                throw new IOException(ERRMSG_UNSUPPORT_AUTHSAFE_TYPE);
            } else {
                throw new IOException(ERRMSG_ILLEGAL_AUTHSAFE_TYPE);
            }
        }

        ASN1BERDecoder decoder = new ASN1BERDecoder();
        ASN1Any contentAny = authSafe.getContent();
        if (contentAny == null) {
            // 内容がない場合、何も読み込まない
            // No content: nothing is loaded.
            return;
        }
        
        // authSafe.contentからAuthenticatedSafeを取り出す
        ASN1OctetString contentObj = null;
        try {
            contentObj = new ASN1OctetString(contentAny, decoder);
        } catch (ASN1DecodingException ex) {
            throw new IOException(ERRMSG_ILLEGAL_AUTHSAFE_DATA);
        }

        // 取得したPFXからVersionを取り出す
        PKCS12Version version = pfx.getVersion();
        int nVersion = version.getVersion();

        // versionが3でないファイルは読み込み不可
        // Cannot read a file whose version is not 3.
        if (nVersion != 3) {
            throw new IOException(ERRMSG_ILLEGAL_VERSION);
        }

        // 作成に使用されたパスワードと読み込み時に指定されたパスワードを照合
        // If specified password and creation password are the same check MAC
        String strPass = String.valueOf(inPassword);
        PKCS12Password password = new PKCS12Password(strPass); 
        try {
            verifyMac(pfx, password);
        } catch (PKCS12CipherException ex) {
            throw new IOException(ERRMSG_MAC_VERIFY_FAILUER);
        }

        analyzeAuthenticatedSafe(contentObj, password, decoder);
    }

    /** 
     * Saves the certificate to the specified alias name entry.
     * Certificate entry only has the certificate.
     *指定された別名のエントリに証明書を保存する。
     * @param[in] inAlias : the alias name
     * @param[in] inCert : the certificate
     * または、引数が不正の場合、IllegalArgumentException
     * または、KeyStore不正の場合、KeyStoreExcetion
     */ 
    @Override
    public void engineSetCertificateEntry(String inAlias, Certificate inCert) throws KeyStoreException { 
        if (inAlias == null || inAlias.length() == 0 || inCert == null) {
            throw new IllegalArgumentException(ERRMSG_ILLEGAL_PARAMS);
        }

        synchronized (fEntries) {
            // 既に同名のalias-nameのKeyEntryが存在した場合、上書きできない
            // A key entry with the same alias cannot be overwritten.
            Object obj = fEntries.get(inAlias.toLowerCase());
            if (obj != null && obj instanceof KeyEntry) {
                // 自分の証明書を狙って上書き
                // Overwriting target is its own certificate
                throw new KeyStoreException(ERRMSG_ILLEGAL_ALIAS_CERT_ENTRY);
            }

            // 証明書の型が不正の場合
            // When Certificate type is illegal
            if (inCert instanceof X509Certificate) {
                // nothing
            } else {
                throw new KeyStoreException(ERRMSG_ILLEGAL_CERT_DATA);
            }

            // 入力データ確認後、格納作業開始
            // Storage starts after input data confirmation
            TrustedCertificateEntry certEntry = new TrustedCertificateEntry();
            certEntry.cert = inCert;
            certEntry.date = new Date();
            certEntry.friendlyName = inAlias;

            synchronized (fEntries) {
                fEntries.put(inAlias.toLowerCase(), certEntry);
            }
        } 
    }

    /**
     * Stores the Key and the Certificates under a new alias name.
     * 新しい別名で鍵と証明書をセットする。
     * 証明書チェーンofferはEnd-User certificate → CA certificateの順番とする。
     * Certificate chain offer is the order of End-User certificate and CA certificate.
     * 
     * 引数Keyデータは PKCS8ShroudedKeyBag でなければならない。
     * The key data must be an encoded PKCS8ShroudedKeyBag.
     * 
     * @param[in] inAlias : the alias name
     * @param[in] inKey : the key being added
     * @param[in] inChain : Certificate chain of controlling private acts
     * または、引数が不正の場合、IllegalArgumentException
     * または、KeyStore不正の場合、KeyStoreExcetion
     */     
    @Override
    public void engineSetKeyEntry(String inAlias, byte[] inKey, Certificate[] inChain) 
            throws KeyStoreException {
        if (inAlias == null 
                || inAlias.length() == 0
                || inKey == null 
                || inChain == null) {
            throw new IllegalArgumentException(ERRMSG_ILLEGAL_PARAMS);
        }

        // PKCS8ShroudedKeyBagのみを対象とする
        // Target only PKCS8ShroudedKeyBag
        try {
            PKCS12PKCS8ShroudedKeyBag keyBag = new PKCS12PKCS8ShroudedKeyBag(inKey);

            // 秘密鍵の暗号アルゴリズムとPBEパラメータをチェック
            // Check the PBE algorithm and parameters of the private key
            checkPKCS8ShroudedKeyBag(keyBag);
        } catch (ASN1DecodingException ex) {
            throw new KeyStoreException(ERRMSG_ILLEGAL_KEY_DATA);
        } catch (IOException ioe) {
            throw new KeyStoreException(ERRMSG_ILLEGAL_KEY_DATA);
        }

        for (int i = 0; i < inChain.length; i++) {
            if (!(inChain[i] instanceof X509Certificate)) {
                throw new KeyStoreException(ERRMSG_ILLEGAL_CERT_DATA);
            }
        }

        // 入力データ確認後、格納作業開始
        // Storage starts after input data confirmation
        KeyEntry entry = null;
        try {
            entry = new KeyEntry();
            entry.chain = CertificateUtil.sortCertificates(inChain);
            entry.date = new Date();

            // 自動的に Local Key Id の値を生成する
            // chain[0]の証明書を対象に SHA1 を使い、ハッシュを作成する
            // The value of Local Key Id is the SHA1 hash of the certificate chain[0].
            MessageDigest digest;
            digest = MessageDigest.getInstance(DEFAULT_DIGEST_ALG);
            byte[] digestBuf = digest.digest(inChain[0].getEncoded());
            // すでに同じ Local Key Id があれば、別の値を作成する
            // If there are same local key IDs, other value is created.
            if (checkLocalKeyIdExistence(digestBuf)) {
                SecureRandom random = SecureRandom.getInstance(DEFAULT_ALG_RANDOM);

                // 20バイト分のデータを得る
                // Get 20 bytes of data.
                byte[] out = new byte[DEFAULT_RANDOM_LENGTH_20];
                random.nextBytes(out);
                digestBuf = out;
            }
            entry.localKeyId = digestBuf;

            entry.privateKey = inKey;
            entry.friendlyName = inAlias;
        } catch (CertificateEncodingException ex) {
            throw new KeyStoreException(ex.getMessage());
        } catch (java.security.NoSuchAlgorithmException ex) {
            throw new KeyStoreException(ex.getMessage());
        } catch (CertificateException ex) {
            throw new KeyStoreException(ex.getMessage());
        }
        
        synchronized (fEntries) {
            fEntries.put(inAlias.toLowerCase(), entry);
        }
    }

    /**
     * Stores the Key and the Certificates under a new alias name.
     * 新しい別名で鍵と証明書をセットする。
     * 証明書チェーンofferはEnd-User certificate → CA certificateの順番とする。
     * Certificate chain offer is the order of End-User certificate and CA certificate.
     * 
     * このメソッドは主に秘密鍵を導入するために使用される。
     * 引数Keyデータが秘密鍵の場合のみ、処理が実行される。その他の場合、処理不可能。
     * Processing is executed only when the Key argument is a private key.
     * 
     * @param[in] inAlias : the alias name
     * @param[in] inKey : the key being added
     * @param[in] inPassword : the password for recovering the key
     * @param[in] inChain : Certificate chain of controlling private acts
     * または、引数が不正の場合、IllegalArgumentException
     * または、KeyStore不正の場合、KeyStoreExcetion
     */ 
    @Override
    public void engineSetKeyEntry(String inAlias, Key inKey, char[] inPassword, Certificate[] inChain) 
            throws KeyStoreException { 
        if (inAlias == null 
                || inAlias.length() == 0
                || inKey == null 
                || inPassword == null 
                || inChain == null) {
            throw new IllegalArgumentException(ERRMSG_ILLEGAL_PARAMS);
        }

        // 設定する秘密鍵のアルゴリズムを取得
        String alg = inKey.getAlgorithm();
        if (!((alg.equalsIgnoreCase(ALG_NAME_RSA)) 
                || (alg.equalsIgnoreCase(ALG_NAME_DSA)) 
                || (alg.equalsIgnoreCase(ALG_NAME_DH)))) {
            throw new KeyStoreException(ERRMSG_ILLEGAL_KEY_ALG);
        }

        // 公開鍵だった場合、処理不可(秘密鍵を指定するメソッドのため)
        // A public key is rejected because this method takes a private key.
        if (inKey instanceof PublicKey) {
            throw new KeyStoreException(ERRMSG_ILLEGAL_KEY_DATA);
        }

        for (int i = 0; i < inChain.length; i++) {
            if (!(inChain[i] instanceof X509Certificate)) {
                throw new KeyStoreException(ERRMSG_ILLEGAL_CERT_DATA);
            }
        }

        // 入力データ確認後、格納作業開始
        // Storage starts after input data confirmation
        KeyEntry entry = null ;
        try {
            inChain = CertificateUtil.sortCertificates(inChain);

            PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(inKey.getEncoded());

            if (inKey.getAlgorithm().equalsIgnoreCase(ALG_NAME_RSA)) {
                // RSA鍵の時のみ、保持するModulus情報の整合性をチェック
                // Consistency of retaining Modulus information is checked only when a RSA key is used.
                try {
                    KeyFactory factory = KeyFactory.getInstance(ALG_NAME_RSA);
                    
                    // PrivateKey のModulus を取得する
                    // Get Modulus information of PrivateKey
                    RSAPrivateKeySpec keySpec = factory.getKeySpec(inKey, RSAPrivateKeySpec.class);

                    // 証明書に含まれるModulus が同じかどうか確認する
                    // Confirm with Modulus information of the certificate.
                    RSAPublicKeySpec publicSpec = factory.getKeySpec(inChain[0].getPublicKey(), RSAPublicKeySpec.class);
                    
                    // BigIntegerのcompareToで比較する
                    // Compare with compareTo() of BigInteger
                    int result = keySpec.getModulus().compareTo(publicSpec.getModulus());
                    if (result != 0) {
                        throw new KeyStoreException(ERRMSG_ILLEGAL_KEY_DATA);
                    }
                } catch (InvalidKeySpecException ex) {
                    throw new KeyStoreException(ERRMSG_ILLEGAL_KEY_DATA);
                }
            }

            PKCS12PKCS8ShroudedKeyBag keyBag = makePKCS8ShroudedKeyBag(spec, inPassword);

            byte[] keyBuf = null;
            synchronized (keyBag) {
                keyBuf = keyBag.encode(new ASN1BEREncoder());
            }

            entry = new KeyEntry();
            entry.chain = inChain;
            entry.date = new Date();
            entry.friendlyName = inAlias;

            // 自動的に Local Key Id の値を生成する
            // chain[0]の証明書を対象に SHA1 を使い、ハッシュを作成する
            // The value of Local Key Id is generated. A hash is created from
            // the certificate chain[0] by SHA1.
            MessageDigest digest;
            digest = MessageDigest.getInstance(DEFAULT_DIGEST_ALG);
            byte[] digestBuf = digest.digest(inChain[0].getEncoded());

            // すでに同じ Local Key Id があれば、別の値を作成する
            // If there are same local key IDs, other value is created.
            if (checkLocalKeyIdExistence(digestBuf)) {
                SecureRandom random = SecureRandom.getInstance(DEFAULT_ALG_RANDOM);

                // 20バイト分のデータを得る
                // 20 random bytes
                byte[] out = new byte[DEFAULT_RANDOM_LENGTH_20];
                random.nextBytes(out);
                digestBuf = out;
            }
            entry.localKeyId = digestBuf;

            entry.privateKey = keyBuf;
        } catch (CertificateEncodingException ex) {
            throw new KeyStoreException(ex.getMessage());
        } catch (java.security.NoSuchAlgorithmException ex) {
            throw new KeyStoreException(ex.getMessage());
        } catch (ASN1DecodingException ex) {
            throw new KeyStoreException(ex.getMessage());
        } catch (ASN1EncodingException ex) {
            throw new KeyStoreException(ex.getMessage());
        } catch (CertificateException ex) {
            throw new KeyStoreException(ex.getMessage());
        }

        synchronized (fEntries) {
            fEntries.put(inAlias.toLowerCase(), entry);
        }
    }

    /**
     *  It returns the number of the entries in the key store
     *  KeyStore中のエントリ数を返す。
     *  @return the numbers of entries in a result
     */
    @Override
    public int engineSize() {
        return fEntries.size();
    }

    /**
     *  It stores this key store into output stream, and protects its integrity
     *  with the given password.
     *  キーストアを出力ストリームに書き込む。
     *  与えられたパスワードに関する整合を保証する。
     *  @param[in] inStream : the output stream to which this key store is written.
     *  @param[in] inPassword : the password to generate the keystore integrity
     *              check mechanism
     *  または、エントリが登録されていない場合、CertificateException
     *  または、引数が不正の場合、IllegalArgumentException
     */
    @Override
    public void engineStore(OutputStream inStream, char[] inPassword) 
            throws IOException, NoSuchAlgorithmException, CertificateException {
        if (fEntries.size() == 0) {
            throw new CertificateException(ERRMSG_ENTRY_NOT_REGISTERED);
        }

        if (inPassword == null) {
            throw new IllegalArgumentException(ERRMSG_ILLEGAL_PARAMS);
        }

        PKCS12PFX pfx;
        PKCS7ContentInfo info;
        byte[] tlvBuff = null;

        // 鍵エントリは鍵のSafeContents(Data)と証明書のSafeContentsに分ける
        // 信頼証明書エントリは証明書のSafeContentsのみ
        // A key entry gives a key SafeContents (Data) and a certificate SafeContents;
        // a trusted certificate entry gives a certificate SafeContents.
        Enumeration keys = engineAliases();

        Vector content = new Vector(0);
        Vector contentInfoVec = new Vector(0);
        while (keys.hasMoreElements()) {
            String alias = (String)keys.nextElement();
            Object obj = fEntries.get(alias);
            if (obj instanceof KeyEntry) {
                KeyEntry entry = (KeyEntry)obj;

                PKCS12SafeContents con;
                try {
                    con = makeKeySafeContents(entry.privateKey, 
                        entry.chain[0], 
                        entry.friendlyName,
                        inPassword);
                    tlvBuff = null;
                    synchronized (con) {
                        tlvBuff  = con.getTLV();
                    }

                    ASN1OctetString oct = new ASN1OctetString(tlvBuff);

                    info = makePKCS7ContentInfo(oct, CONTENT_TYPE_DATA_OID);
                    contentInfoVec.addElement(info);
                } catch (ASN1DecodingException ex) {
                    throw new IOException(ex.getMessage());
                }

                try {
                    PKCS12SafeContents safeContents;
                    safeContents = makeCertSafeContents(entry.chain, entry.friendlyName);
                    content.addElement(safeContents);
                } catch (ASN1DecodingException ex) {
                    throw new CertificateException(ex.getMessage());
                }
            } else {
                // 信頼証明書の保存
                TrustedCertificateEntry entry = (TrustedCertificateEntry)obj;

                try {
                    PKCS12SafeContents safeContents;
                    safeContents = makeTrustCertSafeContents(entry.cert, entry.friendlyName);
                    content.addElement(safeContents);
                } catch (ASN1DecodingException ex) {
                    throw new CertificateException(ex.getMessage());
                }
            }
        }

        try {
            ASN1BERDecoder decoder = new ASN1BERDecoder();
        
            // EncryptedData化処理
            // EncryptedData purposing processing
            for (int i = 0; i < content.size(); i++) {
                PKCS12SafeContents data = (PKCS12SafeContents)content.elementAt(i);
                info = signSafeContents(data, inPassword, decoder);
                contentInfoVec.addElement(info);
            }

            // authSafeはData型で作成する
            // authSafe is made as Data type
            PKCS12AuthenticatedSafe safe = new PKCS12AuthenticatedSafe(contentInfoVec);
            PKCS7ContentType type = new PKCS7ContentType(CONTENT_TYPE_DATA_OID);

            byte[] encBuff = null;
            synchronized (safe) {
                encBuff = safe.encode(new ASN1BEREncoder());
            }
            ASN1OctetString oct = new ASN1OctetString(encBuff);

            // authSafeの作成
            // contentInfoの作成
            info = new PKCS7ContentInfo(type, oct);
        
            PKCS12Version version = new PKCS12Version(3);

            // MAC計算
            // Compute the MAC
            PKCS12MacData mac = makeMacData(safe, inPassword);
            pfx = new PKCS12PFX(version, info, mac);
        
            // ファイル書き出し
            // ファイルの出力
            synchronized (pfx) {
                tlvBuff  = pfx.getTLV();
                inStream.write(tlvBuff);
            }
        } catch (ASN1DecodingException ex) {
            throw new IOException(ex.getMessage());
        } catch (ASN1EncodingException ex) {
            throw new IOException(ex.getMessage());
        }
    }

    //-----------------------------------------------------------------------
    //プライベート関数
    //-----------------------------------------------------------------------

    //-----------------------------------------------------------------------
    //計算＆展開関係

    /**
     * Verifies MAC of PKCS#12 file.
     * PKCS#12ファイル内MAC検証メソッド。
     * MacDataがない場合は検証しない。
     * Nothing is verified when the file has no MacData.
     * @param[in] inPfx : the PKCS12PFX
     * @param[in] inPassword : the password is used to verify MAC
     * または、MACが一致しない場合、PKCS12CipherException
     * または、inputStreamが壊れている場合、IOException
     */ 
    private void verifyMac(PKCS12PFX inPfx, PKCS12Password inPassword) 
            throws PKCS12CipherException, NoSuchAlgorithmException, IOException {
        PKCS12MacData macData = inPfx.getMacData();
        if (macData == null) {
            // macDataがnullだった時は、チェックしない
            // If macData is null, is not checked.
            return;
        }
        PKCS7DigestInfo diInfo = macData.getMac();
    
        PKCS7AlgorithmIdentifier alg = diInfo.getDigestAlgorithm();
        String oid = alg.getAlgorithm().getOIDString();
        if (!oid.equals(ALG_SHA1_OID)) {
            // SHA1以外では検証不可
            // In case algorithm is not SHA1, can't verify.
            throw new NoSuchAlgorithmException(ERRMSG_ILLEGAL_MAC_ALG);
        }

        // MAC解析
        // Verify MAC
        PKCS7Digest digest = diInfo.getDigest();
        ASN1OctetString salt = macData.getMacSalt();
        ASN1Integer iterations = macData.getIterations();
            
        // Iteration数をチェックする
        // 自身がサポートしていない場合、または不正な Iteration Count の場合、例外を発生
        // Check Iteration count. If Iteration count is unsupported or illegal, the
        // exception occurs.
        checkIterations(iterations, MODE_ITERATIONS_MAC);

        // 内部処理用PBEパラメータ作成
        // Make a PBE parameter for internal processing.
        PKCS12PbeParams params = new PKCS12PbeParams(salt, iterations);

        PKCS12HmacSha1Mac mac = new PKCS12HmacSha1Mac();
        mac.init(MODE_VERIFY, inPassword, params);

        PKCS7ContentInfo authSafe = inPfx.getAuthSafe();
        ASN1Any conObj = authSafe.getContent();

        ASN1OctetString oct = null;
        try {
            oct = new ASN1OctetString(conObj, new ASN1BERDecoder());
        } catch (ASN1DecodingException ex) {
            throw new IOException(ERRMSG_ILLEGAL_AUTHENTICATEDSAFE_DATA);
        }
        byte[] contentBuf = oct.getBytes();
        mac.update(contentBuf, 0, contentBuf.length);

        byte[] digestBuf = digest.getBytes();
        if (!mac.verify(contentBuf, 0, 0, digestBuf, 0, digestBuf.length)) {
            throw new PKCS12CipherException(ERRMSG_MAC_VERIFY_FAILUER);
        }
    }

    /**
     * Checks Iteration Count.
     * Iteration Count を確認する。
     * int の最大値を超えた場合、サポート外として例外が発生する。
     * If Iteration Count exceeds the int maximum, it is unsupported and Exception occurs.
     * 0, または、負の場合、例外が発生する。
     * If Iteration Counts is 0 or negative, Exception occurs.
     * @param[in] inIteration : the Iteration Count
     * @param[in] checkMode : the check mode
     */ 
    private void checkIterations(ASN1Integer inIteration, int checkMode) 
            throws IOException {
        // 上限として Integer.MAX_VALUE を参照
        // Integer.MAX_VALUE is referred as the upper limit
        if (inIteration.compareTo(Integer.MAX_VALUE) > 0) {
            String meg = "";
            if (checkMode == MODE_ITERATIONS_MAC) {
                meg = ERRMSG_UNSUPPORT_MAC_PARAM;
            } else if (checkMode == MODE_ITERATIONS_PBE) {
                meg = ERRMSG_UNSUPPORT_PBE_PARAM;
            }
            throw new IOException(meg);
        } 

        if (inIteration.compareTo(1) < 0) {
            String meg = "";
            if (checkMode == MODE_ITERATIONS_MAC) {
                meg = ERRMSG_ILLEGAL_MAC_PARAM;
            } else if (checkMode == MODE_ITERATIONS_PBE) {
                meg = ERRMSG_ILLEGAL_PBE_PARAM;
            }
            throw new IOException(meg);
        }  
    }

    /**
     * Analyzes the AuthenticatedSafe data.
     * パスワードはPKCS#12インポートファイル読み込み時に渡されたものを変換なしで使用する。
     * Password passed to PKCS#12 file is used as it is without any conversion.
     * @param[in] inContent : the data of AuthenticatedSafe
     * @param[in] inPass : the password for encryption
     * @param[in] inDecoder : the ASN1BERDecoder for decode
     * または、不正なデータの場合、IOException
     * または、不正な証明書の場合、CertificateException
     */ 
    private void analyzeAuthenticatedSafe(ASN1OctetString inContent, 
            PKCS12Password inPass, ASN1Decoder inDecoder) 
            throws IOException, CertificateException {
        PKCS12AuthenticatedSafe safe = null;

        try {
            safe = new PKCS12AuthenticatedSafe(inContent.getBytes(), inDecoder);
        } catch (ASN1DecodingException ex) {
            throw new IOException(ERRMSG_ILLEGAL_AUTHENTICATEDSAFE_DATA);
        }
            
        int size = safe.size();
        if (size == 0) {
            return;
        } 
        
        // ベクター生成
        // Generate vectors
        Vector certData = new Vector(0);
        Vector keyData = new Vector(0);
        for (int i = 0; i < size; i++) {
            PKCS7ContentInfo info = safe.getContentInfo(i);
            analyzeContentInfo(info, inPass, certData, keyData, inDecoder);
        }

        // 変換処理
        // 最初に秘密鍵と証明書のセットを行う
        // First, set a private key and a certificate.
        // パスワードが間違っていた場合、ここで例外
        //If password is wrong, the exception occurs here.
        setEntry(certData, keyData, inDecoder);

        // LocalKeyId重複チェック
        // Check the duplication of LocalKeyId
        if (checkSameLocalKeyIdExistence()) {
            throw new IOException(ERRMSG_ILLEGAL_LOCALKEYID_EXSIT_SAME_DATA);
        } 
    }
    
    /**
     * Analyzes ContentInfo portion.
     * ContentInfo部分の解析を行う。
     * @param[in] inContentInfo : the ContentInfo part which is part of PKCS#12 file
     * @param[in] inPass : the password for encryption
     * @param[in] inCertVec : the vector of Certificate data which result from analyzing
     *                 the PKCS#12 file
     * @param[in] inKeyVec : the vector of Key data which result from analyzing the PKCS#12 file
     * @param[in] inDecoder : the ASN1BERDecoder for decode
     * または、不正な形式の場合、不正なデータの場合、IOException
     * または、不正な証明書データの場合、CertificateException
     */
    private void analyzeContentInfo(PKCS7ContentInfo inContentInfo, 
            PKCS12Password inPass, Vector inCertVec, Vector inKeyVec,
            ASN1Decoder inDecoder) 
            throws IOException, CertificateException {

        // ContentTypeはDataとEncryptedDataのみ対応
        // Only Data and EncryptedData content types are supported

        ASN1Any content = inContentInfo.getContent();
        if (content == null) {
            return;
        }
        
        // ContentType
        PKCS7ContentType type = inContentInfo.getContentType();
        String typeOid = type.getOIDString();
        if (typeOid.equals(CONTENT_TYPE_DATA_OID)) {
            // Data
            try {
                // OCTET STRINGに格納
                // Stored in OCTET STRING
                ASN1OctetString data = new ASN1OctetString(content, inDecoder);
                analyzeSafeContents(data.getBytes(), inCertVec, inKeyVec, inDecoder);
            } catch (ASN1DecodingException ex) {
                throw new IOException(ERRMSG_ILLEGAL_CONTENT_DATA);
            }
        } else if (typeOid.equals(CONTENT_TYPE_ENCRYPTEDDATA_OID)) {
            // EncryptedData型の場合
            // When type is EncryptedData
            analyzeEncryptedData(content, inPass, inCertVec, inKeyVec, inDecoder);
        } else {
            if (typeOid.equals(CONTENT_TYPE_ENVELOPEDDATA_OID)) {
                // EnvelopedDataはサポートしない
                // EnvelopedData is not supported
                throw new IOException(ERRMSG_UNSUPPORT_CONTENTINFO_TYPE);
            } else {
                throw new IOException(ERRMSG_ILLEGAL_CONTENTINFO_TYPE);
            }   
        }
    }

    /**
     * Analyzes EncryptedData portion.
     * ContentInfo部分内のEncryptedData部分の解析を行う。
     * EncryptedData = SEQUENCE {
     *     version Version
     *     encryptedContentInfo EncryptedContentInfo
     * }
     * @param[in] inContent : the EncryptedData part
     * @param[in] inPass : the password for encryption
     * @param[in] inCertVec : the vector of Certificate data which result from
     *               analyzing the PKCS#12 file
     * @param[in] inKeyVec : the vector of Key data which result from analyzing the PKCS#12 file
     * @param[in] inDecoder : the ASN1BERDecoder for decode
     * または、不正な形式の場合、IOException
     * または、不正なデータの場合、IOException
     * または、 不正な証明書データの場合、CertificateException
     */
    private void analyzeEncryptedData(ASN1Any inContent, 
            PKCS12Password inPass, Vector inCertVec, Vector inKeyVec,
            ASN1Decoder inDecoder) 
            throws IOException, CertificateException {
        PKCS7EncryptedData data = null;
        try {
            data = new PKCS7EncryptedData(inContent, inDecoder);
        } catch (ASN1DecodingException ex) {
            throw new IOException(ERRMSG_ILLEGAL_CONTENT_DATA);
        }

        if (data.size() != 2) {
            // 長さが2であること (version + encryptedContentInfo)
            // The length must be 2 (version + encryptedContentInfo).
            throw new IOException(ERRMSG_ILLEGAL_CONTENT_DATA);
        }

        // バージョン
        // Version
        ASN1Integer version = data.getVersion();
        int nVersion = 0;
        try {
            nVersion = version.getInteger();
        } catch (ASN1OutOfRangeException ex) {
            throw new IOException(ERRMSG_ILLEGAL_ENCRYPTEDDATA_VERSION);
        }
        if (nVersion != 0) {
            throw new IOException(ERRMSG_ILLEGAL_ENCRYPTEDDATA_VERSION);
        }

        // EncryptedContentInfoの解析
        // Encrypted ContentInfo analysis
        PKCS7EncryptedContentInfo encryptoInfo = data.getEncryptedContentInfo();
        analyzeEncryptoedContentInfo(encryptoInfo, inPass, inCertVec, inKeyVec, inDecoder);
    }

    /**
     * Analyzes EncryptedContentInfo portion.
     * EncryptedContentInfo部分の解析を行う。
     * @param[in] inEncryptoInfo : the data of EncryptedContentInfo
     * @param[in] inPass : the password for encryption
     * @param[in] inCertVec : the vector of Certificate data which result
     *                 from analyzing the PKCS#12 file
     * @param[in] inKeyVec : the vector of Key data which result from analyzing the PKCS#12 file
     * @param[in] inDecoder : the ASN1BERDecoder for decode
     * または、不正な形式の場合、IOException
     * または、不正なデータの場合、IOException
     * または、不正な証明書データの場合、CertificateException
     */
    private void analyzeEncryptoedContentInfo(PKCS7EncryptedContentInfo inEncryptoInfo, 
            PKCS12Password inPass, Vector inCertVec, Vector inKeyVec,
            ASN1Decoder inDecoder) 
            throws IOException, CertificateException {
        // ContentType
        PKCS7ContentType type = inEncryptoInfo.getContentType();
        String typeOid = type.getOIDString();
        
        if (typeOid.equals(CONTENT_TYPE_DIGESTEDDATA_OID) 
                || typeOid.equals(CONTENT_TYPE_ENCRYPTEDDATA_OID) 
                || typeOid.equals(CONTENT_TYPE_ENVELOPEDDATA_OID) 
                || typeOid.equals(CONTENT_TYPE_SIGNEDANDENVELOPEDDATA_OID) 
                || typeOid.equals(CONTENT_TYPE_SIGNEDDATA_OID)) {
            //DigestedData, EncryptedData, EnvelopedData,
            //SignedAndEnvelopedData, SignedDataに対応していない
            throw new IOException(ERRMSG_UNSUPPORT_CONTENTINFO_TYPE);
        } else if (typeOid.equals(CONTENT_TYPE_DATA_OID)) {
            //nothing
        } else {
            throw new IOException(ERRMSG_ILLEGAL_CONTENTINFO_TYPE);
        }

        // EncryptedContent
        PKCS7EncryptedContent encryptoCon = inEncryptoInfo.getEncryptedContent();
        if (encryptoCon == null) {
            // 空データの場合、何もしない
            // Empty data: nothing to analyze.
            return;
        }

        // ContentEncryptionAlgorithmIdentifier
        PKCS7ContentEncryptionAlgorithmIdentifier alg = inEncryptoInfo.getContentEncryptionAlgorithm();
        String algOid = alg.getAlgorithm().getOIDString();
        ASN1Any param = alg.getParameters();

        analyzeEncryptedContentData(algOid, encryptoCon, param, inPass, inCertVec, inKeyVec, inDecoder);
    }

    /**
     * Analyzes the data of EncryptedContentInfo.
     * EncryptedContentInfoのデータの解析を行う。
     * @param[in] inAlgOid : Algorithm of EncryptedContentInfo
     * @param[in] inEncryptoCon : encrypted data (Encrypted Content)
     * @param[in] inParam : parameter of EncryptedContentInfo
     * @param[in] inPass : the password for decryption
     * @param[in] inCertVec : the vector of Certificate data which result from analyzing
     *               the PKCS#12 file
     * @param[in] inKeyVec : the vector of Key data which result from analyzing the PKCS#12 file
     * @param[in] inDecoder : the ASN1BERDecoder for decode
     * または、不正な形式の場合、IOException
     * または、不正なデータの場合、IOException
     * または、不正な証明書データの場合、CertificateException
     */
    private void analyzeEncryptedContentData(String inAlgOid,
            PKCS7EncryptedContent inEncryptoCon, ASN1Any inParam,
            PKCS12Password inPass, Vector inCertVec, Vector inKeyVec,
            ASN1Decoder inDecoder) 
            throws IOException, CertificateException {
        try {
            byte[] contentBuf = inEncryptoCon.getValue();

            byte[] outBuf = null;
            try {
                outBuf = decryptData(inAlgOid, inParam, inPass, contentBuf, inDecoder);
            } catch (IOException ex) {
                // decryptDataで解析できないものは例外を出す
                // Something that cannot be analyzed in decryptData throws an exception.
                if (ex.getMessage().equals(ERRMSG_ILLEGAL_PBE_ALG)) {
                    // 不正なアルゴリズムは Encrypted Content Info の エラーとして明示的に分離
                    // An illegal algorithm is clearly separated as an error of Encrypted Content Info.
                    throw new IOException(ERRMSG_ILLEGAL_ENCRYPTEDCONTENTINFO_ALG);
                } else {
                    throw new IOException(ex.getMessage());
                }
            }

            analyzeSafeContents(outBuf, inCertVec, inKeyVec, inDecoder);
        } catch (PKCS12CipherException ex) {
            // 不正なデータの場合(Paddingが合わない場合)
            // In case of illegal data (When padding does not suit)
            throw new IOException(ERRMSG_ENCRYPTED_CONTENT_INFO_DECRYPT_FAILURE);
        }
    }

    /**
     * Analyzes the SafeContents portion.
     * SafeContents部分の解析を行う。
     * 証明書のみ、鍵のみ、鍵と証明書の組み合わせに分類する。
     * Classified as certificates only, keys only, or keys with certificates.
     * @param[in] inData : the data of SafeContents
     * @param[in] inCertVec : the vector of Certificate data which result from analyzing
     *               the PKCS#12 file
     * @param[in] inKeyVec : the vector of Key data which result from analyzing the PKCS#12 file
     * @param[in] inDecoder : the ASN1BERDecoder for decode
     * または、不正なデータの場合、IOException
     * または、不正な証明書データの場合、CertificateException
     */
    private void analyzeSafeContents(byte[] inData, Vector inCertVec, Vector inKeyVec,
            ASN1Decoder inDecoder) 
            throws IOException, CertificateException {
        PKCS12SafeContents contents = null;

        try {
            ASN1SequenceOf seq = new ASN1SequenceOf(inData, inDecoder);
            contents = new PKCS12SafeContents(seq, inDecoder);
        } catch (ASN1DecodingException ex) {
            throw new IOException(ERRMSG_ILLEGAL_SAFECONTENTS_DATA);
        }

        // 判定し、必要に応じてベクターに保存
        // Save to vector
        switch (checkSafeBag(contents)) {
            case TYPE_CERT:
                inCertVec.addElement(contents);
                break;
            case TYPE_KEY:
                inKeyVec.addElement(contents);
                break;
            case TYPE_PAIR:
                analyzeSafeBag(contents, inDecoder);
                break;
            default:
                break;
        }
    }

    /**
     * It will put up the Certificate and the Key.
     * 証明書と鍵のセットを行う。
     * It checks the relation between a key and its certificates, and also checks
     * their contents.
     * パスワードが間違っていた場合、ここで例外
     * If password is wrong, the exception occurs here.
     * @param[in] inCertVec : the array of PKCS12SafeContents(Certificates)
     * @param[in] inKeyVec : the array of PKCS12SafeContents(Keys)
     * @param[in] inDecoder : the ASN1BERDecoder for decode
     * または、DecodingException発生         : IOException
     * または、不正な証明書データの場合、CertificateException
     * または、同じLocal Key Idの検出           IOException
     */ 
    private void setEntry(Vector inCertVec , Vector inKeyVec, ASN1Decoder inDecoder) 
            throws IOException, CertificateException {
        // 1つのPKCS12SafeContentsに、1種類の Key-Bagしか入っていない状態を作成
        // Make a state including only one Key-Bag in one PKCS12SafeContents
        Vector newKeyVec;
        try {
            newKeyVec = updateKeyVector(inKeyVec, inDecoder);
        } catch (ASN1DecodingException ex) {
            throw new IOException(ERRMSG_ILLEGAL_SAFECONTENTS_DATA);
        }

        String[] friendlyNameArr = new String[newKeyVec.size()];
        KeyEntry[] entryArr = new KeyEntry[newKeyVec.size()];

        // Key-Bag の解析
        // Key-Bag analysis
        for (int i = 0; i < newKeyVec.size(); i++) {
            PKCS12SafeContents contents = (PKCS12SafeContents)newKeyVec.elementAt(i);
            KeyEntry entry = new KeyEntry();
            analyzeKeyBags(contents, entry, inDecoder);
            entryArr[i] = entry;
        }

        // CertBag の解析
        // 証明書をチェーン単位のSafeContentsに分ける
        // Certificates are split into one SafeContents per chain
        Vector newCertVec;
        try {
            newCertVec = updateCertVector(inCertVec, entryArr, newKeyVec.size(), inDecoder);
        } catch (ASN1DecodingException ex) {
            throw new IOException(ERRMSG_ILLEGAL_SAFECONTENTS_DATA);
        } catch (ASN1EncodingException ex) {
            throw new IOException(ERRMSG_ILLEGAL_SAFECONTENTS_DATA);
        }
        for (int i = 0; i < newKeyVec.size(); i++) {
            for (int k = 0; k < newCertVec.size(); k++) {
                PKCS12SafeContents contents = (PKCS12SafeContents)newCertVec.elementAt(k);

                // Key と Cert の関連付け
                if (analyzeCertBags(contents, entryArr[i], inDecoder)) {
                    // 関連づいたら用済みなので削除
                    // Removed once it has been related to a key
                    newCertVec.remove(k);
                    k--;
                }
            }
        }

        // 鍵に関連づかなかったCert-SafeContentは、信頼できる証明書として保存
        // Certificate SafeContents not related to any key are stored as trusted certificates.
        if (newCertVec.size() != 0) {
            for (int certIdx = 0; certIdx < newCertVec.size(); certIdx++) {
                PKCS12SafeContents content = (PKCS12SafeContents)newCertVec.elementAt(certIdx);
                // 1つじゃないSafeContentは無視する
                // A SafeContents holding more than one bag is ignored.
                if (content.size() == 1) {
                    PKCS12SafeBag bag = content.getSafeBag(0);
                    analyzeCertBag(bag, inDecoder);
                }
            }
        }
    }

    /**
     * It will update the vector of Key.
     * 1つのPKCS12SafeContentsに、1つのPKCS12SafeBagしか入っていない状態にベクターを更新する。
     * Update the vector so that each PKCS12SafeContents includes only one
     * PKCS12SafeBag.
     * @param[in] inKeyVec : the vector of PKCS12SafeContents(Key)
     * または、不正なデータの場合、DecodingExceptionが発生
     */ 
    private Vector updateKeyVector(Vector inKeyVec, ASN1Decoder inDecoder) 
            throws ASN1DecodingException {
        // 1つの要素で複数有る場合、複数に展開
        // A SafeContents with several bags is split into several
        Vector newKeyVec = new Vector();
        int keyVecSize = inKeyVec.size();
        
        // 処理ベクターの解析
        // Processing vector analysis
        for (int keyVecIndex = 0; keyVecIndex < keyVecSize; keyVecIndex++) {
            PKCS12SafeContents safeContents 
                = (PKCS12SafeContents)inKeyVec.elementAt(keyVecIndex);

            int contentsSize = safeContents.size();
            for (int contentsIndex = 0; contentsIndex < contentsSize; contentsIndex++) {
                Vector safeBagVec = new Vector(0);
                PKCS12SafeBag safeBag = safeContents.getSafeBag(contentsIndex);
                safeBagVec.add(safeBag);
                // 新しい SafeContentsを生成
                PKCS12SafeContents newSafeContents = new PKCS12SafeContents(safeBagVec);
                newKeyVec.addElement(newSafeContents);
            }
        }
        return newKeyVec;
    }

    /**
     * It will update the vector of Certificate.
     * ベクター(Certificate)の要素を分散し、終端証明書ごとにチェーンを作成する。
     * チェーンに含まれない証明書は1つずつ別のPKCS12SafeContentsにする。
     * Spread out the elements of the vector (Certificate) and create a chain for each
     * end certificate. Certificates outside any chain get a PKCS12SafeContents of their own.
     * @param[in] inCertVec : the vector of PKCS12SafeContents(Certificate)
     * @param[in] inKeyEntries : the KeyEntries
     * @param[in] inKeyEntriesSize : the size of KeyEntries
     * または、不正なデータの場合、DecodingExceptionが発生
     */ 
    private Vector updateCertVector(Vector inCertVec, KeyEntry[] inKeyEntries, int inKeyEntriesSize,
            ASN1Decoder inDecoder) 
            throws ASN1DecodingException, ASN1EncodingException, CertificateException, IOException {
        Vector newCertVec = new Vector();
        int certVecSize = inCertVec.size();

        // Decode処理ベクターの解析
        // (必要に応じて Cert のチェーン作成)
        // Analyze Decode process vector.
        // (Create a chain of Certificate if necessary)
        for (int certVecIndex = 0; certVecIndex < certVecSize; certVecIndex++) {
            PKCS12SafeContents safeContents 
                = (PKCS12SafeContents)inCertVec.elementAt(certVecIndex);
            int contentsSize = safeContents.size();
            Vector allSafeBagVec = new Vector(0); // 求められたチェーン証明書の削除のため
            for (int contentsIndex = 0; contentsIndex < contentsSize; contentsIndex++) {
                allSafeBagVec.add(safeContents.getSafeBag(contentsIndex));            
            }
            
            // 現在の証明書ベクター内の終端証明書を検索する
            // Search an end certificate in the current certificate vector.
            Vector userCertVec = getUserCerts(allSafeBagVec, inKeyEntries, inKeyEntriesSize, inDecoder);
            
            // 終端証明書を削除 (これらは以降で処理されるため)
            // Delete end certificates (because these are treated after)
            int userCertVecSize = userCertVec.size();
            for (int userCertVecIndex = 0; userCertVecIndex < userCertVecSize; userCertVecIndex++) {
                allSafeBagVec.remove(userCertVec.elementAt(userCertVecIndex));
            }

            // 終端証明書に対し 1つ 1つ チェーンを作る
            // Make one at a time a chain for user certificate.
            for (int userCertVecIndex = 0; userCertVecIndex < userCertVecSize; userCertVecIndex++) {
                PKCS12SafeBag userCert = (PKCS12SafeBag)userCertVec.elementAt(userCertVecIndex);
                
                // 現在の証明書ベクターからチェイン証明書を全て取得する
                // Get all chain certificates from the current certificate vector.
                Vector safeBagVec = getCertsOfChain(userCert, allSafeBagVec, inDecoder);
                PKCS12SafeContents newSafeContents = new PKCS12SafeContents(safeBagVec);
                // 新しいベクターに要素を追加
                // Add element to a new vector
                newCertVec.add(newSafeContents);
                
                // チェイン証明書を、現在の証明書ベクターから削除する
                // チェイン証明書が出現した以降、チェイン証明書は利用しない
                // Delete chain certificate from the current certificate vector
                // Chain certificate was not used after chain certificate appears.
                int safeBagVecSize = safeBagVec.size();
                for (int safeBagVecIndex = 0; safeBagVecIndex < safeBagVecSize; safeBagVecIndex++) {
                    allSafeBagVec.remove(safeBagVec.elementAt(safeBagVecIndex));
                }
            }
            
            // チェーンを作成しなかった残りの証明書は単独として新しいベクタに追加する
            // Additionally add remaining certs to new vector which we had not made chain.
            int allSafeBagVecSize = allSafeBagVec.size();
            for (int allSafeBagVecIndex = 0; allSafeBagVecIndex < allSafeBagVecSize; allSafeBagVecIndex++) {            
                // 新しい SafeContentsを生成
                // Make new SafeContents
                Vector safeBagVec = new Vector(0);
                PKCS12SafeBag safeBag = (PKCS12SafeBag)allSafeBagVec.elementAt(allSafeBagVecIndex);
                safeBagVec.add(safeBag);
                // 新しいベクターに要素を追加
                // Add element to new vector
                PKCS12SafeContents newSafeContents = new PKCS12SafeContents(safeBagVec);
                newCertVec.addElement(newSafeContents);
            }
        }
        return newCertVec;
    }

    /**
     * It retrieves the vector which includes the certificate data 
     * that only end certificate(user certificate).
     * 終端証明書(user証明書、こちらのロジックでは)のみのPKCS12SafeBagを含むベクターを取得する。
     */ 
    private Vector getUserCerts(Vector inAllSafeBagVec, KeyEntry[] inKeyEntries,
            int inKeyEntriesSize, ASN1Decoder inDecoder)
            throws IOException {
        Vector userCertVec = new Vector(0);
        int allSafeBagVecSize = inAllSafeBagVec.size();
        
        // すべての証明書について、秘密鍵との関わりから終端証明書を判定する
        // Judge an end certificate about all certificates based on the relation with the private key
        // (the localKeyId of the certificate matches that of a key entry).
        for (int allSafeBagVecIndex = 0; allSafeBagVecIndex < allSafeBagVecSize; allSafeBagVecIndex++) {
            PKCS12SafeBag safeBag = (PKCS12SafeBag)inAllSafeBagVec.elementAt(allSafeBagVecIndex);

            for (int keyEntriesIndex = 0; keyEntriesIndex < inKeyEntriesSize; keyEntriesIndex++) {
                KeyEntry keyEntry = inKeyEntries[keyEntriesIndex];
                if (isUserCert(safeBag, keyEntry, inDecoder)) {
                    userCertVec.add(safeBag);
                    break;
                }
            }
        }
        return userCertVec;
    }

    /**
     * It will check whether the considered certificate is an end certificate(USER certificate).
     * 入力証明書が終端証明書(user証明書)かどうかを判定する。
     * キーとしてLocal Key Id を使用する
     * LocalKeyId is used as a key.
     * @return "whether the considered certificate is an end certificate" as a result
     * または、不正なデータの場合、IOExceptionを発生させる
     */
    private boolean isUserCert(PKCS12SafeBag inBag, KeyEntry inKeyEntry, ASN1Decoder inDecoder)
            throws IOException {
        ASN1Any value = inBag.getBagValue();
        try {
            PKCS12CertBag certBag = new PKCS12CertBag(value, inDecoder);
            String certId = certBag.getCertId().getOIDString();
            if (!certId.equals(CERTID_X509CERT)) {
                return false;
            }

            // CertValue
            if (value == null || certBag.size() == 0) {
                return false;
            }
        
            // 実際には １つしか存在しない
            // There is only one
            ASN1Any cert = certBag.getCertValue();
            ASN1OctetString obj = new ASN1OctetString(cert, inDecoder);
            byte[] certBuf = obj.getBytes();

            // Attributes
            PKCS12BagAttributes attribute = inBag.getBagAttributes();
            Hashtable table = analyzePKCS12Attribute(attribute, inDecoder); 
                
            // Local Key Id
            byte[] bufLocalKeyId = analyzeLocalKeyId(table);
            if (bufLocalKeyId == null || !Arrays.equals(inKeyEntry.localKeyId, bufLocalKeyId)) {
                return false;
            }

            return true;
        } catch (ASN1DecodingException ex) {
            throw new IOException(ERRMSG_ILLEGAL_CERTBAG_DATA);
        }
    }

    /**
     * It retrieves the vector which includes certificates from end certificate,
     * which end certificate is the user certificate.
     * 終端証明書(user証明書)から、ルート証明書までの証明書を含んだベクターを取得する。
     * 終端証明書はベクターの先頭に存在する
     * The end certificate is put at the top of the vector, followed by its issuers.
     * 見つかった発行者の証明書は inAllSafeBagVec から削除される。
     * Issuer certificates found are removed from inAllSafeBagVec.
     * @param[in] inUserCertSafeBag : the current user certificate
     * @param[in] inAllSafeBagVec : the current certificates vector
     */
    private Vector getCertsOfChain(PKCS12SafeBag inUserCertSafeBag, Vector inAllSafeBagVec,
            ASN1Decoder inDecoder) 
            throws ASN1EncodingException, CertificateException, IOException {
        Vector chainVec = new Vector(0);

        // まず、ユーザ証明書を保存
        // First, save user certificate.
        chainVec.add(inUserCertSafeBag);

        // チェックしたいユーザ証明書から、X509Certificate情報を取得
        // Get X509Certificate information from the user certificate which is wanted to check
        X509Certificate userCert = 
            makeX509CertificateFromPKCS12SafeBag(inUserCertSafeBag, inDecoder);

        // 署名を自分で確認することで、Certificateのチェーンが正しいかを確認する
        // Confirming signature, validate Certificate chain
        byte[] issuer = ((X500PrincipalEx)userCert.getIssuerDN()).getEncoded();
        byte[] subject = ((X500PrincipalEx)userCert.getSubjectDN()).getEncoded();
        if (Arrays.equals(issuer, subject)) {
            // RootCertは無条件でチェーンの戻りにする
            // Root cert is unconditionally returned of the chain
            try {
                ((X509CertificateImpl)userCert) 
                    .verify(userCert.getPublicKey());
                return chainVec;
            } catch (java.security.NoSuchAlgorithmException ex) {
                // RootCertは無条件でチェーンの戻りにする
                // Root cert is unconditionally returned of the chain
                return chainVec;
            } catch (java.security.NoSuchProviderException ex) {
                // RootCertは無条件でチェーンの戻りにする
                // Root cert is unconditionally returned of the chain
                return chainVec;
            } catch (CertificateException ex) {
                // RootCertは無条件でチェーンの戻りにする
                // Root cert is unconditionally returned of the chain
                return chainVec;
            } catch (java.security.InvalidKeyException ex) {
                // 一回目のverifyで Exceptionが出た場合は次の証明書をverifyする
                // The next certificate is verified if exception occurs at the first time
            } catch (java.security.SignatureException ex) {
                // 一回目のverifyで Exceptionが出た場合は次の証明書をverifyする
                // The next certificate is verified if exception occurs at the first time
            }
        }
        
        // 署名を確認する証明書（user証明書の次）
        // Certificate which confirms signature (following user certificate)
        PKCS12SafeBag safeBag = inUserCertSafeBag;
        X509Certificate cert = userCert;
        int size = inAllSafeBagVec.size();
        int index = 0;
        while (index < size) {
            PKCS12SafeBag nextSafeBag = (PKCS12SafeBag)inAllSafeBagVec.elementAt(index++);
            X509Certificate nextCert = 
                makeX509CertificateFromPKCS12SafeBag(nextSafeBag, inDecoder);

            // チェックしたい証明書の発行者の証明書を探す
            // Search the issuer certificate of the certificate being checked
            issuer = ((X500PrincipalEx)cert.getIssuerDN()).getEncoded();
            subject = ((X500PrincipalEx)nextCert.getSubjectDN()).getEncoded();
            if (!Arrays.equals(issuer, subject)) {
                // 次のCertificate
                // Next certificate.
                continue;
            }
            
            // リストのユーザ証明書の上位の証明書を署名確認
            // Verify signature with the issuer certificate in the list
            try {
                ((X509CertificateImpl)cert).verify(nextCert.getPublicKey());

                // 署名確認が成功
                // Signature verification was successful
                chainVec.add(nextSafeBag);
                inAllSafeBagVec.remove(nextSafeBag);
            } catch (java.security.NoSuchAlgorithmException ex) {
                return chainVec;
            } catch (java.security.NoSuchProviderException ex) {
                return chainVec;
            } catch (CertificateException ex) {
                return chainVec;
            } catch (java.security.InvalidKeyException ex) {
                // 次のCertificate
                // Next certificate
                continue;
            } catch (java.security.SignatureException ex) {
                // 次のCertificate
                // Next certificate
                continue;
            }

            // RootCAまで見つかったら終了
            // Terminate when finding Root CA.
            issuer = ((X500PrincipalEx)nextCert.getIssuerDN()).getEncoded();
            subject = ((X500PrincipalEx)nextCert.getSubjectDN()).getEncoded();
            if (Arrays.equals(issuer, subject)) {
                try {
                    ((X509CertificateImpl)nextCert)
                        .verify(nextCert.getPublicKey());
            
                    // 自己署名のルート証明書まで到達したため終了
                    // The self-signed root has been reached
                    return chainVec;
                } catch (java.security.NoSuchAlgorithmException ex) {
                    return chainVec;
                } catch (java.security.NoSuchProviderException ex) {
                    return chainVec;
                } catch (CertificateException ex) {
                    return chainVec;
                } catch (java.security.InvalidKeyException ex) {
                    // 次のCertificate
                    // Next Certificate
                } catch (java.security.SignatureException ex) {
                    // 次のCertificate
                    // Next Certificate
                }
            }

            // 実サイズから先頭に戻って探索を繰り返す
            // Restart the scan over the remaining certificates
            safeBag = nextSafeBag;
            cert = nextCert;
            size = inAllSafeBagVec.size();
            index = 0;
        }
        return chainVec;
    }


    /**
     * It will make the X509Certificate from PKCS12SafeBag.
     * X509Certificate を PKCS12SafeBag から作成する。
     * @param[in] inBag : the PKCS12SafeBag
     * または、証明書情報が不正な場合     CertificateException
     * または、DecodingExceptionが発生     IOException
     */  
    private X509Certificate makeX509CertificateFromPKCS12SafeBag(
            PKCS12SafeBag inBag, ASN1Decoder inDecoder) 
            throws java.security.cert.CertificateException, IOException, ASN1EncodingException {
        ASN1Any value = inBag.getBagValue(); 
        try {
            PKCS12CertBag certBag = new PKCS12CertBag(value, inDecoder);
            String certId = certBag.getCertId().getOIDString();
            if (!certId.equals(CERTID_X509CERT)) {
                // 未サポートの証明書種別
                // Unsupported certificate type
                return null;
            }
        
            // 実際には １つしか存在しない
            // There is only one 
            ASN1Any cert = certBag.getCertValue();
            ASN1OctetString obj = new ASN1OctetString(cert, inDecoder);
            byte[] certBuf = obj.getBytes();

            CertificateFactory cf = CertificateFactory.getInstance("X509");
            ByteArrayInputStream bais = new ByteArrayInputStream(certBuf);
            X509Certificate x509Certificate = (X509Certificate)cf.generateCertificate(bais);
            return x509Certificate;
        } catch (ASN1DecodingException ex) {
            throw new IOException(ERRMSG_ILLEGAL_CERTBAG_DATA);
        }
    }


    /**
     * It checks the SafeBag one after another. It return the combination of a certificate
     * and a key.
     * SafeBagを1つずつ検証しに行く。証明書と鍵の組み合わせを返す。
     * * 証明書のみ          (TYPE_CERT)
     * * 証明書と鍵 のペア   (TYPE_PAIR)
     * * 鍵のみ              (TYPE_KEY)
     * * Only certificate     (TYPE_CERT)
     * * Pair of certificate and key (TYPE_PAIR)
     * * Otherwise            (TYPE_KEY)
     * @param[in] inContents : the PKCS12SafeContents(Certificate)
     */
    private short checkSafeBag(PKCS12SafeContents inContents) {
        boolean certExt = false;
        boolean keyExt = false;

        for (int i = 0; i < inContents.size(); i++) {
            PKCS12SafeBag bag = inContents.getSafeBag(i);
            String bagId = bag.getBagId().getOIDString();

            if (bagId.equals(KEY_BAG)) {
                // KeyBag
                keyExt = true;
            } else if (bagId.equals(PKCS8_SHROUDED_KEY_BAG)) {
                // PKCS8ShroudedKeyBag
                keyExt = true;
            } else if (bagId.equals(CERT_BAG)) {
                // 証明書の解析
                // Certificate analysis
                certExt = true;
            }
            if (certExt && keyExt) {
                return TYPE_PAIR;
            }
        }
        if (certExt) {
            return TYPE_CERT;
        } else {
            return TYPE_KEY;
        }
    }

    /**
     * It analyzes the SafeBag. It requires a safe Bag to contain KeyBag and the
     * corresponding certificate bag.
     * SafeBagの内容の解析を行う。
     * 
     * KeyBag, PKCS8ShroudedKeyBagに記述された鍵を読み込み、その鍵に対する CertBagの証明書をペアとして読込
     * 鍵に対応する証明書が見つかった場合のみエントリを登録する
     * The key entry is registered only when a certificate matching the key is found.
     *
     * keyBag, PKCS8ShroudedKeyBag are always one in a PKCS12SafeContents
     */    
    private void analyzeSafeBag(PKCS12SafeContents inContents, ASN1Decoder inDecoder)
            throws IOException, CertificateException {
        KeyEntry entry = new KeyEntry();
        analyzeKeyBags(inContents, entry, inDecoder);

        if (!analyzeCertBags(inContents, entry, inDecoder)) {
            entry = null;
            return;
        }
    }

    /**
     * It analyzes Key bag          : KeyBag, PKCS8ShroudedKeyBag
     * contents. It analyzes them one after another.
     * KeyBagの内容の解析を行う。
     * 内部には KeyBag, もしくはPKCS8ShroudedKeyBagを保持することができる。
     * SafeBag (SafeBag -> KeyBag)
     * KeyBag, PKCS8ShroudedKeyBagは内部構造の違いはあれ、結局内部のデータは同じ
     * KeyBag, PKCS8ShroudedKeyBag are in different internal structure, but internal data will be same after all.
     * @param[in] inContents : the analyzed key bag
     * @param[in] inEntry : the KeyEntry
     * または、鍵データが不正な場合 IOException
     */
    private void analyzeKeyBags(PKCS12SafeContents inContents, KeyEntry inEntry,
            ASN1Decoder inDecoder) 
            throws IOException {
        // SafeBagに関しての初期設定
        // Initial setting for SafeBag
        fFlgKeyBag = false;

        // 一度に保存できる数は1つのみ
        // Number that can be stored at a time is one.
        for (int i = 0; i < inContents.size(); i++) {
            PKCS12SafeBag bag = inContents.getSafeBag(i);
            String bagId = bag.getBagId().getOIDString();

            if (bagId.equals(KEY_BAG)) {
                // KeyBag
                if (fFlgKeyBag == true) {
                    // 複数のKeyBag、またはPKCS8ShroudedKeyBagはサポートしない
                    // Do not support multiple KeyBag or PKCS8ShroudedKeyBag.
                    throw new IOException(ERRMSG_ILLEGAL_SAFECONTENTS_DATA);
                }
                // フラグON
                // Turn on the flag
                fFlgKeyBag = true;
                analyzeKeyBag(bag, inEntry, inDecoder);
            } else if (bagId.equals(PKCS8_SHROUDED_KEY_BAG)) {
                // PKCS8ShroudedKeyBag
                if (fFlgKeyBag == true) {
                    // 複数のKeyBag、またはPKCS8ShroudedKeyBagはサポートしない
                    // Do not support multiple KeyBag or PKCS8ShroudedKeyBag
                    throw new IOException(ERRMSG_ILLEGAL_SAFECONTENTS_DATA);
                }
                // フラグON
                // Turn on the flag
                fFlgKeyBag = true;
                analyzePKCS8ShroudedKeyBag(bag, inEntry, inDecoder);
            } 
        }
    }
    
    /**
     * It analyzes Certificate Bag
     * contents. It analyzes them one after another.
     * CertBagの内容の解析を行う。
     * 鍵の localKeyId に一致する証明書を終端証明書とし、残りの証明書とでチェーンを作成して
     * entry をキーストアに登録する。
     * The certificate whose localKeyId matches the key is the end certificate; a chain is
     * made with the other certificates and the entry is registered in the key store.
     *
     * @param[in] inContents : the analyzed certificate bag
     * @param[in] inEntry : the KeyEntry
     * @return true if the entry was registered
     * または、不正な証明書の場合、CertificateException
     * または、証明書データが不正な場合  IOException
     */
    private boolean analyzeCertBags(PKCS12SafeContents inContents, KeyEntry inEntry,
            ASN1Decoder inDecoder) 
            throws IOException, CertificateException {
        // チェーン用の証明書を内部保存
        // Store chain certificates internally
        Vector vec = new Vector(0);
        byte[] userCert = null;

        for (int i = 0; i < inContents.size(); i++) {
            PKCS12SafeBag bag = inContents.getSafeBag(i);
            String bagId = bag.getBagId().getOIDString();

            if (bagId.equals(CERT_BAG)) {
                // 証明書の解析
                // Certificate analysis
                byte[] outBuf = analyzeCert(bag, inEntry, vec, inDecoder);
                if (userCert == null && outBuf != null) {
                    userCert = outBuf;
                } else if (userCert != null && outBuf != null) {
                    // 既にある
                    // It already exists.
                    throw new IOException(ERRMSG_ILLEGAL_LOCALKEYID_EXSIT_SAME_DATA);
                }
            }
        } 

        // chainList から userCertを判断
        // Judge user certificate from chain List
        if (userCert == null) {
            // 鍵に対応する証明書なし
            // No certificate matching the key.
            return false;
        }

        byte[][] certBuf = new byte[vec.size()][];
        for (int i = 0; i < vec.size(); i++) {
            certBuf[i]  = (byte[])vec.elementAt(i);
        }
        
        Certificate[] cert = null;
        try {
            cert = CertificateUtil.sortCertificates(userCert, certBuf);
        } catch (CertificateException ex) {
            throw new CertificateException(ERRMSG_ILLEGAL_CERT_DATA);
        }

        inEntry.chain = cert;
        inEntry.date = new Date();

        // 保存エントリの名前を保存
        // friendly-name が無いか既に使われている場合、番号の別名を割り当てる
        // Save the name of a saved entry
        // If the friendly-name is empty or already used, a numbered alias is assigned
        String alias = "";
        if (inEntry.friendlyName.length() == 0 
                || engineContainsAlias(inEntry.friendlyName.toLowerCase())) {
            alias = getAlias().toLowerCase();
        } else {
            alias = inEntry.friendlyName.toLowerCase();
        }
        synchronized (fEntries) {
            fEntries.put(alias, inEntry);
        }

        return true;
    }

    /**
     * It analyzes a Certificate Bag.
     * CertBagの内容の解析を行う。
     * - localKeyId が KeyEntry と一致する場合、証明書を返し、必要なら friendly-name を設定
     * - 一致しない場合、チェーン用としてベクターに証明書をセット
     * - If localKeyId matches the KeyEntry, the certificate is returned and the
     *   friendly-name set if needed
     * - Otherwise the certificate is added to the vector for the chain
     *
     * @param[in] inBag : the certificate bag
     * @param[in] inEntry : the KeyEntry
     * @param[in] inVec : the Vector
     * @param[in] inDecoder : the ASN1BERDecoder for decode
     * または、不正な証明書の場合  IOException
     */
    private byte[] analyzeCert(PKCS12SafeBag inBag, KeyEntry inEntry, Vector inVec, ASN1Decoder inDecoder) 
            throws IOException {
        ASN1Any value = inBag.getBagValue();

        try {
            PKCS12CertBag certBag = new PKCS12CertBag(value, inDecoder);
            String certId = certBag.getCertId().getOIDString();
            if (!certId.equals(CERTID_X509CERT)) {
                // サポートなし
                // Support is not available
                return null;
            }

            // CertValue
            if (value == null || certBag.size() == 0) {
                // エラー（不正な証明書）
                // Error(Illegal certificate)
                throw new IOException(ERRMSG_ILLEGAL_CERT_DATA);
            }

            // 実際には １つしか存在しない
            // There is only one
            ASN1Any cert = certBag.getCertValue();
            ASN1OctetString obj = new ASN1OctetString(cert, inDecoder);
            byte[] certBuf = obj.getBytes();
            
            // Attributes
            PKCS12BagAttributes attribute = inBag.getBagAttributes();
            Hashtable table = analyzePKCS12Attribute(attribute, inDecoder); 
            String strFriendlyName = analyzeFrindlyName(table);
            byte[] bufLocalKeyId = analyzeLocalKeyId(table);

            if (bufLocalKeyId == null 
                    || !Arrays.equals(inEntry.localKeyId, bufLocalKeyId)) {
                // チェーン用として保存する（localkeyId で区別）
                // Keep for the chain (distinguished by localkeyId)
                inVec.addElement(certBuf);
                return null;
            }

            // Key と一致
            if (inEntry.friendlyName.length() == 0 
                    && (strFriendlyName != null && strFriendlyName.length() != 0)) {
                inEntry.friendlyName = strFriendlyName;
            }

            return certBuf;
        } catch (ASN1DecodingException ex) {
            throw new IOException(ERRMSG_ILLEGAL_CERTBAG_DATA);
        } 
    }     

    /**
     * It analyzes Certificate Bag contents and stores it as a trusted certificate.
     *
     * CertBagの内容の解析を行い、信頼できる証明書として保存する。
     * 別名は FriendlyName を使用し、無いか既に使われている場合は番号の別名とする。
     * The alias is the FriendlyName, or a numbered alias if it is empty or already used.
     * @param[in] inBag : the certificate bag
     * @param[in] inDecoder : the ASN1BERDecoder for decode
     * または、不正な証明書の場合、CertificateException
     */    
    private void analyzeCertBag(PKCS12SafeBag inBag, ASN1Decoder inDecoder)
            throws IOException, CertificateException {
        ASN1Any value = inBag.getBagValue();
        try {
            PKCS12CertBag certBag = new PKCS12CertBag(value, inDecoder);
            String certId = certBag.getCertId().getOIDString();
            if (!certId.equals(CERTID_X509CERT)) {
                // サポートなし
                // support is not available
                return;
            }

            // 実際には １つしか存在しない
            // There is only one element
            ASN1Any cert = certBag.getCertValue();
            ASN1OctetString obj = new ASN1OctetString(cert, inDecoder);
            byte[] certBuf = obj.getBytes();

            // Attributes
            PKCS12BagAttributes attribute = inBag.getBagAttributes();
            Hashtable table = analyzePKCS12Attribute(attribute, inDecoder);
            // ここで FriendlyName 解析
            // FriendlyName analysis
            String strFriendlyName = analyzeFrindlyName(table);

            TrustedCertificateEntry entry = new TrustedCertificateEntry();
            entry.date = new Date();
            Certificate[] certArr = null;
            try {
                certArr = CertificateUtil.sortCertificates(certBuf, (byte[][]) null);
            } catch (CertificateException ex) {
                throw new CertificateException(ERRMSG_ILLEGAL_CERT_DATA);
            }
            entry.cert = certArr[0];
            entry.friendlyName = strFriendlyName;

            // 保存エントリの名前を保存
            // * FriendlyName がある場合、その名前
            // * 無い場合、または既に使われている場合、番号の別名
            String alias = "";
            if (entry.friendlyName == null 
                    || entry.friendlyName.length() == 0 
                    || engineContainsAlias(entry.friendlyName.toLowerCase())) {
                alias = getAlias().toLowerCase();
            } else {
                alias = entry.friendlyName.toLowerCase();
            }
            synchronized(fEntries) {
                fEntries.put(alias.toLowerCase(), entry);
            }
        } catch (ASN1DecodingException ex) {
            throw new IOException(ERRMSG_ILLEGAL_CERTBAG_DATA);
        }
    }

    /**
     * It analyzes Key Bag data.
     * KeyBagの内容の解析を行う。
     * KeyEntryの基本鍵情報格納
     * 証明書等は KeyEntry を解析後に格納される。
     * Base key information storage of KeyEntry.
     * Certificates are stored after the KeyEntry has been analyzed.
     *
     * KeyBag, PKCS8ShroudedKeyBag は　1種類しか入れないものとする。
     * KeyBag, PKCS8ShroudedKeyBag can contain only 1 type.
     * @param[in] inBag
     * @param[in] inEntry
     * @param[in] inDecoder
     * または、無効な署名アルゴリズムが使用されているなど、データが不正な場合     IOException
     */    
    private void analyzeKeyBag(PKCS12SafeBag inBag, KeyEntry inEntry,
            ASN1Decoder inDecoder) 
            throws IOException {
        // 鍵が復元できることを確認し、内部管理Entry に格納
        // Check that the key can be restored and store it in the entry
        ASN1Any value = inBag.getBagValue();
        try {
            PKCS12KeyBag keyBag = new PKCS12KeyBag(value);
            try {
                makeKeyFromKeyBag(keyBag);
            } catch (NoSuchAlgorithmException ex) {
                throw new IOException(ERRMSG_ILLEGAL_KEY_DATA);
            } catch (InvalidKeySpecException ex) {
                throw new IOException(ERRMSG_ILLEGAL_KEY_DATA);
            } catch (ASN1EncodingException ex) {
                throw new IOException(ERRMSG_ILLEGAL_KEY_DATA);
            }
            byte[] keyBagBuf = null;
            synchronized (keyBag) {
                keyBagBuf = keyBag.encode(new ASN1BEREncoder());
            }
            inEntry.privateKey = keyBagBuf;

            PKCS12BagAttributes attribute = inBag.getBagAttributes();
            Hashtable table = analyzePKCS12Attribute(attribute, inDecoder);
            
            // 必要な情報は、ここで解析して保存
            // Necessary information is analyzed and saved here
            String strFriendlyName = analyzeFrindlyName(table);
            byte[] bufLocalKeyId = analyzeLocalKeyId(table);

            if (bufLocalKeyId != null 
                    && checkLocalKeyIdExistence(bufLocalKeyId)) {
                // すでに localKeyId が存在する場合、エラーとする
                // If localKeyId exists already, it shall be regarded as an error
                throw new IOException(ERRMSG_ILLEGAL_LOCALKEYID_EXSIT_SAME_DATA);
            }

            inEntry.localKeyId = bufLocalKeyId;
            inEntry.friendlyName = strFriendlyName;
        } catch (ASN1DecodingException ex) {
            throw new IOException(ERRMSG_ILLEGAL_KEYBAG_DATA);
        } catch (ASN1EncodingException ex) {
            throw new IOException(ERRMSG_ILLEGAL_KEYBAG_DATA);
        }
    }
    
    /**
     * It analyzes PKCS8ShroudedKeyBag data.
     * PKCS8ShroudedKeyBagの内容の解析を行う。
     * 暗号化されたまま保存し、アルゴリズムとPBEパラメータのみを確認する。
     * The key is stored still encrypted; only the algorithm and the PBE parameters are checked.
     */    
    private void analyzePKCS8ShroudedKeyBag(PKCS12SafeBag inBag, KeyEntry inEntry,
            ASN1Decoder inDecoder) 
            throws IOException {
        // アルゴリズムと鍵のセットを取得し、内部管理Entry に格納
        // 実際には復号はしないため、PrivateKey に変換できるかまでは確認しない
        // The key is not decrypted here, so it is not checked that it converts to a PrivateKey.
        ASN1Any value = inBag.getBagValue(); 
        ASN1Sequence seq = null;
        PKCS12PKCS8ShroudedKeyBag pKCS8KeyBag;

        try {
            seq = new ASN1Sequence(value, inDecoder);
            pKCS8KeyBag = null;
        } catch (ASN1DecodingException ex) {
            throw new IOException(ERRMSG_ILLEGAL_KEY_DATA);
        }

        try { 
            pKCS8KeyBag = new PKCS12PKCS8ShroudedKeyBag(value);
        } catch (ASN1DecodingException ex) {
            throw new IOException(ERRMSG_ILLEGAL_SHROUDEDKEYBAG_DATA);
        }

        checkPKCS8ShroudedKeyBag(pKCS8KeyBag);

        try {

          synchronized(pKCS8KeyBag) {
              inEntry.privateKey = pKCS8KeyBag.encode(new ASN1BEREncoder());
          }

          PKCS12BagAttributes attribute = inBag.getBagAttributes();
          Hashtable table = analyzePKCS12Attribute(attribute, inDecoder); 
            
          // 必要な情報は、ここで解析して保存
          // Necessary information is analyzed and saved here
          String strFriendlyName = analyzeFrindlyName(table);
          byte[] bufLocalKeyId = analyzeLocalKeyId(table);
          if (bufLocalKeyId != null && checkLocalKeyIdExistence(bufLocalKeyId)) {
              // すでに localKeyId が存在する場合、エラーとする
              // If localKeyId exists already, it shall be regarded as an error
              throw new IOException(ERRMSG_ILLEGAL_LOCALKEYID_EXSIT_SAME_DATA);
          }
          inEntry.localKeyId = bufLocalKeyId;
          inEntry.friendlyName = strFriendlyName;
        } catch (ASN1EncodingException ex) {
            throw new IOException(ERRMSG_ILLEGAL_SHROUDEDKEYBAG_DATA);
        }
    }

    /**
     * It analyzes the data of PKCS#12Attribute.
     * PKCS12Attributeのデータの解析を行う。
     * @param[in] inAtribute : the data of PKCS#12Attribute
     * @param[in] inDecoder : the ASN1BERDecoder for decode
     * または、PKCS12Attribute部分が不正な場合     IOException
     */
    private Hashtable analyzePKCS12Attribute(PKCS12BagAttributes inAtribute,
            ASN1Decoder inDecoder) 
            throws IOException {
        // 属性コンテナ
        // Attribute container
        int flgFriendlyName = 0;
        int flgLocalKeyId = 0;        
        
        Hashtable table = new Hashtable();

        // Attributesから任意の属性を取り出す
        // Take out any attribute from Attributes.
        if (inAtribute == null 
                || inAtribute.size() == 0) {
            return table;
        }

        for (int i = 0; i < inAtribute.size(); i++) {
            PKCS12Attribute attr = inAtribute.getAttribute(i);
            String oid = attr.getAttrId().getOIDString();
            ASN1SetOf value = attr.getAttrValues();

            if (oid.equals(ATTRID_FRIENDLYNAME)) {
                if (flgFriendlyName == 1) {
                    throw new IOException(ERRMSG_ILLEGAL_PKCS12_ATTRIBUTE_DATA);
                }   
            } else if (oid.equals(ATTRID_LOCALKEYID)) {
                if (flgLocalKeyId == 1) {
                    throw new IOException(ERRMSG_ILLEGAL_PKCS12_ATTRIBUTE_DATA);
                }   
            }
            
            // SetOfの解析
            // Analysing SetOf
            for (int k = 0; k < value.size(); k++) {
                ASN1Object obj = value.elementAt(k);
                try {
                    if (oid.equals(ATTRID_FRIENDLYNAME)) {
                        if (flgFriendlyName == 1) {
                            // 複数ある場合最初だけ
                            // If there are multiple, first one only
                            continue;
                        }
                        flgFriendlyName = 1;
                   
                        //BMPString としてとりだしてみる
                        // Try to take it out as BMPString
                        ASN1BMPString bmp = new ASN1BMPString(obj, inDecoder);
                        PKCS9FriendlyName friendlyName 
                            = new PKCS9FriendlyName(bmp, inDecoder);
                        // 末尾の終端文字を削除する
                        // Remove a trailing terminating character
                        String name = removeTerminusCharacter(friendlyName);
                        table.put(TYPE_FRIENDLYNAME, name);
                    } else if (oid.equals(ATTRID_LOCALKEYID)) {
                        if (flgLocalKeyId == 1) {
                            // 複数ある場合最初だけ
                            // If there are multiple, first one only
                            continue;
                        }
                        flgLocalKeyId = 1;

                        // キーの比較があるので、バイト配列にする
                        // (There is comparison of the key, so it is made a byte array)
                        new ASN1OctetString(obj, inDecoder);
                        PKCS9LocalKeyId localKeyId = new PKCS9LocalKeyId(obj, inDecoder);
                        byte[] bufLocal = localKeyId.getBytes();
                        table.put(TYPE_LOCALKEYID, bufLocal);
                    }
                } catch (ASN1DecodingException ex) {
                    throw new IOException(ERRMSG_ILLEGAL_PKCS12_ATTRIBUTE_DATA);
                } catch (ASN1EncodingException ex) {
                    throw new IOException(ERRMSG_ILLEGAL_PKCS12_ATTRIBUTE_DATA);
                }
            }
        }
        return table;
    }


    /**
     * Returns the alias name which does not overlap with current alias.
     * It will return "1" for a first call.
     * If "1" is already used, it will return "2".
     * And so forth, numbers are always in ascending order.
     * @return the alias name
     */
    private String getAlias() {
        int count = 1;

        while (true) {
            String str = String.valueOf(count);
            if (!fEntries.containsKey(str)) {
                break;
            }
            count++;
        }       

        return  String.valueOf(count);
    }

    /**
     * It makes a PKCS8ShroudedKeyBag.
     * PKCS8ShroudedKeyBagを作る。
     * @param[in] inKey : PKCS8EncodedKeySpec (a private key)
     * @param[in] inPass : the password is used to make
     */
    private PKCS12PKCS8ShroudedKeyBag makePKCS8ShroudedKeyBag(PKCS8EncodedKeySpec inKey, char[] inPass)
            throws PKCS12CipherException, ASN1DecodingException, NoSuchAlgorithmException {
        byte[] contentBuf = inKey.getEncoded();

        PKCS12PbeWithSHAAnd3KeyTripleDESCBCCipher cipher 
            = new PKCS12PbeWithSHAAnd3KeyTripleDESCBCCipher();
        String strPass = String.valueOf(inPass);
        PKCS12Password password = null;
        try {
            password = new PKCS12Password(strPass); 
        } catch (java.io.UnsupportedEncodingException ex) {
            throw new PKCS12CipherException(ERRMSG_ENCRYPT_FAILURE);
        }
        PKCS12PbeParams pbeParams = makePbeParams();
        cipher.init(ENCRYPT_MODE, password, pbeParams);

        byte[] outBuf = new byte[cipher.getOutputSize(contentBuf.length)]; 
        int len = 0;

        try {
          len = cipher.doFinal(contentBuf,
                   0,
                   contentBuf.length, 
                   outBuf, 
                   0);
        } catch (PKCS12CipherException ex) {
          throw new PKCS12CipherException(ERRMSG_ENCRYPT_FAILURE);
        }

        // 暗号化データをEncryptedData情報に入れる
        // Encrypted data is put into the EncryptedData.
        byte[] decodeBuf = new byte[len];
        System.arraycopy(outBuf, 0, decodeBuf, 0, len);
        ASN1OctetString oct = new ASN1OctetString(outBuf);

        // OIDは3TripleDESだけ使用可能
        // OID can use only 3TripleDES.
        ASN1ObjectIdentifier id = new ASN1ObjectIdentifier(PBE_WITH_SHA_AND_3_KEYTRIPLE_DES_CBC);

        PKCS12PKCS8ShroudedKeyBag key 
            = new PKCS12PKCS8ShroudedKeyBag(oct, id, pbeParams);
        return key;
    }

    /**
     * It will make PBE parameters with a random salt.
     * 乱数のsaltでPBEパラメータを作る。
     * @throws NoSuchAlgorithmException 乱数アルゴリズムがない場合
     */
    private PKCS12PbeParams makePbeParams() 
            throws NoSuchAlgorithmException {
        ASN1Integer iterations = new ASN1Integer(DEFAULT_ITERATIONS);

        // PKCS12PbeParamsのインスタンス生成
        SecureRandom random = SecureRandom.getInstance(DEFAULT_ALG_RANDOM);

        // 40byte分のデータを得る
        // Get the data of 40byte.
        byte[] saltBuf = new byte[DEFAULT_RANDOM_LENGTH_40];
        random.nextBytes(saltBuf);
        ASN1OctetString salt = new ASN1OctetString(saltBuf);

        PKCS12PbeParams pbeParams = null;
        pbeParams = new PKCS12PbeParams(salt, iterations);
        return pbeParams;
    }

    /**
     * It will make a Key.
     * Key を作る。
     * @param[in] inKeyBag : PKCS12KeyBag
     */
    private Key makeKeyFromKeyBag(PKCS12KeyBag inKeyBag)
            throws java.security.NoSuchAlgorithmException, 
            java.security.spec.InvalidKeySpecException,
            ASN1EncodingException {
        String alg = inKeyBag.getPrivateKeyAlgorithm().getAlgorithm().getOIDString();

        byte[] keyBagBuff = null;
        synchronized (inKeyBag) {
            keyBagBuff = inKeyBag.encode(new ASN1BEREncoder());
        }

        // 鍵のインスタンス生成を行う
        // Key instance will be made
        PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(keyBagBuff);
        KeyFactory factory = KeyFactory.getInstance(alg);
        Key key = factory.generatePrivate(spec);

        // RSA, DSA, DH 以外の鍵は不可
        // Only RSA, DSA and DH keys are allowed
        String algName = key.getAlgorithm();
        if (!(algName.equalsIgnoreCase(ALG_NAME_RSA) 
                || algName.equalsIgnoreCase(ALG_NAME_DSA) 
                || algName.equalsIgnoreCase(ALG_NAME_DH))) {
            throw new InvalidKeySpecException(ERRMSG_ILLEGAL_KEY_ALG);
        }

        return key;
    }

    /**
     * It will make a Key from PKCS8ShroudedKeyBag.
     * PKCS8ShroudedKeyBagからKeyを作る。
     * @param[in] inKeyBag : the PKCS12PKCS8ShroudedKeyBag
     * @param[in] inPass : the password is used to make
     */
    private Key makeKeyFromPKCS8ShroudedKeyBag(PKCS12PKCS8ShroudedKeyBag inKeyBag, char[] inPass)
            throws IOException, ASN1DecodingException, NoSuchAlgorithmException, 
            java.security.spec.InvalidKeySpecException, ASN1EncodingException {
        String algOid = inKeyBag.getPrivateKeyAlgorithmOID().getOIDString();
        byte[] param = inKeyBag.getPrivateKeyParameters();

        ASN1DERDecoder decoder = new ASN1DERDecoder();
        ASN1Any inParam = new ASN1Any(param, decoder);
        if (param == null || inParam.equals(new ASN1Null())) {
            throw new IOException(ERRMSG_PBE_PARAM_LACK);
        }

        String strPass = String.valueOf(inPass);
        PKCS12Password password = new PKCS12Password(strPass);
        byte[] data = inKeyBag.getEncryptedData().getBytes();
        byte[] outBuf = decryptData(algOid, inParam, password, data, decoder);
        PKCS12KeyBag keyBag  = new PKCS12KeyBag(outBuf);

        return makeKeyFromKeyBag(keyBag);
    }


    /**
     * It checks a PKCS8ShroudedKeyBag.
     * PKCS8ShroudedKeyBagのチェックを行う。
     * Checked with AlgorithmIdentifiers and PKCS12PbeParams.
     * AlgorithmIdentifiers と PKCS12PbeParams にてチェックを行う。
     * チェックする項目
     * 1. PBE アルゴリズム対応のものか（セットされているOID が対応してるか？）
     * 2. PBE パラメータは正しい物か（NULLでないか）
     * 2.1  saltなどが不正か（PKCS12PbeParams の読み込み成功か）
     * 2.2  Iteration Count が不正か
     * Items of being checked
     * 1. Does it support PBE algorithm? (Does the set OID supported?)
     * 2. Is PBE parameter correct? (It is not NULL?)
     * 2.1 Are salt etc. Correct? Successful reading PKCS12PbeParams
     * 2.2 Is Iteration Count wrong?
     * @param[in] inKeyBag : the PKCS12PKCS8ShroudedKeyBag
     */
    private void checkPKCS8ShroudedKeyBag(PKCS12PKCS8ShroudedKeyBag inKeyBag)
            throws IOException {
        String algOid = inKeyBag.getPrivateKeyAlgorithmOID().getOIDString();

        // 1.アルゴリズム、OIDチェック
        // 1. Algorithm OID check against the supported PBE algorithms
        boolean flg = false;
        String[] algArr = {
                PBE_WITH_SHA_AND_128_BIT_RC4, PBE_WITH_SHA_AND_40_BIT_RC4, 
                PBE_WITH_SHA_AND_3_KEYTRIPLE_DES_CBC, PBE_WITH_SHA_AND_2_KEYTRIPLE_DES_CBC, 
                PBE_WITH_SHA_AND_128_BIT_RC2_CBC, PBE_WITH_SHA_AND_40_BIT_RC2_CBC,
                PBE_WITH_SHA_AND_MISTY1_CBC
            };

        for (int i = 0; i < algArr.length; i++) {
            if (algOid.equals(algArr[i])) {
                flg = true;
                break;
            }
        }

        if (!flg) {
            throw new IOException(ERRMSG_ILLEGAL_PBE_ALG);
        }
        
        // 2.データ長があるか
        // PBEパラメータは絶対に必要
        // 2. if there is data length.
        // The PBE parameter is absolutely necessary.

        byte[] param = inKeyBag.getPrivateKeyParameters();
        if (param == null) {
            throw new IOException(ERRMSG_PBE_PARAM_LACK);
        }

        // 2.1 読み込みチェック
        try {
            ASN1Any any = new ASN1Any(
                param, new ASN1BERDecoder());
            if (any.equals(new ASN1Null())) {
                throw new IOException(ERRMSG_PBE_PARAM_LACK);
            }
        } catch (ASN1DecodingException ex) {
            throw new IOException(ERRMSG_PBE_PARAM_LACK);
        }

        // 3.PBEパラメータの確認
        // 3. Decode the PBE parameters
        PKCS12PbeParams pbeParams = null;
        try {
            pbeParams = new PKCS12PbeParams(param, new ASN1BERDecoder());
        } catch (ASN1DecodingException ex) {
            throw new IOException(ERRMSG_ILLEGAL_PBE_PARAM);
        }

        // Iteration数をチェックする
        // Check Iteration count
        ASN1Integer iterations = pbeParams.getIterationCount();
        checkIterations(iterations, MODE_ITERATIONS_PBE);
    }
    
    /**
     * It decrypts EncryptedData.
     * EncryptedData を復号する。
     * @param[in] inAlgOid : the OID of algorithm
     * @param[in] inParam : the parameters corresponding to algorithm
     * @param[in] inPass : the password is used to recover the key
     * @param[in] inData : the encrypted data
     * @param[in] inDecoder : the ASN1BERDecoder for decode
     */
    private byte[] decryptData(String inAlgOid, 
            ASN1Any inParam, PKCS12Password inPass, byte[] inData,
            ASN1Decoder inDecoder) 
            throws IOException, PKCS12CipherException {
        // アルゴリズムのOIDに対応する暗号を選択
        // Select the cipher corresponding to the algorithm OID.
        PKCS12Cipher cipher = null;

        // アルゴリズム部チェック
        // Check the algorithm part
        if (inAlgOid.equals(PBE_WITH_SHA_AND_128_BIT_RC4)) {
            // RC4(128bit)
            cipher  = new PKCS12PbeWithSHAAnd128BitRC4Cipher();
        } else if (inAlgOid.equals(PBE_WITH_SHA_AND_40_BIT_RC4)) {
            // RC4(40bit)
            cipher  = new PKCS12PbeWithSHAAnd40BitRC4Cipher();
        } else if (inAlgOid.equals(PBE_WITH_SHA_AND_3_KEYTRIPLE_DES_CBC)) {
            // 3TripleDES
            cipher  = new PKCS12PbeWithSHAAnd3KeyTripleDESCBCCipher();
        } else if (inAlgOid.equals(PBE_WITH_SHA_AND_2_KEYTRIPLE_DES_CBC)) {
            // 2TripleDES
            cipher  = new PKCS12PbeWithSHAAnd2KeyTripleDESCBCCipher();
        } else if (inAlgOid.equals(PBE_WITH_SHA_AND_128_BIT_RC2_CBC)) {
            // RC2(128bit)
            cipher  = new PKCS12PbeWithSHAAnd128BitRC2CBCCipher();
        } else if (inAlgOid.equals(PBE_WITH_SHA_AND_40_BIT_RC2_CBC)) {
            // RC2(40bit)
            cipher  = new PKCS12PbeWithSHAAnd40BitRC2CBCCipher();
        } else if (inAlgOid.equals(PBE_WITH_SHA_AND_MISTY1_CBC)) {
            // MISTY1
            cipher  = new PKCS12PbeWithSHAAndMISTY1CBCCipher();
        } else {
            // サポート外のアルゴリズム
            // Unsupported algorithms
            throw new IOException(ERRMSG_ILLEGAL_PBE_ALG);
        }

        // PBE パラメータデータチェック
        // PBE parameter data checking
        // PBEパラメータなしの場合、復号不可能,例外を発生させる
        // Non-decrypted when there is no PBE parameter, the exception will occur.
        if (inParam == null || inParam.equals(new ASN1Null())) {
            throw new IOException(ERRMSG_PBE_PARAM_LACK);
        }

        PKCS12PbeParams pbeParams = null;
        try {
            pbeParams = new PKCS12PbeParams(inParam, inDecoder);
        } catch (ASN1DecodingException ex) {
            throw new IOException(ERRMSG_ILLEGAL_PBE_PARAM);
        }

        // Iteration数をチェックする
        // Check Iteration count
        // PBEパラメータ不正の場合に例外を発生
        // Illegal PBE parameter will generate an exception.
        ASN1Integer iterations = pbeParams.getIterationCount();
        checkIterations(iterations, MODE_ITERATIONS_PBE);

        cipher.init(DECRYPT_MODE, inPass, pbeParams);
        byte[]  outBuf = new byte[cipher.getOutputSize(inData.length)]; 

        int len = 0;
        try {
            len = cipher.doFinal(inData, 0, inData.length, outBuf, 0);
        } catch (PKCS12CipherException ex) {
            // 不正なデータの場合(Paddingが合わない場合)
            // In the case of illegal data (when we don't suit padding)
            throw new PKCS12CipherException(ERRMSG_DECRYPTO_FAILURE);
        }

        // 復号した長さだけ取り出す
        // Take out only the decrypted length
        byte[] decodeBuf = new byte[len];
        System.arraycopy(outBuf, 0, decodeBuf, 0, len);
        return decodeBuf;
    }
    
    /**
     * It will clarify whether a KeyBag is KeyBag or PKCS8ShroudedKeyBag.
     * KeyBag か PKCS8ShroudedKeyBag かを判別する。
     * 要素数が2のSEQUENCEはPKCS8ShroudedKeyBag、それ以外はKeyBagとする。
     * A SEQUENCE of two elements is a PKCS8ShroudedKeyBag; otherwise it is a KeyBag.
     *
     * @param[in] inBuf : the encoded data
     * @throws ASN1DecodingException デコードに失敗した場合
     */
    private short checkKeyBagClass(byte[] inBuf) 
            throws ASN1DecodingException {
        ASN1Sequence seq = new ASN1Sequence(inBuf, new ASN1DERDecoder());
        if (seq.size() == 2) {
            // PKCS8ShroudedKeyBag
            return TYPE_SHROUDED_KEYBAG;
        } else {
            // KeyBag
            return TYPE_KEYBAG;
        }
    }

    /**
     * It will make a key SafeContents.
     * 鍵のSafeContentsの作成を行う。
     * @param[in] inKey : Key
     * @param[in] inUserCert : Certificate
     * @param[in] inFriendlyName : the friendly name
     * @param[in] inPass : the password is used to make
     */
    private PKCS12SafeContents makeKeySafeContents(byte[] inKey, Certificate inUserCert, 
            String inFriendlyName, char[] inPass)
            throws ASN1DecodingException, java.security.NoSuchAlgorithmException,
            CertificateException {
        ASN1BERDecoder decoder = new ASN1BERDecoder();

        // 入力した秘密鍵が PKCS8ShroudedKeyBag化判定を行い、変換を行う
        // KeyBagの場合は暗号化して変換する
        // Whether the entered key is in PKCS#8ShroudedKeyBag or not is judged;
        // a KeyBag is encrypted and converted.
        PKCS12PKCS8ShroudedKeyBag info = null;

        if (checkKeyBagClass(inKey) == TYPE_KEYBAG) {
            // enc(PKCS8ShroudedKeyBag) 化
            // enc(PKCS8ShroudedKeyBag)
            PKCS12PbeWithSHAAnd3KeyTripleDESCBCCipher cipher 
                = new PKCS12PbeWithSHAAnd3KeyTripleDESCBCCipher();
            String strPass = String.valueOf(inPass);
            PKCS12Password password = null;
            try {
                password = new PKCS12Password(strPass); 
            } catch (java.io.UnsupportedEncodingException ex) {
                throw new PKCS12CipherException(ERRMSG_ENCRYPT_FAILURE);
            }
            PKCS12PbeParams pbeParams = makePbeParams();
            cipher.init(ENCRYPT_MODE, password, pbeParams);

            byte[] contentBuf = inKey;
            byte[] outBuf = new byte[cipher.getOutputSize(contentBuf.length)]; 
            int len = 0;

            try {
                len = cipher.doFinal(contentBuf, 0, contentBuf.length, outBuf, 0);
            } catch (PKCS12CipherException ex) {
                throw new PKCS12CipherException(ERRMSG_ENCRYPT_FAILURE);
            }

            // 暗号化データをEncryptedData情報に入れる
            // Encrypted data -> EncryptedData information is entered
            byte[] decodeBuf = new byte[len];
            System.arraycopy(outBuf, 0, decodeBuf, 0, len);

            ASN1OctetString oct = new ASN1OctetString(decodeBuf);
            // OIDは3TripleDESだけ使用可能
            // OID can be used only for 3TripleDES.
            ASN1ObjectIdentifier alg 
                = new ASN1ObjectIdentifier(PBE_WITH_SHA_AND_3_KEYTRIPLE_DES_CBC);
            info = new PKCS12PKCS8ShroudedKeyBag(oct, alg, pbeParams);
        } else {
            // 既にPKCS8ShroudedKeyBagのため、そのまま使う
            // Already a PKCS8ShroudedKeyBag: used as it is.
            info = new PKCS12PKCS8ShroudedKeyBag(inKey);
        } 

        // 属性の作成
        // 属性は Friendly-Name と localKeyId の保存
        // Friendly-Name, localKeyId is saved
        Vector bagVec = new Vector(0);
        if (inFriendlyName != null) {
            ASN1ObjectIdentifier attrId 
                = new ASN1ObjectIdentifier(ATTRID_FRIENDLYNAME);
            PKCS9FriendlyName name = null;
            try {
                name = new PKCS9FriendlyName(inFriendlyName);
            } catch (java.io.UnsupportedEncodingException ex) {
                throw new PKCS12CipherException(ERRMSG_ENCRYPT_FAILURE);
            }
            ASN1SetOf setOf = new ASN1SetOf();
            setOf.addElement(name);
            PKCS12Attribute attr
                = new PKCS12Attribute(attrId, setOf);
            bagVec.addElement(attr);
        }

        // Local Key Id は証明書のSHA1から作成する
        // Local Key Id is the SHA1 of the certificate
        MessageDigest digest;
        digest = MessageDigest.getInstance(DEFAULT_DIGEST_ALG);
        digest.update(inUserCert.getEncoded());
        byte[] hash = digest.digest();
        
        ASN1ObjectIdentifier attrId = new ASN1ObjectIdentifier(ATTRID_LOCALKEYID);
        ASN1OctetString oct = new ASN1OctetString(hash);
        PKCS9LocalKeyId id = new PKCS9LocalKeyId(oct, decoder);
        ASN1SetOf setOf = new ASN1SetOf();
        setOf.addElement(id);
        PKCS12Attribute attr = new PKCS12Attribute(attrId, setOf);
        bagVec.addElement(attr);
        // 属性情報の作成
        // The attribute information is made.
        PKCS12BagAttributes bagAtt = new PKCS12BagAttributes(bagVec);

        // PKCS8ShroudedKeyBag として SafeBag を作成
        // The SafeBag is made as a PKCS8ShroudedKeyBag.
        ASN1ObjectIdentifier bagId = new ASN1ObjectIdentifier(PKCS8_SHROUDED_KEY_BAG);
        PKCS12SafeBag bag = new PKCS12SafeBag(bagId, info, bagAtt);

        Vector vec = new Vector(0);
        vec.addElement(bag);

        PKCS12SafeContents contents = new PKCS12SafeContents(vec);
        return contents;
    }

    /**
     * It will make a SafeContents.
     * SafeContentsの作成を行う。
     * @param[in] inChain : the Certificate chain
     * @param[in] friendlyName : the friendly name
     */    
    private PKCS12SafeContents makeCertSafeContents(Certificate[] inChain, String friendlyName) 
            throws ASN1DecodingException, CertificateException, NoSuchAlgorithmException {
        // 証明書Bag(X.509 certificate)
        // Certificate Bag(X.509 certificate)
        Vector contentsVec = new Vector(0);
        ASN1BERDecoder decoder = new ASN1BERDecoder();
        for (int i = 0; i < inChain.length; i++) {
            ASN1OctetString value = new ASN1OctetString(inChain[i].getEncoded());
            ASN1Any any = new ASN1Any(value, decoder);
            ASN1ObjectIdentifier certId 
                = new ASN1ObjectIdentifier(CERTID_X509CERT);

            PKCS12CertBag certBag = new PKCS12CertBag(certId, any);
            ASN1ObjectIdentifier bagId = new ASN1ObjectIdentifier(CERT_BAG);

            // 終端証明書にのみ属性を作成 (friendlyName, localKeyId)
            // Attributes are made only for the end certificate (friendlyName, localKeyId)
            Vector bagVec = new Vector(0);
            if (i == 0) {
                // 一度だけ FriendlyName 作成
                // FriendlyName is created only once
                if (friendlyName != null) {
                    ASN1ObjectIdentifier attrId 
                        = new ASN1ObjectIdentifier(ATTRID_FRIENDLYNAME);
                    PKCS9FriendlyName name = null;
                    try {
                        name = new PKCS9FriendlyName(friendlyName);
                    } catch (java.io.UnsupportedEncodingException ex) {
                        throw new PKCS12CipherException(ERRMSG_ENCRYPT_FAILURE);
                    }
                    ASN1SetOf setOf = new ASN1SetOf();
                    setOf.addElement(name);
                    PKCS12Attribute attr
                        = new PKCS12Attribute(attrId, setOf);
                    bagVec.addElement(attr);
                }
                
                // Local Key Id 証明書のSHA1を取得
                // Local Key Id gets the SHA1 of the certificate
                MessageDigest digest;
                digest = MessageDigest.getInstance(DEFAULT_DIGEST_ALG);
                digest.update(inChain[i].getEncoded());
                byte[] hash = digest.digest();
                ASN1ObjectIdentifier attrId = new ASN1ObjectIdentifier(ATTRID_LOCALKEYID);
                ASN1OctetString oct = new ASN1OctetString(hash);
                PKCS9LocalKeyId id = new PKCS9LocalKeyId(oct, 
                    new ASN1BERDecoder());
                ASN1SetOf setOf = new ASN1SetOf();
                setOf.addElement(id);
                PKCS12Attribute attr 
                    = new PKCS12Attribute(attrId, setOf);
                bagVec.addElement(attr);
            }

            // 属性情報なしならNull
            // Null if no attribute information
            PKCS12BagAttributes bagAttributes = null;
            if (bagVec.size() != 0) {
                bagAttributes = new PKCS12BagAttributes(bagVec);
            }
            PKCS12SafeBag bag = new PKCS12SafeBag(bagId, certBag, bagAttributes);
            contentsVec.addElement(bag);
        }

        PKCS12SafeContents contents = new PKCS12SafeContents(contentsVec);
        return contents;
    }

    /**
     * It will make a trusted SafeContents.
     * 信頼証明書のSafeContentsの作成を行う。
     * @param[in] inCert : the Certificate
     * @param[in] friendlyName : the friendly name
     */
    private PKCS12SafeContents makeTrustCertSafeContents(Certificate inCert, String friendlyName) 
            throws ASN1DecodingException, CertificateException, NoSuchAlgorithmException {
        // 証明書Bag(X.509 certificate)
        // Certificate bag
        Vector contentsVec = new Vector(0);
        ASN1BERDecoder decoder = new ASN1BERDecoder();
        ASN1OctetString value = new ASN1OctetString(inCert.getEncoded());
        ASN1Any any = new ASN1Any(value, decoder);
        ASN1ObjectIdentifier certId 
            = new ASN1ObjectIdentifier(CERTID_X509CERT);

        PKCS12CertBag certBag = new PKCS12CertBag(certId, any);
        ASN1ObjectIdentifier bagId = new ASN1ObjectIdentifier(CERT_BAG);

        // 属性を作成
        // Attributes are created here.
        Vector bagVec = new Vector(0);
        // 信頼証明書には、localKeyId は必要なし
        // A trusted certificate needs no localKeyId; only friendlyName is created
        if (friendlyName != null) {
            ASN1ObjectIdentifier attrId = new ASN1ObjectIdentifier(ATTRID_FRIENDLYNAME);
            PKCS9FriendlyName name = null;
            try {
                name = new PKCS9FriendlyName(friendlyName);
            } catch (java.io.UnsupportedEncodingException ex) {
                throw new PKCS12CipherException(ERRMSG_ENCRYPT_FAILURE);
            }
            ASN1SetOf setOf = new ASN1SetOf();
            setOf.addElement(name);
            PKCS12Attribute attr = new PKCS12Attribute(attrId, setOf);
            bagVec.addElement(attr);
        }

        // 属性情報なしならNull
        // Null if no attribute information
        PKCS12BagAttributes bagAttributes = null;
        if (bagVec.size() != 0) {
            bagAttributes = new PKCS12BagAttributes(bagVec);
        }
        PKCS12SafeBag bag = new PKCS12SafeBag(bagId, certBag, bagAttributes);
        contentsVec.addElement(bag);

        PKCS12SafeContents contents 
            = new PKCS12SafeContents(contentsVec);
        return contents;
    }

    /**
     * It will encrypt the SafeContents.
     * SafeContents を暗号化し、EncryptedData の ContentInfo を作成する。
     * @param[in] inContent : the SafeContents
     * @param[in] inPass : the password is used to make
     */  
    private PKCS7ContentInfo signSafeContents(
            PKCS12SafeContents inContent, char[] inPass, ASN1Decoder inDecoder) 
            throws PKCS12CipherException, ASN1DecodingException, NoSuchAlgorithmException {

        // 暗号化
        // Ciphering
        PKCS12PbeWithSHAAnd40BitRC2CBCCipher cipher 
            = new PKCS12PbeWithSHAAnd40BitRC2CBCCipher();
        String strPass = String.valueOf(inPass);
        PKCS12Password password = null;
        try {
            password = new PKCS12Password(strPass); 
        } catch (java.io.UnsupportedEncodingException ex) {
            throw new PKCS12CipherException(ERRMSG_ENCRYPT_FAILURE);
        }
        PKCS12PbeParams pbeParams = makePbeParams();
        cipher.init(ENCRYPT_MODE, password, pbeParams);

        byte[] contentBuf = null;
        try {
            synchronized (inContent) {
                contentBuf = inContent.encode(new ASN1BEREncoder());
            }
        } catch (ASN1EncodingException ex) {
            throw new PKCS12CipherException(ex.getMessage());
        }
        byte[] outBuf = new byte[cipher.getOutputSize(contentBuf.length)]; 

        int len = 0;
        try {
            len = cipher.doFinal(contentBuf,
                0,
                contentBuf.length, 
                outBuf, 
                0);
        } catch (PKCS12CipherException ex) {
            throw new PKCS12CipherException(ERRMSG_ENCRYPT_FAILURE);
        }

        // 暗号化データをEncryptedData情報に入れる
        // Encrypted data -> Enter the EncryptedData Information
        byte[] decodeBuf = new byte[len];
        System.arraycopy(outBuf, 0, decodeBuf, 0, len);
        PKCS7EncryptedContent oct = new PKCS7EncryptedContent(decodeBuf);

        ASN1ObjectIdentifier alg 
            = new ASN1ObjectIdentifier(PBE_WITH_SHA_AND_40_BIT_RC2_CBC);

        // PBEパラメータをASN1Anyにする
        // Wrap the PBE parameters into ASN1Any
        ASN1Any param = new ASN1Any(pbeParams, inDecoder);
        PKCS7ContentEncryptionAlgorithmIdentifier pkcs7alg 
            = new PKCS7ContentEncryptionAlgorithmIdentifier(alg, param);

        // ContentType
        PKCS7ContentType contentType = new PKCS7ContentType(CONTENT_TYPE_DATA_OID);

        // EncryptedContentInfoの作成
        // Encrypted ContentInfo making
        PKCS7EncryptedContentInfo content 
            = new PKCS7EncryptedContentInfo(contentType, pkcs7alg, oct);

        // EncryptedData
        PKCS7Version version = new PKCS7Version(0);
        PKCS7EncryptedData encrypt 
            = new PKCS7EncryptedData(version, content);

        // EncryptedData型のContentInfoを作成
        // Make a ContentInfo of EncryptedData type
        PKCS7ContentInfo info 
            = makePKCS7ContentInfo(encrypt, CONTENT_TYPE_ENCRYPTEDDATA_OID);
        return  info;
    }

    /**
     * It will make a PKCS7ContentInfo.
     * PKCS7ContentInfoを作成する。
     * @param[in] inContent : the ASN1Any data
     * @param[in] inDataOid : the OID of data
     */
    private PKCS7ContentInfo makePKCS7ContentInfo(ASN1Any inContent, String inDataOid) {
        PKCS7ContentType type = new PKCS7ContentType(inDataOid);
        PKCS7ContentInfo info = new PKCS7ContentInfo(type, inContent);
        return info;
    }

    /**
     * It will make a PKCS12MacData.
     * MacDataを作成する。
     * @param[in] inContent : the PKCS12AuthenticatedSafe data
     * @param[in] inPass : the password is used to make
     */
    private PKCS12MacData makeMacData(PKCS12AuthenticatedSafe inContent, char[] inPass) 
            throws PKCS12CipherException, ASN1DecodingException, NoSuchAlgorithmException {
        byte[] inBuf = null;
        try {
            synchronized (inContent) {
                inBuf = inContent.encode(new ASN1BEREncoder());
            }
        } catch (ASN1EncodingException ex) {
            throw new PKCS12CipherException(ex.getMessage());
        }

        // MAC計算に使うsaltを乱数で作成
        // The MAC salt is made from random data
        SecureRandom random = SecureRandom.getInstance(DEFAULT_ALG_RANDOM);

        // 40byte分のデータを得る
        // Get 40byte
        byte[] saltBuf = new byte[DEFAULT_RANDOM_LENGTH_40];
        random.nextBytes(saltBuf);
        ASN1OctetString salt = new ASN1OctetString(saltBuf);
        ASN1Integer iterations = new ASN1Integer(DEFAULT_ITERATIONS);

        String strPass = String.valueOf(inPass);
        PKCS12Password pass = null;
        try {
            pass = new PKCS12Password(strPass); 
        } catch (java.io.UnsupportedEncodingException ex) {
            throw new PKCS12CipherException(ERRMSG_ENCRYPT_FAILURE);
        }
        PKCS12PbeParams params = new PKCS12PbeParams(salt, iterations);

        PKCS12HmacSha1Mac hmac = new PKCS12HmacSha1Mac();
        hmac.init(MODE_SIGN, pass, params);
        hmac.update(inBuf, 0, inBuf.length);

        byte[] outBuf = new byte[hmac.getLength()];
        hmac.sign(inBuf, 0, 0, outBuf, 0);
            
        // 確認
        // Confirmation
        hmac.init(MODE_VERIFY, pass, params);
        hmac.update(inBuf, 0, inBuf.length);
        if (!hmac.verify(inBuf, 0, 0, outBuf, 0, outBuf.length)) {
            throw new PKCS12CipherException(ERRMSG_MAC_VERIFY_FAILUER);
        }

        PKCS7Digest digest = new PKCS7Digest(outBuf);
        ASN1ObjectIdentifier oid = new ASN1ObjectIdentifier(ALG_SHA1_OID);
        // ASN1Null : parameter(無いときに指定)
        // SHA1 with NULL parameters
        PKCS7DigestAlgorithmIdentifier algParam
            = new PKCS7DigestAlgorithmIdentifier(oid, new ASN1Null());
        PKCS7DigestInfo mac = new PKCS7DigestInfo(algParam, digest);
        
        // macDataの作成、パラメータセット
        // Make a macData and set the parameter
        PKCS12MacData macData = new PKCS12MacData(mac, salt, iterations);
        return macData;
    }

    /**
     * It will check the overlapping of LocalKeyId.
     * LocalKeyIdの重複チェックを行う。
     * - Keystoreにequalなエントリが無いか確認
     * - Check whether there is an equal entry in the keystore.
     *
     * @param[in] inLocalKeyId LocalKeyId
     */
    private boolean checkLocalKeyIdExistence(byte[] inLocalKeyId) {
        Enumeration keys = fEntries.keys();
        while (keys.hasMoreElements()) {
            Object obj = fEntries.get(keys.nextElement());
            if (obj instanceof KeyEntry) {
                byte[] localKeyId = ((KeyEntry)obj).localKeyId;
                // バイト配列の比較
                // Byte array comparison
                if (Arrays.equals(localKeyId, inLocalKeyId)) {
                    // 一致あり
                    // Match
                    return true;
                }
            }
        }
        return false;    
    }
    
    /**
     * It will analyze the friendly name.
     * friendlyNameを検索する。
     * friendlyNameが無い場合、""(長さ0)を返す。
     * Returns "" (length 0) when there is no friendlyName.
     */
    private String analyzeFrindlyName(Hashtable inTable) {
        if (inTable.containsKey(TYPE_FRIENDLYNAME)) {
            return (String)inTable.get(TYPE_FRIENDLYNAME);
        }
        return "";
    }

    /**
     * It will analyze the Local Key Id.
     * LocalKeyIdを検索する。
     */
    private byte[] analyzeLocalKeyId(Hashtable inTable) {
        if (inTable.containsKey(TYPE_LOCALKEYID)) {
            return (byte[])inTable.get(TYPE_LOCALKEYID);
        }
        return null;
    }

    /**
     * It will remove 0x00.
     * 末尾2バイトの0x00だけ削除する。
     * Only the final 2 bytes of 0x00 are removed.
     */
    private String removeTerminusCharacter(PKCS9FriendlyName inName) 
            throws UnsupportedEncodingException, ASN1EncodingException, ASN1DecodingException {
        byte[] inBuf = inName.getBytes();
        int size = inBuf.length;

        if (size >= 2 && inBuf[size - 1] == 0 && inBuf[size - 2] == 0) {
            byte[] outBuf = new byte[size - 2];
            System.arraycopy(inBuf, 0, outBuf, 0, size - 2);


            ASN1BMPString bmp = new ASN1BMPString(outBuf);

            PKCS9FriendlyName outFriendly 
                = new PKCS9FriendlyName(bmp, new ASN1BERDecoder());
            return outFriendly.getString();
        } else {
            return inName.getString();
        }
    }

    /**
     * It will check the overlap of the same localkeyID between entries.
     * Entry間での同一のlocalkeyIDの重複をチェックする。
     * @return true already there is the same localkeyID
     */    
    private boolean checkSameLocalKeyIdExistence() {
        Enumeration keys = fEntries.keys();
        Vector vec = new Vector(0); // バイト配列のリスト
                                    // List of byte array

        while (keys.hasMoreElements()) {
            Object obj = fEntries.get(keys.nextElement());
            if (obj instanceof KeyEntry) {
                byte[] localKeyId = ((KeyEntry)obj).localKeyId;

                // 重複チェック
                // It will check the overlap
                if (vec.contains(localKeyId)) {
                    return true;
                }

                vec.addElement(localKeyId);
            }
        }
        return false;
    }
    
}
