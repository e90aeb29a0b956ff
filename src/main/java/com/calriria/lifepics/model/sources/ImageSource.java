/*
 * Defines the contract every photo source follows and the behaviour the sources share. Subclasses
 * answer the abstract questions (type, log-in state, paging flags) and fetch their own images; the
 * base class supplies default log-in, log-out and folder behaviour and loads bitmaps.
 * Listener-based loads go through LoadBitmapTask, which decodes device paths with BitmapFactory or
 * fetches URLs with Picasso on a worker thread and reports on the main thread. The ImageView
 * variant leaves threading and recycling to Picasso.
 */
package com.calriria.lifepics.model.sources;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.calriria.lifepics.listeners.ImageSourceAuthenticationListener;
import com.calriria.lifepics.order.OrderActivity;
import com.calriria.lifepics.order.PhotoAlbumsFragment;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A place the user picks photos from. Each source lists its folders and images and loads their
 * pictures; the defaults below serve the sources that need nothing of their own there. The photo
 * screens keep their source in their arguments, so a source's Context and clients are transient.
 */
public abstract class ImageSource implements Serializable {

    /**
     * Every kind of source, in the order the source list shows them.
     */
    public enum SourceType {
        SOURCE_TYPE_DEVICE,
        SOURCE_TYPE_GOOGLE,
        SOURCE_TYPE_FACEBOOK,
        SOURCE_TYPE_FLICKR,
        SOURCE_TYPE_INSTAGRAM,
        SOURCE_TYPE_SMUGMUG,
        SOURCE_TYPE_SEEDED,
        SOURCE_TYPE_LIFEPICS
    }

    public interface ImageSourceFoldersListener {
        void didComplete(List<SourceFolder> folders, Exception ex);
    }

    public interface ImageSourceImagesListener {
        void didComplete(SourceFolder folder, List<SourceImage> images, Exception ex);
    }

    public interface ImageSourceBitmapListener {
        void didComplete(SourceImage image, Bitmap bitmap, Exception ex);
    }

    /**
     * The drawable is a BitmapDrawable, or null with the exception when loading failed.
     */
    public interface ImageSourceImageListener {
        void didComplete(SourceImage image, Drawable drawable, Exception ex);
    }

    /**
     * Thumbnails are scaled down to fit a square of this many pixels.
     */
    private static final int THUMBNAIL_SIZE = 400;

    public abstract SourceType getType();

    public abstract boolean isAuthenticated();

    /**
     * False when the app holds no key for this source, which keeps it out of the source list.
     */
    public abstract boolean isConfigured();

    public abstract String getName(Context context);

    public abstract Drawable getIcon(Context context);

    public abstract boolean isMoreFolders();

    public abstract boolean isMoreImages();

    public abstract void fetchNextImagesForFolder(Activity context, SourceFolder folder, boolean reset,
                                                  ImageSourceImagesListener listener);

    /**
     * A source without a log-in reports whether it is usable as it stands.
     */
    public void authenticate(Activity activity, ImageSourceAuthenticationListener listener) {
        if (listener != null) {
            // The answer comes back synchronously, before authenticate returns, and no screen is
            // shown.
            listener.hasAuthentication(isAuthenticated());
        }
    }

    public boolean isAuthenticatable() {
        return true;
    }

    public void logOut() {
    }

    /**
     * Whether the source has a log-out at all; isAbleToLogOut tells whether it can log out now.
     */
    public boolean isCanLogout() {
        return true;
    }

    public boolean isAbleToLogOut() {
        // By default a source can log out exactly when it is logged in; a subclass may override
        // either check.
        return isAuthenticated();
    }

    /**
     * Opens the source's albums; sources without folders go straight to their photos instead.
     */
    public void startImageSelection(OrderActivity activity) {
        if (activity != null) {
            // A null activity is ignored, so nothing is pushed when the caller has no activity.
            activity.pushFragment(PhotoAlbumsFragment.createFragment(this));
        }
    }

    /**
     * A source without folders has none to list.
     */
    public void fetchNextFolders(Activity context, boolean reset, ImageSourceFoldersListener listener) {
        if (listener != null) {
            // Completes synchronously with an empty list and no error, so a caller waiting for
            // folders always gets an answer.
            listener.didComplete(new ArrayList<SourceFolder>(), null);
        }
    }

    public void fetchThumbnailForImage(Context context, final SourceImage image,
                                       final ImageSourceBitmapListener listener) {
        // The listener receives the bitmap at its decoded size; unlike the ImageView variant, this
        // path does not resize to THUMBNAIL_SIZE.
        new LoadBitmapTask(context, image.getThumbnailUrl()) {
            @Override
            void loaded(Bitmap bitmap, Exception ex) {
                if (listener != null) {
                    listener.didComplete(image, bitmap, ex);
                }
            }
        }.execute();
    }

    /**
     * Picasso drops an earlier request into the same view, so a recycled view only ever shows the
     * last image it was given, which is what confirmDestination asks for.
     */
    public void fetchThumbnailForImage(Context context, SourceImage image, ImageView imageView,
                                       boolean confirmDestination) {
        String url = image.getThumbnailUrl();
        // A leading slash selects Picasso's File loader; any other URL is given to Picasso as a
        // string.
        RequestCreator request = isFilePath(url)
                ? Picasso.with(context).load(new File(url))
                : Picasso.with(context).load(url);
        // centerInside with onlyScaleDown keeps the aspect ratio and never enlarges: a 1600x1200
        // photo is shown as 400x300, while a 300x200 one stays 300x200.
        request.resize(THUMBNAIL_SIZE, THUMBNAIL_SIZE).centerInside().onlyScaleDown().into(imageView);
    }

    /**
     * Loads the full image off the main thread and hands it over on the main thread.
     */
    public void fetchFullImageForImage(final Context context, final SourceImage image,
                                       final ImageSourceImageListener listener) {
        new LoadBitmapTask(context, image.getFullUrl()) {
            @Override
            void loaded(Bitmap bitmap, Exception ex) {
                if (listener != null) {
                    listener.didComplete(image,
                            bitmap != null ? new BitmapDrawable(context.getResources(), bitmap) : null, ex);
                }
            }
        }.execute();
    }

    /** A device file path, as opposed to a web, file: or content: URL. */
    public static boolean isFilePath(String url) {
        return url != null && url.startsWith("/");
    }

    /**
     * A file path is decoded; any other URL (web, file: or content:) goes through Picasso.
     */
    private abstract static class LoadBitmapTask extends AsyncTask<Void, Void, Bitmap> {
        private final Context mContext;
        private final String mUrl;
        private Exception mError;

        LoadBitmapTask(Context context, String url) {
            // Only the application context is kept, so a task that outlives its screen does not
            // hold the activity.
            mContext = context.getApplicationContext();
            mUrl = url;
        }

        abstract void loaded(Bitmap bitmap, Exception ex);

        @Override
        protected Bitmap doInBackground(Void... params) {
            try {
                // Picasso's get() blocks until the bitmap arrives, which is why it runs in
                // doInBackground; decodeFile returns null instead of throwing when a file can't be
                // read.
                Bitmap bitmap = isFilePath(mUrl) ? BitmapFactory.decodeFile(mUrl) : Picasso.with(mContext).load(mUrl).get();
                if (bitmap == null) {
                    // Turning a null bitmap into an exception means loaded always gets either a
                    // bitmap or a non-null error.
                    throw new IOException("No image at " + mUrl);
                }
                return bitmap;
            } catch (Exception ex) {
                mError = ex;
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Runs on the main thread, so every listener reached through loaded can update views
            // directly.
            loaded(bitmap, mError);
        }
    }
}
