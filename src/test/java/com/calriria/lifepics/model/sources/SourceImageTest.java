/*
 * Plain JUnit tests of SourceImage. They check when a photo counts as square, and how
 * SelectedImages identifies a photo by its id together with its source type, including after Java
 * serialization.
 */
package com.calriria.lifepics.model.sources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calriria.lifepics.model.purchases.SelectedImages;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SourceImageTest {

	/**
	 * Each call builds a new SourceImage, so every containsImage check below compares a separate
	 * object that has equal fields, never the stored one.
	 */
	private static SourceImage image(String id, ImageSource.SourceType type, int width, int height) {
		SourceImage image = new SourceImage();
		image.setImageId(id);
		image.setImageSourceType(type);
		image.setFullImageWidth(width);
		image.setFullImageHeight(height);
		return image;
	}

	@Test
	public void squareOnlyWhenTheFullImageIsAsWideAsItIsHigh() {
		// 1080 by 1080 is square; 4000 by 3000 is not.
		assertTrue(image("1", ImageSource.SourceType.SOURCE_TYPE_DEVICE, 1080, 1080).isSquareSized());
		assertFalse(image("2", ImageSource.SourceType.SOURCE_TYPE_DEVICE, 4000, 3000).isSquareSized());
		// A size that was never given counts as landscape, not square.
		assertFalse(image("4", ImageSource.SourceType.SOURCE_TYPE_DEVICE, 0, 0).isSquareSized());
	}

	@Test
	public void anImageFetchedAgainOrRestoredWithTheCartIsStillSelected() throws Exception {
		SelectedImages selected = new SelectedImages();
		selected.addImage(image("7", ImageSource.SourceType.SOURCE_TYPE_FLICKR, 800, 600));
		selected.addImage(image(null, ImageSource.SourceType.SOURCE_TYPE_SMUGMUG, 800, 600));

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(selected);
		}
		// The selection makes a round trip through Java serialization, so the restored selection
		// has to match photos by value, not by reference.
		SelectedImages restored = (SelectedImages) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();

		assertTrue(restored.containsImage(image("7", ImageSource.SourceType.SOURCE_TYPE_FLICKR, 800, 600)));
		// The same id in another source, or an image without an id, is another photo.
		assertFalse(restored.containsImage(image("7", ImageSource.SourceType.SOURCE_TYPE_INSTAGRAM, 800, 600)));
		assertFalse(restored.containsImage(image(null, ImageSource.SourceType.SOURCE_TYPE_SMUGMUG, 800, 600)));

		// Removing by an equal but separate image drops the Flickr entry and leaves only the
		// SmugMug one without an id: 2 minus 1 gives 1.
		restored.removeImage(image("7", ImageSource.SourceType.SOURCE_TYPE_FLICKR, 800, 600));
		assertEquals(1, restored.size());
	}
}
