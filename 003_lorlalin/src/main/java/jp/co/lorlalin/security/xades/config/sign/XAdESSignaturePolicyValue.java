/*
 * Carries the signature policy document either as raw bytes or as a file, storing a type code and
 * a value through the inherited type-and-value base. Each constructor pairs its own code with the
 * matching value.
 */
package jp.co.lorlalin.security.xades.config.sign;

import java.io.File;

import jp.co.lorlalin.security.xades.sign.ondemand.XAdESSignOnDemandException;

public final class XAdESSignaturePolicyValue
extends AbstractXAdESSignElementTypeAndValue
implements XAdESSignConfigurationBase
{
    public final static int TYPE_BINARY = 1;

    public final static int TYPE_FILEPATH = 2;

    public XAdESSignaturePolicyValue(final byte[] bPolicyData)
    {
        super(TYPE_BINARY, bPolicyData);
    }
    
    public XAdESSignaturePolicyValue(final File oPolicyFilePath)
    {
        super(TYPE_FILEPATH, oPolicyFilePath);
    }

    
    public void validate() throws XAdESSignOnDemandException
    {
        super.validate();
        // instanceof is false for null, so a null byte array or file fails this check even though
        // the type code matches.
        check((getType() == TYPE_BINARY && getValue() instanceof byte[])||
                (getType() == TYPE_FILEPATH && getValue() instanceof File), 
                "署名ポリシのタイプと値の型が不一致");
    }
    
    public byte[] getValueOfBinary()
    {
        if (getType() != TYPE_BINARY)
            return null;
        return (byte[])getValue();
    }


    public File getValueOfFile()
    {
        if (getType() != TYPE_FILEPATH)
            return null;
        return (File)getValue();
    }


}
