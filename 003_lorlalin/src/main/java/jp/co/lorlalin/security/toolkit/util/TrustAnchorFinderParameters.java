/*
 * Carries the options for a trust anchor search. These are a private copy of the TrustAnchor set,
 * two switches for issuer comparison and signature verification (both true by default) and an
 * optional signature provider name. The constructor validates and copies the set, and
 * getTrustAnchors exposes it read-only. The remaining methods are plain logged accessors with no
 * checks, so any boolean or provider string, including null, is accepted.
 */
package jp.co.lorlalin.security.toolkit.util;

import java.security.cert.TrustAnchor;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import jp.co.lorlalin.security.toolkit.util.logging.Logger;

public class TrustAnchorFinderParameters {

  private static final String CLASS_NAME
                                       = "TrustAnchorFinderParameters";


  private static final Logger fLogger
                         = Logger.getLogger("jp.co.lorlalin.security.toolkit.certpath");

  private Set fTrustAnchors;
  private boolean fIsIssuerCompared = true;
  private boolean fIsSignatureVerified = true;
  /**
   * Null until set, meaning no provider is named.
   */
  private String fSigProvider;

  public TrustAnchorFinderParameters(Set inTrustAnchors) {

    final String METHOD_NAME = "TrustAnchorFinderParameters";
    fLogger.entering(CLASS_NAME, METHOD_NAME, inTrustAnchors);

    if (null == inTrustAnchors) {

      NullPointerException e
        = new NullPointerException("Null Set(param:inTrustAnchors)");

      fLogger.throwing(CLASS_NAME, METHOD_NAME, e);

      throw e;
    }

    // Copying into a new HashSet keeps later changes to the caller's set from affecting these
    // parameters, and equal anchors collapse to one. An empty set is accepted. A null element
    // fails the instanceof test and raises IllegalArgumentException like any other
    // non-TrustAnchor, aborting construction.
    fTrustAnchors = new HashSet();

    Iterator iter = inTrustAnchors.iterator();
    while (iter.hasNext()) {

      Object element = iter.next();

      if (!(element instanceof TrustAnchor)) {

        IllegalArgumentException e
          = new IllegalArgumentException("Illegal TrustAnchor in Set(param:inTrustAnchors)");

        fLogger.throwing(CLASS_NAME, METHOD_NAME, e);

        throw e;
      }

      fTrustAnchors.add(element);
    }

    fLogger.exiting(CLASS_NAME, METHOD_NAME);
  }

  public Set getTrustAnchors() {

    final String METHOD_NAME = "getTrustAnchors";
    fLogger.entering(CLASS_NAME, METHOD_NAME);

    // A read-only view rather than a copy: callers can't modify it, but it always reflects the
    // internal set.
    Set result = Collections.unmodifiableSet(fTrustAnchors);

    fLogger.exiting(CLASS_NAME, METHOD_NAME, result);

    return result;
  }

  public void setIssuerCompared(boolean inVal) {

    final String METHOD_NAME = "setIssuerCompared";
    fLogger.entering(CLASS_NAME, METHOD_NAME, new Boolean(inVal));

    fIsIssuerCompared = inVal;

    fLogger.exiting(CLASS_NAME, METHOD_NAME);
  }

  public boolean isIssuerCompared() {

    final String METHOD_NAME = "isIssuerCompared";
    fLogger.entering(CLASS_NAME, METHOD_NAME);

    fLogger.exiting(CLASS_NAME, METHOD_NAME, new Boolean(fIsIssuerCompared));

    return fIsIssuerCompared;
  }

  public void setSignatureVerified(boolean inVal) {

    final String METHOD_NAME = "setSignatureVerified";
    fLogger.entering(CLASS_NAME, METHOD_NAME, new Boolean(inVal));

    fIsSignatureVerified = inVal;

    fLogger.exiting(CLASS_NAME, METHOD_NAME);
  }

  public boolean isSignatureVerified() {

    final String METHOD_NAME = "isSignatureVerified";
    fLogger.entering(CLASS_NAME, METHOD_NAME);

    fLogger.exiting(CLASS_NAME, METHOD_NAME, new Boolean(fIsSignatureVerified));

    return fIsSignatureVerified;
  }

  public void setSigProvider(String inSigProvider) {

    final String METHOD_NAME = "setSigProvider";
    fLogger.entering(CLASS_NAME, METHOD_NAME, inSigProvider);

    fSigProvider = inSigProvider;

    fLogger.exiting(CLASS_NAME, METHOD_NAME);
  }

  public String getSigProvider() {

    final String METHOD_NAME = "getSigProvider";
    fLogger.entering(CLASS_NAME, METHOD_NAME);

    fLogger.exiting(CLASS_NAME, METHOD_NAME, fSigProvider);

    return fSigProvider;
  }
}
