/*
 * Hands every argument to ArrayAdapter unchanged and adds no behaviour, so subclasses get
 * ArrayAdapter's row handling and list storage as they are.
 */
package com.calriria.lifepics.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The base of the app's list adapters.
 */
public class EnhancedArrayAdapter<T> extends ArrayAdapter<T> {

	public EnhancedArrayAdapter(Context context, int resource) {
		super(context, resource);
	}

	public EnhancedArrayAdapter(Context context, int resource, List<T> objects) {
		super(context, resource, objects);
	}
}
