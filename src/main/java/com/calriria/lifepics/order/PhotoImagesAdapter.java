/*
 * Shows one image source's images as grid cells, plus one trailing "more" cell when the source
 * reported more images at construction time. getCount, getItemViewType and getView all key off
 * that one stored flag, so the position just past the last image is the only one given the "more"
 * layout. Image cells load their thumbnail through the source and show a check overlay when the
 * shopping cart's selected images contain that image.
 */
package com.calriria.lifepics.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calriria.lifepics.MainApplication;
import com.calriria.lifepics.adapters.EnhancedArrayAdapter;
import com.calriria.lifepics.model.purchases.SelectedImages;
import com.calriria.lifepics.model.sources.ImageSource;
import com.calriria.lifepics.model.sources.SourceImage;
import com.calriria.lifepics.utils.ImageUtils;
import com.calriria.lifepics.utils.ResourceUtils;

import java.util.List;

/**
 * Grid of one source's images, with an optional trailing "more" row when the source reported, as the
 * adapter was made, that it has more to load.
 */
public class PhotoImagesAdapter extends EnhancedArrayAdapter<SourceImage> {

    private LayoutInflater mInflater;
    private ImageSource mImageSource;
    private List<SourceImage> mSourceImages;
    // Read once, so the grid's count and cell types agree while the source's paging moves on.
    private boolean mIsMoreImages;

    public PhotoImagesAdapter(Context context, ImageSource imageSource, List<SourceImage> images) {
        super(context, 0, images);
        mInflater = LayoutInflater.from(context);
        mImageSource = imageSource;
        // Kept as the same list object given to the super constructor; getItemViewType compares
        // positions against its size.
        mSourceImages = images;
        mIsMoreImages = imageSource.isMoreImages();
    }

    /**
     * Appends moreImages onto the caller's images list itself, in order, rather than onto a new
     * list: with 20 images and 10 more, the caller's list holds 30 afterwards.
     */
    public PhotoImagesAdapter(Context context, ImageSource imageSource, List<SourceImage> images, List<SourceImage> moreImages) {
        super(context, 0, images);
        mInflater = LayoutInflater.from(context);
        mImageSource = imageSource;
        mSourceImages = images;
        mIsMoreImages = imageSource.isMoreImages();

        for (SourceImage sourceImage : moreImages) {
            mSourceImages.add(sourceImage);
        }
    }

    // One extra row for the "more images" item when the source has more to load
    @Override
    public int getCount() {
        if (mIsMoreImages) {
            return super.getCount() + 1;
        } else {
            return super.getCount();
        }
    }

    @Override
    public int getViewTypeCount() {
        // Type 0 is an image cell and type 1 the "more" cell, so the list only hands back a
        // recycled view of the matching kind.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the position equal to the image count can be the extra row: with 30 images and more
        // to load, positions 0 to 29 are images and 30 is "more".
        if (mIsMoreImages && position == mSourceImages.size()) {
            return 1;
        }

        return 0;
    }

    @Override


    public View getView(int position, View convertView, ViewGroup parent) {

        if (getItemViewType(position) == 0) {
            if (convertView == null ) {
                convertView = mInflater.inflate(ResourceUtils.getLayout(getContext(), "lp_list_item_photo_image"), null);
            }

            SourceImage image = getItem(position);
            SelectedImages selectedImages = MainApplication.getShoppingCart().getSelectedImages();

            ImageView iconImageView = (ImageView) convertView.findViewById(ResourceUtils.getId(getContext(), "lp_img_photo"));
            ImageView iconImageMaskView = (ImageView) convertView.findViewById(ResourceUtils.getId(getContext(), "lp_img_check_mask"));
            ViewGroup checkLayout = (ViewGroup) convertView.findViewById(ResourceUtils.getId(getContext(), "lp_layout_check"));

            int resourceId = ResourceUtils.getDrawable(getContext(), "lp_ic_select_check_mask");

            // A recycled view tagged with this image's id already shows its thumbnail, so the
            // fetch is skipped; otherwise the placeholder clears the old picture and the tag is
            // updated before the fetch starts.
            if(iconImageView.getTag() == null || !iconImageView.getTag().equals(image.getImageId())) {
                iconImageView.setTag(image.getImageId());
                iconImageView.setImageResource(ResourceUtils.getDrawable(getContext(), "lp_transparent"));
                iconImageMaskView.setImageDrawable(ImageUtils.getDrawableWithPrimaryTint(getContext(), resourceId));
                mImageSource.fetchThumbnailForImage(getContext(), image, iconImageView, true);
            }

            // Runs on every bind, outside the tag check, so a change in the cart's selection shows
            // even when the thumbnail is reused.
            checkLayout.setVisibility(selectedImages.containsImage(image) ? View.VISIBLE : View.GONE);

        } else {
            // The "more" cell binds no data, so a recycled view of this type is returned
            // unchanged.
            if (convertView == null ) {
                convertView = mInflater.inflate(ResourceUtils.getLayout(getContext(), "lp_list_item_photo_image_more"), null);
            }
        }

        return convertView;
    }

    /**
     * Returns the live list, including any images appended by the second constructor.
     */
    public List<SourceImage> getSourceImages(){

        return mSourceImages;
    }
}
