/*
 * Holds six independent boolean switches that a certification path builder reads to decide which
 * checks to apply while building: basic constraints, key usage, validity, signature, loop
 * detection and memory saving. A new object has every switch false, so nothing is checked until a
 * caller turns a switch on through its setter. Each is-method returns the stored value unchanged.
 * clone produces a field-by-field copy, so a caller can hand out a snapshot that later setter
 * calls on the original do not reach. Every public method logs entry and exit through one static
 * logger whose name is shared with the tree and exception classes.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import jp.co.lorlalin.security.toolkit.util.logging.Logger;

/**
 * 証明パス構築条件。
 * <p>
 * 証明パスを構築する際に適用する検証の内容を表す。
 * このクラスは、 {@link #clone clone} メソッドを使ってオブジェクトを複製する。
 * <p>
 * 実装では、以下の条件を用意している。
 * - 基本制約拡張文の検証
 * - 鍵用途拡張文の検証
 * - 有効期限の検証
 * - 署名の検証
 * - ループ検出
 * - メモリ消費量の抑制
 */

public class CertificationPathConstructionConditions
implements
Cloneable {
	// クラス情報
	private static final Logger fLogger =
		Logger.getLogger("jp.co.lorlalin.security.toolkit.certpath.builder");

	// フィールド:
	private boolean fVerifyingBasicConstraints; // 基本制約拡張文を検証するかどうか (現在はfalse固定)
	private boolean fVerifyingKeyUsage; // 鍵用途拡張文を検証するかどうか (現在はfalse固定)
	private boolean fVerifyingValidity; // 有効期限を検証するかどうか (現在はfalse固定)
	/**
	 * This field and the next two are written only by the constructor and their own setters, and
	 * read only by their is-methods, so each holds whatever was set last.
	 */
	private boolean fVerifyingSignature; // 署名を検証するかどうか
	private boolean fLoopDetectionEnabled; // ループ検出
	private boolean fMemorySavingEnabled; // メモリ消費量を抑えるかどうか


	/**
	 * デフォルトコンストラクタ。
	 * <p>
	 * このコンストラクタは、新しい証明パス構築条件オブジェクトを生成する。(すべての値をデフォルト値に設定する)。
	 */
	public CertificationPathConstructionConditions() {
		// Entry is logged before any field is set. The constructor then leaves every switch false,
		// so a default object asks for no check at all, including signature verification.
		fLogger.entering("CertificationPathConstructionConditions", "CertificationPathConstructionConditions");

		// 基本制約拡張文を検証するかどうか
		fVerifyingBasicConstraints = false; // 今は設定させない
		// 鍵用途拡張文を検証するかどうか
		fVerifyingKeyUsage = false; // 今は設定させない
		// 有効期限を有効とするかどうか
		fVerifyingValidity = false; // 今は設定させない
		// 署名検証をするかどうか
		fVerifyingSignature = false;
		// ループ検出をするかどうか
		fLoopDetectionEnabled = false;
		// メモリ消費量を抑えるかどうか
		fMemorySavingEnabled = false;

		fLogger.exiting("CertificationPathConstructionConditions", "CertificationPathConstructionConditions");
	}


	/**
	 * 基本制約拡張文を検証するかどうかの設定 (現在、未対応)。
	 * @param verifyingBasicConstraints 検証する場合はtrue、しない場合はfalse
	 */
	public void setVerifyingBasicConstraints(boolean verifyingBasicConstraints) {
		fLogger.entering("CertificationPathConstructionConditions", "setVerifyingBasicConstraints",
			new Boolean(verifyingBasicConstraints));

		UnsupportedOperationException excption = new UnsupportedOperationException();
		fLogger.throwing("CertificationPathConstructionConditions", "setVerifyingBasicConstraints", excption);
		throw excption;
	}


	/**
	 * 鍵用途拡張文を検証するかどうかを設定する (現在、未対応)。
	 * @param verifyingKeyUsage 検証する場合はtrue、しない場合はfalse
	 */
	public void setVerifyingKeyUsage(boolean verifyingKeyUsage) {
		fLogger.entering("CertificationPathConstructionConditions", "setVerifyingKeyUsage",
			new Boolean(verifyingKeyUsage));

		UnsupportedOperationException excption = new UnsupportedOperationException();
		fLogger.throwing("CertificationPathConstructionConditions", "setVerifyingKeyUsage", excption);
		throw excption;
	}


	/**
	 * 有効期限を検証するかどうかを設定する (現在、未対応)。
	 * @param verifyingValidity 検証する場合はtrue、しない場合はfalse
	 */
	public void setVerifyingValidity(boolean verifyingValidity) {
		fLogger.entering("CertificationPathConstructionConditions", "setVerifyingValidity",
			new Boolean(verifyingValidity));

		UnsupportedOperationException excption = new UnsupportedOperationException();
		fLogger.throwing("CertificationPathConstructionConditions", "setVerifyingValidity", excption);
		throw excption;
	}


	/**
	 * 署名を検証するかどうかを設定する。
	 * @param verifyingSignature 検証する場合はtrue、しない場合はfalse
	 */
	public void setVerifyingSignature(boolean verifyingSignature) {
		fLogger.entering("CertificationPathConstructionConditions", "setVerifyingSignature",
			new Boolean(verifyingSignature));

		// Stored without validation. A clone made before this call keeps the old value, because
		// clone copies the fields rather than sharing them.
		fVerifyingSignature = verifyingSignature;

		fLogger.exiting("CertificationPathConstructionConditions", "setVerifyingSignature");
	}


	/**
	 * ループ検出の有効/無効を設定する。
	 * @param enabled 有効にする場合はtrue、しない場合はfalse
	 */
	public void setLoopDetectionEnabled(boolean enabled) {
		fLogger.entering("CertificationPathConstructionConditions", "setLoopDetectionEnabled",
			new Boolean(enabled));

		// Only recorded here: this class does no loop detection itself, and the stored flag is
		// simply returned by isLoopDetectionEnabled.
		fLoopDetectionEnabled = enabled;

		fLogger.exiting("CertificationPathConstructionConditions", "setLoopDetectionEnabled");
	}


	/**
	 * メモリ消費量を抑えるように設定する。
	 * @param enabled 有効にする場合はtrue、しない場合はfalse
	 */
	public void setMemorySavingEnabled(boolean enabled) {
		fLogger.entering("CertificationPathConstructionConditions", "setMemorySavingEnabled",
			new Boolean(enabled));

		// As with the other setters, a second call simply overwrites the previous value, and
		// nothing of earlier settings is kept.
		fMemorySavingEnabled = enabled;

		fLogger.exiting("CertificationPathConstructionConditions", "setMemorySavingEnabled");
	}


	/**
	 * 基本制約拡張文を検証するかどうかを調べる (=setVerifyingBasicConstraints()で設定した値)。
	 * @return 検証する場合はtrue、しない場合はfalse
	 */
	public boolean isVerifyingBasicConstraints() {
		fLogger.entering("CertificationPathConstructionConditions", "isVerifyingBasicConstraints");

		// Copied to a local first so that the logged exit value and the returned value come from
		// the same read.
		boolean retVal = fVerifyingBasicConstraints;

		fLogger.exiting("CertificationPathConstructionConditions", "isVerifyingBasicConstraints",
			new Boolean(retVal));

		return retVal;
	}


	/**
	 * 鍵用途拡張文を検証するかどうかを調べる (=setVerifyingKeyUsage()で設定した値)。
	 * @return 検証する場合はtrue、しない場合はfalse
	 */
	public boolean isVerifyingKeyUsage() {
		fLogger.entering("CertificationPathConstructionConditions", "isVerifyingKeyUsage");

		boolean retVal = fVerifyingKeyUsage;

		fLogger.exiting("CertificationPathConstructionConditions", "isVerifyingKeyUsage",
			new Boolean(retVal));

		return retVal;
	}


	/**
	 * 有効期限を検証するかどうかを調べる (=setVerifyingValidity()で設定した値)。
	 * @return 検証する場合はtrue、しない場合はfalse
	 */
	public boolean isVerifyingValidity() {
		fLogger.entering("CertificationPathConstructionConditions", "isVerifyingValidity");

		boolean retVal = fVerifyingValidity;

		fLogger.exiting("CertificationPathConstructionConditions", "isVerifyingValidity",
			new Boolean(retVal));

		return retVal;
	}


	/**
	 * 署名を検証するかどうかを調べる (=setVerifyingSignature()で設定した値)。
	 * @return 検証する場合はtrue、しない場合はfalse
	 */
	public boolean isVerifyingSignature() {
		fLogger.entering("CertificationPathConstructionConditions", "isVerifyingSignature");

		// For example, after setVerifyingSignature(true) this returns true, while a fresh object,
		// or one cloned before that call from a false state, still returns false.
		boolean retVal = fVerifyingSignature;

		fLogger.exiting("CertificationPathConstructionConditions", "isVerifyingSignature",
			new Boolean(retVal));

		return retVal;
	}


	/**
	 * ループ検出の有効/無効を調べる (=setLoopDetectionEnabled()で設定した値)。
	 * @return ループ検出を有効にする場合はtrue、しない場合はfalse
	 */
	public boolean isLoopDetectionEnabled() {
		fLogger.entering("CertificationPathConstructionConditions", "isLoopDetectionEnabled");

		boolean retVal = fLoopDetectionEnabled;

		fLogger.exiting("CertificationPathConstructionConditions", "isLoopDetectionEnabled",
			new Boolean(retVal));

		return retVal;
	}


	/**
	 * メモリ消費量を抑えるかどうかを調べる (=setMemorySavingEnabled()で設定した値)。
	 * @return メモリ消費量を抑える場合はtrue、しない場合はfalse
	 */
	public boolean isMemorySavingEnabled() {
		fLogger.entering("CertificationPathConstructionConditions", "isMemorySavingEnabled");

		boolean retVal = fMemorySavingEnabled;

		fLogger.exiting("CertificationPathConstructionConditions", "isMemorySavingEnabled",
			new Boolean(retVal));

		return retVal;
	}


	/**
	 * 証明パス構築条件オブジェクトの複製を生成する。
	 * @return このオブジェクトの複製（コピー）。
	 */
	@Override
	public Object clone() {
		fLogger.entering("CertificationPathConstructionConditions", "clone");

		try {
			// Object.clone makes a shallow field-by-field copy with the same runtime class, so the
			// cast holds. Because all six fields are primitive booleans, the copy shares nothing
			// with the original.
			CertificationPathConstructionConditions newObject =
				(CertificationPathConstructionConditions)super.clone();

			// フィールドはすべて値なのでそのままコピーされる
			Object retVal = (Object)newObject;

			// The copy is returned typed as Object to keep the Object.clone signature, so callers
			// must cast it back to this class.
			fLogger.exiting("CertificationPathConstructionConditions", "clone", retVal);
			return retVal;

		} catch (CloneNotSupportedException undoneException) {
			// Cloneableを実装しているのでここにくることはない(はず)
			InternalError internalError = new InternalError(undoneException.toString());

			// CloneNotSupportedException is checked. Converting it to the unchecked InternalError
			// lets clone be declared without a throws clause while still failing loudly if this
			// branch ever runs.
			fLogger.throwing("CertificationPathConstructionConditions", "clone", internalError);
			throw internalError;
		}

	}
}
