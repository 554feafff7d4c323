/*
 * Declares the one validate call that every signing configuration class in this package
 * implements.
 */
package jp.co.lorlalin.security.xades.config.sign;

import jp.co.lorlalin.security.xades.sign.ondemand.XAdESSignOnDemandException;

public interface XAdESSignConfigurationBase
{
    void validate() throws XAdESSignOnDemandException;

}
