/*
 * Cache key for signature checks, built from a list of exactly three elements. Element 0 is a
 * public key or a certificate, element 1 is an optional algorithm name string, and element 2 is a
 * certificate. The constructor checks this shape and these types, then copies the elements into
 * its own list. equals matches two keys when elements 0 and 2 are the same objects by reference
 * and the names are equal ignoring case, or both null. getObjects returns a fresh copy of the
 * list.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import java.security.PublicKey;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;

import jp.co.lorlalin.security.toolkit.util.logging.Logger;

/**
 * 署名検証をキャッシュするキークラス
 */
public class CertPathCacheSignatureCheckerKey
implements CertPathCacheKey {
	/**
	 * ロガー
	 */
	private static final Logger fLogger =
		Logger.getLogger("jp.co.mitshbishielectric.security.toolkit.certpath");

	/**
	 * ロガーに設定するクラス名
	 */
	private static final String CLASS_NAME =
		"CertPathCacheSignatureCheckerKey";
	
	/**
	 * 公開鍵または証明書、署名アルゴリズム名、証明書のリスト
	 */
	private List fObjects;

	/**
	 * コンストラクタ
	 * 
	 * @param inObjects リスト
	 */
	public CertPathCacheSignatureCheckerKey(List inObjects) {
		String method = "CertPathCacheSignatureCheckerKey(List)";
		fLogger.entering(CLASS_NAME, method, inObjects);
		Object obj;
		int size;
		
		//-- (1)パラメータチェック
        //-- (1-1)非null
		if (inObjects == null) {
			NullPointerException exp =
				new NullPointerException("Null List(param:inObjects)");
			fLogger.throwing(CLASS_NAME, method, exp);
			throw exp;
		}

        //-- (1-2)絶対数
        if (inObjects.size() != 3) {
            // The size must be exactly three; a list of two or four elements throws.
            IllegalArgumentException exp =
                new IllegalArgumentException(
                    "Illegal size of element of List(param:inObjects)");
            fLogger.throwing(CLASS_NAME, method, exp);
            throw exp;
        }
        
        //-- (1-3)要素の型
        obj = inObjects.get(0);
        // A null first element fails both instanceof tests and is rejected.
        if (!((obj instanceof PublicKey)
                || (obj instanceof Certificate))) {
            IllegalArgumentException exp =
                new IllegalArgumentException(
                    "Illegal value of first element of List(param:inObjects)");
            fLogger.throwing(CLASS_NAME, method, exp);
            throw exp;
        }
        
        obj = inObjects.get(1);
        // Null is allowed in the second slot, meaning no name is given. equals matches it only
        // with another null.
        if (obj != null) {
        	if (!(obj instanceof String)) {
        		IllegalArgumentException exp =
        			new IllegalArgumentException(
        				"Illegal value of second element of List(param:inObjects)");
        		fLogger.throwing(CLASS_NAME, method, exp);
        		throw exp;
        	}
        }
        
        // The third element must be a non-null Certificate.
        if (!(inObjects.get(2) instanceof Certificate)) {
        	IllegalArgumentException exp =
        		new IllegalArgumentException(
        			"Illegal value of third element of List(param:inObjects)");
        	fLogger.throwing(CLASS_NAME, method, exp);
        	throw exp;
        }
               

        //-- (2)fObjects
        size = 3;
        // Three is fixed here because the size check above has already passed.
        fObjects = new ArrayList(size);
        for (int i = 0; i < size; i++) {
            fObjects.add(i, inObjects.get(i));
        }
        
		fLogger.exiting(CLASS_NAME, method);
	}

	/**
	 * 自インスタンスと指定されたキーの内容を比較
	 * 
	 * @param inKey 比較対象のキー
	 * @return true：同じ、false：異なる
	 */
	@Override
	public boolean equals(CertPathCacheKey inKey) {
		String method = "equals(CertPathCacheKey)";
		fLogger.entering(CLASS_NAME, method, inKey);
		CertPathCacheSignatureCheckerKey key;
		List objects;
		boolean retValue = true;
		
		//-- (1)パラメータチェック
		if (inKey == null) {
			NullPointerException exp =
				new NullPointerException("Null CertPathCacheKey(param:inKey)");
			fLogger.throwing(CLASS_NAME, method, exp);
			throw exp;
		}

		if (!(inKey instanceof CertPathCacheSignatureCheckerKey)) {
			IllegalArgumentException exp =
				new IllegalArgumentException(
					"Illegal CertPathCacheKey(param:inKey)");
			fLogger.throwing(CLASS_NAME, method, exp);
			throw exp;
		}
		
		key = (CertPathCacheSignatureCheckerKey) inKey;
		
		//--(3)比較
		//-- (3-1)要素数が正しい
		objects = key.fObjects;
		// Every instance is built through the constructor, which requires three elements. This
		// check therefore throws only if fObjects no longer has three.
		if (objects.size() != 3) {
			IllegalArgumentException exp =
				new IllegalArgumentException(
					"Internal Error:Illegal CertPathCacheKey(param:inKey)");
				fLogger.throwing(CLASS_NAME, method, exp);
				throw exp;
		}
		
		//-- (3-2)同じオブジェクト
		if (objects.get(0) != this.fObjects.get(0)) {
			retValue = false;
		} else if (objects.get(2) != this.fObjects.get(2)) {
			retValue = false;
		} else {
			String sigName1 = null;
			String sigName2 = null;
			
			sigName1 = (String) objects.get(1);
			sigName2 = (String) this.fObjects.get(1);
			
			 // retValue is already true, so matching names fall through without a change. For
			 // example, "SHA256withRSA" and "sha256withrsa" match through equalsIgnoreCase.
			 if (sigName1 == null && sigName2 == null) {
			    retValue = true;
			 } else if (sigName1 == null || sigName2 == null) {
				   retValue = false;
			 } else if (sigName1.equalsIgnoreCase(sigName2) == false) {
				   retValue = false;
			 }
		}

		fLogger.exiting(CLASS_NAME, method, new Boolean(retValue));
		return retValue;
	}
	
	/**
	 * 
	 * @return 保持しているオブジェクトのリストの複製
	 */
	public List getObjects() {
		String method = "getObjects()";
		fLogger.entering(CLASS_NAME, method);
		List retList = null;
		int size = 0;
		
		size = fObjects.size();
		// A new list on every call, holding the same three element objects, so callers cannot
		// change fObjects.
		retList = new ArrayList(size);
		for (int i = 0; i < size; i++) {
			retList.add(i,fObjects.get(i));
		}
		fLogger.exiting(CLASS_NAME, method,retList);
		return retList; 
	}
}
