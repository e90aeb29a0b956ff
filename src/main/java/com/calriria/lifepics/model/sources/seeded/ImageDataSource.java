package com.calriria.lifepics.model.sources.seeded;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Image data source. Provides a seed set of images and the ability to fetch higher resolution originals.
 */
public interface ImageDataSource {

    /***
     * Name of this image data source.
     * @param context A content to be used to get the string from resources.
     * @return A string name.
     */
    String getName(Context context);

    /***
     * Icon for this data source.
     * @param context A context to be used to load resources.
     * @return A drawable instance.
     */
    Drawable getIcon(Context context);

    /***
     * Get a list of image representations this source can provide data for.
     * @param context Context to use for loading resources.
     * @param listener Listener to receive the list once it is loaded.
     */
    void getImageRepresentations(Context context, ImageRepresentationListener listener);

    /***
     * Fetches the full size image rect for an image representation.
     * @param context Context to use for loading resources.
     * @param imageRepresentation ImageRepresentation to retrieve size for.
     * @return Rect representing the full size of the image.
     */
    Rect getFullImageSizeForImageRepresentation(Context context, ImageRepresentation imageRepresentation);

    /***
     * Fetch a thumbnail drawable for an image representation. The image data source choses the
     * size and dimensions of the thumbnail.
     * @param context Context to use for loading resources.
     * @param rep ImageRepresentation to retrieve image data for.
     * @param listener ImageRepresentationListener to receive the loaded drawable.
     */
    void fetchThumbnailForImageRepresentation(Context context, ImageRepresentation rep, ImageRepresentationListener listener);

    /***
     * Fetches a full size image drawable for a given image representation. The source
     * chooses scaling parameters for the resulting drawable/.
     * @param context Context to use for loading resources.
     * @param rep ImageRepresentation to retrieve image data for.
     * @param listener ImageRepresentationListener to receive the loaded drawable.
     */
    void fetchFullSizeImageRepresentation(Context context, ImageRepresentation rep, ImageRepresentationListener listener);

}
