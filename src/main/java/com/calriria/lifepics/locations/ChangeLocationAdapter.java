/*
 * List adapter for the location picker: row 0 is a fixed "Current Location" entry and each later
 * row is one saved location string read from preferences. loadPreviousEntries refills both
 * mHistoryEntries and the adapter's own items, so getCount and getView, which read the list, stay
 * in step with getItem, which reads the items.
 */
package com.calriria.lifepics.locations;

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

public class ChangeLocationAdapter extends EnhancedArrayAdapter<String>
{
	private ImageSource mImageSource;
	private LayoutInflater mInflater;
	private List<String> mHistoryEntries;
	
	public ChangeLocationAdapter(Context context)
	{
		super(context,0);
		mInflater = LayoutInflater.from(context);
		loadPreviousEntries();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		if(convertView == null)
		{
			convertView = mInflater.inflate(ResourceUtils.getLayout(getContext(), "lp_list_item_location_current"), null);
		}
		
		TextView convertTextView = (TextView)convertView.findViewById(ResourceUtils.getId(getContext(), "lp_txt_location_name"));
		
		// Row 0 maps to no history entry, and row n shows entry n - 1, so row 2 shows the second
		// saved entry.
		if(position == 0)
		{
			convertTextView.setTextColor(getContext().getResources().getColor(ResourceUtils.getColor(getContext(), "lp_primary_tint_color")));
			convertTextView.setText("Current Location");
		}
		else
		{
			convertTextView.setTextColor(getContext().getResources().getColor(ResourceUtils.getColor(getContext(), "lp_black_color")));
			convertTextView.setText(mHistoryEntries.get(position - 1));
		}
		
		return convertView;
	}
	
	@Override
	public int getCount() 
	{
		// The extra row is Current Location, so an empty history still shows one row.
		return mHistoryEntries.size() + 1;
	}
	
	/**
	 * Runs from the constructor and again each time the picker is shown, so entries saved in the
	 * meantime appear.
	 */
	public void loadPreviousEntries()
	{
		LifePicsPreferences prefs = new LifePicsPreferences(getContext());
		mHistoryEntries = prefs.getLocationEntryHistory();
		clear();
		for (String iEntry : mHistoryEntries) 
		{
			add(iEntry);
		}
		notifyDataSetInvalidated();
	}

}
