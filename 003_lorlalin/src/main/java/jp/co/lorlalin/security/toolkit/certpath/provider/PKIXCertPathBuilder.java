/*
 * Implements the CertPathBuilder engine for PKIX parameters by handing each build to a new
 * PKIXCertPathBuilderEx. Every instance holds one validator and one PKIXCertPathBuilderCaches,
 * both fixed at construction, and passes them to each helper it creates. engineBuild checks the
 * parameter types, initialises the helper and returns only the first result from getNext.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import java.security.InvalidAlgorithmParameterException;
import java.security.cert.CertPathBuilderException;
import java.security.cert.CertPathBuilderResult;
import java.security.cert.CertPathBuilderSpi;
import java.security.cert.CertPathParameters;
import java.security.cert.CertPathValidatorSpi;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.X509CertSelector;

import jp.co.lorlalin.security.toolkit.util.logging.Logger;

/**
 * 証明書パスを構築するクラス。
 * 
 * 本クラスは {@link java.security.cert.CertPathBuilderSpi} の拡張クラスです。
 * 
 * @see        java.security.cert.CertPathBuilder
 */
public class PKIXCertPathBuilder extends CertPathBuilderSpi
{
    
    private static final Logger fLogger =
        Logger.getLogger("jp.co.mitshbishielectric.security.toolkit.certpath.builder");

    private static final String CLASS_NAME = "PKIXCertPathBuilder";
    
    /**
     * 証明書検証クラス
     */
    private CertPathValidatorSpi fValidatorSpi;
    
    /**
     * 各種キャッシュ
     */
    private PKIXCertPathBuilderCaches fBuilderCaches;

    
    /**
     * 既定の証明書検証クラスを利用するコンストラクタ
     */
    public PKIXCertPathBuilder()
    {
    	String method = "PKIXCertPathBuilder()";
        fLogger.entering(CLASS_NAME, method);

        //    デフォルトコンストラクタで自クラスを明示的に渡す
        fValidatorSpi = new PKIXCertPathValidator(this);
    	
        fBuilderCaches = new PKIXCertPathBuilderCaches();
        
        fLogger.exiting(CLASS_NAME, method);
    }
    
    /**
     * 証明書検証クラスを引数で指定するコンストラクタ
     * 
     * @param    inValidatorSpi    証明書検証クラス
     */
    public PKIXCertPathBuilder(CertPathValidatorSpi inValidatorSpi)
    {
    	String method = "PKIXCertPathBuilder(CertPathValidatorSpi)";
        fLogger.entering(CLASS_NAME, method, inValidatorSpi);
        
        //    引数のnullチェック
        if (inValidatorSpi == null) {
        	NullPointerException exp =
                new NullPointerException("Null validator spi");
        	        	
        	fLogger.throwing(CLASS_NAME, method, exp);
            throw exp;
        }
        
        fValidatorSpi = inValidatorSpi;
    	
        fBuilderCaches = new PKIXCertPathBuilderCaches();
        
        fLogger.exiting(CLASS_NAME, method);
    }
    
    /**
     * 証明書パスを構築してその結果を返す
     * 
     * @return                        最初に構築された証明書パスの構築結果
     * @param    inParams            証明書パス構築時に用いるパラメータ
     * @exception    CertPathBuilderException
     *                              証明書パスの構築に失敗した場合
     * @exception    InvalidAlgorithmParameterException
     *                              構築に与えられたパラメータが不正である場合
     */
    public CertPathBuilderResult engineBuild(CertPathParameters inParams) 
            throws CertPathBuilderException, InvalidAlgorithmParameterException
    {
    	String method = "engineBuild(CertPathParameters)";
        fLogger.entering(CLASS_NAME, method, inParams);

        //    PKIXCertPathBuilderExインスタンスの初期化
        PKIXCertPathBuilderEx pkixCertPathBuilderEx =
            new PKIXCertPathBuilderEx (
                fBuilderCaches.getPKIXCertPathBuilderExCache(),
                fValidatorSpi);
        
        //    引数のパラメータのチェック
        //    PKIXBuilderParametersでない場合はInvalidAlgorithmParameterExceptionを投げる
        if (inParams instanceof PKIXBuilderParameters == false) {
        	InvalidAlgorithmParameterException exp =
                new InvalidAlgorithmParameterException(
                    "params must be PKIXBuilderParameters");

        	fLogger.throwing(CLASS_NAME, method, exp);
            throw exp;
        }
        
        //    終端証明書の制約はX509CertSelectorのみ受け付ける
        if(((PKIXBuilderParameters)inParams).getTargetCertConstraints() != null &&
            ((PKIXBuilderParameters)inParams).getTargetCertConstraints() instanceof X509CertSelector == false) {
            InvalidAlgorithmParameterException exp =
                new InvalidAlgorithmParameterException(
                    "target constraints must be X509CertSelector");

            fLogger.throwing(CLASS_NAME, method, exp);
            throw exp;
        }
        
        //    PKIXCertPathBuilderExの初期化
        pkixCertPathBuilderEx.init((PKIXBuilderParameters)inParams);
        
        //    最初に構築した証明書パスを返す
        CertPathBuilderResult certPathBuilderResult =
            pkixCertPathBuilderEx.getNext();
        
        fLogger.exiting(CLASS_NAME, method, certPathBuilderResult);
        return certPathBuilderResult;
    }
}
