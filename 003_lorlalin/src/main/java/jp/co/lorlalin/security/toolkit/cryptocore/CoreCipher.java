/*
 * Defines the contract that every cipher in the package implements and a factory that chooses the
 * implementation at run time from a numeric algorithm identifier. A caller gets an instance from
 * getInstance, initialises it with one of the three init overloads and MODE_ENCRYPT or
 * MODE_DECRYPT, may choose buffering, passes data through update and finishes with doFinal;
 * getOutputSize, getBlockSize and getAlgorithmSpecificParameter describe the configured instance.
 * The mode constants are the shared state values that subclasses keep. MODE_UNINITIALIZED is 0, so
 * a byte field not yet assigned already reads as uninitialised. No instance state lives in this
 * class; each subclass keeps its own.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

/**
 * 本機能におけるCipherクラス.
 * 
 */

public abstract class CoreCipher {

    /** AES-128-ECB(パディングなし). */
    public static final short ALG_AES128_ECB_NOPAD = 0x0010;

    /** AES-128-ECB(PKCS#5パディング). */
    public static final short ALG_AES128_ECB_PKCS = 0x0012;

    /** AES-128-CBC(パディングなし). */
    public static final short ALG_AES128_CBC_NOPAD = 0x0020;

    /** AES-128-CBC(PKCS#5パディング). */
    public static final short ALG_AES128_CBC_PKCS = 0x0022;

    /** DES-ECB(パディングなし). */
    public static final short ALG_DES_ECB_NOPAD = (short)0x0410;

    /** DES-ECB-PKCS#5. */
    public static final short ALG_DES_ECB_PKCS = (short)0x0411;

    /** DES-CBC(パディングなし). */
    public static final short ALG_DES_CBC_NOPAD = (short)0x0420;

    /** DES-CBC-PKCS#5. */
    public static final short ALG_DES_CBC_PKCS = (short)0x0421;

    /** 3鍵TDES-ECB(パディングなし). */
    public static final short ALG_DES_EDE3_ECB_NOPAD = (short)0x0610;

    /** 3鍵TDES-ECB-PKCS#5. */
    public static final short ALG_DES_EDE3_ECB_PKCS = (short)0x0611;

    /** 3鍵TDES-CBC(パディングなし). */
    public static final short ALG_DES_EDE3_CBC_NOPAD = (short)0x0620;

    /** 3鍵TDES-CBC-PKCS#5. */
    public static final short ALG_DES_EDE3_CBC_PKCS = (short)0x0621;

    /** MISTY1-ECB(パディングなし). */
    public static final short ALG_MISTY1_ECB_NOPAD = (short)0x1010;

    /** MISTY1-ECB-PKCS#5. */
    public static final short ALG_MISTY1_ECB_PKCS = (short)0x1011;

    /** MISTY1-CBC(パディングなし). */
    public static final short ALG_MISTY1_CBC_NOPAD = (short)0x1020;

    /** MISTY1-CBC-PKCS#5. */
    public static final short ALG_MISTY1_CBC_PKCS = (short)0x1021;

    /** CAMELLIA128-ECB(パディングなし). */
    public static final short ALG_CAMELLIA128_ECB_NOPAD = (short)0x1410;

    /** CAMELLIA128-ECB-PKCS#5. */
    public static final short ALG_CAMELLIA128_ECB_PKCS = (short)0x1412;

    /** CAMELLIA128-CBC(パディングなし). */
    public static final short ALG_CAMELLIA128_CBC_NOPAD = (short)0x1420;

    /** CAMELLIA128-CBC-PKCS#5. */
    public static final short ALG_CAMELLIA128_CBC_PKCS = (short)0x1422;
    
    /** RC4. */
    public static final short ALG_RC4 = (short)0x2000;
    
    /** RC2-ECB(パディングなし). */
    public static final short ALG_RC2_ECB_NOPAD = (short)0x2110;

    /** RC2-ECB-PKCS#5. */
    public static final short ALG_RC2_ECB_PKCS = (short)0x2112;

    /** RC2-CBC(パディングなし). */
    public static final short ALG_RC2_CBC_NOPAD = (short)0x2120;

    /** RC2-CBC-PKCS#5. */
    public static final short ALG_RC2_CBC_PKCS = (short)0x2122;
    
    /** RSA(パディングなし). */
    public static final short ALG_RSA_NOPAD = 0x4000;

    /** RSA(PKCS#1-v15). */
    public static final short ALG_RSA_PKCS_V15 = 0x4008;

    /** RSA OAEP(Optimal Asymmetric Encryption Padding) with SHA1 and MGF1 with SHA1. */
    public static final short ALG_RSA_OAEP_WITH_SHA1_AND_MGF1_WITH_SHA1 = 0x400C;
    
    /** RSA OAEP(Optimal Asymmetric Encryption Padding) with SHA1 and MGF1 with MD5. */
    public static final short ALG_RSA_OAEP_WITH_SHA1_AND_MGF1_WITH_MD5 = 0x400D;

    /** RSA OAEP(Optimal Asymmetric Encryption Padding) with MD5 and MGF1 with SHA1. */
    public static final short ALG_RSA_OAEP_WITH_MD5_AND_MGF1_WITH_SHA1 = 0x400E;

    /** RSA OAEP(Optimal Asymmetric Encryption Padding) with MD5 and MGF1 with MD5. */
    public static final short ALG_RSA_OAEP_WITH_MD5_AND_MGF1_WITH_MD5 = 0x400F;
    
    /** AES-128-ECB(パディングなし). Unbuffered. */
    public static final short ALG_UNBUFF_AES128_ECB_NOPAD = (short)0x00A0;

    /** AES-128-ECB(PKCS#5パディング). Unbuffered. */
    public static final short ALG_UNBUFF_AES128_ECB_PKCS = (short)0x00A2;

    /** AES-128-CBC(パディングなし). Unbuffered. */
    public static final short ALG_UNBUFF_AES128_CBC_NOPAD = (short)0x00B0;

    /** AES-128-CBC(PKCS#5パディング). Unbuffered. */
    public static final short ALG_UNBUFF_AES128_CBC_PKCS = (short)0x00B2;

    /** DES-ECB(パディングなし). Unbuffered. */
    public static final short ALG_UNBUFF_DES_ECB_NOPAD = (short)0x04A0;

    /** DES-ECB-PKCS#5. Unbuffered. */
    public static final short ALG_UNBUFF_DES_ECB_PKCS = (short)0x04A1;

    /** DES-CBC(パディングなし). Unbuffered. */
    public static final short ALG_UNBUFF_DES_CBC_NOPAD = (short)0x04B0;

    /** DES-CBC-PKCS#5. Unbuffered. */
    public static final short ALG_UNBUFF_DES_CBC_PKCS = (short)0x04B1;

    /** 3鍵TDES-ECB(パディングなし). Unbuffered. */
    public static final short ALG_UNBUFF_DES_EDE3_ECB_NOPAD = (short)0x06A0;

    /** 3鍵TDES-ECB-PKCS#5. Unbuffered. */
    public static final short ALG_UNBUFF_DES_EDE3_ECB_PKCS = (short)0x06A1;

    /** 3鍵TDES-CBC(パディングなし). Unbuffered. */
    public static final short ALG_UNBUFF_DES_EDE3_CBC_NOPAD = (short)0x06B0;

    /** 3鍵TDES-CBC-PKCS#5. Unbuffered. */
    public static final short ALG_UNBUFF_DES_EDE3_CBC_PKCS = (short)0x06B1;

    /** MISTY1-ECB(パディングなし). Unbuffered. */
    public static final short ALG_UNBUFF_MISTY1_ECB_NOPAD = (short)0x10B0;

    /** MISTY1-ECB-PKCS#5. Unbuffered. */
    public static final short ALG_UNBUFF_MISTY1_ECB_PKCS = (short)0x10B1;

    /** MISTY1-CBC(パディングなし). Unbuffered. */
    public static final short ALG_UNBUFF_MISTY1_CBC_NOPAD = (short)0x10C0;

    /** MISTY1-CBC-PKCS#5. Unbuffered. */
    public static final short ALG_UNBUFF_MISTY1_CBC_PKCS = (short)0x10C1;

    /** CAMELLIA128-ECB(パディングなし). Unbuffered. */
    public static final short ALG_UNBUFF_CAMELLIA128_ECB_NOPAD = (short)0x14A0;

    /** CAMELLIA128-ECB-PKCS#5. Unbuffered. */
    public static final short ALG_UNBUFF_CAMELLIA128_ECB_PKCS = (short)0x14A2;

    /** CAMELLIA128-CBC(パディングなし). Unbuffered. */
    public static final short ALG_UNBUFF_CAMELLIA128_CBC_NOPAD = (short)0x14B0;

    /** CAMELLIA128-CBC-PKCS#5. Unbuffered. */
    public static final short ALG_UNBUFF_CAMELLIA128_CBC_PKCS = (short)0x14B2;

    /** RC2-ECB(パディングなし). Unbuffered. */
    public static final short ALG_UNBUFF_RC2_ECB_NOPAD = (short)0x21A0;

    /** RC2-ECB-PKCS#5. Unbuffered. */
    public static final short ALG_UNBUFF_RC2_ECB_PKCS = (short)0x21A2;

    /** RC2-CBC(パディングなし). Unbuffered. */
    public static final short ALG_UNBUFF_RC2_CBC_NOPAD = (short)0x21B0;

    /** RC2-CBC-PKCS#5. Unbuffered. */
    public static final short ALG_UNBUFF_RC2_CBC_PKCS = (short)0x21B2;

    /** PBE-V15-NONE(SHA1)-DES. */
    public static final short ALG_PBE_PKCS_V15_NONE_HASH_WITH_SHA1_AND_DES = (short)0x3000;

    /** PBE-V20-NONE(Hmac-SHA1)-DES. */
    public static final short ALG_PBE_PKCS_V20_NONE_HMAC_WITH_SHA1_AND_DES = (short)0x3101;

    /** PBE-V20-NONE(Hmac-SHA1)-TDES3. */
    public static final short ALG_PBE_PKCS_V20_NONE_HMAC_WITH_SHA1_AND_DES_EDE3 = (short)0x3102;

    /** PBE-V20-NONE(Hmac-SHA1)-RC2. */
    public static final short ALG_PBE_PKCS_V20_NONE_HMAC_WITH_SHA1_AND_RC2 = (short)0x3103;
    
    /** 未初期化状態を表す暗号化・復号モード指定値.*/
    public static final byte MODE_UNINITIALIZED = 0;

    /** 暗号化状態を表す暗号化・復号モード指定値. */
    public static final byte MODE_ENCRYPT = 1;

    /** 復号化状態を表す暗号化・復号モード指定値. */
    public static final byte MODE_DECRYPT = 2;

    //***********************************************************************
    // "protected CoreCipher ()"
    //***********************************************************************
    /**
     * デフォルトコンストラクタ.
     */
    protected CoreCipher() {}

    //***********************************************************************
    // "public int doFinal(byte, int, int, byte, int)"
    //***********************************************************************
    /**
     * 配列(バッファ)に保存されたデータを複号化・暗号化し、終了処理を行う。
     * @param inBuff 複号化・暗号化対象が格納されたバッファ
     * @param inOffset 複号化・暗号化対象の開始位置
     * @param inLength 複号化・暗号化対象の長さ
     * @param outBuff 複号化・暗号化されたデータが格納されたバッファ
     * @param outOffset 複号化・暗号化されたデータの開始位置
     * @return 複号化・暗号化された結果の長さ
     * @throws CoreCryptoException 複号化・暗号化ができない場合
     */
    public abstract int doFinal(byte[] inBuff, int inOffset, int inLength,
                                byte[] outBuff, int outOffset)
    throws CoreCryptoException;

    //***********************************************************************
    // "public short getAlgorithm()"
    //***********************************************************************
    /**
     * このオブジェクトに設定されたアルゴリズム情報の取得を行う.
     * @return 指定したインスタンスに設定されたアルゴリズム
     */
    public abstract short getAlgorithm();    

    //***********************************************************************
    // "public abstract int getAlgorithmSpecificParameter(byte[], int)"
    //***********************************************************************
    /**
     * このオブジェクトに設定された固有のパラメータ情報を取得する。
     * @param buffer 固有のパラメータを取得するための配列
     * @param offset 配列のオフセット
     * @return 取得した固有のパラメータの長さ
     * @throws CoreCryptoException 固有のパラメータがない場合
     */
    public abstract int getAlgorithmSpecificParameter(byte[] buffer, int offset)
    throws CoreCryptoException;
    
    //***********************************************************************
    // "public abstract int getOutputSize(int)"
    //***********************************************************************
    /**
     * 指定したインスタンスに設定されたkeyに対し、暗号化・復号の結果のバイト配列
     * の長さを返す。
     * @param in_len 入力される仮のデータ長
     * @return 出力予定のバッファ長
     * @throws CoreCryptoException 以下のいずれかに当てはまる場合に投げられる
     *     ・まだ暗号化・復号モードが設定されていない。
     *     ・入力データ長が負である、もしくは、暗号化/復号化後のデータ長が正の数
     *         に収まらない。
     */
    public abstract int getOutputSize(int in_len)
    throws CoreCryptoException;
    
    
    //***********************************************************************
    // "public abstract int getBlockSize()"
    //***********************************************************************
    /**
     * 指定したインスタンスに設定されたkeyに対し、暗号化・復号の基本ブロックサイズを返す。
     * @return 暗号・復号処理の基本ブロックサイズ
     */
    public abstract int getBlockSize();

    //***********************************************************************
    // "public static CoreCipher getInstance(short)"
    //***********************************************************************
    /**
     * 指定したアルゴリズムに対応した CoreCipher クラスのインスタンスを
     * 生成して取得する。
     * @param algorithm アルゴリズム
     * @return 指定したアルゴリズムに対応した CoreCipher クラスのインスタンス
     * @throws CoreCryptoException アルゴリズムが未対応、またはインスタンスを生成できない場合
     */
    public static CoreCipher getInstance(short algorithm)
    throws CoreCryptoException{
        // Set by exactly one case below; every case ends with break, and an unmatched identifier
        // throws before any class lookup is tried.
        String classname = null;
        Class cl = null;
        CoreCipher obj = null;
        
        // Case labels must be distinct constants, so the compiler rejects two identifiers with the
        // same value here. Every identifier declared above has a case, and any other short value
        // is refused with reason 3.
        switch(algorithm) {
            // Each string is a bare simple class name that is appended to the package prefix
            // below. It must match a class in this same package exactly, including case such as
            // PKCSpad and Nopad; a mismatch still compiles and only shows up at run time as reason
            // 3.
            case CoreCipher.ALG_AES128_ECB_NOPAD: classname = "AES128ECBNopad"; break;
            case CoreCipher.ALG_AES128_ECB_PKCS: classname = "AES128ECBPKCSpad"; break;
            case CoreCipher.ALG_AES128_CBC_NOPAD: classname = "AES128CBCNopad";  break;
            case CoreCipher.ALG_AES128_CBC_PKCS: classname = "AES128CBCPKCSpad"; break;
            // The unbuffered identifiers map to their own classes whose names start with
            // Unbuffered, so buffered and unbuffered behaviour come from different implementations
            // chosen by identifier, not only from setBufferingMode.
            case CoreCipher.ALG_UNBUFF_AES128_ECB_NOPAD: classname = "UnbufferedAES128ECBNopad"; break;
            case CoreCipher.ALG_UNBUFF_AES128_ECB_PKCS: classname = "UnbufferedAES128ECBPKCSpad"; break;
            case CoreCipher.ALG_UNBUFF_AES128_CBC_NOPAD: classname = "UnbufferedAES128CBCNopad"; break;
            case CoreCipher.ALG_UNBUFF_AES128_CBC_PKCS: classname = "UnbufferedAES128CBCPKCSpad"; break;
            case CoreCipher.ALG_DES_ECB_NOPAD: classname = "DESECBNopad"; break;
            case CoreCipher.ALG_DES_ECB_PKCS: classname = "DESECBPKCSpad"; break;
            case CoreCipher.ALG_DES_CBC_NOPAD: classname = "DESCBCNopad"; break;
            case CoreCipher.ALG_DES_CBC_PKCS: classname = "DESCBCPKCSpad"; break;
            case CoreCipher.ALG_UNBUFF_DES_ECB_NOPAD: classname = "UnbufferedDESECBNopad"; break;
            case CoreCipher.ALG_UNBUFF_DES_ECB_PKCS: classname = "UnbufferedDESECBPKCSpad"; break;
            case CoreCipher.ALG_UNBUFF_DES_CBC_NOPAD: classname = "UnbufferedDESCBCNopad"; break;
            case CoreCipher.ALG_UNBUFF_DES_CBC_PKCS: classname = "UnbufferedDESCBCPKCSpad"; break;
            // The three-key DES-EDE3 identifiers map to class names that begin with TDES3, not
            // with the constant's wording, so search for the string to find the implementing
            // class.
            case CoreCipher.ALG_DES_EDE3_ECB_NOPAD: classname = "TDES3ECBNopad"; break;
            case CoreCipher.ALG_DES_EDE3_ECB_PKCS: classname = "TDES3ECBPKCSpad"; break;
            case CoreCipher.ALG_DES_EDE3_CBC_NOPAD: classname = "TDES3CBCNopad"; break;
            case CoreCipher.ALG_DES_EDE3_CBC_PKCS: classname = "TDES3CBCPKCSpad"; break;
            case CoreCipher.ALG_UNBUFF_DES_EDE3_ECB_NOPAD: classname = "UnbufferedTDES3ECBNopad"; break;
            case CoreCipher.ALG_UNBUFF_DES_EDE3_ECB_PKCS: classname = "UnbufferedTDES3ECBPKCSpad"; break;
            case CoreCipher.ALG_UNBUFF_DES_EDE3_CBC_NOPAD: classname = "UnbufferedTDES3CBCNopad"; break;
            case CoreCipher.ALG_UNBUFF_DES_EDE3_CBC_PKCS: classname = "UnbufferedTDES3CBCPKCSpad"; break;
            case CoreCipher.ALG_MISTY1_ECB_NOPAD: classname = "MISTY1ECBNopad"; break;
            case CoreCipher.ALG_MISTY1_ECB_PKCS: classname = "MISTY1ECBPKCSpad"; break;
            case CoreCipher.ALG_MISTY1_CBC_NOPAD: classname = "MISTY1CBCNopad";  break;
            case CoreCipher.ALG_MISTY1_CBC_PKCS: classname = "MISTY1CBCPKCSpad"; break;
            case CoreCipher.ALG_UNBUFF_MISTY1_ECB_NOPAD: classname = "UnbufferedMISTY1ECBNopad"; break;
            case CoreCipher.ALG_UNBUFF_MISTY1_ECB_PKCS: classname = "UnbufferedMISTY1ECBPKCSpad"; break;
            case CoreCipher.ALG_UNBUFF_MISTY1_CBC_NOPAD: classname = "UnbufferedMISTY1CBCNopad"; break;
            case CoreCipher.ALG_UNBUFF_MISTY1_CBC_PKCS: classname = "UnbufferedMISTY1CBCPKCSpad"; break;
            // The Camellia class names use the mixed-case spelling Camellia128, unlike the
            // upper-case constant names.
            case CoreCipher.ALG_CAMELLIA128_ECB_NOPAD: classname = "Camellia128ECBNopad"; break;
            case CoreCipher.ALG_CAMELLIA128_ECB_PKCS: classname = "Camellia128ECBPKCSpad"; break;
            case CoreCipher.ALG_CAMELLIA128_CBC_NOPAD: classname = "Camellia128CBCNopad";  break;
            case CoreCipher.ALG_CAMELLIA128_CBC_PKCS: classname = "Camellia128CBCPKCSpad"; break;
            case CoreCipher.ALG_UNBUFF_CAMELLIA128_ECB_NOPAD: classname = "UnbufferedCamellia128ECBNopad"; break;
            case CoreCipher.ALG_UNBUFF_CAMELLIA128_ECB_PKCS: classname = "UnbufferedCamellia128ECBPKCSpad"; break;
            case CoreCipher.ALG_UNBUFF_CAMELLIA128_CBC_NOPAD: classname = "UnbufferedCamellia128CBCNopad"; break;
            case CoreCipher.ALG_UNBUFF_CAMELLIA128_CBC_PKCS: classname = "UnbufferedCamellia128CBCPKCSpad"; break;
            // RC4 has a single identifier and a single class, RC4Nopad, with no mode, padding or
            // unbuffered variants.
            case CoreCipher.ALG_RC4: classname = "RC4Nopad"; break;
            case CoreCipher.ALG_RC2_ECB_NOPAD: classname = "RC2ECBNopad"; break;
            case CoreCipher.ALG_RC2_ECB_PKCS: classname = "RC2ECBPKCSpad"; break;
            case CoreCipher.ALG_RC2_CBC_NOPAD: classname = "RC2CBCNopad";  break;
            case CoreCipher.ALG_RC2_CBC_PKCS: classname = "RC2CBCPKCSpad"; break;
            case CoreCipher.ALG_UNBUFF_RC2_ECB_NOPAD: classname = "UnbufferedRC2ECBNopad"; break;
            case CoreCipher.ALG_UNBUFF_RC2_ECB_PKCS: classname = "UnbufferedRC2ECBPKCSpad"; break;
            case CoreCipher.ALG_UNBUFF_RC2_CBC_NOPAD: classname = "UnbufferedRC2CBCNopad"; break;
            case CoreCipher.ALG_UNBUFF_RC2_CBC_PKCS: classname = "UnbufferedRC2CBCPKCSpad"; break;
            // The PBE class names shorten the constant names. For example,
            // ALG_PBE_PKCS_V20_NONE_HMAC_WITH_SHA1_AND_DES_EDE3 becomes
            // PBEPKCSv20NONEHmacSHA1AndTDES3.
            case CoreCipher.ALG_PBE_PKCS_V15_NONE_HASH_WITH_SHA1_AND_DES: classname = "PBEPKCSv15NONESHA1AndDES";  break;
            case CoreCipher.ALG_PBE_PKCS_V20_NONE_HMAC_WITH_SHA1_AND_DES: classname = "PBEPKCSv20NONEHmacSHA1AndDES";  break;
            case CoreCipher.ALG_PBE_PKCS_V20_NONE_HMAC_WITH_SHA1_AND_DES_EDE3: classname = "PBEPKCSv20NONEHmacSHA1AndTDES3";  break;
            case CoreCipher.ALG_PBE_PKCS_V20_NONE_HMAC_WITH_SHA1_AND_RC2: classname = "PBEPKCSv20NONEHmacSHA1AndRC2";  break;
            // BufferedRSA checks the modulus only when getAlgorithm returns ALG_RSA_NOPAD, so an
            // implementation behind this name gets that check only if it reports this identifier.
            case CoreCipher.ALG_RSA_NOPAD: classname = "RSANopad"; break;
            case CoreCipher.ALG_RSA_PKCS_V15: classname = "RSAPKCSv15"; break;
            case CoreCipher.ALG_RSA_OAEP_WITH_SHA1_AND_MGF1_WITH_SHA1: classname = "RSAOAEPSHA1MGFSHA1"; break;
            case CoreCipher.ALG_RSA_OAEP_WITH_SHA1_AND_MGF1_WITH_MD5: classname = "RSAOAEPSHA1MGFMD5"; break;
            case CoreCipher.ALG_RSA_OAEP_WITH_MD5_AND_MGF1_WITH_SHA1: classname = "RSAOAEPMD5MGFSHA1"; break;
            case CoreCipher.ALG_RSA_OAEP_WITH_MD5_AND_MGF1_WITH_MD5: classname = "RSAOAEPMD5MGFMD5"; break;
            // Unknown identifiers fail with the same reason as a missing class, so callers cannot
            // tell the two apart.
            default: throw new CoreCryptoException(CoreCryptoException.NO_SUCH_ALG);
        }
        
        try {
            // Class.forName with one argument uses the class loader that loaded this class and
            // runs the target's static initialisers on first use; a failure there arrives as an
            // Error, not as any of the exceptions caught below.
            cl = Class.forName("jp.co.lorlalin.security.toolkit.cryptocore."+classname);
            // Class.newInstance calls the no-argument constructor, and any exception that
            // constructor throws reaches the caller unwrapped. A loaded class that is not a
            // CoreCipher fails the cast with ClassCastException, which is not among the caught
            // types.
            obj = (CoreCipher) cl.newInstance();
        } catch(ClassNotFoundException exp) {
            // A name listed in the switch with no matching class in this package ends up here as
            // reason 3.
            throw new CoreCryptoException(CoreCryptoException.NO_SUCH_ALG);
        }catch(InstantiationException exp) {
            // Raised when the named class is abstract, an interface, or has no no-argument
            // constructor; it is reported as reason 0.
            throw new CoreCryptoException(CoreCryptoException.GENERAL);
        }catch(IllegalAccessException exp) {
            // Raised when the class or its no-argument constructor is not accessible from this
            // class; like instantiation failures it becomes reason 0.
            throw new CoreCryptoException(CoreCryptoException.GENERAL);
        }

        // Each call builds a new instance and nothing is cached, so instances are never shared
        // between callers. The object is returned uninitialised and must go through init before
        // update or doFinal.
        return obj;
    }

    //***********************************************************************
    // "public void init(CoreKey, byte)"
    //***********************************************************************
    /**
     * 暗号コンテキストの初期化を行う。
     * 鍵データを格納するオブジェクトである"coreKey"と、指定した暗号・復号化モード
     * (ENCRYPT または DECRYPT)に合わせて、暗号コンテキストを初期化する。
     * @param theKey 暗号化・復号化に使用する鍵オブジェクト
     * @param theMode 暗号化・復号化モード('ENCRYPT' または 'DECRYPT')
     * @throws CoreCryptoException 暗号エンジンの初期化がおかしい場合
     */
    public abstract void init(CoreKey theKey, byte theMode)
    throws CoreCryptoException;

    //***********************************************************************
    // "public abstract void init(CoreKey, byte, byte[], int, int)"
    //***********************************************************************
    /** 指定したインスタンスに設定された暗号アルゴリズムを初期化するための
     * パラメータを設定する。
     * 次の暗号・復号処理を行う前に、必ず実行しなければならない。
     * 
     * @param theKey アルゴリズム又は暗号化する時に使う鍵(SecretKey)
     * @param theMode 暗号化・復号化モード
     * @param paramBuf 鍵の種類と長さに依存するパラメータ, IV等が格納される
     * @param paramOffset paramBufに格納された鍵へのパラメータを読み込む際の
     *         オフセット
     * @param paramLen paramBufに格納されたパラメータの長さ
     * @throws CoreCryptoException 初期化に失敗した場合
     */
    public abstract void init(CoreKey theKey, byte theMode, byte[]paramBuf, int paramOffset, int paramLen)
    throws CoreCryptoException;
 

    //***********************************************************************
    // "public void init(CoreKey, byte, CoreRandomData, byte[], int, int)"
    //***********************************************************************
    /** 指定したインスタンスに設定された暗号アルゴリズムを初期化するための
     * パラメータを設定する。
     * 次の暗号・復号処理を行う前に、必ず実行しなければならない。
     * 
     * @param theKey Key object
     * @param theMode 暗号化・復号化モード
     * @param rand 乱数及び疑似乱数の発生のオブジェクト
     * @param paramBuf 鍵の種類と長さに依存するパラメータ, IV等が格納される
     * @param paramOffset paramBufに格納された鍵へのパラメータを読み込む際の
     *         オフセット
     * @param paramLen paramBufに格納されたパラメータの長さ
     * @throws CoreCryptoException 初期化に失敗した場合
     */
    public abstract void init(CoreKey theKey, byte theMode, CoreRandomData rand, byte[]paramBuf, int paramOffset, int paramLen)
    throws CoreCryptoException;
    
    //***********************************************************************
    // "public int update(byte[], int, int, byte[], int)"
    //***********************************************************************
    /**
     * 配列(バッファ)に保存されたストリームデータを暗号化・復号する。
     * 暗号エンジンの設定値により、以下の動作を行う。
     * <ol>
     * <li>暗号エンジンがバッファリング有り（bufferingMode == true）の場合、
     * ブロック単位に満たないデータは内部に保持され、暗号処理済みデータが戻される。</li>
     * <li>暗号エンジンがバッファリング無し(bufferingMode == false）の場合、
     * 入力データの暗号・復号結果がそのまま返される。</li>
     * </ol>
     * @param inBuff 複号化・暗号化対象が格納されたバッファ
     * @param inOffset 複号化・暗号化対象の開始位置
     * @param inLength 複号化・暗号化対象の長さ
     * @param outBuff 複号化・暗号化されたデータが格納されたバッファ
     * @param outOffset 複号化・暗号化されたデータの格納された開始位置
     * @return 複号化・暗号化された結果の長さ
     * @throws CoreCryptoException 復号化・暗号化できない場合
     */
    public abstract int update(byte[] inBuff, int inOffset, int inLength,
                               byte[] outBuff, int outOffset)
    throws CoreCryptoException;
    
    

    //***********************************************************************
    // "public void setBufferingMode(boolean)"
    //***********************************************************************
    /**
     * 指定したインスタンスに設定されたアルゴリズムのバッファリングモードを
     * 設定する。
     * 
     * @param buffMode 暗号化・復号化モードのバッファリング設定
     *              <ol>
     *              <li>true   : バッファリング有りモード
     *              <li>false  : バッファリング無しモード
     *              </ol>
     * @throws CoreCryptoException 暗号エンジンの設定処理に失敗した場合
     */
    public abstract void setBufferingMode(boolean buffMode)
    throws CoreCryptoException;

    //***********************************************************************
    // "public boolean getBufferingMode()"
    //***********************************************************************
    /**
     * Cipherインスタンスに設定されたアルゴリズムのバッファリングモードを
     * 取得する。
     * @return この暗号に設定されたバッファリング(true),バッファリングなし(false)の
     * 設定値
     */
    public abstract boolean getBufferingMode();
    
    
    //***********************************************************************
    // "public boolean isRequireAlgorithmSpecificParameter()"
    //***********************************************************************
    /**
     * 利用する暗号アルゴリズムに初期化パラメータが必要かチェックする.
     * @return 初期化パラメータが必要な場合は、trueを返す。
     */
    public abstract boolean isRequireAlgorithmSpecificParameter();

}
