/*
 * Exercises the device photo source against a fake media store that the test fills. Listing a
 * folder and fetching a full image both answer through callbacks, so each test stores the
 * callback's value in an AtomicReference and waits until it is set. Listing maps each media row to
 * a device image whose full and thumbnail URLs are both its path; a missing file answers with an
 * error.
 */
package com.calriria.lifepics.model.sources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.net.Uri;

import com.calriria.lifepics.TestDevice;
import com.calriria.lifepics.TestServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DeviceImageSourceTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private TestDevice.MediaStoreProvider mMedia;
	private Activity mActivity;
	private final DeviceImageSource mSource = new DeviceImageSource();

	@Before
	public void setUp() {
		// The fake media store is installed anew before each test, so every test starts with no
		// photos.
		mMedia = TestDevice.MediaStoreProvider.install();
		mActivity = Robolectric.buildActivity(Activity.class).get();
	}

	/**
	 * Waits for the callback to hand over a non-null value; a callback that only ever sets null
	 * would keep this waiting.
	 */
	private static <T> T await(final AtomicReference<T> result) throws InterruptedException {
		TestServer.await(() -> result.get() != null);
		return result.get();
	}

	@Test
	public void listsThePhotosTheMediaStoreHolds() throws Exception {
		mMedia.add(41, "/sdcard/DCIM/beach.jpg", 4000, 3000);
		mMedia.add(42, "/sdcard/DCIM/tile.jpg", 1080, 1080);
		final AtomicReference<List<SourceImage>> listed = new AtomicReference<>();

		mSource.fetchNextImagesForFolder(mActivity, null, true, new ImageSource.ImageSourceImagesListener() {
			@Override
			public void didComplete(SourceFolder folder, List<SourceImage> images, Exception ex) {
				assertNull(ex);
				listed.set(images);
			}
		});

		List<SourceImage> images = await(listed);
		assertEquals(2, images.size());
		SourceImage beach = images.get(0);
		assertEquals("41", beach.getImageId());
		assertEquals(ImageSource.SourceType.SOURCE_TYPE_DEVICE, beach.getImageSourceType());
		assertEquals("/sdcard/DCIM/beach.jpg", beach.getFullUrl());
		assertEquals("/sdcard/DCIM/beach.jpg", beach.getThumbnailUrl());
		// 1080x1080 counts as square and 4000x3000 does not.
		assertEquals(Arrays.asList(false, true), Arrays.asList(beach.isSquareSized(), images.get(1).isSquareSized()));
	}

	/** The crop screen's output is a file: URI; once that file is gone the full image is an error. */
	@Test
	public void aLostCropGivesAnError() throws Exception {
		SourceImage cropped = new SourceImage();
		cropped.setImageSourceType(ImageSource.SourceType.SOURCE_TYPE_DEVICE);
		// The file is never created in the temporary folder, so the URI points at a missing crop.
		cropped.setFullUrl(Uri.fromFile(new File(folder.getRoot(), "cropped.jpg")).toString());

		final AtomicReference<Exception> lost = new AtomicReference<>();
		mSource.fetchFullImageForImage(mActivity, cropped, (image, drawable, ex) -> {
			assertNull(drawable);
			lost.set(ex);
		});

		assertNotNull(await(lost));
	}
}
