/*
 * Shows one SourceImage, passed in the fragment arguments, at full size in a SquareImageView.
 * createFragment stores the image as a Serializable under ARG_IMAGE; onCreateView inflates the
 * layout and finds the image view, then configureView asks the ImageSource for the image's source
 * type to fetch the full image and sets the drawable when the fetch completes.
 */
package com.calriria.lifepics.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calriria.lifepics.adapters.PhotoImagesAdapter;
import com.calriria.lifepics.model.purchases.ShoppingCart;
import com.calriria.lifepics.model.sources.ImageSource;
import com.calriria.lifepics.model.sources.ImageSourceFactory;
import com.calriria.lifepics.model.sources.SourceImage;
import com.calriria.lifepics.utils.ResourceUtils;
import com.calriria.lifepics.widgets.SquareImageView;

public class FullSizePhotoImageFragment extends BaseOrderFragment {

    // Mark: - Member Data

    private static final String ARG_IMAGE = "ARG_IMAGE";
    private PhotoImagesAdapter mPhotoImagesAdapter;
    private ShoppingCart mImageSelectionGroup;
    private SquareImageView mImageView;
    private SourceImage mImage;

    // Mark: - Construction

    public static FullSizePhotoImageFragment createFragment(SourceImage image) {
        FullSizePhotoImageFragment f = new FullSizePhotoImageFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_IMAGE, image);
        f.setArguments(args);
        return f;
    }

    // Mark: - Fragment

    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        View v = inflater.inflate(ResourceUtils.getLayout(getActivity(), "lp_fragment_full_size_photo_image"), null);
        // The view tag equals the value getOrderMode returns.
        v.setTag(4);
        mImageView = (SquareImageView)v.findViewById(ResourceUtils.getId(getActivity(), "lp_img_image"));
        configureView();
        return v;
    }

    private void configureView() {
        // Arguments must have been set by createFragment, which is the only place ARG_IMAGE is
        // written.
        SourceImage image = (SourceImage)getArguments().getSerializable(ARG_IMAGE);
        ImageSource imageSource = ImageSourceFactory.getInstance().getImageSourceForSource(getActivity(), image.getImageSourceType());
        imageSource.fetchFullImageForImage(getActivity(), image, new ImageSource.ImageSourceImageListener() {
            @Override
            public void didComplete(SourceImage image, Drawable drawable, Exception ex) {
                mImageView.setImageDrawable(drawable);
            }
        });
    }

    @Override
    public int getOrderMode() {
        return 4;
    }

    @Override
    public boolean orderShouldAdvance() {
        // Always true, whichever image is shown.
        return true;
    }
}
