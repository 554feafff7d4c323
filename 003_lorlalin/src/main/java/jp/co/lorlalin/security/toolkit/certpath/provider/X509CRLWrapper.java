/*
 * Wraps any X509CRL so that the CRL it holds is an X509CRLImpl. An existing wrapper is unwrapped,
 * an X509CRLImpl is used as is, and any other implementation is re-parsed from its DER encoding.
 * Almost every method forwards to that held CRL. equals and hashCode are instead computed from the
 * encoded bytes, so CRLs from different implementations with identical encodings compare equal.
 * The static convert makes the same three-way choice but returns the underlying CRL instead of a
 * wrapper.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.util.Date;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import jp.co.lorlalin.security.toolkit.jca.provider.X509CRLImpl;
import jp.co.lorlalin.security.toolkit.util.HashCalculator;

/**
 * CRLの共通ラッパクラス
 */
public class X509CRLWrapper extends X509CRL {
	/**
	 * The real X509CRL to which methods are forwarded
	 */
	private X509CRL fCRL;

	/**
	 * コンストラクタ
	 * @param	inCRL	CRL
	 * @exception NullPointerException
	 *					<ul>
	 *					<li>引数がnullのときにスローする
	 *					</ul>
	 * @exception CRLException
	 *					<ul>
	 *					<li>CRLのエンコードが異常なときにスローする
	 *					</ul>
	 */
	public X509CRLWrapper(X509CRL inCRL) throws CRLException {
		if (inCRL == null) {
			throw new NullPointerException("Null X509CRL(param:inCRL)");
		}
		if (inCRL instanceof X509CRLWrapper) {
			// Taking the inner CRL keeps wrapping one level deep: wrapping a wrapper shares its
			// CRL instead of nesting wrappers.
			fCRL = ((X509CRLWrapper) inCRL).fCRL;
		} else if (inCRL instanceof X509CRLImpl) {
			fCRL = inCRL;
		} else {
			// Only this branch re-encodes and re-parses; a failure from getEncoded reaches the
			// caller as a CRLException.
			fCRL = convertCRL(inCRL);
		}
	}

	/**
	 * 他のX509CRLクラスから本クラスへの変換を行う
	 * 
	 * 変換に失敗したときはCRLExceptionをスローする
	 */
	private static X509CRL convertCRL(X509CRL inCRL) throws CRLException {
		X509CRL outCRL = null;

		ByteArrayInputStream bais = null;
		try {
			// The foreign CRL is read only through its encoding, so the new X509CRLImpl keeps none
			// of its other state.
			bais = new ByteArrayInputStream(inCRL.getEncoded());
			outCRL = new X509CRLImpl(bais);
		} finally {
			// An exception from close is printed and swallowed, so it never replaces the parsed
			// CRL or an exception already leaving the try block.
			try {
				if (bais != null) {
					bais.close();
				}
			} catch (java.lang.Exception e) {
				e.printStackTrace();
			}
		}
		return outCRL;
	}

	/**
	 * Compares this CRL for equality with the given CRL.<p/>
	 * If the other object is an instance of <code>X509CRL</code>, the types and the encoded
	 * forms of the two CRL's are compared. If other is not an instance of
	 * <code>X509CRL</code>, <code>false</code> is returned.
	 *
	 * @param	inOther	パラメータは比較する<code>X509CRL</code>のオブジェクト。
	 * @return	trueが返却された場合は２つの<code>X509CRL</code>のオブジェクトは<code>equal</code>。
	 *			  falseが返却された場合は<code>equal</code>ではない。
	 */
	public boolean equals(Object inOther) {
		// The same object is equal at once; null and non-X509CRL arguments are unequal without
		// encoding anything.
		if (this == inOther) {
			return true;
		} else if (inOther == null || !(inOther instanceof X509CRL)) {
			return false;
		}
		try {
			String thisType = getType();
			String otherType = ((X509CRL) inOther).getType();
			// Types compare ignoring case, so "X.509" and "x.509" match.
			if (!thisType.equalsIgnoreCase(otherType)) {
				return false;
			}
			byte[] thisCRL = getEncoded();
			byte[] otherCRL = ((X509CRL) inOther).getEncoded();
			// A null encoding on either side counts as unequal rather than causing a
			// NullPointerException in the loop.
			if (thisCRL == null || otherCRL == null) {
				return false;
			}
			if (thisCRL.length != otherCRL.length) {
				return false;
			}
			// Encodings of equal length are compared byte by byte, and the first differing byte
			// ends the comparison with false.
			for (int i = 0; i < thisCRL.length; i++) {
				if (thisCRL[i] != otherCRL[i]) {
					return false;
				}
			}
			return true; // all items are equal
		} catch (CRLException e) {
			// An encoding failure on either side makes equals return false instead of throwing.
			return false;
		}
	}

	/**
	 * ハッシュコードを返す<br>
	 * CRLのエンコードからハッシュコードを求める<br>
	 */
	public int hashCode() {
		int result = 0;
		try {
			// The hash is built from the same encoded bytes that equals compares, which keeps the
			// two methods in step.
			result = HashCalculator.getHashCode(getEncoded());
		} catch (CRLException ex) { //エンコードエラーのときは0を返す
		}
		// When encoding fails the hash stays 0, so all CRLs that cannot be encoded share one hash
		// code.
		return result;
	}

	/**
	 * DER-encodedのCRLを返す
	 */
	public byte[] getEncoded() throws CRLException {
		// This and every accessor below read the held CRL, never state of the wrapper itself.
		return fCRL.getEncoded();
	}

	/**
	 * パラメータで指定された公開鍵を使用して<code>X509CRL</code>のオブジェクトの署名を検証。
	 * 
	 * @param	inKey	指定された公開鍵で正常検証される必要がある。
	 * @exception	CRLException
	 *					<ul>
	 *					<li>署名、keyなどのインタフェースを正常にインスタレーションができなかったか、障害を検出しない条件で
	 *					ベリファイのジェネレーションエラーが発生し、
	 *					<li>異常形式のキーによるベリファイ、key実行エラー、認証エラーが発生
	 *					</ul>
	 * @exception	java.security.NoSuchAlgorithmException
	 *					<ul>
	 *					<li>アルゴリズム x.509 algorithm CRLに見つかない場合
	 *					</ul>
	 * @see #verify(PublicKey key, String sigProvider)
	 */
	public void verify(PublicKey inKey) throws CRLException, java.security.NoSuchAlgorithmException, java.security.InvalidKeyException, NoSuchProviderException, java.security.SignatureException {
		fCRL.verify(inKey);
	}

	/**
	 * パラメータに指定された公開鍵と指定された署名プロバイダーを使用して
	 * <code>X509CRL</code>の署名の検証。
	 * 
	 * @param	inKey	指定された公開鍵で正常検証される必要がある。
	 * @param	inSigProvider	署名プロバイダーのID名。
	 * @exception	CRLException
	 *					<ul>
	 *					<li>署名、keyなどのインタフェースを正常にインスタレーションができなかったか、障害を検出しない条件で
	 *					ベリファイのジェネレーションエラーが発生し
	 *					<li>異常形式のキーによるベリファイ、key実行エラー、認証エラーが発生
	 *					</ul>
	 * @exception	java.security.NoSuchAlgorithmException
	 *					<ul>
	 *					<li>アルゴリズム x.509 algorithm CRLに見つかない場合
	 *					</ul>
	 * @exception	NoSuchProviderException	署名プロバイダーが利用可能ではない
	 * @see #verify(PublicKey key)
	 */
	public void verify(PublicKey inKey, String inSigProvider) throws CRLException, java.security.NoSuchAlgorithmException, java.security.InvalidKeyException, NoSuchProviderException, java.security.SignatureException {
		fCRL.verify(inKey, inSigProvider);
	}

	/**
	 * CRLのバージョンの取得
	 * 
	 * @return	CRLのバージョン
	 */
	public int getVersion() {
		return fCRL.getVersion();
	}

	public Principal getIssuerDN() {
		// Forwards the issuer unchanged, as the other accessors do.
		return fCRL.getIssuerDN();
	}

	/**
	 * 発行者証明書機関を取得する
	 */
	public X500Principal getIssuerX500Principal() {
		return fCRL.getIssuerX500Principal();
	}

	/**
	 * CRL が発行された、最新の日時
	 * 
	 * @return	<code>Date</code>
	 */
	public Date getThisUpdate() {
		return fCRL.getThisUpdate();
	}

	/**
	 * 次回の CRL が発行される日時。<br>
	 * 
	 * @return	<code>Date</code> 次回の更新のため、nullが返却される場合がある。発行される日時が指定されていない場合
	 */
	public Date getNextUpdate() {
		return fCRL.getNextUpdate();
	}

	/**
	 * パラメータで指定された証明書の失効について情報を得る。
	 * 
	 * @param	inSerialNumber	指定された証明書のシリアル番号を表示
	 * @return	指定された証明書の<code>X509CRLEntry</code>を返却;
	 *			  その参照は証明書でのみ利用可能。nullは証明書のCRLが存在しないで返却。
	 */
	public X509CRLEntry getRevokedCertificate(BigInteger inSerialNumber) {
		return fCRL.getRevokedCertificate(inSerialNumber);
	}

	/**
	 * CRLの中の失効した証明書のエントリを取得します。<br>
	 * 
	 * @return	失効した証明書のエントリのセット
	 */
	public Set getRevokedCertificates() {
		return fCRL.getRevokedCertificates();
	}

	/**
	 * ASN.1 DER-encoded形式で書かれたtbsCertListの中から情報を取得<br>
	 * 署名フィールドの内容はずされて書きます。tbsCertListのコード化の情報にアクセスすることができ、
	 * さまざまな理由でアルゴリズムを動作することができます。例：証明書の検証および改ざんの検出
	 * 
	 * @return	tbsCertListのコード化された情報
	 * @exception	CRLException	CRLをコード化するときに例外
	 */
	public byte[] getTBSCertList() throws CRLException {
		return fCRL.getTBSCertList();
	}

	/**
	 * 生の署名ビットを取得
	 * 
	 * @return	署名
	 */
	public byte[] getSignature() {
		return fCRL.getSignature();
	}

	/**
	 * 署名アルゴリズム名を取得する<br>
	 */
	public String getSigAlgName() {
		return fCRL.getSigAlgName();
	}

	/**
	 * 署名アルゴリズムのOIDを参照する
	 * 
	 * @return	OIDは文字列形式で示されている。
	 *			ピリオドで区切られたOID、整数フォームに分解される
	 */
	public String getSigAlgOID() {
		return fCRL.getSigAlgOID();
	}

	/**
	 * 署名アルゴリズムDERパラメータを取得する
	 * 
	 * @return	ASN.1のSignatureAlgorithmIdentifierのパラメータ。
	 *			  さえないならnull（またはASN.1のNULL）
	 */
	public byte[] getSigAlgParams() {
		return fCRL.getSigAlgParams();
	}

	/**
	 * CRL がサポートしていない重要な機能拡張を含んでいるかを示す
	 * 
	 * @return	<code>true</code>CRLがサポートしていない重要な拡張を含んでいる
	 */
	public boolean hasUnsupportedCriticalExtension() {
		return fCRL.hasUnsupportedCriticalExtension();
	}

	/**
	 * CRL 重要な機能拡張のOIDを取得する
	 * 
	 * @return	<code>Set</code>の重要なことの拡張OID (String).
	 * 返却した値がnullの場合は、CRLが重要なことの拡張を含まないことを示す
	 */
	public Set getCriticalExtensionOIDs() {
		return fCRL.getCriticalExtensionOIDs();
	}

	/**
	 * CRL 重要でない機能拡張のOIDを取得する
	 * 
	 * @return	<code>Set</code>の重要でない拡張OID (String).
	 * 返却した値がnullの場合は、CRLが重要でない拡張を含まないことを示す
	 */
	public Set getNonCriticalExtensionOIDs() {
		return fCRL.getNonCriticalExtensionOIDs();
	}

	/**
	 * パラメータが指定する機能拡張のDERエンコードを取得する
	 * 
	 * @param	inOid	番号は表示機能拡張を文字列フォーマットする
	 * @return	拡張のDER-encoded値
	 */
	public byte[] getExtensionValue(String inOid) {
		return fCRL.getExtensionValue(inOid);
	}

	/**
	 * このメソッドはツールで表示される文字列が返却される。
	 * 
	 * @return	<code>String</code>X.509 CRLについての情報
	 */
	public String toString() {
		return fCRL.toString();
	}

	/**
	 * 特別な証明書がCRLの中に入っているかを確認する
	 * 
	 * @param	inCert	証明書をチェック
	 * @return	<code>true</code>CRLがこの証明書を含む場合、そうでない場合は
	 */
	public boolean isRevoked(Certificate inCert) {
		// The certificate is passed on as given; revocation lookup is entirely up to the held CRL.
		return fCRL.isRevoked(inCert);
	}

	/**
	 * 他のX509CRLのクラスを本クラスに変換する<br>
	 * 引数がnullのときはNullPointerExceptionを、<br>
	 * 変換に失敗したときはCRLExceptionをスローする<br>
	 */
	public static X509CRL convert(X509CRL inCRL) throws CRLException {
		X509CRL crl = null;
		if (inCRL == null) {
			throw new NullPointerException("Null X509CRL(param:inCRL)");
		}

		// For example, convert(new X509CRLWrapper(c)) returns the inner X509CRLImpl, not the
		// wrapper, and a null argument throws before any dispatch.
		if (inCRL instanceof X509CRLWrapper) {
			crl = ((X509CRLWrapper) inCRL).fCRL;
		} else if (inCRL instanceof X509CRLImpl) {
			crl = inCRL;
		} else {
			crl = convertCRL(inCRL);
		}
		return crl;
	}
}
