/*
 * Lets the user choose a location, either by tapping a list row or by typing into a field, and
 * passes the choice back to the calling activity as its result. Both paths set the result code
 * RESULT_CHANGE_LOCATION and then finish the activity. The list's first row returns
 * EXTRA_CURRENT_LOCATION; every other row, and any typed entry, returns EXTRA_ZIPCODE. Typed
 * entries are also added to the location history in LifePicsPreferences.
 */
package com.calriria.lifepics.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calriria.lifepics.activities.ChangeLocationActivity;
import com.calriria.lifepics.adapters.ChangeLocationAdapter;
import com.calriria.lifepics.model.LifePicsPreferences;
import com.calriria.lifepics.utils.ResourceUtils;

public class ChangeLocationFragment extends Fragment {

	private EditText mLocationField;
	private ListView mList;
	private ChangeLocationAdapter mChangeLocationAdapter;
	
	public static ChangeLocationFragment createFragment() {
		
		ChangeLocationFragment f = new ChangeLocationFragment();
		
		Bundle args = new Bundle();
		
		// The arguments bundle is empty but set, so getArguments() returns a Bundle and not null.
		f.setArguments(args);
		
		return f;
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v= inflater.inflate(ResourceUtils.getLayout(getActivity(), "lp_fragment_change_location"), null);
		
		mLocationField = (EditText) v.findViewById(ResourceUtils.getId(getActivity(), "lp_edit_location"));
		// android.R.id.list is a framework id, so it is used directly instead of going through
		// ResourceUtils.
		mList = (ListView) v.findViewById(android.R.id.list);
		
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				Intent i = new Intent();
				
				// The first row stands for the current location
				if ( position == 0 ) {
					
					// No zipcode is sent for this row; the extra carries an empty string.
					i.putExtra("EXTRA_CURRENT_LOCATION", "");
					
				} else {
					
					// Row 0 is not an adapter entry, so list position N reads adapter item N-1,
					// e.g. tapping position 3 reads item 2.
					String zipcode = mChangeLocationAdapter.getItem(position-1);
					
					i.putExtra("EXTRA_ZIPCODE", zipcode);
					
				}
				
				getActivity().setResult(ChangeLocationActivity.RESULT_CHANGE_LOCATION, i);
				
				getActivity().finish();
				
			}
			
		});
		
		mLocationField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				// Acts on the keyboard's search action, or on a key-down event delivered with the
				// action, such as Enter on a hardware keyboard. Anything else returns false so
				// normal handling goes on.
				if (  actionId == EditorInfo.IME_ACTION_SEARCH || ( event != null && event.getAction() == KeyEvent.ACTION_DOWN ) ) {
				
					// The text is not checked, so an empty entry is stored and returned as it
					// stands.
					String zipcode = mLocationField.getText().toString();
					
					(new LifePicsPreferences(getActivity())).addLocationEntryHistory(zipcode);
					
					Intent i = new Intent();
					
					i.putExtra("EXTRA_ZIPCODE", zipcode);
	
					getActivity().setResult(ChangeLocationActivity.RESULT_CHANGE_LOCATION, i);
	
					getActivity().finish();

					return true;

				}
				
				return false;
			}
			
		});
		
		configureView(v);
		
		return v;
		
	}

	private void configureView(View v) {
		
		// Built here, after the listeners are set; the click listener reads it, and it exists
		// before any row can be tapped.
		mChangeLocationAdapter = new ChangeLocationAdapter(getActivity());
		
		mList.setAdapter(mChangeLocationAdapter);
		
	}

}
