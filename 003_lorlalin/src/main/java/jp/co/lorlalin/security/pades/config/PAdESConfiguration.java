/*
 * Holds the settings for one PAdES run. These are validated scalar options, three lazily created
 * lists of folder paths, a list of PAdESTSAConfiguration objects and one PAdESSignConfiguration.
 * Each public add or set method checks its input before storing it. On bad input it logs at SEVERE
 * through PAdESLogManager and throws PAdESParameterException, leaving the previous value in place.
 * A list stays null until its first add or package-private set, so count reports 0 and indexed
 * getters return null for it. Package-private accessors hand out and accept the list instances
 * themselves, so code in the same package shares that state with this object.
 */
package jp.co.lorlalin.security.pades.config;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.pades.PAdESParameterException;
import jp.co.lorlalin.security.pades.log.PAdESLogManager;
import jp.co.lorlalin.security.pades.util.PAdESUtil;

/**
 * <p>
 * PAdES処理の設定を保持するクラス。<br>
 * ・contentのbytesサイズのデフォルトは6KByteです。
 * </p>
 */
public final class PAdESConfiguration
{

    // 複数署名延長モード定数
    public static final int MULTI_SIGNATURE_EXTENSION_MODE_VALID_ALL = 1;
    /**
     * These two values are the only ones setMultiSignatureExtensionMode accepts; any other int,
     * including 0, is rejected.
     */
    public static final int MULTI_SIGNATURE_EXTENSION_MODE_VALID_POSSIBLE = 2;
    // 既定の延長期限日計算値定数
    public static final int DEFAULT_EXTENSION_END_DAY_OFFSET = 5;
    // 既定の延長開始日計算値定数
    public static final int DEFAULT_EXTENSION_START_DAY_OFFSET = 10;
    // 失効検証方法定数
    public static final int REVOCATION_MODE_CRL = 1;
    /**
     * Only these two values pass setVerifyRevocationMode; the choice is stored independently of
     * m_fCRLVerify, which neither setter touches.
     */
    public static final int REVOCATION_MODE_OCSP = 2;
    // 既定のcontentsBytesサイズ
    public static final int DEFAULT_CONTENTS_BYTE_SIZE = 6144;

    // メッセージ
    private static final String EX_MSG_001 = "証明書取得先フォルダパスが不正です。";
    /**
     * Each message serves as both the exception text and the log text for its check, so changing
     * one changes what callers and the log see.
     */
    private static final String EX_MSG_002 = "信頼点証明書取得先フォルダパスが不正です。";
    private static final String EX_MSG_003 = "TSA検証情報取得先フォルダパスが不正です。";
    private static final String EX_MSG_004 = "PAdESTSAパラメータが不正です。";
    private static final String EX_MSG_005 = "複数署名延長モードが不正です。";
    private static final String EX_MSG_006 = "延長期限日計算値が不正です。";
    private static final String EX_MSG_007 = "PAdESSignパラメータが不正です。";
    private static final String EX_MSG_008 = "延長開始日計算値が不正です。";
    private static final String EX_MSG_009 = "失効検証方法が不正です。";
    /**
     * EX_MSG_010 and EX_MSG_011 are shared: the indexed getters and checkParamObject use them, not
     * one setter alone.
     */
    private static final String EX_MSG_010 = "パラメータが不正です。";
    private static final String EX_MSG_011 = "範囲外のインデックスを指定しました。";
    private static final String EX_MSG_013 = "署名者検証用証明書取得先フォルダArrayListが不正です。";
    private static final String EX_MSG_014 = "信頼点証明書取得先フォルダArrayListが不正です。";
    private static final String EX_MSG_015 = "TSA検証情報取得先フォルダArrayListが不正です。";
    private static final String EX_MSG_016 = "TSAアクセス設定ArrayListが不正です。";
    private static final String EX_MSG_017 = "Contentsエントリの領域Byte長が不正です。";

    // CRLを検証するか
    private boolean m_fCRLVerify = true;

    // ユーザ操作変数
    private int m_nMultiSignatureExtensionMode = MULTI_SIGNATURE_EXTENSION_MODE_VALID_POSSIBLE; // 複数署名延長モード
    /**
     * Both offsets start from the public DEFAULT constants (5 and 10) and change only through
     * setters that refuse values PAdESUtil.isMinus flags.
     */
    private int m_nExtensionEndDayOffset = DEFAULT_EXTENSION_END_DAY_OFFSET;
    private int m_nExtensionStartDayOffset = DEFAULT_EXTENSION_START_DAY_OFFSET;
    private int m_nVerifyRevocationMode = REVOCATION_MODE_CRL; // 失効検証方法(CRL or OCSP)
    /**
     * Null until addESCertStoreFolder or setESCertStoreFolder runs; count and getItem treat null
     * as empty instead of failing.
     */
    private ArrayList<String> m_vESCertStoreFolder = null; // 署名者検証用証明書取得先フォルダのArrayList
    private ArrayList<String> m_vTrustAnchorFolder = null; // 信頼点証明書取得先フォルダのArrayList
    private ArrayList<String> m_vTSACertStoreFolder = null; // TSA検証情報取得先フォルダ
    /**
     * addTSAConfiguration never adds a null entry, but setTSAConfiguration installs a caller's
     * list without looking at its elements.
     */
    private ArrayList<PAdESTSAConfiguration> m_vTSAConfiguration = null; // PAdESTSAに設定するDTO
    /**
     * Null until setSignConfiguration succeeds; that setter refuses null, so once set it cannot be
     * cleared through the public methods.
     */
    private PAdESSignConfiguration m_oSignConfiguration = null; // PAdESSignに設定するDTO
    /**
     * 6144 is 6 × 1024, the 6 KByte named in the class comment; setContentsEntrySize is the only
     * writer.
     */
    private int m_nContentBytesSize = PAdESConfiguration.DEFAULT_CONTENTS_BYTE_SIZE;
    private boolean m_fEnableRetrySigning = true;
    
    /**
     * <p>
     * 署名者検証用証明書取得先フォルダを追加する。<br>
     * 同じフォルダを複数回指定した場合には同じフォルダを上書きするのではなくフォルダ自体を追加する
     * ことになるので注意すること。
     * </p>
     *
     * @param sFolderPath -
     *            取得先フォルダ絶対パス
     * @exception PAdESParameterException -
     *                <li>フォルダパスが不正の場合</li>
     */
    public void addESCertStoreFolder(final String sFolderPath)
            throws PAdESParameterException
    {
        // The list is created before the path is checked. A first call with a null path therefore
        // leaves an empty, non-null list. After that, countESCertStoreFolder is 0 but
        // getESCertStoreFolder(0) throws instead of returning null.
        if (PAdESUtil.isNull(this.m_vESCertStoreFolder))
        {
            this.m_vESCertStoreFolder = new ArrayList<String>();
        }
        // No duplicate check is made. Adding the same path twice gives a count of 2, and indices 0
        // and 1 both return that path.
        this.addFolder(sFolderPath, this.m_vESCertStoreFolder, EX_MSG_001);
    }

    /**
     * <p>
     * 信頼点証明書取得先フォルダを追加する。<br>
     * 同じフォルダを複数回指定した場合には同じフォルダを上書きするのではなくフォルダ自体を追加する
     * ことになるので注意すること。
     * </p>
     *
     * @param sFolderPath -
     *            取得先フォルダ絶対パス
     * @exception PAdESParameterException -
     *                <li>フォルダパスが不正の場合</li>
     */
    public void addTrustAnchorFolder(final String sFolderPath)
            throws PAdESParameterException
    {
        // Same lazy creation as the signer folders, so a rejected null path still leaves an empty
        // list behind.
        if (PAdESUtil.isNull(this.m_vTrustAnchorFolder))
        {
            this.m_vTrustAnchorFolder = new ArrayList<String>();
        }
        // Paths are kept in insertion order, which is the index order getTrustAnchorFolder uses.
        this.addFolder(sFolderPath, this.m_vTrustAnchorFolder, EX_MSG_002);
    }

    /**
     * <p>
     * TSA検証情報取得先フォルダを追加する。<br>
     * 同じフォルダを複数回指定した場合には同じフォルダを上書きするのではなくフォルダ自体を追加する
     * ことになるので注意すること。
     * </p>
     *
     * @param sFolderPath -
     *            検証情報取得先フォルダ絶対パス
     * @exception PAdESParameterException -
     *                <li>フォルダパスが不正の場合</li>
     */
    public void addTSACertStoreFolder(final String sFolderPath)
            throws PAdESParameterException
    {
        // Created before validation, like the other folder lists.
        if (PAdESUtil.isNull(this.m_vTSACertStoreFolder))
        {
            this.m_vTSACertStoreFolder = new ArrayList<String>();
        }
        // Appends without deduplication; the position of each path is its index for
        // getTSACertStoreFolder.
        this.addFolder(sFolderPath, this.m_vTSACertStoreFolder, EX_MSG_003);
    }

    /**
     * <p>
     * PAdESTSAに設定するDTOを追加する。
     * </p>
     *
     * @param oTSAConfig -
     *            PAdESTSAに設定するDTO
     * @exception PAdESParameterException -
     *                <li>PAdESTSAConfigurationがnullの場合</li>
     */
    public void addTSAConfiguration(final PAdESTSAConfiguration oTSAConfig)
            throws PAdESParameterException
    {
        // Null is checked before the list is created, so a rejected call here leaves
        // m_vTSAConfiguration exactly as it was.
        if (PAdESUtil.isNull(oTSAConfig))
        {
        	// The exception is logged at SEVERE with its stack trace before it is thrown; every
        	// validating method here follows this log-then-throw pattern.
        	final PAdESParameterException e = new PAdESParameterException(EX_MSG_004);
        	final Logger oLog = PAdESLogManager.getLogger();
        	oLog.log(Level.SEVERE, EX_MSG_004, e);
        	throw e;
        }
        if (PAdESUtil.isNull(m_vTSAConfiguration))
        {
        	m_vTSAConfiguration = new ArrayList<PAdESTSAConfiguration>();
        }
        // Appended in call order; the first configuration added is index 0 for
        // getTSAConfiguration.
        m_vTSAConfiguration.add(oTSAConfig);
    }

    /**
     * <p>
     * 設定されている署名者検証用証明書取得先フォルダ数取得。
     * </p>
     *
     * @return 署名者検証用証明書取得先フォルダ数
     */
    public int countESCertStoreFolder()
    {
        // count maps a null list to 0, so this never throws even if no folder was ever added.
        return this.count(this.m_vESCertStoreFolder);
    }

    /**
     * <p>
     * 設定されている信頼点証明書取得先フォルダ数取得。
     * </p>
     *
     * @return 信頼点証明書取得先フォルダ数
     */
    public int countTrustAnchorFolder()
    {
        return this.count(this.m_vTrustAnchorFolder);
    }

    /**
     * <p>
     * 設定されているTSA検証情報取得先フォルダ数取得。
     * </p>
     *
     * @return TSA検証情報取得先フォルダ数
     */
    public int countTSACertStoreFolder()
    {
        return this.count(this.m_vTSACertStoreFolder);
    }

    /**
     * <p>
     * 設定されているPAdESTSAConfiguration数取得。
     * </p>
     *
     * @return PAdESTSAConfiguration数
     */
    public int countTSAConfiguration()
    {
        return this.count(this.m_vTSAConfiguration);
    }

    /**
     * <p>
     * Contentsエントリの領域Byte長を取得する。
     * </p>
     *
     * @return Contentsエントリの領域Byte長
     */
    public int getContentsEntrySize()
    {
        // Returns either the value last accepted by setContentsEntrySize or the 6144 default.
        return this.m_nContentBytesSize;
    }

    /**
     * <p>
     * 複数署名延長モードを取得する。
     * </p>
     *
     * @return 複数署名延長モード
     * <ul>
     * <li>ALL(1固定)</li>
     * <li>POSSIBLE(2固定)</li>
     * </ul>
     */
    public int getMultiSignatureExtensionMode()
    {
        // Always 1 or 2, because the setter refuses anything else and the default is 2.
        return this.m_nMultiSignatureExtensionMode;
    }

    /**
     * <p>
     * 指定した場所に設定されている署名者検証用証明書取得先フォルダパスを取得する。<br>
     * 設定されていない場合はnullが返される。
     * </p>
     *
     * @param nIndex - 0 から始める。
     * @return 指定した場所に設定されている署名者検証用証明書取得先フォルダパス
     * @exception PAdESParameterException -
     *                <li>範囲外のインデックスを指定した場合</li>
     */
    public String getESCertStoreFolder(final int nIndex)
            throws PAdESParameterException
    {
        // With one folder added, index 0 returns it and index 1 throws PAdESParameterException.
        // With no list ever created, any index, even a negative one, returns null.
        return this.getItem(this.m_vESCertStoreFolder, nIndex);
    }

    /**
     * <p>
     * 延長期限日計算値を取得する。
     * </p>
     *
     * @return 延長期限日計算値
     */
    public int getExtensionEndDayOffset()
    {
        return this.m_nExtensionEndDayOffset;
    }

    /**
     * <p>
     * 延長開始日計算値を取得する。
     * </p>
     *
     * @return 延長開始日計算値
     */
    public int getExtensionStartDayOffset()
    {
        return this.m_nExtensionStartDayOffset;
    }

    /**
     * <p>
     * 指定した場所に設定されている信頼点証明書取得先フォルダパスを取得する。<br>
     * 設定されていない場合はnullが返される。
     * </p>
     *
     * @param nIndex - 0 から始める。
     * @return 指定した場所に設定されている信頼点証明書取得先フォルダパス
     * @exception PAdESParameterException -
     *                <li>範囲外のインデックスを指定した場合</li>
     */
    public String getTrustAnchorFolder(final int nIndex)
            throws PAdESParameterException
    {
        return this.getItem(this.m_vTrustAnchorFolder, nIndex);
    }

    /**
     * <p>
     * 指定した場所に設定されているTSA検証情報取得先フォルダパスを取得する。<br>
     * 設定されていない場合はnullが返される。
     * </p>
     *
     * @param nIndex - 0 から始める。
     * @return 指定した場所に設定されているTSA検証情報取得先フォルダパス
     * @exception PAdESParameterException -
     *                <li>範囲外のインデックスを指定した場合</li>
     */
    public String getTSACertStoreFolder(final int nIndex)
            throws PAdESParameterException
    {
        return this.getItem(this.m_vTSACertStoreFolder, nIndex);
    }

    /**
     * <p>
     * 指定した場所に設定されているTSAアクセス情報（PAdESTSAConfiguration）を取得する。<br>
     * 設定されていない場合はnullが返される。
     * </p>
     *
     * @param nIndex - 0 から始める。
     * @return 指定した場所に設定されているTSAアクセス情報（PAdESTSAConfiguration）
     * @exception PAdESParameterException -
     *                <li>範囲外のインデックスを指定した場合</li>
     */
    public PAdESTSAConfiguration getTSAConfiguration(final int nIndex)
            throws PAdESParameterException
    {
    	// Mirrors getItem for the typed list: a null list yields null for any index, and only an
    	// existing list can raise the range error.
    	PAdESTSAConfiguration oTmp = null;
    	if (!PAdESUtil.isNull(m_vTSAConfiguration))
    	{
    		try
    		{
    			oTmp = m_vTSAConfiguration.get(nIndex);
    		}
    		catch (final IndexOutOfBoundsException e)
    		{
    			// The IndexOutOfBoundsException is kept as the cause. The original is logged at
    			// WARNING with EX_MSG_010, and the wrapper at SEVERE with EX_MSG_011.
    			final PAdESParameterException ee = new PAdESParameterException(EX_MSG_011, e);
            	final Logger oLog = PAdESLogManager.getLogger();
            	oLog.log(Level.WARNING, EX_MSG_010, e);
            	oLog.log(Level.SEVERE, EX_MSG_011, ee);
            	throw ee;
    		}
    	}
        return oTmp;
    }

    /**
     * <p>
     * 設定されているPAdESSignConfigurationを取得する。
     * </p>
     *
     * @return PAdESSignConfiguration
     */
    public PAdESSignConfiguration getSignConfiguration()
    {
        return this.m_oSignConfiguration;
    }

    /**
     * <p>
     * 失効検証方法を取得する。
     * </p>
     *
     * @return 失効検証方法(1:CRL or 2:OCSP)
     */
    public int getVerifyRevocationMode()
    {
        // Always 1 or 2, because setVerifyRevocationMode validates and the field starts at
        // REVOCATION_MODE_CRL.
        return this.m_nVerifyRevocationMode;
    }

    /**
     * <p>
     * CRLの検証を行なうかどうかを取得する。<br>
     * デフォルトは[true]。
     * </p>
     *
     * @return CRLを検証するかの判定
     */
    public boolean isCRLVerify()
    {
        return this.m_fCRLVerify;
    }

    /**
     * <p>
     * 署名の再試行を行なうかどうかを取得する。<br>
     * デフォルトは[true]。
     * </p>
     *
     * @return 署名を再試行するかの判定
     */
    public boolean isEnableRetrySigning()
    {
        return m_fEnableRetrySigning;
    }

    /**
     * <p>
     * 複数署名延長モードを設定する。
     * </p>
     *
     * @param nMode -
     *            複数署名延長モード
     * @exception PAdESParameterException -
     *                <li>複数署名延長モードが不正の場合</li>
     */
    public void setMultiSignatureExtensionMode(final int nMode)
            throws PAdESParameterException
    {
        // Both valid constants fall through to the break. The default branch throws, so an invalid
        // mode never reaches the assignment below.
        switch (nMode)
        {
            case MULTI_SIGNATURE_EXTENSION_MODE_VALID_ALL:
            case MULTI_SIGNATURE_EXTENSION_MODE_VALID_POSSIBLE:
                break;
            default:
            	final PAdESParameterException e = new PAdESParameterException(EX_MSG_005);
            	final Logger oLog = PAdESLogManager.getLogger();
            	oLog.log(Level.SEVERE, EX_MSG_005, e);
            	throw e;
        }
        this.m_nMultiSignatureExtensionMode = nMode;
    }

    /**
     * <p>
     * Contentsエントリの領域のByte長を指定する。<br>
     * デフォルトは6144Byteとする。
     * </p>
     *
     * @param nSize -
     *            contentsのByteサイズ
     * @exception PAdESParameterException -
     *                <li>nSizeが0以下の場合</li>
     */
    public void setContentsEntrySize(final int nSize)
            throws PAdESParameterException
    {
        // The check delegates to PAdESUtil.isZeroOrMinus. When it flags nSize, the exception is
        // thrown before the field is written, so the old size (6144 by default) stays.
        if (PAdESUtil.isZeroOrMinus(nSize))
        {
        	final PAdESParameterException e = new PAdESParameterException(EX_MSG_017);
        	final Logger oLog = PAdESLogManager.getLogger();
        	oLog.log(Level.SEVERE, EX_MSG_017, e);
        	throw e;
        }
        this.m_nContentBytesSize = nSize;
    }

    /**
     * <p>
     * CRLの検証を行なうかどうかを設定する。<br>
     * デフォルトは[true]。
     * </p>
     *
     * @param fCRLVerify -
     *            CRLを検証するかの判定
     */
    public void setCRLVerify(final boolean fCRLVerify)
    {
    	// Stored without validation; the value has no link to m_nVerifyRevocationMode.
    	this.m_fCRLVerify = fCRLVerify;
    }

    /**
     * <p>
     * 署名の再試行を行なうかどうかを設定する。<br>
     * デフォルトは[true]。
     * </p>
     *
     * @param fRetry -
     *            署名を再試行するかの判定
     */
    public void setEnableRetrySigning(final boolean fRetry)
    {
    	// No validation is needed for a boolean; the default stays true until this is called.
    	this.m_fEnableRetrySigning = fRetry;
    }

    /**
     * <p>
     * 延長期限日計算値を指定する。
     * </p>
     *
     * @param nOffset -
     *            延長期限日計算値
     * @exception PAdESParameterException -
     *                <li>延長期限日計算値ー負の値</li>
     */
    public void setExtensionEndDayOffset(final int nOffset)
            throws PAdESParameterException
    {
        // Validation precedes assignment, so a rejected offset leaves the current value (5 by
        // default) in place.
        if (PAdESUtil.isMinus(nOffset))
        {
        	final PAdESParameterException e = new PAdESParameterException(EX_MSG_006);
        	final Logger oLog = PAdESLogManager.getLogger();
        	oLog.log(Level.SEVERE, EX_MSG_006, e);
            throw e;
        }
        this.m_nExtensionEndDayOffset = nOffset;
    }

    /**
     * <p>
     * 延長開始日計算値を指定する。
     * </p>
     *
     * @param nOffset -
     *            延長開始日計算値
     * @exception PAdESParameterException -
     *                <li>延長開始日計算値ー負の値</li>
     */
    public void setExtensionStartDayOffset(final int nOffset)
            throws PAdESParameterException
    {
        // Same rule as the end-day offset; a rejected value keeps the current one (10 by default).
        if (PAdESUtil.isMinus(nOffset))
        {
        	final PAdESParameterException e = new PAdESParameterException(EX_MSG_008);
        	final Logger oLog = PAdESLogManager.getLogger();
        	oLog.log(Level.SEVERE, EX_MSG_008, e);
        	throw e;
        }
        this.m_nExtensionStartDayOffset = nOffset;
    }

    /**
     * <p>
     * PAdESSignに設定するDTOを設定する。
     * </p>
     *
     * @param oSignConfig -
     *            PAdESSignに設定するDTO
     * @exception PAdESParameterException -
     *                <li>PAdESSignConfigurationがnullの場合</li>
     */
    public void setSignConfiguration(final PAdESSignConfiguration oSignConfig)
            throws PAdESParameterException
    {
        // Refusing null here means getSignConfiguration returns null only if this setter has never
        // succeeded.
        if (PAdESUtil.isNull(oSignConfig))
        {
        	final PAdESParameterException e = new PAdESParameterException(EX_MSG_007);
        	final Logger oLog = PAdESLogManager.getLogger();
        	oLog.log(Level.SEVERE, EX_MSG_007, e);
        	throw e;
        }
        this.m_oSignConfiguration = oSignConfig;
    }

    /**
     * <p>
     * 失効検証方法を設定する。
     * </p>
     *
     * @param nMode -
     *            CRL or OCSP
     * @exception PAdESParameterException -
     *                <li>失効検証方法が不正の場合</li>
     */
    public void setVerifyRevocationMode(final int nMode)
            throws PAdESParameterException
    {
        // Same shape as setMultiSignatureExtensionMode: 1 or 2 pass, and anything else throws
        // before the field changes.
        switch (nMode)
        {
            case REVOCATION_MODE_CRL:
            case REVOCATION_MODE_OCSP:
                break;

            default:
            	final PAdESParameterException e = new PAdESParameterException(EX_MSG_009);
            	final Logger oLog = PAdESLogManager.getLogger();
            	oLog.log(Level.SEVERE, EX_MSG_009, e);
                throw e;
        }
        this.m_nVerifyRevocationMode = nMode;
    }

    @Override
    public String toString()
    {
        // Each list is appended through its own toString, so a list that was never created prints
        // as null and an empty one prints as []. The platform line separator splits the output
        // into list and object fields, then scalar settings.
        final StringBuilder buffer = new StringBuilder();
        buffer.append("[PAdESConfiguration:");
        buffer.append(" m_vTrustAnchorFolder: ");
        buffer.append(this.m_vTrustAnchorFolder);
        buffer.append(" m_vESCertStoreFolder: ");
        buffer.append(this.m_vESCertStoreFolder);
        buffer.append(" m_vTSACertStoreFolder: ");
        buffer.append(this.m_vTSACertStoreFolder);
        buffer.append(" m_vTSAConfiguration: ");
        buffer.append(this.m_vTSAConfiguration);
        buffer.append(" m_oSignConfiguration: ");
        buffer.append(this.m_oSignConfiguration);
        buffer.append(System.getProperty("line.separator"));
        buffer.append(" m_nMultiSignatureExtensionMode: ");
        buffer.append(this.m_nMultiSignatureExtensionMode);
        buffer.append(" m_nExtensionStartDayOffset: ");
        buffer.append(this.m_nExtensionStartDayOffset);
        buffer.append(" m_nExtensionEndDayOffset: ");
        buffer.append(this.m_nExtensionEndDayOffset);
        buffer.append(" m_nContentBytesSize: ");
        buffer.append(this.m_nContentBytesSize);
        buffer.append(" m_fEnableRetrySigning: ");
        buffer.append(this.m_fEnableRetrySigning);
        buffer.append(" m_nVerifyRevocationMode: ");
        buffer.append(this.m_nVerifyRevocationMode);
        buffer.append(" m_fCRLVerify: ");
        buffer.append(this.m_fCRLVerify);
        buffer.append("]");
        return buffer.toString();
    }

    /**
     * <p>
     * 署名者検証用証明書取得先フォルダパス配置のArrayListを取得する。
     * </p>
     *
     * @return 署名者検証用証明書取得先フォルダパスのArrayList
     */
    ArrayList<String> getESCertStoreFolder()
    {
        // Returns the live list, or null if nothing was added. Changes made through the returned
        // reference show up in countESCertStoreFolder and getESCertStoreFolder.
        return this.m_vESCertStoreFolder;
    }

    /**
     * <p>
     * 信頼点証明書取得先フォルダパス配置のArrayListを取得する。
     * </p>
     *
     * @return 信頼点証明書取得先フォルダパスのArrayList
     */
    ArrayList<String> getTrustAnchorFolder()
    {
        // Hands out the stored instance itself, so package code can read or change it directly.
        return this.m_vTrustAnchorFolder;
    }
    
    /**
     * <p>
     * 検証情報取得先フォルダパス配置のArrayListを取得する。
     * </p>
     *
     * @return TSA検証情報取得先フォルダパスのArrayList
     */
    ArrayList<String> getTSACertStoreFolder()
    {
        // Same sharing as the other list getters; null when the list was never created.
        return this.m_vTSACertStoreFolder;
    }

    /**
     * <p>
     * PAdESTSAConfigurationの配置されたArrayListを取得する。
     * </p>
     *
     * @return PAdESTSAConfigurationのArrayList
     */
    ArrayList<PAdESTSAConfiguration> getTSAConfiguration()
    {
        // Returns the same list that addTSAConfiguration appends to, or null before the first add
        // or set.
        return this.m_vTSAConfiguration;
    }

    /**
     * <p>
     * 署名者検証用証明書取得先フォルダパス配置のArrayListを設定する。
     * </p>
     *
     * @param vESFolder
     * @exception PAdESParameterException
     */
    void setESCertStoreFolder(final ArrayList<String> vESFolder)
            throws PAdESParameterException
    {
        // Only null is rejected. The caller's list is stored by reference, so later
        // addESCertStoreFolder calls append to that same instance.
        this.checkParamObject(vESFolder, EX_MSG_013);
        this.m_vESCertStoreFolder = vESFolder;
    }

    /**
     * <p>
     * 信頼点証明書取得先フォルダパス配置のArrayListを設定する。
     * </p>
     *
     * @param vTAFolder
     * @exception PAdESParameterException
     */
    void setTrustAnchorFolder(final ArrayList<String> vTAFolder)
            throws PAdESParameterException
    {
        // Replaces any earlier list entirely; the paths in the new list are not checked one by
        // one.
        this.checkParamObject(vTAFolder, EX_MSG_014);
        this.m_vTrustAnchorFolder = vTAFolder;
    }
    
    /**
     * <p>
     * 検証情報取得先フォルダパス配置のArrayListを設定する。
     * </p>
     *
     * @param vTSAFolder
     * @exception PAdESParameterException
     */
    void setTSACertStoreFolder(final ArrayList<String> vTSAFolder)
            throws PAdESParameterException
    {
        // Stored by reference after the null check, like the other list setters.
        this.checkParamObject(vTSAFolder, EX_MSG_015);
        this.m_vTSACertStoreFolder = vTSAFolder;
    }

    /**
     * <p>
     * PAdESTSAConfigurationを配置したArrayListを設定する。
     * </p>
     *
     * @param vTSAConfig
     * @exception PAdESParameterException
     */
    void setTSAConfiguration(final ArrayList<PAdESTSAConfiguration> vTSAConfig)
            throws PAdESParameterException
    {
        // The elements are not checked, so unlike addTSAConfiguration this path can install a list
        // holding null entries.
        this.checkParamObject(vTSAConfig, EX_MSG_016);
        this.m_vTSAConfiguration = vTSAConfig;
    }

    /**
     * <p>
     * ArrayListにフォルダパスを追加する。
     * </p>
     *
     * @param sFPath
     * @param vStoreFolder
     * @param sErrMsg
     * @exception PAdESParameterException
     */
    private void addFolder(final String sFPath,
            final ArrayList<String> vStoreFolder, final String sErrMsg)
            throws PAdESParameterException
    {
        // The list is already created by every caller before this check, which is why a rejected
        // path can leave an empty list behind.
        if (PAdESUtil.isNull(sFPath))
        {
        	final PAdESParameterException e = new PAdESParameterException(sErrMsg);
        	final Logger oLog = PAdESLogManager.getLogger();
        	oLog.log(Level.SEVERE, sErrMsg, e);
        	throw e;
        }
        // vStoreFolder is never null here, because all three public callers create the list first.
        this.addItem(vStoreFolder, sFPath);
    }

    /**
     * <p>
     * ArrayListにアイテムを追加する。
     * </p>
     *
     * @param oList
     * @param sItem
     */
    private void addItem(final ArrayList<String> oList, final String sItem)
    {
        // A plain append with no duplicate or emptiness check.
        oList.add(sItem);
    }

    /**
     * <p>
     * パラメータのNullチェック。
     * </p>
     *
     * @param oParam -
     *            引数オブジェクト
     * @param sErrMsg -
     *            エラー文字列
     * @exception PAdESParameterException -
     *                <li>オブジェクトがnull</li>
     */
    private void checkParamObject(final Object oParam, final String sErrMsg)
            throws PAdESParameterException
    {
        // Used only by the package-private list setters. The thrown exception carries the caller's
        // specific message, while the log line records EX_MSG_010.
        if (PAdESUtil.isNull(oParam))
        {
        	final PAdESParameterException e = new PAdESParameterException(sErrMsg);
        	final Logger oLog = PAdESLogManager.getLogger();
        	oLog.log(Level.SEVERE, EX_MSG_010, e);
        	throw e;
        }
    }

    /**
     * <p>
     * ArrayListに設定されているアイテムの個数取得。
     * </p>
     *
     * @param oList
     * @return アイテムの個数（nullの場合は0）
     */
    private int count(final List oList)
    {
        // The raw List parameter lets one helper count both the String lists and the
        // PAdESTSAConfiguration list.
        int nCnt = 0;
        if (!PAdESUtil.isNull(oList))
        {
            nCnt = oList.size();
        }
        return nCnt;
    }

    /**
     * <p>
     * ArrayListに設定されているアイテム取得。
     * </p>
     *
     * @param oList
     * @param nIndex
     * @return 指定した場所のアイテム（リストがnullの場合はnull）
     * @exception PAdESParameterException
     */
    private String getItem(final ArrayList<String> oList, final int nIndex)
            throws PAdESParameterException
    {
        // Two outcomes are kept apart: a null list returns null for any index, while an existing
        // list leaves the bounds check to ArrayList.get. That call throws for an index below 0 or
        // at or above the size, and the error is wrapped as PAdESParameterException.
        String sTmp = null;
        if (!PAdESUtil.isNull(oList))
        {
            try
            {
                sTmp = oList.get(nIndex);
            }
            catch (final IndexOutOfBoundsException e)
            {
            	final PAdESParameterException ee = new PAdESParameterException(EX_MSG_011, e);
            	final Logger oLog = PAdESLogManager.getLogger();
            	oLog.log(Level.WARNING, EX_MSG_010, e);
            	oLog.log(Level.SEVERE, EX_MSG_011, ee);
            	throw ee;
            }
        }
        return sTmp;
    }
}
