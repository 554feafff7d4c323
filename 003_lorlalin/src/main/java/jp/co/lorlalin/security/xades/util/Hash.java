/*
 * Computes a message digest of a byte array through MessageDigest, with one public entry point per
 * algorithm that all delegate to generateHash. The result is null for null or empty input, or for
 * an algorithm no provider offers, so callers must check for null rather than catch an exception.
 */
package jp.co.lorlalin.security.xades.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.xades.log.XAdESLogManager;

public final class Hash {

    /*********************************************************************
     * インスタンスを作成しないためのprivateコンストラクタ
     *
     */
    private Hash() {
    }

    public static byte[] generateSHA1(byte[] bTarget) {

        return generateHash("SHA", bTarget);
    }

    public static byte[] generateSHA256(byte[] bTarget) {

        return generateHash("SHA-256", bTarget);
    }

    public static byte[] generateSHA384(byte[] bTarget) {

        return generateHash("SHA-384", bTarget);
    }

    public static byte[] generateSHA512(byte[] bTarget) {

        return generateHash("SHA-512", bTarget);
    }

    /*********************************************************************
     * アルゴリズム指定でハッシュを求める
     *
     * @param sAlgorithm ハッシュアルゴリズム
     * @param bTarget ハッシュ対象のデータ
     * @return ハッシュ
     */
    static byte[] generateHash(String sAlgorithm, byte[] bTarget) {

        byte[] bHash = null;

        // Empty input is treated like null: no digest is computed, even though a digest of zero
        // bytes exists.
        if (bTarget == null || bTarget.length <= 0) {

            return bHash;
        }

        try {
            MessageDigest md = MessageDigest.getInstance(sAlgorithm);
            final int nTargetLength = bTarget.length;
            int nLength = 0;
            final int nUpdateSize = 1024;

            int pos = 0;

            // Feeds the data in chunks of at most 1024 bytes. For 2500 bytes the updates are
            // (0,1024), (1024,1024) and (2048,452); pos then becomes 3072 and the loop ends.
            while (pos < nTargetLength) {

                if ((nTargetLength - pos) > nUpdateSize) {

                    nLength = nUpdateSize;
                } else {

                    nLength = nTargetLength - pos;
                }
                md.update(bTarget, pos, nLength);
                pos = pos + nUpdateSize;
            }

            bHash = md.digest();

        } catch (NoSuchAlgorithmException e) {
            // 不正なアルゴリズムを指定しました。
            final Logger oLog = XAdESLogManager.getLogger();
            // The failure is only logged as a warning, so bHash stays null and is returned.
            oLog.log(Level.WARNING, EX_MSG_001, e);
        }

        return bHash;
    }

    /** メッセージ：不正なアルゴリズムを指定しました。 */
    private static final String EX_MSG_001 = "不正なアルゴリズムを指定しました。";

}
