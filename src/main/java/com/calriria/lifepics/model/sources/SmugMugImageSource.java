/*
 * Connects a SmugMug account as a picture source through a username and password dialog, keeping
 * the session id and nickname in a private "smugmug" preferences file. That stored state ties the
 * methods together: isAuthenticated checks for a session id, logOut clears it, and the album and
 * image fetches send it to SmugMugWebService. Calls must therefore come in order: authenticate,
 * then fetchNextFolders, then fetchNextImagesForFolder with one of the returned folders. Album and
 * image lists are requested from new threads, and thumbnails are loaded with Picasso in an
 * AsyncTask whose result reaches the listener on the main thread.
 */
package com.calriria.lifepics.model.sources;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.calriria.lifepics.listeners.ImageSourceAuthenticationListener;
import com.calriria.lifepics.lp.ImageSourceLoginDialog;
import com.calriria.lifepics.utils.AlertUtils;
import com.calriria.lifepics.utils.ResourceUtils;
import com.calriria.lifepics.webservices.LifePicsWebServiceResponse;
import com.calriria.lifepics.webservices.SmugMugWebService;
import com.calriria.lifepics.webservices.entities.Error;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SmugMugImageSource extends ImageSource {
    /**
     * Used for every preferences read and write and for Picasso, so it must stay valid for the
     * object's life.
     */
    private transient Context mContext;
    private String mSmugMugKey;

    public SmugMugImageSource (Context context) {
        this.mContext = context;
        // Read by resource name with a null default; a missing key makes isConfigured false.
        mSmugMugKey = ResourceUtils.getFullString(context, "lp_smugmug_key", null);
    }

    @Override
    public SourceType getType() {
        return SourceType.SOURCE_TYPE_SMUGMUG;
    }

    @Override
    public boolean isAuthenticated() {
        // The session lives in preferences, not in this object, so it outlasts a new instance
        // until logOut clears it.
        return getSessionId() != null;
    }

    @Override
    public boolean isConfigured() {
        return mSmugMugKey != null;
    }

    @Override
    public String getName(Context context) {
        return "SmugMug";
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
    public Drawable getIcon(Context context) {
        // The drawable id is looked up by resource name, then loaded from the context's resources.
        return context.getResources().getDrawable(ResourceUtils.getDrawable(context, "lp_ic_source_smugmug"));
    }

    @Override
    public boolean isAuthenticatable() {
        return true;
    }

    @Override
    public void authenticate(final Activity activity, final ImageSourceAuthenticationListener listener) {
        ImageSourceLoginDialog dialog = new ImageSourceLoginDialog(activity, false, new ImageSourceLoginDialog.LpLoginListener() {
            @Override
            public void onLogin(String username, String password) {
                try {
                    SmugMugWebService service = new SmugMugWebService(activity);
                    service.logIn(activity, username, password, new LifePicsWebServiceResponse() {
                        @Override
                        public void resultHandler(boolean isSuccess, Object response, Error error, String message) {
                            if (isSuccess) {
                                // On success the response is a map holding "session_id" and
                                // "nickname"; storing the session id is what makes isAuthenticated
                                // true.
                                Map<String,String> info = (Map<String, String>) response;

                                setSessionId(info.get("session_id"));
                                setNickname((info.get("nickname")));
                            } else {
                                // The alert is shown before the listener hears of the failure.
                                AlertUtils.showSimpleAlert(activity, "Invalid Login", "Your username or password was incorrect.");
                            }

                            // The listener is told in both the success and the failure case.
                            if (listener != null) {
                                listener.hasAuthentication(isSuccess);
                            }
                        }
                    });
                } catch (Exception ex) {
                    // An exception thrown while creating the service or starting the login is
                    // reported as a failed login.
                    if (listener != null) {
                        listener.hasAuthentication(false);
                    }
                }
            }

            @Override
            public void onCancel() {
                // Cancelling counts as not authenticated.
                listener.hasAuthentication(false);
            }

            @Override
            public void onError(Error error) {
                // A dialog error shows a toast, then reports failure.
                Toast.makeText(activity, "There was an error logging in.", Toast.LENGTH_LONG).show();
                listener.hasAuthentication(false);
            }
        });

        dialog.setIcon(ResourceUtils.getDrawable(mContext, "lp_ic_source_smugmug"));
        dialog.show();
    }

    @Override
    public void logOut() {
        // Only the session id is cleared, which is enough for isAuthenticated to be false; the
        // nickname stays until the next login overwrites it.
        setSessionId(null);
    }

    @Override
    public void fetchNextFolders(final Activity context, boolean reset, final ImageSourceFoldersListener listener) {
        // The request is started from a new thread, so this method returns at once.
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                SmugMugWebService service = new SmugMugWebService(context);
                // Needs the session id and nickname stored by authenticate.
                service.getAllAlbums(context, getSessionId(), getNickname(), new LifePicsWebServiceResponse() {
                    @Override
                    public void resultHandler(boolean isSuccess, Object response, Error error, String message) {
                        if (isSuccess) {
                            if (listener != null) {
                                // On success the response is the album list, cast to folders.
                                listener.didComplete((List<SourceFolder>)response, null);
                            }
                        } else {
                            if (listener != null) {
                                // A failure is reported as an empty list with an error, so it is
                                // told apart from an account with no albums.
                                listener.didComplete (new ArrayList<SourceFolder>(), new Exception(message));
                            }
                        }
                    }
                });
            }
        });

        thread.start();
    }



    @Override
    public void fetchNextImagesForFolder(final Activity context, final SourceFolder folder, boolean reset, final ImageSourceImagesListener listener) {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                SmugMugWebService service = new SmugMugWebService(context);

                // Folder ids have the form "albumId,albumKey"
                String[] tokens = folder.getFolderId().split(",");
                // E.g. "1234,aBcD" gives album id "1234" and key "aBcD".
                String albumId = tokens[0];
                String albumKey = tokens[1];

                // The folder itself is passed along too, with the album id and key.
                service.getImagesForAlbumId(context, folder, getSessionId(), albumId, albumKey, new LifePicsWebServiceResponse() {
                    @Override
                    public void resultHandler(boolean isSuccess, Object response, Error error, String message) {
                        if (isSuccess) {
                            if (listener != null) {
                                // On success the response is the album's image list.
                                listener.didComplete(folder, (List<SourceImage>)response, null);
                            }
                        } else {
                            if (listener != null) {
                                // Unlike fetchNextFolders, a failure here passes a null image
                                // list, with an error.
                                listener.didComplete(folder, null, new Exception(message));
                            }
                        }
                    }
                });
            }
        });

        thread.start();
    }

    private String getSessionId () {
        // All four accessors use the same private file name, so they share one store keyed by
        // "session_id" and "nickname".
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("smugmug", Context.MODE_PRIVATE);

        // Null when no login has succeeded or after logOut.
        return sharedPreferences.getString("session_id", null);
    }

    private void setSessionId (String sessionId) {
        SharedPreferences.Editor editor = mContext.getSharedPreferences("smugmug", Context.MODE_PRIVATE).edit();
        editor.putString("session_id", sessionId);
        // commit writes before returning, so the next getSessionId sees the value; its boolean
        // result is not checked.
        editor.commit();
    }

    private String getNickname () {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("smugmug", Context.MODE_PRIVATE);

        return sharedPreferences.getString("nickname", null);
    }

    private void setNickname (String nickname) {
        SharedPreferences.Editor editor = mContext.getSharedPreferences("smugmug", Context.MODE_PRIVATE).edit();
        editor.putString("nickname", nickname);
        editor.commit();
    }

    @Override
    public void fetchThumbnailForImage(Context context, SourceImage image, ImageSourceBitmapListener listener) {
        // Each call runs its own task; AsyncTask requires execute to be called from the main
        // thread.
        new LoadBitmapTask(image, listener).execute();
    }

    private class LoadBitmapTask extends AsyncTask<Void,Void,Bitmap> {

        private SourceImage mImage;
        private ImageSource.ImageSourceBitmapListener mListener;
        /**
         * Carries a failure from the background step to onPostExecute.
         */
        private IOException mError;

        public LoadBitmapTask (SourceImage image, ImageSource.ImageSourceBitmapListener listener) {
            mImage = image;
            mListener = listener;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            try {

                // Picasso's get() loads synchronously, which is why it runs in doInBackground and
                // not on the main thread.
                return Picasso.with(mContext).load(mImage.getThumbnailUrl()).get();

            } catch (IOException e) {
                mError = e;

                // A failed load yields a null bitmap, with the exception kept in mError.
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            // Runs on the main thread; the listener gets either a bitmap with a null error or null
            // with the IOException.
            mListener.didComplete(mImage, result, mError);
        }
    }
}
