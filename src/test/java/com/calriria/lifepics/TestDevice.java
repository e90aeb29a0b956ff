/*
 * Fakes the parts of the device the app reads. It writes JPEG files to disk and builds their
 * SourceImage, provides a media store content provider that answers queries from rows the test
 * adds, and sets the GPS provider's last location through Robolectric's location shadow.
 */
package com.calriria.lifepics;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.calriria.lifepics.model.sources.ImageSource;
import com.calriria.lifepics.model.sources.SourceImage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** The device as a test sets it up: photo files, its media store, its last GPS fix. */
public final class TestDevice {

	/** A provider of the device's (media store, contacts) that answers queries only. */
	public abstract static class QueryProvider extends ContentProvider {
		/**
		 * Returning true reports that the provider started, so queries are routed to it.
		 */
		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * Every write method returns null or 0, so inserts, updates and deletes do nothing and
		 * report no rows changed.
		 */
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

	/** The media store: answers image queries with the columns asked for. */
	public static class MediaStoreProvider extends QueryProvider {
		/**
		 * One map per image, keyed by media store column name. query reads from these the columns
		 * it was asked for.
		 */
		private final List<Map<String, Object>> rows = new ArrayList<>();

		public static MediaStoreProvider install() {
			// Registers this provider under the media store authority, so a content resolver query
			// on a media URI reaches it.
			return Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		}

		/**
		 * Rows come back in the order they were added.
		 */
		public void add(long id, String path, int width, int height) {
			Map<String, Object> row = new HashMap<>();
			row.put(MediaStore.Images.Media._ID, id);
			row.put(MediaStore.Images.Media.DATA, path);
			row.put(MediaStore.Images.Media.WIDTH, width);
			row.put(MediaStore.Images.Media.HEIGHT, height);
			rows.add(row);
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Any other URI fails the test at once, so only external image queries are supported.
			assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, uri);
			// Selection, arguments and sort order are ignored: every added row is returned, and a
			// projected column that a row lacks comes back as null.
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
	}

	/** Writes a JPEG of that size to file: the device source's photo of it. */
	public static SourceImage photo(File file, int width, int height) throws IOException {
		// The BufferedImage is never drawn on, so the file is an all-black picture of the given
		// size.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
		SourceImage photo = new SourceImage();
		// The file path serves as the id and as both URLs, so all three point at the same local
		// file.
		photo.setImageId(file.getPath());
		photo.setImageSourceType(ImageSource.SourceType.SOURCE_TYPE_DEVICE);
		photo.setFullUrl(file.getPath());
		photo.setThumbnailUrl(file.getPath());
		photo.setFullImageWidth(width);
		photo.setFullImageHeight(height);
		return photo;
	}

	/** The device's last GPS fix, taken now. */
	public static void at(double latitude, double longitude) {
		// Works on the shadow of the application's location manager, so later requests for the GPS
		// provider's last known location in the same test return this fix.
		Context app = RuntimeEnvironment.getApplication();
		ShadowLocationManager manager = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		manager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		manager.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}
}
