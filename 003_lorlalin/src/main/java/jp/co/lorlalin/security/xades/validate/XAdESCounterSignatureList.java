/*
 * Keeps counter signatures in insertion order and lets callers find them three ways: by position,
 * by the key given when they were added, or by each signature's own Id. Adding appends to a list
 * of signatures and to a parallel list of registration keys, and records the new position under
 * both the key and the signature's Id in two hash tables. The class has no removal method, so
 * positions stored in the tables keep pointing at the same entries. Lookups by key or Id return
 * null when nothing matches, while lookups by position throw only for negative input.
 */
package jp.co.lorlalin.security.xades.validate;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.xades.XAdESParameterException;
import jp.co.lorlalin.security.xades.log.XAdESLogManager;

/**
 * XAdESCounterSignatureのリストクラスです。
 */
public class XAdESCounterSignatureList
{

    /** 登録時に指定されたIdとインデックスを関連づけるハッシュテーブル */
    private Hashtable<String, Integer> m_hRelateTable;
    /** 要素のIdとインデックスを関連づけるハッシュテーブル */
    private Hashtable<String, Integer> m_hIdRelateTable;
    /** XAdESCounterSignatureを格納するリスト */
    private LinkedList<XAdESCounterSignature> m_vList;
    /** 登録時に指定されたIdを格納するリスト */
    private LinkedList<String> m_vId;

    /** Idが指定されていない場合に用いる空文字列 */
    private static final String MSG_EMPTY_STING = "";

    /** XAdESCounterSignatureが存在しない場合の例外メッセージ */
    private static final String ACS_WO_CS = "XAdESCounterSignatureが存在しません";

    /** インデックス値が不正な場合の例外メッセージ */
    private static final String GCS_IVD_INDEX = "インデックス値が不正です";

    /**
     * 空のXAdESCounterSignatureリストを生成します。
     */
    public XAdESCounterSignatureList()
    {
        super();
        // All four containers start empty; m_vList and m_vId must grow together, since index n in
        // one describes index n in the other.
        this.m_hRelateTable = new Hashtable<String, Integer>();
        this.m_hIdRelateTable = new Hashtable<String, Integer>();
        this.m_vList = new LinkedList<XAdESCounterSignature>();
        this.m_vId = new LinkedList<String>();
    }


    /**
     * 属性をすべて明示的に破壊します。
     * @see java.lang.Object#finalize()
     */
    @Override
    protected final void finalize() throws Throwable
    {
        // Empties each container before dropping the reference, then lets Object.finalize run
        // last.
        if( this.m_hRelateTable != null )
        {
            this.m_hRelateTable.clear();
            this.m_hRelateTable = null;
        }
        if( this.m_hIdRelateTable!= null )
        {
            this.m_hIdRelateTable.clear();
            this.m_hIdRelateTable = null;
        }
        if( this.m_vList != null )
        {
            this.m_vList.clear();
            this.m_vList = null;
        }
        if( this.m_vId != null )
        {
            this.m_vId.clear();
            this.m_vId = null;
        }
        super.finalize();
    }

    /**
     * 指定のキーでXAdESCounterSignatureを追加します。
     * @param sId ID（nullの場合は空文字）
     * @param oXAdESCounterSignature XAdESCounterSignature
     * @throws XAdESParameterException oXAdESCounterSignatureがnullの場合
     */
    public final void addXAdESCounterSignature( String sId, XAdESCounterSignature oXAdESCounterSignature ) throws XAdESParameterException
    {
        Logger oLogger = XAdESLogManager.getLogger();
        String sIdTemp = null;
        // A null signature is rejected before anything is recorded, so the lists and tables stay
        // unchanged.
        if( oXAdESCounterSignature == null )
        {
            XAdESParameterException e = new XAdESParameterException( XAdESCounterSignatureList.ACS_WO_CS );
            oLogger.log( Level.SEVERE, XAdESCounterSignatureList.ACS_WO_CS, e );
            throw e;
        }

        // A null key is stored as the empty string, since Hashtable rejects null keys; null and
        // empty keys therefore share one table entry.
        if( sId == null)
        {
            sIdTemp = XAdESCounterSignatureList.MSG_EMPTY_STING;
        }else{
            sIdTemp = sId;
        }

        addId( sIdTemp );
        // The size read before addLast is the index the new entry will get: with two entries
        // already held, both tables map to 2 and the signature lands at position 2. A repeated key
        // or Id overwrites the earlier mapping, so lookups then find the newest entry while the
        // older one stays reachable by index.
        m_hRelateTable.put( sIdTemp, new Integer( m_vList.size() ) );
        // The signature's own Id must be non-null, because Hashtable.put throws
        // NullPointerException for a null key.
        m_hIdRelateTable.put( oXAdESCounterSignature.getId(), new Integer( m_vList.size() ) );
        m_vList.addLast( oXAdESCounterSignature );
    }

    /**
     * XAdESCounterSignatureを追加します。
     * Idは空文字です。
     * @param oXAdESCounterSignature XAdESCounterSignature
     * @throws XAdESParameterException oXAdESCounterSignatureがnullの場合
     */
    public final void addXAdESCounterSignature( XAdESCounterSignature oXAdESCounterSignature ) throws XAdESParameterException
    {
        Logger oLogger = XAdESLogManager.getLogger();
        if( oXAdESCounterSignature == null )
        {
            XAdESParameterException e = new XAdESParameterException( XAdESCounterSignatureList.ACS_WO_CS );
            oLogger.log( Level.SEVERE, XAdESCounterSignatureList.ACS_WO_CS, e );
            throw e;
        }

        // Same steps as the keyed overload with the empty string as key, so that table entry
        // points at the most recent entry added with an empty or null key.
        String sId = "";
        addId( sId );
        m_hRelateTable.put( sId, new Integer( m_vList.size() ) );
        m_hIdRelateTable.put( oXAdESCounterSignature.getId(), new Integer( m_vList.size() ) );
        m_vList.addLast( oXAdESCounterSignature );
    }

    /**
     * 登録されているXAdESCounterSignatureの総数を取得します。
     * @return XAdESCounterSignatureの総数
     */
    public final int countXAdESCounterSignature()
    {
        return m_vList.size();
    }

    /**
     * 指定のIdのXAdESCounterSignatureが登録されていれば、そのIdに対応した
     *  XAdESCounterSignatureを返します。
     * @param sId String
     * @return 処理成功で対応するXAdESCounterSignatureを返します。
     */
    public final XAdESCounterSignature getXAdESCounterSignature( String sId )
    {
        // Searches the table filled from each signature's getId(), not the registration keys; a
        // null or unknown Id yields null.
        if( sId == null ) return null;

        Integer oInt = m_hIdRelateTable.get( sId );
        if( oInt == null ) return null;

        return m_vList.get( oInt.intValue() );
    }

    /**
     * 登録時に指定されたIdに対応するXAdESCounterSignatureが登録されていれば、
     *  そのXAdESCounterSignatureを返します。
     * @param sId String
     * @return 処理成功で対応するXAdESCounterSignatureを返します。
     */
    public final XAdESCounterSignature getXAdESCounterSignatureFromCounterSignatureId( String sId )
    {
        if( sId == null ) return null;

        // Searches the registration-key table, so passing the empty string finds the most recent
        // entry added without a key.
        Integer oInt = m_hRelateTable.get( sId );
        if( oInt == null ) return null;

        return m_vList.get( oInt.intValue() );
    }


    /**
     * 指定されたインデックスのXAdESCounterSignatureを返します。
     * @param nIndex インデックス
     * @return 対応するXAdESCounterSignature。範囲外の場合はnull
     * @throws XAdESParameterException インデックスが負の場合
     */
    public final XAdESCounterSignature getXAdESCounterSignature( int nIndex ) throws XAdESParameterException
    {
        Logger oLogger = XAdESLogManager.getLogger();
        // Negative indexes are thrown as caller errors, whereas indexes past the end only return
        // null: with three entries, index 3 gives null and -1 throws.
        if( nIndex < 0 )
        {
            XAdESParameterException e = new XAdESParameterException( XAdESCounterSignatureList.GCS_IVD_INDEX );
            oLogger.log( Level.SEVERE, XAdESCounterSignatureList.GCS_IVD_INDEX, e );
            throw e;
        }
        if( nIndex >= m_vList.size() ) return null;

        return m_vList.get( nIndex );
    }

    /**
     * 指定されたindex番目に対応する署名のidを返します。
     * @param nIndex index番目
     * @return 対応するId。範囲外の場合はnull
     * @throws XAdESParameterException インデックスが負の場合
     */
    public final String getId( int nIndex ) throws XAdESParameterException
    {
        Logger oLogger = XAdESLogManager.getLogger();
        if( nIndex < 0 )
        {
            XAdESParameterException e = new XAdESParameterException( XAdESCounterSignatureList.GCS_IVD_INDEX );
            oLogger.log( Level.SEVERE, XAdESCounterSignatureList.GCS_IVD_INDEX, e );
            throw e;
        }
        // The bound is checked against m_vList, which holds only because m_vId grows in step with
        // it on every add.
        if( nIndex >= m_vList.size() ) return null;

        return m_vId.get( nIndex );
    }

    private void addId( String sId )
    {
        m_vId.addLast( sId );
    }

    /**
     * デバッグ用
     * @see java.lang.Object#toString()
     */
    @Override
    public final String toString()
    {
        // Shows only the registration-key table and the signature list; the Id table and key list
        // are left out.
        StringBuffer buffer = new StringBuffer();
        buffer.append( "[XAdESCounterSignatureList:" );
        buffer.append( " m_hRelateTable: " );
        buffer.append( this.m_hRelateTable );
        buffer.append( "\n" );
        buffer.append( " m_vList: " );
        buffer.append( this.m_vList );
        buffer.append( "]" );
        buffer.append( "\n" );

        return buffer.toString();
    }
}
