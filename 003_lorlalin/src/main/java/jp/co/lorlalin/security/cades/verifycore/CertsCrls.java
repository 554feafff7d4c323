/*
 * Holds one growable list of certificates and one of CRLs, both created empty by the constructor
 * so the fields are never null. Single-item adds skip null arguments, and bulk adds skip null or
 * empty collections. Index lookups return null when out of range. The getAll methods return
 * copies, so changes to a returned list leave the stored list unchanged, though the elements
 * themselves are shared.
 */
package jp.co.lorlalin.security.cades.verifycore;

import java.security.cert.CRL;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collection;

public final class CertsCrls{

	// クラスフィールド
	// コンポーネント
	/**
	 * 証明書List
	 */
	private ArrayList<Certificate> m_vCerts;

	/**
	 * CRLList
	 */
	private ArrayList<CRL> m_vCrls;

	/**
	 * コンストラクタ
	 * <p>
	 * 初期化を行う。<br>
	 */
	public CertsCrls(){
		// CertsListの生成
		setCerts(new ArrayList<Certificate>());

		// CrlsListの生成
		setCrls(new ArrayList<CRL>());
	}

	/**
	 * 証明書を追加する
	 * @param oCert	証明書
	 */
	public void addCert(final Certificate oCert){
		if(null != oCert){
			getCerts().add(oCert);
		}
	}

	/**
	 * CRLを追加する
	 * @param oCRL	CRL
	 */
	public void addCRL(final CRL oCRL){
		if(null != oCRL){
			getCrls().add(oCRL);
		}
	}

	/**
	 * 証明書数を返す
	 * @return	証明書数
	 */
	public int countCert(){
		return getCerts().size();
	}

	/**
	 * CRL数を返す
	 * @return	CRL数
	 */
	public int countCRL(){
		return getCrls().size();
	}

	/**
	 * 指定した位置にある証明書を返す.<br>
	 * @param	nIndex	証明書の位置
	 * @return	指定した位置にある証明書
	 *          指定した位置が有効範囲外の場合は、null
	 */
	public Certificate getCert(final int nIndex){
		// An index of -1, or one equal to countCert(), returns null instead of throwing
		// IndexOutOfBoundsException.
		if((0 <= nIndex) && (nIndex < this.countCert())){
			return getCerts().get(nIndex);
		}else{
			return null;
		}
	}

	/**
	 * 指定した位置にあるCRLを返す.<br>
	 * @param	nIndex	CRLの位置
	 * @return	指定した位置にあるCRL
	 *          指定した位置が有効範囲外の場合は、null
	 */
	public CRL getCRL(final int nIndex){
		if((0 <= nIndex) && (nIndex < this.countCRL())){
			return getCrls().get(nIndex);
		}else{
			return null;
		}
	}

	/**
	 * 指定したCollectionに含まれる全ての要素を追加する。
	 * @param vCerts	証明書リスト
	 */
	public void addCertsAll(final Collection<? extends Certificate> vCerts){
		// nullまたは空の場合は何もしない
		if((null!=vCerts) && (vCerts.size()>0)){
			// The collection's elements are added as they are, without the null filtering that
			// addCert applies to single items.
			getCerts().addAll(vCerts);
		}
	}


	/**
	 * 指定したCollectionに含まれる全ての要素を追加する。
	 * @param vCrls	CRLリスト
	 */
	public void addCRLsAll(final Collection<? extends CRL> vCrls){
		// nullまたは空の場合は何もしない
		if((null!=vCrls) && (vCrls.size()>0)){
			getCrls().addAll(vCrls);
		}
	}

	/**
	 * 保持している全ての証明書を含むListの複製を返す。
	 * @return	証明書のList
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<? extends Certificate> getAllCerts(){
		// ArrayList.clone is shallow: the returned list is new, but its certificates are the same
		// objects held here.
		return (ArrayList<? extends Certificate>)m_vCerts.clone();
	}

	/**
	 * 保持している全てのCRLを含むListの複製を返す。
	 * @return	CRLのList
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<? extends CRL> getAllCRLs(){
		return (ArrayList<? extends CRL>)m_vCrls.clone();
	}

	// getter / setter
	//
	/**
	 * m_vCrlsのgetter
	 * @return	m_vCrls
	 */
	private ArrayList<CRL> getCrls() {
		return m_vCrls;
	}

	/**
	 * m_vCertsのgetter
	 * @return	m_vCerts
	 */
	private ArrayList<Certificate> getCerts() {
		return m_vCerts;
	}
	/**
	 * m_vCertsのsetter
	 * @param certs	m_vCerts
	 */
	private void setCerts(final ArrayList<Certificate> certs) {
		this.m_vCerts = certs;
	}

	/**
	 * m_vCrlsのsetter
	 * @param crls m_vCrls
	 */
	private void setCrls(final ArrayList<CRL> crls) {
		this.m_vCrls = crls;
	}

	/**
	 * 証明書とCRLが共に空かどうかを判定する。
	 */
	public boolean isEmpty(){
		// Returns true only when both lists are empty; a holder with certificates but no CRLs is
		// not empty.
		if(isCertsEmpty() && isCRLsEmpty()){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * 証明書が空かどうかを判定する。
	 */
	public boolean isCertsEmpty(){
		if(getCerts().size() <=0){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * CRLが空かどうかを判定する。
	 */
	public boolean isCRLsEmpty(){
		if(getCrls().size() <=0){
			return true;
		}else{
			return false;
		}
	}
}
