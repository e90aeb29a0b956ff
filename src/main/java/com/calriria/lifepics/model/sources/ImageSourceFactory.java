/*
 * Hands out one shared instance of each image source type, building it the first time it is asked
 * for and caching it in a map. Callers should go through the singleton from getInstance so they
 * all share the same cached sources. getAllConfiguredImageSources walks every enum value through
 * that same path, so asking for the configured list builds every source type. The seeded source is
 * the only one with an outside dependency: its data source is held statically, and replacing it
 * drops the cached seeded source.
 */
package com.calriria.lifepics.model.sources;

import android.content.Context;

import com.calriria.lifepics.model.sources.seeded.ImageDataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImageSourceFactory {

    private static ImageSourceFactory sInstance = null;
    /**
     * Static, and read only when the seeded source is built, so it must be set before the first
     * SOURCE_TYPE_SEEDED request or after a setSeededImageDataSource call to take effect.
     */
    private static ImageDataSource sSeededImageDataSource;

    public static synchronized ImageSourceFactory getInstance() {
        if (sInstance == null) {
            sInstance = new ImageSourceFactory();
        }

        return sInstance;
    }

    /**
     * Holds one source per type; an entry is never replaced, and only the seeded entry is ever
     * removed.
     */
    private HashMap<ImageSource.SourceType, ImageSource> mImageSources = new HashMap<>();

    public ImageSource getImageSourceForSource(Context context, ImageSource.SourceType sourceType) {

        // The context is used only when a source is first built; later calls return the cached
        // source that was built with the first caller's context.
        if (!mImageSources.containsKey(sourceType)) {
            // Create the image source
            switch (sourceType) {
                case SOURCE_TYPE_DEVICE:
                    mImageSources.put(sourceType, new DeviceImageSource());
                    break;
                case SOURCE_TYPE_GOOGLE:
                    mImageSources.put(sourceType, new GoogleImageSource(context));
                    break;
                case SOURCE_TYPE_FACEBOOK:
                    mImageSources.put(sourceType, new FacebookImageSource(context));
                    break;
                case SOURCE_TYPE_FLICKR:
                    mImageSources.put(sourceType, new FlickrImageSource(context));
                    break;
                case SOURCE_TYPE_INSTAGRAM:
                    mImageSources.put(sourceType, new InstagramImageSource(context));
                    break;
                case SOURCE_TYPE_SMUGMUG:
                    mImageSources.put(sourceType, new SmugMugImageSource(context));
                    break;
                case SOURCE_TYPE_SEEDED:
                    mImageSources.put(sourceType, new SeededImageSource(context, sSeededImageDataSource));
                    break;
                case SOURCE_TYPE_LIFEPICS:
                    mImageSources.put(sourceType, new LifePicsImageSource(context));
                    break;
            }
        }

        return mImageSources.get(sourceType);
    }

    public List<ImageSource> getAllConfiguredImageSources(Context context) {
        List<ImageSource> configuredImageSources = new ArrayList<>();
        // Every enum value is built if it is not cached yet, and isConfigured then decides which
        // ones make it into the returned list.
        for (ImageSource.SourceType iImageSourceType : ImageSource.SourceType.values()) {
            ImageSource iImageSource = getImageSourceForSource(context, iImageSourceType);
            if (iImageSource.isConfigured()) {
                configuredImageSources.add(iImageSource);
            }
        }

        return configuredImageSources;
    }

    public void setSeededImageDataSource(ImageDataSource dataSource) {
        sSeededImageDataSource = dataSource;
        // Removing the cached entry makes the next getImageSourceForSource call build a new seeded
        // source with this data source.
        mImageSources.remove(ImageSource.SourceType.SOURCE_TYPE_SEEDED);
    }
}
