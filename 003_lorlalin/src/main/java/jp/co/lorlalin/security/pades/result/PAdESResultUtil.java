/*
 * Folds the outcomes of the individual verifications into one overall verdict, and picks the
 * EarliestInvalidationDate for CAdES and XAdES results. setupAllVerifyResult passes the CAdES,
 * XAdES and document timestamp lists through the checkStatus overloads. These share one three-slot
 * flag array (success, failure, warning), and the resulting flag combination is then mapped onto
 * RESULT_SUCCESS, RESULT_FAILURE or RESULT_WARNING. The setupEarliestInvalidationDate overloads
 * prefer the date from the newest usable document timestamp found by getValidLatestDTS, and
 * otherwise read the first underlying verify result. Every rejected input is logged at SEVERE and
 * thrown as PAdESParameterException.
 */
package jp.co.lorlalin.security.pades.result;

import java.util.Calendar;
import java.util.logging.Level;

import jp.co.melco.tslib.VerifyResult;
import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.pades.PAdESParameterException;
import jp.co.lorlalin.security.pades.log.PAdESLogManager;
import jp.co.lorlalin.security.pades.util.PAdESUtil;
import jp.co.lorlalin.security.xades.XAdESParameterException;

/**
 * 署名検証結果の設定サポートユーティリティ.
 */
public final class PAdESResultUtil {
  /**
   * 全体検証結果を設定する.
   * 
   * <p>
   * CAdES拡張・XAdES拡張の検証結果のステータスと、文書タイムスタンプ検証結果のResultから、以下のように設定する。
   * <ul>
   * <li>成功が存在し、失敗と警告が存在しない場合、AllVerifyResultはPAdESVerifyResult.RESULT_SUCCESSとなる</li>
   * <li>失敗が存在し、成功と警告が存在しない場合、AllVerifyResultはPAdESVerifyResult.RESULT_FAILUREとなる</li>
   * <li>上記の条件に当てはまらない場合(検証結果が存在しない場合を含む)、AllVerifyResultはPAdESVerifyResult.RESULT_WARNINGとなる</li>
   * </ul>
   * 
   * @param oVR PAdESVerifyResultImpl
   * @throws PAdESParameterException 内部で解釈することのできないステータスまたは結果を持つ検証結果を渡した場合、その他内部での例外発生時
   */
  public static final void setupAllVerifyResult(PAdESVerifyResultImpl oVR) throws PAdESParameterException {
    // A null container is ignored, and its AllVerifyResult keeps whatever value it already had.
    if (oVR == null) return;
    // 成功, 失敗, 警告の有無
    int nBoolArraySize = 3;
    // Index 0 is success, 1 is failure and 2 is warning. Flags only ever change from false to
    // true, so the three checkStatus calls accumulate over all lists.
    boolean[] fOkNgWarn = new boolean[nBoolArraySize];
    // CAdES拡張
    checkStatus(oVR.getPAdESCAdESVerifyResults(), fOkNgWarn);
    // XAdES拡張
    checkStatus(oVR.getPAdESXAdESVerifyResults(), fOkNgWarn);
    // DTS
    checkStatus(oVR.getPAdESDTSVerifyResults(), fOkNgWarn);
    // Traced cases: only successes gives SUCCESS; one success plus one failure gives WARNING; no
    // results at all leaves every flag false and also gives WARNING, not SUCCESS.
    if (fOkNgWarn[0] && !fOkNgWarn[1] && !fOkNgWarn[2]) {
      // 成功のみのときだけ成功
      oVR.setAllVerifyResult(PAdESVerifyResult.RESULT_SUCCESS);
    } else if (!fOkNgWarn[0] && fOkNgWarn[1] && !fOkNgWarn[2]) {
      // 失敗のみのときだけ失敗
      oVR.setAllVerifyResult(PAdESVerifyResult.RESULT_FAILURE);
    } else {
      // それ以外は警告
      oVR.setAllVerifyResult(PAdESVerifyResult.RESULT_WARNING);
    }
  }

  /**
   * Status 0 sets slot 0, 3 sets slot 1 and 2 sets slot 2. Each element must be an
   * AbstractPAdESCXVerifyResult for the cast to succeed. The first unknown status throws with
   * flags partly set, so the caller never assigns an overall result.
   */
  private static final void checkStatus(AbstractPAdESEntities<?> oCXVRs, boolean[] fSuccessFailureWarning) throws PAdESParameterException {
    if (oCXVRs != null) {
      int nSize = oCXVRs.size();
      for (int i = 0; i < nSize; i++) {
        int nStatus = ((AbstractPAdESCXVerifyResult)oCXVRs.get(i)).getStatus();
        if (nStatus == AbstractPAdESCXVerifyResult.STATUS_SUCCESS) {
          // 成功
          fSuccessFailureWarning[0] = true;
        } else if (nStatus == AbstractPAdESCXVerifyResult.STATUS_FAILURE) {
          // 失敗
          fSuccessFailureWarning[1] = true;
        } else if (nStatus == AbstractPAdESCXVerifyResult.STATUS_WARNING) {
          // 警告
          fSuccessFailureWarning[2] = true;
        } else {
          PAdESParameterException e = new PAdESParameterException(new StringBuilder("Unsupported Status: 0x").append(Integer.toHexString(nStatus)).toString());
          PAdESLogManager.getLogger().log(Level.SEVERE, "Fail to setup AllVerifyResult", e);
          throw e;
        }
      }
    }
  }

  /**
   * Document timestamp results use their own codes: VerifyResult.SUCCESS goes to the success slot, FAILURE to the
   * failure slot and WARNING to the warning slot. Any other value, for example 0x30000000,
   * throws "Unsupported Result: 0x30000000".
   */
  private static final void checkStatus(PAdESDTSVerifyResults oDVRs, boolean[] fSuccessFailureWarning) throws PAdESParameterException {
    if (oDVRs != null) {
      int nSize = oDVRs.size();
      for (int i = 0; i < nSize; i++) {
        int nResult = oDVRs.get(i).getResult();
        if (nResult == VerifyResult.SUCCESS) {
          fSuccessFailureWarning[0] = true;
        } else if (nResult == VerifyResult.FAILURE) {
          fSuccessFailureWarning[1] = true;
        } else if (nResult == VerifyResult.WARNING) {
          fSuccessFailureWarning[2] = true;
        } else {
          PAdESParameterException e = new PAdESParameterException(new StringBuilder("Unsupported Result: 0x").append(Integer.toHexString(nResult)).toString());
          PAdESLogManager.getLogger().log(Level.SEVERE, "Fail to setup AllVerifyResult", e);
          throw e;
        }
      }
    }
  }

  /**
   * CAdESのPAdESCAdESVerifyResultImplのEarliestInvalidationDateを設定する.
   * 
   * <p>
   * 以下の値を設定する。
   * <ul>
   * <li>文書タイムスタンプが存在する場合、有効なタイムスタンプトークンの中で
   * 最新のものに含まれるEarliestInvalidationDateの値</li>
   * <li>文書タイムスタンプが存在しない場合、またはそこから値を取得できない場合、
   * CAdESVerifyResultImplのEarliestInvalidationDateの値</li>
   * </ul>
   * 
   * @param oCVR 検証済みのPAdESCAdESVerifyResultImpl
   * @throws PAdESParameterException 持つべき値を持っていないPAdESCAdESVerifyResultImplを渡した場合、その他内部での例外発生時
   */
  public static final void setupEarliestInvalidationDate(PAdESCAdESVerifyResultImpl oCVR) throws PAdESParameterException {
    if (oCVR != null) {
      // 失敗以外の場合のみ設定
      if (oCVR.getStatus() != AbstractPAdESCXVerifyResult.STATUS_FAILURE) {
        try {
          Calendar oEarlyCal = null;
          PAdESDTSGenerations oDGens = oCVR.getPAdESDTSGenerations();
          // DTSが存在すればそちらを優先する
          if (oDGens != null) {
            // getEarliestDateFromDTS returns null when no usable timestamp exists or its date is
            // null, and the check below then falls back to the CAdES data.
            oEarlyCal = getEarliestDateFromDTS(oDGens, oCVR.getValidationDate());
          }
          if (oEarlyCal == null) {
            // The fallback always reads index 0 of the CAdES results. A CAdESParameterException
            // raised here is caught below and rethrown wrapped.
            oEarlyCal = oCVR.getCAdESVerifyResults().getVerifyResult(0).getEarliestInvalidationDate();
          }
          // The date is written only when one was found, so an earlier value on the result stays
          // in place otherwise.
          if (!PAdESUtil.isNull(oEarlyCal)) {
            oCVR.setEarliestInvalidationDate(oEarlyCal);
          }
        } catch (CAdESParameterException e) {
          // The original cause is logged at WARNING and the wrapping exception at SEVERE before it
          // is thrown.
          PAdESParameterException ee = new PAdESParameterException("Unexpected error", e);
          PAdESLogManager.getLogger().log(Level.WARNING, "Unexpected error occured", e);
          PAdESLogManager.getLogger().log(Level.SEVERE, "Fail to setup EarliestInvalidationDate", ee);
          throw ee;
        }
      }
    }
  }

  /**
   * XAdESのPAdESXAdESVerifyResultImplのEarliestInvalidationDateを設定する.
   * 
   * <p>
   * 以下の値を設定する。
   * <ul>
   * <li>文書タイムスタンプが存在する場合、有効なタイムスタンプトークンの中で
   * 最新のものに含まれるEarliestInvalidationDateの値</li>
   * <li>文書タイムスタンプが存在しない場合、VerifyResultImplのEarliestInvalidationDateの値</li>
   * </ul>
   * 
   * @param oXVR 検証済みのPAdESXAdESVerifyResultImpl
   * @throws PAdESParameterException 持つべき値を持っていないPAdESXAdESVerifyResultImplを渡した場合、その他内部での例外発生時
   */
  public static final void setupEarliestInvalidationDate(PAdESXAdESVerifyResultImpl oXVR) throws PAdESParameterException {
    if (oXVR != null) {
      // 失敗以外の場合のみ設定
      if (oXVR.getStatus() != AbstractPAdESCXVerifyResult.STATUS_FAILURE) {
        try {
          Calendar oEarlyCal = null;
          PAdESDTSGenerations oDGens = oXVR.getPAdESDTSGenerations();
          // Unlike the CAdES overload, a null date from an existing DTS list is not replaced by
          // the XAdES result's own date.
          if (oDGens != null) {
            oEarlyCal = getEarliestDateFromDTS(oXVR.getPAdESDTSGenerations(), oXVR.getValidationDate());
          } else {
            oEarlyCal = oXVR.getXAdESVerifyResults().getVerifyResult(0).getEarliestInvalidationDate();
          }
          if (!PAdESUtil.isNull(oEarlyCal)) {
            oXVR.setEarliestInvalidationDate(oEarlyCal);
          }
        } catch (XAdESParameterException e) {
          PAdESParameterException ee = new PAdESParameterException("Unexpected error", e);
          PAdESLogManager.getLogger().log(Level.WARNING, "Unexpected error occured", e);
          PAdESLogManager.getLogger().log(Level.SEVERE, "Fail to setup EarliestInvalidationDate", ee);
          throw ee;
        }
      }
    }
  }

  private static final Calendar getEarliestDateFromDTS(PAdESDTSGenerations oDTSGens, Calendar oCurrent) throws PAdESParameterException {
    Calendar oEarlyCal = null;
    // 有効な最新の文書タイムスタンプを1つだけ取得
    PAdESDTSVerifyResult oDVR = getValidLatestDTS(oDTSGens, oCurrent);
    if (oDVR != null) {
      oEarlyCal = oDVR.getEarliestInvalidationDate();
    }
    return oEarlyCal;
  }

  /**
   * 有効な最新の文書タイムスタンプを取得する.
   * 
   * <p>
   * 最後に付与されたものから順に確認し、失敗以外の検証結果のうち最初に見つかったものを返却する。
   * 検証日時が指定の日時と異なるものに行き当たった場合はnullを返却する。
   * 
   * @param oDTSGens 文書タイムスタンプの世代
   * @param oCurrent 検証日時
   * @return PAdESDTSVerifyResult or null
   * @throws PAdESParameterException 持つべき値を持っていないPAdESDTSGenerationsを渡した場合、その他内部での例外発生時
   */
  public static final PAdESDTSVerifyResult getValidLatestDTS(PAdESDTSGenerations oDTSGens, Calendar oCurrent) throws PAdESParameterException {
    if (oDTSGens != null) {
      int nSize = oDTSGens.size();
      // Walks from the highest index down, so the last generation is examined first.
      for (int i = nSize - 1; i >= 0; i--) {
        PAdESDTSVerifyResult oDVR = oDTSGens.get(i).getPAdESDTSVerifyResult();
        // oCurrent must be non-null. The first generation whose validation date differs by even
        // one millisecond ends the search with null rather than being skipped. Example with three
        // generations: the last one fails and the middle one has another date, so the result is
        // null.
        if (oCurrent.getTimeInMillis() != oDVR.getValidationDate().getTimeInMillis()) {
          // 検証日時が異なる
          return null;
        }
        // Only VerifyResult.FAILURE, the code checkStatus counts as failure, is skipped. A result of
        // WARNING is returned just like SUCCESS.
        if (oDVR.getResult() != VerifyResult.FAILURE) {
          // 失敗以外(警告含む)の最新を返す
          return oDVR;
        }
      }
      return null;
    } else {
      return null;
    }
  }

  /**
   * The private constructor prevents instances; every member is static.
   */
  private PAdESResultUtil() {
  }
}
