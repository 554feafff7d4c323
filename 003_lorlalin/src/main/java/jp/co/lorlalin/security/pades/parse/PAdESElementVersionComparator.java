/*
 * Orders PAdES elements by version number for sorting. Unset or negative versions are treated as
 * Integer.MAX_VALUE, so they sort after every assigned version.
 */
package jp.co.lorlalin.security.pades.parse;

import java.io.Serializable;
import java.util.Comparator;

/**
 * AbstractPAdESElementをバージョン番号で比較を行う。<br>
 * 二つのAbstractPAdESElementのバージョン番号を比較する。<br>
 * バージョン値が負(未設定の「-1」)の場合は、バージョン値「Integer.MAX_VALUE」になおして
 * 処理を実施する。<br>
 */
public final class PAdESElementVersionComparator implements Comparator<AbstractPAdESElement>, Serializable {

	private static final long serialVersionUID = 20120720165500L;

	/*-- インタフェースの実装のためのメソッド群 --*/

	/**
	 * 2つのAbstractPAdESElementを比較し、2つのバージョン値の大小を返す。<br>
	 * バージョン値が負の場合は、他のどの値よりも大きい値として処理するためInteger.MAX_VALUEの値を処理上の値として使用する。<br>
	 * <br>
	 * @param o1 左値の要素
	 * @param o2 右値の要素
	 * @return o1のバージョン値がo2と比べ、
	 *         小さい場合は-1、
	 *         等しい場合は0、大きい場合は1。<br>
	 */
	@Override
	public int compare(AbstractPAdESElement o1, AbstractPAdESElement o2){
		
		//前処理(負値に対して代替値を設定)
		//1,2番目のバージョンに対して代替値を設定
		int nVer1 = o1.getVersion();
		// Example: versions 3 and -1 become 3 and Integer.MAX_VALUE, so compare returns -1, while
		// two unset elements compare equal and return 0. Both arguments must be non-null, since
		// getVersion is called on them directly.
		if(nVer1 < 0){
			nVer1 = Integer.MAX_VALUE;
		}
		int nVer2 = o2.getVersion();
		if(nVer2 < 0){
			nVer2 = Integer.MAX_VALUE;
		}
		
		//2つのバージョンを比較し、
		//小さい場合は-1、大きい場合は1、等しい場合は0を返却する
		if(nVer1 < nVer2){
			
			//o1番目の値の方が更新が古いので小さい
			return -1;
		}
		
		if(nVer1 > nVer2){
			
			//o1番目の値の方が更新が新しいので大きい
			return 1;
		}
		
		//同じバージョンに属するとみなす
		return 0;
	}

}
