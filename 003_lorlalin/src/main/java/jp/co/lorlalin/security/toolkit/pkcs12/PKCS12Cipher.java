/*
 * Abstract base that wraps a CoreCipher engine for PKCS #12 password-based encryption and
 * decryption. A subclass must first supply the engine through setCoreCipher, then in its own init
 * call one of the initCoreCipher methods with a key and, if needed, IV bytes. Only after that can
 * update, doFinal and getOutputSize be used. Every public method checks its arguments with
 * IllegalArgumentException and turns the engine's CoreCryptoException reason codes into
 * PKCS12CipherException messages, so callers never see the engine's exception type. fCipher is the
 * only shared state, and setCoreCipher replaces it.
 */
package jp.co.lorlalin.security.toolkit.pkcs12;

import jp.co.lorlalin.security.toolkit.cryptocore.CoreCipher;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreCryptoException;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreKey;

/**
 * PKCS #12バージョン 1.0 Bに準拠した暗号・復号処理の基底クラスです.<br>
 * <br>
 * 例外は内部でPKCS12CipherExceptionを送出します.<br>
 * 
 */
public abstract class PKCS12Cipher {

    /** 暗号複号機能のインスタンス */
    private CoreCipher fCipher = null;

    /** IVのbitサイズ */
    protected final byte IV_BIT_LENGTH = 64;

    /** 1byteあたりのbitサイズ */
    protected final byte BIT_PER_BYTE = 8;

    /*
     * モードの種別
     */
    /** 未初期化状態 */
    private static final byte MODE_UNINITIALIZED = 0;
    /** 暗号化 */
    public static final byte MODE_ENCRYPT = 1;
    /** 復号 */
    public static final byte MODE_DECRYPT = 2;

    /**
     * 各自のPKCS12Cipherアルゴリズム種別に従い、初期化を行います。<br>
     * 本メソッドを呼ぶ前に、PKCS12Passwordのインスタンス化を行っておく必要があります。
     * 
     * @param inMode
     *            動作指定(暗号・復号)<br>
     *            <ul>
     *            <li>暗号は MODE_ENCRYPT</li>
     *            <li>復号は MODE_DECRYPT</li>
     *            </ul>
     * @param inPass
     *            パスワード<br>
     * @param inPbeParams
     *            PKCS #12で使用する暗号のパラメータを設定<br>
     * @throws PKCS12CipherException
     *             暗号・復号の初期化に失敗する.<br>
     *             パラメータ不正.<br>
     */
    public abstract void init(byte inMode, PKCS12Password inPass, PKCS12PbeParams inPbeParams)
            throws PKCS12CipherException;

    /**
     * ソースデータを暗号化/復号する.<br>
     * <br>
     * 
     * @param inBuffer
     *            入力データソースバイト配列<br>
     * @param inOffset
     *            バイト配列の処理データ開始オフセット<br>
     * @param inLength
     *            処理データの長さ<br>
     * @param outBuffer
     *            出力データ<br>
     * @param outOffset
     *            出力データのオフセット<br>
     * @return 正常に処理が完了した場合、処理結果のサイズを返す<br>
     * @throws PKCS12CipherException
     *             暗号または復号に失敗します<br>
     * @throws IllegalArgumentException
     *             パラメータ不正<br>
     */
    public int update(byte[] inBuffer, int inOffset, int inLength, byte[] outBuffer, int outOffset)
            throws PKCS12CipherException {
        // 引数チェック
        if (inOffset < 0)
            throw new IllegalArgumentException("Illegal inOffset");
        // Only negative values are rejected here; whether offset plus length fits within either
        // array is not checked in this method.
        if (inLength < 0)
            throw new IllegalArgumentException("Illegal inLength");
        // outBuffer must exist because the engine writes the result into it from outOffset onward.
        if (outBuffer == null)
            throw new IllegalArgumentException("Illegal outBuffer");
        if (outOffset < 0)
            throw new IllegalArgumentException("Illegal outOffset");

        // 暗号・復号
        int retSize = 0;

        try {
            // fCipher stays null until setCoreCipher runs, so calling update before that fails
            // with NullPointerException rather than PKCS12CipherException.
            retSize = fCipher.update(inBuffer, inOffset, inLength, outBuffer, outOffset);
        } catch (CoreCryptoException ce) {
            // Each reason code recognised here becomes its own message, and every other code falls
            // through to the generic internal-error message. The original exception is not
            // attached as a cause.
            if (ce.getReason() == 2) {
                throw new PKCS12CipherException("CoreCipher not initialized");
            }

            if (ce.getReason() == 516) {
                throw new PKCS12CipherException("Illegal data length");
            }

            throw new PKCS12CipherException("Internal Error:Failure in processing");
        }

        return retSize;
    }

    /**
     * ソースデータを暗号化/復号する.<br>
     * 関数はパディング処理も含まれる.<br>
     * <br>
     * 
     * @param inBuffer
     *            入力データソースバイト配列<br>
     * @param inOffset
     *            入力データのオフセット<br>
     * @param inLength
     *            入力データの有効長<br>
     * @param outBuffer
     *            出力データ<br>
     * @param outOffset
     *            出力データのオフセット<br>
     * @return 正常に処理が完了した場合、処理結果のサイズを返す<br>
     * @throws PKCS12CipherException
     *             暗号または復号に失敗します<br>
     * @throws IllegalArgumentException
     *             パラメータ不正<br>
     */
    public int doFinal(byte[] inBuffer, int inOffset, int inLength, byte[] outBuffer, int outOffset)
            throws PKCS12CipherException {
        // 引数チェック
        if (inOffset < 0)
            throw new IllegalArgumentException("Illegal inOffset");
        if (inLength < 0)
            throw new IllegalArgumentException("Illegal inLength");
        if (outBuffer == null)
            throw new IllegalArgumentException("Illegal outBuffer");
        if (outOffset < 0)
            throw new IllegalArgumentException("Illegal outOffset");

        // 暗号・復号
        int retSize = 0;

        try {
            // doFinal finishes the operation including padding, so it recognises one more reason
            // code than update: the one reported as bad padding.
            retSize = fCipher.doFinal(inBuffer, inOffset, inLength, outBuffer, outOffset);
        } catch (CoreCryptoException ce) {
            if (ce.getReason() == 2) {
                throw new PKCS12CipherException("CoreCipher not initialized");
            }

            if (ce.getReason() == 516) {
                throw new PKCS12CipherException("Illegal data length");
            }

            // This is the only method that maps the bad-padding code; in update that code would
            // reach the generic message.
            if (ce.getReason() == 515) {
                throw new PKCS12CipherException("Bad Padding");
            }

            throw new PKCS12CipherException("Internal Error:Failure in processing");
        }

        return retSize;
    }

    /**
     * 編集後の暗号・復号データ長を返します。このメソッドによって返されたサイズは、実際に update() または doFinal() で必要なバッファの長さに等しくなります。<br>
     * 
     * @param inLength
     *            処理前の有効データ長<br>
     * @return inLengthのバイト数を処理した後の、出力バッファのサイズ<br>
     * @throws PKCS12CipherException
     *             未初期化状態の場合<br>
     * @throws IllegalArgumentException
     *             パラメータ不正<br>
     */
    public int getOutputSize(int inLength) throws PKCS12CipherException {
        // 引数チェック
        if (inLength < 0)
            throw new IllegalArgumentException("Illegal inLength");

        // 処理後のデータ長を返す
        int retSize = 0;

        try {
            // Returns whatever size the engine reports for inLength, which callers can use to size
            // outBuffer before update or doFinal.
            retSize = fCipher.getOutputSize(inLength);
        } catch (CoreCryptoException ce) {
            if (ce.getReason() == 2) {
                throw new PKCS12CipherException("CoreCipher not initialized");
            }

            // getOutputSize maps an invalid-parameter code that update and doFinal do not map,
            // while the data-length and padding codes are not mapped here.
            if (ce.getReason() == 1) {
                throw new PKCS12CipherException("Invalid parameters");
            }

            throw new PKCS12CipherException("Internal Error:Failure in processing");
        }

        return retSize;
    }

    /**
     * PKCS12Cipherに対応したインスタンスのinitを実行する
     * 
     * @param inKey
     *            暗号に使用する鍵(CoreKeyインスタンス)
     * @param inMode
     *            動作指定
     *            <ul>
     *            <li>暗号はPKCS12Cipher.MODE_ENCRYPT</li>
     *            <li>複号はPKCS12Cipher.MODE_DECRYPT</li>
     *            </ul>
     * @throws PKCS12CipherException
     *             初期化に失敗した場合
     */
    protected void initCoreCipher(CoreKey inKey, byte inMode) throws PKCS12CipherException {
        // Both initCoreCipher variants need a key, so a null key is refused before the engine is
        // touched.
        if (inKey == null)
            throw new IllegalArgumentException("Illegal CoreKey");

        // The uninitialised mode gets its own message before the range check; for example, inMode
        // 0 gives "Mode uninitialized", while 3 or -1 gives "Illegal Mode".
        if (inMode == PKCS12Cipher.MODE_UNINITIALIZED)
            throw new IllegalArgumentException("Mode uninitialized");

        // Valid modes are exactly MODE_ENCRYPT (1) through MODE_DECRYPT (2), so only these two
        // values reach the engine.
        if (inMode > PKCS12Cipher.MODE_DECRYPT || inMode < PKCS12Cipher.MODE_ENCRYPT)
            throw new IllegalArgumentException("Illegal Mode");

        try {
            // This variant initialises the engine with no IV.
            fCipher.init(inKey, inMode);
        } catch (CoreCryptoException e) {
            // Key-related reason codes get specific messages, and any other code becomes the
            // generic internal-error message.
            if (e.getReason() == 257) {
                throw new PKCS12CipherException("Key type not supported");
            }

            if (e.getReason() == 258) {
                throw new PKCS12CipherException("Invalid key data");
            }

            if (e.getReason() == 1) {
                throw new PKCS12CipherException("Invalid parameters");
            }

            throw new PKCS12CipherException("Internal Error:Failure in processing");
        }
    }

    /**
     * PKCS12Cipherに対応したインスタンスのinitを実行する
     * 
     * @param inKey
     *            暗号に使用する鍵(CoreKeyインスタンス)
     * @param inMode
     *            動作指定
     *            <ul>
     *            <li>暗号はPKCS12Cipher.MODE_ENCRYPT</li>
     *            <li>複号はPKCS12Cipher.MODE_DECRYPT</li>
     *            </ul>
     * @param bArray
     *            IVのデータ(バイト配列)
     * @param bOffset
     *            IVデータの開始オフセット
     * @param bLength
     *            IVデータの有効長
     * @throws PKCS12CipherException
     *             初期化に失敗した場合
     */
    protected void initCoreCipher(CoreKey inKey, byte inMode, byte[] bArray, int bOffset, int bLength)
            throws PKCS12CipherException {
        // These checks match the no-IV variant, with extra checks for the IV slice below.
        if (inKey == null)
            throw new IllegalArgumentException("Illegal CoreKey");

        if (inMode == PKCS12Cipher.MODE_UNINITIALIZED)
            throw new IllegalArgumentException("Mode uninitialized");

        if (inMode > PKCS12Cipher.MODE_DECRYPT || inMode < PKCS12Cipher.MODE_ENCRYPT)
            throw new IllegalArgumentException("Illegal Mode");

        // The IV is given as a slice, bArray[bOffset, bOffset + bLength). Only null and negative
        // values are rejected here, not a slice that runs past the array.
        if (bArray == null)
            throw new IllegalArgumentException("Illegal bArray");
        if (bOffset < 0)
            throw new IllegalArgumentException("Illegal bOffset");
        if (bLength < 0)
            throw new IllegalArgumentException("Illegal bLength");

        try {
            // The IV bytes go to the engine along with the key and mode; reason codes are mapped
            // the same way as in the no-IV variant.
            fCipher.init(inKey, inMode, bArray, bOffset, bLength);
        } catch (CoreCryptoException e) {
            if (e.getReason() == 257) {
                throw new PKCS12CipherException("Key type not supported");
            }

            if (e.getReason() == 258) {
                throw new PKCS12CipherException("Invalid key data");
            }

            if (e.getReason() == 1) {
                throw new PKCS12CipherException("Invalid parameters");
            }

            throw new PKCS12CipherException("Internal Error:Failure in processing");
        }
    }

    /**
     * 暗号・復号処理機能を実現するクラスのインスタンスを設定します。
     * 
     * @param inCipher
     *            暗号・復号を実現するクラスのインスタンス
     */
    protected void setCoreCipher(CoreCipher inCipher) {
        // A null engine is refused, so once this call succeeds, fCipher is never null.
        if (inCipher == null)
            throw new IllegalArgumentException("Illegal CoreCihper");

        // Replaces any earlier engine; later calls use the new one, and no initialisation is
        // repeated here.
        fCipher = inCipher;
    }
}
