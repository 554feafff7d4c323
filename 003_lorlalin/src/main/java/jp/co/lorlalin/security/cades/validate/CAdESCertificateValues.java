/*
 * Represents a SEQUENCE OF X.509 certificates on the generic sequence base. The platform
 * CertificateFactory turns each element's bytes into a Certificate, and Certificate.getEncoded
 * turns it back into bytes. Every certificate error goes through one helper, which logs it and
 * rethrows it as a CAdESValidateException.
 */
package jp.co.lorlalin.security.cades.validate;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.logging.Level;

import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;
import jp.co.lorlalin.security.cades.log.CAdESLogManager;
import jp.co.lorlalin.security.cades.validate.type.AbstractCAdESSequenceOf;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BEREncoder;

/**
 * X.509公開鍵証明書シーケンスを保持するクラスです.<br>
 */
public class CAdESCertificateValues extends AbstractCAdESSequenceOf<java.security.cert.Certificate> {
  private static final String ERRMSG_01 = "X509証明書のデコードに失敗しました";
  private static final String ERRMSG_02 = "X509証明書のエンードに失敗しました";

  /**
   * {@link CAdESCertificateValues}を生成します. <br>
   */
  public CAdESCertificateValues() {
    super();
  }

  /**
   * デコードする情報を基に{@link CAdESCertificateValues}を生成します.<br>
   *
   * @param bEncoded デコードするデータ
   * @throws CAdESParameterException 引数が不正な場合
   * @throws CAdESValidateException  デコードに失敗した場合
   */
  public CAdESCertificateValues(byte[] bEncoded) throws CAdESValidateException, CAdESParameterException {
    super(bEncoded);
  }

  @Override
  protected final java.security.cert.Certificate decodeComponent(byte[] bComponent)
          throws CAdESValidateException {
    // The helper in the catch always throws, so null is never returned after a parse failure.
    java.security.cert.Certificate oCert = null;

    try {
      oCert = CertificateFactory.getInstance("X.509")
              .generateCertificate(new ByteArrayInputStream(bComponent));
    } catch (CertificateException e) {
      this.throwUnexpectedValidateException(e, ERRMSG_01);
    }

    return oCert;
  }

  @Override
  protected final ASN1BEREncoder getEncoder() {
    // The encoder is created lazily on first use and then reused by this instance.
    if(m_oEncoder == null){
      m_oEncoder = new ASN1BEREncoder();
    }
    return m_oEncoder;
  }

  private ASN1BEREncoder m_oEncoder;

  @Override
  protected final byte[] encodeComponent(java.security.cert.Certificate oComponent)
          throws CAdESValidateException {
    byte[] bEncoded = (byte[]) null;

    try {
      // Returns the certificate's own encoding. A CertificateEncodingException is handed to the
      // helper below, which always throws, so null is never returned after a failure.
      bEncoded = oComponent.getEncoded();
    } catch (CertificateEncodingException e) {
      this.throwUnexpectedValidateException(e, ERRMSG_02);
    }

    return bEncoded;
  }

  /**
   * Logs the cause at WARNING, makes it the cause of a new CAdESValidateException, logs that at
   * SEVERE and throws it. It never returns normally.
   */
  private void throwUnexpectedValidateException(Throwable oCause, String sErrMsg) throws CAdESValidateException {
    CAdESLogManager.getLogger().log(Level.WARNING, sErrMsg, oCause);

    CAdESValidateException ee = new CAdESValidateException(sErrMsg);
    ee.initCause(oCause);

    CAdESLogManager.getLogger().log(Level.SEVERE, sErrMsg, ee);
    throw ee;
  }
}
