/*
 * Drives the Flickr source through a browser sign-in, album and photo listing, paging, selection
 * and log-out, each step going through SourceSteps. The @Before step follows the log-in as far as
 * the app's callback screen and keeps the callback intent in a field, so a test can hand the same
 * callback in again. All tests then share the authenticated source. The paging test also swaps the
 * AsyncTask executor for a paused one, which fixes when a page's load finishes relative to the
 * grid's measure and layout.
 */
package com.calriria.lifepics.model.sources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;

import com.calriria.lifepics.R;
import com.calriria.lifepics.TestServer;
import com.calriria.lifepics.activities.FlickrViewerActivity;
import com.calriria.lifepics.order.OrderActivity;
import com.calriria.lifepics.order.PhotoImagesFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FlickrImageSourceTest {

	private final SourceSteps user = new SourceSteps();
	private ImageSource flickr;
	/**
	 * Built in logIn from the browser's redirect. aRefusedVerifierGoesBackToTheOrder reuses it to
	 * hand in the same verifier a second time.
	 */
	private Intent callback;

	/**
	 * Flickr's page opens in the browser; once the user approves, the browser hands the callback
	 * URL to the app, whose viewer gets the access and goes back to the order.
	 */
	@Before
	public void logIn() throws Exception {
		flickr = user.listed(ImageSource.SourceType.SOURCE_TYPE_FLICKR);
		user.logIn(flickr);
		// The source starts the browser asynchronously, so the test waits until an activity start
		// is queued before taking it.
		TestServer.await(() -> shadowOf(user.activity).peekNextStartedActivity() != null);
		Intent browser = shadowOf(user.activity).getNextStartedActivity();
		assertFalse("logged in before approval", flickr.isAuthenticated());

		// followed reads the Location header of the sign-in page without following the redirect,
		// which gives the URL the browser would open next: the app's callback.
		callback = new Intent(Intent.ACTION_VIEW, Uri.parse(SourceSteps.followed(browser.getDataString())));
		// The callback is resolved through the package manager rather than by naming the viewer
		// class, so this also checks that the manifest routes that URL to an activity.
		ResolveInfo viewer = user.activity.getPackageManager().resolveActivity(callback, 0);
		Activity back = Robolectric.buildActivity(Class.forName(viewer.activityInfo.name).asSubclass(Activity.class), callback)
				.setup().get();
		TestServer.await(() -> shadowOf(back).peekNextStartedActivity() != null);
		// The viewer leaves for OrderActivity only after it has finished with the verifier, and
		// only then is the source authenticated.
		assertEquals(OrderActivity.class.getName(), shadowOf(back).getNextStartedActivity().getComponent().getClassName());
		assertTrue(flickr.isAuthenticated());
	}

	@Test
	public void browseAlbumsSelectAPhotoAndLogOut() throws Exception {
		List<SourceFolder> albums = user.folders(flickr, true);
		assertEquals(2, albums.size());
		List<SourceImage> photos = user.images(flickr, SourceSteps.named(albums, "Garden"), true);
		assertEquals(2, photos.size());
		assertTrue(photos.get(0).isSquareSized());
		assertTrue(SourceSteps.select(photos.get(0)));

		flickr.logOut();
		assertFalse(flickr.isAuthenticated());
		SourceFolder gone = new SourceFolder();
		gone.setFolderId("gone");
		// refused returns the error each of the two listings reported. None may be null, so a
		// logged-out source must report a failure for both, even for a made-up folder id.
		assertFalse(user.refused(flickr, gone).contains(null));
	}

	/** The browser hands the used callback over again: its verifier is refused and the user goes back to the order. */
	@Test
	public void aRefusedVerifierGoesBackToTheOrder() throws Exception {
		// Built with the very same callback intent, so the verifier is one the server has already
		// taken.
		Activity again = Robolectric.buildActivity(FlickrViewerActivity.class, callback).setup().get();
		TestServer.await(() -> shadowOf(again).peekNextStartedActivity() != null);
		assertEquals(OrderActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		// The refused exchange leaves the earlier log-in in place.
		assertTrue(flickr.isAuthenticated());
	}

	/** After a paged album, the grid of the next one lays out the cells it counted while its page loads. */
	@Test
	public void photosGoOnPageByPage() throws Exception {
		List<SourceFolder> albums = user.folders(flickr, true);
		SourceFolder beach = SourceSteps.named(albums, "Beach");
		// Beach holds 12 photos. The reset call returns a first page of 10 and reports more, and
		// the call without reset returns the remaining 2.
		assertEquals(10, user.images(flickr, beach, true).size());
		assertTrue(flickr.isMoreImages());
		assertEquals(2, user.images(flickr, beach, false).size());
		assertFalse(flickr.isMoreImages());

		PausedExecutorService background = new PausedExecutorService();
		// From here on, AsyncTask work waits on this paused executor, so the Garden page cannot
		// finish loading until runAll.
		ShadowPausedAsyncTask.overrideExecutor(background);
		OrderActivity order = Robolectric.buildActivity(OrderActivity.class).setup().get();
		order.pushFragment(PhotoImagesFragment.createFragment(flickr, SourceSteps.named(albums, "Garden")));
		TestServer.await(() -> order.findViewById(R.id.lp_grid) != null);
		GridView grid = (GridView) order.findViewById(R.id.lp_grid);
		// Measured at 480 by 800 while the page is still queued, so the grid measures before its
		// data has arrived.
		grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		// The queued load runs between measure and layout, so layout has to cope with a count that
		// changed after measuring.
		background.runAll();
		grid.layout(0, 0, 480, 800);
		// The test ends when the grid reports both Garden photos.
		TestServer.await(() -> grid.getCount() == 2);
	}
}
