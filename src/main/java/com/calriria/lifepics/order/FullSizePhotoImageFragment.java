package com.calriria.lifepics.order;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calriria.lifepics.model.purchases.ShoppingCart;
import com.calriria.lifepics.model.sources.ImageSource;
import com.calriria.lifepics.model.sources.ImageSourceFactory;
import com.calriria.lifepics.model.sources.SourceImage;
import com.calriria.lifepics.utils.ResourceUtils;
import com.calriria.lifepics.widgets.SquareImageView;

/**
 * Management of viewing full size images. Can choose individual images to keep.
 */
public class FullSizePhotoImageFragment extends BaseOrderFragment {

    // region Fields
    /** PhotoImagesAdapter instance associated with this fragment. */
    private PhotoImagesAdapter mPhotoImagesAdapter;

    /** SelectionGroup for holding images to order. */
    private ShoppingCart mImageSelectionGroup;

    /** Argument for sending the image. */
    private static final String ARG_IMAGE = "ARG_IMAGE";

    /** SquareImageView for displaying the full sized version of the image. */
    private SquareImageView mImageView;

    /** Image to display. */
    private SourceImage mImage;

    // endregion

    // region Factory
    /***
     * Creates a new instance of the fragment using the appropriate arguments.
     */
    public static FullSizePhotoImageFragment createFragment(SourceImage image) {
        FullSizePhotoImageFragment fragment = new FullSizePhotoImageFragment();
        Bundle args = new Bundle();
        // The image is stored with putSerializable, so SourceImage must stay Serializable.
        args.putSerializable(ARG_IMAGE, image);
        fragment.setArguments(args);
        return fragment;
    }

    // endregion

    // region Override Methods
    /***
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root, the layout_* attributes on the layout's root element are not applied.
        View view = inflater.inflate(ResourceUtils.getLayout(getActivity(), "lp_fragment_full_size_photo_image"), null);
        view.setTag(Integer.valueOf(OrderActivity.ORDER_MODE_PHOTO_FULL_SIZE_PHOTOS));

        mImageView = (SquareImageView)view.findViewById(ResourceUtils.getId(getActivity(), "lp_img_image"));

        configureView();
        // A retained instance survives configuration changes, but onCreateView still runs again.
        // The full-size image is therefore fetched again for each new view.
        setRetainInstance(true);

        return view;
    }

    @Override
    public int getOrderMode() {
        return OrderActivity.ORDER_MODE_PHOTO_FULL_SIZE_PHOTOS;
    }

    @Override
    public boolean orderShouldAdvance() {
        // This view never blocks order progress.
        return true;
    }
    // endregion

    // region Helpers
    /* Configures the view on creation.  Makes sure to fetch the fullsized image. */
    private void configureView() {
        // The image is read from the arguments Bundle so it is still available when the fragment
        // is recreated.
        SourceImage image = (SourceImage)getArguments().getSerializable(ARG_IMAGE);
        ImageSource imageSource = ImageSourceFactory.getInstance().getImageSourceForSource(getActivity(), image.getImageSourceType());

        imageSource.fetchFullImageForImage(getActivity(), image, new ImageSource.ImageSourceImageListener(){

            @Override
            public void didComplete(SourceImage image, Drawable drawable, Exception error) {
                // The drawable is applied as delivered. A null drawable from a failed fetch clears
                // the view, and the error is not used here.
                mImageView.setImageDrawable(drawable);
            }
        });
    }
    // endregion
}
