/*
 * Presents the RSA private keys and X.509 certificates on a PKCS#11 token as a read-only Java key
 * store. engineLoad logs in with the PIN and reads every token certificate into a temporary table
 * keyed "0", "1", and so on. It then pairs each RSA private key with each certificate whose public
 * modulus and exponent match, builds an issuer chain for it, and stores a KeyEntry in fEntries
 * under an alias derived from the certificate label. When trusted-certificate mode is nonzero,
 * every certificate is also stored as a CertificateEntry. The getters read fEntries under its lock
 * and return fresh certificate copies, and engineStore and finalize log out. Lookups find nothing
 * until engineLoad has succeeded.
 */
package jp.co.lorlalin.security.toolkit.pkcs11.provider;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.ProviderException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import jp.co.lorlalin.security.toolkit.pkcs11.wrapper.CK_Attribute;
import jp.co.lorlalin.security.toolkit.pkcs11.wrapper.PKCS11Exception;
import jp.co.lorlalin.security.toolkit.x509.X500PrincipalEx;

/**
PKCS#11 トークン上の鍵と証明書を扱う KeyStoreSpi の実装です。<br>
本クラスは、java.security.KeyStoreSpi クラスを継承しています。<br>
 */
public final class PKCS11KeyStore extends KeyStoreSpi {

  /**
   * Holds the token object handle of a private key together with its public modulus and exponent;
   * engineGetKey builds a new key object from these on every call.
   */
  class PrivateKeyEntry {
    long        keyHandle;
    BigInteger  modulus;
    BigInteger  publicExponent;
    PrivateKey  privateKey;
  }

  /**
   * chain[0] is the certificate whose public key matched the private key, followed by any issuers
   * that generateCertificateChain could link and verify.
   */
  class KeyEntry {
    PrivateKeyEntry privateKeyEntry;
    Certificate[]   chain;
  }

  class CertificateEntry {
    Certificate cert;
  }

  /**
   * One row per certificate found on the token; subject and issuer are DER-encoded names, compared
   * byte for byte when linking a certificate to its issuer.
   */
  class CertificateTable {
    byte[]      subject;
    byte[]      issuer;
    PublicKey   publicKey;
    String      label;
    Certificate cert;
  }

  /**
   * Pairs a finished KeyEntry with the label and certificate-table key of its matched certificate,
   * so that aliases can be assigned after the token search has ended.
   */
  class KeyEntryTable {
    KeyEntry    keyEntry;
    String      label;
    String      key;
  }

  /**
   * Every token call is made while holding this object's lock; engineLoad takes the fEntries lock
   * first and this one second.
   */
  private final PKCS11Token       fPKCS11Token;
  /**
   * Maps a lower-cased alias to either a KeyEntry or a CertificateEntry; every lookup lower-cases
   * the caller's alias, so aliases are case-insensitive.
   */
  private Hashtable<String, Object>   fEntries = new Hashtable<String, Object>();
  /**
   * When nonzero, certificates are also exposed as CertificateEntry objects and
   * engineIsCertificateEntry is allowed; when zero, only key entries exist.
   */
  private long                    fTrustedCertificateMode = 0;
  /**
   * Set only after engineLoad fully succeeds; it guards logout so that C_Logout and finalToken run
   * once per login.
   */
  private boolean                 fIsLogin = false;

  /**
     コンストラクタです。<br>
   */
  public PKCS11KeyStore() {
    // Without a token object no method here can work, so construction fails at once with an
    // unchecked exception.
    this.fPKCS11Token = MPKCS11Provider.getPKCS11Token();
    if (this.fPKCS11Token == null) {
      throw new ProviderException("Getting PKCS11Token object was failed");
    }
    // Read once at construction; later provider changes do not affect this instance.
    this.fTrustedCertificateMode = MPKCS11Provider.getTrustedCertificateMode();
  }

  /**
     指定されたエイリアスの秘密鍵を取得します。<br>
     本メソッドではキーストア上の鍵ペアに対するパスワード認証は行っていません。
     既にキーストアに対してパスワードで認証されていることを期待しており、渡された
     パスワードは使用しません。
     @param   alias      鍵に対するエイリアス名
     @param   password   鍵を保護するために使用されたパスワード (使用されず)
     @return             成功した場合、鍵。エントリが見つからない場合 NULL
   */
  @Override
  public Key engineGetKey(String alias, char[] password)
    throws IllegalArgumentException
  {
    Object          obj = null;
    PrivateKeyEntry pKey = null;

    // A null or empty alias is rejected with an exception instead of being treated as a missing
    // entry.
    if ( alias == null || alias.length() == 0 ) {
      throw new IllegalArgumentException("Missing parameter");
    }

    // 同期処理を行う
    synchronized(this.fEntries) {
      // Stored aliases are lower-case, so the lookup key must be lower-cased too.
      obj = this.fEntries.get(alias.toLowerCase());

      // Not contains Alias or 
      // unknown Alias entry
      if( obj == null || !(obj instanceof KeyEntry) ) {
        // Both an unknown alias and a certificate-only alias give null; the password is never
        // checked.
        return null;
      }

      pKey = ((KeyEntry)obj).privateKeyEntry;
      // A new key object is built from the token handle and the public values alone, so every
      // caller gets its own instance that refers to the same token key.
      return new RSAPrivateCrtKeyImpl(pKey.keyHandle, this.fPKCS11Token, pKey.modulus, pKey.publicExponent);
    }
  }

  /**
     指定されたエイリアスの証明書のチェイン(証明書配列)のコピーを返します。<br>
     @param   alias  エントリに対する証明書チェインを取得するためのエイリアス名
     @return         証明書のチェイン (X.509 証明書の配列)
                     指定されたalias が Key Entry を参照してない場合やチェインがない場合は null。
   */
  @Override
  public Certificate[] engineGetCertificateChain(String alias) {
    Object               obj = null;
    X509CertificateImpl[] copyCertificateChain = null;
    X509CertificateImpl[] orgCertificateChain = null;
    ByteArrayInputStream byteArrayIn = null;

    if ( alias == null || alias.length() == 0 ) {
      throw new IllegalArgumentException("Missing parameter");
    }

    // 同期処理を行う
    synchronized(this.fEntries) {
      obj = this.fEntries.get(alias.toLowerCase());

      // Not contains Alias or 
      // not private key entry
      if( obj == null || !(obj instanceof KeyEntry) ) {
        return null;
      }

      if( ((KeyEntry)obj).chain == null ) {
        return null;
      }

      // The copy has the same length as the stored chain and is filled in the same order.
      copyCertificateChain = new X509CertificateImpl[((KeyEntry)obj).chain.length];
      // The cast holds because generateCertificateChain always allocates X509CertificateImpl
      // arrays.
      orgCertificateChain  = (X509CertificateImpl[])((KeyEntry)obj).chain;

      // 該当するエントリーを列挙し、コピーする
      // ＜注＞　本処理では、新しくバイトストリームを生成し、
      //         それをもとにコンストラクタを生成する
      for( int i = 0; i < orgCertificateChain.length; i++ ) {
        try {
          // Each certificate is re-encoded and parsed again, so the caller gets an independent
          // object that keeps the original token handle and token, and changes to it cannot reach
          // the stored chain.
          byteArrayIn = new ByteArrayInputStream(orgCertificateChain[i].getEncoded());
        } catch (CertificateEncodingException ex) {
          // Checked encoding and parsing failures are wrapped in the unchecked ProviderException,
          // because this method cannot declare them.
          throw new ProviderException(ex.getMessage());
        }
    
        // 証明書の生成
        try {
          copyCertificateChain[i] = new X509CertificateImpl(orgCertificateChain[i].getCertificateHandle(), orgCertificateChain[i].getPKCS11Token(), byteArrayIn);
        } catch (CertificateException ex) {
          throw new ProviderException(ex.getMessage());
        }
      }
    }
    return copyCertificateChain;
  }

  /**
     指定されたエイリアスの証明書のコピーを取得します。<br>
     Certificate Entry の場合はその証明書を、Key Entry の場合は証明書チェインの
     最初の証明書を返します。
     @param   alias  エントリに対する証明書を取得するためのエイリアス名
     @return         証明書。エントリが見つからない場合やチェインがない場合は null。
   */
  @Override
  public Certificate engineGetCertificate(String alias) {
    Object               obj = null;
    X509CertificateImpl  orgCertificate = null;
    X509CertificateImpl  copyCertificate = null;
    ByteArrayInputStream byteArrayIn = null;

    if ( alias == null || alias.length() == 0 ) {
      throw new IllegalArgumentException("Missing parameter");
    }

    // 同期処理を行う
    synchronized(this.fEntries) {
      obj = this.fEntries.get(alias.toLowerCase());

      // Not contains Alias
      if( obj == null ) {
        return null;
      }

      // An entry is either a CertificateEntry or a KeyEntry, so the else branch can cast directly.
      // For a key entry, the first chain element is the certificate that matches the key.
      if ( obj instanceof CertificateEntry ) {
        orgCertificate = (X509CertificateImpl)((CertificateEntry)obj).cert;
      } else {
        if( ((KeyEntry)obj).chain == null ) {
          return null;
        }
        orgCertificate = (X509CertificateImpl)((KeyEntry)obj).chain[0];
      }

      // 該当するエントリーを列挙し、コピーする
      // ＜注＞　本処理では、新しくバイトストリームを生成し、
      //         それをもとにコンストラクタを生成する
      try {
        // The same encode-and-reparse copy as in engineGetCertificateChain, so the stored
        // certificate is never handed out.
        byteArrayIn = new ByteArrayInputStream(orgCertificate.getEncoded());
      } catch (CertificateEncodingException ex) {
        throw new ProviderException(ex.getMessage());
      }
  
      // 証明書の生成
      try {
        copyCertificate = new X509CertificateImpl(orgCertificate.getCertificateHandle(), orgCertificate.getPKCS11Token(), byteArrayIn);
      } catch (CertificateException ex) {
        throw new ProviderException(ex.getMessage());
      }
    }
    return copyCertificate;
  }

  /**
     指定されたエントリが生成された日付を返します。
     本クラスでは常に NULL を返します。
     @param   alias  エントリに対するエイリアス名
     @return         常に NULL
   */
  @Override
  public Date engineGetCreationDate(String alias) {
    // Token objects carry no creation date here, so nothing is tracked.
    return null;
  }

  /**
     指定されたエイリアスと紐づいた鍵を格納します。<br>
     本クラスでは未対応です。
     @param  alias 鍵に対するエイリアス
     @param  key   エントリとして格納する鍵
     @param  password  鍵を保護するために使用されたパスワード
     @param  chain   鍵で使用される証明書チェイン
     @exception UnsupportedOperationException
                常に発生します。
   */
  @Override
  public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
    throws KeyStoreException
  {
    throw new UnsupportedOperationException("This method is not supported yet");
  }

  /**
     保護された鍵を指定されたエイリアスで格納します。<br>
     本クラスでは未対応です。
     @param  alias   鍵に対するエイリアス
     @param  key   格納する保護された鍵
     @param  chain   鍵で使用される証明書チェイン

     @exception UnsupportedOperationException
                常に発生します。
   */
  @Override
  public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
    throw new UnsupportedOperationException("This method is not supported yet");
  }

  /**
     指定されたエイリアスと紐づいた信頼できる証明書を格納します。<br>
     本クラスでは未対応です。
     @param  alias 格納する証明書に対するエイリアス
     @param  cert 格納する証明書
     @exception UnsupportedOperationException
                常に発生します。
    */
  @Override
  public void engineSetCertificateEntry(String alias, Certificate cert)
    throws KeyStoreException
  {
    throw new UnsupportedOperationException("This method is not supported yet");
  }

  /**
     指定されたエイリアスにおけるキーストア エントリを削除します。<br>
     本クラスでは未対応です。
     @param   alias 削除されるエントリのエイリアス
     @exception UnsupportedOperationException
                常に発生します。
   */
  @Override
  public void engineDeleteEntry(String alias)
    throws KeyStoreException
  {
    throw new UnsupportedOperationException("This method is not supported yet");
  }

  /**
     本キーストアが管理するエントリに対するエイリアス名のリストを返します。<br>
     @return   エイリアスに対する Enumeration<br>
     (java.util.Enumeration<java.lang.String>型)
   */
  @Override
  public Enumeration<String> engineAliases() {
    //
    // 同期処理を行う
    //
    synchronized(this.fEntries) {
      // The enumeration yields the lower-cased aliases as stored, not the case the caller used
      // when loading.
      return this.fEntries.keys();
    }
  }

  /**
     本キーストアが指定されたエイリアスのエントリを含んでいるか否かを調べます。
     @param   alias 探索されるエントリのエイリアス
     @return  本キーストアに、指定されたエイリアスのエントリがあるなら true
   */
  @Override
  public boolean engineContainsAlias(String alias) {
    if ( alias == null || alias.length() == 0 ) {
      throw new IllegalArgumentException("Missing parameter");
    }

    // 同期処理を行う
    synchronized(this.fEntries) {
      // Lower-casing makes the check case-insensitive, matching how entries are stored.
      return this.fEntries.containsKey(alias.toLowerCase());
    }
  }

  /**
     本キーストアが保持しているエントリの数を返します。
     @return 本キーストアが含んでいるエントリの数
   */
  @Override
  public int engineSize() {
    // 同期処理を行う
    synchronized(this.fEntries) {
      return this.fEntries.size();
    }
  }

  /**
     指定されたエイリアスが、鍵に関連する（KeyEntryである）か否かを調べます。
     @param   alias 検査されるエントリのエイリアス
     @return  指定されたエイリアスが鍵に関連する (KeyEntry である) なら true、そうでなければ false。
   */
  @Override
  public boolean engineIsKeyEntry(String alias) {
    Object obj = null;

    if ( alias == null || alias.length() == 0 ) {
      throw new IllegalArgumentException("Missing parameter");
    }

    // 同期処理を行う
    synchronized(this.fEntries) {
      obj = this.fEntries.get(alias.toLowerCase());

      // Unknown aliases also give false, just like certificate entries.
      if ( obj != null && obj instanceof KeyEntry ) {
        // Key Entry
        return true;
      }else {
        // Certificate Entry
        return false;
      }
    }
  }

  /**
     指定されたエイリアスが信頼できる証明書（CertificateEntryである）か否かを調べます。<br>
     信頼できる証明書の登録モードが設定されていない場合は UnsupportedOperationException をスローします。
     @param   alias 検査されるエントリのエイリアス
     @return  指定されたエイリアスが CertificateEntry なら true。
   */
  @Override
  public boolean engineIsCertificateEntry(String alias) {
    Object obj = null;

    // The mode check runs before the alias check, so in mode 0 even a null alias throws
    // UnsupportedOperationException.
    if ( this.fTrustedCertificateMode == 0 ) {
      throw new UnsupportedOperationException("Unsupported method");
    }

    if ( alias == null || alias.length() == 0 ) {
      throw new IllegalArgumentException("Missing parameter");
    }

    // 同期処理を行う
    synchronized(this.fEntries) {
      obj = this.fEntries.get(alias.toLowerCase());

      // Unknown aliases give false as well as key entries.
      if ( obj != null && obj instanceof CertificateEntry ) {
        // Certificate Entry
        return true;
      }else {
        // Key Entry
        return false;
      }
    }
  }

  /**
     指定された証明書を含むエントリが存在するならば、そのエイリアスを返します。<br>
     Key Entry の場合は証明書チェインの最初の証明書と比較します。
     @param   cert 検索する証明書
     @return  エイリアスの文字列。指定された証明書を発見できなかった場合は NULL。
   */
  @Override
  public String engineGetCertificateAlias(Certificate cert) {
    Certificate    certElem = null;
    Enumeration<String> e = null;
    String         alias = null;
    Object         entry = null;

    // A null certificate is rejected rather than reported as not found.
    if ( cert == null ) {
      throw new IllegalArgumentException("Missing parameter");
    }

    // 同期処理を行う
    synchronized(this.fEntries) {
      // 本エントリで、該当するエントリが存在するか否か調べる
      e = this.fEntries.keys();

      // Linear scan in Hashtable order. In trusted mode a certificate can appear both as chain[0]
      // of a key entry and as its own CertificateEntry, and whichever alias is enumerated first is
      // returned.
      while ( e.hasMoreElements() ) {
        // 各エントリーに対する証明書と本エントリの証明書を比較する
        alias = e.nextElement();
        // The alias comes straight from the map's own keys, so no lower-casing is needed here.
        entry = this.fEntries.get(alias);
        if ( entry instanceof CertificateEntry ) {
          certElem = ((CertificateEntry)entry).cert;
        } else {
          if( ((KeyEntry)entry).chain == null ) {
            continue;
          }
          certElem = ((KeyEntry)entry).chain[0];
        }

        // Matching uses the stored certificate's equals method; for key entries only the first
        // chain element is compared, never the issuers.
        if( certElem != null && certElem.equals(cert) ) {
          // 見つかったら、該当エントリーのエイリアスを返す
          return alias;
        }
      }
    }

    return null;
  }

  /**
     トークンからログアウトし、本キーストアのエントリをクリアします。<br>
     出力ストリームとパスワードは使用しません。
     @param   stream  出力ストリーム (使用されず)
     @param   password  パスワード (使用されず)
     @exception IOException
                ログアウトに失敗した場合
   */
  @Override
  public void engineStore(OutputStream stream, char[] password)
    throws IOException
  {

    // ログアウト
    logoutToken();

    // エントリのクリア
    this.fEntries.clear();
  }

  /**
   * デストラクタ
   */
  @Override
  protected void finalize()
    throws Throwable
  {
    // A store that was never logged out logs out when collected; super.finalize runs even if
    // logout throws.
    try {
      // ログアウト
      logoutToken();
    } finally {
      super.finalize();
    }
  }

  /**
     トークンにログインし、トークン上の鍵と証明書からキーストアを構築します。<br>
     入力ストリームは使用しません。
     @param   stream  入力ストリーム (使用されず)
     @param   password  トークンへのログインに使用する PIN
     @exception IOException
                トークンの操作や証明書の解析に失敗した場合
   */
  @Override
  public void engineLoad(InputStream stream, char[] password)
    throws IOException
  {
    // Holds every token certificate during loading; generateKeyEntry reads it and
    // generateCertificateEntry then empties it.
    Hashtable<String, CertificateTable> certTable = null;

    // 同期処理を行う
    synchronized(this.fEntries) {
      synchronized(this.fPKCS11Token) {
        // Loading again while logged in first ends the old session, so initToken and C_Login start
        // from a fresh state.
        if( this.fIsLogin ) {
          // ログアウト
          this.fPKCS11Token.C_Logout();

          // デバイスの解放
          this.fPKCS11Token.finalToken();

          this.fIsLogin = false;
        }

        // PIN の変換
        String pwd = new String(password);

        // デバイスの初期化
        this.fPKCS11Token.initToken();

        // ログイン (CKU_USER)
        try {
          this.fPKCS11Token.C_Login(1L, pwd.getBytes("US-ASCII"));
        } catch (PKCS11Exception ex) {
          // A refused login releases its initToken, so the count stays that of the loads.
          this.fPKCS11Token.finalToken();
          throw ex;
        }

        // 証明書テーブルの生成
        try {
          // The certificate table is built before fEntries is cleared, so a failure here logs out
          // but leaves the previous entries in place.
          certTable = generateCertificateTable();
        } catch (PKCS11Exception ex) {
          // ログアウト
          try {
            // Cleanup after a failure: a PKCS11Exception thrown by the cleanup itself propagates
            // in place of the original one.
            this.fPKCS11Token.C_Logout();
            this.fPKCS11Token.finalToken();
          } catch (PKCS11Exception ex2) {
            throw ex2;
          }
          throw ex;
        } catch (CertificateException ex) {
          // ログアウト
          try {
            this.fPKCS11Token.C_Logout();
            this.fPKCS11Token.finalToken();
          } catch (PKCS11Exception ex2) {
            throw ex2;
          }
          // Parsing failures are reported as IOException, the only checked type engineLoad
          // declares; only the message is carried over.
          throw new IOException(ex.getMessage());
        }

        // コンテナのクリア
        this.fEntries.clear();

        // 秘密鍵Entry追加処理
        try {
          // Key entries are added before certificate entries, so key aliases claim the plain
          // labels first and certificate entries later get "#n" suffixes on a clash.
          // generateKeyEntry also needs the full table before generateCertificateEntry empties it.
          generateKeyEntry(certTable);
        } catch (PKCS11Exception ex) {
          // ログアウト
          try {
            this.fPKCS11Token.C_Logout();
            this.fPKCS11Token.finalToken();
          } catch (PKCS11Exception ex2) {
            throw ex2;
          }
          throw ex;
        }

        // 証明書Entry追加処理
        try {
          // A missing table row raises ProviderException, which is converted to IOException after
          // cleanup.
          generateCertificateEntry(certTable);
        } catch (ProviderException ex) {
          // ログアウト
          try {
            this.fPKCS11Token.C_Logout();
            this.fPKCS11Token.finalToken();
          } catch (PKCS11Exception ex2) {
            throw ex2;
          }
          throw new IOException(ex.getMessage());
        }

        // Reached only when login and both entry-building steps have succeeded, so logoutToken
        // acts only on a complete load.
        this.fIsLogin = true;
      }
    }
  }

  /**
   * ログアウト処理
   * @exception IOException
   */
  private void logoutToken()
    throws IOException
  {
    // 同期処理を行う
    synchronized(this.fPKCS11Token) {
      // Without a successful load there is no session, so logout is skipped; the flag is cleared
      // so a second call does nothing.
      if( this.fIsLogin ) {
        this.fPKCS11Token.C_Logout();
        this.fPKCS11Token.finalToken();
        this.fIsLogin = false;
      }
    }
  }

  /**
   * Lists all X.509 certificate objects stored on the token, one handle per C_FindObjects call,
   * and parses each CKA_VALUE into a certificate. Rows are keyed by consecutive decimal strings
   * from "0", and generateCertificateEntry relies on that numbering.
   */
  private Hashtable<String, CertificateTable> generateCertificateTable()
    throws PKCS11Exception, CertificateException
  {
    Hashtable<String, CertificateTable>  hashTable = null;
    CK_Attribute[]    findTemplate = null;
    CK_Attribute[]    attrTemplate = null;
    long[]            cert = null;
    long[]            a_class = null;
    boolean[]         a_token = null;
    long[]            a_type = null;
    X509CertificateImpl            certObj = null;
    CertificateTable  certTable = null;
    ByteArrayInputStream byteArrayIn = null;

    hashTable = new Hashtable<String, CertificateTable>();

    // 属性テンプレートの準備
    a_class = new long[1];
    a_class[0] = 1L;     // CKO_CERTIFICATE

    a_token = new boolean[1];
    // Only token objects are found, not session objects.
    a_token[0] = true;

    a_type = new long[1];
    a_type[0] = 0L;      // CKC_X_509

    findTemplate = new CK_Attribute[3];
    findTemplate[0] = new CK_Attribute(0L, a_class);     // CKA_CLASS
    findTemplate[1] = new CK_Attribute(1L, a_token);     // CKA_TOKEN
    findTemplate[2] = new CK_Attribute(128L, a_type);    // CKA_CERTIFICATE_TYPE

    // One attribute array is reused, but its elements are replaced with fresh attributes for every
    // certificate, so no value carries over from the previous object.
    attrTemplate = new CK_Attribute[10];

    // 同期処理を行う
    synchronized(this.fPKCS11Token) {
      // 検索開始
      this.fPKCS11Token.C_FindObjectsInit(findTemplate);

      // 検索
      cert = this.fPKCS11Token.C_FindObjects(1);

      long i = 0;
      // C_FindObjects returns null once there are no more objects, which ends the loop.
      while(cert != null) {
        // 属性を取得
        attrTemplate[0] = new CK_Attribute(0L);      // CKA_CLASS
        attrTemplate[1] = new CK_Attribute(128L);    // CKA_CERTIFICATE_TYPE
        attrTemplate[2] = new CK_Attribute(1L);      // CKA_TOKEN
        attrTemplate[3] = new CK_Attribute(129L);    // CKA_ISSUER
        attrTemplate[4] = new CK_Attribute(130L);    // CKA_SERIAL_NUMBER
        attrTemplate[5] = new CK_Attribute(257L);    // CKA_SUBJECT
        attrTemplate[6] = new CK_Attribute(17L);     // CKA_VALUE
        attrTemplate[7] = new CK_Attribute(258L);    // CKA_ID
        attrTemplate[8] = new CK_Attribute(2L);      // CKA_PRIVATE
        attrTemplate[9] = new CK_Attribute(3L);      // CKA_LABEL
        // Of the ten requested attributes, only CKA_VALUE (index 6) and CKA_LABEL (index 9) are
        // read afterwards.
        this.fPKCS11Token.C_GetAttributeValue(cert[0], attrTemplate);

        byteArrayIn = new ByteArrayInputStream((byte[])attrTemplate[6].getValue());
        certObj = new X509CertificateImpl(byteArrayIn);

        certTable = new CertificateTable();
        // The casts expect the parsed names to be X500PrincipalEx; the DER bytes they return are
        // what generateCertificateChain compares with Arrays.equals.
        certTable.issuer    = ((X500PrincipalEx)(certObj.getIssuerDN())).getEncoded();
        certTable.subject   = ((X500PrincipalEx)(certObj.getSubjectDN())).getEncoded();
        certTable.publicKey = certObj.getPublicKey();
        // The label bytes are decoded with the platform default charset; an empty label gives an
        // empty string, which generateAlias replaces with "#1".
        certTable.label     = new String((byte[])attrTemplate[9].getValue());
        certTable.cert = certObj;

        // 証明書テーブルへの格納
        hashTable.put((new Long(i)).toString(), certTable);
 
        // 次の証明書の検索・取得
        cert = this.fPKCS11Token.C_FindObjects(1);
        // Incremented after the put, so the first certificate is stored under "0".
        i++;
      }

      // 検索終了
      this.fPKCS11Token.C_FindObjectsFinal();
    }

    return hashTable;
  }

  /**
   * Finds every RSA private key on the token and creates one KeyEntry for each certificate whose
   * public key matches it. A key with two matching certificates therefore gets two entries, and a
   * key with none gets no entry. Aliases are assigned only after the search ends, from the
   * collected KeyEntryTable rows.
   */
  private void generateKeyEntry(Hashtable<String, CertificateTable> certTable)
    throws PKCS11Exception
  {
    CK_Attribute[]  findTemplate = null;
    CK_Attribute[]  attrTemplate = null;
    long[]          key = null;
    long[]          a_class = null;
    boolean[]       a_token = null;
    long[]          a_type = null;
    long            i = 0;
    KeyEntry        ke = null;

    CertificateTable entry = null;
    String           k = null;
    Enumeration<String>     e = null;
    BigInteger       modulus = null;
    BigInteger       publicExponent = null;
    Certificate[]    chain = null;
    String           label = null;
    String           alias = null;

    Hashtable<String, KeyEntryTable> tmpEntries = null;
    KeyEntryTable    tmpKeyEntry = null;
    Hashtable<String, CertificateTable> tmpTable = null;

    // 属性テンプレートの準備
    a_class = new long[1];
    a_class[0] = 3L;     // CKO_PRIVATE_KEY

    a_token = new boolean[1];
    a_token[0] = true;

    a_type = new long[1];
    a_type[0] = 0L;      // CKK_RSA

    findTemplate = new CK_Attribute[3];
    findTemplate[0] = new CK_Attribute(0L, a_class);     // CKA_CLASS
    findTemplate[1] = new CK_Attribute(1L, a_token);     // CKA_TOKEN
    findTemplate[2] = new CK_Attribute(256L, a_type);    // CKA_KEY_TYPE

    // Only the public parts are requested, which is enough to match keys to certificates.
    attrTemplate = new CK_Attribute[2];

    // キーエントリーテーブルの生成
    tmpEntries = new Hashtable<String, KeyEntryTable>();

    // 鍵に対応する証明書のテーブル生成
    tmpTable = new Hashtable<String, CertificateTable>();

    // 同期処理を行う
    synchronized(this.fPKCS11Token) {
      // 検索開始
      this.fPKCS11Token.C_FindObjectsInit(findTemplate);

      // 検索
      key = this.fPKCS11Token.C_FindObjects(1);

      i = 0;
      while(key != null) {
        // 属性を取得
        attrTemplate[0] = new CK_Attribute(288L);    // CKA_MODULUS
        attrTemplate[1] = new CK_Attribute(290L);    // CKA_PUBLIC_EXPONENT
        this.fPKCS11Token.C_GetAttributeValue(key[0], attrTemplate);

        // Signum 1 reads the attribute bytes as an unsigned big-endian number, so bytes 0x80 0x01
        // give 32769 and never a negative value.
        modulus        = new BigInteger(1, (byte[])attrTemplate[0].getValue());
        publicExponent = new BigInteger(1, (byte[])attrTemplate[1].getValue());

        // 秘密鍵に対応する証明書を調査する
        e = certTable.keys();

        // 証明書エントリをループ検索
        while(e.hasMoreElements()) {
          k = e.nextElement();
          entry = certTable.get(k);

          // modulus と publicExponent が秘密鍵と一致する証明書かチェックする
          if(modulus.compareTo(((RSAPublicKey)(entry.publicKey)).getModulus()) != 0 ||
            publicExponent.compareTo(((RSAPublicKey)(entry.publicKey)).getPublicExponent()) != 0 ) {
            continue;
          }

          // 証明書のチェインテーブルと秘密鍵のエントリを生成する
          chain = generateCertificateChain(k, entry, certTable);

          // tmpTable collects only the certificates that matched a key; it serves as the alias
          // clash table when trusted mode is off.
          if( !tmpTable.containsKey(k) ) {
            tmpTable.put(k, entry);
          }

          // 秘密鍵エントリー追加処理
          ke = new KeyEntry();
          ke.privateKeyEntry = new PrivateKeyEntry();
          ke.privateKeyEntry.keyHandle        = key[0];
          ke.privateKeyEntry.modulus          = modulus;
          ke.privateKeyEntry.publicExponent   = publicExponent;
          // Both this object and engineGetKey build key objects from the same handle and public
          // values.
          ke.privateKeyEntry.privateKey       = new RSAPrivateCrtKeyImpl(ke.privateKeyEntry.keyHandle, this.fPKCS11Token, ke.privateKeyEntry.modulus, ke.privateKeyEntry.publicExponent);
          ke.chain = chain;

          // キーエントリーテーブルの生成
          tmpKeyEntry = new KeyEntryTable();
          tmpKeyEntry.keyEntry = ke;
          tmpKeyEntry.label    = entry.label;
          tmpKeyEntry.key      = k;

          // セット
          i++;
          tmpEntries.put((new Long(i)).toString(), tmpKeyEntry);
        }

        // 次の秘密鍵の検索・取得
        key = this.fPKCS11Token.C_FindObjects(1);
      }

      // 検索終了
      this.fPKCS11Token.C_FindObjectsFinal();
    }

    // 信頼できる証明書の登録許可が出されているか否かの判断
    if ( this.fTrustedCertificateMode != 0 ) {
      tmpTable = null;
      tmpTable = certTable;
    }

    // PrivateKeyEntryの設定
    for(i = 0; i < tmpEntries.size(); i++) {
      tmpKeyEntry = tmpEntries.get((new Long(i + 1)).toString());
      label = tmpKeyEntry.label;
      k     = tmpKeyEntry.key;
      // Passing the matched certificate's key means its own row in the table does not count as a
      // clash with its label.
      alias = generateAlias(label, k, tmpTable);

      // Container に格納
      this.fEntries.put(alias.toLowerCase(), tmpKeyEntry.keyEntry);
    }

    tmpEntries = null;
    tmpKeyEntry = null;
    tmpTable = null;
  }

  private Certificate[] generateCertificateChain(String key, CertificateTable cert, Hashtable<String, CertificateTable> certTable)
  {
    Enumeration<String>       e = null;
    String           k = null;
    String           kk = null;
    CertificateTable entry = null;
    Certificate[]    tmpChain = null;
    Certificate[]    chain = null;

    CertificateTable c = null;
    int j = 0;

    // Capacity equals the number of certificates, the largest chain the table can supply.
    tmpChain = new X509CertificateImpl[certTable.size()];
    for( int i = 0; i < certTable.size(); i++) {
      tmpChain[i] = null;
    }

    tmpChain[j++] = cert.cert;
    c = cert;
    // Issuer equal to subject makes the leaf a candidate root. If it verifies with its own key, or
    // verification fails for algorithm, provider or parsing reasons, the chain is the leaf alone.
    // A bad key or signature means only the names match, so the issuer search continues.
    if ( Arrays.equals(c.issuer, c.subject ) ) {
      // Issuer Chain is one element
      try {
        ((X509CertificateImpl)c.cert).verify(c.publicKey);
  
        chain = new X509CertificateImpl[j];
        for(int m = 0; m < j; m++) {
          chain[m] = (X509CertificateImpl)tmpChain[m];
        }
        return chain;
      } catch (NoSuchAlgorithmException ex) {
        chain = new X509CertificateImpl[j];
        for(int m = 0; m < j; m++) {
          chain[m] = (X509CertificateImpl)tmpChain[m];
        }
        return chain;
      } catch (NoSuchProviderException ex) {
        chain = new X509CertificateImpl[j];
        for(int m = 0; m < j; m++) {
          chain[m] = (X509CertificateImpl)tmpChain[m];
        }
        return chain;
      } catch(InvalidKeyException ex) {
        // 自己署名でなければ発行者を探索する
      } catch(SignatureException ex) {
        // 自己署名でなければ発行者を探索する
      } catch(CertificateException ex) {
        chain = new X509CertificateImpl[j];
        for(int m = 0; m < j; m++) {
          chain[m] = (X509CertificateImpl)tmpChain[m];
        }
        return chain;
      }
    }

    // 証明書のチェインテーブルを生成する
    e = certTable.keys();
    kk = key;
    c = cert;
    while(e.hasMoreElements()) {
      k = e.nextElement();

      // Skips the row of the current certificate so it is not linked to itself.
      if ( kk.compareTo(k) == 0 ) {
        continue;
      }

      entry = certTable.get(k);
      // A candidate issuer is chosen by exact equality of the DER-encoded names, then confirmed by
      // signature verification.
      if ( Arrays.equals(c.issuer, entry.subject ) ) {
        // Same Issuer Chain
        try {
          ((X509CertificateImpl)c.cert).verify(entry.publicKey);
        } catch (NoSuchAlgorithmException ex) {
          // Algorithm, provider and certificate errors end the walk, keeping the certificates
          // collected so far.
          break;
        } catch (NoSuchProviderException ex) {
          break;
        } catch(InvalidKeyException ex) {
          // A wrong key or signature only rejects this candidate; another certificate with the
          // same subject name may still verify.
          continue;
        } catch(SignatureException ex) {
          continue;
        } catch (CertificateException ex) {
          break;
        }

        // Add Certificate Chain table
        tmpChain[j++] = entry.cert;
  
        // Check last Certificate
        if ( Arrays.equals(entry.issuer, entry.subject ) ) {
          // A self-issued issuer that verifies with its own key is the root and ends the walk; a
          // bad key or signature lets the search go on above it.
          try {
            ((X509CertificateImpl)entry.cert).verify(entry.publicKey);
            break;
          } catch (NoSuchAlgorithmException ex) {
            break;
          } catch (NoSuchProviderException ex) {
            break;
          } catch(InvalidKeyException ex) {
            // 自己署名でなければ探索を続ける
          } catch(SignatureException ex) {
            // 自己署名でなければ探索を続ける
          } catch (CertificateException ex) {
            break;
          }
        }
  
        // 次のチェインサーチ
        e = certTable.keys();
        // The scan restarts from the first key with the new issuer as the current certificate,
        // skipping only that issuer's own row.
        kk = k;
        c = entry;
      }
    }

    // The result is trimmed to the j certificates actually collected.
    chain = new X509CertificateImpl[j];
    for(int m = 0; m < j; m++) {
      chain[m] = (X509CertificateImpl)tmpChain[m];
    }

    return chain;
  }

  /**
   * In trusted mode, turns every token certificate, including those already in key chains, into a
   * CertificateEntry. It reads rows "0" to size-1 as numbered by generateCertificateTable and
   * removes each row after use; a missing row raises ProviderException.
   */
  private void generateCertificateEntry(Hashtable<String, CertificateTable> certTable)
  {
    long                        i = 0;
    long                        j = 0;
    CertificateTable            ct = null;
    String                      key = null;
    CertificateEntry            ce = null;
    String                      alias = null;

    // 信頼できる証明書の登録許可が出されていないか否かの判断
    if ( this.fTrustedCertificateMode == 0 ) {
      // In mode 0 the table is left untouched and no certificate entries are created.
      return;
    }

    // The size is taken before the loop because rows are removed inside it; a bound read on each
    // pass would shrink and skip rows.
    j = certTable.size();
    for(i = 0; i < j; i++) {

      key = (new Long(i)).toString();
      ct = certTable.get(key);

      if ( ct == null ) {
        throw new ProviderException("Internal Error: cert table was invalid");
      }

      // エイリアスを取得
      alias = generateAlias(ct.label, key.toString(), certTable);

      // 証明書Entryの設定
      ce = new CertificateEntry();
      ce.cert = ct.cert;
      this.fEntries.put(alias.toLowerCase(), ce);

      // 証明書テーブルから削除
      certTable.remove(key);
    }
  }

  /**
   * Returns the label, or the label with a "#i" suffix, chosen so that no other table row (other
   * than key) has that label and fEntries has no such alias. The table comparison is
   * case-sensitive; the fEntries check is case-insensitive. For example, label "user", another row
   * also labelled "user", and fEntries empty: the clash gives "user#1", the rescan finds no
   * "user#1", and it is returned.
   */
  private String generateAlias(String label, String key, Hashtable<String, CertificateTable> table)
  {
    String     l = null;
    Enumeration<String>   e = null;
    String     k = null;
    CertificateTable entry = null;
    long       i = 1;
    String     ll = null;

    l = label;
    e = table.keys();

    // ラベルがない場合は仮にラベルを付ける
    if ( l == null || l.length() == 0 ) {
      // An empty label starts at "#1", with later candidates counting up from "#2".
      l = "#1";
      i = 2;
    }

    while(true) {
      if ( !e.hasMoreElements() ) {

        // Entry にラベルがあるか検査
        ll = l;
        // Raises the suffix until the lower-cased candidate is free in fEntries.
        while ( this.fEntries.containsKey(ll.toLowerCase()) ) {
          ll = new String(label + "#" + i);
          i++;
        }

        // ないならそのラベルをエイリアスとする
        if ( ll.compareTo(l) == 0 ) {
          return l;
        } else {
          l = ll;
          // A new candidate taken to avoid an fEntries clash may match another row's label, so the
          // table is scanned again.
          e = table.keys();
        }
      } else {
        k = e.nextElement();
        entry = table.get(k);
        // Table labels are never null, because generateCertificateTable always builds them from
        // the attribute bytes.
        if ( l.compareTo(entry.label) == 0 ) {
          // 同じkey値ではエイリアスを変えない
          if ( key.compareTo(k) != 0 ) {
            l = new String(label + "#" + i);
            e = table.keys();
            i++;
          }
        }
      }
    }
  }
}
