package com.calriria.lifepics.model.sources.seeded;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Represents an image that can be retrieved from a given source.
 */
public class ImageRepresentation implements Serializable, Parcelable {

    /** Thumbnail version of this image. */
    private String mThumbnailRepresentation;

    /** Full sized version of this image. */
    private String mFullRepresentation;

    /***
     * Constructor
     * @param thumbnailRep Thumbnail representation of this image
     * @param fullRep Full sized representation of this image
     */
    public ImageRepresentation(String thumbnailRep, String fullRep) {
        setThumbnailRepresentation(thumbnailRep);
        setFullRepresentation(fullRep);
    }

    /***
     * Represents the thumbnail sized image representation for this image.
     * @return String thumbnail image representation.
     */
    public String getThumbnailRepresentation() {
        return mThumbnailRepresentation;
    }

    /***
     * Sets the thumbnail version representation of this image.
     * @param thumbnailRepresentation String thumbnail representation.
     */
    public void setThumbnailRepresentation(String thumbnailRepresentation) {
        mThumbnailRepresentation = thumbnailRepresentation;
    }

    /***
     * Represents the full sized image representation for this image.
     * @return String full sized image representation
     */
    public String getFullRepresentation() {
        return mFullRepresentation;
    }

    /***
     * Sets the full sized representation of this image
     * @param fullRepresentation String full size representation.
     */
    public void setFullRepresentation(String fullRepresentation) {
        mFullRepresentation = fullRepresentation;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in the Parcel constructor: thumbnail first, then
        // full. If one side is reordered, the two fields come back swapped. Null strings are
        // written and read back as null.
        dest.writeString(mThumbnailRepresentation);
        dest.writeString(mFullRepresentation);
    }

    /**
     * Reads fields in the same order writeToParcel writes them.
     */
    public ImageRepresentation(Parcel in) {
        mThumbnailRepresentation = in.readString();
        mFullRepresentation = in.readString();
    }

    /**
     * Android finds this field by reflection, so it must stay public, static, final and named
     * exactly CREATOR.
     */
    public static final Parcelable.Creator<ImageRepresentation> CREATOR
            = new Parcelable.Creator<ImageRepresentation>() {
        public ImageRepresentation createFromParcel(Parcel in) {
            return new ImageRepresentation(in);
        }

        public ImageRepresentation[] newArray(int size) {
            return new ImageRepresentation[size];
        }
    };
}
