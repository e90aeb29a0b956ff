/*
 * Reads the user's recent Instagram media page by page and turns each post into a SourceImage,
 * with login handled by an auth dialog. The access token lives in the private "ig"
 * SharedPreferences file: the dialog listener writes it, getAccessToken reads it for every
 * request, and logOut clears it, so isAuthenticated simply follows that stored value. Paging state
 * is the next-page URL in mNextPageUrl, which the background fetch threads write and isMoreImages
 * and the next fetch read. Results reach listeners on the UI thread through runOnUiThread, and
 * thumbnails load through Picasso in an AsyncTask.
 */
package com.calriria.lifepics.model.sources;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;

import com.blinxbox.restig.auth.DialogError;
import com.blinxbox.restig.auth.InstagramAuthDialog;
import com.blinxbox.restinstagram.DefaultInstagramClient;
import com.blinxbox.restinstagram.InstagramClient;
import com.blinxbox.restinstagram.InstagramCollection;
import com.blinxbox.restinstagram.types.MediaPost;
import com.squareup.picasso.Picasso;
import com.calriria.lifepics.listeners.ImageSourceAuthenticationListener;
import com.calriria.lifepics.order.OrderActivity;
import com.calriria.lifepics.order.PhotoImagesFragment;
import com.calriria.lifepics.utils.ResourceUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class InstagramImageSource extends ImageSource {

    /**
     * Read from the lp_instagram_key resource; a null value makes the source unconfigured and is
     * passed unchanged to the client and the dialog.
     */
    private String mInstagramKey;
    private transient Context mContext;
    private transient ImageSourceAuthenticationListener mAuthListener;
    /**
     * Null before the first fetch or after a reset, and otherwise whatever the last fetched page
     * reported as its next-page URL.
     */
    private String mNextPageUrl;

    public InstagramImageSource(Context context) {
        this.mContext = context;
        this.mInstagramKey = ResourceUtils.getFullString(context, "lp_instagram_key", null);
        String url = ResourceUtils.getFullString(context, "lp_instagram_url", null);
        // Both base URLs are static in the library classes, so building this source sets them for
        // every dialog and client. The client gets the same URL with v1/ appended, for example
        // base/ becoming base/v1/, and a missing resource leaves both null.
        InstagramAuthDialog.setBaseUrl(url);
        DefaultInstagramClient.setBaseUrl(url != null ? url + "v1/" : null);
    }

    @Override
    public SourceType getType() {
        return SourceType.SOURCE_TYPE_INSTAGRAM;
    }

    @Override
    public boolean isAuthenticated() {
        return getAccessToken() != null;
    }

    @Override
    public boolean isConfigured() {
        return mInstagramKey != null;
    }

    @Override
    public String getName(Context context) {
        return "Instagram";
    }

    @Override
    public boolean isMoreFolders() {
        return false;
    }

    @Override
    public boolean isMoreImages() {
        // True while a next-page URL is stored, so once a page reports no next URL the caller sees
        // no more images.
        return mNextPageUrl != null;
    }

    @Override
    public Drawable getIcon(Context context) {
        return context.getResources().getDrawable(ResourceUtils.getDrawable(context, "lp_ic_source_instagram"));
    }

    @Override
    public boolean isAuthenticatable() {
        return true;
    }

    @Override
    public void authenticate(Activity activity, ImageSourceAuthenticationListener listener) {
        // Kept so that InstagramModule can report the outcome; only the most recent listener is
        // notified.
        this.mAuthListener = listener;
        InstagramAuthDialog dialog = new InstagramAuthDialog(activity, new InstagramModule(), mInstagramKey, "likes", "comments");
        // With cancel disabled, back and outside touches do not dismiss the dialog, so it ends
        // only through its own callbacks.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void logOut() {
        String accessToken = getAccessToken();
        // Logout goes through the library client with the current token before the stored token is
        // removed; putting a null string removes the key, so isAuthenticated turns false.
        InstagramClient userClient = new DefaultInstagramClient(mInstagramKey, accessToken);
        ((DefaultInstagramClient) userClient).logout();
        setAccessToken(null);
    }

    @Override
    public void startImageSelection(OrderActivity activity) {
        if (activity != null) {
            // Instagram has no folder level, so the image grid is pushed directly; a null activity
            // does nothing.
            activity.pushFragment(PhotoImagesFragment.createFragment(this, null));
        }
    }

    @Override
    public void fetchNextImagesForFolder(Activity context, SourceFolder folder, boolean reset, ImageSourceImagesListener listener) {
        // The folder argument is unused and null is reported as the folder. If no next-page URL is
        // stored, whether before the first call, after a reset or after the last page, the
        // first-page endpoint is fetched; otherwise the stored URL is used, and the two branches
        // do the same work apart from that.
        if (reset) {
            mNextPageUrl = null;
        }

        if (mNextPageUrl == null) {
            // The request runs on a plain thread, so it must not touch views; every listener call
            // is posted back through runOnUiThread on the given activity.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String accessToken = getAccessToken();
                    InstagramClient userClient = new DefaultInstagramClient(mInstagramKey, accessToken);
                    List<SourceImage> sourceImages = new ArrayList<>();
                    String endPoint = "users/self/media/recent";
                    InstagramCollection<MediaPost> posts;
                    try {
                        posts = userClient.fetchCollection(endPoint, MediaPost.class);
                    } catch (final RuntimeException ex) {
                        // A refused token or a network failure is reported to the listener instead of
                        // ending the thread.
                        if (listener != null) {
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A failure reports an empty list together with the exception
                                    // and leaves mNextPageUrl as it was.
                                    listener.didComplete(null, sourceImages, ex);
                                }
                            });
                        }
                        return;
                    }

                    // Saved before the results are posted, so the next call takes the else branch
                    // with this URL.
                    mNextPageUrl = posts.getNextPageUrl();
                    for (MediaPost iPost : posts.getData()) {
                        SourceImage sourceImage = new SourceImage();

                        sourceImage.setImageId(iPost.getId());
                        sourceImage.setImageSourceType(InstagramImageSource.this.getType());
                        // The thumbnail URL comes from the thumbnail rendition, while the full
                        // URL, width and height come from the standard-resolution rendition.
                        sourceImage.setThumbnailUrl(iPost.getImages().getThumbnail().getUrl());
                        sourceImage.setFullUrl(iPost.getImages().getStandardResolution().getUrl());
                        sourceImage.setFullImageWidth(iPost.getImages().getStandardResolution().getWidth());
                        sourceImage.setFullImageHeight(iPost.getImages().getStandardResolution().getHeight());

                        sourceImages.add(sourceImage);
                    }

                    if (listener != null) {
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.didComplete(null, sourceImages, null);
                            }
                        });
                    }
                }
            }).start();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String accessToken = getAccessToken();
                    InstagramClient userClient = new DefaultInstagramClient(mInstagramKey, accessToken);
                    List<SourceImage> sourceImages = new ArrayList<>();
                    // The stored next-page URL is passed as the endpoint, in place of the relative
                    // path used for the first page.
                    String endPoint = mNextPageUrl;
                    InstagramCollection<MediaPost> posts;
                    try {
                        posts = userClient.fetchCollection(endPoint, MediaPost.class);
                    } catch (final RuntimeException ex) {
                        // A refused token or a network failure is reported to the listener instead of
                        // ending the thread.
                        if (listener != null) {
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    listener.didComplete(null, sourceImages, ex);
                                }
                            });
                        }
                        return;
                    }

                    mNextPageUrl = posts.getNextPageUrl();
                    for (MediaPost iPost : posts.getData()) {
                        SourceImage sourceImage = new SourceImage();

                        sourceImage.setImageId(iPost.getId());
                        sourceImage.setImageSourceType(SourceType.SOURCE_TYPE_INSTAGRAM);
                        sourceImage.setThumbnailUrl(iPost.getImages().getThumbnail().getUrl());
                        sourceImage.setFullUrl(iPost.getImages().getStandardResolution().getUrl());
                        sourceImage.setFullImageWidth(iPost.getImages().getStandardResolution().getWidth());
                        sourceImage.setFullImageHeight(iPost.getImages().getStandardResolution().getHeight());

                        sourceImages.add(sourceImage);
                    }

                    if (listener != null) {
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.didComplete(null, sourceImages, null);
                            }
                        });
                    }
                }
            }).start();
        }
    }

    // The access token arrives as part of the redirect URL reported through onError
    private class InstagramModule implements InstagramAuthDialog.DialogListener {

        /**
         * Neither onComplete nor onCancel stores anything or notifies mAuthListener, so the
         * outcome is only ever reported from onError.
         */
        @Override
        public void onComplete(Bundle values) {

        }

        @Override
        public void onError(DialogError e) {
            String url = e.getFailingUrl();
            if (url != null) {
                // Everything after the first access_token= is taken as the token. For a failing
                // URL of cb#access_token=abc123, the split gives cb# and abc123, and abc123 is
                // stored. A URL without the marker, or a null URL, reports false.
                String[] tokens = url.split("access_token=");

                if (tokens.length > 1) {
                    String accessToken = tokens[1];

                    // Store the access token
                    SharedPreferences settings = mContext.getSharedPreferences("ig", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();

                    editor.putString("access_token", accessToken);
                    // commit writes synchronously, so getAccessToken can already read the token
                    // when the listener is told true.
                    editor.commit();

                    if (mAuthListener != null) {
                        mAuthListener.hasAuthentication(true);
                    }
                } else {
                    if (mAuthListener != null) {
                        mAuthListener.hasAuthentication(false);
                    }
                }
            } else {
                if (mAuthListener != null) {
                    mAuthListener.hasAuthentication(false);
                }
            }
        }

        @Override
        public void onCancel() {
        }
    }

    private String getAccessToken() {
        SharedPreferences settings = mContext.getSharedPreferences("ig", Context.MODE_PRIVATE);
        // Null when no login has completed or after logOut, which is exactly what isAuthenticated
        // tests.
        return settings.getString("access_token", null);
    }

    private void setAccessToken(String accessToken) {
        // Store the access token
        SharedPreferences settings = mContext.getSharedPreferences("ig", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString("access_token", accessToken);
        editor.commit();
    }

    @Override
    public void fetchThumbnailForImage(Context context, SourceImage image, ImageSourceBitmapListener listener) {
        // Load the image in the background
        new LoadBitmapTask(image, listener).execute();
    }

    /**
     * Loads one thumbnail synchronously with Picasso in doInBackground. onPostExecute then hands
     * the bitmap, or null together with the IOException, to the listener on the UI thread.
     */
    private class LoadBitmapTask extends AsyncTask<Void,Void,Bitmap> {

        private SourceImage mImage;
        private ImageSourceBitmapListener mListener;
        private IOException mError;

        public LoadBitmapTask(SourceImage image, ImageSourceBitmapListener listener) {
            mImage = image;
            mListener = listener;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            try {
                // Uses the mContext stored at construction rather than the context passed to
                // fetchThumbnailForImage.
                return Picasso.with(mContext).load(mImage.getThumbnailUrl()).get();
            } catch (IOException e) {
                mError = e;
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            // Notify now that we have our bitmap
            mListener.didComplete(mImage, result, mError);
        }
    }

}
