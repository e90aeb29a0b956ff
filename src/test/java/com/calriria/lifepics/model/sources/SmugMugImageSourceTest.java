/*
 * Runs the SmugMug source from dialog log-in through albums, a 12-photo album, selection, a
 * missing thumbnail and log-out. It also checks that the Volley threads started by its requests
 * are gone again at the end.
 */
package com.calriria.lifepics.model.sources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calriria.lifepics.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmugMugImageSourceTest {

	private final SourceSteps user = new SourceSteps();

	@Test
	public void logInBrowseAlbumsSelectAPhotoAndLogOut() throws Exception {
		ImageSource smugMug = user.listed(ImageSource.SourceType.SOURCE_TYPE_SMUGMUG);
		// Volley thread count taken before any request. This is the baseline the end of the test
		// waits to return to.
		long volley = volleyThreads();
		user.logIn(smugMug);
		SourceSteps.enter("demo@example.com", "prints123");
		TestServer.await(() -> !user.logIns.isEmpty());
		assertTrue(smugMug.isAuthenticated());

		List<SourceFolder> albums = user.folders(smugMug, true);
		assertEquals(2, albums.size());
		SourceFolder beach = SourceSteps.named(albums, "Beach");
		List<SourceImage> photos = user.images(smugMug, beach, true);
		assertEquals(12, photos.size());
		// The first Beach photo's width and height differ, so it is not square.
		assertFalse(photos.get(0).isSquareSized());
		assertTrue(SourceSteps.select(photos.get(0)));
		assertTrue(user.thumbnailOfAGonePhoto(smugMug).get(0) instanceof IOException);

		smugMug.logOut();
		assertFalse(smugMug.isAuthenticated());
		assertFalse(user.refused(smugMug, beach).contains(null));
		// each call's request queue stops once its reply is handled
		TestServer.await(() -> volleyThreads() <= volley);
	}

	private static long volleyThreads() {
		// Matches threads by class-name prefix, so every live thread class from the Volley package
		// is counted.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getName().startsWith("com.android.volley.")).count();
	}
}
