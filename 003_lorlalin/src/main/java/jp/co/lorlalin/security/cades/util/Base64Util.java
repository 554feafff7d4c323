/*
 * Base64 of byte arrays as text, through the toolkit's Base64, for the CAdES log and toString
 * output and the time-stamp token keys.
 */
package jp.co.lorlalin.security.cades.util;

import java.nio.charset.StandardCharsets;

import jp.co.lorlalin.security.toolkit.base64.Base64;

/**
 * Base64変換用クラス。
 */
public final class Base64Util {

	/**
	 * バイト列をBase64文字列に変換します。
	 * 
	 * @param bData 変換対象データ
	 * @return Base64文字列
	 */
	public static String encode(byte[] bData) {
		return new String(Base64.encode(bData), StandardCharsets.US_ASCII);
	}

	/**
	 * インスタンス化を防ぐ。
	 */
	private Base64Util() {
	}
}
