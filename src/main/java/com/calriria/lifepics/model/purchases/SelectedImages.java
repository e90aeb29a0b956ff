/*
 * Keeps the ordered list of SourceImages a user has picked; add does no duplicate check, and
 * callers read the list only through a read-only view.
 */
package com.calriria.lifepics.model.purchases;

import com.calriria.lifepics.model.sources.SourceImage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectedImages implements Serializable {
    private List<SourceImage> mSelectedImages;

    public SelectedImages() {
        mSelectedImages = new ArrayList<>();
    }

    public void clear(){
        mSelectedImages.clear();
    }

    public void addImage(SourceImage sourceImage) {
        mSelectedImages.add(sourceImage);
    }

    public void addImages(List<SourceImage> images){mSelectedImages.addAll(images);}

    /**
     * List.remove drops only the first equal entry, so an image added twice stays once.
     */
    public void removeImage(SourceImage sourceImage) {
        mSelectedImages.remove(sourceImage);
    }

    public boolean containsImage(SourceImage sourceImage) {
        return mSelectedImages.contains(sourceImage);
    }

    public int size() {
        return mSelectedImages.size();
    }

    /**
     * The view is read-only but live, so later adds, removes and clears on this object show
     * through it.
     */
    public List<SourceImage> getImages() {
        return Collections.unmodifiableList(mSelectedImages);
    }
}
