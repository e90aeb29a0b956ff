/*
 * Shows a list of ImageSource entries, each row with an icon and a title that the source itself
 * supplies for the given context. The constructor hands the list to ArrayAdapter, and getView
 * reads each row's source back with getItem(position) before binding it.
 */
package com.calriria.lifepics.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calriria.lifepics.model.sources.ImageSource;
import com.calriria.lifepics.utils.ResourceUtils;

import java.util.List;

public class PhotoSourcesAdapter extends ArrayAdapter<ImageSource> {

		
	private LayoutInflater mInflater;
	
	public PhotoSourcesAdapter(Context context, List<ImageSource> imageSources) {
		super(context, 0, imageSources);
		mInflater = LayoutInflater.from(context);
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled row is re-bound in full below, so its old icon and title are always
		// overwritten.
		if (convertView == null) {
			convertView = mInflater.inflate(ResourceUtils.getLayout(getContext(), "lp_list_item_photo_source"), null);
		}
		
		ImageSource imageSource = getItem(position);
		
		ImageView iconImageView = (ImageView) convertView.findViewById(ResourceUtils.getId(getContext(), "lp_img_icon"));
		TextView titleTextView = (TextView) convertView.findViewById(ResourceUtils.getId(getContext(), "lp_txt_title"));

		// Icon and name come from the ImageSource itself, so rows differ only by the data each
		// source returns.
		iconImageView.setImageDrawable(imageSource.getIcon(getContext()));
		titleTextView.setText(imageSource.getName(getContext()));

		

		return convertView;
	}
}
