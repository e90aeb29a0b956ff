package com.calriria.lifepics.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.gmail.yuyang226.flickr.Flickr;
import com.gmail.yuyang226.flickr.oauth.OAuth;
import com.gmail.yuyang226.flickr.oauth.OAuthInterface;
import com.gmail.yuyang226.flickr.people.User;
import com.calriria.lifepics.model.sources.FlickrImageSource;
import com.calriria.lifepics.model.sources.ImageSource;
import com.calriria.lifepics.model.sources.ImageSourceFactory;
import com.calriria.lifepics.order.OrderActivity;
import com.calriria.lifepics.utils.ResourceUtils;

public class FlickrViewerActivity extends Activity {

    /**
     * onResume runs every time the activity comes to the front, so the token exchange thread is
     * started again on each resume.
     */
    public void onResume() {
        super.onResume();

        // run in separate thread to avoid android.os.NetworkOnMainThreadException
        new Thread(new Runnable() {
            public void run() {
                Intent intent = getIntent();
                String scheme = intent.getScheme();

                // get instance of flickr image source
                FlickrImageSource imageSource = (FlickrImageSource) ImageSourceFactory.getInstance().getImageSourceForSource(FlickrViewerActivity.this, ImageSource.SourceType.SOURCE_TYPE_FLICKR);

                String flickrKey = getString(ResourceUtils.getString(FlickrViewerActivity.this, "lp_flickr_key"));
                String flickrSecret = getString(ResourceUtils.getString(FlickrViewerActivity.this, "lp_flickr_secret"));
                try {
                    // Any exception in this block, including one from a missing scheme or query or a
                    // rejected verifier, is logged and shown below, and the user goes back to the
                    // order without a token.
                    if (scheme.startsWith("flickr")) {
                        Uri uri = intent.getData();
                        String query = uri.getQuery(); // get query string from uri

                        // get the token, verifier from the query string
                        // the format (oauth_token=value&oauth_verifier=value)
                        String[] data = query.split("&");
                        // Exactly two parameters are expected, read by position: token first,
                        // verifier second. Extra or reordered parameters skip the exchange.
                        if(data != null && data.length == 2) {
                            // Keeps everything after the first '=', e.g. "oauth_token=abc" gives
                            // "abc"; with no '=' the whole part is kept.
                            String oauthToken = data[0].substring(data[0].indexOf("=") + 1);
                            String oauthVerifier = data[1].substring(data[1].indexOf("=") + 1);
                            // The request token secret saved when authorization began is needed to
                            // sign the access token request.
                            String requrestTokenSecret = imageSource.getAuthToken(FlickrViewerActivity.this).getOauthTokenSecret();

                            if(requrestTokenSecret != null) {
                                Flickr f = new Flickr(flickrKey, flickrSecret);
                                OAuthInterface oauthApi = f.getOAuthInterface();
                                OAuth oauth = oauthApi.getAccessToken(oauthToken, requrestTokenSecret, oauthVerifier);
                                User user = oauth.getUser();
                                imageSource.setUserId(FlickrViewerActivity.this, user.getId());
                                imageSource.setAuthToken(FlickrViewerActivity.this, oauth.getToken());
                                // Activities must be started on the UI thread. CLEAR_TOP reuses an
                                // existing OrderActivity and finishes everything above it; this
                                // activity finishes too, also when it is in another task, so it is
                                // not resumed to run the exchange again with a used verifier.
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        // redirect to order activity
                                        Intent i = new Intent(FlickrViewerActivity.this, OrderActivity.class);
                                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(i);
                                        finish();
                                        return;
                                    }
                                });
                            }
                        }
                    }

                } catch (Exception e) {
                    Log.e("LP", "Flickr token exchange failed", e);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(FlickrViewerActivity.this, "There was an error logging in.", Toast.LENGTH_LONG).show();
                            Intent i = new Intent(FlickrViewerActivity.this, OrderActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                            finish();
                        }
                    });
                }
            }
        }).start();
    }
}
