/*
 * Helpers used while searching certificate paths. setupAKIToX509CertSelector reads the authority
 * key identifier extension of a lower certificate and copies its key identifier, and optionally
 * its issuer name and serial number, into an X509CertSelector so that the issuing certificate can
 * be found. isSelfSign and isSelfIssued classify a certificate through CertificateProperty;
 * isSelfIssued checks self-signing first, so a self-signed certificate is never reported as
 * self-issued. Every failure is logged and raised as AdESCertPathException, with the original
 * exception as cause when there is one. The class keeps no state besides its logger.
 */
package jp.co.lorlalin.security.ades.certpath;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.security.cert.X509Extension;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.ades.AbstractLoggableAdESObject;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BEREncoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1OctetString;
import jp.co.lorlalin.security.toolkit.certpath.provider.CertificateProperty;
import jp.co.lorlalin.security.toolkit.x509.X509AuthorityKeyIdentifier;
import jp.co.lorlalin.security.toolkit.x509.X509CertificateSerialNumber;
import jp.co.lorlalin.security.toolkit.x509.X509GeneralName;
import jp.co.lorlalin.security.toolkit.x509.X509GeneralNames;
import jp.co.lorlalin.security.toolkit.x509.X509KeyIdentifier;

// @UnitSpec -- AdES証明書パス
/**
 * 証明書パスユーティリティ.
 * 
 */
public final class AdESCertPathUtil extends AbstractLoggableAdESObject {
  /**
   * The OID of AuthorityKeyIdentifier extension.
   */
  public static final String OID_AUTH_KEY_IDENTIFIER = "2.5.29.35";
  /**
   * ERROR_MESSAGE_01
   */
  private static final String ERRMSG_01 = "署名者証明書のSelfSignチェックに失敗しました。";
  /**
   * ERROR_MESSAGE_02.
   */
  private static final String ERRMSG_02 = "AuthorityKeyIdentifierの解析に失敗しました。";
  /**
   * ERROR_MESSAGE_03.
   */
  private static final String ERRMSG_03 = "署名者証明書のSelfIssueチェックに失敗しました。";
  /**
   * コンストラクタ.
   * @param oLogger ログオブジェクト
   */
  public AdESCertPathUtil(Logger oLogger) {
    super(oLogger);
  }
  /**
   * 下位の証明書の親証明書指定セレクタ(AuthorityKeyIdentifier)の設定.
   * <P>
   * 下位の証明書から得られた親証明書指定セレクタ情報
   * (AuthorityKeyIdentifier)から親証明書に設定する セレクタ項目を設定する。
   * </P>
   * @param oX509Ext 下位の証明書
   * @param fSetupAuthorityIssuerSerial IssuerANDSerialNumberを設定する場合はtrue
   * @param oSelector 証明書セレクタ(指定するセレクタに項目を追加する)
   * @throws AdESCertPathException 不正なデータが格納されていた場合に発生
   */
  public void setupAKIToX509CertSelector(X509Extension oX509Ext,
      boolean fSetupAuthorityIssuerSerial, X509CertSelector oSelector)
      throws AdESCertPathException {
    // 引数がnullの場合は、なにもしない
    if (oX509Ext == null || oSelector == null) {
      // Null inputs are ignored, not rejected, so the selector is left exactly as it was.
      return;
    }
    // AuthorityKeyIdentifier情報の取得( Octet String -> ASN1OctetString -> byte[])
    byte[] bAuthKeyIdOctStr = oX509Ext.getExtensionValue(OID_AUTH_KEY_IDENTIFIER);
    // A missing extension is not an error; the selector keeps whatever criteria it already had.
    if (bAuthKeyIdOctStr == null) {
      // 署名証明書にAuthorityKeyIdentifier拡張フィールドなければ、なにもせずに復帰。
      return;
    }
    // AuthorityKeyIdentifierの取り出し（X.509）
    ASN1BERDecoder oDec = new ASN1BERDecoder();
    try {
      // Strips the outer OCTET STRING first, then parses the remaining bytes as the
      // AuthorityKeyIdentifier structure.
      ASN1OctetString oOctString = new ASN1OctetString(bAuthKeyIdOctStr, oDec);
      byte[] bAuthKeyId = oOctString.getValue();
      X509AuthorityKeyIdentifier oAuthKeyId =
          new X509AuthorityKeyIdentifier(bAuthKeyId, oDec);
      // KeyIdentifierの取り出し設定
      X509KeyIdentifier oKeyId = oAuthKeyId.getKeyIdentifier(); // KeyIdentifierを取り出す
      if (oKeyId != null) {
        // SubjectKeyIdentifierがセットされている場合
        ASN1BEREncoder oEnc = new ASN1BEREncoder();
        // The key identifier is passed in encoded form, as setSubjectKeyIdentifier takes encoded
        // bytes rather than the raw identifier value.
        oSelector.setSubjectKeyIdentifier(oKeyId.encode(oEnc)); // セレクタにKeyIdentifierの設定
      }

      // AuthorityCertIssuerとAuthorityCertSerialNumberの取り出し設定
      if (fSetupAuthorityIssuerSerial) {
        X509GeneralNames oCertIssuer = oAuthKeyId.getAuthorityCertIssuer();
        if (oCertIssuer != null) {
          // AuthorityCertIssuerがセットされている場合
          for (int i = 0; i < oCertIssuer.size(); i++) {
            X509GeneralName oGenName = oCertIssuer.getGeneralName(i);
            // TYPE_DIRECTORY_NAME: directoryName
            if (oGenName.getType() == X509GeneralName.TYPE_DIRECTORY_NAME) {
              oSelector.setIssuer(oGenName.getBytes());
              break;
            }
          }
        }
        X509CertificateSerialNumber oSerialNumber =
            oAuthKeyId.getAuthorityCertSerialNumber();
        if (oSerialNumber != null) {
          // AuthorityCertSerialNumberがセットされている場合
          BigInteger nSerialNumber = new BigInteger(oSerialNumber.getBytes());
          oSelector.setSerialNumber(nSerialNumber);
        }
      }
    } catch (Exception e) {
      // その他の解析エラー(Javaの例外、原因例外は保存する。)
      Logger oLog = getLogger();
      // The raw exception is logged at WARNING and the wrapper at SEVERE, so both traces appear.
      // Any selector criteria set before the failure stay in place.
      oLog.log(Level.WARNING, ERRMSG_02, e);
      AdESCertPathException ee = new AdESCertPathException(ERRMSG_02);
      // 原因例外の登録
      ee.initCause(e);
      oLog.log(Level.SEVERE, ERRMSG_02, ee);
      throw ee;
    }
  }
  /** 
   * 証明書セレクタ生成時のIssuerDNチェックの為のユーティリティ
   * <P>
   * IssuerDNとSubjectDNとの比較を証明書パス検索時に、 <BR>
   * 自己発行証明書(SelfIssued)か否かを判別することで検証する。<BR>
   * </P>
   * @param oCert X509証明書
   * @return trueは自己発行証明書。falseは非自己発行証明書である。
   * @throws AdESCertPathException 証明書がnullの場合、またはSelfSignチェックに失敗した場合
   */
  public boolean isSelfIssued(X509Certificate oCert)
      throws AdESCertPathException {
    // Unlike setupAKIToX509CertSelector, a null certificate is an error here.
    if (oCert == null) {
      AdESCertPathException ee = new AdESCertPathException(
         ERRMSG_03);
      getLogger().log(Level.SEVERE, ERRMSG_03, ee);
      throw ee;
    }
    CertificateProperty oProp = new CertificateProperty(oCert);
    
    // Self-signed certificates are excluded first, so true means CertificateProperty reports the
    // certificate as self-issued and not self-signed.
    if (isSelfSign(oProp)) {
      // SelfSignの場合はfalseを返す
      return false;
    }
    return oProp.isSelfIssued();
  }
  /** 
   * 証明書セレクタ生成時のIssuerDNチェックの為のユーティリティ
   * <p>
   * IssuerDNとSubjectDNとの比較を証明書パス検索時に、<br>
   * 自己署名証明書(SelfSigned)か否かを判別することで検証する。<br>
   * </p>
   * @param oCert X509証明書
   * @return trueの場合は自己署名証明書である。
   * @throws AdESCertPathException 証明書がnullの場合、またはSelfSignチェックに失敗した場合
   */
  public boolean isSelfSign(X509Certificate oCert)
      throws AdESCertPathException {
    if (oCert == null) {
      AdESCertPathException ee = new AdESCertPathException(ERRMSG_01);
      getLogger().log(Level.SEVERE, ERRMSG_01, ee);
      throw ee;
    }
    // X509証明書からCertificatePropertyへの変換
    CertificateProperty oProp = new CertificateProperty(oCert);
    // Delegates to the private overload, which turns a GeneralSecurityException raised by the
    // check into AdESCertPathException.
    return isSelfSign(oProp);
  }

  /** 
   * 証明書セレクタ生成時のIssuerDNチェックの為のユーティリティ
   * <p>
   * IssuerDNとSubjectDNとの比較を証明書パス検索時に、<br> 自己署名証明書(SelfSigned)か否かを判別することで検証する。<br>
   * </p>
   * @param oProp X509証明書プロパティ
   * @return trueの場合は自己署名証明書である。
   * @throws AdESCertPathException SelfSignチェックに失敗した場合
   */
  private boolean isSelfSign(CertificateProperty oProp)
      throws AdESCertPathException {
    boolean fResult = false;
    try {
      // Only GeneralSecurityException is caught and wrapped; unchecked exceptions from this call
      // pass through without being logged.
      fResult = oProp.isSelfSigned();
    } catch (GeneralSecurityException e) {
      AdESCertPathException ee = new AdESCertPathException(ERRMSG_01);
      ee.initCause(e);
      getLogger().log(Level.WARNING, ERRMSG_01, e);
      getLogger().log(Level.SEVERE, ERRMSG_01, ee);
      throw ee;
    }

    return fResult;
  }
}
