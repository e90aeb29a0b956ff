/*
 * Test helper shared by the source tests. It owns a bare activity used as the context, plus a list
 * that collects authenticate results, and it wraps each asynchronous source call in a wait for its
 * first callback. Callbacks that arrive off the main thread are recorded as null, so the
 * assertNotNull in folders and images also checks that sources answer on the main thread. The
 * static steps act on whichever dialog is showing, or on the app-wide cart.
 */
package com.calriria.lifepics.model.sources;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.calriria.lifepics.MainApplication;
import com.calriria.lifepics.R;
import com.calriria.lifepics.TestServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * What a user does with a photo source, through the source as the source list, album list and
 * photo grid call it, each step waited for on the main looper.
 */
final class SourceSteps {
	/**
	 * The context for every source call. It is built and set up once per SourceSteps, so each test
	 * gets its own.
	 */
	final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * Every authenticate result in arrival order; tests read index 0 as the outcome of the first
	 * log-in.
	 */
	final List<Boolean> logIns = new ArrayList<>();

	/** The source as the source list offers it. */
	ImageSource listed(ImageSource.SourceType type) throws Exception {
		TestServer.service();
		for (ImageSource source : new ImageSourceFactory().getAllConfiguredImageSources(activity)) {
			if (source.getType() == type) {
				return source;
			}
		}
		// A type missing from the configured list fails the test here rather than returning null.
		throw new AssertionError(type + " is not listed");
	}

	void logIn(ImageSource source) {
		// logIns::add is the listener, so each result the source reports is appended to logIns.
		source.authenticate(activity, logIns::add);
	}

	/** Fills the log-in dialog and presses Log in. */
	static void enter(String email, String password) {
		// Every lookup uses the latest dialog, so this only works while the log-in dialog is the
		// most recent one shown.
		ShadowDialog.getLatestDialog().<EditText>findViewById(R.id.lp_email).setText(email);
		ShadowDialog.getLatestDialog().<EditText>findViewById(R.id.lp_password).setText(password);
		ShadowDialog.getLatestDialog().findViewById(R.id.lp_login).performClick();
	}

	List<SourceFolder> folders(ImageSource source, boolean reset) throws Exception {
		List<List<SourceFolder>> got = new ArrayList<>();
		// Only the first callback is returned. reset true starts the listing over, and false asks
		// for the next page.
		source.fetchNextFolders(activity, reset, (folders, ex) -> got.add(onMainThread() ? folders : null));
		TestServer.await(() -> !got.isEmpty());
		assertNotNull(got.get(0));
		return got.get(0);
	}

	List<SourceImage> images(ImageSource source, SourceFolder folder, boolean reset) throws Exception {
		List<List<SourceImage>> got = new ArrayList<>();
		// folder may be null for sources without albums, as the Instagram and seeded tests pass
		// it. The reset rule is the same as in folders.
		source.fetchNextImagesForFolder(activity, folder, reset, (f, images, ex) -> got.add(onMainThread() ? images : null));
		TestServer.await(() -> !got.isEmpty());
		assertNotNull(got.get(0));
		return got.get(0);
	}

	/** The errors the album list and the photo grid hear when the host refuses both listings. */
	List<Exception> refused(ImageSource source, SourceFolder folder) throws Exception {
		List<Exception> heard = new ArrayList<>();
		// Both requests go out before the wait, and the wait ends only once both have called back.
		// The errors are in arrival order, not request order.
		source.fetchNextFolders(activity, true, (folders, ex) -> heard.add(ex));
		source.fetchNextImagesForFolder(activity, folder, true, (f, images, ex) -> heard.add(ex));
		TestServer.await(() -> heard.size() == 2);
		return heard;
	}

	/** What a thumbnail's caller hears for a photo gone from the host: each call's error, null if off the main thread. */
	List<Exception> thumbnailOfAGonePhoto(ImageSource source) throws Exception {
		SourceImage gone = new SourceImage();
		// Only the thumbnail URL is set; the image has no id, source type or size.
		gone.setThumbnailUrl(activity.getString(R.string.lp_endpoint) + "images/gone.jpg");
		List<Exception> heard = new ArrayList<>();
		source.fetchThumbnailForImage(activity, gone, (image, bitmap, ex) -> heard.add(onMainThread() ? ex : null));
		TestServer.await(() -> !heard.isEmpty());
		return heard;
	}

	/** The album list and photo grid show what they hear, which only the main thread may do. */
	private static boolean onMainThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	static SourceFolder named(List<SourceFolder> folders, String name) {
		for (SourceFolder folder : folders) {
			if (name.equals(folder.getName())) {
				return folder;
			}
		}
		// A missing album fails the test instead of returning null.
		throw new AssertionError("no album " + name);
	}

	/** A tap on the photo in the grid. */
	static boolean select(SourceImage image) {
		// Adds through the app-wide cart, which keeps its selection between steps. The result is
		// whether the cart now finds the photo.
		MainApplication.getShoppingCart().getSelectedImages().addImage(image);
		return MainApplication.getShoppingCart().getSelectedImages().containsImage(image);
	}

	/** What the browser does with a host's sign-in page: where it sends the user on. */
	static String followed(String page) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(page).openConnection();
		// Redirects are not followed, so the Location header of the first reply is read. If the
		// reply is not a redirect, the header, and so the result, is null.
		connection.setInstanceFollowRedirects(false);
		try {
			return connection.getHeaderField("Location");
		} finally {
			connection.disconnect();
		}
	}
}
