/*
 * Collects certificates and CRLs in two separate lists that keep insertion order and allow
 * duplicates. Single-item adders skip null, and bulk adders skip a null or empty collection. Index
 * lookups return null when out of range. getAllCerts and getAllCRLs hand out copies of the lists,
 * so callers cannot change the stored lists through them. isEmpty is true only when both lists are
 * empty.
 */
package jp.co.lorlalin.security.pades.verifycore;

import java.security.cert.CRL;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collection;

/**
 * <p>
 * 証明書とCRLの２つのリストを保持する機能提供クラス。
 * 証明書/CRLの追加、データ数の取得、各データの取得、空であるかの判定を提供する。
 * </p>
 */
public final class CertsCrls {

  /**
   * ArrayList型証明書のリストデータ
   */
  private ArrayList<Certificate> m_vCerts;

  /**
   * ArrayList型CRLのリストデータ
   */
  private ArrayList<CRL> m_vCrls;

  /**
   * <p>
   * 本クラスのメンバー変数を初期化して本クラスのインスタンスを構築する。
   * </p>
   */
  public CertsCrls() {
    // 各リストを初期化
    this.setCerts(new ArrayList<Certificate>());
    // Both lists exist from construction on and their setters are private, so no other method
    // needs a null check on them.
    this.setCrls(new ArrayList<CRL>());
  }

  /**
   * <p>
   * ArrayList型証明書データを追加する。
   * </p>
   * 
   * @param oCert 証明書データ
   */
  public void addCert(final Certificate oCert) {
    // Duplicates are kept; a null is skipped without error.
    if (null != oCert) {
      this.getCerts().add(oCert);
    }
  }

  /**
   * <p>
   * ArrayList型CRLデータを追加する。
   * </p>
   * 
   * @param oCRL CRLデータ
   */
  public void addCRL(final CRL oCRL) {
    if (null != oCRL) {
      this.getCrls().add(oCRL);
    }
  }

  /**
   * <p>
   * ArrayList型証明書データが存在する数を返す。
   * </p>
   * 
   * @return 証明書データ数
   */
  public int countCert() {
    return this.getCerts().size();
  }

  /**
   * <p>
   * ArrayList型CRLデータが存在する数を返す。
   * </p>
   * 
   * @return CRLデータ数
   */
  public int countCRL() {
    return this.getCrls().size();
  }

  /**
   * <p>
   * ArrayList型証明書データをインデックスから取得する。
   * </p>
   * 
   * @param nIndex Arraylistのインデックス
   * @return 証明書データ<br />
   * 失敗した場合は<code>null</code>
   */
  public Certificate getCert(final int nIndex) {
    // An out-of-range index gives null instead of an IndexOutOfBoundsException.
    if ((0 <= nIndex) && (nIndex < this.countCert())) {
      return this.getCerts().get(nIndex);
    }

    return null;
  }

  /**
   * <p>
   * ArrayList型CRLデータをインデックスから取得する。
   * </p>
   * 
   * @param nIndex Arraylistのインデックス
   * @return CRLデータ<br />
   * 失敗した場合は<code>null</code>
   */
  public CRL getCRL(final int nIndex) {
    if ((0 <= nIndex) && (nIndex < this.countCRL())) {
      return this.getCrls().get(nIndex);
    }

    return null;
  }

  /**
   * <p>
   * 入力された証明書データを自己データに追加する。
   * </p>
   * 
   * @param vCerts 証明書データのコレクション
   */
  public void addCertsAll(final Collection<? extends Certificate> vCerts) {
    if ((null != vCerts) && (0 < vCerts.size())) {
      // Elements are appended in the collection's iteration order, each as given.
      this.getCerts().addAll(vCerts);
    }
  }

  /**
   * <p>
   * 入力されたCRLデータを自己データに追加する。
   * </p>
   * 
   * @param vCrls CRLデータのコレクション
   */
  public void addCRLsAll(final Collection<? extends CRL> vCrls) {
    if ((null != vCrls) && (0 < vCrls.size())) {
      this.getCrls().addAll(vCrls);
    }
  }

  /**
   * <p>
   * ArrayList型証明書のリストを返す。
   * </p>
   * <p>
   * 返すリストは保持しているリストのクローンである。
   * </p>
   * 
   * @return ArrayList型証明書リスト
   */
  public ArrayList<? extends Certificate> getAllCerts() {
    ArrayList<? extends Certificate> vClone = null;

    // ArrayList.clone is shallow: a new list holding the same Certificate objects; the cast is
    // unchecked.
    vClone = (ArrayList<? extends Certificate>)(m_vCerts.clone());

    return vClone;
  }

  /**
   * <p>
   * ArrayList型CRLのリストを返す。
   * </p>
   * <p>
   * 返すリストは保持しているリストのクローンである。
   * </p>
   * 
   * @return ArrayList型CRLリスト
   */
  public ArrayList<? extends CRL> getAllCRLs() {
    ArrayList<? extends CRL> vClone = null;

    vClone = (ArrayList<? extends CRL>)(m_vCrls.clone());

    return vClone;
  }

  /**
   * <p>
   * ArrayList型CRLのリストを返す。
   * </p>
   * 
   * @return ArrayList型CRLリスト
   */
  private ArrayList<CRL> getCrls() {
    return this.m_vCrls;
  }

  /**
   * <p>
   * ArrayList型証明書リストを返す。
   * </p>
   * 
   * @return ArrayList型証明書リスト
   */
  private ArrayList<Certificate> getCerts() {
    return this.m_vCerts;
  }

  /**
   * <p>
   * ArrayList型証明書リストを設定する。
   * </p>
   * 
   * @param certs 設定するArrayList型証明書リスト
   */
  private void setCerts(final ArrayList<Certificate> certs) {
    this.m_vCerts = certs;
  }

  /**
   * <p>
   * ArrayList型CRLリストを設定する。
   * </p>
   * 
   * @param crls 設定するArrayList型CRLリスト
   */
  private void setCrls(final ArrayList<CRL> crls) {
    this.m_vCrls = crls;
  }

  /**
   * <p>
   * 本クラスの証明書及びCRL情報が空であるかどうかを判定する。
   * {@link #isCertsEmpty()}と{@link #isCRLsEmpty()}を利用して、両方とも空の場合のみtrue、<br />
   * その他の場合はfalseである。
   * </p>
   * 
   * @return true:空<br />
   * false:空ではない
   */
  public boolean isEmpty() {
    // True only when both lists are empty; one certificate and no CRLs gives false.
    if (this.isCertsEmpty() && this.isCRLsEmpty()) {
      return true;
    }
    return false;
  }

  /**
   * <p>
   * 本クラスの証明書情報が空であるかどうかを判定する。
   * </p>
   * 
   * @return true:空<br />
   * false:空ではない
   */
  public boolean isCertsEmpty() {
    // Equivalent to an isEmpty test, since a list size is never negative.
    if (this.getCerts().size() <= 0) {
      return true;
    }

    return false;
  }

  /**
   * <p>
   * 本クラスのCRL情報が空であるかどうかを判定する。
   * </p>
   * 
   * @return true:空<br />
   * false:空ではない
   */
  public boolean isCRLsEmpty() {
    if (this.getCrls().size() <= 0) {
      return true;
    }

    return false;
  }
}
