/*
 * Runs the size and quantity step of the order. It builds the offered items in the shared cart,
 * splits them into square and non-square groups, and copies earlier pending quantities onto
 * matching offered items. It then shows one QuantificationFragment per non-empty group as a child
 * fragment. orderShouldAdvance collects the ordered items from both children and blocks the step
 * with an alert when there are none, unless the cart allows an empty set. Otherwise it makes those
 * items the cart's pending items and clears the offered ones.
 */
package com.calriria.lifepics.order;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calriria.lifepics.MainApplication;
import com.calriria.lifepics.model.purchases.CartItem;
import com.calriria.lifepics.model.sources.SourceImage;
import com.calriria.lifepics.utils.AlertUtils;
import com.calriria.lifepics.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class QuantificationsFragment extends BaseOrderFragment {

    /**
     * Each of these stays null when its group has no items. orderShouldAdvance skips a null child.
     */
    private QuantificationFragment mSquaresFragment;
    private QuantificationFragment mLandscapesFragment;

    public static QuantificationsFragment createFragment() {
        final QuantificationsFragment f = new QuantificationsFragment();
        final Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View v = inflater.inflate(ResourceUtils.getLayout(getActivity(), "lp_fragment_quantifications"), null);
        v.setTag(OrderActivity.ORDER_MODE_PHOTO_QUANTIFICATION);
        // The offered items are built here, which is before onStart reads them in
        // configureQuantifications.
        MainApplication.getShoppingCart().constructOfferedItems();
        setRetainInstance(true);
        return v;
    }

    @Override
    public void onResume() {
        ((ActionBarActivity)getActivity()).getSupportActionBar().setTitle("Size & Quantity");
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The children are rebuilt on every start, so they always reflect the cart's current
        // offered and pending items.
        configureQuantifications();
    }

    private void configureQuantifications() {
        final FragmentManager fm = getChildFragmentManager();

        // Any existing children are removed first, so that repeated starts do not stack a second
        // fragment into the same container.
        if(fm.findFragmentById(ResourceUtils.getId(getActivity(), "lp_layout_squares")) != null)
        {
            fm.beginTransaction().remove(fm.findFragmentById(ResourceUtils.getId(getActivity(), "lp_layout_squares"))).commit();
        }

        if(fm.findFragmentById(ResourceUtils.getId(getActivity(), "lp_layout_landscapes")) != null)
        {
            fm.beginTransaction().remove(fm.findFragmentById(ResourceUtils.getId(getActivity(), "lp_layout_landscapes"))).commit();
        }

        mSquaresFragment = null;
        mLandscapesFragment = null;

        // Items are grouped only by isSquareSized. Every item that is not square goes into the
        // landscape group.
        final ArrayList<CartItem> squareCartItems = new ArrayList<CartItem>();
        final ArrayList<CartItem> landscapeCartItems = new ArrayList<CartItem>();

        if(MainApplication.getShoppingCart().getOfferedCartItems() != null) {
            for(final CartItem iCartItem : MainApplication.getShoppingCart().getOfferedCartItems()) {
                if(iCartItem.getProduct().isSquareSized()) {
                    squareCartItems.add(iCartItem);
                }
                else {
                    landscapeCartItems.add(iCartItem);
                }
            }
        }

        // Each pending item's quantity is copied onto every offered item whose product matches it.
        // This happens before the child fragments are created, so their rows start from those
        // quantities.
        if(MainApplication.getShoppingCart().getPendingCartItems() != null &&
                MainApplication.getShoppingCart().getOfferedCartItems() != null)
        {
            for(final CartItem iCartItem : MainApplication.getShoppingCart().getPendingCartItems()) {
                for(final CartItem cartItem : MainApplication.getShoppingCart().getOfferedCartItems()) {
                    if(iCartItem.getProduct().matches(cartItem.getProduct())) {
                        cartItem.setQuantity(iCartItem.getQuantity());
                    }
                }
            }
        }

        if(squareCartItems.size() > 0) {
            getString(ResourceUtils.getString(getActivity(), "lp_square"));
            // Each non-empty group is added to its own container. Because commit is asynchronous,
            // the child appears only after the transaction runs.
            mSquaresFragment = QuantificationFragment.createFragment(SourceImage.SourceImageOrientation.SOURCE_IMAGE_ORIENTATION_SQUARE, squareCartItems);
            fm.beginTransaction().add(ResourceUtils.getId(getActivity(), "lp_layout_squares"), mSquaresFragment).commit();
        }

        if(landscapeCartItems.size() > 0) {
            getString(ResourceUtils.getString(getActivity(), "lp_landscape_portrait"));
            mLandscapesFragment = QuantificationFragment.createFragment(SourceImage.SourceImageOrientation.SOURCE_IMAGE_ORIENTATION_LANDSCAPE, landscapeCartItems);
            fm.beginTransaction().add(ResourceUtils.getId(getActivity(), "lp_layout_landscapes"), mLandscapesFragment).commit();
        }
    }

    @Override
    public int getOrderMode() {
        return OrderActivity.ORDER_MODE_PHOTO_QUANTIFICATION;
    }

    @Override
    public boolean orderShouldAdvance() {
        // Ordered items are gathered squares first, then landscapes.
        final List<CartItem> orderedCartItems = new ArrayList<CartItem>();

        if(mSquaresFragment != null)
        {
            orderedCartItems.addAll(mSquaresFragment.getOrderedCartItems());
        }

        if(mLandscapesFragment != null) {
            orderedCartItems.addAll(mLandscapesFragment.getOrderedCartItems());
        }

        // An order with no quantities stops here with an alert, unless the cart allows an empty
        // item set.
        if(orderedCartItems.size() == 0 && !MainApplication.getShoppingCart().allowedToAddEmptyCartItemSet()) {
            AlertUtils.showSimpleAlert(getActivity(), ResourceUtils.getString(getActivity(), "lp_cart_empty_cart_title"), ResourceUtils.getString(getActivity(), "lp_cart_empty_cart_message"));
            return false;
        }

        // The ordered items become the pending items, which configureQuantifications reads to
        // restore quantities the next time this step starts.
        MainApplication.getShoppingCart().setOfferedCartItems(null);
        MainApplication.getShoppingCart().setPendingCartItems(orderedCartItems);

        return true;
    }
}
