/*
 * Shows each SourceFolder of a list as a single text row. It reuses ArrayAdapter's inflate and
 * recycle logic and only changes the row's text.
 */
package com.calriria.lifepics.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calriria.lifepics.model.sources.ImageSource;
import com.calriria.lifepics.model.sources.SourceFolder;

import java.util.List;

/**
 * List of an image source's folders, one row with the folder's name each. The source is named
 * by the callers but each row needs only its folder.
 */
public class PhotoAlbumsAdapter extends EnhancedArrayAdapter<SourceFolder> {

	public PhotoAlbumsAdapter(Context context, ImageSource imageSource, List<SourceFolder> folders) {
		super(context, android.R.layout.simple_list_item_1, folders);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// simple_list_item_1 is a bare TextView, so the row the superclass inflated or recycled
		// can be cast directly; the toString text it set is replaced by the folder name.
		TextView view = (TextView) super.getView(position, convertView, parent);
		view.setText(getItem(position).getName());
		return view;
	}
}
