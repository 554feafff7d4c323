/*
 * Declares a generation result: an overall generation code added to AbstractResult's values, plus
 * per-signer results that can be looked up and counted by status, and those lookups may throw
 * CAdESParameterException.
 */
package jp.co.lorlalin.security.cades.result;

import java.io.Serializable;

import jp.co.lorlalin.security.cades.CAdESParameterException;

/**
 * GenerateResult クラスへの振る舞いを定義するインタフェース
 *
 */
public interface GenerateResult extends AbstractResult, Serializable {

    int getAllGenerateResult();

    SignerInfoGenerateResult getSignerInfoGenerateResult();

    SignerInfoGenerateResult[] findResultArrayByStatus(int nStatus) throws CAdESParameterException;

    int countResultArrayByStatus(int nStatus) throws CAdESParameterException;
}
