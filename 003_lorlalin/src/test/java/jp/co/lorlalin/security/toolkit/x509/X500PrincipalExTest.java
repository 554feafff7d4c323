/*
 * Checks that X500PrincipalEx compares names by their canonical form rather than their spelling,
 * keeps the caller's spelling in getName, encodes as X500Principal does, exposes the canonical
 * RDNs, and refuses malformed input.
 */
package jp.co.lorlalin.security.toolkit.x509;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import javax.security.auth.x500.X500Principal;

import org.junit.jupiter.api.Test;

class X500PrincipalExTest {

    @Test
    void namesMatchAsDistinguishedNames() throws Exception {
        X500PrincipalEx name = new X500PrincipalEx("CN=Taro  Yamada, O=Example\\, Inc., C=JP");
        // This name differs in case, in inner spacing and in the spaces after commas, yet it must
        // be equal, and equal names must share a hash code.
        X500PrincipalEx same = new X500PrincipalEx("cn=taro yamada,o=EXAMPLE\\, INC.,c=jp");
        assertEquals(name, same);
        assertEquals(name.hashCode(), same.hashCode());
        assertEquals(name, new X500PrincipalEx(name.getName()));
        assertEquals(name, new X500PrincipalEx(new X500Principal(name.getName()).getEncoded()));
        // RDN order counts, so the same values reversed give a different name, and so does a name
        // with one RDN fewer.
        assertNotEquals(name, new X500PrincipalEx("C=JP,O=Example\\, Inc.,CN=Taro Yamada"));
        assertNotEquals(name, new X500PrincipalEx("CN=Taro Yamada,O=Example\\, Inc."));
        // getName drops the spaces after the commas but keeps the case and the double space.
        assertEquals("CN=Taro  Yamada,O=Example\\, Inc.,C=JP", name.getName());
        assertArrayEquals(new X500Principal("CN=Taro  Yamada,O=Example\\, Inc.,C=JP").getEncoded(), name.getEncoded());
    }

    @Test
    void canonicalNameListsRdnsInEncodedOrder() throws Exception {
        X500PrincipalEx name = new X500PrincipalEx("EMAILADDRESS=Taro@Example.JP+CN=Taro,OU=Dev,C=JP");
        // Canonical RDNs come out C first, the reverse of the string. Keywords and values are
        // lower-cased and the multi-valued RDN is sorted, so AVA order within an RDN does not
        // affect equality.
        assertEquals(Arrays.asList(Arrays.asList("C=jp"), Arrays.asList("OU=dev"),
                Arrays.asList("CN=taro", "emailAddress=taro@example.jp")), name.getCanonicalDN());
        assertEquals(new X500PrincipalEx("CN=Taro+EMAILADDRESS=taro@example.jp,OU=Dev,C=JP"), name);
    }

    @Test
    void badNamesAreRefused() {
        assertThrows(IllegalArgumentException.class, () -> new X500PrincipalEx("CN=a,=b"));
        assertThrows(IllegalArgumentException.class, () -> new X500PrincipalEx(new byte[] { 0x30, 0x05, 0x31 }));
        assertThrows(NullPointerException.class, () -> new X500PrincipalEx((String) null));
    }
}
