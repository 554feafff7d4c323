/*
 * Base for save-data selectors over byte arrays that keeps one file-name decider, set by the
 * constructor and replaceable or readable by subclasses through the protected accessors.
 */
package jp.co.lorlalin.security.dvcs.revocation;

abstract class AbstractCRLCertSaveDataSelector implements SaveDataSelector<byte[]> {

    private FileNameDecider m_oFileNameDecider = null;

    protected AbstractCRLCertSaveDataSelector(FileNameDecider oDecider) {
        //constructor
        setFileNameDecider(oDecider);
    }

    protected FileNameDecider getFileNameDecider() {
        //CRLおよび証明書のドキュメント名称戦略を提供するインスタンスを返す。
        return m_oFileNameDecider;
    }
    protected void setFileNameDecider(FileNameDecider oDecider) {
        //CRLおよび証明書のドキュメント名称戦略を提供するインスタンスを設定する。
        m_oFileNameDecider = oDecider;
    }
}
