/*
 * Runs the full-version check, once against the UpdateLicenceServer and once with no answer, and
 * reads the log for the request, its sign, the result and what the native side was told.
 */
package com.drarorix;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.cocos2dx.lib.GameRun;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.UpdateLicenceServer;

@RunWith(RobolectricTestRunner.class)
public class LicenceTest {

	private UpdateLicenceServer server;

	@After
	public void stopServer() {
		// Only tests that started a server stop it, so a running one does not carry over into the
		// next test.
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void theSignedCheckReachesTheServerAndTheGameIsToldItIsNotFull() throws Exception {
		server = GameRun.serve("1.0.0", 10);
		GameRun.launch();

		// sign: upper-case MD5 of android id (null under Robolectric) + game + FV_PrivateKey
		byte[] md5 = MessageDigest.getInstance("MD5")
				.digest("nullmodernprincessstandinprivatekey".getBytes(StandardCharsets.UTF_8));
		// Signum 1 keeps the digest positive and %032X pads it with leading zeros, giving 32
		// upper-case hex digits.
		String sign = String.format("%032X", new BigInteger(1, md5));
		assertTrue(GameRun.runUntil(() -> GameRun.logged("cocos2d-x game", "full version: false"), 8000));
		assertTrue(GameRun.logged("HttpEngine",
				"/fullversion?mac=null&game=modernprincess&sign=" + sign));
		assertTrue(GameRun.logged("FULL_VERSION", "==Result==:0"));
	}

	@Test
	public void aFailedCheckTellsTheGameNothing() {
		GameRun.quiet();
		GameRun.launch();
		assertTrue(GameRun.runUntil(() -> GameRun.logged("FULL_VERSION", "==Have Sleep 3000=="), 8000));
		// The result of this wait is ignored: the check thread gets up to a second to end, and
		// after that no full-version message may have been logged.
		GameRun.runUntil(() -> !GameRun.running("version_check"), 1000);
		assertFalse(GameRun.logged("cocos2d-x game", "full version"));
	}
}
