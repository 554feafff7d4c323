/*
 * Checks that setProxy needs both a proxy user and a password: either one alone throws
 * IllegalArgumentException, and both together are accepted. No request is sent, so the TSA address
 * is never contacted.
 */
package jp.co.lorlalin.security.timestamp.requester;

import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class AbstractTSRequesterTest {

	@Test
	void proxyWithUserNeedsUserAndPassword() {
		GeneralHttpTSRequester oRequester = new GeneralHttpTSRequester("test", "http://127.0.0.1:1/tsa");
		assertThrows(IllegalArgumentException.class, () -> oRequester.setProxy("proxy", "8080", "user", null, null));
		assertThrows(IllegalArgumentException.class, () -> oRequester.setProxy("proxy", "8080", null, "pw", null));
		oRequester.setProxy("proxy", "8080", "user", "pw", null);
	}
}
