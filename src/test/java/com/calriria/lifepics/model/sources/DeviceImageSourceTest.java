package com.calriria.lifepics.model.sources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;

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
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DeviceImageSourceTest {

	/**
	 * The device's media store: answers image queries with the columns asked for.
	 */
	public static class MediaProvider extends ContentProvider {
		public final List<Map<String, Object>> rows = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, uri);
			MatrixCursor cursor = new MatrixCursor(projection);
			for (Map<String, Object> row : rows) {
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					values[i] = row.get(projection[i]);
				}
				cursor.addRow(values);
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private MediaProvider mMedia;
	private Activity mActivity;
	private final DeviceImageSource mSource = new DeviceImageSource();

	@Before
	public void setUp() {
		mMedia = Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		mActivity = Robolectric.buildActivity(Activity.class).get();
	}

	private void addPhoto(long id, String path, int width, int height) {
		Map<String, Object> row = new HashMap<>();
		row.put(MediaStore.Images.Media._ID, id);
		row.put(MediaStore.Images.Media.DATA, path);
		row.put(MediaStore.Images.Media.WIDTH, width);
		row.put(MediaStore.Images.Media.HEIGHT, height);
		mMedia.rows.add(row);
	}

	private static <T> T await(final AtomicReference<T> result) throws InterruptedException {
		TestServer.await(() -> result.get() != null);
		return result.get();
	}

	@Test
	public void listsThePhotosTheMediaStoreHolds() throws Exception {
		addPhoto(41, "/sdcard/DCIM/beach.jpg", 4000, 3000);
		addPhoto(42, "/sdcard/DCIM/tile.jpg", 1080, 1080);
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
		assertEquals(Arrays.asList(false, true), Arrays.asList(beach.isSquareSized(), images.get(1).isSquareSized()));
	}

	@Test
	public void aPhotosFullImageIsABitmapDrawableOfItsFileAndALostCropGivesAnError() throws Exception {
		File file = folder.newFile("print.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		addPhoto(7, file.getPath(), 60, 40);
		final AtomicReference<List<SourceImage>> listed = new AtomicReference<>();
		mSource.fetchNextImagesForFolder(mActivity, null, true, new ImageSource.ImageSourceImagesListener() {
			@Override
			public void didComplete(SourceFolder folder, List<SourceImage> images, Exception ex) {
				listed.set(images);
			}
		});
		SourceImage photo = await(listed).get(0);
		SourceImage cropped = new SourceImage();
		cropped.setImageSourceType(ImageSource.SourceType.SOURCE_TYPE_DEVICE);
		cropped.setFullUrl(Uri.fromFile(new File(folder.getRoot(), "cropped.jpg")).toString());

		final AtomicReference<Drawable> full = new AtomicReference<>();
		final AtomicReference<Exception> lost = new AtomicReference<>();
		mSource.fetchFullImageForImage(mActivity, photo, new ImageSource.ImageSourceImageListener() {
			@Override
			public void didComplete(SourceImage image, Drawable drawable, Exception ex) {
				full.set(drawable);
			}
		});
		mSource.fetchFullImageForImage(mActivity, cropped, new ImageSource.ImageSourceImageListener() {
			@Override
			public void didComplete(SourceImage image, Drawable drawable, Exception ex) {
				assertNull(drawable);
				lost.set(ex);
			}
		});

		Bitmap bitmap = ((BitmapDrawable) await(full)).getBitmap();
		assertEquals(60, bitmap.getWidth());
		assertEquals(40, bitmap.getHeight());
		assertNotNull(await(lost));
	}
}
