/*
 * Tests the seeded source, whose photos come from an ImageDataSource set on the factory's shared
 * instance. The stub data source here answers every call synchronously: two representations, a 4
 * by 4 thumbnail and a 30 by 20 full drawable, so the tests can tell drawables apart by identity.
 * The test sets the data source only after the factory has already built its sources. After each
 * test the shared instance's data source is set back to null, so later tests do not see this one.
 */
package com.calriria.lifepics.model.sources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.calriria.lifepics.model.sources.seeded.ImageDataSource;
import com.calriria.lifepics.model.sources.seeded.ImageRepresentation;
import com.calriria.lifepics.model.sources.seeded.ImageRepresentationListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Photos a caller hands in through the factory, after the factory has already built its sources. */
@RunWith(RobolectricTestRunner.class)
public class SeededImageSourceTest {

	private final SourceSteps user = new SourceSteps();
	/**
	 * Separate drawable objects let assertSame and list equality tell the thumbnail from the full
	 * image.
	 */
	private final Drawable thumbnail = new BitmapDrawable(user.activity.getResources(), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
	private final Drawable full = new BitmapDrawable(user.activity.getResources(), Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888));

	private final ImageDataSource event = new ImageDataSource() {
		public String getName(Context context) {
			return "Event photos";
		}

		public Drawable getIcon(Context context) {
			return null;
		}

		public void getImageRepresentations(Context context, ImageRepresentationListener listener) {
			// Both representations are delivered in one synchronous call, which gives the two
			// photos the tests count.
			listener.imageRepresentationsLoaded(Arrays.asList(new ImageRepresentation("t1", "p1"), new ImageRepresentation("t2", "p2")));
		}

		public Rect getFullImageSizeForImageRepresentation(Context context, ImageRepresentation rep) {
			return new Rect(0, 0, 300, 200);
		}

		public void fetchThumbnailForImageRepresentation(Context context, ImageRepresentation rep, ImageRepresentationListener listener) {
			listener.thumbnailLoaded(thumbnail);
		}

		/** A preview at once, then the full image. */
		public void fetchFullSizeImageRepresentation(Context context, ImageRepresentation rep, ImageRepresentationListener listener) {
			// The thumbnail is sent first, which checks that the source's full-image callback
			// passes on only the full drawable and ignores the preview.
			listener.thumbnailLoaded(thumbnail);
			listener.fullSizeLoaded(full);
		}
	};

	@After
	public void takeBack() {
		// The factory instance outlives each test, so the data source set here has to be cleared.
		ImageSourceFactory.getInstance().setSeededImageDataSource(null);
	}

	/** The cart and checkout screens find a photo's source through the factory's instance. */
	@Test
	public void handedInPhotosAreListedSelectedAndShown() throws Exception {
		ImageSourceFactory factory = ImageSourceFactory.getInstance();
		// The seeded source is built here before the data source is set. user.listed then uses a
		// new factory, so the data source set on the instance must reach sources built by that
		// factory too.
		factory.getImageSourceForSource(user.activity, ImageSource.SourceType.SOURCE_TYPE_SEEDED);
		factory.setSeededImageDataSource(event);

		ImageSource seeded = user.listed(ImageSource.SourceType.SOURCE_TYPE_SEEDED);
		assertEquals("Event photos", seeded.getName(user.activity));
		List<SourceImage> photos = user.images(seeded, null, true);
		assertEquals(2, photos.size());
		assertTrue(SourceSteps.select(photos.get(1)));

		ImageView cell = new ImageView(user.activity);
		// The source is looked up again through the shared factory by the photo's type, then draws
		// the thumbnail straight into the ImageView.
		factory.getImageSourceForSource(user.activity, photos.get(1).getImageSourceType()).fetchThumbnailForImage(user.activity, photos.get(1), cell, true);
		assertSame(thumbnail, cell.getDrawable());
	}

	/** The full-size view and the upload at checkout take the full image, not the preview. */
	@Test
	public void theFullImageIsTheFullSizeOne() throws Exception {
		ImageSourceFactory.getInstance().setSeededImageDataSource(event);
		ImageSource seeded = user.listed(ImageSource.SourceType.SOURCE_TYPE_SEEDED);
		List<Drawable> got = new ArrayList<>();
		seeded.fetchFullImageForImage(user.activity, user.images(seeded, null, true).get(0), (image, drawable, ex) -> got.add(drawable));
		// Exactly one callback is expected, and it must carry the full drawable, not the preview.
		assertEquals(Arrays.asList(full), got);
	}
}
