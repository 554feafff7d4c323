package jp.co.lorlalin.security.dvcs.revocation;

import java.util.ArrayList;

/**
 * <P><code>SaveDataSelector</code>のインターフェースです.</P>
 * @param <E> 保存対象データの型
 */
interface SaveDataSelector<E> {

	/**
	 * <P>保存対象のデータから、保存するデータを選択します.</P>
	 * 
	 * @param tokendatas 保存対象のデータ
	 * @return 選択された後のデータ
	 * @throws SaveDataSelectorException 選択時に何らかのエラーが発生した場合
	 */
	public ArrayList<E> select( ArrayList<E> tokendatas ) throws SaveDataSelectorException;
}
