/*
 * Compares the GeneralNames it is built from with other names. Each name is reduced to a key:
 * directory names to an X500PrincipalEx (DN match), rfc822 and DNS names through StringNormalizer,
 * URIs through normalizeURI, and every other type to its content octets. equalsPartiallyTo is true
 * when the two lists share at least one name; equalsDirectoryNameTo when the given DN is among the
 * directory names. The two static helpers are also used by name constraints.
 */
package jp.co.lorlalin.security.toolkit.util;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.Locale;

import jp.co.lorlalin.security.toolkit.asn1.ASN1DEREncoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1EncodingException;
import jp.co.lorlalin.security.toolkit.x509.X500PrincipalEx;
import jp.co.lorlalin.security.toolkit.x509.X501Name;
import jp.co.lorlalin.security.toolkit.x509.X509GeneralName;
import jp.co.lorlalin.security.toolkit.x509.X509GeneralNames;

/**
 * GeneralNames の比較
 */
public class X509GeneralNamesComparator {

	/** 比較キーのリスト */
	private final ArrayList fKeys;

	/**
	 * コンストラクタ
	 *
	 * @param inNames 比較元の GeneralNames
	 * @exception ASN1DecodingException 名前のデコードに失敗
	 */
	public X509GeneralNamesComparator(X509GeneralNames inNames) throws ASN1DecodingException {
		if (inNames == null) {
			throw new NullPointerException("Null names");
		}
		fKeys = getKeys(inNames);
	}

	/**
	 * 一つでも同じ名前を含むか
	 *
	 * @param inNames 比較する GeneralNames
	 * @return 共通の名前があれば true
	 * @exception ASN1DecodingException 名前のデコードに失敗
	 */
	public boolean equalsPartiallyTo(X509GeneralNames inNames) throws ASN1DecodingException {
		if (inNames == null) {
			return false;
		}
		ArrayList keys = getKeys(inNames);
		for (int i = 0; i < keys.size(); i++) {
			if (fKeys.contains(keys.get(i))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * directoryName として同じ名前を含むか
	 *
	 * @param inName 比較する名前
	 * @return 含めば true
	 * @exception ASN1DecodingException 名前のエンコードに失敗
	 */
	public boolean equalsDirectoryNameTo(X501Name inName) throws ASN1DecodingException {
		if (inName == null) {
			return false;
		}
		try {
			return fKeys.contains(new X500PrincipalEx(inName.encode(new ASN1DEREncoder())));
		} catch (ASN1EncodingException ex) {
			throw new ASN1DecodingException(ex.getMessage());
		}
	}

	/**
	 * URI の正規化: スキームとホスト部を小文字にする。
	 *
	 * @param inURI URI
	 * @return 正規化した URI
	 */
	public static String normalizeURI(String inURI) {
		String uri = inURI.trim();
		int start = uri.indexOf("//");
		start = (start < 0) ? 0 : start + 2;
		int end = uri.indexOf('/', start);
		if (end < 0) {
			end = uri.length();
		}
		return uri.substring(0, end).toLowerCase(Locale.ENGLISH) + uri.substring(end);
	}

	/**
	 * IP アドレス文字列 ("192.168.0.1", "::1", サブネットマスク付きは "アドレス/マスク") のバイト列への変換
	 *
	 * @param inAddress IP アドレス文字列
	 * @return 4, 8, 16 または 32 バイトのアドレス
	 * @exception ASN1DecodingException IP アドレスとして解釈できない場合
	 */
	public static byte[] convertIPAddressStringToBytes(String inAddress) throws ASN1DecodingException {
		int slash = inAddress.indexOf('/');
		if (slash >= 0) {
			byte[] address = convertIPAddressStringToBytes(inAddress.substring(0, slash));
			byte[] mask = convertIPAddressStringToBytes(inAddress.substring(slash + 1));
			if (address.length != mask.length) {
				throw new ASN1DecodingException("Invalid IP address: " + inAddress);
			}
			byte[] bytes = new byte[address.length * 2];
			System.arraycopy(address, 0, bytes, 0, address.length);
			System.arraycopy(mask, 0, bytes, address.length, mask.length);
			return bytes;
		}
		String address = inAddress.trim();
		if (address.indexOf(':') >= 0) {
			// An IPv6 literal is parsed without any name lookup.
			try {
				byte[] bytes = InetAddress.getByName("[" + address + "]").getAddress();
				if (bytes.length == 16) {
					return bytes;
				}
			} catch (UnknownHostException ex) {
				// falls through to the error below
			}
			throw new ASN1DecodingException("Invalid IP address: " + inAddress);
		}
		String[] parts = address.split("\\.", -1);
		if (parts.length != 4) {
			throw new ASN1DecodingException("Invalid IP address: " + inAddress);
		}
		byte[] bytes = new byte[4];
		for (int i = 0; i < 4; i++) {
			int value;
			try {
				value = Integer.parseInt(parts[i]);
			} catch (NumberFormatException ex) {
				throw new ASN1DecodingException("Invalid IP address: " + inAddress);
			}
			if (value < 0 || value > 255 || !parts[i].matches("[0-9]+")) {
				throw new ASN1DecodingException("Invalid IP address: " + inAddress);
			}
			bytes[i] = (byte)value;
		}
		return bytes;
	}

	/**
	 * 比較キーの作成
	 */
	private static ArrayList getKeys(X509GeneralNames inNames) throws ASN1DecodingException {
		ArrayList keys = new ArrayList();
		for (int i = 0; i < inNames.size(); i++) {
			X509GeneralName name = inNames.getGeneralName(i);
			switch (name.getType()) {
			case X509GeneralName.TYPE_DIRECTORY_NAME:
				try {
					keys.add(new X500PrincipalEx(name.getBytes()));
				} catch (IllegalArgumentException ex) {
					throw new ASN1DecodingException(ex.getMessage());
				}
				break;
			case X509GeneralName.TYPE_RFC822_NAME:
			case X509GeneralName.TYPE_DNS_NAME:
				keys.add(name.getType() + ":" + StringNormalizer.normalize(name.getString()));
				break;
			case X509GeneralName.TYPE_URI:
				keys.add(name.getType() + ":" + normalizeURI(name.getString()));
				break;
			default:
				keys.add(name.getType() + "#" + HexFormat.of().formatHex(name.getBytes()));
				break;
			}
		}
		return keys;
	}
}
