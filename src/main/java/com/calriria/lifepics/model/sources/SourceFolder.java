/*
 * Carries one album's data from a source to the album screens. Sources fill it through the
 * setters, and other code can read back only the id and the name.
 */
package com.calriria.lifepics.model.sources;

import java.io.Serializable;

/**
 * An album of an image source. It goes into Bundles, so it is Serializable.
 */
public class SourceFolder implements Serializable {
    private String mFolderId;
    private String mName;
    private int mPhotoCount;
    private String mThumbnailUrl;
    private String mFullUrl;
    private String mUpdatedDate;

    public SourceFolder() {
    }

    public String getFolderId() {
        return mFolderId;
    }

    public void setFolderId(String folderId) {
        mFolderId = folderId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setPhotoCount(int photoCount) {
        mPhotoCount = photoCount;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        mThumbnailUrl = thumbnailUrl;
    }

    public void setFullUrl(String fullUrl) {
        mFullUrl = fullUrl;
    }

    public void setUpdatedDate(String updatedDate) {
        mUpdatedDate = updatedDate;
    }
}
