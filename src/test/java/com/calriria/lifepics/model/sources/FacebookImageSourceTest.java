package com.calriria.lifepics.model.sources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FacebookImageSourceTest {

	private final SourceSteps user = new SourceSteps();
	private ImageSource facebook;

	@Before
	public void logIn() throws Exception {
		facebook = user.listed(ImageSource.SourceType.SOURCE_TYPE_FACEBOOK);
		user.logIn(facebook);
		assertEquals(true, user.logIns.get(0));
	}

	@Test
	public void browseAlbumsSelectAPhotoAndLogOut() throws Exception {
		List<SourceFolder> albums = user.folders(facebook, true);
		assertEquals(2, albums.size());
		List<SourceImage> photos = user.images(facebook, SourceSteps.named(albums, "Garden"), true);
		assertEquals(2, photos.size());
		assertTrue(photos.get(1).isSquareSized());
		assertTrue(SourceSteps.select(photos.get(1)));

		facebook.logOut();
		assertFalse(facebook.isAuthenticated());
	}

	@Test
	public void photosGoOnAtTheNextPageUrl() throws Exception {
		SourceFolder beach = SourceSteps.named(user.folders(facebook, true), "Beach");
		assertEquals(10, user.images(facebook, beach, true).size());
		assertTrue(facebook.isMoreImages());
		List<SourceImage> rest = user.images(facebook, beach, false);
		assertEquals(2, rest.size());
		assertFalse(facebook.isMoreImages());
		assertEquals(10, user.images(facebook, beach, true).size());
	}
}
