/*
 * Screen for choosing where to look for pickup stores: a text field and a search button take a
 * typed zip code, and a list offers the current location plus earlier entries. Each accepted
 * choice goes to the hosting activity, which must be a PickupLocationsActivity, or a
 * PickupLocationsNoMapActivity on Kindle Fire, or else the cast throws. A typed zip code is saved
 * to preferences before the search runs, and the adapter reloads that history each time the
 * fragment is shown again.
 */
package com.calriria.lifepics.locations;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calriria.lifepics.MainApplication;
import com.calriria.lifepics.model.LifePicsPreferences;
import com.calriria.lifepics.utils.AlertUtils;
import com.calriria.lifepics.utils.LifePicsUtils;
import com.calriria.lifepics.utils.ResourceUtils;

public class ChangeLocationFragment extends Fragment 
{
	private ListView mList;
	private EditText mLocationField;
	private ImageView mSearchButton;
	private ChangeLocationAdapter mChangeLocationAdapter;
	
    /**
     * The arguments bundle is empty but is still set, so getArguments returns it rather than null.
     */
    public static ChangeLocationFragment createFragment()
    {
    	ChangeLocationFragment f = new ChangeLocationFragment();
    	Bundle args = new Bundle();
        
        f.setArguments(args);
        return f;
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View v = inflater.inflate(ResourceUtils.getLayout(getActivity(), "lp_fragment_change_location"), null);
		
		mLocationField = (EditText)v.findViewById(ResourceUtils.getId(getActivity(), "lp_edit_location"));
		mList = (ListView)v.findViewById(ResourceUtils.getId(getActivity(), "lp_change_location_list"));
		mSearchButton = (ImageView)v.findViewById(ResourceUtils.getId(getActivity(), "lp_search_button"));
		
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// Row 0 is the adapter's Current Location row, and the other rows are offset by
				// one into the saved history, so row 1 searches the first saved entry.
				if(position == 0)
				{ // current location
					if(!LifePicsUtils.isKindleFire())
					{
						((PickupLocationsActivity)getActivity()).checkForStoresNearby();
					}
					else
					{
						((PickupLocationsNoMapActivity)getActivity()).checkForStoresNearby();						
					}
				}
				else
				{
					// A picked history entry is searched as stored and is not saved again.
					String zipcode = mChangeLocationAdapter.getItem(position - 1);
					if(!LifePicsUtils.isKindleFire())
					{
						((PickupLocationsActivity)getActivity()).checkForStoresNearZipcode(zipcode);						
					}
					else
					{
						((PickupLocationsNoMapActivity)getActivity()).checkForStoresNearZipcode(zipcode);												
					}
				}
			}
		});
		
		mLocationField.setOnEditorActionListener(new EditText.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
		    {
		        // Any key-down event triggers the search, not only the IME search action. Like the
		        // search button, it refuses text whose digits are not exactly five.
		        if (actionId == EditorInfo.IME_ACTION_SEARCH ||
		        		(event != null && event.getAction() == KeyEvent.ACTION_DOWN)) 
		        {
		        	// Unlike the search button, this path leaves the typed text in the field.
		        	String zipcode = mLocationField.getText().toString();
		        	
		        	if (MainApplication.getDigits(zipcode).length() != 5)
		        	{
		        		AlertUtils.showSimpleAlert(getActivity(),
		        						ResourceUtils.getString(getActivity(), "lp_bad_zip_code_title"),
		        						ResourceUtils.getString(getActivity(), "lp_bad_zip_code"));
		        		// Returning true consumes the event even when the input is rejected.
		        		return true;
		        	}
		        	
					// The raw typed text is saved and searched, not the digit string that passed
					// the check.
					new LifePicsPreferences(getActivity()).addLocationEntryHistory(zipcode);
					
					if(!LifePicsUtils.isKindleFire())
					{
		        		((PickupLocationsActivity)getActivity()).checkForStoresNearZipcode(zipcode);						
					}
					else
					{
						((PickupLocationsNoMapActivity)getActivity()).checkForStoresNearZipcode(zipcode);
					}
		        	
		            return true;
		        }
		        return false;
		    }
		});


		mSearchButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
	        	String zipcode = mLocationField.getText().toString();
				
	        	String zipCodeDigits = MainApplication.getDigits(zipcode);
				// The field is cleared before the check, so rejected input is erased too.
				mLocationField.setText("");
	        	
				if (zipCodeDigits.length() != 5) 
				{
					AlertUtils.showSimpleAlert(getActivity(),
									ResourceUtils.getString(getActivity(), "lp_bad_zip_code_title"),
									ResourceUtils.getString(getActivity(), "lp_bad_zip_code"));
				}
				else
				{
					new LifePicsPreferences(getActivity()).addLocationEntryHistory(zipcode);
					
					if(!LifePicsUtils.isKindleFire())
					{
		        		((PickupLocationsActivity)getActivity()).checkForStoresNearZipcode(zipcode);						
					}
					else
					{
						((PickupLocationsNoMapActivity)getActivity()).checkForStoresNearZipcode(zipcode);
					}
					
				}
			}
		});
		
		
		// The adapter is attached only after mList has been found in the inflated view.
		configureView(v);
		
		return v;
	}
	
	private void configureView(View v)
	{
		mChangeLocationAdapter = new ChangeLocationAdapter(getActivity());
		mList.setAdapter(mChangeLocationAdapter);
	}
	
	/**
	 * Needs onCreateView to have run first, since mLocationField must exist.
	 */
	public void showKeyboard()
	{
		InputMethodManager im = (InputMethodManager) 
						getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	    im.showSoftInput(mLocationField,0);
	}
	
	public void hideKeyboard()
	{
		InputMethodManager im = (InputMethodManager) 
						getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(mLocationField.getWindowToken(),0);
	}
	
	/**
	 * Reloads the history each time the fragment is shown, so zip codes saved by earlier searches
	 * appear; hiding it closes the soft keyboard.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) 
	{
		if(!hidden)
		{
			showKeyboard();
			mChangeLocationAdapter.loadPreviousEntries();
		}
		else
		{
			hideKeyboard();
		}
	}
}
