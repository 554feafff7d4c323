/*
 * Holds the digest algorithm URI for the signing certificate reference and an ordered list of
 * further certificates to include in the signature. The URI is fixed at construction after passing
 * through getTrimmed. Certificates are appended by addCert and read through countCert and getCert.
 * validate() checks the URI with checkStringMember and the list with checkIncludeNull, so addCert
 * takes a null without complaint until validate runs.
 */
package jp.co.lorlalin.security.xades.config.sign;

import java.security.cert.X509Certificate;
import java.util.ArrayList;

import jp.co.lorlalin.security.xades.sign.ondemand.XAdESSignOnDemandException;

/**
 * 
 * 署名者証明書の参照に設定する情報<BR>
 *
 */
public final class XAdESSigningCertificateConfiguration extends AbstractXAdESSignConfigurationBase implements XAdESSignConfigurationBase
{
  private String m_sDigestAlgorithmURI;
  /**
   * Starts empty and keeps insertion order, so countCert returns 0 before any addCert.
   */
  private ArrayList<X509Certificate> m_vOtherCerts = new ArrayList<X509Certificate>(); 
  
  /**
   * インスタンスを生成します<BR>
   * 
   * <P>
   * 書込み用証明書のダイジェストを計算する際のアルゴリズムを指定します<BR>
   * </P>
   * 
   * @param sDigestAlgorithmURI ダイジェスト計算のアルゴリズムURI
   */
  public XAdESSigningCertificateConfiguration(final String sDigestAlgorithmURI)
  {
    m_sDigestAlgorithmURI = getTrimmed(sDigestAlgorithmURI);
  }
  
  /**
   * 書込み用証明書以外で、署名に含める証明書をセットします<BR>
   * 
   * @param oCert 書込み用以外の、署名に含める証明書
   */
  public void addCert(final X509Certificate oCert)
  {
    // A duplicate certificate is stored again as a separate entry.
    m_vOtherCerts.add(oCert);
  }
  
  /**
   * ダイジェスト計算のアルゴリズムURIが設定されていること、
   * およびaddCertで設定した証明書にnullが含まれていないことをチェックします<BR>
   * 
   * @throws XAdESSignOnDemandException チェックエラー
   */
  public void validate() throws XAdESSignOnDemandException
  {
    checkStringMember(m_sDigestAlgorithmURI, "SigningCertificateのDigestAlgorithmURI");
    checkIncludeNull(m_vOtherCerts, "SigningCertificateに設定する署名者以外の証明書リスト");
  }
  
  /**
   * ダイジェスト計算のアルゴリズムURI取得します<BR>
   * 
   * @return ダイジェスト計算のアルゴリズムURI
   */
  public String getDigestAlgorithmURI()
  {
    return m_sDigestAlgorithmURI;
  }
  
  /**
   * 書込み用証明書以外で、署名に含めるとインスタンス内に設定した証明書を取得します<BR>
   * 
   * @param nIndex 取得する証明書のインデックス
   * @return 書込み用証明書以外で、署名に含めるとインスタンス内に設定した証明書（インデックスが件数以上の場合はnull）
   */
  public X509Certificate getCert(final int nIndex)
  {
    // Only the upper bound is tested. With two certificates, index 2 returns null, while a
    // negative index reaches ArrayList.get and throws IndexOutOfBoundsException.
    if(nIndex >= countCert())
    {
      return null;
    }
    return m_vOtherCerts.get(nIndex);
  }
  
  /**
   * 書込み用証明書以外で、署名に含めるとインスタンス内に設定した証明書の数を取得します<BR>
   * 
   * @return 書込み用証明書以外で、署名に含めるとインスタンス内に設定した証明書の数
   */
  public int countCert()
  {
    return m_vOtherCerts.size();
  }
}
