/*
 * Gives each instance its own AccessProcessLock and forwards lock, unlock and isLock to it. That
 * lock holds an exclusive file lock on .accesslock in java.io.tmpdir, which other processes share.
 */
package jp.co.lorlalin.security.timestamp.mpfu;

/**
 * プロセス間でのアクセスロックを行うクラスです。
 * 
 * 
 * 
 * 
 * 
 * 
 * <FONT COLOR=RED>
 * 本クラスはプロセス間のロックを行うために
 * 機能を縮小しています。<br>
 * 複数のリクエスタインスタンスの同期を行う場合は
 * com.mdss.security.timestamp.lock.AccessLockを
 * お使い下さい。
 * </FONT>
 * 
 * 
 */
public class AccessLock {

    /**
     * プロセスロックを行うインスタンスです。
     */
    private AccessProcessLock m_oProcessLock = null;

    /**
     * コンストラクタです。
     */
    public AccessLock() {
        this.m_oProcessLock = new AccessProcessLock();
    }

    /**
     * プロセスロックをします。
     */
    public final void lock() {

        this.m_oProcessLock.lock();

    }

    /**
     * プロセスロックを解除します。
     */
    public final void unlock() {

        // Releases only what this instance locked; when no lock is held the call does nothing.
        this.m_oProcessLock.release();
    }

    /**
     * ロック状態を取得します。
     * 
     * @return ロックの有無を返します。
     */
    public final boolean isLock() {

        return this.m_oProcessLock.isLock();
    }

}
