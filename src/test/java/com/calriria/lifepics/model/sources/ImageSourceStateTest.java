/*
 * Writes the arguments of a photo screen built for each listed source, with an empty folder, to a
 * Parcel. The test passes only if no source makes writeToParcel throw.
 */
package com.calriria.lifepics.model.sources;

import android.os.Parcel;

import com.calriria.lifepics.order.PhotoImagesFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageSourceStateTest {

	/** The platform writes the photo screens' arguments to a Parcel when the order screen stops. */
	@Test
	public void everyListedSourceIsSavedWithThePhotoScreen() {
		SourceSteps user = new SourceSteps();
		for (ImageSource source : new ImageSourceFactory().getAllConfiguredImageSources(user.activity)) {
			Parcel parcel = Parcel.obtain();
			// An empty SourceFolder is passed, so a folder with no fields set must parcel too.
			PhotoImagesFragment.createFragment(source, new SourceFolder()).getArguments().writeToParcel(parcel, 0);
			parcel.recycle();
		}
	}
}
