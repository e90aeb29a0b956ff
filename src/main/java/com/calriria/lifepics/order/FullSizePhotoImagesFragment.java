/*
 * Shows a list of images as swipeable full-size pages in a ViewPager, starting at a chosen index,
 * with a button that adds or removes the current page's image from the selected images of the
 * application-wide shopping cart. The factory packs the list and index into the arguments, and
 * onCreateView binds the views and calls configureView. That method builds the adapter, the
 * listeners and the two check drawables before the first updateSelectedButton call. The button
 * icon is recomputed from cart membership on every page change and every toggle, so the cart, not
 * this fragment, holds the selection state.
 */
package com.calriria.lifepics.order;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.calriria.lifepics.MainApplication;
import com.calriria.lifepics.adapters.FullSizeImagePageAdapter;
import com.calriria.lifepics.model.purchases.ShoppingCart;
import com.calriria.lifepics.model.sources.SourceImage;
import com.calriria.lifepics.utils.ImageUtils;
import com.calriria.lifepics.utils.ResourceUtils;

import java.util.ArrayList;

/**
 * Management of viewing full size images. Can choose individual images to keep.
 */
public class FullSizePhotoImagesFragment extends BaseOrderFragment {

    // region Fields
    /** PhotoImagesAdapter instance associated with this fragment. */
    private PhotoImagesAdapter mPhotoImagesAdapter;

    /** SelectionGroup for holding images to order. */
    private ShoppingCart mImageSelectionGroup;

    /** Argument for sending the array of images. */
    private static final String ARG_SOURCE_IMAGES = "ARG_SOURCE_IMAGES";

    /** Argument for sending the start position. */
    private static final String ARG_START_INDEX = "ARG_START_INDEX";

    /** ViewPager for displaying multiple images. */
    private ViewPager mViewPager;


    /** FullSizeImagePageAdapter adapter. */
    private FullSizeImagePageAdapter mViewPageAdapter;

    /** Unselected drawable. */
    private Drawable mUnselectedDrawable;

    /** Selected drawable. */
    private Drawable mSelectedDrawable;

    /** Button for selecting and unselecting. */
    private Button mSelectedButton;

    /** Button for returning to grid mode. */
    private Button mDoneButton;

    // endregion

    // region Factory
    /***
     * Creates a new instance of the fragment using the appropriate arguments.
     */
    public static FullSizePhotoImagesFragment createFragment(ArrayList<SourceImage> images, int startIndex) {
        FullSizePhotoImagesFragment fragment = new FullSizePhotoImagesFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_SOURCE_IMAGES, images);
        // startIndex is boxed to an Integer here; configureView reads it back with getInt.
        args.putSerializable(ARG_START_INDEX, startIndex);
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
        View view = inflater.inflate(ResourceUtils.getLayout(getActivity(), "lp_fragment_full_size_photo_images"), null);
        // The tag carries the same full-size order mode that getOrderMode returns.
        view.setTag(Integer.valueOf(OrderActivity.ORDER_MODE_PHOTO_FULL_SIZE_PHOTOS));


        mViewPager = (ViewPager)view.findViewById(ResourceUtils.getId(getActivity(), "lp_vp_images"));
        mSelectedButton = (Button)view.findViewById(ResourceUtils.getId(getActivity(), "lp_btn_selected"));
        mDoneButton = (Button)view.findViewById(ResourceUtils.getId(getActivity(), "lp_done_button"));

        configureView();
        // Retaining the instance across configuration changes keeps the drawable fields alive, so
        // the null checks in configureView skip rebuilding them; each new view still gets a fresh
        // adapter and listeners.
        setRetainInstance(true);

        return view;
    }

    @Override
    public int getOrderMode() {
        return OrderActivity.ORDER_MODE_PHOTO_FULL_SIZE_PHOTOS;
    }

    @Override
    public boolean orderShouldAdvance() {
        // Never blocks, so OrderActivity.pushFragment always proceeds from this step.
        return true;
    }
    // endregion

    // region Helpers
    /* Creates the ViewPageAdapter, assigns it to the ViewPager and hooks up buttons. */
    private void configureView() {
        ArrayList<SourceImage> images = (ArrayList<SourceImage>)getArguments().getSerializable(ARG_SOURCE_IMAGES);
        // startIndex must be a valid position in images; an empty list leaves no current item for
        // updateSelectedButton to read.
        int startIndex = getArguments().getInt(ARG_START_INDEX);

        mViewPageAdapter = new FullSizeImagePageAdapter(getChildFragmentManager(), images);
        mViewPager.setAdapter(mViewPageAdapter);
        // The initial position is set before the page listener is attached, so it does not reach
        // onPageSelected; the explicit updateSelectedButton call at the end covers the first page.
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
            public void onClick(View view) {
                // If the image on the current page is already in the selected images it is
                // removed, otherwise it is added, and the icon is then refreshed to match.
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

        // Pops this step off the order back stack and shows the action bar again through
        // OrderActivity.
        mDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OrderActivity)getActivity()).popFragment();
                ((OrderActivity)getActivity()).showActionBar(true);
            }
        });

        // Load selected drawable and an unselected one.
        if (mSelectedDrawable == null) {
            int checkDrawbale = ResourceUtils.getDrawable(getActivity(), "lp_ic_select_check_mask");
            int secondaryDrawable = ResourceUtils.getDrawable(getActivity(), "lp_ic_select_check");

            // The selected icon layers the primary-tinted check mask with the plain check bitmap;
            // the unselected icon below is the tinted mask alone.
            Bitmap bitmap = ImageUtils.getBitmapWithPrimaryTint(getActivity(), checkDrawbale);
            Bitmap secondaryBitmap = BitmapFactory.decodeResource(getResources(), secondaryDrawable);

            mSelectedDrawable = ImageUtils.getMergedDrawables(getActivity(), bitmap, secondaryBitmap);
            // setCompoundDrawables draws with the bounds already set on the drawable, so both
            // icons need explicit bounds, here 50 by 50 pixels.
            mSelectedDrawable.setBounds(0,0,50, 50);
        }

        if (mUnselectedDrawable == null) {
            int drawable = ResourceUtils.getDrawable(getActivity(), "lp_ic_select_check_mask");
            Bitmap bitmap = ImageUtils.getBitmapWithPrimaryTint(getActivity(), drawable);
            mUnselectedDrawable = new BitmapDrawable(getResources(), bitmap);
            mUnselectedDrawable.setBounds(0,0,50, 50);
        }

        // Runs after both drawables exist, so the first icon shown is never null.
        updateSelectedButton();
    }

    // Updates the drawable in the button with the unselect/select image based on if
    // the current image is on the cart already.
    private void updateSelectedButton() {
        // Membership is read from the global cart on each call rather than cached, so changes made
        // elsewhere appear at the next page change or toggle.
        int currentIndex = mViewPager.getCurrentItem();
        SourceImage currentImage = mViewPageAdapter.getImages().get(currentIndex);

        if (MainApplication.getShoppingCart().getSelectedImages().containsImage(currentImage))
            mSelectedButton.setCompoundDrawables(mSelectedDrawable, null, null, null);
        else
            mSelectedButton.setCompoundDrawables(mUnselectedDrawable, null, null, null);
    }

    // endregion


}
