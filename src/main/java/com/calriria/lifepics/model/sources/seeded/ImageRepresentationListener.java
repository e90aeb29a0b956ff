package com.calriria.lifepics.model.sources.seeded;

import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * Handler for responding to ImageRepresentation load events.
 * Some implementation may choose to perform and return a single event; others may notify consumers
 * multiple times during loading (e.g. sending a low-resolution version immediately and a high-res version later).
 */
public interface ImageRepresentationListener {

    /***
     * A list of ImageRepresentation instances was loaded from a source.
     * @param representations List of ImageRepresentation instances.
     */
    void imageRepresentationsLoaded(List<ImageRepresentation> representations);

    /***
     * A thumbnail Drawable has been loaded from a source for an ImageRepresentation.
     * @param image Drawable representing a newly loaded resource.
     */
    void thumbnailLoaded(Drawable image);

    /***
     * A full sized Drawable has been loaded from a source for an ImageRepresentation.
     * @param image Drawable representing a newly loaded resource.
     */
    void fullSizeLoaded(Drawable image);

}
