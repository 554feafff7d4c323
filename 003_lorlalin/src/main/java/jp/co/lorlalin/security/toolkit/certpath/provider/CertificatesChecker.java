/*
 * Abstract base for checkers whose static extension-OID hooks do nothing: none are reported and
 * any given are ignored.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import java.util.Collection;
import java.util.Set;

public abstract class CertificatesChecker {

    public static Set getSupportedExtensionOIDs() {
	return null;
    }

    public static void confirmSupportedExtensionOIDs(Collection oids) {

    }

}
