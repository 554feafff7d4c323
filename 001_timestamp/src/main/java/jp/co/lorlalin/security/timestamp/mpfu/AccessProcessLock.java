package jp.co.lorlalin.security.timestamp.mpfu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.concurrent.Semaphore;

/**
 * プロセス間でのロックを行うクラスです。
 */
public class AccessProcessLock {

    /**
     * ロック用のファイルです。
     */
    private File m_oFile = null;

    /**
     * ロックインスタンスです。
     */
    private FileLock m_oLock = null;

    /**
     * ロックアクセス用のファイル出力ストリームです。
     */
    private FileOutputStream m_oFileWriter = null;

    /**
     * プロセス内のインスタンス間のロックです。
     * Closing any descriptor of the lock file drops this process's file lock, so instances of one
     * JVM wait here, not on the file, and only the holder has the file open.
     */
    private static final Semaphore s_oProcessInnerLock = new Semaphore(1);

    /**
     * コンストラクタです。
     */
    public AccessProcessLock() {

        // ロック取得用ファイルの設定
        String sTmpDir = System.getProperty("java.io.tmpdir");

        // Every instance whose java.io.tmpdir resolves to the same directory contends for this one
        // file, which is what makes the lock shared between processes.
        this.m_oFile =
            new File(sTmpDir + "/" + ".accesslock");

    }

    /**
     * 現在のスレッドを一時的に停止します、
     */
    private void sleep() {
        try {
            // Waits one millisecond between attempts so the retry loop does not spin. An interrupt
            // is printed and ignored, so lock keeps retrying.
            Thread.sleep(1);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * プロセスロックをします。
     */
    public final synchronized void lock() {

        FileChannel oChannel = null;
        boolean fNotFinished = true;

        s_oProcessInnerLock.acquireUninterruptibly();

        // ファイルに対してロックを取得する
        while (fNotFinished) {

            try {

                if (this.m_oLock != null) {

                    // OSスレッドスイッチ
                    sleep();
                    continue;
                }

                // ロック処理に使用するファイルをオープン
                m_oFileWriter = new FileOutputStream(m_oFile, true);
                // The stream is opened in append mode so an existing lock file is not truncated.
                oChannel = m_oFileWriter.getChannel();

                // ★ファイルをロックする(ロックが取得できない場合は
                // すぐにリターンされる)★---------------------
                m_oLock = oChannel.tryLock();

                // A null result from tryLock means another process holds the lock, so this round
                // waits and the loop tries again.
                if (m_oLock != null) {

                    fNotFinished = false;

                } else {

                    m_oFileWriter.close();
                    // OSスレッドスイッチ
                    sleep();
                }

            } catch (OverlappingFileLockException e) {
                // Other code of this process holds the file lock: wait as for another process.
                try {
                    m_oFileWriter.close();
                } catch (IOException ee) {
                    ee.printStackTrace();
                }
                sleep();
            } catch (IOException e) {

                // On an I/O error the stream is closed if it was opened, and the loop waits before
                // it retries.
                if (m_oFileWriter != null) {

                    try {
                        m_oFileWriter.close();
                    } catch (IOException ee) {
                        ee.printStackTrace();
                    }
                }

                // OSスレッドスイッチ
                sleep();

            }
        }

    }

    /**
     * プロセスロックを解除します。
     */
    public final synchronized void release() {

        // Does nothing when no lock was obtained, so a repeated release after a successful one has
        // no effect.
        if (m_oFileWriter != null) {

            try {

                if (m_oLock.isValid()) {

                    // ★ロック状態を解除する★---------------------
                    this.m_oLock.release();

                }

                // ロックに使用されたファイルの解放
                m_oFileWriter.close();

            } catch (IOException e) {

                e.printStackTrace();

            } finally {

                // These fields are cleared even when releasing or closing throws. The lock file
                // stays, so that a waiter holding it open locks the same file as later callers.
                m_oLock = null;
                m_oFileWriter = null;
                s_oProcessInnerLock.release();

            }
        }

    }

    /**
     * ロック状態を取得します。
     * 
     * @return ロックの有無を返します。
     */
    public final synchronized boolean isLock() {

        return this.m_oLock != null && this.m_oLock.isValid();

    }
}
