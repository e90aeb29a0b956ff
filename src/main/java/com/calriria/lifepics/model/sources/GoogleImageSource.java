/*
 * Reports a Google source that always counts as logged in but is configured only when the
 * lp_google_key string resource exists; every image fetch finishes at once with an empty list.
 */
package com.calriria.lifepics.model.sources;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.calriria.lifepics.utils.ResourceUtils;

import java.util.ArrayList;

/**
 * Google photos. The app ships no "lp_google_key", so the source is never listed, and as nothing
 * says how the photos are reached, it lists none.
 */
public class GoogleImageSource extends ImageSource {
    private String mGoogleKey;

    public GoogleImageSource(Context context) {
        // getFullString with a null default leaves mGoogleKey null when the string resource is
        // absent, and isConfigured tests exactly that.
        mGoogleKey = ResourceUtils.getFullString(context, "lp_google_key", null);
    }

    @Override
    public SourceType getType() {
        return SourceType.SOURCE_TYPE_GOOGLE;
    }

    @Override
    public boolean isAuthenticated() {
        return true;
    }

    @Override
    public boolean isConfigured() {
        return mGoogleKey != null;
    }

    @Override
    public String getName(Context context) {
        return "Google";
    }

    @Override
    public Drawable getIcon(Context context) {
        return null;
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
    public void fetchNextImagesForFolder(Activity context, SourceFolder folder, boolean reset,
                                         ImageSourceImagesListener listener) {
        if (listener != null) {
            // The listener is called before this method returns, unlike the device source, whose
            // callback comes later from an AsyncTask.
            listener.didComplete(folder, new ArrayList<SourceImage>(), null);
        }
    }
}
