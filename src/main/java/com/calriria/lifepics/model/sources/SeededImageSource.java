/*
 * Presents the images supplied by an ImageDataSource as a picture source that needs no login and
 * offers no folders or paging. startImageSelection opens the image fragment, which then calls
 * fetchNextImagesForFolder; that asks the data source for its representations and wraps each in a
 * SourceImage carrying the representation and its full size. Thumbnails and full-size images are
 * then fetched per representation, and each request's listener acts only on the callback that
 * matches it. Every fetch goes through the stored data source, which the constructors alone set.
 */
package com.calriria.lifepics.model.sources;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.calriria.lifepics.model.sources.seeded.ImageDataSource;
import com.calriria.lifepics.model.sources.seeded.ImageRepresentation;
import com.calriria.lifepics.model.sources.seeded.ImageRepresentationListener;
import com.calriria.lifepics.order.OrderActivity;
import com.calriria.lifepics.order.PhotoImagesFragment;

import java.util.ArrayList;
import java.util.List;

public class SeededImageSource extends ImageSource {
    /**
     * Marked transient, so Java serialization skips it and a restored object has it null; the
     * getters below then report unconfigured, an empty name and a null icon.
     */
    private transient ImageDataSource mImageDataSource;

    /**
     * Leaves the data source null, so isConfigured reports false.
     */
    public SeededImageSource () {

    }

    public SeededImageSource (Context context, ImageDataSource dataSource) {
        mImageDataSource = dataSource;
    }

    @Override
    public SourceType getType() {
        return SourceType.SOURCE_TYPE_SEEDED;
    }

    @Override
    public boolean isAuthenticated() {
        // Seeded images need no account, so selection can start at once and there is no logout.
        return true;
    }

    @Override
    public boolean isConfigured() {
        return mImageDataSource != null;
    }

    @Override
    public boolean isCanLogout() {
        return false;
    }

    @Override
    public String getName(Context context) {
        return mImageDataSource != null ? mImageDataSource.getName(context) : "";
    }

    @Override
    public boolean isMoreFolders() {
        // The whole set arrives in one fetch, so there are no further folders or pages to ask for.
        return false;
    }

    @Override
    public boolean isMoreImages() {
        return false;
    }

    @Override
    public Drawable getIcon(Context context) {
        return mImageDataSource != null ? mImageDataSource.getIcon(context) : null;
    }

    @Override
    public void startImageSelection(OrderActivity activity) {
        if (activity != null) {
            // Goes straight to the images fragment with no folder step, passing null as its second
            // argument.
            activity.pushFragment(PhotoImagesFragment.createFragment(this, null));
        }
    }

    @Override
    public void fetchNextImagesForFolder(final Activity context, final SourceFolder folder, boolean reset, final ImageSourceImagesListener listener) {
        // Filled inside the callback below, which is why it must be final for the anonymous class
        // to reach it.
        final ArrayList<SourceImage> images = new ArrayList<>();

        mImageDataSource.getImageRepresentations(context, new ImageRepresentationListener() {
            @Override
            public void imageRepresentationsLoaded(List<ImageRepresentation> imageRepresentations) {
                for (ImageRepresentation representation : imageRepresentations) {
                    SourceImage image = new SourceImage();

                    // The id is the representation's full form behind a fixed prefix, e.g.
                    // "photo1" gives "seed:photo1".
                    image.setImageId("seed:" + representation.getFullRepresentation());
                    image.setImageSourceType(getType());
                    image.setImageRepresentation(representation);

                    Rect size = mImageDataSource.getFullImageSizeForImageRepresentation(context, representation);
                    // Width and height are read from right and bottom, which gives the size only
                    // for a rect anchored at 0,0, e.g. Rect(0, 0, 1200, 800) gives 1200 by 800.
                    image.setFullImageWidth(size.right);
                    image.setFullImageHeight(size.bottom);

                    images.add(image);
                }

                if (listener != null) {
                    // Called once, after every representation is wrapped, with a null error; no
                    // representations give an empty list.
                    listener.didComplete(folder, images, null);
                }
            }

            @Override
            public void thumbnailLoaded(Drawable image) {

            }

            @Override
            public void fullSizeLoaded(Drawable image) {

            }
        });
    }

    @Override
    public void fetchThumbnailForImage(Context context, SourceImage sourceImage, final ImageView imageView, boolean confirmDestination) {
        // Only thumbnailLoaded acts for this request; the drawable is put straight into the given
        // view.
        mImageDataSource.fetchThumbnailForImageRepresentation(context, sourceImage.getImageRepresentation(), new ImageRepresentationListener() {
            @Override
            public void imageRepresentationsLoaded(List<ImageRepresentation> imageRepresentations) {

            }

            @Override
            public void thumbnailLoaded(Drawable image) {
                imageView.setImageDrawable(image);
            }

            @Override
            public void fullSizeLoaded(Drawable image) {

            }
        });
    }

    @Override
    public void fetchFullImageForImage (Context context, final SourceImage sourceImage, final ImageSourceImageListener listener) {
        mImageDataSource.fetchFullSizeImageRepresentation(context, sourceImage.getImageRepresentation(), new ImageRepresentationListener() {
            @Override
            public void imageRepresentationsLoaded(List<ImageRepresentation> imageRepresentations) {

            }

            @Override
            public void thumbnailLoaded(Drawable image) {

            }

            @Override
            public void fullSizeLoaded(Drawable image) {

                if (listener != null) {
                    // The full-size drawable is passed on with a null error.
                    listener.didComplete(sourceImage, image, null);
                }
            }
        });
    }

}
