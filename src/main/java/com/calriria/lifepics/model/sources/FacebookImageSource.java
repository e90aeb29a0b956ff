/*
 * Lists a user's Facebook photo albums and the photos inside them, page by page, and loads
 * thumbnails for them. Authentication goes through the static active Facebook Session. The first
 * page of albums or photos is a Graph request on that session, and each later page is fetched by
 * requesting the stored "next" URL through LifePicsWebService. Two cursor fields, one for albums
 * and one for photos, carry that paging state between calls. A caller passes reset true to restart
 * and calls again while isMoreFolders or isMoreImages is true; results and errors reach the
 * listeners asynchronously.
 */
package com.calriria.lifepics.model.sources;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.squareup.picasso.Picasso;
import com.calriria.lifepics.listeners.ImageSourceAuthenticationListener;
import com.calriria.lifepics.utils.ResourceUtils;
import com.calriria.lifepics.webservices.LifePicsWebService;
import com.calriria.lifepics.webservices.LifePicsWebServiceResponse;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookImageSource extends ImageSource {
    /**
     * Used by the thumbnail task and for resource lookups; transient, so default Java
     * serialization skips it.
     */
    private transient Context mContext;
    /**
     * Used only in the first photo request of a folder; later pages ask for whatever the stored
     * next URL asks for.
     */
    private static final int PAGE_SIZE = 75;
    private ImageSourceAuthenticationListener mAuthListener;
    /**
     * Facebook app id read from resources; whether it is null alone decides isConfigured.
     */
    private String mFacebookKey;

    public FacebookImageSource(Context context) {
        super();
        this.mContext = context;
        this.mFacebookKey = ResourceUtils.getFullString(this.mContext, "lp_facebook_app_id", null);
        // The graph URL is set statically on Session, so it applies to every session in the
        // process, not only to this source.
        Session.setGraphUrl(ResourceUtils.getFullString(this.mContext, "lp_facebook_graph_url", null));
    }

    @Override
    public SourceType getType() {
        return SourceType.SOURCE_TYPE_FACEBOOK;
    }

    @Override
    public boolean isAuthenticated() {
        // True only while an active session exists and is open; a session that is still opening or
        // already closed counts as not authenticated.
        return Session.getActiveSession() != null
                && Session.getActiveSession().isOpened();
    }

    @Override
    public void authenticate(Activity activity,
                             final ImageSourceAuthenticationListener listener) {
        // Permissions requested when the session is opened; the fetch methods below read through
        // the same active session.
        List<String> perms = new ArrayList<String>();
        perms.add("public_profile");
        perms.add("user_friends");
        perms.add("user_photos");
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(
                    "com.calriria.lifepics.app",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
            }
        } catch (Exception ex) {

        }
        // Passing true lets the SDK show its login UI. The callback can run several times as the
        // state changes: the listener hears false on an exception, true once the session is open,
        // and nothing for any other state.
        Session.openActiveSession(activity, true, perms, new Session.StatusCallback() {
            // callback when session changes state
            @Override
            public void call(Session session, SessionState state, Exception exception) {
                if (exception != null) {
                    if (listener != null) {
                        listener.hasAuthentication(false);
                    }
                } else if (session.isOpened()) {
                    if (listener != null) {
                        listener.hasAuthentication(true);
                    }
                }
            }
        });

    }

    @Override
    public void logOut() {
        if (Session.getActiveSession() != null) {
            // Closes the session and clears its cached token, so isAuthenticated turns false
            // afterwards.
            Session.getActiveSession().closeAndClearTokenInformation();
        }
    }

    @Override
    public boolean isConfigured() {
        return mFacebookKey != null;
    }


    @Override
    public String getName(Context context) {
        return "Facebook";
    }

    /**
     * Each cursor holds the server's next-page URL. Null before a fetch means the first page is
     * requested; null after a fetch means there are no more pages.
     */
    private String mNextFolderUrl;
    private String mNextPageUrl;

    @Override
    public boolean isMoreFolders() {
        return mNextFolderUrl != null;
    }

    @Override
    public boolean isMoreImages() {
        return mNextPageUrl != null;
    }

    @Override
    public Drawable getIcon(Context context) {
        return context.getResources().getDrawable(
                ResourceUtils.getDrawable(context, "lp_ic_source_facebook"));
    }

    @Override
    public void fetchNextFolders(final Activity context,
                                 boolean reset, final ImageSourceFoldersListener listener) {
        // Clearing the cursor sends this call down the first-page branch below.
        if (reset)
            mNextFolderUrl = null;

        if (mNextFolderUrl == null) {
            Bundle params = new Bundle();
            // Asks for the albums edge of /me, with only the first photo of each album, whose
            // images supply the album cover.
            params.putString("fields", "albums.fields(id,updated_time,name,count,photos.limit(1).fields(id,images))");
            Request req = new Request(
                    Session.getActiveSession(),
                    "/me",
                    params,
                    HttpMethod.GET,
                    new Request.Callback() {
                        @Override
                        public void onCompleted(Response response) {
                            try {

                                JSONObject json = new JSONObject(response.getRawResponse());
                                // On the first page the albums sit nested under the albums field
                                // of /me; a response without that field throws and reaches the
                                // listener as an empty list with the exception.
                                JSONArray jsonAlbums = json.optJSONObject("albums").optJSONArray("data");
                                JSONObject jsonPaging = json.optJSONObject("albums").optJSONObject("paging");
                                List<SourceFolder> folders = new ArrayList<SourceFolder>();

                                if (jsonAlbums.length() > 0) {
                                    for (int i = 0; i < jsonAlbums.length(); i++) {
                                        try {
                                            JSONObject iAlbumJSON = jsonAlbums.optJSONObject(i);
                                            // An album without photos makes this chain hit null
                                            // and throw; the inner catch drops only that album and
                                            // keeps the rest of the page.
                                            JSONArray imagesJSON = iAlbumJSON.optJSONObject("photos").optJSONArray("data").optJSONObject(0).optJSONArray("images");

                                            SourceFolder folder = new SourceFolder();
                                            folder.setFolderId(iAlbumJSON.optString("id"));
                                            folder.setName(iAlbumJSON.optString("name"));
                                            folder.setPhotoCount(iAlbumJSON.optInt("count", 0));
                                            folder.setUpdatedDate(iAlbumJSON.optString("updated_time"));
                                            // The last entry of the images array becomes the
                                            // thumbnail and the first entry the full image; with a
                                            // single entry both use the same source.
                                            folder.setThumbnailUrl(imagesJSON.optJSONObject(imagesJSON.length() - 1).optString("source"));
                                            folder.setFullUrl(imagesJSON.optJSONObject(0).optString("source"));
                                            folders.add(folder);
                                        } catch (Exception ex) {
                                        }
                                    }
                                }

                                // This branch is entered with the cursor null, so a missing paging
                                // block or next link leaves it null and makes isMoreFolders false.
                                if (jsonPaging != null)
                                    mNextFolderUrl = jsonPaging.optString("next", null);

                                if (listener != null)
                                    listener.didComplete(folders, null);
                            } catch (Exception ex) {
                                if (listener != null)
                                    listener.didComplete(new ArrayList<SourceFolder>(), ex);
                            }
                        }
                    });
            req.executeAsync();
        } else {
            // Later pages: the stored next URL is requested as it is, and the reply is read as a
            // bare album array with its own paging block, not nested under albums.
            LifePicsWebService service = new LifePicsWebService(context);
            service.retrieveNextPage(mNextFolderUrl, new LifePicsWebServiceResponse() {
                @Override
                public void resultHandler(boolean isSuccess, Object response,
                        com.calriria.lifepics.webservices.entities.Error error, String errorMessage) {
                    try {
                        // The response is parsed directly; a response that is not a JSON string
                        // throws and reaches the listener as a null list with the exception.
                        JSONObject json = new JSONObject((String) response);
                        JSONArray jsonAlbums = json.optJSONArray("data");
                        JSONObject jsonPaging = json.optJSONObject("paging");
                        List<SourceFolder> folders = new ArrayList<SourceFolder>();

                        if (jsonAlbums.length() > 0) {
                            for (int i = 0; i < jsonAlbums.length(); i++) {
                                // As on the first page, an album without photos is dropped and
                                // the rest of the page is kept.
                                try {
                                    JSONObject iAlbumJSON = jsonAlbums.optJSONObject(i);
                                    JSONArray imagesJSON = iAlbumJSON.optJSONObject("photos").optJSONArray("data").optJSONObject(0).optJSONArray("images");

                                    SourceFolder folder = new SourceFolder();
                                    folder.setFolderId(iAlbumJSON.optString("id"));
                                    folder.setName(iAlbumJSON.optString("name"));
                                    folder.setPhotoCount(iAlbumJSON.optInt("count", 0));
                                    folder.setUpdatedDate(iAlbumJSON.optString("updated_time"));
                                    folder.setThumbnailUrl(imagesJSON.optJSONObject(imagesJSON.length() - 1).optString("source"));
                                    folder.setFullUrl(imagesJSON.optJSONObject(0).optString("source"));
                                    folders.add(folder);
                                } catch (Exception ex) {
                                }
                            }
                        }

                        // A page without a paging block is the last one.
                        mNextFolderUrl = jsonPaging != null ? jsonPaging.optString("next", null) : null;

                        if (listener != null)
                            listener.didComplete(folders, null);
                    } catch (Exception ex) {
                        if (listener != null)
                            listener.didComplete(null, ex);
                    }
                }
            });
        }

    }

    @Override
    public void fetchNextImagesForFolder(final Activity context, final SourceFolder folder,
                                         boolean reset, final ImageSourceImagesListener listener) {
        if (reset)
            mNextPageUrl = null;

        // mNextPageUrl is one field shared by all folders, so moving to another folder needs reset
        // true; otherwise the previous folder's next page is fetched and its photos are labelled
        // with the new folder.
        if (mNextPageUrl == null) {
            Bundle params = new Bundle();
            // With PAGE_SIZE 75 this becomes photos.fields(id,images).limit(75).
            params.putString("fields", "photos.fields(id,images).limit(" + PAGE_SIZE + ")");
            // The album id is used as the Graph path, so the photos edge of that album is read.
            Request req = new Request(
                    Session.getActiveSession(),
                    "/" + folder.getFolderId(),
                    params,
                    HttpMethod.GET,
                    new Request.Callback() {
                        @Override
                        public void onCompleted(Response response) {
                            try {
                                JSONObject json = new JSONObject(response.getRawResponse());
                                JSONArray jsonPhotos = json.optJSONObject("photos").optJSONArray("data");
                                JSONObject jsonPaging = json.optJSONObject("photos").optJSONObject("paging");
                                List<SourceImage> images = new ArrayList<SourceImage>();

                                if (jsonPhotos.length() > 0) {
                                    // Unlike albums, photos have no per-item catch: one photo
                                    // without images fails the whole page, and the listener gets a
                                    // null list with the exception.
                                    for (int i = 0; i < jsonPhotos.length(); i++) {
                                        JSONObject iPhotoJSON = jsonPhotos.optJSONObject(i);
                                        JSONArray imagesJSON = iPhotoJSON.optJSONArray("images");
                                        SourceImage image = new SourceImage();
                                        image.setImageId(iPhotoJSON.optString("id"));
                                        image.setImageSourceType(getType());
                                        image.setFolder(folder);
                                        // Same size choice as album covers: the last images entry
                                        // is the thumbnail, and the first is the full image and
                                        // also supplies the stored width and height.
                                        image.setThumbnailUrl(imagesJSON.optJSONObject(imagesJSON.length() - 1).optString("source"));
                                        image.setFullUrl(imagesJSON.optJSONObject(0).optString("source"));
                                        image.setFullImageWidth(imagesJSON.optJSONObject(0).optInt("width"));
                                        image.setFullImageHeight(imagesJSON.optJSONObject(0).optInt("height"));
                                        images.add(image);
                                    }
                                }

                                // A page without paging information leaves the cursor null, so
                                // isMoreImages reports false.
                                if (jsonPaging != null)
                                    mNextPageUrl = jsonPaging.optString("next", null);

                                if (listener != null)
                                    listener.didComplete(folder, images, null);
                            } catch (Exception ex) {
                                if (listener != null)
                                    listener.didComplete(folder, null, ex);
                            }
                        }
                    });
            req.executeAsync();
        } else {

            // Follow-up photo pages come back as a bare data array with its own paging block.
            LifePicsWebService service = new LifePicsWebService(context);
            service.retrieveNextPage(mNextPageUrl, new LifePicsWebServiceResponse() {
                @Override
                public void resultHandler(boolean isSuccess, Object response,
                        com.calriria.lifepics.webservices.entities.Error error, String errorMessage) {
                    try {
                        JSONObject json = new JSONObject((String) response);
                        JSONArray jsonPhotos = json.optJSONArray("data");
                        JSONObject jsonPaging = json.optJSONObject("paging");
                        List<SourceImage> images = new ArrayList<SourceImage>();

                        if (jsonPhotos.length() > 0) {
                            for (int i = 0; i < jsonPhotos.length(); i++) {
                                JSONObject iPhotoJSON = jsonPhotos.optJSONObject(i);
                                JSONArray imagesJSON = iPhotoJSON.optJSONArray("images");
                                SourceImage image = new SourceImage();
                                image.setImageId(iPhotoJSON.optString("id"));
                                // Same value as getType(), written out directly.
                                image.setImageSourceType(SourceType.SOURCE_TYPE_FACEBOOK);
                                image.setFolder(folder);
                                image.setThumbnailUrl(imagesJSON.optJSONObject(imagesJSON.length() - 1).optString("source"));
                                image.setFullUrl(imagesJSON.optJSONObject(0).optString("source"));
                                image.setFullImageWidth(imagesJSON.optJSONObject(0).optInt("width"));
                                image.setFullImageHeight(imagesJSON.optJSONObject(0).optInt("height"));
                                images.add(image);
                            }
                        }

                        // A missing paging block or next link clears the cursor and ends paging
                        // for this folder.
                        mNextPageUrl = jsonPaging != null ? jsonPaging.optString("next", null) : null;

                        if (listener != null)
                            listener.didComplete(folder, images, null);
                    } catch (Exception ex) {
                        if (listener != null)
                            listener.didComplete(folder, null, ex);
                    }
                }
            });
        }
    }

    @Override
    public void fetchThumbnailForImage(Context context, SourceImage image,
                                       final ImageSourceBitmapListener listener) {
        // Each call starts its own task, so thumbnails for several images can load at once; each
        // result arrives on the main thread.
        new LoadBitmapTask(image, listener).execute();
    }

    /**
     * Downloads one thumbnail off the main thread with Picasso and hands the bitmap, or the IO
     * error, to the listener.
     */
    private class LoadBitmapTask extends AsyncTask<Void, Void, Bitmap> {

        private ImageSourceBitmapListener mListener;
        private SourceImage mImage;
        private IOException mError;

        public LoadBitmapTask(SourceImage image, ImageSourceBitmapListener listener) {
            this.mImage = image;
            this.mListener = listener;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            try {
                // Picasso's get() blocks until the image is loaded, which is why it runs in
                // doInBackground; it uses the outer source's context.
                return Picasso.with(mContext)
                        .load(mImage.getThumbnailUrl())
                        .get();
            } catch (IOException e) {
                // On failure the result is null and the error is kept for onPostExecute to pass
                // on.
                mError = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // mListener is called with no null check, so this method needs a listener, unlike the
            // fetch methods.
            mListener.didComplete(mImage, result, mError);
        }
    }

}
