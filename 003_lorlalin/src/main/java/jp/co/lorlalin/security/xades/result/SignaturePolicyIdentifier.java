package jp.co.lorlalin.security.xades.result;

import java.io.Serializable;

import jp.co.lorlalin.security.xades.XAdESParameterException;

/**
 * [Sign/Verify]XAdES署名検証アプリコンポーネント.
 * 署名ポリシの情報を表すインターフェイス．
 */
public interface SignaturePolicyIdentifier extends Serializable{
	
	/**
	 * 文書参照の数を取得する．
	 * @return 文書参照の数
	 */
	public int countDocumentationReference();
	
	/**
	 * 署名ポリシの記述を取得する．
	 * 
	 * @return 署名ポリシの記述
	 */
	public String getDescription();
	
	/**
	 * 文書参照を取得する．
	 * 
	 * @param nIndex リストのインデックス
	 * @return 文書参照
	 * @throws XAdESParameterException パラメータが不正な場合
	 */
	public String getDocumentationReference(int nIndex)throws XAdESParameterException;
	
	/**
	 * ハッシュ値のハッシュアルゴリズムを表すOIDを取得する
	 * 
	 * @return ハッシュ値のハッシュアルゴリズムを表すOID
	 */
	public String getHashAlgorithmOID();
	
	/**
	 *　ハッシュ値を取得する
	 * 
	 * @return ハッシュ値
	 */
	public byte[] getHashValue();
	
	/**
	 * 署名ポリシの識別子を取得する．
	 * 
	 * @return 署名ポリシの識別子
	 */
	public String getIdentifier();
	
	/**
	 * 署名ポリシ参照署名属性の値が記述されているかを表す
	 * 
	 * @return trueの場合：値が記述されている
	 *         falseの場合：値が記述されていない
	 */
	public boolean isImplied();
}
