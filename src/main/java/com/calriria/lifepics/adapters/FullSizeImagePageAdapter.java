/*
 * Feeds a pager with one full-size photo fragment per image, in list order; the page count and
 * each page come from the list it was given.
 */
package com.calriria.lifepics.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.calriria.lifepics.model.sources.SourceImage;
import com.calriria.lifepics.order.FullSizePhotoImageFragment;

import java.util.List;

public class FullSizeImagePageAdapter extends FragmentStatePagerAdapter {

    private List<SourceImage> mImages;

    public FullSizeImagePageAdapter(FragmentManager fm, List<SourceImage> images) {
        super(fm);
        mImages = images;
    }

    @Override
    public Fragment getItem(int position) {
        // The state adapter builds a new fragment for each page it shows and keeps only saved
        // state for pages that have moved out of range.
        return FullSizePhotoImageFragment.createFragment(mImages.get(position));
    }

    @Override
    public int getCount() {
        return mImages.size();
    }

    public List<SourceImage> getImages() {
        return mImages;
    }

}
