/*
 * Derives the bytes that name a saved certificate file. The certificate is parsed as X.509, and
 * its encoded issuer name is joined with its serial number bytes. SHA1 and the .cer extension are
 * handed to the base class as the hash algorithm and the file suffix. Two encodings with the same
 * issuer and serial therefore yield the same input bytes.
 */
package jp.co.lorlalin.security.dvcs.revocation;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.dvcs.log.DVCSLogManager;

/**
 * 証明書のファイル名取得クラス。<br>
 * 証明書からファイル名を生成する。<br>
 *
 */
final class CertFileNameDecider extends AbstractHashOfX509FileNameDecider {

    /** HASH方式。SHA1。*/
    private final static String HASH_ALGORITHM = "SHA1";
    /** 拡張子。".cer"  */
    private final static String EXT            = ".cer";

    /**
     * {@inheritDoc}
     */
    @Override
    protected byte[] generateTargetOfDigest(final byte[] bObject) 
    throws FileNameDeciderException {
        //CertFactory取得。違反の場合は例外をthrow。
        final CertificateFactory oCf = this.generateCertificateFactory("X.509");
        try {
            final X509Certificate oCert
                    = (X509Certificate)oCf.generateCertificate(new ByteArrayInputStream(bObject));
            //①発行者
            final byte[] bIssuer = oCert.getIssuerX500Principal().getEncoded();
            //②シリアル番号
            final BigInteger oSerial = oCert.getSerialNumber();
            // toByteArray gives the minimal two's-complement form, so serial 255 yields the two
            // bytes 0x00 0xFF and serial 1 yields the single byte 0x01.
            final byte[] bSerial = oSerial.toByteArray();
            return DownloadUtil.concatenateByteArrays(bIssuer, bSerial);
        } catch (CertificateException e) {
            final FileNameDeciderException ee 
                = new FileNameDeciderException("generateTargetOfDigest()："
                        + "ダウンロードした証明書の構文解析でエラーが発生しました。：", e);
            //Logging
            final Logger oLog = DVCSLogManager.getLogger();
            // The WARNING entry carries no throwable; the parse cause reaches the log only inside
            // ee at SEVERE.
            oLog.log(Level.WARNING,
                    "ダウンロードした証明書の構文解析で例外を検出");
            oLog.log(Level.SEVERE,
            "ダウンロードした証明書が不正"
            , ee);
            throw ee;
        }
    }

    //=======================================================
    // implements AbstractHashOfX509FileNameDecider
    //=======================================================
    /**
     * {@inheritDoc}
     */
    @Override
    protected String getExt() {
        return EXT;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getHashAlgorithm() {
        return HASH_ALGORITHM;
    }
}
