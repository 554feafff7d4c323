package jp.co.lorlalin.security.pades.result;

import java.io.Serializable;

import jp.co.lorlalin.security.pades.PAdESParameterException;

/**
 * ＜PAdESのエンティティ群格納用クラスインタフェース＞<br>
 * PAdESが認識した連続するエンティティを格納するクラス。
 */
public interface AbstractPAdESEntities<R> extends Serializable {
	
	/**
	 * ＜PAdESの連続エンティティの数を返す＞<br>
	 * PAdESが認識した連続するエンティティの格納数を返す。<br>
	 * エンティティが一つも含まれていない場合、0を返す。
	 * 
	 * @return PAdESの連続エンティティの数
	 */
	public int size();
	
	/**
	 * ＜インデックスに相応するエンティティを返す＞<br>
	 * インデックスに相応するエンティティを返す。<br>
	 * 見つからない場合、パラメータエラーとする。<br>
	 * 
	 * @param nIndex インデックス(前のコンテントから数えた)
	 * @return インデックスに相応するエンティティ
	 * @throws PAdESParameterException PAdESライブラリパラメータ異常
	 */
	public R get(int nIndex) throws PAdESParameterException;
}
