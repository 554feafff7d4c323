/*
 * Certificate counterpart of the CRL selector that performs no selection and hands the downloaded
 * entries back as they are.
 */
package jp.co.lorlalin.security.dvcs.revocation;

import java.util.ArrayList;

/**
 * 証明書保存データ選択クラス。<br>
 *
 *
 */
public final class CertSaveDataSelector extends AbstractCRLCertSaveDataSelector {

    //===========================================
    // constructor
    //===========================================
    /**
     * デフォルトコンストラクタ。<br>
     */
    protected CertSaveDataSelector() {
        //スーパークラスのconstructor呼び出し＋
        //CertFileNameDeciderの設定。
        super(new CertFileNameDecider());
    }

    /////////////Implements AbstractCRLCertSaveDataSelector ここから。///////////


    /**
     * {@inheritDoc}
     */
    public ArrayList<byte[]> select(final ArrayList<byte[]> vTarget) {
        // Null input yields a new empty list; any other list is returned as the same instance,
        // duplicates included.
        if (null == vTarget) {
            return new ArrayList<byte[]>(0);
        } 
        return vTarget;
    }
}
