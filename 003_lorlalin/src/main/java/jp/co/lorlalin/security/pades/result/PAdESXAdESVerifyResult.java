package jp.co.lorlalin.security.pades.result;

import java.io.Serializable;

import jp.co.lorlalin.security.xades.result.VerifyResults;

/**
 * 動作: 電子署名に対する検証を行った結果をすべて保持する（XAdES拡張用）. <br>
 * 機能: 電子署名に対する検証を行った結果をすべて保持する.
 * 
 */
public interface PAdESXAdESVerifyResult extends AbstractPAdESCXVerifyResult<VerifyResults>, Serializable {
	/** 失敗理由:AllVerifyResult:FAILUREかつAllVerifyFailureReason:DTS_VERIFY_FAILUREだった場合. */
	int REASON_DTS_VERIFY_FAILURE = 0x00010001;
	/** 失敗理由:AllVerifyResult:FAILUREかつAllVerifyFailureReason:DTS_VERIFY_WARNINGだった場合. */
	int REASON_DTS_VERIFY_WARNING = 0x00010002;
	/** 失敗理由:AllVerifyResult:FAILUREかつAllVerifyFailureReason:XADES_VERIFY_FAILUREだった場合. */
	int REASON_XADES_VERIFY_FAILURE = 0x00030001;
	/** 失敗理由:AllVerifyResult:FAILUREかつAllVerifyFailureReason:XADES_VERIFY_WARNINGだった場合. */
	int REASON_XADES_VERIFY_WARNING = 0x00030002;
	/** 失敗理由:XML-XFAに不正がある場合. */
	int REASON_XMLXFA_INVALID = 0x00050000;
	/** フォーム:XAdES-BES. */
	int FORM_BES = 0;
	/** フォーム:XAdES-EPES. */
	int FORM_EPES = 1;
	/** フォーム:XAdES-T. */
	int FORM_T = 2;
	/** フォーム:LTV. */
	int FORM_LTV = 3;
	/** フォーム:XAdES-A. */
	int FORM_A = 4;

	/**
	 * XAdES結果情報を取得する.
	 * 
	 * @return XAdES結果情報
	 */
	VerifyResults getXAdESVerifyResults();
}
