/*
 * Represents a counter signature by overriding two inherited hooks: it builds no archive
 * time-stamp list from the parsed signature, and its archive time-stamp check rejects any
 * ArchiveTimeStamp instead of reporting one. An instance is either created empty or filled at
 * construction by passing an XMLSignature to the inherited setSignature, so parse and validation
 * errors surface from the constructor.
 */
package jp.co.lorlalin.security.xades.validate;

import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.xades.XAdESParameterException;
import jp.co.lorlalin.security.xades.XAdESValidateException;
import jp.co.lorlalin.security.xades.log.XAdESLogManager;
import jp.co.lorlalin.xml.security.sig.XMLSignature;
import jp.co.lorlalin.xml.security.xades.container.XMLUnsignedSignatureProperties;

/**
 * CounterSignatureを表します。
 */
public class XAdESCounterSignature extends AbstractXAdESSignature
{

    /** ArchiveTimeStampが存在している例外メッセージ */
    private static final String IAT_WI_ATS = "CounterSignatureにArchiveTimeStampが存在しています";

    /**
     * デフォルトコンストラクタ
     */
    public XAdESCounterSignature()
    {
        super();
    }

    /**
     * 指定されたXMLSignatureからCounterSignatureを生成します。
     * @param oXMLSignature <code>XMLSignature</code>
     * @throws XAdESParameterException setSignatureからの例外を再送します。
     * @throws XAdESValidateException setSignatureからの例外を再送します。
     */
    public XAdESCounterSignature( XMLSignature oXMLSignature ) throws XAdESParameterException, XAdESValidateException
    {
        super();
        // Parsing happens during construction, so a null or invalid signature throws here and no
        // object is returned.
        setSignature( oXMLSignature );
    }

    /**
     * CounterSignatureはArchiveTimeStampListを持たないため何もしません。
     * @see jp.co.lorlalin.security.xades.validate.AbstractXAdESSignature#setArchiveTimeStampListFromSignature()
     */
    @Override
    protected final void setArchiveTimeStampListFromSignature() throws XAdESParameterException
    {
        //自形式はArchiveTimeStampListを持たないので何もしません。
    }

    /**
     * ArchiveTimeStampが含まれているかどうかを検証します。
     * ArchiveTimeStampが存在する場合は例外を返します。
     * @return 常にfalse。
     * @throws XAdESValidateException CounterSignatureにArchiveTimeStampが含まれている場合
     * @throws XAdESParameterException getUnsignedSignaturePropertiesからの例外を再送します。
     */
    @Override
    public final boolean isArchiveTimeStamp() throws XAdESValidateException, XAdESParameterException
    {
        Logger oLogger = XAdESLogManager.getLogger();

        XMLUnsignedSignatureProperties oUnsignedSignatureProperties = null;
        oUnsignedSignatureProperties = getUnsignedSignatureProperties();
        // Without unsigned signature properties there can be no ArchiveTimeStamp, so the check
        // passes with false.
        if( oUnsignedSignatureProperties == null ) return false;

        // Any count other than zero, even one ArchiveTimeStamp, is an error for a counter
        // signature; the exception is logged at SEVERE before being thrown, so the log keeps the
        // stack trace.
        if( getUnsignedSignatureProperties().getArchiveTimeStampLength() != 0 )
        {
            XAdESValidateException e = new XAdESValidateException( XAdESCounterSignature.IAT_WI_ATS );
            oLogger.log( Level.SEVERE, XAdESCounterSignature.IAT_WI_ATS, e );
            throw e;
        }
        // Every normal path returns false, so callers learn of an ArchiveTimeStamp only through
        // the exception.
        return false;
    }

    /* デバッグ用。ToStringメソッド
     * @see java.lang.Object#toString()
     */
    @Override
    public final String toString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append( "[XAdESCounterSignature:" );
        // Wraps the inherited text in a labelled bracket and ends with a newline so nested output
        // stays readable.
        buffer.append( super.toString() );
        buffer.append( "]" );
        buffer.append( "\n" );
        return buffer.toString();
    }
}
