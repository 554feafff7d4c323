/*
 * Specializes the trust-anchor search so that an X509CRL is the reference object. set checks the
 * state and the argument type, stores the CRL and builds an X501CRLDNComparator from it, then
 * moves to the in-progress state. During findNext the base class's issuer hook converts each
 * anchor's subject to an X500PrincipalEx and asks the comparator whether it equals the CRL's
 * issuer name. The signature hook always throws UnsupportedOperationException, so anchors can be
 * found this way only when the parameters turn signature verification off.
 */
package jp.co.lorlalin.security.toolkit.util;

import java.security.Principal;
import java.security.PublicKey;
import java.security.cert.X509CRL;

import jp.co.lorlalin.security.toolkit.util.logging.Level;
import jp.co.lorlalin.security.toolkit.util.logging.Logger;
import jp.co.lorlalin.security.toolkit.x509.X500PrincipalEx;

public class TrustAnchorFinderCRL extends TrustAnchorFinder {

    private static final Logger fLogger = Logger
            .getLogger("jp.co.lorlalin.security.toolkit.certpath");

    private static final String sourceClass = "TrustAnchorFinderCRL";

    /**
     * Both fields are set together in set and cleared together in clearFields, so the comparator
     * always matches the stored CRL.
     */
    private X509CRL fCRL;
    private X501CRLDNComparator fComparator;

    public TrustAnchorFinderCRL() {
        String sourceMethod = "TrustAnchorFinderCRL";
        fLogger.entering(sourceClass, sourceMethod);

        fLogger.exiting(sourceClass, sourceMethod);
    }

    /**
     * @description  基準となる項目を設定する.<br>
     * @param　 　inCrl  基準となるX509CRLクラスのデータ.<br>
     * @return　　　　　　　　なし.
     * @exception IllegalStateException  初期化されていない.<br>
     * @exception NullPointerException  inCrlがNullである.<br>
     * @exception IllegalArgumentException  inCrlがX509CRLではない.<br>
     * @see jp.co.lorlalin.security.toolkit.util.TrustAnchorFinder#set(java.lang.Object)
     */
    @Override
    public void set(Object inCrl) {
        String sourceMethod = "set";
        fLogger.entering(sourceClass, sourceMethod, "");

      boolean isAllDone = false;
      try {
        // Requires init first; calling set again after a successful set also fails here, because
        // the state is then INPROGRESS.
        if (INITIALIZED_STATE != fState) {
          IllegalStateException e = new IllegalStateException("Not initalized");
          fLogger.throwing(sourceClass, sourceMethod, e);
          throw e;
        }
        if (null == inCrl) {
          NullPointerException e = new NullPointerException("Null X509CRL(param:inCrl)");
          fLogger.throwing(sourceClass, sourceMethod, e);
          throw e;
        }
        if (!(inCrl instanceof X509CRL)) {
          IllegalArgumentException e = new IllegalArgumentException("Illegal X509CRL(param:inCrl)");
          fLogger.throwing(sourceClass, sourceMethod, e);
          throw e;
        }

        fCRL = (X509CRL)inCrl;
        fComparator = new X501CRLDNComparator(fCRL);
        fState = INPROGRESS_STATE;
        isAllDone = true;
      } finally {
        // Failing any of these checks clears the base class's settings as well, so init must be
        // called again, not just set.
        if (false == isAllDone) {
          clearFields();
          fState = UNINITIALIZED_STATE;
          fLogger.logp(Level.FINEST, sourceClass, sourceMethod, "STATE S0(UNINITIALIZED_STATE)");
        }
      }
      fLogger.logp(Level.FINEST, sourceClass, sourceMethod, "STATE S2(INPROGRESS_STATE)");
      fLogger.exiting(sourceClass, sourceMethod);
    }

    /**
     * @description  このクラスで保持しているすべてのフィールド変数を破棄する.<br>
     * @paramb       なし.<br>
     * @return       なし.<br>
     * @exception    なし.<br>
     * @see jp.co.lorlalin.security.toolkit.util.TrustAnchorFinder#clearFields()
     */
    @Override
    protected void clearFields() {
      // The base fields are cleared first, then this class's CRL and comparator.
      super.clearFields();

      fCRL = null;
      fComparator = null;
    }

    /**
     * @description  TrustAnchorと照合する証明書のIssuer名を取得し、TrustAnchorとのIssuer名を比較する.<br>
     * @param　　　　　 　inIssuer  比較するIssuer名.<br>
     * @return　          true - TrustAnchorとIssuer名と一致する.　<br>
     * 　　　　　　　　   false - TrustAnchorとIssuer名と一致しない.
     * @exception TrustAnchorFinderException
     * X500PrincipalEx.X500PrincipalEx()で発生した例外をラップする.<br>
     * 【例外】
     * <ul>
     * <li> TrustAnchorFinderException
                  null の名前が検出された。
     * <li> TrustAnchorFinderException
                  X500Nameの変換に失敗した。
     * </ul>
     *
     * @see  jp.co.lorlalin.security.toolkit.util.TrustAnchorFinder#checkTrustAnchorByIssuer(java.security.Principal)
     */
    @Override
    protected boolean checkTrustAnchorByIssuer(Principal inIssuer) throws TrustAnchorFinderException {
        String sourceMethod = "checkTrustAnchorByIssuer";
        fLogger.enteringp(Level.FINEST, sourceClass, sourceMethod, inIssuer);

        boolean retVal = false;

        X500PrincipalEx issuerX500PplEx = null;

        // The base class passes either an X500PrincipalEx built from the CA name or the
        // certificate's subject principal; other Principal types are rebuilt from their name
        // string.
        if(inIssuer instanceof X500PrincipalEx){
            issuerX500PplEx = (X500PrincipalEx)inIssuer;
        }
        else {
            try {
                issuerX500PplEx = new X500PrincipalEx(inIssuer.getName());
            } catch (NullPointerException exception) {
                TrustAnchorFinderException e = new TrustAnchorFinderException(
                        "Null String(param:inIssuer.getname())");
                fLogger.throwing(sourceClass, sourceMethod, e);
                throw e;
            } catch (IllegalArgumentException exception) {
                TrustAnchorFinderException e = new TrustAnchorFinderException(
                        "Illegal String(param:inIssuer.getname())");
                fLogger.throwing(sourceClass, sourceMethod, e);
                throw e;
            }
        }

        // The match result is decided entirely by the comparator built from the CRL in set.
        retVal = fComparator.equalsIssuerDNTo(issuerX500PplEx);
        fLogger.exitingp(Level.FINEST, sourceClass, sourceMethod, new Boolean(retVal));
        return retVal;
    }

    @Override
    protected boolean checkTrustAnchorBySignature(PublicKey inPublicKey, String inSigProvider)
            throws TrustAnchorFinderException {
        String sourceMethod = "checkTrustAnchorBySignature";
        fLogger.enteringp(Level.FINEST, sourceClass, sourceMethod,
                new Object[] { inPublicKey, inSigProvider });

        // Reached from findNext whenever signature verification is enabled; being unchecked, the
        // exception still triggers the base class's reset to UNINITIALIZED_STATE.
        UnsupportedOperationException e = new UnsupportedOperationException(
                "checkTrustAnchorBySignature(PublicKey, sigProvider) not supported. ");
        fLogger.throwing(sourceClass, sourceMethod, e);
        throw e;
    }
}
