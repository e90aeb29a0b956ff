/*
 * Reads every image row of MediaStore's external images table and turns each row into a
 * SourceImage, with no folders, paging or log-in. fetchNextImagesForFolder runs the query in an
 * AsyncTask and hands the finished list to the listener on the main thread. startImageSelection
 * opens the photo grid directly and skips the album screen. The only state the methods share is
 * PROJECTION, whose column order the cursor reads depend on.
 */
package com.calriria.lifepics.model.sources;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.calriria.lifepics.order.OrderActivity;
import com.calriria.lifepics.order.PhotoImagesFragment;
import com.calriria.lifepics.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The photos on the device, as MediaStore lists them, newest first. There is no log-in and there
 * are no folders. An image's thumbnail and full URL are both its file path.
 */
public class DeviceImageSource extends ImageSource {

    /**
     * Cursor columns are read by position, so this order fixes the indexes: 0 is the id, 1 the
     * file path, 2 the width and 3 the height; reordering it would mix up the fields.
     */
    private static final String[] PROJECTION = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT
    };

    @Override
    public SourceType getType() {
        return SourceType.SOURCE_TYPE_DEVICE;
    }

    @Override
    public boolean isAuthenticated() {
        return true;
    }

    @Override
    public boolean isConfigured() {
        return true;
    }

    @Override
    public boolean isCanLogout() {
        return false;
    }

    @Override
    public String getName(Context context) {
        return "Device";
    }

    @Override
    public Drawable getIcon(Context context) {
        return context.getResources().getDrawable(ResourceUtils.getDrawable(context, "lp_ic_source_device"));
    }

    @Override
    public boolean isMoreFolders() {
        return false;
    }

    @Override
    public boolean isMoreImages() {
        return false;
    }

    @Override
    public void startImageSelection(OrderActivity activity) {
        if (activity != null) {
            // There is no folder to pick, so the image screen opens with a null folder, and
            // fetchNextImagesForFolder only passes that folder back to its listener.
            activity.pushFragment(PhotoImagesFragment.createFragment(this, null));
        }
    }

    /**
     * Queries off the main thread and hands the list over on it. A failed query gives an empty
     * list with the exception.
     */
    @Override
    public void fetchNextImagesForFolder(Activity context, final SourceFolder folder, boolean reset,
                                         final ImageSourceImagesListener listener) {
        // The task keeps only the application context, so a query that is still running does not
        // hold on to the activity.
        final Context appContext = context.getApplicationContext();
        new AsyncTask<Void, Void, List<SourceImage>>() {
            private Exception mError;

            @Override
            protected List<SourceImage> doInBackground(Void... params) {
                List<SourceImage> images = new ArrayList<>();
                // Rows come sorted by DATE_ADDED descending, newest first; try-with-resources
                // closes the cursor even when a read throws.
                try (Cursor cursor = appContext.getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, null, null,
                        MediaStore.Images.Media.DATE_ADDED + " DESC")) {
                    // The resolver can return null instead of a cursor; in that case the result is
                    // an empty list with no error.
                    while (cursor != null && cursor.moveToNext()) {
                        SourceImage image = new SourceImage();
                        image.setImageId(String.valueOf(cursor.getLong(0)));
                        image.setImageSourceType(getType());
                        // The DATA column is the file path and is used for both URLs, so
                        // ImageSource.isFilePath sends both thumbnail and full loads through file
                        // decoding.
                        image.setThumbnailUrl(cursor.getString(1));
                        image.setFullUrl(cursor.getString(1));
                        image.setFullImageWidth(cursor.getInt(2));
                        image.setFullImageHeight(cursor.getInt(3));
                        images.add(image);
                    }
                } catch (Exception ex) {
                    // mError is written on the worker thread and read in onPostExecute, which
                    // AsyncTask runs on the main thread after doInBackground finishes.
                    mError = ex;
                }
                return images;
            }

            @Override
            protected void onPostExecute(List<SourceImage> images) {
                if (listener != null) {
                    listener.didComplete(folder, images, mError);
                }
            }
        }.execute();
    }
}
