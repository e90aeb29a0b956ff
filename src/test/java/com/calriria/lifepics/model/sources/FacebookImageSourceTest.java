/*
 * Drives the Facebook photo source as a user: log in, browse albums, page through a photo grid and
 * select photos. Each test logs in first, through the shared SourceSteps helper, which records
 * every login result. The grid tests push fragments onto a real order screen and wait for the
 * server replies. A fetch the server cannot answer must leave the grid or album list empty and
 * show an alert.
 */
package com.calriria.lifepics.model.sources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.ListView;

import com.calriria.lifepics.MainApplication;
import com.calriria.lifepics.R;
import com.calriria.lifepics.TestServer;
import com.calriria.lifepics.order.OrderActivity;
import com.calriria.lifepics.order.PhotoAlbumsFragment;
import com.calriria.lifepics.order.PhotoImagesFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FacebookImageSourceTest {

	private final SourceSteps user = new SourceSteps();
	private ImageSource facebook;

	@Before
	public void logIn() throws Exception {
		// Finds the Facebook entry among the listed sources; the first recorded login has to
		// succeed before any test runs.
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
		// Asking for the thumbnail of a photo that no longer exists fails with an IOException.
		assertTrue(user.thumbnailOfAGonePhoto(facebook).get(0) instanceof IOException);

		facebook.logOut();
		assertFalse(facebook.isAuthenticated());
	}

	/** The grid shows a page of ten and a "More…" cell, whose tap brings the next page. */
	@Test
	public void photosGoOnAtTheGridsMoreCell() throws Exception {
		SourceFolder beach = SourceSteps.named(user.folders(facebook, true), "Beach");
		OrderActivity order = Robolectric.buildActivity(OrderActivity.class).setup().get();
		order.pushFragment(PhotoImagesFragment.createFragment(facebook, beach));
		TestServer.await(() -> order.findViewById(R.id.lp_grid) != null);
		GridView grid = (GridView) order.findViewById(R.id.lp_grid);
		// Eleven cells means the first page of ten photos plus the "More…" cell at position 10.
		TestServer.await(() -> grid.getCount() == 11);
		assertTrue(facebook.isMoreImages());

		// a long press on "More…" opens no full-size view
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 10, 10);
		// A condition that is already true only lets pending work run once, so any screen change
		// from the long press can show up.
		TestServer.await(() -> true);
		assertEquals(OrderActivity.ORDER_MODE_PHOTO_PHOTOS, order.getCurrentOrderFragment().getOrderMode());

		grid.performItemClick(null, 10, 10);
		// After the next page the count is 12 and no more photos remain, so position 11 holds a
		// photo that a tap selects.
		TestServer.await(() -> grid.getCount() == 12);
		assertFalse(facebook.isMoreImages());
		grid.performItemClick(null, 11, 11);
		SourceImage last = (SourceImage) grid.getItemAtPosition(11);
		assertTrue(MainApplication.getShoppingCart().getSelectedImages().containsImage(last));
		// Fetching Beach again returns ten photos.
		assertEquals(10, user.images(facebook, beach, true).size());
	}

	/** A photo grid or album list the host cannot give says so and stays empty. */
	@Test
	public void aFailedFetchIsShown() throws Exception {
		OrderActivity order = Robolectric.buildActivity(OrderActivity.class).setup().get();
		SourceFolder gone = new SourceFolder();
		gone.setFolderId("gone");
		order.pushFragment(PhotoImagesFragment.createFragment(facebook, gone));
		// Waits for the alert; the grid has to stay empty after the failure.
		TestServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(0, ((GridView) order.findViewById(R.id.lp_grid)).getCount());

		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// After logging out, the album fetch also fails, and its alert must be showing while the
		// album list stays empty.
		facebook.logOut();
		order.pushFragment(PhotoAlbumsFragment.createFragment(facebook));
		TestServer.await(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(0, ((ListView) order.findViewById(R.id.lp_photo_sources_list)).getCount());
	}
}
