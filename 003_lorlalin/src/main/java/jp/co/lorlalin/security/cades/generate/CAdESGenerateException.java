/*
 * Exception type for errors raised while generating a CAdES signature; it adds nothing to
 * CAdESException beyond passing the message to its constructor.
 */
package jp.co.lorlalin.security.cades.generate;

import jp.co.lorlalin.security.cades.CAdESException;

/**
 *  CAdES署名生成のEx.
 * <br>
 *  CAdES Exの派生クラス
 */
public class CAdESGenerateException extends CAdESException{
    /**
     * シリアル.
     */
    private static final long serialVersionUID = 3916814786993192104L;

    /**
     *  コンストラクタ.
     * @param sErrMsg : エラーメッセージ
     */
    public CAdESGenerateException(String sErrMsg ){
        super( sErrMsg );
    }
}
