/*
 * Owns the single PhotoService the tests talk to and the wait that lets its replies arrive.
 * service starts it on first use and returns the same instance afterwards, with photos writing the
 * image folder it serves just before the start. await pumps the main looper until a condition
 * holds. Tests call service first, then trigger requests, then await.
 */
package com.calriria.lifepics;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import photoservice.PhotoService;

/**
 * The replacement photo service for tests: started once for the test JVM on the port that
 * lp_endpoint names, with the image folder PHOTOS, and a wait that runs the main looper (where
 * Volley delivers) until a reply came.
 */
public final class TestServer {

	/**
	 * Static, so the server started by the first test stays up for every later test in the same
	 * JVM.
	 */
	private static PhotoService service;

	/**
	 * Synchronized so two callers cannot both see null and start two servers on port 8089.
	 */
	public static synchronized PhotoService service() throws Exception {
		if (service == null) {
			service = PhotoService.start(8089, photos());
		}
		return service;
	}

	/** The server's image folder: album Beach, 12 landscape JPEGs (24x16); album Garden, 2 square (16x16). */
	private static final File PHOTOS = new File("target/test-photos");

	/**
	 * Overwrites these files on every start, so the images served always match the sizes and
	 * counts set here.
	 */
	private static File photos() throws IOException {
		String[] albums = {"Beach", "Garden"};
		int[] counts = {12, 2}, widths = {24, 16};
		for (int a = 0; a < albums.length; a++) {
			new File(PHOTOS, albums[a]).mkdirs();
			for (int i = 0; i < counts[a]; i++) {
				BufferedImage image = new BufferedImage(widths[a], 16, BufferedImage.TYPE_INT_RGB);
				// A different corner pixel in each file keeps the images distinct: file 01 gets
				// 0x102030 and file 02 gets 0x204060.
				image.setRGB(0, 0, 0x102030 * (i + 1));
				// Names are two-digit and one-based, so Beach holds 01.jpg to 12.jpg and Garden
				// holds 01.jpg and 02.jpg.
				ImageIO.write(image, "jpg", new File(PHOTOS, albums[a] + "/" + String.format("%02d.jpg", i + 1)));
			}
		}
		return PHOTOS;
	}

	/** Runs the main looper until done holds; fails after 15 seconds. */
	public static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			// idle runs everything queued on the main looper, where the reply callbacks land. The
			// short sleep gives the server threads time to answer.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// One last idle delivers anything that arrived during the final sleep, before the
		// condition is judged for the assertion.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("no reply in time", done.getAsBoolean());
	}
}
