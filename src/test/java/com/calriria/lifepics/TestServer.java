package com.calriria.lifepics;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import photoservice.PhotoService;

/**
 * The replacement photo service for tests: started once for the test JVM on the port that
 * lp_endpoint names, and a wait that runs the main looper (where Volley delivers) until a reply came.
 */
public final class TestServer {

	private static PhotoService service;

	public static synchronized PhotoService service() throws Exception {
		if (service == null) {
			service = PhotoService.start(8089, null);
		}
		return service;
	}

	/** Runs the main looper until done holds; fails after 15 seconds. */
	public static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("no reply in time", done.getAsBoolean());
	}
}
