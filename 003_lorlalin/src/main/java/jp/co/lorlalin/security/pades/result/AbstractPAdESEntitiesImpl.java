/*
 * Keeps an ordered, append-only list of non-null entities for the typed collection subclasses: add
 * appends, get reads by position and size reports the count. A null entry, or an index at or past
 * the end, is logged at SEVERE and raised as PAdESParameterException rather than being stored or
 * read.
 */
package jp.co.lorlalin.security.pades.result;

import java.util.ArrayList;
import java.util.logging.Level;

import jp.co.lorlalin.security.ades.util.AdESUtil;
import jp.co.lorlalin.security.pades.PAdESParameterException;
import jp.co.lorlalin.security.pades.log.PAdESLogManager;
import jp.co.lorlalin.security.pades.util.PAdESUtil;

/**
 * ＜PAdESのエンティティ群格納用クラス＞<br>
 * PAdESが認識した連続するエンティティを格納するクラス。
 */
public abstract class AbstractPAdESEntitiesImpl<R> implements AbstractPAdESEntities<R> {
	
	/**	エンティティ群のリスト	*/
	private ArrayList<R> m_vResultList = new ArrayList<R>();
	
	
	public final int size() {
		return AdESUtil.getCollectionSize(m_vResultList);
	}
	/**
	 * Checks the index against size() before reading. With two entries, get(2) throws
	 * PAdESParameterException with "Index out of range: 2>=2".
	 */
	public final R get(int nIndex) throws PAdESParameterException {
		if (nIndex >= size()) {
			String sErr = "Index out of range: " + nIndex + ">=" + size();
			PAdESParameterException ee =
					new PAdESParameterException(sErr);
			PAdESLogManager.getLogger().log(Level.SEVERE, sErr, ee);
			throw ee;
		}
		return m_vResultList.get(nIndex);
	}
	public final void add(R oResult) throws PAdESParameterException {
		if (PAdESUtil.isNull(oResult)) {
			String sErr =	"Illegal Entry: null";
        	PAdESParameterException ee =
        			new PAdESParameterException(sErr);
        	PAdESLogManager.getLogger().log(Level.SEVERE, sErr, ee);
        	throw ee;
		}
		m_vResultList.add(oResult);
	}
	
	/**
	 * Final; subclasses add to the dump only through toStringSub, which runs after the list's own
	 * string form.
	 */
	@Override
	public final String toString() {
		StringBuilder oBuf = new StringBuilder();
		
		oBuf.append("[");
		oBuf.append(this.getClass().getSimpleName());
		oBuf.append(":");
		
		oBuf.append(" ResultList: ");
		oBuf.append(m_vResultList);
		
		toStringSub(oBuf);
		oBuf.append("]");
		
		return oBuf.toString();
	}
	
	/**
	 * オーバーライドするtoStringで継承クラス固有のメンバを追加する際に使用。<br>
	 * サブクラスで実装。
	 * 
	 * @param oBuf PAdESのEntitiesの各文字列が連結されたStringのバッファ
	 * @see #toString()
	 */
	abstract void toStringSub(StringBuilder oBuf);
}
