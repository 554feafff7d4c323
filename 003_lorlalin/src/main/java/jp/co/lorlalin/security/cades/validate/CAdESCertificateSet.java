/*
 * Represents a SET OF CertificateChoices on the generic set base by supplying how one element is
 * decoded, how one is encoded and which encoder to use. Each element's bytes become a
 * CAdESCertificateChoices through its decoding constructor and go back out through its encode().
 */
package jp.co.lorlalin.security.cades.validate;

import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;
import jp.co.lorlalin.security.cades.validate.type.AbstractCAdESSetOf;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BEREncoder;

/**
 * X.509 公開鍵証明書セットを保持するクラスです.<br>
 */
public class CAdESCertificateSet extends AbstractCAdESSetOf<CAdESCertificateChoices> {
  /**
   * {@link CAdESCertificateSet}を生成します. <br>
   */
  public CAdESCertificateSet() {
    super();
  }

  /**
   * デコードする情報を基に{@link CAdESCertificateSet}を生成します.<br>
   *
   * @param bEncoded デコードするデータ
   * @throws CAdESParameterException 引数が不正な場合
   * @throws CAdESValidateException  デコードに失敗した場合
   */
  public CAdESCertificateSet(byte[] bEncoded) throws CAdESValidateException, CAdESParameterException {
    super(bEncoded);
  }

  @Override
  protected final CAdESCertificateChoices decodeComponent(byte[] bEncoded)
          throws CAdESParameterException, CAdESValidateException {
    // A failure decoding one element propagates as that constructor's parameter or validation
    // exception.
    return new CAdESCertificateChoices(bEncoded);
  }

  @Override
  protected final byte[] encodeComponent(CAdESCertificateChoices oCAdESObject) throws CAdESValidateException {
    return oCAdESObject.encode();
  }

  private ASN1BEREncoder m_oEncoder;

  @Override
  protected final ASN1BEREncoder getEncoder() {
    // The encoder is created on first request and reused for all later calls on this instance.
    if(m_oEncoder == null){
      m_oEncoder = new ASN1BEREncoder();
    }
    return m_oEncoder;
  }
}
