/*
 * Holds the two text fields of the discount form and answers the hosting activity's questions
 * about them. createFragment builds a retained instance, and onCreateView binds the fields.
 * onResume refills them from the MainApplication singleton. The activity then calls validate, the
 * getters and isDirty, which all read the fields' current text.
 */
package com.calriria.lifepics.shipping;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.calriria.lifepics.MainApplication;
import com.calriria.lifepics.utils.ResourceUtils;

public class AddDiscountCodeFragment extends Fragment {
	private EditText mDiscountCode;
	private EditText mPreferredCustomerNumber;
	
	public static AddDiscountCodeFragment createFragment() {
		AddDiscountCodeFragment f = new AddDiscountCodeFragment();
		// A retained instance is kept across activity recreation, and onCreateView runs again each
		// time to bind the new views.
		f.setRetainInstance(true);
		
		return f;
	}
	
	public AddDiscountCodeFragment() {
		super();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With a null root, layout params from the XML root are not resolved against the
		// container.
		View v = inflater.inflate(ResourceUtils.getLayout(getActivity(), "lp_fragment_discount_code"), null);

		// Get references to the UI elements
		mDiscountCode = (EditText) v.findViewById(ResourceUtils.getId(getActivity(), "lp_edit_discount_code"));
		mPreferredCustomerNumber = (EditText) v.findViewById(ResourceUtils.getId(getActivity(), "lp_edit_preferred_cust_code"));
		
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Handle any changes to the MainApplication singleton since the last time we
		// were here.
		if(MainApplication.getDiscountCode() != null) {
			mDiscountCode.setText(MainApplication.getDiscountCode());
		}

		if (MainApplication.getPreferredCustomerNumber() != null){
			mPreferredCustomerNumber.setText(MainApplication.getPreferredCustomerNumber());
		}
		
	}
		
	// Validates the data displayed on the screen.
	public String validate() {
		// Passes when either field has text; for example, code "" and number "123" returns "".
		if(mDiscountCode.getText().toString().equals("") && mPreferredCustomerNumber.getText().toString().equals("")) {
			return "You must enter a discount code or preferred customer number.";
		}
		
		return "";
	}
	
	public String getDiscountCode() {
		return mDiscountCode.getText().toString();
	}
	
	public String getPreferredCustomerNumber() {
		return mPreferredCustomerNumber.getText().toString();
	}
	
	/**
	 * True if either field holds any text; it does not compare the fields against the values
	 * stored in the singleton.
	 */
	public boolean isDirty() {
		if(!mDiscountCode.getText().toString().isEmpty() || !mPreferredCustomerNumber.getText().toString().isEmpty()) {
			return true;
		}
		
		return false;
	}
}
