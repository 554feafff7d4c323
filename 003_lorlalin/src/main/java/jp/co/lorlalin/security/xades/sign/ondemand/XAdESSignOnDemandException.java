/*
 * Reports a failure in on-demand XML signature generation; it adds no state to XAdESException, and
 * the signer attaches the underlying cause with initCause.
 */
package jp.co.lorlalin.security.xades.sign.ondemand;

import jp.co.lorlalin.security.xades.XAdESException;

/**
 * The on-demand signature generation Exception
 */
public class XAdESSignOnDemandException extends XAdESException {

    private static final long serialVersionUID = 201302041550000L;

    /**
     * Constructor
     *
     * @param sErrMsg error message
     */
    public XAdESSignOnDemandException(String sErrMsg) {
        super(sErrMsg);
    }
}
