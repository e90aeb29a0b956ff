/*
 * Backs a grid or list of photo thumbnails from an image source. When the source reports more
 * images, one extra row of a second view type is added after the last photo. Each photo row has
 * its thumbnail loaded by the source and shows a check overlay when the shopping cart's selected
 * images contain that photo. updateItemAtPosition refreshes only that overlay on a row already on
 * screen.
 */
package com.calriria.lifepics.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calriria.lifepics.MainApplication;
import com.calriria.lifepics.model.purchases.SelectedImages;
import com.calriria.lifepics.model.sources.ImageSource;
import com.calriria.lifepics.model.sources.SourceImage;
import com.calriria.lifepics.utils.ImageUtils;
import com.calriria.lifepics.utils.ResourceUtils;

import java.util.List;

public class PhotoImagesAdapter extends EnhancedArrayAdapter<SourceImage> {

    /**
     * Static, so one tinted check drawable is built once and then reused by every instance of this
     * adapter.
     */
    private static Drawable sCheckDrawable;

    private LayoutInflater mInflater;
    private ImageSource mImageSource;
    private List<SourceImage> mSourceImages;

    public PhotoImagesAdapter(Context context, ImageSource imageSource, List<SourceImage> images) {
        super(context, 0, images);
        mInflater = LayoutInflater.from(context);
        mImageSource = imageSource;
        mSourceImages = images;
    }

    @Override
    public int getCount() {
        // Adds one row for the "more" item. For example, 20 loaded images with more left give a
        // count of 21.
        return mImageSource.isMoreImages() ? super.getCount() + 1 : super.getCount();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        boolean isMoreItems = mImageSource.isMoreImages();
        // The extra row sits just past the last image; with 20 images, position 20 is type 1 and
        // positions 0 to 19 are type 0.
        if(isMoreItems && position == mSourceImages.size()) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Since there are two view types, a recycled convertView always comes from the same type,
        // so the layout inflated here fits the row.
        if(getItemViewType(position) == 0) {
            if (convertView == null) {
                convertView = mInflater.inflate(ResourceUtils.getLayout(getContext(), "lp_list_item_photo_image"), null);
            }
            SourceImage image = getItem(position);

            SelectedImages selectedImages = MainApplication.getShoppingCart().getSelectedImages();
            ImageView iconImageView = (ImageView) convertView.findViewById(ResourceUtils.getId(getContext(), "lp_img_photo"));
            ImageView iconImageMaskView = (ImageView) convertView.findViewById(ResourceUtils.getId(getContext(), "lp_img_check_mask"));
            ViewGroup checkLayout = (ViewGroup) convertView.findViewById(ResourceUtils.getId(getContext(), "lp_layout_check"));

            int resourceId = ResourceUtils.getDrawable(getContext(), "lp_ic_select_check_mask");
            // Lazy creation of the shared drawable; once it exists, later rows reuse it and skip
            // the tinting.
            synchronized (this) {
                if (sCheckDrawable == null) {
                    sCheckDrawable = ImageUtils.getDrawableWithPrimaryTint(getContext(), resourceId);
                }
            }
            iconImageMaskView.setImageDrawable(sCheckDrawable);


            // A recycled row still shows its old thumbnail, so the image is cleared to a
            // transparent drawable first and then the source loads the new thumbnail into the same
            // view.
            iconImageView.setImageResource(ResourceUtils.getDrawable(getContext(), "lp_transparent"));
            mImageSource.fetchThumbnailForImage(getContext(), image, iconImageView, true);
            // Selection is read from the shopping cart each time a row is bound, so a row shows
            // the cart's current state.
            checkLayout.setVisibility(selectedImages.containsImage(image) ? View.VISIBLE : View.GONE);

            return convertView;
        } else {
            // The "more" row shows no data, so a recycled one is returned as it is.
            if (convertView == null) {
                convertView = mInflater.inflate(ResourceUtils.getLayout(getContext(), "lp_list_item_photo_image_more"), null);
            }
            return convertView;
        }
    }

    public List<SourceImage> getSourceImages() {
        return mSourceImages;
    }

    /**
     * Lets a caller flip the check overlay on a visible row after a tap without rebinding the
     * whole row or reloading its thumbnail; the position must point to an image row, not the
     * "more" row.
     */
    public void updateItemAtPosition(View view, int position) {
        SourceImage image = getItem(position);
        SelectedImages selectedImages = MainApplication.getShoppingCart().getSelectedImages();
        ViewGroup checkLayout = (ViewGroup) view.findViewById(ResourceUtils.getId(getContext(), "lp_layout_check"));
        ResourceUtils.getDrawable(getContext(), "lp_ic_select_check_mask");
        checkLayout.setVisibility(selectedImages.containsImage(image) ? View.VISIBLE : View.GONE);

    }

}
