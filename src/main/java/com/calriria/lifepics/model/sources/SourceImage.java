/*
 * Holds one photo as a source reports it, plus what the order flow attaches later: server image
 * info, a representation and the id of the uploaded copy. Sources set the id, source type, URLs
 * and size. equals and hashCode use only the id and the source type, so the other fields can
 * change without breaking lookups in sets or lists.
 */
package com.calriria.lifepics.model.sources;

import com.calriria.lifepics.model.sources.seeded.ImageRepresentation;
import com.calriria.lifepics.webservices.data.ImageInfo;

import java.io.Serializable;

/**
 * One photo of an image source. It goes into Bundles and is saved with the cart, so it is
 * Serializable. Two images are equal when they have the same id in the same source, so an image
 * fetched again is still found among the selected ones.
 */
public class SourceImage implements Serializable {

    public enum SourceImageType {
        SOURCE_IMAGE_TYPE_LIFE_PICS
    }

    public enum SourceImageOrientation {
        SOURCE_IMAGE_ORIENTATION_SQUARE,
        SOURCE_IMAGE_ORIENTATION_LANDSCAPE
    }

    private String mImageId;
    private ImageSource.SourceType mImageSourceType;
    private SourceImageType mImageType;
    private String mThumbnailUrl;
    private String mFullUrl;
    private int mFullImageWidth;
    private int mFullImageHeight;
    private SourceFolder mFolder;
    private ImageInfo mImageInfo;
    private ImageRepresentation mImageRepresentation;
    private String mUploadedImageId;

    public SourceImage() {
    }

    /**
     * Square when the full image is as wide as it is high. An image of unknown size counts as
     * landscape.
     */
    public boolean isSquareSized() {
        // A 1000x1000 image is square and a 1200x800 one is not; 0x0, the value of a size that was
        // never set, is not square either.
        return mFullImageWidth > 0 && mFullImageWidth == mFullImageHeight;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // An image with a null id never equals another object; it equals only itself, through the
        // identity check above.
        if (!(other instanceof SourceImage) || mImageId == null) {
            return false;
        }
        SourceImage image = (SourceImage) other;
        // The same id from two sources, for example device and Google, gives two different images.
        return mImageId.equals(image.mImageId) && mImageSourceType == image.mImageSourceType;
    }

    /**
     * Equal images share an id, so hashing the id alone keeps hashCode consistent with equals;
     * same-id images of different sources just land in the same bucket.
     */
    @Override
    public int hashCode() {
        // An image without an id is equal only to itself.
        return mImageId == null ? System.identityHashCode(this) : mImageId.hashCode();
    }

    public String getImageId() {
        return mImageId;
    }

    public void setImageId(String imageId) {
        mImageId = imageId;
    }

    public ImageSource.SourceType getImageSourceType() {
        return mImageSourceType;
    }

    public void setImageSourceType(ImageSource.SourceType imageSourceType) {
        mImageSourceType = imageSourceType;
    }

    public void setImageType(SourceImageType imageType) {
        mImageType = imageType;
    }

    public String getThumbnailUrl() {
        return mThumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        mThumbnailUrl = thumbnailUrl;
    }

    public String getFullUrl() {
        return mFullUrl;
    }

    public void setFullUrl(String fullUrl) {
        mFullUrl = fullUrl;
    }

    public void setFullImageWidth(int fullImageWidth) {
        mFullImageWidth = fullImageWidth;
    }

    public void setFullImageHeight(int fullImageHeight) {
        mFullImageHeight = fullImageHeight;
    }

    public void setFolder(SourceFolder folder) {
        mFolder = folder;
    }

    public ImageInfo getImageInfo() {
        return mImageInfo;
    }

    public void setImageInfo(ImageInfo imageInfo) {
        mImageInfo = imageInfo;
    }

    public ImageRepresentation getImageRepresentation() {
        return mImageRepresentation;
    }

    public void setImageRepresentation(ImageRepresentation imageRepresentation) {
        mImageRepresentation = imageRepresentation;
    }

    public String getUploadedImageId() {
        return mUploadedImageId;
    }

    public void setUploadedImageId(String uploadedImageId) {
        mUploadedImageId = uploadedImageId;
    }
}
