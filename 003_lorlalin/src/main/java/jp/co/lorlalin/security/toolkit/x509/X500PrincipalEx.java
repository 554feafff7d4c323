/*
 * A Principal for an X.500 distinguished name, held as its encoding and as the toolkit's X501Name.
 * A string name (RFC 2253 or RFC 1779 syntax) is parsed by javax.security.auth.x500.X500Principal
 * and taken on through its DER encoding, so both constructors end in the same decoding. getName
 * and toString give the X501Name's RFC 2253 rendering, getEncoded the encoding. getCanonicalDN
 * gives the name as a list of RDNs in encoded order, each a sorted list of "type=value" strings
 * with normalized values; equals and hashCode compare that list, so two names match as DNs
 * whatever their string types, case or spacing.
 */
package jp.co.lorlalin.security.toolkit.x509;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HexFormat;

import javax.security.auth.x500.X500Principal;

import jp.co.lorlalin.security.toolkit.asn1.ASN1BERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DEREncoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1EncodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1IA5String;
import jp.co.lorlalin.security.toolkit.util.StringNormalizer;

/**
 * X.500 の識別名を表す Principal
 */
public class X500PrincipalEx implements Principal {

	/** emailAddress の OID */
	private static final String OID_EMAIL_ADDRESS = "1.2.840.113549.1.9.1";
	/** emailAddress の属性名 */
	private static final String NAME_EMAIL_ADDRESS = "emailAddress";
	/** エラーメッセージ: 不正な名前 */
	private static final String ERRMSG_ILLEGAL_NAME = "Inappropriate name format";

	/** 識別名のエンコード */
	private final byte[] fEncoded;
	/** 識別名 */
	private final X501Name fName;
	/** 正規化した識別名のキャッシュ */
	private ArrayList fCanonicalDN = null;

	/**
	 * 文字列 (RFC 2253 / RFC 1779) からの生成
	 *
	 * @param inName 識別名の文字列
	 * @exception NullPointerException inName が null の場合
	 * @exception IllegalArgumentException inName が識別名として不正な場合
	 */
	public X500PrincipalEx(String inName) {
		this(new X500Principal(inName).getEncoded());
	}

	/**
	 * エンコード (DER) からの生成
	 *
	 * @param inEncoded 識別名のエンコード
	 * @exception IllegalArgumentException inEncoded が識別名として不正な場合
	 */
	public X500PrincipalEx(byte[] inEncoded) {
		if (inEncoded == null) {
			throw new NullPointerException("Null name");
		}
		try {
			fName = new X501Name(inEncoded, new ASN1BERDecoder());
		} catch (ASN1DecodingException ex) {
			throw new IllegalArgumentException(ERRMSG_ILLEGAL_NAME);
		} catch (X509UnknownElementException ex) {
			throw new IllegalArgumentException(ERRMSG_ILLEGAL_NAME);
		}
		fEncoded = inEncoded.clone();
	}

	/**
	 * RFC 2253 形式の識別名の取得
	 *
	 * @see java.security.Principal#getName()
	 */
	public String getName() {
		return fName.getName();
	}

	/**
	 * 識別名のエンコードの取得
	 *
	 * @return 識別名のエンコード
	 */
	public byte[] getEncoded() {
		return fEncoded.clone();
	}

	/**
	 * 正規化した識別名の取得<br>
	 * RDN (エンコード順) のリスト。各 RDN は "属性名=値" の文字列をソートしたリスト。
	 *
	 * @return 正規化した識別名
	 * @exception ASN1EncodingException 文字列でない属性値のエンコードに失敗
	 */
	public synchronized ArrayList getCanonicalDN() throws ASN1EncodingException {
		if (fCanonicalDN == null) {
			ArrayList dn = new ArrayList();
			X501RDNSequence rdnSeq = fName.getRDNSequence();
			for (int i = 0; i < rdnSeq.size(); i++) {
				X501RelativeDistinguishedName rdn = rdnSeq.getRelativeDistinguishedName(i);
				ArrayList<String> attrs = new ArrayList<String>();
				for (int j = 0; j < rdn.size(); j++) {
					X501AttributeTypeAndValue atav = rdn.getAttributeTypeAndValue(j);
					attrs.add(getTypeName(atav.getAttributeType().getOIDString()) + "="
							+ getCanonicalValue(atav.getAttributeValue()));
				}
				Collections.sort(attrs);
				dn.add(attrs);
			}
			fCanonicalDN = dn;
		}
		return new ArrayList(fCanonicalDN);
	}

	/**
	 * 識別名としての比較
	 *
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object inObj) {
		if (this == inObj) {
			return true;
		}
		if (!(inObj instanceof X500PrincipalEx)) {
			return false;
		}
		X500PrincipalEx another = (X500PrincipalEx)inObj;
		try {
			return getCanonicalDN().equals(another.getCanonicalDN());
		} catch (ASN1EncodingException ex) {
			return Arrays.equals(fEncoded, another.fEncoded);
		}
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		try {
			return getCanonicalDN().hashCode();
		} catch (ASN1EncodingException ex) {
			return Arrays.hashCode(fEncoded);
		}
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return getName();
	}

	/**
	 * 属性名の取得: 短縮名があればそれを、なければ OID を返す。
	 */
	private static String getTypeName(String inOID) {
		if (OID_EMAIL_ADDRESS.equals(inOID)) {
			return NAME_EMAIL_ADDRESS;
		}
		for (int i = 0; i < X509Util.fOID2253.size(); i++) {
			String[] oidArr = (String[])X509Util.fOID2253.elementAt(i);
			if (oidArr[0].equals(inOID)) {
				return oidArr[1];
			}
		}
		return inOID;
	}

	/**
	 * 属性値の正規化: 文字列型は正規化した文字列、それ以外は "#" と DER の16進。
	 */
	private static String getCanonicalValue(X501AttributeValue inValue) throws ASN1EncodingException {
		try {
			if (inValue.equalTagNumber(22)) {
				return StringNormalizer.normalize(new ASN1IA5String(inValue, new ASN1BERDecoder()).getString());
			}
			if (inValue.equalTagNumber(20) || inValue.equalTagNumber(19) || inValue.equalTagNumber(28)
					|| inValue.equalTagNumber(12) || inValue.equalTagNumber(30)) {
				return StringNormalizer.normalize(new X520DirectoryString(inValue, new ASN1BERDecoder()).getString());
			}
		} catch (Exception ex) {
			// 文字列として読めない値は16進で表す
		}
		return "#" + HexFormat.of().formatHex(inValue.encode(new ASN1DEREncoder()));
	}
}
