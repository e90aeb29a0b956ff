/*
 * First ordering step: lists the image sources the user can pick photos from. The list holds only
 * the device source, built by ImageSourceFactory. Tapping a row hands the host OrderActivity to
 * that source's startImageSelection, which drives the next step. getOrderMode reports the sources
 * mode to the ordering flow, and orderShouldAdvance always returns true.
 */
package com.calriria.lifepics.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calriria.lifepics.activities.OrderActivity;
import com.calriria.lifepics.adapters.PhotoSourcesAdapter;
import com.calriria.lifepics.model.purchases.ShoppingCart;
import com.calriria.lifepics.model.sources.ImageSource;
import com.calriria.lifepics.model.sources.ImageSourceFactory;
import com.calriria.lifepics.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads Photo Sources
 */
public class PhotoSourcesFragment extends BaseOrderFragment {

    private ListView mListView;
    private PhotoSourcesAdapter mPhotoSourcesAdapter;
    private ShoppingCart mImageSelectionGroup;

    public static PhotoSourcesFragment createFragment() {
        return new PhotoSourcesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(ResourceUtils.getLayout(getActivity(), "lp_fragment_photo_sources"), null);
        // The root view carries this step's order mode as its tag.
        v.setTag(OrderActivity.ORDER_MODE_PHOTO_SOURCES);

        //get reference to List View
        mListView = (ListView) v.findViewById(android.R.id.list);

        //set up view logic
        configureView();

        return v;
    }

    private void configureView() {
        List<ImageSource> sources = new ArrayList<ImageSource>();
        // The device source is the only entry, so position 0 is the only valid row.
        sources.add(ImageSourceFactory.getInstance().getImageSourceForSource(ImageSource.SourceType.SOURCE_TYPE_DEVICE));
        mPhotoSourcesAdapter = new PhotoSourcesAdapter(getActivity(), sources);
        mListView.setAdapter(mPhotoSourcesAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The row is read back from the adapter, so it maps positions in the same order as
                // the sources list.
                ImageSource imageSource = mPhotoSourcesAdapter.getItem(position);
                OrderActivity activity = ((OrderActivity) getActivity());
                imageSource.startImageSelection(activity);
            }
        });
    }

    @Override
    public int getOrderMode() {
        return OrderActivity.ORDER_MODE_PHOTO_SOURCES;
    }

    /**
     * Unconditionally true: this step never blocks advancing.
     */
    @Override
    public boolean orderShouldAdvance() {
        return true;
    }
}
