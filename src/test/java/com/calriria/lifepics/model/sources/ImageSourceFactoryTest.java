package com.calriria.lifepics.model.sources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.calriria.lifepics.model.sources.seeded.ImageDataSource;
import com.calriria.lifepics.model.sources.seeded.ImageRepresentation;
import com.calriria.lifepics.model.sources.seeded.ImageRepresentationListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ImageSourceFactoryTest {

	private static List<ImageSource.SourceType> types(List<ImageSource> sources) {
		List<ImageSource.SourceType> types = new ArrayList<>();
		for (ImageSource source : sources) {
			types.add(source.getType());
		}
		return types;
	}

	@Test
	public void givesASourceForEveryTypeAndListsOnlyTheConfiguredOnes() {
		Context context = RuntimeEnvironment.getApplication();
		ImageSourceFactory factory = new ImageSourceFactory();
		List<ImageSource.SourceType> configured = new ArrayList<>();
		for (ImageSource.SourceType type : ImageSource.SourceType.values()) {
			ImageSource source = factory.getImageSourceForSource(context, type);
			assertEquals(type, source.getType());
			if (source.isConfigured()) {
				configured.add(type);
			}
		}

		List<ImageSource.SourceType> listed = types(factory.getAllConfiguredImageSources(context));

		assertEquals(configured, listed);
		// The device needs no key; Google's key and a seeded data source are not there.
		assertTrue(listed.contains(ImageSource.SourceType.SOURCE_TYPE_DEVICE));
		assertFalse(listed.contains(ImageSource.SourceType.SOURCE_TYPE_GOOGLE));
		assertFalse(listed.contains(ImageSource.SourceType.SOURCE_TYPE_SEEDED));
	}

	@Test
	public void aSeededDataSourceHandedInIsListed() {
		ImageSourceFactory factory = new ImageSourceFactory();
		factory.setSeededImageDataSource(new ImageDataSource() {
			public String getName(Context context) {
				return "Event photos";
			}

			public Drawable getIcon(Context context) {
				return null;
			}

			public void getImageRepresentations(Context context, ImageRepresentationListener listener) {
			}

			public Rect getFullImageSizeForImageRepresentation(Context context, ImageRepresentation rep) {
				return new Rect();
			}

			public void fetchThumbnailForImageRepresentation(Context context, ImageRepresentation rep, ImageRepresentationListener listener) {
			}

			public void fetchFullSizeImageRepresentation(Context context, ImageRepresentation rep, ImageRepresentationListener listener) {
			}
		});
		try {
			List<ImageSource> listed = factory.getAllConfiguredImageSources(RuntimeEnvironment.getApplication());
			assertTrue(types(listed).contains(ImageSource.SourceType.SOURCE_TYPE_SEEDED));
		} finally {
			factory.setSeededImageDataSource(null);
		}
	}
}
