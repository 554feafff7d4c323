/*
 * Produces random bytes for the JCA SecureRandom API by delegating to one CoreRandomData object,
 * which init creates and optionally seeds. The public constructor seeds it from the clock, so init
 * must finish before any engine method runs, since every engine method dereferences
 * fCoreRandomData. engineGenerateSeed and engineNextBytes both fill their arrays from the core
 * generator. They differ in how they treat an empty request and in which runtime exception wraps a
 * CoreCryptoException. engineSetSeed adds bytes to the same core state, so seeding affects later
 * output from both generation methods.
 */
package jp.co.lorlalin.security.toolkit.jca.provider;

import java.io.Serializable;
import java.security.NoSuchAlgorithmException;
import java.security.ProviderException;
import java.security.SecureRandomSpi;
import java.util.Date;

import jp.co.lorlalin.security.toolkit.cryptocore.CoreCryptoException;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreRandomData;

/**
 * CoreRandomDataクラスを使用した乱数生成クラス。<br>
 */
public final class SecureRandomMelco extends SecureRandomSpi implements Serializable {

    /**
     * @serial
     */
    private CoreRandomData fCoreRandomData = null;

    /**
     * エラーメッセージ（no algorithm）
     */
    private static final String ERRMSG_NO_ALG = "No such algorithm";
    /**
     * エラーメッセージ（illegal data length）
     */
    private static final String ERRMSG_ILLEGAL_DATA_LENGTH = "Illegal data length";
    /**
     * エラーメッセージ（no output buffer given）
     */
    private static final String ERRMSG_NULL_OUT_BUFFER = "No output buffer given";
    /**
     * エラーメッセージ（short output buffer）
     */
    private static final String ERRMSG_SHORT_OUT_BUFFER = "Output buffer too small for specified offset and length";
    /**
     * エラーメッセージ（failure in processing）
     */
    private static final String ERRMSG_FAILURE_PROCESSING = "Failure in processing";
    /**
     * エラーメッセージ（core error）
     */
    private static final String ERRMSG_CORE_ERROR = "Internal Error:";
    /**
     * エラーメッセージ（parameter error）
     */
    private static final String ERRMSG_PARAM_ERROR = "Parameter error";

	/**
	 * コンストラクタ。<br>
	 * 通常のseedは現在時刻の文字列表現が使用される。<br>
     * <br>
	 * @throws NoSuchAlgorithmException 初期化に失敗した場合
	 */
    public SecureRandomMelco() throws NoSuchAlgorithmException {

        // The seed is the decimal text of the millisecond clock, for example getTime() of 1000
        // gives the four bytes of "1000" in the platform default charset.
        Date date = new Date();
        byte[] inSeed = String.valueOf(date.getTime()).getBytes();
        // Runs the same setup as the private constructor; the seed here is never null, so the core
        // object is always seeded once.
        init(inSeed);

	}

    /**
     * コンストラクタ。<br>
     *
     * @param inSeed 初期seed
     * @throws NoSuchAlgorithmException 初期化に失敗した場合
     */
	@SuppressWarnings("unused")
    private SecureRandomMelco(byte[] inSeed) throws NoSuchAlgorithmException {
        // Takes the caller's seed instead of the clock; a null seed makes init skip seeding
        // altogether.
        init(inSeed);
    }

    /**
     * 内部ランダムデータの初期化。<br>
     *
     * @param inSeed 初期seed
     * @throws NoSuchAlgorithmException 初期化に失敗した場合
     */
    private void init(byte[] inSeed) throws NoSuchAlgorithmException {

        //ランダムデータクラスのインスタンス化
        try {
            // Each instance gets its own core object, created with the value 128 as given.
            fCoreRandomData = CoreRandomData.getInstance(CoreRandomData.ALG_PRNG_MISTY1);
        } catch (CoreCryptoException e) {
            // Only reason 3 becomes the checked NoSuchAlgorithmException that the constructors
            // declare; any other reason escapes as an unchecked ProviderException carrying the
            // core message.
            if (e.getReason() == 3) {
                throw new NoSuchAlgorithmException(ERRMSG_NO_ALG);
            }
            throw new ProviderException(ERRMSG_CORE_ERROR + e.getMessage());
        }

        // The seed is added only after fCoreRandomData is assigned, because engineSetSeed calls
        // through that field.
        if (inSeed != null) {
            engineSetSeed(inSeed);
        }
    }

    /**
     * 乱数データの生成。<br>
     * <br>
     * 指定サイズの乱数データを生成
     *
     * @param inNum 生成サイズ
     * @return 生成した乱数データ
     * @exception IllegalStateException 内部エラー（illegal data length/illegal argument/failure in processing）
     * @exception IllegalArgumentException 生成サイズが０未満。
	 */
    public byte[] engineGenerateSeed(int inNum) {

        //引数チェック
        if (inNum < 0) {
            // A negative size is rejected before any array is allocated.
            throw new IllegalArgumentException(ERRMSG_PARAM_ERROR);
        }

        //サイズ０の場合はからの配列を返す
        if (inNum == 0) {
            // A size of zero returns an empty array without touching the core generator.
            return new byte[0];
        }

        // A fresh array is filled and handed over, so the caller owns the result.
        byte[] retVal = new byte[inNum];

        // Access to the core generator here is serialized by locking the core object itself, while
        // the other engine methods lock this instance.
        try {
            //ランダムデータの生成
            synchronized (fCoreRandomData) {

                //CoreRandomDataのgenenrateData呼び出し
                fCoreRandomData.generateData(retVal, 0, retVal.length);
            }

        } catch (CoreCryptoException e) {
            // Reasons 516, 517 and 518 each map to their own message; every other reason falls
            // through to the generic processing failure, and all become IllegalStateException.
            if (e.getReason() == 516) {
                throw new IllegalStateException(ERRMSG_CORE_ERROR + ERRMSG_ILLEGAL_DATA_LENGTH);
            }
            if (e.getReason() == 517) {
                throw new IllegalStateException(ERRMSG_CORE_ERROR + ERRMSG_NULL_OUT_BUFFER);
            }
            if (e.getReason() == 518) {
                throw new IllegalStateException(ERRMSG_CORE_ERROR + ERRMSG_SHORT_OUT_BUFFER);
            }
            throw new IllegalStateException(ERRMSG_CORE_ERROR + ERRMSG_FAILURE_PROCESSING);
        }

        return retVal;

    }

	/**
	 * seed値の設定。<br>
	 * <br>
     * 内部ランダムデータに指定seed値を追加する。<br>
	 *
     * @param inSeed seed値
     * @exception IllegalArgumentException 内部エラー（failure in processing）
	 */
    public synchronized void engineSetSeed(byte[] inSeed) {

        //seedの追加
        try {
            //CoreRandomDataのaddSeed呼び出し
            fCoreRandomData.addSeed(inSeed, 0, inSeed.length);

        } catch (CoreCryptoException e) {
            //エラーメッセージを設定し例外をスロー
            throw new IllegalArgumentException(ERRMSG_CORE_ERROR + ERRMSG_FAILURE_PROCESSING);
        }

    }

    /**
     * 乱数データの生成。<br>
     * <br>
     * 指定した配列に乱数データを生成
     *
     * @param inBytes 乱数を生成する配列
     * @exception IllegalArgumentException 内部エラー（illegal data length/illegal argument/failure in processing）
     */
    public synchronized void engineNextBytes(byte[] inBytes) {

        //引数チェック
        if (inBytes == null) {
            // A null array is rejected before the core call, with the same text the core reason
            // 517 maps to.
            throw new IllegalArgumentException(ERRMSG_NULL_OUT_BUFFER);
        }

        // An empty array is rejected here with the short-buffer message, unlike
        // engineGenerateSeed, which answers a zero size with an empty result.
        if (inBytes.length == 0) {
            throw new IllegalArgumentException(ERRMSG_SHORT_OUT_BUFFER);
        }

        try {
            //CoreRandomDataのgenerateData呼び出し
            fCoreRandomData.generateData(inBytes, 0, inBytes.length);

        } catch (CoreCryptoException e) {
            // Uses the same reason-to-message mapping as engineGenerateSeed, but every case
            // becomes IllegalArgumentException instead of IllegalStateException.
            if (e.getReason() == 516) {
                throw new IllegalArgumentException(ERRMSG_CORE_ERROR + ERRMSG_ILLEGAL_DATA_LENGTH);
            }
            if (e.getReason() == 517) {
                throw new IllegalArgumentException(ERRMSG_CORE_ERROR + ERRMSG_NULL_OUT_BUFFER);
            }
            if (e.getReason() == 518) {
                throw new IllegalArgumentException(ERRMSG_CORE_ERROR + ERRMSG_SHORT_OUT_BUFFER);
            }
            throw new IllegalArgumentException(ERRMSG_CORE_ERROR + ERRMSG_FAILURE_PROCESSING);
        }

    }

}
