/*
 * Fragment that shows the configured photo sources in a list as one step of the order flow.
 * onCreateView inflates the layout, tags the root view with the photo-sources mode, finds the list
 * and progress bar, then builds the adapter from the factory's sources and hides the progress bar.
 * It reports the same mode and always lets the order advance.
 */
package com.calriria.lifepics.order;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.calriria.lifepics.model.sources.ImageSource;
import com.calriria.lifepics.model.sources.ImageSourceFactory;
import com.calriria.lifepics.utils.ResourceUtils;

import java.util.List;

public class PhotoSourcesFragment extends BaseOrderFragment {

    private ListView mListView;
    private PhotoSourcesAdapter mPhotoSourcesAdapter;
    private ProgressBar mProgressBar;
    private Activity mActivity;

    public static PhotoSourcesFragment createFragment(){
        return new PhotoSourcesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(ResourceUtils.getLayout(getActivity(), "lp_fragment_photo_sources"), null);

        // The tag carries the same mode constant that getOrderMode returns.
        rootView.setTag(OrderActivity.ORDER_MODE_PHOTO_SOURCES);
        mListView = (ListView) rootView.findViewById(ResourceUtils.getId(getActivity(), "lp_photo_sources_list"));
        mProgressBar = (ProgressBar) rootView.findViewById(ResourceUtils.getId(getActivity(), "lp_progress_bar"));
        // Must be set before configureView, which passes it to the factory and the adapter.
        mActivity = getActivity();

        configureView();
        // Keeps this fragment instance across configuration changes of the activity.
        setRetainInstance(true);
        return rootView;
    }

    /**
     * Sets the action bar title on each resume, before the base class resumes.
     */
    @Override
    public void onResume() {
        ((ActionBarActivity)getActivity()).getSupportActionBar().setTitle("Sources");

        super.onResume();
    }

    private void configureView(){
        ImageSourceFactory imageSourceFactory = ImageSourceFactory.getInstance();
        // The sources come back from a direct call, so the progress bar is hidden right after the
        // adapter is built.
        List<ImageSource> sources = imageSourceFactory.getAllConfiguredImageSources(mActivity);
        mPhotoSourcesAdapter = new PhotoSourcesAdapter(mActivity, mActivity, sources);

        mProgressBar.setVisibility(View.INVISIBLE);
        mListView.setAdapter(mPhotoSourcesAdapter);
    }

    @Override
    public int getOrderMode() {
        return OrderActivity.ORDER_MODE_PHOTO_SOURCES;
    }


    @Override
    public boolean orderShouldAdvance() {
        // Leaving the source list never blocks the order from moving on.
        return true;
    }


}
