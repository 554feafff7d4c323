/*
 * Checked security exception raised by the trust anchor finder for name-conversion, algorithm,
 * provider and encoding failures.
 */
package jp.co.lorlalin.security.toolkit.util;

import java.security.GeneralSecurityException;

public class TrustAnchorFinderException extends GeneralSecurityException {

  public TrustAnchorFinderException() {
    super();
  }

  public TrustAnchorFinderException(String inMessage) {
    super(inMessage);
  }
}
