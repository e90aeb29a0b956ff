/*
 * Lets the user choose where to look for pickup stores. Tapping row 0 searches near the device,
 * and tapping a history row searches near that zip code. A zip typed in the field is taken from
 * the search key or the search button only if MainApplication.getDigits returns exactly five
 * digits. An accepted zip is saved to location history before the host PickupLocationsActivity is
 * asked to search. Showing the fragment again raises the keyboard and reloads the history, and
 * hiding it dismisses the keyboard.
 */
package com.calriria.lifepics.locationsamazon;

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
import com.calriria.lifepics.utils.ResourceUtils;

public class ChangeLocationFragment extends Fragment {
  
  private ListView mList;
  private EditText mLocationField;
  private ChangeLocationAdapter mChangeLocationAdapter;
  private ImageView mSearchButton;
  
  /**
   * Attaches an empty arguments bundle and no other setup.
   */
  public static ChangeLocationFragment createFragment() {
    ChangeLocationFragment f = new ChangeLocationFragment();
    Bundle args = new Bundle();
    f.setArguments(args);
    return f;
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(ResourceUtils.getLayout(getActivity(), "lp_fragment_change_location"), null);
    
    mLocationField = (EditText) v.findViewById(ResourceUtils.getId(getActivity(), "lp_edit_location"));
    mList = (ListView) v.findViewById(ResourceUtils.getId(getActivity(), "lp_change_location_list"));
    mSearchButton = (ImageView) v.findViewById(ResourceUtils.getId(getActivity(), "lp_search_button"));

    mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parents, View view, int position, long id) {
        // Row 0 is the current-location row, so the adapter's item for row n is at n-1; tapping
        // row 2 searches the zip from getItem(1).
        if (position == 0)
        {
          ((PickupLocationsActivity)getActivity()).checkForStoresNearby();
        } else {
          String zipcode = mChangeLocationAdapter.getItem(position - 1);
          ((PickupLocationsActivity)getActivity()).checkForStoresNearZipcode(zipcode);
        }
      }
      
    });
    
    mLocationField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Handles the search IME action or any key-down event sent with the action. The event can
        // be null for IME actions, so it is null-checked before use.
        if (actionId == EditorInfo.IME_ACTION_SEARCH ||
            event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
          String zipcode = mLocationField.getText().toString();
          // Refused like the search button does when its digits are not exactly five.
          if (MainApplication.getDigits(zipcode).length() != 5) {
            AlertUtils.showSimpleAlert(
                  getActivity(),
                  ResourceUtils.getString(getActivity(), "lp_bad_zip_code_title"),
                  ResourceUtils.getString(getActivity(), "lp_bad_zip_code"));
            // Returns true even on rejection, so the action is consumed and the typed text stays
            // in the field for correction.
            return true;
          }
          // The raw field text is saved and searched, not the digits from getDigits, so any spaces
          // or punctuation that passed the five-digit check are kept.
          new LifePicsPreferences(getActivity()).addLocationEntryHistory(zipcode);
          ((PickupLocationsActivity)getActivity()).checkForStoresNearZipcode(zipcode);
          return true;
        }
        return false;
      }
    });
    
    mSearchButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String zipcode = mLocationField.getText().toString();
        String zipCodeDigits = MainApplication.getDigits(zipcode);
        // The field is cleared before the check, so unlike the editor path, a rejected zip is also
        // wiped.
        mLocationField.setText("");
        if (zipCodeDigits.length() != 5) {
          AlertUtils.showSimpleAlert(
                getActivity(),
                ResourceUtils.getString(getActivity(), "lp_bad_zip_code_title"),
                ResourceUtils.getString(getActivity(), "lp_bad_zip_code"));
        } else {
            new LifePicsPreferences(getActivity()).addLocationEntryHistory(zipcode);
            ((PickupLocationsActivity)getActivity()).checkForStoresNearZipcode(zipcode);
        }
      }
    });
    
    
    
    configureView(v);
    return v;
  }
  
  private void configureView(View v) {
    // The adapter exists only after onCreateView, so onHiddenChanged must not run before the view
    // is created.
    mChangeLocationAdapter = new ChangeLocationAdapter(getActivity());
    mList.setAdapter(mChangeLocationAdapter);
  }
  
  public void showKeyboard() {
    InputMethodManager im = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    im.showSoftInput(mLocationField, 0);
  }
  
  public void hideKeyboard() {
    InputMethodManager im = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    im.hideSoftInputFromWindow(mLocationField.getWindowToken(), 0);
  }
  
  @Override
  public void onHiddenChanged(boolean hidden) {
    // Reloads the history on reshow so zips added while hidden appear, and raises the keyboard for
    // the next entry.
    if (hidden == false) {
      showKeyboard();
      mChangeLocationAdapter.loadPreviousEntries();
    } else {
      hideKeyboard();
    }
  }
}
