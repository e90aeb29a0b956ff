/*
 * Lists location choices for the user. Row 0 is a fixed "Current Location" entry drawn in the tint
 * color, followed by the history strings loaded from LifePicsPreferences at construction. getCount
 * and getView read mHistoryEntries directly and shift by one for the fixed row, while the same
 * entries are also copied into the ArrayAdapter's own item storage.
 */
package com.calriria.lifepics.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calriria.lifepics.model.LifePicsPreferences;
import com.calriria.lifepics.model.sources.ImageSource;
import com.calriria.lifepics.utils.ResourceUtils;

import java.util.List;

public class ChangeLocationAdapter extends ArrayAdapter<String> {

	private ImageSource mImageSource;
	private LayoutInflater mInflater;
	// previous location entries
	private List<String> mHistoryEntries;

	public ChangeLocationAdapter(Context context) {
		super(context, 0);
		mInflater = LayoutInflater.from(context);
		loadPreviousEntries();
	}

	/**
	 * Populate new items in the list.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A row view is inflated only when there is no recycled one; text and color are reset
		// below on every call.
		if (convertView == null) {
			convertView = mInflater.inflate(ResourceUtils.getLayout(getContext(), "lp_list_item_location_current"), null);

		}

		TextView convertTextView = (TextView) convertView.findViewById(ResourceUtils.getId(getContext(), "lp_txt_location_name"));

		// Position n above 0 shows history entry n-1, so position 3 shows the entry at index 2.
		if (position == 0) {
			convertTextView.setTextColor(getContext().getResources().getColor(
					ResourceUtils.getColor(getContext(), "lp_primary_tint_color")));
			convertTextView.setText("Current Location");
		} else {
			convertTextView.setTextColor(getContext().getResources().getColor(android.R.color.black));
			convertTextView.setText(mHistoryEntries.get(position - 1));
		}

		return convertView;
	}

	@Override
	public int getCount() {
		// The extra one is the fixed row, so an empty history still yields a count of 1.
		return mHistoryEntries.size() + 1;
	}

	// Loads previous location history and sets the number of entries
	private void loadPreviousEntries() {
		mHistoryEntries = new LifePicsPreferences(getContext()).getLocationEntryHistory();

		// Clearing first keeps a reload from duplicating entries.
		clear();
		for (String iEntry : mHistoryEntries) {
			add(iEntry);
		}

		notifyDataSetInvalidated();
	}
}
