/*
 * Brings a name string to one comparable form: Unicode compatibility composition (NFKC), outer
 * blanks dropped, inner runs of white space cut to one space, and lower case. Name constraints
 * apply it to rfc822Name and dNSName values, and X500PrincipalEx to directory string values, so
 * two spellings that differ only in case or spacing compare equal.
 */
package jp.co.lorlalin.security.toolkit.util;

import java.text.Normalizer;
import java.util.Locale;

/**
 * 名前文字列の正規化
 */
public final class StringNormalizer {

	/**
	 * 正規化
	 *
	 * @param inString 正規化する文字列
	 * @return 正規化した文字列
	 * @exception NullPointerException inString が null の場合
	 */
	public static String normalize(String inString) {
		if (inString == null) {
			throw new NullPointerException("Null string");
		}
		String string = Normalizer.normalize(inString, Normalizer.Form.NFKC);
		return string.trim().replaceAll("\\s+", " ").toLowerCase(Locale.ENGLISH);
	}

	private StringNormalizer() {
	}
}
