/*
 * Keeps RSA private keys and certificates in memory under case-insensitive aliases, and writes
 * them to or reads them from a binary stream in this class's own format. Every setter, getter and
 * lookup lowercases the alias before it touches the shared table, so "Server" and "server" name
 * the same entry. Passwords are never kept as given: getSaltPasswd turns each into a 40-byte
 * salted SHA-1 record, and checkPasswd tests a candidate against such a record. engineStore writes
 * a record count, the store password record and then one record per entry, and engineLoad reads
 * that layout back after checking the store password.
 */
package jp.co.lorlalin.security.toolkit.jca.provider;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.DigestException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public final class MelcoJavaKeyStore
	extends KeyStoreSpi
{
	/**
	 * Holds a private key entry; password is the 40-byte salted digest from getSaltPasswd, not the
	 * password itself, and chain is null when no certificates go with the key.
	 */
	class KeyEntry {
		Date date;
		byte [] privKey;
		byte [] password;
		Certificate [] chain;
	}

	/**
	 * Holds a trusted certificate entry with no key.
	 */
	class CertificateEntry {
		Date date;
		Certificate cert;
	}

	/** Keystore entries */
	private Hashtable fEntries = new Hashtable();
	/**
	 * Message used by the byte-array engineSetKeyEntry, which refuses every call.
	 */
	final private static String ERRMSG_NOT_SUPPORT = "This method is not supported yet";

	/**
	 * Returns null when the alias is unknown or names a certificate entry; only a key entry's own
	 * salted password record is checked, so the store password plays no part here.
	 */
	@Override
	public Key engineGetKey(String inAlias, char [] inPassword)
		throws NoSuchAlgorithmException, UnrecoverableKeyException
	{
		Object obj = null;

		if ( inAlias == null || inAlias.length() == 0 ) {
			// パラメータが空
			throw new IllegalArgumentException("Missing parameter");
		}

		if ( inPassword == null ) {
			throw new IllegalArgumentException("No password given");
		}

		// 検索
		obj = fEntries.get(inAlias.toLowerCase());

		// 該当なし
		if ( (obj == null) || !(obj instanceof KeyEntry) ) {
			return null;
		}

		// 秘密鍵
		byte [] pkey = ((KeyEntry)obj).privKey;

		// カバーされたパスワード
		byte [] passwd = ((KeyEntry)obj).password;

		// A wrong password throws before any key object is built from the stored bytes.
		if ( checkPasswd( passwd, inPassword ) == false ) {
			// パスワード間違い
			throw new UnrecoverableKeyException("Password error");
		}

		// The key is rebuilt from its encoded bytes on each call, and a failure to do so is
		// reported as NoSuchAlgorithmException.
		try {
			return new RSAPrivateCrtKeyImpl(pkey);
		}
		catch (InvalidKeyException e) {
			throw new NoSuchAlgorithmException("Key cannot be recovered");
		}
	}

	/**
	 * Only key entries have chains; a certificate entry gives null here even though
	 * engineGetCertificate returns its certificate.
	 */
	@Override
	public Certificate [] engineGetCertificateChain(String inAlias) {
		Object obj = null;

		if ( inAlias == null || inAlias.length() == 0 ) {
			// パラメータが空
			throw new IllegalArgumentException("Missing parameter");
		}

		// 検索
		obj = fEntries.get(inAlias.toLowerCase());

		if ( (obj == null) || !(obj instanceof KeyEntry) ) {
			// 該当なし
			return null;
		}

		if ( ((KeyEntry)obj).chain == null ) {
			return null;
		}

		// A copy of the array is returned, so callers can reorder or replace elements without
		// touching the stored chain.
		return (Certificate [])((KeyEntry)obj).chain.clone();
	}

	@Override
	public Certificate engineGetCertificate(String inAlias) {
		Object obj = null;

		if ( inAlias == null || inAlias.length() == 0 ) {
			// パラメータが空
			throw new IllegalArgumentException("Missing parameter");
		}

		// 検索
		obj = fEntries.get(inAlias.toLowerCase());

		if ( obj == null ) {
			// 該当なし
			return null;
		}

		// Anything that is not a CertificateEntry is taken to be a KeyEntry, whose answer is the
		// first certificate of its chain.
		if ( obj instanceof CertificateEntry ) {
			return ((CertificateEntry)obj).cert;
		}
		else {
			if ( ((KeyEntry)obj).chain != null ) {
				return ((KeyEntry)obj).chain[ 0 ];
			}
			else {
				return null;
			}
		}
	}

	/**
	 * A new Date is returned each time, so changing the result leaves the stored creation time as
	 * it was.
	 */
	@Override
	public Date engineGetCreationDate(String inAlias) {
		Object obj = null;

		if ( inAlias == null || inAlias.length() == 0 ) {
			// パラメータが空
			throw new IllegalArgumentException("Missing parameter");
		}

		// 検索
		obj = fEntries.get(inAlias.toLowerCase());

		if ( obj == null ) {
			// 該当なし
			return null;
		}

		if ( obj instanceof CertificateEntry ) {
			return new Date(((CertificateEntry)obj).date.getTime());
		}
		else
		if ( obj instanceof KeyEntry ) {
			return new Date(((KeyEntry)obj).date.getTime());
		}
		else {
			return null;
		}
	}

	/**
	 * Stores the key's encoded bytes and a salted digest of inPassword under the lowercased alias,
	 * replacing any entry already there, whether key or certificate.
	 */
	@Override
	public void engineSetKeyEntry(String inAlias, Key inKey, char [] inPassword, Certificate[] inChain)
		throws KeyStoreException
	{
		if ( inAlias == null || inAlias.length() == 0 ) {
			// パラメータが空
			throw new IllegalArgumentException("Missing parameter");
		}

		if ( inPassword == null ) {
			throw new IllegalArgumentException("No password given");
		}

		synchronized(fEntries) {
			// Only RSAPrivateCrtKeyImpl keys are accepted, since engineGetKey rebuilds every key
			// as that type.
			if ( !(inKey instanceof RSAPrivateCrtKeyImpl) ) {
				throw new KeyStoreException("No key instanceof RSAPrivateCrtKeyImpl");
			}

			KeyEntry entry = new KeyEntry();
			entry.date = new Date();
			entry.privKey = inKey.getEncoded();
			entry.password = getSaltPasswd(inPassword);
			if ( inChain == null ) {
				entry.chain = null;
			}
			else {
				// The array is copied so later changes to the caller's array do not alter the
				// entry; the certificates themselves are shared.
				entry.chain = (Certificate [])inChain.clone();
			}

			fEntries.put(inAlias.toLowerCase(), entry);
		}
	}

	@Override
	public void engineSetKeyEntry(String inAlias, byte [] inKey, Certificate[] inChain)
		throws KeyStoreException
	{
		throw new UnsupportedOperationException( ERRMSG_NOT_SUPPORT );
	}

	/**
	 * Adds or replaces a certificate entry, but a key entry under the same alias is never replaced
	 * by one.
	 */
	@Override
	public void engineSetCertificateEntry(String inAlias, Certificate inCert)
		throws KeyStoreException
	{
		if ( inAlias == null || inAlias.length() == 0 ) {
			// パラメータが空
			throw new IllegalArgumentException("Missing parameter");
		}

		if ( inCert == null ) {
			// 証明書が未設定
			throw new IllegalArgumentException("Missing certificate");
		}

		synchronized(fEntries) {
			Object obj = fEntries.get(inAlias.toLowerCase());

			if ( obj != null && obj instanceof KeyEntry ) {
				throw new KeyStoreException("Cannot overwrite own certificate");
			}

			CertificateEntry cert = new CertificateEntry();

			cert.cert = inCert;
			cert.date = new Date();

			fEntries.put(inAlias.toLowerCase(), cert);
		}
	}

	/**
	 * Removing an alias that is not present throws instead of being ignored.
	 */
	@Override
	public void engineDeleteEntry(String inAlias)
		throws KeyStoreException
	{
		Object obj = null;

		if ( inAlias == null || inAlias.length() == 0 ) {
			// パラメータが空
			throw new IllegalArgumentException("Missing parameter");
		}

		synchronized(fEntries) {
			obj = fEntries.remove(inAlias.toLowerCase());

			if ( obj == null ) {
				// 削除エラー(not found)
				throw new KeyStoreException("Entry cannot be removed");
			}
		}
	}

	/**
	 * The aliases come back in lowercase, as they are stored.
	 */
	@Override
	public Enumeration engineAliases() {
		return fEntries.keys();	// Enumeration 型で取り出せる
	}

	@Override
	public boolean engineContainsAlias(String inAlias) {
		if ( inAlias == null || inAlias.length() == 0 ) {
			// パラメータが空
			throw new IllegalArgumentException("Missing parameter");
		}

		return fEntries.containsKey(inAlias.toLowerCase());
	}

	@Override
	public int engineSize() {
		return fEntries.size();
	}

	@Override
	public boolean engineIsKeyEntry(String inAlias) {
		Object obj = null;

		if ( inAlias == null || inAlias.length() == 0 ) {
			// パラメータが空
			throw new IllegalArgumentException("Missing parameter");
		}

		obj = fEntries.get(inAlias.toLowerCase());

		if ( (obj != null) && (obj instanceof KeyEntry) ) {
			return true;
		}
		else {
			return false;
		}
	}

	@Override
	public boolean engineIsCertificateEntry(String inAlias) {
		Object obj = null;

		if ( inAlias == null || inAlias.length() == 0 ) {
			// パラメータが空
			throw new IllegalArgumentException("Missing parameter");
		}

		obj = fEntries.get(inAlias.toLowerCase());

		if ( (obj != null) && (obj instanceof CertificateEntry) ) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Scans every entry and returns the first alias whose certificate, or first chain certificate,
	 * equals inCert; if several match, which one wins follows the table's enumeration order.
	 */
	@Override
	public String engineGetCertificateAlias(Certificate inCert) {
		if ( inCert == null ) {
			// パラメータが空
			throw new IllegalArgumentException("Missing parameter");
		}

		for ( Enumeration e = fEntries.keys(); e.hasMoreElements() ; ) {
			String alias = (String)e.nextElement();
			Object entry = fEntries.get(alias);
			Certificate certElem = null;

			if ( entry instanceof CertificateEntry ) {
				certElem = ((CertificateEntry)entry).cert;
			}
			else
			{
				if ( ((KeyEntry)entry).chain == null ) {
					certElem = null;
				}
				else {
					certElem = ((KeyEntry)entry).chain[0];
				}
			}

			if ( certElem != null && certElem.equals(inCert) ) {
				return alias;
			}
		}

		return null;
	}

	/**
	 * Layout: an int record count, the 40-byte store password record, then for each entry an int
	 * record length, an int type (1 key, 2 certificate), a long creation time, an int alias length
	 * and the alias bytes, followed by the type-specific body.
	 */
	@Override
	public void engineStore(OutputStream inStream, char [] inPassword)
		throws IOException, NoSuchAlgorithmException, CertificateException
	{
		if ( inPassword == null ) {
			throw new IllegalArgumentException("No password given");
		}

		synchronized(fEntries) {
			DataOutputStream dos = new DataOutputStream(inStream);

			dos.writeInt(fEntries.size());	// レコード数書き込み
			// A fresh salt is drawn on every store, so storing the same entries twice with the
			// same password gives different bytes.
			dos.write(getSaltPasswd(inPassword));    // storepawdd書き込み

			// レコード単位処理
			for ( Enumeration e = fEntries.keys(); e.hasMoreElements(); ) {
				String alias = (String)e.nextElement();
				Object obj = fEntries.get(alias);
				byte [] bAlias = null;

				try {
					// Aliases are written as US-ASCII bytes, and the alias length field counts
					// those bytes.
					bAlias = alias.getBytes("US-ASCII");
				}
				catch (UnsupportedEncodingException ex) {
					throw new IllegalStateException("Unsupported US-ASCII Encoding");
				}

				// 鍵が存在するレコードの場合
				if ( obj instanceof KeyEntry ) {
					int recordLen = 0;
					int chainLen = 0;

					chainLen = getEntryDataLen( ((KeyEntry)obj).chain );
					int entryLen = 0;
					// The entry length covers three length-prefixed parts: key bytes, password
					// record, and the chain. For example, a 600-byte key, a 40-byte password
					// record and one 900-byte certificate give chainLen 4+900=904 and entryLen
					// 4+600+4+40+4+904=1556.
					entryLen = 4 + ((KeyEntry)obj).privKey.length
							 + 4 + ((KeyEntry)obj).password.length
							 + 4 + chainLen;
					// The record length counts the bytes after its own field: type 4 + time 8 +
					// alias length 4 = 16, then the alias, the 4-byte entry length and the entry.
					// With a 3-byte alias and the numbers above, 16+3+4+1556=1579.
					recordLen = 16 + bAlias.length + 4 + entryLen;

					// レコード長書き込み
					dos.writeInt( recordLen );
					// 鍵ありレコード
					dos.writeInt( 1 );
					// 作成日書き込み
					dos.writeLong(((KeyEntry)obj).date.getTime());
					// エイリアス長書き込み
					dos.writeInt(bAlias.length);
					// エイリアス書き込み
					dos.write(bAlias);
					// エントリ長書き込み
					dos.writeInt(entryLen);
					// 秘密鍵長書き込み
					dos.writeInt(((KeyEntry)obj).privKey.length);
					// 秘密鍵書き込み
					dos.write(((KeyEntry)obj).privKey);
					// パスワード長書き込み
					dos.writeInt(((KeyEntry)obj).password.length);
					// パスワード書き込み
					dos.write(((KeyEntry)obj).password);
					// 証明書チェーン要素数
					int certCnt = 0;

					// A null chain is written as a count of zero, and engineLoad turns a zero
					// count back into a null chain.
					if ( ((KeyEntry)obj).chain == null ) {
						certCnt = 0;
					}
					else {
						certCnt = ((KeyEntry)obj).chain.length;
					}

					// 証明書チェーン要素数書き込み
					dos.writeInt(certCnt);

					for ( int i = 0; certCnt > i; i++ ) {
						byte [] encoded = null;
						try {
							encoded = ((KeyEntry)obj).chain[ i ].getEncoded();
						}
						catch (CertificateEncodingException ex) {
							throw new CertificateException("Certificate encoding error");
						}

						// 証明書長書き込み
						dos.writeInt(encoded.length);
						// 証明書書き込み
						dos.write(encoded);
					}
				}
				else {
					byte [] encoded = null;

					try {
						encoded = ((CertificateEntry)obj).cert.getEncoded();
					}
					catch (CertificateEncodingException ex) {
						throw new CertificateException("Certificate encoding error");
					}

					// レコード長
					int recordLen = 16 + bAlias.length + 4 + encoded.length;
					dos.writeInt(recordLen);

					// 鍵なしレコード
					dos.writeInt(2);
					// 作成日書き込み
					dos.writeLong(((CertificateEntry)obj).date.getTime());
					// エイリアス長書き込み
					dos.writeInt(bAlias.length);
					// エイリアス書き込み
					dos.write(bAlias);
					// 証明書長書き込み
					dos.writeInt(encoded.length);
					// 証明書書き込み
					dos.write(encoded);
				}
			}

			dos.flush();
		}
	}

	/**
	 * A null stream leaves the table as it is. The store password is checked before the table is
	 * cleared, so a wrong password leaves the current entries in place.
	 */
	@Override
	public void engineLoad(InputStream inStream, char [] inPassword)
		throws IOException, NoSuchAlgorithmException, CertificateException
	{
		if ( inStream == null ) {
			return;
		}

		if ( inPassword == null ) {
			throw new IllegalArgumentException("No password given");
		}

		synchronized(fEntries) {
			CertificateFactory cFactory = null;
			ByteArrayInputStream bArray = null;
			byte [] bEncoded = null;

			// ファイル⇒Stream
			DataInputStream dis = new DataInputStream(inStream);
			// レコード数読み取り
			int recCnt	= dis.readInt();
			// storepawd読み取り
			byte [] storepawd = new byte[40];
			// The store password record is always 40 bytes: 20 bytes of digest, then 20 bytes of
			// salt.
			dis.readFully(storepawd);

			if ( checkPasswd( storepawd, inPassword ) == false ) {
				throw new CertificateException("Password error");
			}

			// ハッシュテーブル内容をクリア
			fEntries.clear();

			// レコード単位処理
			for ( int i = 0; recCnt > i; i++ ) {
				// レコード長読み取り
				int dummy = dis.readInt();
				// 鍵なし/ありのフラグ読み取り
				int entry = dis.readInt();
				// 鍵ありレコード

				if ( entry == 1 ) {
					KeyEntry cKeyEntry = new KeyEntry();
					// 作成日読み取り
					long    time    = dis.readLong();
					cKeyEntry.date = new Date(time);

					// エイリアス長読取り
					int aliasLen = dis.readInt();
					// エイリアス読み取り
					byte[] aliasBuf = new byte[aliasLen];
					dis.readFully(aliasBuf);
					// The alias bytes are decoded with the platform default charset and then
					// lowercased, matching how lookups form their keys.
					String sAlias = new String(aliasBuf);
					// エントリ長読み飛ばし
					dummy = dis.readInt();
					// 秘密鍵長読み取り
					int pKeyLen = dis.readInt();
					// 秘密鍵読み取り
					cKeyEntry.privKey = new byte[pKeyLen];
					dis.readFully(cKeyEntry.privKey);
					// パスワード長読み取り
					int passwdLen = dis.readInt();
					// パスワード読み取り
					cKeyEntry.password = new byte[passwdLen];
					dis.readFully(cKeyEntry.password);
					// 証明書チェーン要素数読み取り
					int certCnt = dis.readInt();

					if ( certCnt == 0 ) {
						cKeyEntry.chain = null;
					}
					else {
						cKeyEntry.chain = new Certificate[certCnt];
					}

					// This loop runs only when the chain is non-null, so a zero count reads no
					// certificate data.
					for ( int j = 0; (cKeyEntry.chain != null) && (cKeyEntry.chain.length > j); j++ ) {
						cFactory = CertificateFactory.getInstance("X509");
						// 証明書長読み取り
						certCnt = dis.readInt();
						// 証明書読み取り
						bEncoded = new byte[certCnt];
						dis.readFully(bEncoded);
						// 証明書byte列⇒Stream
						bArray = new ByteArrayInputStream(bEncoded);
						// Stream⇒証明書
						cKeyEntry.chain[j] = cFactory.generateCertificate(bArray);
						// リソース開放
						bArray.close();
					}

					// 一レコード読込ハッシュテーブルに書込
					fEntries.put(sAlias.toLowerCase(), cKeyEntry);
				}
				else {
					CertificateEntry cCerEntry = new CertificateEntry();
					// 作成日読み取り
					long    time    = dis.readLong();
					cCerEntry.date = new Date(time);
					// エイリアス長
					int aliasLen = dis.readInt();
					// エイリアス読み取り
					byte[] aliasBuf = new byte[aliasLen];
					dis.readFully(aliasBuf);
					String sAlias = new String(aliasBuf);
					cFactory = CertificateFactory.getInstance("X509");
					// 証明書長読み取り
					int certCnt = dis.readInt();
					// 証明書読み取り
					bEncoded = new byte[certCnt];
					dis.readFully(bEncoded);
					// 証明書byte列⇒Stream
					bArray = new ByteArrayInputStream(bEncoded);
					// Stream⇒証明書
					cCerEntry.cert = cFactory.generateCertificate(bArray);
					// リソース開放
					bArray.close();
					// 一レコード読込ハッシュテーブルに書込
					fEntries.put(sAlias.toLowerCase(), cCerEntry);
				}
			}
		}
	}

	/**
	 * Builds a 40-byte record: SHA-1 over the password bytes and then a 20-byte random salt fills
	 * bytes 0 to 19, and the salt itself fills bytes 20 to 39.
	 */
	static public byte [] getSaltPasswd(char [] inPassword) {
		if ( inPassword == null ) {
			throw new IllegalArgumentException("No password given");
		}

		byte [] digest = new byte[40];
		MessageDigest md = null;

		try {
			md = MessageDigest.getInstance("SHA-1");
		}
		catch (NoSuchAlgorithmException ex) {
			throw new IllegalStateException("Password create error");
		}

		// パスワードをbyte配列に変換
		byte [] passwdBytes = new byte[inPassword.length*2];
		int j = 0;
		for ( int i = 0; inPassword.length > i; i++ ) {
			passwdBytes[j++] = (byte)(inPassword[i] >> 8);
			passwdBytes[j++] = (byte)inPassword[i];
		}

		// ランダム値（塩）
		byte [] salt = new byte[20];
		SecureRandom random = new SecureRandom();

		// ランダム値を生成
		random.nextBytes(salt);

		// パスワード＋ランダム値のハッシュを算出
		md.update(passwdBytes);
		md.update(salt);

		try {
			// Only the first 20 bytes of the buffer get the SHA-1 digest, which is exactly 20
			// bytes long.
			md.digest(digest, 0, 20);
		}
		catch (DigestException e) {
			throw new IllegalStateException("Password create error");
		}

		// ランダム値を記録
		System.arraycopy(salt, 0, digest, 20, 20);

		return digest;
	}

	// パスワードが一致するか？
	private boolean checkPasswd(byte[] inDigest, char [] inPassword) {
		// inPassword を byte 配列に変換
		byte[] passwdBytes = new byte[inPassword.length*2];
		int j = 0;
		for ( int i = 0; inPassword.length > i; i++ ) {
			passwdBytes[j++] = (byte)(inPassword[i] >> 8);
			passwdBytes[j++] = (byte)inPassword[i];
		}

		// 塩を取り出そう
		byte[] salt = new byte[20];
		byte[] paramDigest = new byte[20];
		System.arraycopy(inDigest, 0, paramDigest, 0, 20);
		System.arraycopy(inDigest, 20, salt, 0, 20);

		// ダイジェスト値を計算
		byte[] creatDigest = new byte[20];
		MessageDigest md = null;

		try {
			md = MessageDigest.getInstance("SHA-1");
		}
		catch(NoSuchAlgorithmException ex) {
			throw new IllegalStateException("Password instance error");
		}
		md.update(passwdBytes);
		md.update(salt);
		creatDigest = md.digest();

		// 正しいコードと比較
		return MessageDigest.isEqual(paramDigest, creatDigest);
	}

	/**
	 * Returns the byte count of the chain as engineStore writes it: 4 plus the encoding length for
	 * each certificate, or 0 for a null or empty chain.
	 */
	private int getEntryDataLen(Certificate [] inChain)
		throws CertificateException
	{
		int retLen = 0;
		byte []	encoded = null;

		for ( int i = 0; (inChain != null) && (inChain.length > i); i++ ) {
			try {
				encoded = inChain[i].getEncoded();
			}
			catch(CertificateEncodingException ex) {
				throw new CertificateException("Certificate Encoded Error");
			}

			retLen = retLen + 4 + encoded.length;
		}

		return retLen;
	}
}
