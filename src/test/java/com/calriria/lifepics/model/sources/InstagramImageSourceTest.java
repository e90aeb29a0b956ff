/*
 * Covers the Instagram source, whose sign-in runs in a dialog holding a WebView rather than in a
 * browser. The @Before step finds that WebView, resolves the page's redirect with
 * SourceSteps.followed, and gives the resulting URL to the view's client as if the page had
 * navigated there. The tests then list recent photos with a null folder, page through them, and
 * check the error reported after log-out.
 */
package com.calriria.lifepics.model.sources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.calriria.lifepics.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InstagramImageSourceTest {

	private final SourceSteps user = new SourceSteps();
	private ImageSource instagram;

	/** The sign-in dialog's page leads on to a URL carrying the token, which the dialog hands over. */
	@Before
	public void logIn() throws Exception {
		instagram = user.listed(ImageSource.SourceType.SOURCE_TYPE_INSTAGRAM);
		user.logIn(instagram);
		WebView page = webView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		String signedIn = SourceSteps.followed(shadowOf(page).getLastLoadedUrl());
		// Calling shouldOverrideUrlLoading directly stands for the page's navigation. The client
		// has to pick up the token from this URL and report success to the authenticate listener.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, signedIn);
		assertEquals(true, user.logIns.get(0));
		assertTrue(instagram.isAuthenticated());
	}

	/**
	 * Searches the dialog's view tree depth first and returns the first WebView found, or null if
	 * the tree has none.
	 */
	private static WebView webView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = webView(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void recentPhotosSelectOneAndLogOut() throws Exception {
		List<SourceImage> photos = user.images(instagram, null, true);
		assertEquals(10, photos.size());
		assertTrue(SourceSteps.select(photos.get(0)));
		// The first report for the gone photo's thumbnail must be an IOException delivered on the
		// main thread; off the main thread, SourceSteps records null instead.
		assertTrue(user.thumbnailOfAGonePhoto(instagram).get(0) instanceof IOException);

		instagram.logOut();
		assertFalse(instagram.isAuthenticated());
		List<Exception> heard = new ArrayList<>();
		// With no session, the fetch still calls back, and it must carry a non-null exception.
		instagram.fetchNextImagesForFolder(user.activity, null, true, (folder, images, ex) -> heard.add(ex));
		TestServer.await(() -> !heard.isEmpty());
		assertNotNull(heard.get(0));
	}

	@Test
	public void recentPhotosGoOnAtTheNextPageUrl() throws Exception {
		user.images(instagram, null, true);
		assertTrue(instagram.isMoreImages());
		// The call without reset continues from where the first page stopped and returns the last
		// 4 photos, after which no more are reported.
		assertEquals(4, user.images(instagram, null, false).size());
		assertFalse(instagram.isMoreImages());
	}
}
