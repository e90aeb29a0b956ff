/*
 * Pages through a list of SourceImages at full size in a ViewPager, starting at a given index,
 * with a button that toggles whether the current image is among the selected images of the
 * shopping cart from MainApplication. createFragment puts the list and start index in the
 * arguments; configureView builds a FullSizeImagePageAdapter on the child fragment manager. The
 * button label is refreshed after each page change and each toggle, so it reflects the cart for
 * the page in view.
 */
package com.calriria.lifepics.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.calriria.lifepics.adapters.FullSizeImagePageAdapter;
import com.calriria.lifepics.adapters.PhotoImagesAdapter;
import com.calriria.lifepics.MainApplication;
import com.calriria.lifepics.model.purchases.ShoppingCart;
import com.calriria.lifepics.model.sources.SourceImage;
import com.calriria.lifepics.utils.ResourceUtils;

import java.util.ArrayList;

public class FullSizePhotoImagesFragment extends BaseOrderFragment {

    // Mark: - Member Data

    private static final String ARG_SOURCE_IMAGES = "ARG_SOURCE_IMAGES";
    private static final String ARG_START_INDEX = "ARG_START_INDEX";
    private PhotoImagesAdapter mPhotoImagesAdapter;
    private ShoppingCart mImageSelectionGroup;
    private ViewPager mViewPager;
    private FullSizeImagePageAdapter mViewPageAdapter;
    private Button mSelectedButton;

    // Mark: - Construction

    public static FullSizePhotoImagesFragment createFragment(ArrayList<SourceImage> images, int startIndex) {
        FullSizePhotoImagesFragment f = new FullSizePhotoImagesFragment();
        final Bundle args = new Bundle();
        args.putSerializable(ARG_SOURCE_IMAGES, images);
        args.putSerializable(ARG_START_INDEX, startIndex);
        f.setArguments(args);
        return f;
    }

    // Mark: - Fragment

    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        View v = inflater.inflate(ResourceUtils.getLayout(getActivity(), "lp_fragment_full_size_photo_images"), null);
        // The view tag equals the value getOrderMode returns.
        v.setTag(4);
        mViewPager = (ViewPager)v.findViewById(ResourceUtils.getId(getActivity(), "lp_vp_images"));
        mSelectedButton = (Button)v.findViewById(ResourceUtils.getId(getActivity(), "lp_btn_selected"));
        configureView();
        return v;
    }

    private void configureView() {
        ArrayList<SourceImage> images = (ArrayList<SourceImage>)getArguments().getSerializable(ARG_SOURCE_IMAGES);
        int startIndex = getArguments().getInt(ARG_START_INDEX);
        // The adapter gets this fragment's child fragment manager, so anything it adds is nested
        // under this fragment.
        mViewPageAdapter = new FullSizeImagePageAdapter(getChildFragmentManager(), images);
        mViewPager.setAdapter(mViewPageAdapter);
        // Must follow setAdapter; the listener is attached afterwards, so this first jump does not
        // reach onPageSelected, which is why updateSelectedButton is called once at the end.
        mViewPager.setCurrentItem(startIndex);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updateSelectedButton();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        mSelectedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An image already selected is removed, otherwise added, and the label is
                // refreshed; one tap on an unselected image adds it and shows lp_selected.
                int currentIndex = mViewPager.getCurrentItem();
                SourceImage currentImage = mViewPageAdapter.getImages().get(currentIndex);
                if (MainApplication.getShoppingCart().getSelectedImages().containsImage(currentImage)) {
                    MainApplication.getShoppingCart().getSelectedImages().removeImage(currentImage);
                }
                else {
                    MainApplication.getShoppingCart().getSelectedImages().addImage(currentImage);
                }
                updateSelectedButton();
            }
        });
        updateSelectedButton();
    }

    /**
     * Reads the current page's image from the adapter's list, so the list must be non-empty; the
     * label is lp_selected when the cart already holds that image and lp_select otherwise.
     */
    private void updateSelectedButton() {
        int currentIndex = mViewPager.getCurrentItem();
        SourceImage currentImage = mViewPageAdapter.getImages().get(currentIndex);
        if (MainApplication.getShoppingCart().getSelectedImages().containsImage(currentImage)) {
            mSelectedButton.setText(ResourceUtils.getString(getActivity(), "lp_selected"));
        }
        else {
            mSelectedButton.setText(ResourceUtils.getString(getActivity(), "lp_select"));
        }
    }

    @Override
    public int getOrderMode() {
        return 4;
    }

    @Override
    public boolean orderShouldAdvance() {
        return true;
    }
}
