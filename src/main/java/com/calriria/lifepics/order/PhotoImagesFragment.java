/*
 * Third ordering step: shows the images of one folder in a grid, loads further pages on demand and
 * toggles each image's selection. The source and the folder come from serialized arguments. An
 * empty adapter is set first and then replaced once the first page arrives. A tap on the "more"
 * cell fetches the next page; a tap on an image adds or removes it from the cart's selected images
 * and has the activity refresh the cart status. A long press opens the full-size viewer at that
 * position.
 */
package com.calriria.lifepics.order;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.calriria.lifepics.MainApplication;
import com.calriria.lifepics.model.purchases.SelectedImages;
import com.calriria.lifepics.model.purchases.ShoppingCart;
import com.calriria.lifepics.model.sources.ImageSource;
import com.calriria.lifepics.model.sources.SourceFolder;
import com.calriria.lifepics.model.sources.SourceImage;
import com.calriria.lifepics.utils.AlertUtils;
import com.calriria.lifepics.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the images of a source folder in a grid and lets the user select them
 */
public class PhotoImagesFragment extends BaseOrderFragment {

    private static final String ARG_IMAGE_SOURCE = "ARG_IMAGE_SOURCE";
    /**
     * Stores the folder, which may be null for sources that have no folders.
     */
    private static final String ARG_FOLDER = "ARG_FOLDER";
    private GridView mGridView;
    private PhotoImagesAdapter mPhotoImagesAdapter;
    private ShoppingCart mImageSelectionGroup;
    private SourceFolder mSourceFolder;

    public static PhotoImagesFragment createFragment(ImageSource imageSource, SourceFolder folder) {
        PhotoImagesFragment f = new PhotoImagesFragment();

        // save args
        Bundle args = new Bundle();
        args.putSerializable(PhotoImagesFragment.ARG_IMAGE_SOURCE, imageSource);
        args.putSerializable(PhotoImagesFragment.ARG_FOLDER, folder);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(ResourceUtils.getLayout(getActivity(), "lp_fragment_photo_images"), null);
        v.setTag(OrderActivity.ORDER_MODE_PHOTO_PHOTOS);

        //get reference to Grid View
        mGridView = (GridView) v.findViewById(ResourceUtils.getId(getActivity(), "lp_grid"));

        // Must be read before configureView, because the first fetch and the "more" fetch both
        // pass mSourceFolder.
        mSourceFolder = (SourceFolder) getArguments().getSerializable(ARG_FOLDER);
        //set up view logic
        configureView();

        return v;
    }

    private void configureView() {

        final ImageSource imageSource = (ImageSource) getArguments().getSerializable(ARG_IMAGE_SOURCE);
        // Starts empty so the grid is usable, and on failure it stays empty.
        mPhotoImagesAdapter = new PhotoImagesAdapter(getActivity(), imageSource, new ArrayList<SourceImage>());
        mGridView.setAdapter(mPhotoImagesAdapter);

        // A source without folders (device, seeded, Instagram) is given a null folder and still
        // lists its images.
        if (imageSource != null) {
            imageSource.fetchNextImagesForFolder(getActivity(), mSourceFolder, true, new ImageSource.ImageSourceImagesListener() {
                @Override
                public void didComplete(SourceFolder folder, List<SourceImage> images, Exception ex) {
                    // A failed fetch keeps the empty grid and says so.
                    if (ex != null || images == null) {
                        AlertUtils.showSimpleAlert(getActivity(), "Error Loading Photos", "Could not load the photos.");
                        return;
                    }
                    mPhotoImagesAdapter = new PhotoImagesAdapter(getActivity(), imageSource, images);
                    mGridView.setAdapter(mPhotoImagesAdapter);
                }
            });
        }

        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The "more" cell has no image to show.
                if (mPhotoImagesAdapter.getItemViewType(position) == 1) {
                    return true;
                }
                // The position indexes the adapter's image list directly, which holds because the
                // "more" cell was excluded above. The cast needs getSourceImages to return an
                // ArrayList.
                FullSizePhotoImagesFragment f = FullSizePhotoImagesFragment.createFragment(
                        (ArrayList<SourceImage>) mPhotoImagesAdapter.getSourceImages(),
                        position
                );

                ((OrderActivity) getActivity()).pushFragment(f);
                return true;
            }
        });

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // A tap on the "more" cell appends the source's next page to the loaded images.
                if (mPhotoImagesAdapter.getItemViewType(position) == 1) {
                    // The first load passes true and this page request passes false. On success a
                    // new adapter is built from the images already loaded plus this page.
                    imageSource.fetchNextImagesForFolder(getActivity(), mSourceFolder, false, new ImageSource.ImageSourceImagesListener() {
                        @Override
                        public void didComplete(SourceFolder folder, List<SourceImage> images, Exception ex) {
                            // A failed page keeps the loaded images and says so.
                            if (ex != null || images == null) {
                                AlertUtils.showSimpleAlert(getActivity(), "Error Loading Photos", "Could not load the photos.");
                                return;
                            }
                            mPhotoImagesAdapter = new PhotoImagesAdapter(getActivity(), imageSource, mPhotoImagesAdapter.getSourceImages(), images);
                            mGridView.setAdapter(mPhotoImagesAdapter);
                        }
                    });
                    return;
                }

                // Finds the fragment currently shown in the order container so the activity can
                // update the cart status for it.
                FragmentManager fm = getActivity().getSupportFragmentManager();
                BaseOrderFragment f = (BaseOrderFragment) fm.findFragmentById(ResourceUtils.getId(getActivity(), "lp_fragment_children"));

                SelectedImages selectedImages = MainApplication.getShoppingCart().getSelectedImages();
                SourceImage image = mPhotoImagesAdapter.getItem(position);
                // A tap toggles selection: a selected image is removed, and any other image is
                // added.
                if (selectedImages.containsImage(image)) {
                    selectedImages.removeImage(image);
                } else {
                    selectedImages.addImage(image);
                }


                ((OrderActivity) getActivity()).updateCartStatus(f);

                // Redraws the cells so each one reflects the changed selection.
                mPhotoImagesAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Reads the folder from the arguments, so it works even before onCreateView has set
     * mSourceFolder.
     */
    public SourceFolder getSourceFolder() {
        return (SourceFolder) getArguments().getSerializable(ARG_FOLDER);
    }

    @Override
    public int getOrderMode() {
        return OrderActivity.ORDER_MODE_PHOTO_PHOTOS;
    }

    /**
     * Unconditionally true: this step never blocks advancing.
     */
    @Override
    public boolean orderShouldAdvance() {
        return true;
    }
}
