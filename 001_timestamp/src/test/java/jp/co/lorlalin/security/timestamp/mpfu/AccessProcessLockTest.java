package jp.co.lorlalin.security.timestamp.mpfu;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.jupiter.api.Test;

class AccessProcessLockTest {

	@Test
	void secondHolderWaitsAndLockCanBeTakenAgain() throws Exception {
		AccessProcessLock oFirst = new AccessProcessLock();
		AccessProcessLock oSecond = new AccessProcessLock();
		oFirst.lock();
		CompletableFuture<Void> oWaiting = CompletableFuture.runAsync(oSecond::lock);
		try {
			oWaiting.get(200, TimeUnit.MILLISECONDS);
			throw new AssertionError("second lock taken while the first is held");
		} catch (TimeoutException e) {
			// waits, as expected
		}
		oFirst.release();
		assertFalse(oFirst.isLock());
		oWaiting.get(5, TimeUnit.SECONDS);
		assertTrue(oSecond.isLock());
		oSecond.release();
		oFirst.lock();
		assertTrue(oFirst.isLock());
		oFirst.release();
	}
}
