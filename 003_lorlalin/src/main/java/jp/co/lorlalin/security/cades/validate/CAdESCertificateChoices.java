/*
 * Holds one CertificateChoices element as a type number plus raw bytes, built either from a type
 * and bytes or by decoding a tagged encoding, and able to encode it again. A bare X.509
 * certificate (type 16) is parse-checked, then kept and returned exactly as given. The tagged
 * alternatives 0 to 3 are stored as a plain SEQUENCE with the implicit tag removed, and encode()
 * puts the tag back from the stored type. Every failure is logged at WARNING with its cause, then
 * at SEVERE with a wrapping CAdESValidateException, which is then thrown.
 */
package jp.co.lorlalin.security.cades.validate;

import java.io.ByteArrayInputStream;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;
import jp.co.lorlalin.security.cades.log.CAdESLogManager;
import jp.co.lorlalin.security.cades.util.CAdESUtil;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Any;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BEREncoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Choice;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1EncodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Implicit;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Sequence;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Util;

/**
 * CertificateChoicesを保持するクラスです.<br>
 */
public class CAdESCertificateChoices implements CAdESObject {
  private static final String ERRMSG_01 = "CertificateChoicesのdecodeに失敗しました";
  private static final String ERRMSG_02 = "CertificateChoicesのencodeに失敗しました";
  private static final String ERRMSG_03 = "パラメータが不正です";
  private static final String ERRMSG_04 = "CertificateChoicesの未サポートの証明書を検出しました";
  private static final String ERRMSG_05 = "CertificateChoicesの証明書のエンコードに失敗しました";
  private static final String ERRMSG_06 = "指定されたデータはcertificate:Certificateではありません";

  /**
   * Type numbers equal the tag number of the chosen alternative; 0 to 3 are the implicitly tagged
   * alternatives.
   */
  public static final int TYPE_EXTENDED_CERTIFICATE = 0;
  public static final int TYPE_V1_ATTR_CERT = 1;
  public static final int TYPE_V2_ATTR_CERT = 2;
  public static final int TYPE_OTHER = 3;

  /**
   * 16 is the universal tag number of SEQUENCE, which an untagged Certificate carries, so decoding
   * a bare certificate yields this value.
   */
  public static final int TYPE_CERTIFICATE = 16;

  /**
   * For type 16 this is the full certificate encoding; for types 0 to 3 it is the alternative's
   * contents as an untagged SEQUENCE. It is held by reference, not copied.
   */
  private byte[] m_bCertBinary = null;
  private int m_nType;

  private static final int TAG_NUM_EXTENDED_CERTIFICATE = 0;
  private static final int TAG_NUM_V1_ATTR_CERT = 1;
  private static final int TAG_NUM_V2_ATTR_CERT = 2;
  private static final int TAG_NUM_OTHER = 3;

  private static final int TAG_NUM_CERTIFICATE = 16;

  /**
   * 指定された情報を基にインスタンスを生成します.<br>
   *
   * @param nType シーケンス要素のタグ値
   * @param bCertificate 証明書
   * @throws CAdESParameterException 引数が不正な場合
   * @throws CAdESValidateException 引数が不正な場合
   */
  public CAdESCertificateChoices(int nType, byte[] bCertificate)
      throws CAdESParameterException, CAdESValidateException {
    // Any type other than 0 to 3 or 16 is rejected before anything is stored, as is a certificate
    // argument that CAdESUtil.isNull rejects.
    if (!checkType(nType) || CAdESUtil.isNull(bCertificate)) {
      CAdESParameterException e = new CAdESParameterException(ERRMSG_03);
      CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_03, e);
      throw e;
    }

    // Only a bare certificate is parsed here; bytes for types 0 to 3 are stored unchecked, so a
    // malformed SEQUENCE first fails in encode().
    if (nType == TYPE_CERTIFICATE) {
      this.checkCertificate(bCertificate);
    }

    // The caller's array is kept as is and must already be in stored form: the whole certificate
    // for type 16, an untagged SEQUENCE otherwise.
    this.setCertBinaryPrv(bCertificate);
    this.setTypePrv(nType);
  }

  /**
   * Parses the bytes as an X.509 certificate only to prove that they are one, and discards the
   * result. Any GeneralSecurityException, including CertificateException, becomes the cause of a
   * CAdESValidateException.
   */
  private void checkCertificate(byte[] bCertificate) throws CAdESValidateException {
    try {
      CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(bCertificate));
    } catch (GeneralSecurityException e) {
      Logger oLog = CAdESLogManager.getLogger();
      oLog.log(Level.WARNING, ERRMSG_06, e);

      CAdESValidateException ee = new CAdESValidateException(ERRMSG_06);
      ee.initCause(e);

      oLog.log(Level.SEVERE, ERRMSG_06, ee);
      throw ee;
    }
  }

  /**
   * Accepts exactly 0, 1, 2, 3 and 16; for example, 4 or 17 returns false.
   */
  private boolean checkType(int nType) {
    switch (nType) {
      case CAdESCertificateChoices.TYPE_EXTENDED_CERTIFICATE:
      case CAdESCertificateChoices.TYPE_V1_ATTR_CERT:
      case CAdESCertificateChoices.TYPE_V2_ATTR_CERT:
      case CAdESCertificateChoices.TYPE_OTHER:
      case CAdESCertificateChoices.TYPE_CERTIFICATE:
        return true;
    }

    return false;
  }

  /**
   * デコードする情報を基にインスタンスを生成します.<br>
   *
   * @param bEncoded 変換する情報
   * @throws CAdESParameterException 引数が不正な場合
   * @throws CAdESValidateException デコードに失敗した場合
   */
  public CAdESCertificateChoices(byte[] bEncoded) throws CAdESParameterException, CAdESValidateException {
    // Holds either ASN.1 failure, so both catch blocks share one wrap, log and throw step after
    // the try.
    Exception oCatchedEx = null;

    if (CAdESUtil.isNull(bEncoded)) {
      CAdESParameterException e = new CAdESParameterException(ERRMSG_03);
      CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_03, e);
      throw e;
    }

    try {
      ASN1BERDecoder oBDec = new ASN1BERDecoder();
      ASN1BEREncoder oBEnc = new ASN1BEREncoder();

      ASN1Any oCertChoices = new ASN1Any(bEncoded, oBDec);
      ASN1Choice oChoice = new ASN1Choice(oCertChoices);
      // The outer tag number picks the alternative: a certificate's SEQUENCE tag yields 16, and an
      // element tagged [2] yields 2.
      int nType = ASN1Util.byteArrayToInteger(oChoice.getTagNumber());

      // The type is set before the branch checks it; if the branch throws, the constructor fails
      // and no object with that type exists.
      this.setTypePrv(nType);

      if (nType == CAdESCertificateChoices.TYPE_CERTIFICATE) {
        // The whole input, tag included, is both checked and stored, so encode() can return it
        // unchanged.
        this.checkCertificate(bEncoded);
        this.setCertBinaryPrv(bEncoded);
      } else if (this.checkType(nType)) {
        // Example: for an element tagged [1], the implicit tag is stripped, the contents are split
        // into elements, and those are encoded again as a plain SEQUENCE. encode() later wraps
        // that SEQUENCE in tag [1] again.
        ASN1Implicit asn1Impl = new ASN1Implicit(oCertChoices, new ASN1BERDecoder());
        Vector vElements = oBDec.decodeStructured(asn1Impl.getValue(), oBDec);
        this.setCertBinaryPrv((new ASN1Sequence(vElements)).encode(oBEnc));
      } else {
        // Tag numbers outside 0 to 3 and 16 are unsupported. This exception is raised inside the
        // try but is not one of the caught ASN.1 types, so it leaves the constructor directly.
        Logger oLog = CAdESLogManager.getLogger();
        CAdESValidateException ee = new CAdESValidateException(ERRMSG_04);
        oLog.log(Level.SEVERE, ERRMSG_04, ee);
        throw ee;
      }
    } catch (ASN1DecodingException e) {
      oCatchedEx = e;
    } catch (ASN1EncodingException e) {
      oCatchedEx = e;
    }

    // Either ASN.1 failure is wrapped here exactly once. A CAdESValidateException from
    // checkCertificate or from the unsupported-type branch has already propagated unchanged.
    if (oCatchedEx != null) {
      Logger oLog = CAdESLogManager.getLogger();
      oLog.log(Level.WARNING, ERRMSG_01, oCatchedEx);

      CAdESValidateException ee = new CAdESValidateException(ERRMSG_01);
      ee.initCause(oCatchedEx);

      oLog.log(Level.SEVERE, ERRMSG_01, ee);
      throw ee;
    }
  }

  /**
   * Type 16 returns the stored array itself, not a copy. Other types decode the stored SEQUENCE
   * and encode it under the implicit tag nType.
   */
  public final byte[] encode() throws CAdESValidateException {
    int nType = this.getType();

    if (nType == CAdESCertificateChoices.TYPE_CERTIFICATE) {
      return this.getCertBinaryPrv();
    }

    byte[] bEncoded = (byte[]) null;

    Exception oCatchedEx = null;

    try {
      // Stored bytes that do not decode as a SEQUENCE end up in the catch below. This can happen
      // when the first constructor was given unchecked bytes for types 0 to 3.
      ASN1Sequence oCert = new ASN1Sequence(this.getCertBinaryPrv(), new ASN1BERDecoder());
      ASN1Implicit oCertImpl = new ASN1Implicit(oCert, nType);

      bEncoded = oCertImpl.encode(new ASN1BEREncoder());
    } catch (ASN1DecodingException e) {
      oCatchedEx = e;
    } catch (ASN1EncodingException e) {
      oCatchedEx = e;
    }

    if (oCatchedEx != null) {
      Logger oLog = CAdESLogManager.getLogger();
      oLog.log(Level.WARNING, ERRMSG_02, oCatchedEx);

      CAdESValidateException ee = new CAdESValidateException(ERRMSG_02);
      ee.initCause(oCatchedEx);

      oLog.log(Level.SEVERE, ERRMSG_02, ee);
      throw ee;
    }

    return bEncoded;
  }

  /**
   * X.509公開鍵証明書を取得します.<br>
   *
   * @return X.509公開鍵証明書
   * @throws CAdESValidateException 生成に失敗した場合
   */
  public final X509Certificate getCertificate() throws CAdESValidateException {
    // Only type 16 holds an X.509 certificate; every other type yields null rather than an
    // exception.
    if (this.getType() != CAdESCertificateChoices.TYPE_CERTIFICATE) {
      return null;
    }

    try {
      // The stored bytes are parsed again on each call, so every call returns a new certificate
      // object.
      return (X509Certificate) CertificateFactory.getInstance("X.509")
              .generateCertificate(new ByteArrayInputStream(this.getCertBinaryPrv()));
    }
    catch (CertificateException e) {
      Logger oLog = CAdESLogManager.getLogger();
      oLog.log(Level.WARNING, ERRMSG_05, e);

      CAdESValidateException ee = new CAdESValidateException(ERRMSG_05);
      ee.initCause(e);

      oLog.log(Level.SEVERE, ERRMSG_05, ee);
      throw ee;
    }
  }

  /**
   * 種別を取得します.<br>
   *
   * @return 種別
   */
  public final int getType() {
    return this.getTypePrv();
  }

  /**
   * 証明書のバイト列を取得します.<br>
   *
   * @return 証明書のバイト列
   */
  public final byte[] getCertBytes() {
    // Returns the stored array itself: the whole certificate for type 16, or the untagged
    // SEQUENCE, not the tagged encoding, for types 0 to 3.
    return this.getCertBinaryPrv();
  }

  private int getTypePrv() {
    return m_nType;
  }

  private void setTypePrv(int nType) {
    m_nType = nType;
  }

  private byte[] getCertBinaryPrv() {
    return m_bCertBinary;
  }

  private void setCertBinaryPrv(byte[] bBinary) {
    m_bCertBinary = bBinary;
  }
}
