/*
 * Identifies a signature policy by reusing the object identifier settings unchanged; validate adds
 * no rule of its own and runs only the inherited identifier, type-code and reference checks.
 */
package jp.co.lorlalin.security.xades.config.sign;

import jp.co.lorlalin.security.xades.sign.ondemand.XAdESSignOnDemandException;

public final class XAdESSigPolicyIdConfiguration
extends XAdESObjectIdentifierConfiguration
implements XAdESSignConfigurationBase
{

    public XAdESSigPolicyIdConfiguration(String sIdentifier, int nType)
    {
        super(sIdentifier, nType);
    }

    public void validate() throws XAdESSignOnDemandException
    {
        super.validate();
    }

}
