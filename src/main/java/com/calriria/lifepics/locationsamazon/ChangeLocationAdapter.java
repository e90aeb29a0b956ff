/*
 * Backs the location list with a fixed "Current Location" row followed by the saved location
 * history from preferences. loadPreviousEntries loads the history into mHistoryEntries, which
 * getView draws from, and into the array adapter's own items, which getItem returns. List row n
 * therefore shows history entry n-1.
 */
package com.calriria.lifepics.locationsamazon;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calriria.lifepics.adapters.EnhancedArrayAdapter;
import com.calriria.lifepics.model.LifePicsPreferences;
import com.calriria.lifepics.model.sources.ImageSource;
import com.calriria.lifepics.utils.ResourceUtils;

import java.util.List;

public class ChangeLocationAdapter extends EnhancedArrayAdapter<String> {
  
  private LayoutInflater mInflater;
  private ImageSource mImageSource;
  private List<String> mHistoryEntries;
  
  public ChangeLocationAdapter(Context context) {
    super(context, 0);
    mInflater = LayoutInflater.from(context);
    loadPreviousEntries();
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      convertView =
          mInflater.inflate(ResourceUtils.getLayout(getContext(), "lp_list_item_location_current"), null);
    }
    TextView convertTextView =
        (TextView) convertView.findViewById(ResourceUtils.getId(getContext(), "lp_txt_location_name"));
    // Row 0 is tinted and fixed, and later rows shift by one: row 3 shows mHistoryEntries.get(2).
    if (position == 0) {
      convertTextView.setTextColor(getContext().getResources().getColor(ResourceUtils.getColor(getContext(), "lp_primary_tint_color")));
      convertTextView.setText("Current Location");
    } else {
      convertTextView.setTextColor(getContext().getResources().getColor(ResourceUtils.getColor(getContext(), "lp_black_color")));
      convertTextView.setText(mHistoryEntries.get(position - 1));
    }
    return convertView;
  }
  
  @Override
  public int getCount() {
    // With an empty history this is still 1, so the current-location row always shows.
    return mHistoryEntries.size() + 1; // add one for current
  }
  
  public void loadPreviousEntries() {
    mHistoryEntries = new LifePicsPreferences(getContext()).getLocationEntryHistory();
    clear();
    for (String iEntry : mHistoryEntries) {
      add(iEntry);
    }
    // Tells attached views to rebuild fully, because the whole list was replaced.
    notifyDataSetInvalidated();
  }
  
}
