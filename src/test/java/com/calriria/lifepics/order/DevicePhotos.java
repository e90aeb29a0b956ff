package com.calriria.lifepics.order;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The device's photos for tests: MediaStore's provider answering every query with rows pointing at
 * small JPEG files written to a folder.
 */
public class DevicePhotos extends ContentProvider {

	private static final List<Object[]> sRows = new ArrayList<>();

	/** Writes one JPEG per size (width, height pairs) into dir and registers the provider. */
	public static void install(File dir, int... sizes) throws IOException {
		sRows.clear();
		for (int i = 0; i < sizes.length; i += 2) {
			File file = new File(dir, "photo" + i + ".jpg");
			ImageIO.write(new BufferedImage(sizes[i], sizes[i + 1], BufferedImage.TYPE_INT_RGB), "jpg", file);
			sRows.add(new Object[] { (long) i + 1, file.getPath(), sizes[i], sizes[i + 1] });
		}
		Robolectric.setupContentProvider(DevicePhotos.class, MediaStore.AUTHORITY);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(projection);
		for (Object[] row : sRows) {
			cursor.newRow().add(MediaStore.Images.Media._ID, row[0]).add(MediaStore.Images.Media.DATA, row[1])
					.add(MediaStore.Images.Media.WIDTH, row[2]).add(MediaStore.Images.Media.HEIGHT, row[3]);
		}
		return cursor;
	}

	@Override
	public boolean onCreate() {
		return true;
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
