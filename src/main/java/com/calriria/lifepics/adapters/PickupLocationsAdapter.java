/*
 * Binds pickup stores to list rows, each showing the store's logo, merchant name, address with
 * distance, and its cart subtotal formatted as a price-plus-tax string. Layouts and view ids are
 * looked up by name through ResourceUtils, and setStores replaces the whole row set at once.
 */
package com.calriria.lifepics.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.calriria.lifepics.model.purchases.Store;
import com.calriria.lifepics.utils.ResourceUtils;

import java.util.List;

public class PickupLocationsAdapter extends EnhancedArrayAdapter<Store> {

    // Helper variables for UI
    private LayoutInflater mInflater;
    private List<Store> mStores;

    /**
     * Resource id 0 is passed because getView inflates its own row layout instead of relying on
     * the superclass's.
     */
    public PickupLocationsAdapter(Context context, List<Store> stores) {
        super(context, 0, stores);
        mInflater = LayoutInflater.from(context);
        mStores = stores;
    }

    /**
     * A recycled convertView is only refilled, not rebuilt; a new row is inflated with no parent,
     * and its child views are looked up again on every call.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        // Create view if needed
        if (convertView == null) {
            convertView = mInflater.inflate(ResourceUtils.getLayout(getContext(), "lp_list_item_store"), null);
        }

        // Get the current store and set the row information
        Store store = getItem(position);

        ImageView logoImageView = (ImageView)convertView.findViewById(ResourceUtils.getId(getContext(), "lp_img_store_logo"));
        TextView nameTextView = (TextView)convertView.findViewById(ResourceUtils.getId(getContext(), "lp_txt_store_name"));
        TextView addressTextView = (TextView)convertView.findViewById(ResourceUtils.getId(getContext(), "lp_txt_store_address"));
        TextView priceTextView = (TextView)convertView.findViewById(ResourceUtils.getId(getContext(), "lp_txt_store_price"));

        // The subtotal's toString result fills the single argument of the lp_price_plus_tax format
        // string.
        String priceString = getContext().getString(ResourceUtils.getString(getContext(), "lp_price_plus_tax"), new Object[] { store.getSubtotalForCart().toString() });

        // Picasso loads the logo asynchronously, and loading into a recycled ImageView replaces
        // the request made for its earlier row.
        Picasso.with(getContext()).load(store.getGenericMerchantLogoUrl()).into(logoImageView);
        nameTextView.setText(store.getMerchantName());
        // For address "12 Main St" and distance "3.4", the row reads "12 Main St (3.4)".
        addressTextView.setText(store.getAddress1() + " (" + store.getDistanceFromUserLocation() + ")");
        priceTextView.setText(priceString);

        // Return the view
        return convertView;
    }

    /**
     * Empties the adapter, adds each given store in order, then invalidates the list so visible
     * rows are rebuilt; an empty list leaves no rows.
     */
    public void setStores(List<Store> stores) {
        clear();
        for (Store iStore : stores ) {
            add(iStore);
        }
        notifyDataSetInvalidated();
    }

}
