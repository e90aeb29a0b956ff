/*
 * Lists every image of the shopping cart's pending items, one row each, and lets the user crop any
 * of them before the order moves on. onResume refills the shared images list from the pending
 * items, and onCreateAnimation attaches an ItemsAdapter over that same list once the enter
 * animation ends. Tapping a row records croppingImage and starts a Crop with a fresh temp file in
 * the cache dir as output. Device images are cropped from their file, while any other image is
 * first downloaded by LoadBitmapTask and written to a temp PNG. croppingComplete, given the crop
 * result intent, points the recorded image at the output and refreshes the rows, and
 * croppingCancelled drops the recorded image.
 */
package com.calriria.lifepics.order;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.soundcloud.android.crop.Crop;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.calriria.lifepics.MainApplication;
import com.calriria.lifepics.adapters.EnhancedArrayAdapter;
import com.calriria.lifepics.model.purchases.CartItem;
import com.calriria.lifepics.model.sources.ImageSource;
import com.calriria.lifepics.model.sources.SourceImage;
import com.calriria.lifepics.utils.ResourceUtils;
import com.calriria.lifepics.widgets.SquareImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ReviewAndEditFragment extends BaseOrderFragment {
    /**
     * Tag for every log line written here, both the debug-only ones and the animation-start one.
     */
    private static final String LOG = "LP" ;

    /**
     * One list object shared by the fragment and each adapter; onResume replaces its contents but
     * never the object, so an attached adapter sees the new rows after notifyDataSetChanged.
     */
    private List<SourceImage> images = new ArrayList<SourceImage>();
    private ListView list;
    private ItemsAdapter itemsAdapter;
    /**
     * The image whose row was tapped last; set on click, read by croppingComplete, cleared by
     * croppingCancelled.
     */
    private SourceImage croppingImage;


    /**
     * Takes no arguments; the bundle is set empty and the rows come from the shopping cart on
     * resume.
     */
    public static ReviewAndEditFragment createFragment() {
        ReviewAndEditFragment f = new ReviewAndEditFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is tagged with the same mode that getOrderMode returns.
        View v = inflater.inflate(ResourceUtils.getLayout(getActivity(),"lp_fragment_reviewandedit"), null);
        v.setTag(OrderActivity.ORDER_MODE_REVIEW_AND_EDIT);
        // Keeps this instance, with images and croppingImage, when the activity is recreated.
        setRetainInstance(true);
        list = (ListView) v.findViewById(ResourceUtils.getId(getActivity(),"lp_photo_list"));
        // With no pending images, the empty view shows instead of the list.
        list.setEmptyView(v.findViewById(ResourceUtils.getId(getActivity(),"list_empty_view")));
        return v;
    }

    @Override
    public void onResume() {
        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle("Review & Edit");
        super.onResume();
        // Clearing first stops rows from doubling on each resume; for example, pending items
        // holding 3 and 2 images give 5 rows every time.
        images.clear();
        // A null pending list leaves images empty.
        if (MainApplication.getShoppingCart().getPendingCartItems() != null) {
            for (CartItem item : MainApplication.getShoppingCart().getPendingCartItems()) {
                images.addAll(item.getImages());
            }
        }
        // An adapter set before this resume, as when there was no animation, shows the refilled
        // list.
        if (itemsAdapter != null) {
            itemsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getOrderMode() {
        return OrderActivity.ORDER_MODE_REVIEW_AND_EDIT;
    }

    /**
     * Moves the pending items into the cart, clears the pending items and the image selection,
     * saves the cart, and always allows the order to advance.
     */
    @Override
    public boolean orderShouldAdvance() {

        // Prepare for the next stage
        MainApplication.getShoppingCart().getCart().addCartItems(MainApplication.getShoppingCart().getPendingCartItems());
        // Must follow the add above, because the getter is the only source of the items being
        // moved.
        MainApplication.getShoppingCart().setPendingCartItems(null);
        MainApplication.getShoppingCart().getSelectedImages().clear();

        // And save our cart
        MainApplication.saveShoppingCart(getActivity());
        return true;
    }


    public void croppingComplete(Intent data) {
        // Crop.getOutput reads the output Uri that was passed to the crop from the result intent.
        Uri uri = Crop.getOutput(data);

        if (croppingImage != null) {
            // This stores the full URI string, which is not a file path, so the row loads it by
            // its URL.
            croppingImage.setFullUrl(uri.toString());
            itemsAdapter.notifyDataSetChanged();
        }
    }

    public void croppingCancelled() {
        croppingImage = null;
    }

    /**
     * Builds one photo row per SourceImage and wires each image view to start a crop.
     */
    private class ItemsAdapter extends EnhancedArrayAdapter<SourceImage> {

        private List<SourceImage> items;

        public ItemsAdapter(Context context, int imageResourceId, List<SourceImage> objects) {
            super(context, imageResourceId, objects);
            // The same list the fragment holds, so a row position indexes straight into images.
            this.items = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;
            // A recycled row is reused as it is; inflating happens only when none is given.
            if (v == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(ResourceUtils.getLayout(getActivity(), "lp_list_item_photo"), null);
            }

            final SourceImage image = items.get(position);
            SquareImageView imgView = (SquareImageView) v.findViewById(ResourceUtils.getId(getActivity(), "lp_img_photo"));
            final ProgressBar progress = (ProgressBar) v.findViewById(ResourceUtils.getId(getActivity(), "lp_progress_bar"));
            // Shown on each bind and hidden only when the load succeeds; on failure only a debug
            // log line is written.
            progress.setVisibility(View.VISIBLE);
            // A file path, such as a device image's, is loaded from its file and scaled
            // down to the row; the full size image is still used by the cropping tool. Any other
            // URL loads as it is. Picasso decodes off the main thread and keeps a bounded cache.
            String url = image.getFullUrl();
            RequestCreator request = ImageSource.isFilePath(url)
                    ? Picasso.with(getActivity()).load(new File(url)).fit().centerCrop()
                    : Picasso.with(getActivity()).load(url);
            request.into(imgView, new Callback() {
                        @Override
                        public void onSuccess() {
                            progress.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onError() {
                            if (MainApplication.isDebug()) Log.d(LOG, "Error loading image");
                        }
                    });

            imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Recorded before the crop starts, so the later result can be matched to this
                    // image.
                    croppingImage = image;

                    // Device images are cropped straight from their file path; every other source
                    // goes through a download first.
                    if (image.getImageSourceType().equals(ImageSource.SourceType.SOURCE_TYPE_DEVICE)) {
                        File file = new File(image.getFullUrl());
                        Uri uri = Uri.parse(Uri.fromFile(file).toString().replace("file%3A/", ""));
                        if (MainApplication.isDebug()) Log.d(LOG, "cropping uri=" + uri.toString());

                        // Each crop gets its own new temp file, so one result never overwrites
                        // another.
                        Uri outputUri = Uri.fromFile(createTempImageFile());
                        if (MainApplication.isDebug()) Log.d(LOG, "output uri=" + outputUri.toString());

                        // Square-sized images are cropped at a fixed 1:1 aspect; the others allow
                        // any shape.
                        if (image.isSquareSized()) {
                            new Crop(uri)
                                    .output(outputUri)
                                    .asSquare()
                                    .start(getActivity());
                        } else {
                            new Crop(uri)
                                    .output(outputUri)
                                    .start(getActivity());
                        }
                    } else {
                        // Non-device images are fetched again and saved to a temp file before cropping
                        new LoadBitmapTask(image.getFullUrl(), new CreateTempFileListener() {
                            @Override
                            public void didComplete(Uri result) {
                                // Loading the image failed
                                if (result == null) {
                                    return;
                                }
                                File file = new File(result.toString());
                                Uri uri = Uri.parse(Uri.fromFile(file).toString().replace("file%3A/", ""));

                                // Same output setup as for device images: a fresh temp file in the
                                // cache dir.
                                Uri outputUri = Uri.fromFile(createTempImageFile());
                                if (MainApplication.isDebug()) Log.d(LOG, "output uri=" + outputUri.toString());

                                if (image.isSquareSized()) {
                                    new Crop(uri)
                                            .output(outputUri)
                                            .asSquare()
                                            .start(getActivity());
                                } else {
                                    new Crop(uri)
                                            .output(outputUri)
                                            .start(getActivity());
                                }
                            }
                        }).execute();
                    }
                }
            });

            return v;
        }
    }

    /** Creates a temp file in the application's cache dir */
    private File createTempImageFile() {
        // The app's cache dir, so temp images stay private to the app.
        File outputDir = getActivity().getCacheDir();
        File outputFile = null;
        try {
            // createTempFile adds a unique part between the prefix and suffix, so repeated calls
            // never clash; on IOException the method returns null.
            outputFile = File.createTempFile("img", "temp.png", outputDir);
            outputFile.deleteOnExit();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return outputFile;
    }

    /**
     * Called on the main thread with the temp file's Uri, or null when loading or writing failed.
     */
    private interface CreateTempFileListener {
        public void didComplete(Uri result);
    }

    /**
     * Downloads one image and saves it as a temp PNG; the URL comes from the constructor and
     * execute is called with no arguments.
     */
    private class LoadBitmapTask extends AsyncTask<String, Void, Uri> {

        private String url;
        private CreateTempFileListener listener;

        public LoadBitmapTask(String url, CreateTempFileListener listener) {
            this.url = url;
            this.listener = listener;
        }

        @Override
        protected Uri doInBackground(String... params) {

            try {
                // Picasso's get() loads synchronously, which is why it runs here on the background
                // thread.
                Bitmap bm = Picasso.with(getActivity()).load(url).get();
                File f = createTempImageFile();

                FileOutputStream out = new FileOutputStream(f);
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bm.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();

                return Uri.fromFile(f);
            } catch (IOException e) {
                // A failure either to fetch or to write the file gives null to the listener.
                return null;
            }
        }

        @Override
        protected void onPostExecute(Uri result) {
            super.onPostExecute(result);
            // onPostExecute runs on the main thread, so the listener can start the crop activity.
            listener.didComplete(result);
        }
    }

    /** Sets up the list adapter once the animation ends */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {

        // Building the adapter is deferred until the animation ends so row decoding does not run
        // during the transition. A new adapter over the same images list is set each time an
        // animation ends, or at once when there is no animation (nextAnim 0, as after a restore).
        if (nextAnim == 0) {
            // With no animation the adapter is built and set at once.
            itemsAdapter = new ItemsAdapter(getActivity(), ResourceUtils.getLayout(getActivity(), "lp_list_item_photo"), images);
            list.setAdapter(itemsAdapter);
            return super.onCreateAnimation(transit, enter, nextAnim);
        }
        // Loads the same animation resource the transition asked for, so the listener can be
        // attached.
        Animation anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Log.d(LOG, "Animation started");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The list is filled only once the transition has finished.
                itemsAdapter = new ItemsAdapter(getActivity(), ResourceUtils.getLayout(getActivity(), "lp_list_item_photo"), images);
                list.setAdapter(itemsAdapter);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        return anim;
    }
}
