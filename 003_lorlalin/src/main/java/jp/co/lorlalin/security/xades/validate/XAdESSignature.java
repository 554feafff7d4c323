/*
 * Wraps a parsed XML signature, keeps a list view of its XAdES ArchiveTimeStamp elements in step
 * with the XML, and computes the digest that an archive timestamp must cover. The constructors and
 * setArchiveTimeStampListFromSignature build the XAdESTimeStampList from the
 * UnsignedSignatureProperties. Callers may then edit that list or add tokens, and
 * updateArchiveTimeStampList writes those edits back into the XML whenever getSignature or
 * getArchiveTimeStampTargetData runs. The target-data path feeds a fixed sequence of signature
 * parts into one MessageDigest, so the order of those private helpers decides the hash. The list
 * field is the only state this class adds, and a signature must be stored before any add or set
 * call.
 */
package jp.co.lorlalin.security.xades.validate;

import java.io.FileNotFoundException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.xades.XAdESCallingSequenceException;
import jp.co.lorlalin.security.xades.XAdESParameterException;
import jp.co.lorlalin.security.xades.XAdESValidateException;
import jp.co.lorlalin.security.xades.log.XAdESLogManager;
import jp.co.lorlalin.xml.security.AlgorithmException;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.sig.XMLObject;
import jp.co.lorlalin.xml.security.sig.XMLSignature;
import jp.co.lorlalin.xml.security.sig.XMLSignatureValue;
import jp.co.lorlalin.xml.security.sig.XMLSignedInfo;
import jp.co.lorlalin.xml.security.sig.keyinfo.XMLKeyInfo;
import jp.co.lorlalin.xml.security.xades.auxiliary.XMLEncapsulatedTimeStamp;
import jp.co.lorlalin.xml.security.xades.container.XMLArchiveTimeStamp;
import jp.co.lorlalin.xml.security.xades.container.XMLCertificateValues;
import jp.co.lorlalin.xml.security.xades.container.XMLCompleteCertificateRefs;
import jp.co.lorlalin.xml.security.xades.container.XMLCompleteRevocationRefs;
import jp.co.lorlalin.xml.security.xades.container.XMLRevocationValues;
import jp.co.lorlalin.xml.security.xades.container.XMLUnsignedSignatureProperties;

/**
 * XMLSignatureクラスのラッピング、及び独自のユーティリティ機能を追加したクラス
 */
public class XAdESSignature extends AbstractXAdESSignature {
    /**
     * ハッシュアルゴリズムの種類
     * 未指定
     */
    public static final int HASH_ALGORITHM_NONE = 0;
    
    /**
     * ハッシュアルゴリズムの種類
     * SHA-1
     */
    public static final int HASH_ALGORITHM_SHA1 = 1;
    
    /**
     * ハッシュアルゴリズムの種類
     * SHA-256
     */
    public static final int HASH_ALGORITHM_SHA256 = 2;
    
    /**
     * ハッシュアルゴリズムの種類
     * SHA-384
     */
    public static final int HASH_ALGORITHM_SHA384 = 3;
    
    /**
     * ハッシュアルゴリズムの種類
     * SHA-512
     */
    public static final int HASH_ALGORITHM_SHA512 = 4;
    
    /**
     * アーカイブタイムスタンプのリストを格納するフィールド
     */
    private XAdESTimeStampList m_oArchiveTimeStampList = null;
    
    /**
     * コンストラクタ
     */
    public XAdESSignature() {
    }
    
    /**
     * コンストラクタ
     * Reference要素が参照するファイルのベースパスにカレントディレクトリを指定する。
     *
     * @param oSignature XMLSignature
     * @throws XAdESParameterException XMLSignatureがnullの場合
     * @throws XAdESValidateException XMLSignatureの解析に失敗した場合
     */
    public XAdESSignature(final XMLSignature oSignature) throws
    XAdESParameterException, XAdESValidateException {
        
        // Every failure below is logged at SEVERE just before it is thrown, so each thrown
        // exception has a matching log entry.
        Logger oLogger = XAdESLogManager.getLogger();
        XAdESTimeStampList oTimeStampList = null;
        
        // 引数をチェック
        if (oSignature == null) {
            // A null signature is rejected before anything is stored, so the base class never
            // receives a null signature from this constructor.
            XAdESParameterException e = new XAdESParameterException(
                "XMLSignatureが設定されていません");
            oLogger.log(Level.SEVERE, "XMLSignatureが設定されていません", e);
            throw e;
        }
        
        // フィールド設定
        super.setSignature(oSignature);
        
        // 拡張領域取得
        XMLUnsignedSignatureProperties oUnsignedSignatureProperties = null;
    
        
        // The properties are looked up only after setSignature has stored the signature. When the
        // signature carries no UnsignedSignatureProperties, the list field ends up null rather
        // than empty.
        oUnsignedSignatureProperties = getUnsignedSignatureProperties();
        
        if (oUnsignedSignatureProperties != null) {
            // タイムスタンプの数を取得
            int nArchiveTimeStampLength = 
                oUnsignedSignatureProperties.getArchiveTimeStampLength();            
            
            // アーカイブタイムスタンプが1つ以上存在する場合、生成
            if (nArchiveTimeStampLength != 0) {
                // The list is created only for a positive count, so a signature with zero
                // ArchiveTimeStamp elements also leaves the field null. getArchiveTimeStamp and
                // getArchiveTimeStampLast return null in that case instead of throwing.
                oTimeStampList = new XAdESTimeStampList();
            }
            
            // Elements are copied in document order, so list index i matches ArchiveTimeStamp
            // index i in the XML. The update helpers later pair list entries and XML elements by
            // this shared index, and addArchiveTimeStamp with an Id relies on it too.
            for (int i = 0; i < nArchiveTimeStampLength; i++) {
                try {
                    oTimeStampList.addXAdESTimeStamp(
                        oUnsignedSignatureProperties.getArchiveTimeStamp(i));
                } catch (XMLSecurityException e) {
                    // Any read failure aborts construction. The library exception is logged at
                    // WARNING and the wrapper at SEVERE, and initCause chains them so the caller
                    // can still reach the original reason.
                    XAdESParameterException ee = new XAdESParameterException(
                        "ArchiveTimeStampの取得に失敗しました");
                    oLogger.log(Level.WARNING,
                            "getArchiveTimeStamp()からcatch", e);
                    oLogger.log(Level.SEVERE,
                            "ArchiveTimeStampの取得に失敗しました", ee);
                    ee.initCause(e);
                    throw ee;
                }
            }
        }
        
        // The field is assigned only after every element has been added, so a failure part way
        // through leaves it at its initial null and never at a partial list.
        m_oArchiveTimeStampList = oTimeStampList;
    }
    
    /**
     * コンストラクタ
     * BaseURLを指定して生成
     * 
     * @param oSignature XMLSignature
     * @param sBaseURL Reference要素が参照するファイルのベースパス
     * @throws XAdESParameterException XMLSignatureがnullの場合
     * @throws XAdESValidateException XMLSignatureの解析に失敗した場合
     */
    public XAdESSignature(final XMLSignature oSignature, final String sBaseURL)
    throws XAdESParameterException, XAdESValidateException {
        
        // Same flow as the single-argument constructor, except that the base URL goes to
        // setSignature. Reference data hashed later is resolved against the value that getBaseURL
        // returns.
        Logger oLogger = XAdESLogManager.getLogger();
        XAdESTimeStampList oTimeStampList = null;
        
        // 引数をチェック
        if (oSignature == null) {
            XAdESParameterException e = new XAdESParameterException(
                "XMLSignatureが設定されていません");
            oLogger.log(Level.SEVERE, "XMLSignatureが設定されていません", e);
            throw e;
        }
        
        // フィールド設定
        super.setSignature(oSignature, sBaseURL);
        
        XMLUnsignedSignatureProperties oUnsignedSignatureProperties = null;
        oUnsignedSignatureProperties = getUnsignedSignatureProperties();
        
        // When no UnsignedSignatureProperties exist, the assignment inside this block is skipped
        // and the field keeps its initial null.
        if (oUnsignedSignatureProperties != null) {
            // タイムスタンプの数を取得
            int nArchiveTimeStampLength =
                oUnsignedSignatureProperties.getArchiveTimeStampLength();
            
            // アーカイブタイムスタンプが1つ以上存在する場合、生成
            if (nArchiveTimeStampLength != 0) {
                oTimeStampList = new XAdESTimeStampList();
            }
            
            for (int i = 0; i < nArchiveTimeStampLength; i++) {
                try {
                    oTimeStampList.addXAdESTimeStamp(
                        oUnsignedSignatureProperties.getArchiveTimeStamp(i));
                } catch (XMLSecurityException e) {
                    XAdESParameterException ee = new XAdESParameterException(
                        "ArchiveTimeStampの取得に失敗しました");
                    oLogger.log(Level.WARNING,
                            "getArchiveTimeStamp()からcatch", e);
                    oLogger.log(Level.SEVERE,
                            "ArchiveTimeStampの取得に失敗しました", ee);
                    ee.initCause(e);
                    throw ee;
                }
            }
            
            // The field is null when the properties exist but hold no ArchiveTimeStamp element,
            // because the list is only created for a positive count.
            m_oArchiveTimeStampList = oTimeStampList;
        }
        return;
    }
    
    /**
     * デストラクタ
     * @throws Throwable finalizeの失敗
     */
    @Override
    protected final void finalize() throws Throwable {
        // The list reference is dropped before the base finalizer runs.
        m_oArchiveTimeStampList = null;
        super.finalize();
    }
    
    /**
     * @return アーカイブタイムスタンプ情報のリスト
     */
    public final XAdESTimeStampList getArchiveTimeStampList() {
        // Returns the field itself, with no copy made here. Edits to the returned list reach the
        // XML only on the next updateArchiveTimeStampList run, for example through getSignature or
        // getArchiveTimeStampTargetData.
        return m_oArchiveTimeStampList;
    }
    
    /**
     * 指定されたインデックスのアーカイブタイムスタンプを取得
     * @param nIndex インデックス
     * @return アーカイブタイムスタンプ情報
     * @throws XAdESParameterException インデックスが範囲外の場合
     */
    public final XAdESTimeStamp getArchiveTimeStamp(final int nIndex)
    throws XAdESParameterException {
        Logger oLogger = XAdESLogManager.getLogger();
        
        // インデックスの範囲チェックは、タイムスタンプコレクションに一任する
        if (nIndex < 0) {
            // Only the lower bound is checked here. An index of -1 throws, while an index past the
            // end is handled by XAdESTimeStampList.getXAdESTimeStamp, as the existing comment
            // says.
            XAdESParameterException e = new XAdESParameterException(
                "インデックス値が不正です");
            oLogger.log(Level.SEVERE, "インデックス値が不正です", e);
            throw e;
        }
        
        XAdESTimeStamp oArchiveTimeStamp = null;
        
        // アーカイブタイムスタンプリストがnullの場合
        if (m_oArchiveTimeStampList == null) {
            // When the signature has no archive timestamps, any non-negative index yields null.
            return null;
        }
        
        // アーカイブタイムスタンプを返す
        oArchiveTimeStamp = m_oArchiveTimeStampList.getXAdESTimeStamp(nIndex);
        
        return oArchiveTimeStamp;
    }
    
    /**
     * 最新のアーカイブタイムスタンプを取得
     * @return 最新のアーカイブタイムスタンプ
     * @throws XAdESParameterException タイムスタンプの取得に失敗した場合
     */
    public final XAdESTimeStamp getArchiveTimeStampLast()
    throws XAdESParameterException {
        XAdESTimeStamp oArchiveTimeStamp = null;
        
        // アーカイブタイムスタンプリストがnullの場合
        if (m_oArchiveTimeStampList == null) {
            return null;
        }
        
        // The newest entry sits at count minus one. With three timestamps, nCount is 3 and the
        // entry at index 2 is returned.
        final int nCount = m_oArchiveTimeStampList.countXAdESTimeStamp();
        
        // アーカイブタイムスタンプを返す
        oArchiveTimeStamp =
            m_oArchiveTimeStampList.getXAdESTimeStamp(nCount - 1);
        
        return oArchiveTimeStamp;
    }
        
    /**
     * アーカイブタイムスタンプのリストを一括設定。
     * 指定した要素は、次の引数にインデックス値が小さい順に追加される。
     * 引数のタイムスタンプをSignatureに追加する際、上記の順に従って、
     * アーカイブタイムスタンプを設定する。
     * @param oXAdESTimeStampList アーカイブタイムスタンプリスト
     * @throws XAdESParameterException タイムスタンプが未設定の場合
     * @throws XAdESCallingSequenceException Signatureが未設定の場合
     */
    public final void setArchiveTimeStampList(
        final XAdESTimeStampList oXAdESTimeStampList)
        throws XAdESParameterException, XAdESCallingSequenceException {
        Logger oLogger = XAdESLogManager.getLogger();
        
        // タイムスタンプが設定されていない場合
        if (oXAdESTimeStampList == null) {
            // A null list and an empty list are rejected with the same message, so this setter can
            // never clear the archive timestamps. The count check comes second so that it never
            // runs on null.
            XAdESParameterException e = new XAdESParameterException(
                "アーカイブタイムスタンプのリストが設定されていません");
            oLogger.log(Level.SEVERE,
                    "アーカイブタイムスタンプのリストが設定されていません", e);
            throw e;
        }
        
        if (oXAdESTimeStampList.countXAdESTimeStamp() == 0) {
            XAdESParameterException e = new XAdESParameterException(
                "アーカイブタイムスタンプのリストが設定されていません");
            oLogger.log(Level.SEVERE,
                    "アーカイブタイムスタンプのリストが設定されていません", e);
            throw e;
        }
        
        // Signatureが未設定の場合
        if (this.getXMLSignature() == null) {
            // A stored signature is required because the list is later written into that
            // signature's UnsignedSignatureProperties.
            XAdESCallingSequenceException e = new XAdESCallingSequenceException(
                "Signatureが設定されていません");
            oLogger.log(Level.SEVERE, "Signatureが設定されていません", e);
            throw e;
        }
        
        // 設定
        m_oArchiveTimeStampList = oXAdESTimeStampList;
        
        // Nothing is written to the XML here. When updateArchiveTimeStampList next runs, it adds
        // or removes ArchiveTimeStamp elements until their number matches the size of this list,
        // and rewrites the shared prefix.
        return;
    }
    
    /**
     * アーカイブタイムスタンプの追加機能をまとめたメソッド
     * @param bTST アーカイブタイムスタンプに設定する
     * @param sId アーカイブタイムスタンプに設定されるId属性
     * @return Id属性で設定されている文字列
     * @throws XAdESParameterException タイムスタンプトークンが未設定の場合
     * @throws XAdESCallingSequenceException Signatureが未設定の場合
     */
        private String addArchiveTimeStampCore(final byte[] bTST,
                final String sId)
        throws XAdESParameterException, XAdESCallingSequenceException {
        Logger oLogger = XAdESLogManager.getLogger();
        
        // Appends one new ArchiveTimeStamp holding a single token to both the XML and the list,
        // and returns the Id the element ends up with. Both public add methods lead here when no
        // existing element is reused.
        XMLArchiveTimeStamp oArchiveTimeStamp = null;
        String sATSId = null;
        // 引数チェック
        if (bTST == null) {
            // The token is checked first, before any QualifyingProperties or
            // UnsignedSignatureProperties is created, so a null token changes nothing.
            XAdESParameterException e = new XAdESParameterException(
                    "タイムスタンプトークンが設定されていません");
            oLogger.log(Level.SEVERE,
                "タイムスタンプトークンが設定されていません", e);
            throw e;
        }
            
        // Signatureが未設定の場合
        if (getXMLSignature() == null) {
            XAdESCallingSequenceException e = new XAdESCallingSequenceException(
                    "Signatureが設定されていません");
            oLogger.log(Level.SEVERE, "Signatureが設定されていません", e);
            throw e;
        }
            
        // QualifyingPropertiesが未生成の場合、新規作成。
        if (getQualifyingProperties() == null) {
            // The QualifyingProperties must exist before getNewArchiveTimeStamp runs, because both
            // timestamp constructors receive it as an argument.
            newQualifyingProperties();
        }
            
        // ArchiveTimeStampを生成
        oArchiveTimeStamp = getNewArchiveTimeStamp(bTST);
            
        // Idを指定されていない場合は、XMLArchiveTimeStampで設定されたIdを使用。
        // Idを指定されている場合は、引数のIdをArchiveTimeStampに設定。
        if (sId == null) {
            // With no Id given, setUniqueId assigns an Id to the element and returns it, and that
            // string becomes the method's result.
            sATSId = oArchiveTimeStamp.setUniqueId();
        } else {
            // A caller-supplied Id is set as given and returned unchanged, with no check for an
            // element that already uses it.
            oArchiveTimeStamp.setId(sId);
            sATSId = sId;
        }
            
        // unsignedProeprtiesが未生成の場合、生成して、ArchiveTimeStampを
        // UnsignedPropertiesに追加。
        // unsignedPropertiesが既存の場合、既存のunsignedPropertiesに
        // ArchiveTimeStampを追加
        try {
            // The first archive timestamp may also be the first unsigned property. In that case
            // the container is created around it; otherwise the element is added through
            // addArchiveTimeStamp on the existing container.
            if (getUnsignedSignatureProperties() == null) {
                newUnsignedSignatureProperties(oArchiveTimeStamp);
            } else {
                getUnsignedSignatureProperties().addArchiveTimeStamp(
                    oArchiveTimeStamp);
            }
        } catch (XMLSecurityException e) {
            // A failure here is raised before the list is touched, so the list does not gain an
            // entry for an element that was never added to the XML.
            XAdESParameterException ee = new XAdESParameterException(
                    "ArchiveTimeStampの追加に失敗しました");
                oLogger.log(Level.WARNING,
                        "addArchiveTimeStamp()からcatch", e);
                oLogger.log(Level.SEVERE,
                        "ArchiveTimeStampの追加に失敗しました", ee);
                ee.initCause(e);
                throw ee;
        }
            
        // ArchiveTimeStampListが未生成の場合、新規作成。
        if (m_oArchiveTimeStampList == null) {
            // The list is created on demand so that a signature with no earlier archive timestamps
            // gets one here. The new entry is appended last, so its list index matches its
            // position among the ArchiveTimeStamp elements.
            m_oArchiveTimeStampList = new XAdESTimeStampList();
        }

        // ArchiveTimeStampListに新規追加分のArchiveTimeStampを追加する。
        m_oArchiveTimeStampList.addXAdESTimeStamp(oArchiveTimeStamp);
            
        // Either the generated Id or the caller's Id, as chosen above.
        return sATSId;
    }
    
    /**
     * アーカイブタイムスタンプを既存のリストに追加する。
     * Idは自動生成されるため、Id属性などのリストの一括設定が
     *  必要な場合は、addArchiveTimeStamp(byte[] bTST, String sId)を使用する。
     * @param bTST アーカイブタイムスタンプに設定する
     * @return Id属性(XMLArchiveTimeStampに自動生成されるもの)
     * で設定された文字列
     * @throws XAdESParameterException タイムスタンプトークンが未設定の場合
     * @throws XAdESCallingSequenceException Signatureが未設定の場合
     */
    public final String addArchiveTimeStamp(final byte[] bTST)
    throws XAdESParameterException, XAdESCallingSequenceException {
        // Passing a null Id makes the core generate one through setUniqueId.
        return addArchiveTimeStampCore(bTST, null);
    }

    /**
     * アーカイブタイムスタンプを追加する
     * 
     * @param bTST アーカイブタイムスタンプに設定する
     * @param sId アーカイブタイムスタンプに設定されるId属性
     * @return Id属性で設定されている文字列
     * Id属性が未設定の場合は、XMLArchiveTimeStamp側に
     * 自動生成されているIdが設定される。
     * @throws XAdESParameterException タイムスタンプトークンが未設定の場合
     * @throws XAdESCallingSequenceException Signatureが未設定の場合
     */
    public final String addArchiveTimeStamp(
        final byte[] bTST, final String sId)
    throws XAdESParameterException, XAdESCallingSequenceException {
        Logger oLogger = XAdESLogManager.getLogger();
        String sATSId = null;
        
        // Id属性が未作成の場合、Idを自動生成して、アーカイブタイムスタンプを
        // 登録する。
        if (sId == null || sId.length() == 0) {
            // An empty Id is treated like null: an Id is generated and a new ArchiveTimeStamp is
            // appended. For example, sId "" returns the generated Id, not "".
            sATSId = addArchiveTimeStamp(bTST);
            return sATSId;
        } else {
            // 引数チェック
            if (bTST == null) {
                // The token is checked here as well, because the matching branch below builds the
                // EncapsulatedTimeStamp itself and never passes through the core's own check.
                XAdESParameterException e = new XAdESParameterException(
                        "タイムスタンプトークンが設定されていません");
                oLogger.log(Level.SEVERE,
                    "タイムスタンプトークンが設定されていません", e);
                throw e;
            }
            
            // Signatureが未設定の場合
            if (getXMLSignature() == null) {
                XAdESCallingSequenceException e = 
                    new XAdESCallingSequenceException(
                    "Signatureが設定されていません");
                oLogger.log(Level.SEVERE, "Signatureが設定されていません", e);
                throw e;
            }
            
            // UnsignedSignaturePropertiesの生成はオプションなので、
            // nullの場合がある。その場合はnullチェックを行う。
            if (getUnsignedSignatureProperties() == null
                || m_oArchiveTimeStampList == null) {
                // Without UnsignedSignatureProperties or a list there is no existing element to
                // match, so a fresh ArchiveTimeStamp carrying the given Id is appended.
                return addArchiveTimeStampCore(bTST, sId);
            } else {
                XMLUnsignedSignatureProperties oUnsignedSignatureProperties =
                    null;
                
                oUnsignedSignatureProperties = getUnsignedSignatureProperties();
                
                // UnsignedSignaturePropertiesが既存の場合、既存のリストから
                // Idをチェックして、登録する。
                // Idが一致するタイムスタンプがリストに存在しない場合は
                // 新規に追加する。
                for (int i = 0; i < oUnsignedSignatureProperties.
                getArchiveTimeStampLength(); i++) {
                    // Scans the XML elements in order and stops at the first one whose Id equals
                    // sId. The loop bound is re-read from the properties on every pass.
                    XMLArchiveTimeStamp oArchiveTimeStamp = null;
                    
                    try {
                        oArchiveTimeStamp = oUnsignedSignatureProperties.
                        getArchiveTimeStamp(i);
                    } catch (XMLSecurityException e) {
                        XAdESParameterException ee =
                            new XAdESParameterException(
                            "XMLArchiveTimeStampの取得に失敗しました");
                        oLogger.log(Level.WARNING,
                                "getArchiveTimeStamp()からcatch", e);
                        oLogger.log(Level.SEVERE,
                                "XMLArchiveTimeStampの取得に失敗" 
                                +"しました", ee);
                        ee.initCause(e);
                        throw ee;
                    }
                    
                    // The element's Id is the receiver of equals and sId the argument, so the
                    // match is an exact, case-sensitive string comparison.
                    sATSId = oArchiveTimeStamp.getId();
                    
                    // Idが一致した場合
                    if (sATSId.equals(sId)) {
                        XMLEncapsulatedTimeStamp oEncapsulatedTimeStamp = null;
                        
                        // EncapsulatedTimeStampを生成
                        try {
                            // On a match the token is added as an extra EncapsulatedTimeStamp
                            // inside the existing element instead of creating a new
                            // ArchiveTimeStamp, so one Id can carry several tokens.
                            oEncapsulatedTimeStamp = 
                                new XMLEncapsulatedTimeStamp(
                                getQualifyingProperties(), bTST);
                        } catch (XMLSecurityException e) {
                            XAdESParameterException ee =
                                new XAdESParameterException(
                                "XMLEncapsulatedTimeStampの生成に失敗しました");
                            oLogger.log(Level.WARNING,
                                    "XMLEncapsulatedTimeStamp()か" 
                                    + "らcatch", e);
                            oLogger.log(Level.SEVERE,
                                "XMLEncapsulatedTimeStampの生成に失敗" 
                                +"しました", ee);
                            ee.initCause(e);
                            throw ee;
                        }
                        
                        // ArchiveTimeStampに、生成したEncapsulatedTimeStampを
                        // 追加
                        try {
                            oArchiveTimeStamp.addEncapsulatedTimeStamp(
                                oEncapsulatedTimeStamp);
                            // The list entry at the same index receives the same token through
                            // setTSToken, which keeps the list aligned with the XML. This relies
                            // on list index i matching XML element i.
                            m_oArchiveTimeStampList.getXAdESTimeStamp(i).
                            setTSToken(bTST, sId);
                            // The requested Id is returned, since it is the Id of the element that
                            // now holds the token.
                            return sId;
                        } catch (XMLSecurityException e) {
                            XAdESParameterException ee =
                                new XAdESParameterException(
                                "XMLEncapsulatedTimeStampの追加に失敗しました");
                            oLogger.log(Level.WARNING,
                                "addEncapsulatedTimeStamp()から" 
                                +"catch", e);
                            oLogger.log(Level.SEVERE,
                                    "XMLEncapsulatedTimeStampの追加に" 
                                    + "失敗しました", ee);
                            ee.initCause(e);
                            throw ee;
                        }
                    }
                }// for
            }// else (生成済みの処理)
        }// else(Id属性に文字列が設定されている場合の処理)
        // Reached when no element carries sId, and a new ArchiveTimeStamp with that Id is
        // appended. For example, existing Ids A and B with sId C give a third element with Id C,
        // and the call returns C.
        return addArchiveTimeStampCore(bTST, sId);
    }
    
    
    /**
     * アーカイブタイムスタンプが存在するかをチェック
     * @return XAdES-X or XAdES-Aの場合：true
     * XAdES-T XAdES-Cの場合：false
     * 'ds:Signature' → 'UnsignedProperties' → 'UnsignedSignatureProperties'
     * 要素のArchiveTimeStamp要素の存在可否で判断する。
     * (すべてが存在する場合：X or A / 1つも存在しない場合：T or C)
     * 
     * @throws XAdESParameterException 拡張領域の取得に失敗した場合
     */
    @Override
    public final boolean isArchiveTimeStamp() throws XAdESParameterException {
        // The answer depends only on whether at least one ArchiveTimeStamp element exists. Missing
        // UnsignedSignatureProperties count as none and give false.
        boolean fFlg = false;
        XMLUnsignedSignatureProperties oUnsignedSignatureProperties = null;
        
        oUnsignedSignatureProperties = getUnsignedSignatureProperties();
        if (oUnsignedSignatureProperties == null) {
            return fFlg;
        }
        
        // With one or more elements the result is true and with zero it is false. The number of
        // elements beyond one makes no difference.
        if (getUnsignedSignatureProperties().getArchiveTimeStampLength() == 0) {
            fFlg = false;
        } else {
            fFlg = true;
        }
        
        return fFlg;
    }
    
    /**
     * アーカイブタイムスタンプのリストをセットする。(update用関数)
     * @throws XAdESParameterException 設定、フィールド初期化エラー
     */
    @Override
    protected final void setArchiveTimeStampListFromSignature()
    throws XAdESParameterException {
        // Rebuilds the list from the current XML and drops any list edits not yet written back.
        // The field becomes null when there are no properties or no ArchiveTimeStamp elements,
        // just as in the constructors.
        Logger oLogger = XAdESLogManager.getLogger();
        XMLUnsignedSignatureProperties oUnsignedSignatureProperties = null;
        XAdESTimeStampList oArchiveTimeStampList = null;
        
        oUnsignedSignatureProperties = getUnsignedSignatureProperties();
        
        if (oUnsignedSignatureProperties != null) {
            // タイムスタンプの数を取得
            int nArchiveTimeStampLength =
                oUnsignedSignatureProperties.getArchiveTimeStampLength();
            
            // アーカイブタイムスタンプが1つ以上存在する場合、生成
            if (nArchiveTimeStampLength != 0) {
                // As in the constructors, the list is created only for a positive count.
                oArchiveTimeStampList = new XAdESTimeStampList();
            }
            
            for (int i = 0; i < nArchiveTimeStampLength; i++) {
                try {
                    // Element i becomes list entry i, which restores the index pairing that the
                    // update helpers depend on.
                    oArchiveTimeStampList.addXAdESTimeStamp(
                        oUnsignedSignatureProperties.getArchiveTimeStamp(i));
                } catch (XMLSecurityException e) {
                    XAdESParameterException ee = new XAdESParameterException(
                        "ArchiveTimeStampの取得に失敗しました");
                    oLogger.log(Level.WARNING,
                            "getArchiveTimeStamp()からcatch", e);
                    oLogger.log(Level.SEVERE,
                            "ArchiveTimeStampの取得に失敗しました", ee);
                    ee.initCause(e);
                    throw ee;
                }
            }
        }
        
        // Replaces the previous list even on the path where the properties are absent, so stale
        // entries never survive a rebuild.
        m_oArchiveTimeStampList = oArchiveTimeStampList;
        
        return;
    }
    
    /**
     * アーカイブタイムスタンプの対象データ(ASn_TSTn)の最終要素のハッシュ値を取得 
     * @param nHashAlgorithm ハッシュアルゴリズムの種類
                            (未指定の場合：XAdESSignature.HASH_ALGORITHM_NONE)
     * @return 対象データのハッシュ値       
     * @throws XAdESParameterException ハッシュアルゴリズムがサポート外の場合
     * @throws XAdESValidateException XMLEncodedに失敗した場合
     * @throws XAdESCallingSequenceException 
     * ArchiveTimeStampListがタイムスタンプトークンを持っていない場合
     */
    public final byte[] getArchiveTimeStampTargetDataLast(
        final int nHashAlgorithm)
    throws XAdESParameterException, XAdESValidateException,
    XAdESCallingSequenceException {
        // Passing the count as the index means every existing ArchiveTimeStamp is hashed. With
        // three elements nIndex is 3 and indexes 0 to 2 are covered, which is the data a next
        // timestamp would cover. With no list, nIndex is 0 and no ArchiveTimeStamp is included.
        int nIndex = 0;
        if (m_oArchiveTimeStampList != null) {
            nIndex = m_oArchiveTimeStampList.countXAdESTimeStamp();
        }
        
        // The hash algorithm and index checks are left to getArchiveTimeStampTargetData.
        return getArchiveTimeStampTargetData(nIndex, nHashAlgorithm);
    }
    
    
    /**
     * アーカイブタイムスタンプの対象データ(ASn_TSTn)のハッシュ値を取得。
     * 指定したインデックス値までのアーカイブタイムスタンプの
     * ハッシュ値を返す。
     * @param nIndex XMLArchiveTimeStamp要素のインデックス
     * @param nHashAlgorithm ハッシュアルゴリズムの種類
     *                       （未指定の場合：XAdESSignature.HASH_ALGORITHM_NONE)
     * @return 対象データのハッシュ値
     * @throws XAdESParameterException ハッシュアルゴリズムがサポート外の場合
     * @throws XAdESValidateException XMLEncodedに失敗した場合
     * @throws XAdESCallingSequenceException 
     * ArchiveTimeStampListがタイムスタンプトークンを持っていない場合
     */
    public final byte[] getArchiveTimeStampTargetData(final int nIndex,
            final int nHashAlgorithm) throws XAdESParameterException,
            XAdESValidateException, XAdESCallingSequenceException {
        Logger oLogger = XAdESLogManager.getLogger();
        
        // 引数チェック
        // ハッシュアルゴリズムが未指定、または、サポート外の場合
        if (nHashAlgorithm < HASH_ALGORITHM_SHA1
                || nHashAlgorithm > HASH_ALGORITHM_SHA512) {
            // Only the four SHA constants pass. HASH_ALGORITHM_NONE (0) and any value above
            // HASH_ALGORITHM_SHA512 (4) are rejected before any state changes.
            XAdESParameterException e = new XAdESParameterException(
                "ハッシュアルゴリズムがサポート外です");
            oLogger.log(Level.SEVERE, 
                "ハッシュアルゴリズムがサポート外です", e);
            throw e;
        }
        if (nIndex < 0) {
            // Zero is allowed and means no earlier ArchiveTimeStamp enters the digest. Values
            // above the element count are rejected later, in
            // setArchiveTimeStampTargetDataForArchiveTimeStamp.
            XAdESParameterException e = new XAdESParameterException(
                "インデックス値が不正です");
            oLogger.log(Level.SEVERE, "インデックス値が不正です", e);
            throw e;
        }
        
        // ArchiveTimeStampListにtstTokenを設定したArchiveTimeStampを
        // 追加（更新）する。
        updateSignatureTimeStampList();
        // These three updates run before the form check and the hashing so that pending list edits
        // are written into the XML first. The digest is taken over the XML, so skipping them would
        // hash stale content.
        updateCounterSignatureList();
        updateArchiveTimeStampList();
        
        // X or A以外の場合はエラー
        final int nForm = this.getXAdESForm();
        // Hashing continues only when getXAdESForm returns 9 or 10. Any other value raises
        // XAdESValidateException, whose message names the forms it requires.
        if ((nForm != FORM_ES_A)
            && (nForm != FORM_ES_X_LONG)) {
            XAdESValidateException e = new XAdESValidateException(
                "XAdESデータがXAdES-X or XAdES-Aではありません");
            oLogger.log(Level.SEVERE,
                    "XAdESデータがXAdES-X or XAdES-Aではあり" 
                    + "ません", e);
            throw e;
        }
        
        // 返すデータを計算するために使用するフィールド
        MessageDigest oDigest = null;
        byte[] bDigest = (byte[]) null;
        
        // XMLUnsignedSignaturePropertiesを一時的に保管するフィールド
        XMLUnsignedSignatureProperties oUnsignedSignatureProperties = null;
        
        //MessageDigestの取得
        oDigest = getMessageDigest(nHashAlgorithm);
        
        // 拡張領域を取得
        oUnsignedSignatureProperties = getUnsignedSignatureProperties();
        
        // c14nアルゴリズムを取得
        String sC14NAlg = null;
        
        // The canonicalization method comes from the list entry at nIndex when one exists. When
        // nIndex equals or exceeds the list size, as it does when computing data for a new
        // timestamp, or when there is no list, no method is found.
        if (m_oArchiveTimeStampList == null ||
            !(nIndex < m_oArchiveTimeStampList.countXAdESTimeStamp()))
        {
            sC14NAlg = null;
        } else {
            sC14NAlg = m_oArchiveTimeStampList.getXAdESTimeStamp(
                nIndex).getCanonicalizationMethod();
        }
        if (sC14NAlg == null) {
            // Falls back to the Canonical XML 1.0 algorithm URI, which is then used for every part
            // below.
            sC14NAlg = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315";
        }
        
        // Each helper feeds its bytes into the same digest in a fixed order: References,
        // SignedInfo, SignatureValue, KeyInfo, CounterSignatures, SignatureTimeStamps, certificate
        // and revocation references, certificate and revocation values, earlier ArchiveTimeStamps,
        // then unreferenced Objects. Reordering them changes the hash, and it would no longer
        // agree with timestamps computed earlier.
        try {
            // Referenceのデータを追加
            setArchiveTimeStampTargetDataForReference(oDigest);
            // SignedInfoの値を追加
            setArchiveTimeStampTargetDataForSignedInfo(oDigest, sC14NAlg);
            // SignatureValueの値を追加
            setArchiveTimeStampTargetDataForSignatureValue(oDigest, sC14NAlg);
            // KeyInfoを追加（KeyInfo要素があれば）
            setArchiveTimeStampTargetDataForKeyInfo(oDigest, sC14NAlg);
            // CounterSignatureの値を追加（CounterSignature要素があれば）
            setArchiveTimeStampTargetDataForCounterSignature(
                oDigest, oUnsignedSignatureProperties, sC14NAlg);
            // SignatureTimeStampの値を追加（SignatureTimeStamp要素があれば）
            setArchiveTimeStampTargetDataForSignatureTimeStamp(
                oDigest, oUnsignedSignatureProperties, sC14NAlg);
            // CertificateReferences, RevocationReferencesを追加
            setArchiveTimeStampTargetDataForRefs(oDigest, sC14NAlg);
            // CertificateValues, RevocationValuesを追加
            setArchiveTimeStampTargetDataForValues(oDigest, sC14NAlg);
            // 指定インデックスより前のArchiveTimeStamp要素の値を追加
            setArchiveTimeStampTargetDataForArchiveTimeStamp(
                oDigest, oUnsignedSignatureProperties, nIndex, sC14NAlg);
            // Object要素の値を追加（QualifyingPropertiesを含むもの、
            // Referenceから参照されるものは除外する。）
            setArchiveTimeStampTargetDataForObjects(oDigest, sC14NAlg);
            
            // 計算結果を取得
            bDigest = oDigest.digest();
            
        } catch (AlgorithmException e) {
            // AlgorithmException comes from the chosen canonicalization method and is reported as
            // a parameter error. Any digest state built before the failure is discarded in the
            // finally block.
            XAdESParameterException ee = new XAdESParameterException(
                "正規化アルゴリズムがサポート外です");
            oLogger.log(Level.WARNING,
                    "getEncoded()からcatch", e);
            oLogger.log(Level.SEVERE,
                    "正規化アルゴリズムがサポート外です", ee);
            ee.initCause(e);
            throw ee;
        } finally {
            // The digest is reset whether hashing succeeded or failed. On success digest() has
            // already produced bDigest, so the reset does not change the result.
            if (oDigest != null) {
                // oDigestメッセージダイジェストのクリア
                oDigest.reset();
                oDigest = null;
            }
        }
        
        // 計算結果のbyte値を返す。
        return bDigest;
    }
    
    /**
     * この Signature に対応した XMLSignature を返す。（オーバーライド）
     * 親クラスのgetSignatureをオーバーライドして、ArchiveTimeStampListを
     * 更新する処理を追加する。
     * @return XMLSignature
     * @throws XAdESParameterException ArchiveTimeStampListの更新に失敗した場合
     */
    @Override
    public final XMLSignature getSignature() throws XAdESParameterException {
        // The base signature is fetched first, and the list sync runs only when a list exists.
        // Reading the signature through this method therefore writes pending list edits into the
        // UnsignedSignatureProperties.
        XMLSignature oSignature = super.getSignature();
        
        if (m_oArchiveTimeStampList != null) {
            updateArchiveTimeStampList();
        }
        
        return oSignature;
    }
    
    /**
     * ハッシュアルゴリズムのタイプからMessageDigestを生成する。
     * @param nHashAlg ハッシュアルゴリズムの種類
     * @return MessageDigest
     * @throws XAdESParameterException ハッシュアルゴリズムがサポート外の場合
     */
    private MessageDigest getMessageDigest(final int nHashAlg)
        throws XAdESParameterException {
        // Maps each constant to a JCA algorithm name, where "SHA" is the standard alias for SHA-1.
        // The only caller checks the range first, so only the four mapped constants arrive here.
        Logger oLogger = XAdESLogManager.getLogger();
        
        String sHashAlgorithm = null;
        if (nHashAlg == HASH_ALGORITHM_SHA1) {
            sHashAlgorithm = "SHA";
        } else if (nHashAlg == HASH_ALGORITHM_SHA256) {
            sHashAlgorithm = "SHA-256";
        } else if (nHashAlg == HASH_ALGORITHM_SHA384) {
            sHashAlgorithm = "SHA-384";
        } else if (nHashAlg == HASH_ALGORITHM_SHA512) {
            sHashAlgorithm = "SHA-512";
        }
        
        MessageDigest oDigest = null;
        try {
            // A NoSuchAlgorithmException means no installed provider offers the digest, and it is
            // wrapped as a parameter error with the cause chained.
            oDigest = MessageDigest.getInstance(sHashAlgorithm);
        } catch (NoSuchAlgorithmException e) {
            XAdESParameterException ee = new XAdESParameterException(
                "下位ライブラリが指定したハッシュアルゴリズムをサポート"
                +"していません");
            oLogger.log(Level.WARNING,
                    "MessageDigest.getInstance()からcatch", e);
            oLogger.log(Level.SEVERE,
                    "下位ライブラリが指定したハッシュアルゴリズムを" 
                    + "サポートしていません", ee);
            ee.initCause(e);
            throw ee;
        }
        
        return oDigest;
    }
        
    /**
     * アーカイブタイムスタンプの対象データとして、
     * すべてのReference要素のデータを追加する。
     * 参照先のファイルが見つからない場合は処理しない。
     * @param oDigest MessageDigest
     * @throws XAdESParameterException ReferenceBytesの取得に失敗した場合
     */
    private void setArchiveTimeStampTargetDataForReference(
        final MessageDigest oDigest)
    throws XAdESParameterException {
        Logger oLogger = XAdESLogManager.getLogger();
        String sBaseURL = getBaseURL();
        
        // Each Reference's bytes go into the digest in index order, and the count is re-read on
        // every pass.
        for (int i = 0; i < countReference(); i++) {
            try {
                if (sBaseURL == null) {
                    oDigest.update(
                        getReference(i).
                        getReferenceBytes(new URL("file://./")));
                } else {
                    oDigest.update(
                        getReference(i).
                        getReferenceBytes(new URL(sBaseURL)));
                }
            } catch (FileNotFoundException e) {
                // A missing referenced file is only logged and skipped, so the digest is computed
                // without that Reference's data instead of failing. Every other failure, including
                // a malformed base URL, aborts the whole computation.
                oLogger.log(Level.WARNING,
                        "getReferenceBytes()からcatch", e);
            } catch (Exception e) {
                XAdESParameterException ee = new XAdESParameterException(
                    "Reference先のデータの取得に失敗しました");
                oLogger.log(Level.WARNING,
                        "getReferenceBytes()からcatch", e);
                oLogger.log(Level.SEVERE,
                        "Reference先のデータの取得に失敗しました", ee);
                ee.initCause(e);
                throw ee;
            }
        }
    }
    
    /**
     * SignedInfoのデータをアーカイブタイムスタンプの対象データとして追加。
     * @param oDigest MessageDigest
     * @param sC14NAlg 取得データの正規化アルゴリズム
     * @throws XAdESValidateException XMLEncodeに失敗した場合
     * @throws XAdESParameterException XMLEncodeに失敗した場合
     * @throws AlgorithmException XMLEncodeに失敗した場合
     */
    private void setArchiveTimeStampTargetDataForSignedInfo(
        final MessageDigest oDigest, final String  sC14NAlg)
        throws XAdESValidateException,
        XAdESParameterException, AlgorithmException {
        
        // SignedInfoからバイトを取得
        XMLSignedInfo oSignedInfo = this.getSignedInfo();
        
        // SignedInfo is canonicalized with the same algorithm as every other part, not with a
        // method of its own.
        oDigest.update(oSignedInfo.getEncoded(sC14NAlg));
    }
    
    /**
     * SignatureValueをアーカイブタイムスタンプの対象データとして追加。
     * @param oDigest MessageDigest
     * @param sC14NAlg 取得データの正規化アルゴリズム
     * @throws XAdESParameterException getSignatureValue()の取得失敗
     * @throws AlgorithmException XMLEncodeに失敗した場合
     */
    private void setArchiveTimeStampTargetDataForSignatureValue(
        final MessageDigest oDigest, final String sC14NAlg)
    throws XAdESParameterException, AlgorithmException {
        // SignatureValue要素から値を取得
        XMLSignatureValue oSignatureValue = getSignatureValue();

        // The canonicalized SignatureValue element follows SignedInfo in the digest.
        oDigest.update(oSignatureValue.getEncoded(sC14NAlg));
    }
    
    /**
     * KeyInfoが存在すれば、アーカイブタイムスタンプの対象データとして追加。
     * @param oDigest MessageDigest
     * @param sC14NAlg 取得データの正規化アルゴリズム
     * @throws XAdESValidateException KeyInfoの解析エラー
     * @throws AlgorithmException XMLEncodeに失敗した場合
     * @throws XAdESParameterException XMLEncodeに失敗した場合
     */
    private void setArchiveTimeStampTargetDataForKeyInfo(
        final MessageDigest oDigest, final String sC14NAlg)
    throws XAdESValidateException, XAdESParameterException,
    AlgorithmException {
        
        // KeyInfoを解析して、バイトを取得
        XMLKeyInfo oKeyInfo = getKeyInfo();
        // KeyInfo is optional, and when it is absent nothing is added for it.
        if (oKeyInfo != null) {
            oDigest.update(oKeyInfo.getEncoded(sC14NAlg));
        }
    }
    
    /**
     * CounterSignatureについて、アーカイブタイムスタンプ
     * の対象データとして追加。
     * 存在しないパターンがあるので、存在しない場合は処理しない。
     * @param oDigest MessageDigest
     * @param oUnsignedSignatureProperties XMLUnsignedSignaturePropertie
     * @param sC14NAlg 取得データの正規化アルゴリズム
     * @throws XAdESParameterException getCounterSignature()
     * @throws AlgorithmException XMLEncodeに失敗した場合
     */
    private void setArchiveTimeStampTargetDataForCounterSignature(
        final MessageDigest oDigest,
        final XMLUnsignedSignatureProperties oUnsignedSignatureProperties,
        final String sC14NAlg)
    throws XAdESParameterException, AlgorithmException {
        // Every CounterSignature element is canonicalized and hashed in document order. With zero
        // elements nothing is added.
        Logger oLogger = XAdESLogManager.getLogger();
    
        // CounterSignatureの値を追加
        for (int i = 0; 
        i < oUnsignedSignatureProperties.getCounterSignatureLength(); i++) {
            try {
                oDigest.update(
                    oUnsignedSignatureProperties.
                        getCounterSignature(i).getEncoded(sC14NAlg));
            } catch (XMLSecurityException e) {
                XAdESParameterException ee = new XAdESParameterException(
                    "CounterSignatureの取得に失敗しました");
                oLogger.log(Level.WARNING,
                        "getCounterSignature()からcatch", e);
                oLogger.log(Level.SEVERE,
                        "CounterSignatureの取得に失敗しました", ee);
                ee.initCause(e);
                throw ee;
            }
        }
    }
    
    /**
     * SignatureTimeStampについて、
     * アーカイブタイムスタンプの対象データとして追加。
     * 存在しないパターンがあるので、その場合は処理しない。
     * @param oDigest MessageDigest
     * @param oUnsignedSignatureProperties XMLUnsignedSignaturePropertie
     * @param sC14NAlg 取得データの正規化アルゴリズム
     * @throws XAdESParameterException getSignatureTimeStamp()
     * @throws XAdESValidateException getSignatureTimeStamp()
     * @throws AlgorithmException XMLEncodeに失敗した場合
     */
    private void setArchiveTimeStampTargetDataForSignatureTimeStamp(
        final MessageDigest oDigest,
        final XMLUnsignedSignatureProperties oUnsignedSignatureProperties,
        final String sC14NAlg)
        throws XAdESParameterException,
        XAdESValidateException, AlgorithmException {
        Logger oLogger = XAdESLogManager.getLogger();
    
        // SignatureTimeStampの値を追加
        for (int i = 0; i < oUnsignedSignatureProperties
        .getSignatureTimeStampLength(); i++) {
            // Every SignatureTimeStamp element is hashed in document order, and with none present
            // the step adds nothing.
            try {
                oDigest.update(
                        oUnsignedSignatureProperties.getSignatureTimeStamp(i)
                                .getEncoded(sC14NAlg));
            } catch (XMLSecurityException e) {
                XAdESParameterException ee = new XAdESParameterException(
                    "SignatureTimeStampの取得に失敗しました");
                oLogger.log(Level.WARNING,
                        "getSignatureTimeStamp()からcatch", e);
                oLogger.log(Level.SEVERE,
                        "SignatureTimeStampの取得に失敗しました", ee);
                ee.initCause(e);
                throw ee;
            }
        }
    }
    
    /**
     * CertificateReferences, RevocationReferencesを
     * アーカイブタイムスタンプの対象データとして追加。
     * @param oDigest MessageDigest
     * @param sC14NAlg 取得データの正規化アルゴリズム
     * @throws XAdESParameterException XMLEncodeに失敗した場合
     * @throws AlgorithmException XMLEncodeに失敗した場合
     */
    private void setArchiveTimeStampTargetDataForRefs(
        final MessageDigest oDigest, final String sC14NAlg)
    throws XAdESParameterException, AlgorithmException {
        // CertificateReferences
        // nullの場合は処理しない（要素不在）
        XMLCompleteCertificateRefs oCertificateRefs = null;
        // Each reference container is hashed only when present, and certificate references always
        // come before revocation references.
        oCertificateRefs = getCompleteCertificateRefs();
        if (oCertificateRefs != null) {
            oDigest.update(oCertificateRefs.getEncoded(sC14NAlg));
        }
        // RevocationReferences
        // nullの場合は処理しない（要素不在）
        XMLCompleteRevocationRefs oRevocationRefs = null;
        oRevocationRefs = getCompleteRevocationRefs();
        if (oRevocationRefs != null) {
            oDigest.update(oRevocationRefs.getEncoded(sC14NAlg));
        }
    }
    
    /**
     * CertificateValues, RevocationValuesを
     * アーカイブタイムスタンプの対象データとして追加。
     * @param oDigest MessageDigest
     * @param sC14NAlg 取得データの正規化アルゴリズム
     * @throws XAdESParameterException XMLEncodeに失敗した場合
     * @throws XAdESValidateException XMLEncodeに失敗した場合
     * @throws AlgorithmException XMLEncodeに失敗した場合
     */
    private void setArchiveTimeStampTargetDataForValues(
        final MessageDigest oDigest, final String sC14NAlg)
    throws XAdESParameterException, XAdESValidateException,
    AlgorithmException {
        // CertificateValues（必ず存在する）
        XMLCertificateValues oCertificateValues = getCertificateValues();
        // Both value containers are hashed without a null check, so this step expects both to be
        // present, as the comments state. Certificate values come before revocation values.
        oDigest.update(oCertificateValues.getEncoded(sC14NAlg));
        // RevocationValues（必ず存在する）
        XMLRevocationValues oRevocationValues = getRevocationValues();
        oDigest.update(oRevocationValues.getEncoded(sC14NAlg));
    }
    
    /**
     * 指定されたIndexまでのArchiveTimeStamp要素を
     * アーカイブタイムスタンプの対象データとして追加。
     * @param oDigest MessageDigest
     * @param oUnsignedSignatureProperties XMLUnsignedSignaturePropertie
     * @param nIndex 設定された箇所まで処理する
     * @param sC14NAlg 取得データの正規化アルゴリズム
     * @throws XAdESParameterException getArchiveTimeStamp()
     * @throws AlgorithmException XMLEncodeに失敗した場合
     */
    private void setArchiveTimeStampTargetDataForArchiveTimeStamp(
        final MessageDigest oDigest,
        final XMLUnsignedSignatureProperties oUnsignedSignatureProperties,
        final int nIndex, final String sC14NAlg)
    throws XAdESParameterException, AlgorithmException {
        Logger oLogger = XAdESLogManager.getLogger();
        // nIndex may equal the element count, which hashes all of them; only a larger value is
        // rejected. With two elements, nIndex 2 hashes indexes 0 and 1, while nIndex 3 throws.
        if (nIndex > oUnsignedSignatureProperties.getArchiveTimeStampLength()) {
            XAdESParameterException e = new XAdESParameterException(
                "指定したArchiveTimeStampの個数は設定されていません");
            oLogger.log(Level.SEVERE, 
                "指定したArchiveTimeStampの個数は設定されていません", e);
            throw e;
        }
    
        // 指定インデックスより前のArchiveTimeStampの値を追加
        for (int i = 0; i < nIndex; i++) {
            try {
                // Only elements before nIndex are hashed, so the timestamp at nIndex never covers
                // itself.
                oDigest.update(oUnsignedSignatureProperties.
                    getArchiveTimeStamp(i).getEncoded(sC14NAlg));
            } catch (XMLSecurityException e) {
                XAdESParameterException ee = new XAdESParameterException(
                    "ArchiveTimeStampの取得に失敗しました");
                oLogger.log(Level.WARNING,
                        "getArchiveTimeStamp()からcatch", e);
                oLogger.log(Level.SEVERE,
                        "ArchiveTimeStampの取得に失敗しました", ee);
                ee.initCause(e);
                throw ee;
            }
        }
    }
    
    /**
     * Objectが存在する場合にその値をアーカイブタイムスタンプの
     * 対象データとして追加。
     * 存在しない場合もあるため、存在しない場合は処理しない。
     * @param oDigest MessageDigest
     * @param sC14NAlg 取得データの正規化アルゴリズム
     * @throws XAdESParameterException getObject(i)
     * @throws XAdESValidateException QualifyingPropertiesのプロパティの取得
     * に失敗した場合
     * @throws AlgorithmException XMLEncodeに失敗した場合
     */
    private void setArchiveTimeStampTargetDataForObjects(
        final MessageDigest oDigest, final String sC14NAlg)
    throws XAdESParameterException, XAdESValidateException,
    AlgorithmException {
        // Walks every Object of the signature and hashes only those that hold no
        // QualifyingProperties and that no Reference points at.
        Logger oLogger = XAdESLogManager.getLogger();
        // Referenceによる参照の有無チェックを行うためのフラグ
        boolean fObject = false;
        /*
         * QualifyingPropertiesを含まず、Referenceにより参照されない
         * Object要素を対象データとして追加する。
         */
        for (int i = 0; i < getSignature().getObjectLength(); i++) {
            XMLObject oObject = null;
            try {
                oObject = getSignature().getObject(i);
            } catch (XMLSecurityException e) {
                XAdESParameterException ee = new XAdESParameterException(
                    "Objectの取得に失敗しました");
                oLogger.log(Level.WARNING,
                        "getObject()からcatch", e);
                oLogger.log(Level.SEVERE,
                        "Objectの取得に失敗しました", ee);
                ee.initCause(e);
                throw ee;
            }
            
            // QualifyingPropertiesが存在しないObjectの場合
            // オブジェクト内のQualifyingPropertyタイプの数を確認
            int nQualifyingPropertiesLength = oObject.getLength(
                "http://uri.etsi.org/01903/v1.3.2#", 
                "QualifyingProperties");
            // Objects with a QualifyingProperties child in the XAdES 1.3.2 namespace are never
            // hashed here. Only Objects with zero such children go on to the Reference check.
            if (nQualifyingPropertiesLength == 0) {
                // IdをObjectから取得
                String sObjectId = oObject.getId();
                // Object要素のIdを指定しているReference要素を探す
                for (int j = 0; j < countReference(); j++) {
                    // URI取得
                    String sReference = getReference(j).getURI();
                    
                    // URIが長さ1以上でIdを設定しているか確認
                    if (sReference.length() > 0
                        && sObjectId.equals(sReference.substring(1))
                        && "#".equals(
                            sReference.substring(0, 1))) {
                        // A Reference points at this Object when its URI is "#" followed by the
                        // Object's Id. For example, URI "#obj1" matches Id "obj1", and such an
                        // Object is left out because its data already entered the digest in the
                        // Reference step.
                        fObject = true;
                        break;
                    }
                }
                //   参照されていない場合は設定
                if (!fObject) {
                    // An Object that no Reference points at is canonicalized and hashed after all
                    // the parts above.
                    oDigest.update(oObject.getEncoded(sC14NAlg));
                }
            }
            // The flag is cleared after every Object so that one match does not suppress the
            // Objects that follow.
            fObject = false;
        }
    }

    /**
     * アーカイブタイムスタンプを生成する。
     * @param bTST アーカイブタイムスタンプに登録する
     * @return XMLArchiveTimeStamp
     * @throws XAdESParameterException 
     * EncapsulatedTimeStampの生成に失敗した場合
     * または、ArchiveTimeStampの生成に失敗した場合
     */
    private XMLArchiveTimeStamp getNewArchiveTimeStamp(final byte[] bTST)
    throws XAdESParameterException {
        // Builds one ArchiveTimeStamp that holds exactly one EncapsulatedTimeStamp for the given
        // token. Both are created under the current QualifyingProperties, which the caller must
        // have ensured.
        Logger oLogger = XAdESLogManager.getLogger();
    
        // EncapsulatedTimeStampを生成
        XMLEncapsulatedTimeStamp oEncapsulatedTimeStamp = null;
        // ArchiveTimeStampを生成
        XMLArchiveTimeStamp oArchiveTimeStamp = null;
        
        try {
            oEncapsulatedTimeStamp = new XMLEncapsulatedTimeStamp(
                getQualifyingProperties(), bTST);
                        
            // XMLEncapsulatedTimeStamp配列に値を設定
            XMLEncapsulatedTimeStamp[] oEncapsulatedTimeStamps =
                new XMLEncapsulatedTimeStamp[1];
            // The constructor takes an array, so the single token is wrapped in an array of length
            // 1.
            oEncapsulatedTimeStamps[0] = oEncapsulatedTimeStamp;
            
            // ArchiveTimeStampを生成
            oArchiveTimeStamp = new XMLArchiveTimeStamp(
                getQualifyingProperties(), oEncapsulatedTimeStamps);
        } catch (XMLSecurityException e) {
            XAdESParameterException ee = new XAdESParameterException(
                "XMLArchiveTimeStampの生成に失敗しました");
            oLogger.log(Level.WARNING,
                    "XMLArchiveTimeStamp()からcatch", e);
            oLogger.log(Level.SEVERE,
                    "XMLArchiveTimeStampの生成に失敗しました", ee);
            ee.initCause(e);
            throw ee;
        }
        
        return oArchiveTimeStamp;
    }
    
    /**
     * ArchiveTimeStamp関連の更新メソッド。
     *     
     *     ・ArchiveTimeStampListとUnsignedSignaturePropertiesの
     *     双方に存在する分のArchiveTimeStampを更新する。
     *     ・ArchiveTimeStampListのタイムスタンプ数が
     *     ArchiveTimeStamp要素の数よりも多い場合、
     *     増えた分だけArchiveTimeStamp要素を追加する。
     *     ・ArchiveTimeStampListのタイムスタンプ数が
     *     ArchiveTimeStamp要素の数よりも少ない場合、
     *     減った分だけArchiveTimeStamp要素を削除する。
     * @throws XAdESParameterException 処理失敗時(各内部メソッドに順ずる)
     */
    private void updateArchiveTimeStampList()
    throws XAdESParameterException {
        // ArchiveTimeStampの更新数、追加数、削除数のカウント変数
        int nATSOfUnsignedProperties = 0;
        // Compares the number of ArchiveTimeStamp elements in the XML with the number of list
        // entries. The work is split into an in-place update of the shared prefix plus either
        // additions or removals at the tail.
        int nATSOfTimeStampList = 0;
        
        int nSetCount = 0;
        int nAddCount = 0;
        int nRemoveCount = 0;
        
        XMLUnsignedSignatureProperties oUnsignedSignatureProperties = null;
        oUnsignedSignatureProperties = getUnsignedSignatureProperties();
        
        XAdESTimeStampList oATSList = null;
        oATSList = getArchiveTimeStampList();
        
        if (oATSList == null) {
            // With no list there is nothing to write back, and the XML is left as it is.
            return;
        }
        
        // ArchiveTimeStampの更新回数
        if (oUnsignedSignatureProperties != null) {
            nATSOfUnsignedProperties =
                oUnsignedSignatureProperties.getArchiveTimeStampLength();
        }
        
        if (oATSList != null) {
            nATSOfTimeStampList = oATSList.countXAdESTimeStamp();
        }
        
        // 更新、追加、削除の判断
        if (nATSOfUnsignedProperties < nATSOfTimeStampList) {
            // For example, 2 elements in the XML and 3 list entries give nSetCount 2 and nAddCount
            // 1. 3 elements and 1 entry give nSetCount 1 and nRemoveCount 2, and equal counts
            // update all of them and remove none.
            nSetCount = nATSOfUnsignedProperties;
            nAddCount = nATSOfTimeStampList - nATSOfUnsignedProperties;
        } else {
            nSetCount = nATSOfTimeStampList;
            nRemoveCount = nATSOfUnsignedProperties - nATSOfTimeStampList;
        }
        
        // The update runs before add and remove so the shared prefix is synced first. At most one
        // of nAddCount and nRemoveCount is non-zero, so the helper with a zero count does nothing.
        setArchiveTimeStampListForUpdate(nSetCount);
        addArchiveTimeStampListForUpdate(nSetCount, nAddCount);
        removeArchiveTimeStampListForUpdate(nSetCount, nRemoveCount);
        
        return;
    }
    
    /**
     * ArchiveTimeStampListの更新通知をArchiveTimeStamp要素に反映する。
     * 保持しているXAdESTimeStampListがタイムスタンプトークンを持っている場合、
     * タイムスタンプ要素を更新する。
     * @param nSetCount タイムスタンプの更新回数
     * @throws XAdESParameterException XMLSignatureクラス操作に失敗した場合
     */
    private void setArchiveTimeStampListForUpdate(final int nSetCount)
    throws XAdESParameterException {
        // For each shared index, brings the EncapsulatedTimeStamp children of XML element i in
        // line with the tokens of list entry i, then stores the element back at index i.
        Logger oLogger = XAdESLogManager.getLogger();
        XMLArchiveTimeStamp oXMLArchiveTimeStamp = null;
        XMLUnsignedSignatureProperties oUnsignedSignatureProperties = null;
        
        int nUpdateCount = 0;
        int nAddCount = 0;
        int nRemoveCount = 0;
        
        oUnsignedSignatureProperties = getUnsignedSignatureProperties();
        // List entry i is paired with XML element i for every i below nSetCount.
        for (int i = 0; i < nSetCount; i++) {
            XAdESTimeStamp oXAdESTimeStamp =
                getArchiveTimeStampList().getXAdESTimeStamp(i);
            try {
                oXMLArchiveTimeStamp =
                    oUnsignedSignatureProperties.getArchiveTimeStamp(i);
                
                int nArchiveTimeStampLength =
                    oXMLArchiveTimeStamp.getEncapsulatedTimeStampLength();
                int nEncapTimeStampLength =
                    oXAdESTimeStamp.countXAdESEncapTimeStamp();
                
                // ArchiveTimeStamp要素ごとに追加回数、削除回数を初期化
                nAddCount = 0;
                nRemoveCount = 0;
                
                // ArchiveTimeStamp要素の比較で更新回数、追加回数、削除回数を
                // 決定。
                if (nArchiveTimeStampLength < nEncapTimeStampLength) {
                    // Token counts are compared the same way as element counts. For example, 1 XML
                    // token and 3 list tokens give nUpdateCount 1 and nAddCount 2, while 3 and 1
                    // give nUpdateCount 1 and nRemoveCount 2.
                    nUpdateCount = nArchiveTimeStampLength;
                    nAddCount = nEncapTimeStampLength - nArchiveTimeStampLength;
                } else {
                    nUpdateCount = nEncapTimeStampLength;
                    nRemoveCount =
                        nArchiveTimeStampLength - nEncapTimeStampLength;
                }
                    
                // 更新処理
                for (int j = 0; j < nUpdateCount; j++) {
                    XAdESEncapsulatedTimeStamp oEncapsulatedTimeStamp = 
                        oXAdESTimeStamp.getXAdESEncapTimeStamp(j);
                    // Only tokens flagged as changed are rewritten as base64 content, and the flag
                    // is then cleared so the next sync does not rewrite them again.
                    if (oEncapsulatedTimeStamp.isUpdate()) {
                        oXMLArchiveTimeStamp.getEncapsulatedTimeStamp(j)
                        .setBase64(oEncapsulatedTimeStamp.getTSToken());
                        oEncapsulatedTimeStamp.setUpdate(false);
                    }
                }
                    
                // 追加処理
                for (int j = 0; j < nAddCount; j++) {
                    // Extra list tokens start after the updated positions, so token nUpdateCount +
                    // j becomes a new EncapsulatedTimeStamp appended to the element.
                    oXMLArchiveTimeStamp.addEncapsulatedTimeStamp(
                        new XMLEncapsulatedTimeStamp(
                            getQualifyingProperties(),
                            oXAdESTimeStamp.getXAdESEncapTimeStamp(
                                nUpdateCount + j).getTSToken()));
                }
                
                // 削除処理
                for (int j = 0; j < nRemoveCount; j++) {
                    // Each excess child is looked up at position nUpdateCount + j at the moment of
                    // removal.
                    oXMLArchiveTimeStamp.removeEncapsulatedTimeStamp(
                        oXMLArchiveTimeStamp.
                        getEncapsulatedTimeStamp(nUpdateCount + j));
                }
        
                // The modified element is written back at its own index i.
                oUnsignedSignatureProperties.setArchiveTimeStamp(
                    oXMLArchiveTimeStamp, i);
            } catch (XMLSecurityException e) {
                XAdESParameterException ee = new XAdESParameterException(
                    "ArchiveTimeStampの更新に失敗しました");
                oLogger.log(Level.WARNING,
                        "setArchiveTimeStamp()からcatch", e);
                oLogger.log(Level.SEVERE,
                        "ArchiveTimeStampの更新に失敗しました", ee);
                ee.initCause(e);
                throw ee;
            }
        }
    }
    
    
    /**
     * ArchiveTimeStampListへの追加通知をArchiveTimeStamp要素に反映する。
     * @param nInitCount 開始インデックス
     * @param nAddCount 追加回数
     * @throws XAdESParameterException XMLSignatureクラス操作に失敗した場合
     */
    private void addArchiveTimeStampListForUpdate(
        final int nInitCount, final int nAddCount)
    throws XAdESParameterException {
        // Turns list entries from nInitCount onward into new ArchiveTimeStamp elements and appends
        // them to the XML.
        Logger oLogger = XAdESLogManager.getLogger();
        XMLArchiveTimeStamp oXMLArchiveTimeStamp = null;
        XMLUnsignedSignatureProperties oUnsignedSignatureProperties = null;
        
        oUnsignedSignatureProperties = getUnsignedSignatureProperties();
        
        for (int i = 0; i < nAddCount; i++) {
            try {
                XAdESTimeStamp oXAdESTimeStamp =
                    getArchiveTimeStampList().
                    getXAdESTimeStamp(nInitCount + i);
                // The new element carries every token of the list entry, not just one.
                oXMLArchiveTimeStamp = getXMLArchiveTimeStamp(oXAdESTimeStamp);
                    
                String sId = oXAdESTimeStamp.getXAdESTimeStampId();
                // An entry without an Id gets the one generated on the XML element copied back
                // into it, so the list and the XML share the Id. Otherwise the list's Id is
                // applied to the element.
                if (sId == null || sId.length() == 0) {
                    oXAdESTimeStamp.setId(oXMLArchiveTimeStamp.setUniqueId());
                } else {
                    oXMLArchiveTimeStamp.setId(sId);
                }
                    
                // UnsignedSignaturePropertiesがnullの場合はnewして、
                // そうでない場合はAddする。
                if (oUnsignedSignatureProperties == null) {
                    // If no UnsignedSignatureProperties existed when this method started, the
                    // container is created around the new element.
                    newUnsignedSignatureProperties(oXMLArchiveTimeStamp);
                } else {
                    oUnsignedSignatureProperties
                        .addArchiveTimeStamp(oXMLArchiveTimeStamp);
                }
                    
            } catch (XMLSecurityException e) {
                XAdESParameterException ee = new XAdESParameterException(
                    "ArchiveTimeStampの追加に失敗しました");
                oLogger.log(Level.WARNING,
                        "addArchiveTimeStamp()からcatch", e);
                oLogger.log(Level.SEVERE,
                        "ArchiveTimeStampの追加に失敗しました", ee);
                ee.initCause(e);
                throw ee;
            }
        }
    }
    
    /**
     * ArchiveTimeStampListの削除通知をArchiveTimeStamp要素に反映する。
     * @param nInitCount 開始インデックス
     * @param nRemoveCount 削除回数
     * @throws XAdESParameterException XMLSignatureクラス操作に失敗した場合
     */
    private void removeArchiveTimeStampListForUpdate(
        final int nInitCount, final int nRemoveCount)
    throws XAdESParameterException {
        // Removes surplus XML elements for list entries that no longer exist.
        Logger oLogger = XAdESLogManager.getLogger();
        XMLUnsignedSignatureProperties oUnsignedSignatureProperties =
            getUnsignedSignatureProperties();
        for (int i = 0; i < nRemoveCount; i++) {
            try {
                // Each element is looked up at position nInitCount + i at the moment of its
                // removal.
                oUnsignedSignatureProperties.removeArchiveTimeStamp(
                    oUnsignedSignatureProperties.
                    getArchiveTimeStamp(nInitCount + i));
            } catch (XMLSecurityException e) {
                XAdESParameterException ee = new XAdESParameterException(
                    "ArchiveTimeStampの除去に失敗しました");
                oLogger.log(Level.WARNING,
                        "removeArchiveTimeStamp()からcatch", e);
                oLogger.log(Level.SEVERE,
                        "ArchiveTimeStampの除去に失敗しました", ee);
                ee.initCause(e);
                throw ee;
            }
        }
    }
    
    /**
     * XAdESTimeStampのタイムスタンプトークンをEncapsulatedTimeStampに設定して、
     * ArchiveTimeStampを生成する。
     * @param oXAdESTimeStamp XAdESTimeStamp
     * @return 生成された XMLArchiveTimeStamp
     * @throws XAdESParameterException XMLSignatureクラス操作に失敗した場合
     */
    private XMLArchiveTimeStamp getXMLArchiveTimeStamp(
        final XAdESTimeStamp oXAdESTimeStamp)
    throws XAdESParameterException {
        // Builds a complete ArchiveTimeStamp element from a list entry, with one
        // EncapsulatedTimeStamp per token in the entry's order.
        Logger oLogger = XAdESLogManager.getLogger();
        XMLArchiveTimeStamp oXMLArchiveTimeStamp = null;
        
        int nTimeStampLength = oXAdESTimeStamp.countXAdESEncapTimeStamp();
        
        XMLEncapsulatedTimeStamp[] oTimeStamps =
            (XMLEncapsulatedTimeStamp[]) null;
        // An entry with no tokens yields an empty array, and the element is then built with no
        // EncapsulatedTimeStamp.
        oTimeStamps = new XMLEncapsulatedTimeStamp[nTimeStampLength];
        
        // QualifyingPropertiesが未生成の場合、新規作成。
        if (getQualifyingProperties() == null) {
            // The QualifyingProperties is created first because every timestamp constructor below
            // receives it.
            newQualifyingProperties();
        }
        
        try {
            for (int j = 0; j < nTimeStampLength; j++) {
                oTimeStamps[j] = new XMLEncapsulatedTimeStamp(
                    getQualifyingProperties(),
                    oXAdESTimeStamp.getXAdESEncapTimeStamp(j).getTSToken());
            }
            oXMLArchiveTimeStamp =
                new XMLArchiveTimeStamp(getQualifyingProperties(), oTimeStamps);
        } catch (XMLSecurityException e) {
            XAdESParameterException ee = new XAdESParameterException(
                "ArchiveTimeStampの生成に失敗しました");
            oLogger.log(Level.WARNING,
                    "new XMLArchiveTimeStamp()からcatch", e);
            oLogger.log(Level.SEVERE,
                    "ArchiveTimeStampの生成に失敗しました", ee);
            ee.initCause(e);
            throw ee;
        }
        
        return oXMLArchiveTimeStamp;
    }
    
    /**
     * デバッグ用文字列を返すメソッド
     * @return 当オブジェクトの保持情報を含む文字列
     */
    @Override
    public final String toString() {
        // Produces "[XAdESSignature: m_oArchiveTimeStampList: " followed by the list's text, the
        // base class text, and a closing bracket and newline.
        StringBuffer buffer = new StringBuffer();
        buffer.append("[XAdESSignature:");
        
        buffer.append(" m_oArchiveTimeStampList: ");
        buffer.append(m_oArchiveTimeStampList);
        
    
        buffer.append(super.toString());
        buffer.append("]");
        // The trailing newline lets consecutive dumps appear on separate log lines.
        buffer.append("\n");
        
        return buffer.toString();
    }
}
