/*
 * Second ordering step: lists the folders of one image source and opens a tapped folder as a photo
 * grid. The source comes from the fragment's serialized arguments. An empty adapter is shown
 * first, the folders are fetched asynchronously, and a new adapter replaces the old one on
 * success. Tapping a row pushes PhotoImagesFragment for that source and folder through the host
 * OrderActivity.
 */
package com.calriria.lifepics.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calriria.lifepics.adapters.PhotoAlbumsAdapter;
import com.calriria.lifepics.model.sources.ImageSource;
import com.calriria.lifepics.model.sources.SourceFolder;
import com.calriria.lifepics.utils.AlertUtils;
import com.calriria.lifepics.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the folders of an image source and opens the selected folder
 */
public class PhotoAlbumsFragment extends BaseOrderFragment {

    /**
     * The same key is used to store and read the source, so createFragment is the only path that
     * supplies it.
     */
    private static final String ARG_IMAGE_SOURCE = "ARG_IMAGE_SOURCE";

    private PhotoAlbumsAdapter mPhotoAlbumsAdapter;
    private ListView mListView;

    /**
     * The image source must be Serializable to travel in the arguments bundle and to survive
     * fragment recreation.
     */
    public static PhotoAlbumsFragment createFragment(ImageSource imageSource) {
        PhotoAlbumsFragment f = new PhotoAlbumsFragment();

        // save args
        Bundle args = new Bundle();
        args.putSerializable(PhotoAlbumsFragment.ARG_IMAGE_SOURCE, imageSource);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(ResourceUtils.getLayout(getActivity(), "lp_fragment_photo_sources"), null);
        v.setTag(OrderActivity.ORDER_MODE_PHOTO_ALBUMS);

        //get reference to List View
        mListView = (ListView) v.findViewById(ResourceUtils.getId(getActivity(), "lp_photo_sources_list"));

        //set up view logic
        configureView();

        return v;
    }

    private void configureView() {

        final ImageSource imageSource = (ImageSource) getArguments().getSerializable(ARG_IMAGE_SOURCE);
        // An empty adapter is set first so the list is usable before the fetch completes. It is
        // replaced when the folders arrive, and kept when the fetch fails.
        mPhotoAlbumsAdapter = new PhotoAlbumsAdapter(getActivity(), imageSource, new ArrayList<SourceFolder>());
        mListView.setAdapter(mPhotoAlbumsAdapter);

        // A null source skips the fetch, so the list stays empty and no alert is shown.
        if (imageSource != null) {
            imageSource.fetchNextFolders(getActivity(), true, new ImageSource.ImageSourceFoldersListener() {
                @Override
                public void didComplete(List<SourceFolder> folders, Exception ex) {
                    // A failed fetch keeps the empty list and says so.
                    if (ex != null || folders == null) {
                        AlertUtils.showSimpleAlert(getActivity(), "Error Loading Albums", "Could not load the albums.");
                        return;
                    }
                    // The field is replaced, not updated, so the click listener, which reads the
                    // field at click time, maps positions against the newest folder list.
                    mPhotoAlbumsAdapter = new PhotoAlbumsAdapter(getActivity(), imageSource, folders);
                    mListView.setAdapter(mPhotoAlbumsAdapter);
                }

            });
        }

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Reads the source from the arguments again instead of capturing the outer local;
                // both hold the same argument.
                ImageSource imageSource = (ImageSource) getArguments().getSerializable(ARG_IMAGE_SOURCE);
                SourceFolder folder = mPhotoAlbumsAdapter.getItem(position);
                OrderActivity activity = ((OrderActivity) getActivity());

                // The folder and its source go on to the next screen as arguments.
                PhotoImagesFragment f = PhotoImagesFragment.createFragment(imageSource, folder);
                activity.pushFragment(f);
            }
        });
    }

    @Override
    public int getOrderMode() {
        return OrderActivity.ORDER_MODE_PHOTO_ALBUMS;
    }

    /**
     * Unconditionally true: this step never blocks advancing.
     */
    @Override
    public boolean orderShouldAdvance() {
        return true;
    }
}
