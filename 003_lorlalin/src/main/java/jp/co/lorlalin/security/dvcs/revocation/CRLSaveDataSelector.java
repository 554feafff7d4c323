/*
 * Reduces a batch of downloaded CRL encodings so that at most one CRL remains per save file name,
 * keeping the one whose thisUpdate is latest. select asks the inherited file name decider for each
 * entry's name. It keeps the first entry seen for a new name. For a repeated name it parses both
 * CRLs through an X.509 CertificateFactory and replaces the kept entry only when the newcomer is
 * strictly newer. Parsed thisUpdate values are cached per name, so each kept CRL is parsed at most
 * once. Naming failures and parse failures both surface as SaveDataSelectorException after being
 * logged.
 */
package jp.co.lorlalin.security.dvcs.revocation;

import java.io.ByteArrayInputStream;
import java.security.cert.CRLException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.ades.util.AdESUtil;
import jp.co.lorlalin.security.dvcs.log.DVCSLogManager;

/**
 * CRL保存データ選択クラス。<br>
 *
 */
public final class CRLSaveDataSelector extends AbstractCRLCertSaveDataSelector {
    /** 証明書のフォーマット*/
    private final static String X509 = "X.509";

    //===========================================
    // constructor
    //===========================================
    /**
     * デフォルトコンストラクタ。<br>
     */
    protected CRLSaveDataSelector() {
        //スーパークラスのconstructor呼び出し＋
        //CRLFileNameDeciderの設定。
        super(new CRLFileNameDecider());
    }

    //==================================================
    // implements AbstractCRLCertSaveDataSelector
    //==================================================
    /**
     * {@inheritDoc}
     */
    @Override
    public ArrayList<byte[]> select(final ArrayList<byte[]> vTarget)
                                          throws SaveDataSelectorException{

        ArrayList<byte[]> vRet = null;
        // The size drives both the early return and the loop bound, and the loop reads vTarget by
        // index up to that size.
        final int nInSize = AdESUtil.getCollectionSize(vTarget);
        // With zero or one entry there is nothing to compare, so a fresh list is returned. With
        // one entry it holds the same array reference, not a copy of the bytes, and neither the
        // decider nor any parsing runs.
        if (nInSize <= 1) {
            //サイズが1以下の場合は、そのまま返す。
            vRet = new ArrayList<byte[]>(nInSize);
            if (1 == nInSize) {
                vRet.add(vTarget.get(0));
            }
            return vRet;
        }

        //ダウンロードしたCRLデータの選択処理。
        //なお、選択は、ThisUpdateの最も新しいものを選択する。    
        //なお、Classの生成メソッドの戻り値は、抽象クラスで
        //nullでないことを保証しているため、本メソッド中で、
        //nullチェックは行わない。
        final FileNameDecider oDecider = this.getFileNameDecider();
        //選択したCRLデータを格納。
        //Key:ファイル名、Value：データ
        final HashMap<String, byte[]> oSaveCRLBinList = new HashMap<String, byte[]>(nInSize);
        //Key:ファイル名、Value：当該ファイル名の保存予定CRLのThisUpdate
        final HashMap<String, Date> oSaveCRLDateList = new HashMap<String, Date>(nInSize);
        // Holds the thisUpdate of the entry currently kept under the name being processed; it is
        // reassigned on every collision, so its value carries no meaning from one iteration to the
        // next.
        Date oThisUpdateOfTemp = null;  //入っている方
        try {
            for (int i = 0; i < nInSize; i++) {
                final byte[] bCRLOfTarget = vTarget.get(i);
                // Entries the decider maps to the same name compete for one slot; how the name is
                // derived from the bytes is left entirely to the decider.
                final String sFileName = oDecider.decide(bCRLOfTarget);
                //Nameがリストに登録されていない場合は
                //データをリストにPut。
                if (true != oSaveCRLBinList.containsKey(sFileName)) {
                    // The first entry for a name is stored without parsing; its date is computed
                    // only if a later entry collides with it.
                    oSaveCRLBinList.put(sFileName, bCRLOfTarget);
                } else {
                    //Listに存在するが、日付が新しい場合は入れ替え。
                    final CertificateFactory oCF = this.generateCertificateFactory(X509);

                    //入っているCRLのThisUpdate取得。
                    //ロジック上MapにKeyがあれば、オブジェクトのnullは入らない。
                    //ネスト浅くするために省略できるものは省略。
                    if (false != oSaveCRLDateList.containsKey(sFileName)) {
                        //SaveListのオブジェクトのDATEは当該フラグに入れる。
                        oThisUpdateOfTemp = oSaveCRLDateList.get(sFileName);
                    } else {
                        // First collision for this name: parse the kept CRL once and cache its
                        // date, so later collisions compare against the cache instead of parsing
                        // again.
                        oThisUpdateOfTemp = this.getThisUpdate(oCF, oSaveCRLBinList.get(sFileName));
                        //あてはめ。
                        oSaveCRLDateList.put(sFileName, oThisUpdateOfTemp);
                    }
                    //ターゲットのDate取得。
                    final Date oThisUpdateOfTarget = this.getThisUpdate(oCF, bCRLOfTarget);
                    // Strict before means that on an equal thisUpdate the earlier entry stays.
                    // Example with times t1, t3, t2 under one name: t1 is stored; t3 parses t1, is
                    // newer and replaces it, caching t3; t2 is not after t3, so t3 remains.
                    if (true == oThisUpdateOfTemp.before(oThisUpdateOfTarget)) {
                        //単純に入れ替え。保存日付を残す。
                        oSaveCRLBinList.put(sFileName, bCRLOfTarget);
                        // Keeping the cache in step with the stored bytes is what lets the next
                        // collision skip reparsing the kept CRL.
                        oSaveCRLDateList.put(sFileName, oThisUpdateOfTarget);
                    }
                }
            }
            //CRLの同一ファイル名の選択処理、終了。ダンプ処理。
            final int nRetSize = oSaveCRLBinList.size();
            vRet = new ArrayList<byte[]>(nRetSize);
            // The result has one entry per distinct name and follows HashMap iteration order, not
            // input order.
            vRet.addAll(oSaveCRLBinList.values());
        } catch (FileNameDeciderException e) {
            // Only decider failures are caught here; SaveDataSelectorException from parsing or
            // factory lookup propagates unchanged, already logged by the helper that threw it.
            final SaveDataSelectorException ee 
                = new SaveDataSelectorException(
                        "select()：ダウンロードデータの保存対象ファイル選択処理で例外検出。", e);
            final Logger oLog = DVCSLogManager.getLogger();
            oLog.log(Level.WARNING,
                    "ダウンロードデータの保存ファイル名生成処理で例外検出。"
                    , e);
            oLog.log(Level.SEVERE,
                    "ダウンロードデータの保存ファイル名生成処理に失敗。"
                    , ee);
            throw ee;
        }

        return vRet;
    }

    //====================================================
    // private methods
    //====================================================

    /**
     * CRLからThisUpdateの取り出し。<br>
     * @param oCF X.509のCertificateFactory
     * @param bX509CRL 取り出し対象のCRLデータ
     * @return CRLからThisUpdateを取り出したもの
     * @throws SaveDataSelectorException Date生成で例外を発生した場合
     */
    private Date getThisUpdate(CertificateFactory oCF, byte[] bX509CRL)
    throws SaveDataSelectorException {
        try {
            // The whole encoding is parsed just to read thisUpdate; the cast holds because select
            // always passes a factory of type X.509.
            final X509CRL oCRL = (X509CRL)oCF.generateCRL((new ByteArrayInputStream(bX509CRL)));
            return oCRL.getThisUpdate();
        } catch (CRLException e) {
            // The parse failure is logged twice, the raw cause at WARNING and the wrapper at
            // SEVERE, before the wrapper is thrown.
            final SaveDataSelectorException ee 
                = new SaveDataSelectorException("getThisUpdate()："
                        + "ダウンロードしたCRLの構文解析でエラーが発生しました。：", e);
            //Logging
            final Logger oLog = DVCSLogManager.getLogger();
            oLog.log(Level.WARNING,
                    "ダウンロードしたCRLの構文解析で例外を検出"
                    , e);
            oLog.log(Level.SEVERE,
            "ダウンロードしたCRLが不正"
            , ee);
            throw ee;
        }
    }

    /**
     * CertificateFactoryを取得。<br>
     * @param sCertType CertificateTypeを表す文字列
     * @throws SaveDataSelectorException CertificateFactory生成で
     * エラーが発生した場合。
     * @return CertificateFactory オブジェクト
     */
    private CertificateFactory generateCertificateFactory(final String sCertType)
    throws SaveDataSelectorException {
        try {
            // DownloadException from the lookup is rewrapped so that callers of select see only
            // SaveDataSelectorException.
            return DownloadUtil.generateCertificateFactory(sCertType);
        } catch (DownloadException e) {
            final SaveDataSelectorException ee
                = new SaveDataSelectorException("generateCertificateFactory()："
                                + "データファクトリに"
                                + "指定された要求されたデータタイプが、"
                                + "プロバイダパッケージにありません。",
                                e);
            final Logger oLog = DVCSLogManager.getLogger();
            oLog.log(Level.WARNING, 
                    new StringBuilder("CertificateFactoryデータタイプ(")
                        .append(sCertType).append(")が見つからない").toString()
                    , e);
            oLog.log(Level.SEVERE,
                    "CertificateFactoryのインスタンス取得に失敗"
                    , ee);
            throw ee;
        }
    }

}
