/*
 * Checked GeneralSecurityException subtype that the construction tree's moveToNext declares for
 * when the cursor cannot advance. Both constructors pass their message straight to the superclass
 * and then only log entry and exit.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import java.security.GeneralSecurityException;

import jp.co.lorlalin.security.toolkit.util.logging.Logger;

/**
 * 証明パス構築ツリー用の例外。
 */
public class CertificationPathConstructionTreeException
extends
GeneralSecurityException {
	private static final Logger fLogger =
		Logger.getLogger("jp.co.lorlalin.security.toolkit.certpath.builder");


	/**
	 * 詳細メッセージなしで例外を作成する。
	 */
	public CertificationPathConstructionTreeException() {
		// The super call must come first, so the entry log is written only after the exception
		// object is built.
		super();

		fLogger.entering("CertificationPathConstructionTreeException", "CertificationPathConstructionTreeException");
		fLogger.exiting("CertificationPathConstructionTreeException", "CertificationPathConstructionTreeException");
	}


	/**
	 * 詳細メッセージ付きで例外を作成する。
	 *
	 * @param string 詳細メッセージ
	 */
	public CertificationPathConstructionTreeException(String string) {
		super(string);

        fLogger.entering("CertificationPathConstructionTreeException", "CertificationPathConstructionTreeException", string);
		fLogger.exiting("CertificationPathConstructionTreeException", "CertificationPathConstructionTreeException");
	}
}
