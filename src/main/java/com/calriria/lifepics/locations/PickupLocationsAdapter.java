/*
 * Feeds a ListView with one row per Store, showing logo, name, address with distance, and the cart
 * subtotal at that store. setStores sorts the given list in place by Store's natural order
 * (Collections.sort), copies it into the adapter's own list and refreshes the view. Each row's
 * click handler checks the store's payment limits; if the subtotal passes, it hands the store to
 * the hosting activity's selectStore.
 */
package com.calriria.lifepics.locations;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.calriria.lifepics.model.purchases.Store;
import com.calriria.lifepics.utils.AlertUtils;
import com.calriria.lifepics.utils.LifePicsUtils;
import com.calriria.lifepics.utils.ResourceUtils;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PickupLocationsAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Store> mStores = new ArrayList<Store>();
	private Activity activity;
	private Context context;

	/**
	 * The context is used for inflating views and resolving resources; the activity is used for
	 * logos, formatted strings and, on click, is cast to the pickup activity.
	 */
	public PickupLocationsAdapter(Context context, Activity activity) {
		mInflater = LayoutInflater.from(context);
		this.activity = activity;
		this.context = context;
	}

	public Store getItem(int position) {
		if (mStores != null) {
			return mStores.get(position);
		}
		return null;
	}

	public long getItemId(int position) {
		// Rows have no stable ids, so the position serves as the id.
		return position;
	}

	public int getCount() {
		if (mStores != null) {
			return mStores.size();
		}
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call; convertView is not reused.
		View v = mInflater.inflate(ResourceUtils.getLayout(context, "lp_list_item_store"), null);

		final Store store = getItem(position);

		ImageView logoImageView = (ImageView) v.findViewById(ResourceUtils.getId(context, "lp_img_store_logo"));
		TextView nameTextView = (TextView) v.findViewById(ResourceUtils.getId(context, "lp_txt_store_name"));

		TextView addressTextView = (TextView) v.findViewById(ResourceUtils.getId(context, "lp_txt_store_address"));
		TextView priceTextView = (TextView) v.findViewById(ResourceUtils.getId(context, "lp_txt_store_price"));
				
		// Load logo
		Drawable betterLogo = store.getBetterMerchantLogo(activity);
		if (betterLogo != null) {
			logoImageView.setImageDrawable(betterLogo);
		} else if (store.getGenericMerchantLogoUrl() != null && !store.getGenericMerchantLogoUrl().isEmpty()) {
			Picasso.with(activity).load(store.getGenericMerchantLogoUrl()).into(logoImageView);
		} else {
			Picasso.with(activity).load(ResourceUtils.getDrawable(activity, "lp_ic_logo_458")).into(logoImageView);
		}

		nameTextView.setText(store.getMerchantName());

		addressTextView.setText(store.getFullAddress() + " (" + store.getDistanceFromUserLocation() + ")");

		// The subtotal is rounded to two places HALF_UP, so 12.345 shows as "12.35"; a null
		// subtotal shows as "0.00". The result is put into the lp_price_plus_tax format string.
		String priceString = activity.getString(ResourceUtils.getString(context, "lp_price_plus_tax"), (store.getSubtotalForCart() != null ? store.getSubtotalForCart().setScale(2, RoundingMode.HALF_UP).toString() : "0.00"));

		priceTextView.setText(priceString);

		v.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {

				// Limits are strict comparisons, so a subtotal exactly equal to the maximum or
				// minimum is accepted. The maximum is checked first. A missing subtotal counts as
				// 0.00, as the row shows it.
				double subtotal = store.getSubtotalForCart() != null ? store.getSubtotalForCart().doubleValue() : 0;
				if (subtotal > store.getPaymentMaxAmount()) {
					StringBuilder sb = new StringBuilder("Your order total exceeds the maximum allowed by the store ($");
					sb.append(store.getPaymentMaxAmount());
					sb.append(")");

					AlertUtils.showSimpleAlert(context, "Bad Amount", sb.toString());
				} else if (subtotal < store.getPaymentMinAmount()) {
					StringBuilder sb = new StringBuilder("Your order total is below the minimum allowed by the store ($");
					sb.append(store.getPaymentMinAmount());
					sb.append(")");

					AlertUtils.showSimpleAlert(context, "Bad Amount", sb.toString());
				} else {
					// The activity is cast based on isKindleFire, so the adapter must be built
					// with PickupLocationsNoMapActivity on Kindle Fire and PickupLocationsActivity
					// elsewhere, or the click throws ClassCastException.
					if (!LifePicsUtils.isKindleFire()) {
						((PickupLocationsActivity) activity).selectStore(store);
					} else {
						((PickupLocationsNoMapActivity) activity).selectStore(store);
					}
				}
			}
		});

		return v;

	}

	/**
	 * The caller's list is sorted in place, so its order changes; Store must be Comparable for
	 * Collections.sort.
	 */
	public void setStores(List<Store> stores) {
		mStores.clear();
		Collections.sort(stores);
		mStores.addAll(stores);
		notifyDataSetChanged();
	}
}
