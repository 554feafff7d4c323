/*
 * Describes one transform as an algorithm URI and an XPath expression, both trimmed through
 * getTrimmed and fixed at construction. validate() always requires the URI and requires the
 * expression only when the URI is the XPath transform URI, compared without regard to case.
 */
package jp.co.lorlalin.security.xades.config.sign;

import jp.co.lorlalin.security.xades.sign.ondemand.XAdESSignOnDemandException;

/**
 * 
 * 変換処理に設定する情報を表すクラス<BR>
 *
 */
public final class XAdESTransformConfiguration extends AbstractXAdESSignConfigurationBase implements XAdESSignConfigurationBase
{
  private String m_sTransformAlgorithmURI;
  private String m_sXPathExpression;
  
  /**
   * インスタンスを生成します<BR>
   * 
   * @param sAlgorithmURI 変換アルゴリズム 
   * @param sXPathExpression sAlgorithmURI引数の変換アルゴリズムで指定するXPath式 
   * （sAlgorithmURI引数に"http://www.w3.org/TR/1999/REC-xpath-19991116"を指定した場合は必須） 
   */
  public XAdESTransformConfiguration(final String sAlgorithmURI, final String sXPathExpression)
  {
    m_sTransformAlgorithmURI = getTrimmed(sAlgorithmURI);
    // The expression is kept even for non-XPath algorithms; nothing here clears it.
    m_sXPathExpression = getTrimmed(sXPathExpression);
  }
  
  /**
   * 変換アルゴリズムの必須チェックを行い、XPath変換アルゴリズムの場合はXPath式の必須チェックも行います<BR>
   * 
   * @throws XAdESSignOnDemandException 変換アルゴリズムが未設定のとき、
   * またはXPath変換アルゴリズムでXPath式が未設定のとき
   */
  public void validate() throws XAdESSignOnDemandException
  {
    checkStringMember(m_sTransformAlgorithmURI, "変換アルゴリズムURI");

    // The literal is on the left, so equalsIgnoreCase returns false for a null URI instead of
    // throwing. The URI in upper case still triggers the expression check, while any other
    // algorithm lets a missing expression pass.
    if("http://www.w3.org/TR/1999/REC-xpath-19991116".equalsIgnoreCase(m_sTransformAlgorithmURI))
    {
      checkStringMember(m_sXPathExpression, "XPath変換アルゴリズムのXPath式");
    }
  }
  
  /**
   * 変換処理に使用する変換アルゴリズムを取得します<BR>
   * 
   * @return sAlgorithmURIで指定した変換アルゴリズムの値
   */
  public String getAlgorithmURI()
  {
    return m_sTransformAlgorithmURI;
  }
  
  /**
   * XPath変換アルゴリズムに使用するXPath式を取得します<BR>
   * 
   * @return sXPathExpressionで指定したXPath式
   */
  public String getXPathExpression()
  {
    return m_sXPathExpression;
  }
}
