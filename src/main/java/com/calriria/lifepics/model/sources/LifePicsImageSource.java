/*
 * Connects the LifePics web service as an image source. Login turns a username and password into a
 * user id, after which albums and their images are each listed in one request. The credentials and
 * the returned id are kept in the private lifepics_account SharedPreferences file, and the id is
 * also copied to the application preferences. authenticate must succeed before fetchNextFolders or
 * fetchNextImagesForFolder, since both send the stored id as the token, and logOut wipes the file
 * and the application copy.
 */
package com.calriria.lifepics.model.sources;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;

import com.squareup.picasso.Picasso;
import com.calriria.lifepics.MainApplication;
import com.calriria.lifepics.listeners.ImageSourceAuthenticationListener;
import com.calriria.lifepics.lp.ImageSourceLoginDialog;
import com.calriria.lifepics.utils.AlertUtils;
import com.calriria.lifepics.utils.ResourceUtils;
import com.calriria.lifepics.webservices.LifePicsWebService;
import com.calriria.lifepics.webservices.LifePicsWebServiceResponse;
import com.calriria.lifepics.webservices.data.AccountInfo;
import com.calriria.lifepics.webservices.data.AlbumInfo;
import com.calriria.lifepics.webservices.data.ImageInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LifePicsImageSource extends ImageSource {
    /**
     * Keys in the preferences file. PREFKEY_ACCOUNT_NAME names the file itself, and
     * PREFKEY_USER_TOKEN holds the user id returned at login.
     */
    final static String PREFKEY_ACCOUNT_NAME = "lifepics_account",
            PREFKEY_ACCOUNT_ID = "lifepics_username",
            PREFKEY_ACCOUNT_PWD = "lifepics_password",
            PREFKEY_USER_TOKEN = "lifepics_token";

    private transient SharedPreferences settings;

    private transient Context mContext;
    /**
     * Read from string resources once. CLIENT_ID only decides isConfigured, while sourceName and
     * sourceImageName override the shown name and icon when present.
     */
    private String CLIENT_ID, sourceName, sourceImageName;

    public LifePicsImageSource(Context context) {
        this.settings = context.getSharedPreferences(PREFKEY_ACCOUNT_NAME,Context.MODE_PRIVATE);
        this.mContext=context;
        this.CLIENT_ID = ResourceUtils.getFullString(context, "lp_lifepics_key", null);

        // Name and images are custom per customer
        this.sourceName = ResourceUtils.getFullString(context,"lp_source_name",null);
        this.sourceImageName = ResourceUtils.getFullString(context, "lp_image_name", null);
    }

    @Override
    public SourceType getType() {
        return SourceType.SOURCE_TYPE_LIFEPICS;
    }

    @Override
    public boolean isAuthenticated() {
        // Only the stored username and password are checked, not the user id, so saved credentials
        // count as authenticated even before getUserId runs again.
        return (settings.getString(PREFKEY_ACCOUNT_ID,null) != null && settings.getString(PREFKEY_ACCOUNT_PWD,null)!=null);
    }

    @Override
    public boolean isConfigured() {
        // LifePics is configured if the client id is set
        return(this.CLIENT_ID != null);
    }

    @Override
    public String getName(Context context) {
        // If custom name, use it, otherwise use default
        if(sourceName != null){
            return sourceName;
        }else {
            return "LifePics";
        }
    }

    @Override
    public boolean isMoreFolders() {
        // Not currently do pagination
        return false;
    }

    /**
     * No paging: each folder's images arrive in one response.
     */
    @Override
    public boolean isMoreImages() {
        return false;
    }

    @Override
    public void logOut() {
        SharedPreferences settings = mContext.getSharedPreferences(PREFKEY_ACCOUNT_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=settings.edit();
        // clear removes the credentials and the user id together, so isAuthenticated becomes false
        // and the next authenticate shows the login dialog.
        editor.clear().commit();
        MainApplication.getAppPreferences().setUserID(null);
    }

    @Override
    public Drawable getIcon(Context context) {
        // If custom image, use it, otherwise use default
        if(sourceImageName != null){
            try{
                // If the custom drawable name fails to resolve, or the lookup throws any other
                // exception, the default lp_ic_lp icon is used.
                int imageResId = ResourceUtils.getDrawable(context, sourceImageName);
                return context.getResources().getDrawable(imageResId);
            }catch(Exception e){
                return context.getResources().getDrawable(ResourceUtils.getDrawable(context, "lp_ic_lp"));
            }
        }else {
            return context.getResources().getDrawable(ResourceUtils.getDrawable(context, "lp_ic_lp"));
        }
    }

    @Override
    public void authenticate(final Activity activity, final ImageSourceAuthenticationListener listener) {
        // If either credential is missing, the login dialog collects both; otherwise the stored
        // pair is sent again, so every authenticate call makes a getUserID request.
        if(settings.getString(PREFKEY_ACCOUNT_ID,null) == null || settings.getString(PREFKEY_ACCOUNT_PWD,null)==null){
            final ImageSourceLoginDialog loginDialog = new ImageSourceLoginDialog(activity, false, new ImageSourceLoginDialog.LpLoginListener() {
                @Override
                public void onLogin(String username, String password) {
                    // Dialog input goes through the same getUserId path as stored credentials, and
                    // it is saved only after the service accepts it.
                    getUserId(activity,username, password,listener);
                }

                @Override
                public void onCancel() {
                    // A cancel is reported as not authenticated, posted to the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.hasAuthentication(false);
                        }
                    });
                }

                @Override
                public void onError(com.calriria.lifepics.webservices.entities.Error error) {
                    // Show alert saying login error, and user unable to login
                    AlertUtils.showSimpleAlert(activity, "Invalid Login","Your username or password was incorrect.");
                    listener.hasAuthentication(false);
                }
            });

            loginDialog.setIcon(ResourceUtils.getDrawable(activity, "lp_ic_lp"));
            loginDialog.show();
        }else{
            // User & password already set

            if(MainApplication.isDebug())
                Log.d("LP",settings.getString(PREFKEY_ACCOUNT_ID,null));

            getUserId(activity,settings.getString(PREFKEY_ACCOUNT_ID,null), settings.getString(PREFKEY_ACCOUNT_PWD,null), listener);
        }
    }

    /**
     * Asks the service to turn the credentials into a user id, using the application's developer
     * key. On success the username, password and id are committed together, the id is also set in
     * the application preferences, and then the listener hears true on the UI thread. On failure
     * an alert is shown, nothing is stored, and the listener hears false directly from the
     * response handler.
     */
    public void getUserId(final Activity activity, final String username, final String password, final ImageSourceAuthenticationListener listener){
        MainApplication.getLifePicsWebService().getUserID(MainApplication.getAppPreferences().getDeveloperKey(), username, password, new LifePicsWebServiceResponse() {
            @Override
            public void resultHandler(boolean operationWasSuccessful, Object responseObject, com.calriria.lifepics.webservices.entities.Error error, String messageStatus) {
                if (operationWasSuccessful) {

                    // Save user name, pwd, and token
                    AccountInfo accountInfo = (AccountInfo) responseObject;
                    SharedPreferences.Editor editor = settings.edit();

                    editor.putString(PREFKEY_ACCOUNT_ID, username);
                    editor.putString(PREFKEY_ACCOUNT_PWD, password);

                    // The id from AccountInfo is stored under the token key and later sent as the
                    // token for album and image requests.
                    editor.putString(PREFKEY_USER_TOKEN, accountInfo.getUserId());
                    editor.commit();

                    //Save user ID to the application preferences:
                    MainApplication.getAppPreferences().setUserID(accountInfo.getUserId());

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.hasAuthentication(true);
                        }
                    });

                } else {
                    // Show alert saying login error
                    AlertUtils.showSimpleAlert(activity, "Invalid Login", "Your username or password was incorrect.");
                    listener.hasAuthentication(false);
                }
            }
        });
    }

    @Override
    public void fetchNextFolders(final Activity context, boolean reset, final ImageSourceFoldersListener listener) {
        // The reset flag is ignored because all albums arrive in one response; before a successful
        // login the token is null and the request is still sent.
        String token = settings.getString(PREFKEY_USER_TOKEN, null);
        LifePicsWebService service = new LifePicsWebService(context);
        service.getAlbums(MainApplication.getAppPreferences().getDeveloperKey(), token, null, new LifePicsWebServiceResponse() {
            @Override
            public void resultHandler(boolean operationWasSuccessful, Object responseObject, com.calriria.lifepics.webservices.entities.Error error, String messageStatus) {
                List<SourceFolder> folders = new ArrayList<SourceFolder>();
                if (operationWasSuccessful) {
                    List<AlbumInfo> albums = (List<AlbumInfo>) responseObject;
                    for (AlbumInfo album : albums) {
                        SourceFolder sourceFolder = new SourceFolder();
                        sourceFolder.setName(album.getName());
                        sourceFolder.setFolderId(album.getAlbumID());
                        // The album date is kept as its toString text, and the album path serves
                        // as both the thumbnail and the full URL.
                        sourceFolder.setUpdatedDate(album.getDate().toString());
                        sourceFolder.setThumbnailUrl(album.getPath());
                        sourceFolder.setPhotoCount(album.getNumImages());
                        sourceFolder.setFullUrl(album.getPath());

                        folders.add(sourceFolder);

                    }
                }
                // On failure the listener gets an empty list and an exception built from
                // messageStatus; on success the error is null.
                listener.didComplete(folders, operationWasSuccessful ? null : new Exception(messageStatus));
            }
        });
    }

    @Override
    public void fetchNextImagesForFolder(Activity context, final SourceFolder folder, boolean reset, final ImageSourceImagesListener listener) {
        // The reset flag is ignored: all images of the folder come back from one request, which
        // matches isMoreImages always returning false.
        String token = settings.getString(PREFKEY_USER_TOKEN, null);
        LifePicsWebService service = new LifePicsWebService(context);
        service.getImages(MainApplication.getAppPreferences().getDeveloperKey(), token, folder.getFolderId(), null, new LifePicsWebServiceResponse() {
            @Override
            public void resultHandler(boolean operationWasSuccessful, Object responseObject, com.calriria.lifepics.webservices.entities.Error error, String messageStatus) {
                if (operationWasSuccessful) {
                    List<ImageInfo> images = (List<ImageInfo>) responseObject;
                    List<SourceImage> photos = new ArrayList<SourceImage>();

                    for (ImageInfo imageInfo : images) {
                        SourceImage sourceImage = new SourceImage();
                        sourceImage.setImageId(imageInfo.getImageID());
                        // Each image keeps its folder and uses the same path for its thumbnail and
                        // full URL, with width and height taken from the service.
                        sourceImage.setFolder(folder);
                        sourceImage.setImageSourceType(SourceType.SOURCE_TYPE_LIFEPICS);
                        sourceImage.setFullImageWidth(imageInfo.getImageWidth());
                        sourceImage.setFullImageHeight(imageInfo.getImageHeight());
                        sourceImage.setThumbnailUrl(imageInfo.getPath());
                        sourceImage.setFullUrl(imageInfo.getPath());


                        photos.add(sourceImage);
                    }

                    listener.didComplete(folder, photos, null);
                } else {
                    // A failure still reports the folder, with an empty list and the messageStatus
                    // text as the exception message.
                    listener.didComplete(folder, new ArrayList<SourceImage>(), new Exception(messageStatus));
                }
            }
        });
    }

    @Override
    public void fetchThumbnailForImage(Context context, SourceImage image, ImageSourceBitmapListener listener) {
        // Load the image in the background
        new LoadBitmapTask(image, listener).execute();
    }

    /**
     * Picasso fetches the thumbnail synchronously in doInBackground, and onPostExecute passes the
     * bitmap, or null and the IOException, to the listener on the UI thread.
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
