package com.calriria.lifepics.model.sources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calriria.lifepics.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmugMugImageSourceTest {

	private final SourceSteps user = new SourceSteps();

	@Test
	public void logInBrowseAlbumsSelectAPhotoAndLogOut() throws Exception {
		ImageSource smugMug = user.listed(ImageSource.SourceType.SOURCE_TYPE_SMUGMUG);
		user.logIn(smugMug);
		SourceSteps.enter("demo@example.com", "prints123");
		TestServer.await(() -> !user.logIns.isEmpty());
		assertTrue(smugMug.isAuthenticated());

		List<SourceFolder> albums = user.folders(smugMug, true);
		assertEquals(2, albums.size());
		List<SourceImage> photos = user.images(smugMug, SourceSteps.named(albums, "Beach"), true);
		assertEquals(12, photos.size());
		assertFalse(photos.get(0).isSquareSized());
		assertTrue(SourceSteps.select(photos.get(0)));

		smugMug.logOut();
		assertFalse(smugMug.isAuthenticated());
	}
}
