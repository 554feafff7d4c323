/*
 * Base for name-constraint subtree entries: each subclass decides containment in checkWithin, and
 * all share a helper that recognises separator characters.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

/**
 * 名前制約チェックのためのサブツリー項目の共通クラス。
 */
public abstract class NameSubtree {
	/**
	 * 対象のサブツリーが自身(NameSubtree)に包まれているかを確認する。
	 * @param inTarget 対象のサブツリーのインスタンス
	 * @return 内部に包まれている場合は、true、そうでない場合は、falseを返す。
	 */
	public abstract boolean checkWithin(NameSubtree inTarget);

	/**
	 * 区切り文字か否かをチェックする。
	 * @param inChar チェック文字
	 * @return true:  区切り文字である
	 *         false: 区切り文字でない
	 */
	public boolean checkDelimiterChar(final char inChar){
		// Only slash, colon, at sign and tilde count as delimiters; every other character,
		// including a dot, returns false.
		switch(inChar){
			case '/':
			case ':':
			case '@':
			case '~':
				return true;
			default:
				return false;
		}
	}
}
