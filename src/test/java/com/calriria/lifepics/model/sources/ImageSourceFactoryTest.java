/*
 * Checks that the factory builds a source of the matching type for every SourceType. It also
 * checks that getAllConfiguredImageSources lists exactly those sources whose isConfigured is true.
 */
package com.calriria.lifepics.model.sources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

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

	@Test
	public void givesASourceForEveryTypeAndListsOnlyTheConfiguredOnes() {
		Context context = RuntimeEnvironment.getApplication();
		ImageSourceFactory factory = new ImageSourceFactory();
		List<ImageSource.SourceType> configured = new ArrayList<>();
		for (ImageSource.SourceType type : ImageSource.SourceType.values()) {
			// A fresh source is asked for each type, so the configured list is built in
			// SourceType.values() order.
			ImageSource source = factory.getImageSourceForSource(context, type);
			assertEquals(type, source.getType());
			if (source.isConfigured()) {
				configured.add(type);
			}
		}

		List<ImageSource.SourceType> listed = new ArrayList<>();
		for (ImageSource source : factory.getAllConfiguredImageSources(context)) {
			listed.add(source.getType());
		}

		// List equality also fixes the order: the listing must follow the enum's order, with no
		// extras and no duplicates.
		assertEquals(configured, listed);
		// The device needs no key; Google's key and a seeded data source are not there.
		assertTrue(listed.contains(ImageSource.SourceType.SOURCE_TYPE_DEVICE));
		assertFalse(listed.contains(ImageSource.SourceType.SOURCE_TYPE_GOOGLE));
		assertFalse(listed.contains(ImageSource.SourceType.SOURCE_TYPE_SEEDED));
	}
}
