package jp.co.lorlalin.security.timestamp.mpfu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.jupiter.api.Test;

class AccessProcessLockTest {

	/** The other process of the test: waits for the lock, says when it has it, and ends, which frees it. */
	public static void main(String[] args) {
		System.out.println("waiting");
		new AccessProcessLock().lock();
		System.out.println("locked");
	}

	@Test
	void holdersInThisJvmAndAnotherProcessTakeTurns() throws Exception {
		AccessProcessLock oFirst = new AccessProcessLock();
		AccessProcessLock oSecond = new AccessProcessLock();
		oFirst.lock();
		CompletableFuture<Void> oWaiting = CompletableFuture.runAsync(oSecond::lock);
		Process oOther = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
			"-cp", System.getProperty("java.class.path"), AccessProcessLockTest.class.getName()).start();
		try {
			BufferedReader oOut = oOther.inputReader();
			assertEquals("waiting", oOut.readLine());
			try {
				oWaiting.get(500, TimeUnit.MILLISECONDS);
				throw new AssertionError("second lock taken while the first is held");
			} catch (TimeoutException e) {
				// waits, as expected
			}
			// The other process ends as soon as it has the lock; it may take it before the second.
			assertTrue(oOther.isAlive(), "other process took the lock held by the first");
			oFirst.release();
			assertFalse(oFirst.isLock());
			oWaiting.get(5, TimeUnit.SECONDS);
			assertTrue(oSecond.isLock());
			oSecond.release();
			assertTrue(oOther.waitFor(10, TimeUnit.SECONDS));
			assertEquals("locked", oOut.readLine());
			oFirst.lock();
			assertTrue(oFirst.isLock());
			oFirst.release();
		} finally {
			oOther.destroyForcibly();
		}
	}
}
