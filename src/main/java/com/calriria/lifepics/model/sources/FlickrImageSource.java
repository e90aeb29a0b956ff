/*
 * Lists a user's Flickr photosets and their photos page by page through the Flickr client library,
 * and starts the OAuth sign-in in the browser. The OAuth token, its secret and the user id are
 * kept in the "auth" SharedPreferences, which isAuthenticated, logOut and the fetch tasks all
 * read. Each fetch runs in its own AsyncTask that calls the blocking library methods in the
 * background, advances a page index shared by the whole source on success, and reports to the
 * listener on the main thread. Callers pass reset true for the first page and keep calling while
 * isMoreFolders or isMoreImages holds.
 */
package com.calriria.lifepics.model.sources;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;

import com.gmail.yuyang226.flickr.Flickr;
import com.gmail.yuyang226.flickr.auth.Permission;
import com.gmail.yuyang226.flickr.oauth.OAuthToken;
import com.gmail.yuyang226.flickr.photos.Photo;
import com.gmail.yuyang226.flickr.photos.PhotoList;
import com.gmail.yuyang226.flickr.photos.Size;
import com.gmail.yuyang226.flickr.photosets.Photoset;
import com.gmail.yuyang226.flickr.photosets.Photosets;
import com.calriria.lifepics.listeners.ImageSourceAuthenticationListener;
import com.calriria.lifepics.utils.ResourceUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FlickrImageSource extends ImageSource {
    private ImageSourceAuthenticationListener mAuthListener;
    /**
     * Created only when both key and secret are present; otherwise it stays null and every task
     * that uses it ends in its catch block.
     */
    private transient Flickr mFlickr;
    private transient Context mContext;
    private static final int PAGE_SIZE = 75;
    private String mFlickrKey;
    private String mFlickrSecret;

    public FlickrImageSource(Context context) {
        super();
        mContext = context;
        this.mFlickrKey = ResourceUtils.getFullString(this.mContext, "lp_flickr_key", null);
        this.mFlickrSecret = ResourceUtils.getFullString(this.mContext, "lp_flickr_secret", null);
        if (mFlickrKey != null && mFlickrSecret != null) {
            mFlickr = new Flickr(mFlickrKey, mFlickrSecret);
        }
        // The base URL is static on Flickr, so it is shared by every client in the process.
        Flickr.setBaseUrl(ResourceUtils.getFullString(this.mContext, "lp_flickr_url", null));
    }

    @Override
    public SourceType getType() {
        return SourceType.SOURCE_TYPE_FLICKR;
    }

    @Override
    public boolean isAuthenticated() {
        // getAuthToken never returns null, only a token whose fields are null when nothing is
        // stored. The user id is stored only once the user has approved access.
        OAuthToken token = getAuthToken(mContext);
        return token.getOauthToken() != null
                && token.getOauthTokenSecret() != null && getUserId(mContext) != null;
    }

    @Override
    public void authenticate(Activity activity, ImageSourceAuthenticationListener listener) {
        String callBackUrl = "flickr" + mFlickrKey + "://auth";
        new AuthenticateTask(listener).execute(callBackUrl);
    }

    @Override
    public void logOut() {
        // Passing null writes null under both token keys, which getAuthToken reads back as a token
        // with null fields.
        setAuthToken(mContext, null);
        setUserId(mContext, null);
    }

    @Override
    public boolean isConfigured() {
        return mFlickrKey != null && mFlickrSecret != null;
    }

    @Override
    public String getName(Context context) {
        return "Flickr";
    }

    /**
     * After reset the page indexes count from 1; each total holds the page count from the most
     * recent reply.
     */
    private int mNextFolderPageIndex;
    private int mTotalFolderPages;
    private int mNextImagePageIndex;
    private int mTotalImagePages;

    @Override
    public boolean isMoreFolders() {
        // After reset and a first fetch reporting 3 pages, the index is 2 and 2 <= 3 holds; after
        // the third page it is 4 and this turns false.
        return mNextFolderPageIndex <= mTotalFolderPages;
    }

    @Override
    public boolean isMoreImages() {
        return mNextImagePageIndex <= mTotalImagePages;
    }

    @Override
    public Drawable getIcon(Context context) {
        return context.getResources().getDrawable(
                ResourceUtils.getDrawable(context, "lp_ic_source_flickr"));
    }

    @Override
    public void fetchNextFolders(final Activity context,
                                 boolean reset, final ImageSourceFoldersListener listener) {
        if (reset)
            mNextFolderPageIndex = 1;
        new FetchFoldersTask(context, listener).execute();
    }

    @Override
    public void fetchNextImagesForFolder(final Activity context, final SourceFolder folder,
                                         boolean reset, ImageSourceImagesListener listener) {
        if (reset)
            mNextImagePageIndex = 1;

        new FetchImagesTask(context, folder, listener).execute();
    }


    /**
     * Stores the token and the secret under fixed keys; commit writes synchronously before
     * returning.
     */
    public void setAuthToken(Context context, OAuthToken token) {
        SharedPreferences prefs = context.getSharedPreferences("auth", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("flickr_oauth_token", token != null ? token.getOauthToken() : null);
        edit.putString("flickr_oauth_token_secret", token != null ? token.getOauthTokenSecret() : null);
        edit.commit();
    }

    /**
     * Always returns a token object; keys that are missing leave its fields null.
     */
    public OAuthToken getAuthToken(Context context) {
        OAuthToken token = new OAuthToken();
        SharedPreferences prefs = context.getSharedPreferences("auth", Context.MODE_PRIVATE);
        token.setOauthToken(prefs.getString("flickr_oauth_token", null));
        token.setOauthTokenSecret(prefs.getString("flickr_oauth_token_secret", null));
        return token;
    }

    public void setUserId(Context context, String userId) {
        SharedPreferences prefs = context.getSharedPreferences("auth", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("flickr_user_id", userId);
        edit.commit();
    }

    public String getUserId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("auth", Context.MODE_PRIVATE);
        return prefs.getString("flickr_user_id", null);
    }

    private class AuthenticateTask extends AsyncTask<String, Void, Boolean> {
        private ImageSourceAuthenticationListener mListener;

        public AuthenticateTask(ImageSourceAuthenticationListener listener) {
            this.mListener = listener;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            String callbackUrl = params[0];

            try {
                // Saving the request token makes the stored token non-empty while the user id is
                // still null, so isAuthenticated stays false until a user id is stored.
                OAuthToken oauthToken = mFlickr.getOAuthInterface().getRequestToken(callbackUrl);
                setAuthToken(mContext, oauthToken);
                URL oauthUrl = mFlickr.getOAuthInterface().buildAuthenticationUrl(Permission.WRITE, oauthToken);
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(oauthUrl.toString()));
                // NO_HISTORY keeps the browser page off the back stack once the user leaves it.
                i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                mContext.startActivity(i);
            } catch (Exception ex) {

                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean isAuthSuccess) {
            // Only failure is reported; on success this task does not call the listener.
            if (mListener != null && !isAuthSuccess)
                mListener.hasAuthentication(isAuthSuccess);
        }
    }

    private class FetchFoldersTask extends AsyncTask<Void, Void, List<SourceFolder>> {

        ImageSourceFoldersListener mListener;
        Context mContext;
        Exception mError;

        public FetchFoldersTask(Context context, ImageSourceFoldersListener listener) {
            this.mContext = context;
            this.mListener = listener;
        }

        @Override
        protected List<SourceFolder> doInBackground(Void... params) {
            try {
                String userId = getUserId(mContext);
                // The shared page index and PAGE_SIZE pick the page, and the page count in the
                // reply sets the total that isMoreFolders compares against.
                Photosets sets = mFlickr.getPhotosetsInterface().getList(userId, mNextFolderPageIndex, PAGE_SIZE);
                List<SourceFolder> folders = new ArrayList<SourceFolder>();
                mTotalFolderPages = sets.getPageCount();

                for (Photoset iPhotoSet : sets.getPhotosets()) {
                    SourceFolder folder = new SourceFolder();
                    folder.setFolderId(iPhotoSet.getId());
                    folder.setName(iPhotoSet.getTitle());
                    folder.setPhotoCount(iPhotoSet.getPhotoCount());
                    folder.setThumbnailUrl(iPhotoSet.getPrimaryPhoto().getThumbnailUrl());
                    folder.setFullUrl(iPhotoSet.getPrimaryPhoto().getMediumUrl());
                    folders.add(folder);
                }

                // The index advances, and this page is returned, only when a listener is present;
                // without one the page is discarded and the same page is requested next time.
                if (mListener != null) {
                    mNextFolderPageIndex++;
                    return folders;
                }
            } catch (Exception ex) {
                mError = ex;
            }

            // Reached on an error or when there is no listener, so a listener gets an empty list
            // together with the exception rather than null.
            return new ArrayList<SourceFolder>();
        }

        @Override
        protected void onPostExecute(List<SourceFolder> sourceFolders) {
            if (mListener != null) {
                mListener.didComplete(sourceFolders, mError);
            }
        }
    }

    private class FetchImagesTask extends AsyncTask<Void, Void, List<SourceImage>> {

        ImageSourceImagesListener mListener;
        Context mContext;
        SourceFolder mFolder;
        Exception mError;

        public FetchImagesTask(Context context, SourceFolder folder, ImageSourceImagesListener listener) {
            this.mContext = context;
            this.mListener = listener;
            this.mFolder = folder;
        }

        @Override
        protected List<SourceImage> doInBackground(Void... params) {
            try {
                // Argument order here is photoset id, page size, page index, unlike getList above,
                // which takes the page index before the size.
                PhotoList list = mFlickr.getPhotosetsInterface().getPhotos(mFolder.getFolderId(), PAGE_SIZE, mNextImagePageIndex);
                List<SourceImage> images = new ArrayList<SourceImage>();
                mTotalImagePages = list.getPages();

                for (int i = 0; i < list.size(); i++) {
                    Photo photo = list.get(i);
                    SourceImage image = new SourceImage();
                    image.setImageId(photo.getId());
                    image.setImageSourceType(getType());
                    image.setThumbnailUrl(photo.getThumbnailUrl());
                    // The original URL, not a sized one, is used as the full image.
                    image.setFullUrl(photo.getOriginalUrl());
                    image.setFolder(mFolder);

                    // This is one extra request per photo, so a full page of 75 photos makes 76
                    // requests in total.
                    Collection<Size> sizes = mFlickr.getPhotosInterface().getSizes(photo.getId());
                    for (Size s : sizes) {
                        // Only a size whose label equals 5 fills in the dimensions; if none
                        // matches they stay unset, and if several match the last one wins.
                        if (s.getLabel() == 5) {
                            image.setFullImageWidth(s.getWidth());
                            image.setFullImageHeight(s.getHeight());
                        }
                    }

                    images.add(image);
                }

                if (mListener != null) {
                    // As with folders, the index only moves on when a listener is present to
                    // receive the page.
                    mNextImagePageIndex++;
                    return images;
                }
            } catch (Exception ex) {
                mError = ex;
            }

            return new ArrayList<SourceImage>();
        }

        @Override
        protected void onPostExecute(List<SourceImage> sourceImages) {
            if (mListener != null) {
                mListener.didComplete(mFolder, sourceImages, mError);
            }
        }
    }
}
