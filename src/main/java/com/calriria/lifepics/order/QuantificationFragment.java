/*
 * Shows one group of cart items as rows with minus and plus controls, a matte or glossy finish
 * choice shared by the whole group, a preview thumbnail and a running print total. createFragment
 * stores the group in the arguments, and onCreateView reads them back before configureView wires
 * up the finish buttons and the preview. Each onResume rebuilds the rows. Every click changes
 * quantity or finish directly on the CartItem objects in mCartItems and then calls updateStatus,
 * which recomputes the totals and asks OrderActivity to refresh its cart status.
 * getOrderedCartItems later reads the same items back.
 */
package com.calriria.lifepics.order;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calriria.lifepics.model.purchases.CartItem;
import com.calriria.lifepics.model.sources.ImageSource;
import com.calriria.lifepics.model.sources.ImageSourceFactory;
import com.calriria.lifepics.model.sources.SourceImage;
import com.calriria.lifepics.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ConstantConditions")
public class QuantificationFragment extends Fragment {
    /**
     * Keys used to pass the orientation and the item list from createFragment to onCreateView
     * through the arguments Bundle.
     */
    private static final String ARG_ORIENTATION = "ARG_ORIENTATION";
    private static final String ARG_CART_ITEMS = "ARG_CART_ITEMS";

    private ImageView mPreviewImageView;
    private TextView mOrientationTextView;
    private RadioButton mMatteRadioButton;
    private RadioButton mGlossyRadioButton;
    private TextView mPhotosPrintsTextView;
    private ViewGroup mSizesLayout;

    private SourceImage.SourceImageOrientation mImageOrientation;
    /**
     * Every row handler and finish listener writes into these objects, and updateStatus and
     * getOrderedCartItems read them, so this list holds the group's whole state.
     */
    private List<CartItem> mCartItems;

    /**
     * The parameter is an ArrayList and not a List because Bundle.putSerializable needs a
     * Serializable value, and ArrayList is one.
     */
    public static QuantificationFragment createFragment(final SourceImage.SourceImageOrientation imageOrientation,
                                                        final ArrayList<CartItem> cartItems) {
        final QuantificationFragment f = new QuantificationFragment();
        final Bundle args = new Bundle();
        args.putSerializable(ARG_ORIENTATION, imageOrientation);
        args.putSerializable(ARG_CART_ITEMS, cartItems);
        f.setArguments(args);

        return f;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        // The layout and every view id are looked up by name through ResourceUtils, so a renamed
        // resource fails at run time, not at build time.
        final View v = inflater.inflate(ResourceUtils.getLayout(getActivity(), "lp_fragment_quantification"), null);
        mPreviewImageView = (ImageView) v.findViewById(ResourceUtils.getId(getActivity(), "lp_img_preview_image"));
        mMatteRadioButton = (RadioButton) v.findViewById(ResourceUtils.getId(getActivity(), "lp_rb_matte"));
        mGlossyRadioButton = (RadioButton) v.findViewById(ResourceUtils.getId(getActivity(), "lp_rb_glossy"));
        mOrientationTextView = (TextView) v.findViewById(ResourceUtils.getId(getActivity(), "lp_txt_orientation"));
        mPhotosPrintsTextView = (TextView) v.findViewById(ResourceUtils.getId(getActivity(), "lp_txt_photos_prints"));
        mSizesLayout = (ViewGroup) v.findViewById(ResourceUtils.getId(getActivity(), "lp_layout_page_sizes"));

        mImageOrientation = (SourceImage.SourceImageOrientation) getArguments().getSerializable(ARG_ORIENTATION);
        // The unchecked cast relies on createFragment having stored an ArrayList of CartItem under
        // this key.
        mCartItems = (List<CartItem>) getArguments().getSerializable(ARG_CART_ITEMS);
        configureView(v);

        setRetainInstance(true);

        return v;
    }

    @SuppressWarnings("ConstantConditions")
    private void configureView(final View v) {
        // The two radio buttons are kept mutually exclusive by hand. Checking one unchecks the
        // other and writes its finish onto every item. An uncheck event does nothing, so checking
        // glossy makes the matte listener fire with false, and that listener returns without
        // changing anything.
        mMatteRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    mGlossyRadioButton.setChecked(false);
                    for(final CartItem iCartItem : mCartItems) {
                        iCartItem.setFinish(CartItem.CartItemFinish.CART_ITEM_FINISH_MATTE);
                    }
                }
            }
        });
        mGlossyRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    mMatteRadioButton.setChecked(false);
                    for(final CartItem iCartItem : mCartItems) {
                        iCartItem.setFinish(CartItem.CartItemFinish.CART_ITEM_FINISH_GLOSSY);
                    }
                }
            }
        });

        // With no items there is no preview. Otherwise the preview is the first image of the first
        // item.
        if(mCartItems.size() > 0) {
            // This needs the first item to hold at least one image, because get(0) on an empty
            // image list throws.
            final SourceImage topImage = mCartItems.get(0).getImages().get(0);
            // The thumbnail is fetched through the source that matches the image's own source
            // type, so images from different sources each use their own loader.
            final ImageSource imageSource = ImageSourceFactory.getInstance().getImageSourceForSource(getActivity(), topImage
                    .getImageSourceType());
            imageSource.fetchThumbnailForImage(getActivity(), topImage, mPreviewImageView, false);
        }
    }

    @Override
    public void onResume() {
        ((ActionBarActivity)getActivity()).getSupportActionBar().setTitle("Size & Quantity");
        // The rows are rebuilt before super.onResume, so quantities changed elsewhere show up each
        // time the fragment comes back.
        assembleCartItems();
        super.onResume();
    }

    @SuppressWarnings("Convert2Diamond")
    private void assembleCartItems() {
        final LayoutInflater inflater = LayoutInflater.from(getActivity());

        // Rows are rebuilt on every resume, so drop the ones from a previous pass.
        mSizesLayout.removeAllViews();

        for(final CartItem iCartItem : mCartItems) {
            final View orderItem = inflater.inflate(ResourceUtils.getLayout(getActivity(), "lp_order_item"), null);
            final TextView sizeDescriptionTextView = (TextView) orderItem.findViewById(ResourceUtils.getId(getActivity(), "lp_txt_size_description"));
            final TextView quantityTextView = (TextView) orderItem.findViewById(ResourceUtils.getId(getActivity(), "lp_txt_quantity"));
            final Button lessButton = (Button) orderItem.findViewById(ResourceUtils.getId(getActivity(), "lp_btn_less"));
            final Button moreButton = (Button) orderItem.findViewById(ResourceUtils.getId(getActivity(), "lp_btn_more"));

            // At quantity 0 the minus button is disabled and drawn inactive, the count is greyed
            // and the row gets the line-item background. This styling is the only thing that stops
            // a click from taking the quantity below zero.
            if(iCartItem.getQuantity() == 0) {
                lessButton.setBackgroundDrawable(getActivity().getResources().getDrawable(ResourceUtils.getDrawable(getActivity(), "btn_minus_inactive")));
                lessButton.setEnabled(false);
                quantityTextView.setTextColor(getResources().getColor(ResourceUtils.getColor(getActivity(), "lp_disabled_tint_color")));
                orderItem.setBackgroundColor(getResources().getColor(ResourceUtils.getColor(getActivity(), "lp_cart_line_item_background")));
            }
            else {
                lessButton.setBackgroundDrawable(getActivity().getResources().getDrawable(ResourceUtils.getDrawable(getActivity(), "btn_minus_active")));
                lessButton.setEnabled(true);
                quantityTextView.setTextColor(getResources().getColor(ResourceUtils.getColor(getActivity(), "lp_primary_tint_color")));
                orderItem.setBackgroundColor(getResources().getColor(ResourceUtils.getColor(getActivity(), "lp_white_color")));
            }

            // The plus button is disabled only when the quantity is exactly 100. A value that
            // starts above 100 leaves plus enabled.
            if(iCartItem.getQuantity() == 100) {
                moreButton.setBackgroundDrawable(getActivity().getResources().getDrawable(ResourceUtils.getDrawable(getActivity(), "btn_plus_inactive")));
                moreButton.setEnabled(false);
            }
            else {
                moreButton.setBackgroundDrawable(getActivity().getResources().getDrawable(ResourceUtils.getDrawable(getActivity(), "btn_plus_active")));
                moreButton.setEnabled(true);
            }


            // The listener captures this row's item and views. Both bounds are checked again after
            // each change, because one step can cross either bound: going from 100 to 99
            // re-enables plus, and going from 1 to 0 disables minus and greys the row.
            lessButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iCartItem.setQuantity(iCartItem.getQuantity() - 1);

                    if(iCartItem.getQuantity() == 0) {
                        lessButton.setBackgroundDrawable(getActivity().getResources().getDrawable(ResourceUtils.getDrawable(getActivity(), "btn_minus_inactive")));
                        lessButton.setEnabled(false);
                    }
                    else {
                        lessButton.setBackgroundDrawable(getActivity().getResources().getDrawable(ResourceUtils.getDrawable(getActivity(), "btn_minus_active")));
                        lessButton.setEnabled(true);
                    }

                    if(iCartItem.getQuantity() == 100) {
                        moreButton.setBackgroundDrawable(getActivity().getResources().getDrawable(ResourceUtils.getDrawable(getActivity(), "btn_plus_inactive")));
                        moreButton.setEnabled(false);
                    }
                    else {
                        moreButton.setBackgroundDrawable(getActivity().getResources().getDrawable(ResourceUtils.getDrawable(getActivity(), "btn_plus_active")));
                        moreButton.setEnabled(true);
                    }

                    if(iCartItem.getQuantity() > 0) {
                        orderItem.setBackgroundColor(getResources().getColor(ResourceUtils.getColor(getActivity(), "lp_white_color")));
                        quantityTextView.setTextColor(getResources().getColor(ResourceUtils.getColor(getActivity(), "lp_primary_tint_color")));
                    }
                    else {
                        quantityTextView.setTextColor(getResources().getColor(ResourceUtils.getColor(getActivity(), "lp_disabled_tint_color")));
                        orderItem.setBackgroundColor(getResources().getColor(ResourceUtils.getColor(getActivity(), "lp_cart_line_item_background")));
                    }

                    quantityTextView.setText(String.valueOf(iCartItem.getQuantity()));
                    // The totals and the activity's cart status are refreshed after every single
                    // change, so they never lag behind the rows.
                    updateStatus();
                }
            });
            // The plus listener mirrors the minus one. For example, going from 0 to 1 enables
            // minus and turns the row white, and going from 99 to 100 disables plus.
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iCartItem.setQuantity(iCartItem.getQuantity() + 1);

                    if(iCartItem.getQuantity() == 0) {
                        lessButton.setBackgroundDrawable(getActivity().getResources().getDrawable(ResourceUtils.getDrawable(getActivity(), "btn_minus_inactive")));
                        lessButton.setEnabled(false);
                    }
                    else {
                        lessButton.setBackgroundDrawable(getActivity().getResources().getDrawable(ResourceUtils.getDrawable(getActivity(), "btn_minus_active")));
                        lessButton.setEnabled(true);
                    }

                    if(iCartItem.getQuantity() == 100) {
                        moreButton.setBackgroundDrawable(getActivity().getResources().getDrawable(ResourceUtils.getDrawable(getActivity(), "btn_plus_inactive")));
                        moreButton.setEnabled(false);
                    }
                    else {
                        moreButton.setBackgroundDrawable(getActivity().getResources().getDrawable(ResourceUtils.getDrawable(getActivity(), "btn_plus_active")));
                        moreButton.setEnabled(true);
                    }

                    if(iCartItem.getQuantity() > 0) {
                        orderItem.setBackgroundColor(getResources().getColor(ResourceUtils.getColor(getActivity(), "lp_white_color")));
                        quantityTextView.setTextColor(getResources().getColor(ResourceUtils.getColor(getActivity(), "lp_primary_tint_color")));
                    }
                    else {
                        quantityTextView.setTextColor(getResources().getColor(ResourceUtils.getColor(getActivity(), "lp_disabled_tint_color")));
                        orderItem.setBackgroundColor(getResources().getColor(ResourceUtils.getColor(getActivity(), "lp_cart_line_item_background")));
                    }

                    quantityTextView.setText(String.valueOf(iCartItem.getQuantity()));
                    updateStatus();
                }
            });

            sizeDescriptionTextView.setText(iCartItem.getProduct().getDescription());
            quantityTextView.setText(String.valueOf(iCartItem.getQuantity()));
            orderItem.setTag(iCartItem);

            mSizesLayout.addView(orderItem);
        }

        // The items' finish is shown again: matte when matte was chosen, otherwise glossy, whose
        // listener then sets every item to glossy.
        if(mCartItems.get(0).getFinish() == CartItem.CartItemFinish.CART_ITEM_FINISH_MATTE) {
            mMatteRadioButton.setChecked(true);
        }
        else {
            mGlossyRadioButton.setChecked(true);
        }
        // This also runs when the list has no rows to click, so the summary text is filled in
        // straight after the rebuild.
        updateStatus();
    }

    /**
     * Builds the summary from the whole group: the orientation label comes from the first item's
     * product, and the print count is the sum of all quantities. For example, 3 photos with
     * quantities 2 and 1 give a print count of 3 and a total of 9.
     */
    private void updateStatus() {
        mOrientationTextView.setText(mCartItems.get(0).getProduct().getImageOrientationDescription(getActivity()));

        int printCount = 0;

        for(final CartItem iCartItem : mCartItems) {
            printCount += iCartItem.getQuantity();
        }

        // The photo count is taken from the first item only.
        final int photoCount = mCartItems.get(0).getImages().size();
        final int totalPrints = (photoCount * printCount);

        // The first format string takes the photo count and then the print count. The second takes
        // only the product.
        final String photosPrintsStr = String.format(getActivity().getString(ResourceUtils.getString(getActivity(), "lp_photos_multiplied")), photoCount, printCount);
        final String totalPrintsStr = String.format(getActivity().getString(ResourceUtils.getString(getActivity(), "lp_photos_total")), totalPrints);

        final SpannableString styledString = new SpannableString(photosPrintsStr + totalPrintsStr);
        // The span starts at the end of the first string, so only the appended total is tinted.
        styledString.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(ResourceUtils.getColor(getActivity(), "lp_primary_tint_color"))), photosPrintsStr.length(), styledString.length(), 0);

        mPhotosPrintsTextView.setText(styledString);

        // The activity's own fragment manager is used because the lp_fragment_children container
        // belongs to the activity, not to this fragment. The casts need the host to be an
        // OrderActivity and the fragment shown there to be a BaseOrderFragment.
        final FragmentManager fm = getActivity().getSupportFragmentManager();
        final BaseOrderFragment f = (BaseOrderFragment) fm.findFragmentById(ResourceUtils.getId(getActivity(), "lp_fragment_children"));
        ((OrderActivity)getActivity()).updateCartStatus(f);
    }

    /**
     * Returns a new list of the group's items with a quantity above zero, in their original order.
     * The list is empty when nothing is ordered.
     */
    public List<CartItem> getOrderedCartItems() {
        final List<CartItem> orderedCartItems = new ArrayList<CartItem>();

        for(final CartItem iCartItem : mCartItems) {
            if(iCartItem.getQuantity() > 0) {
                orderedCartItems.add(iCartItem);
            }
        }

        return orderedCartItems;
    }
}
