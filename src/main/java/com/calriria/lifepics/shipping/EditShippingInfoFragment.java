/*
 * Address form shown inside EditShippingInfoActivity. onResume copies the activity's address into
 * the fields on the first resume only. validate checks the required fields in order and returns
 * the first error or "". isDirty reports whether any field has text. getUserAddressInfo builds a
 * new UserAddressInfo from the current text, which the activity returns on Done.
 */
package com.calriria.lifepics.shipping;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.calriria.lifepics.utils.ResourceUtils;
import com.calriria.lifepics.webservices.data.UserAddressInfo;

public class EditShippingInfoFragment extends Fragment {
	private UserAddressInfo mAddressInfo;
	
	private EditText mFirstName;
	private EditText mLastName;
	private EditText mAddress1;
	private EditText mAddress2;
	private EditText mCity;
	private EditText mState;
	private EditText mZip;
	private EditText mEmail;
	private EditText mQuickName;
	// Set once the loaded address is in the fields, so a later resume keeps the user's edits.
	private boolean mFilled;
	
	public static EditShippingInfoFragment createFragment() {
		EditShippingInfoFragment f = new EditShippingInfoFragment();
		// Retained across configuration changes, so mFilled stays true and a recreated view is not
		// overwritten with the original address.
		f.setRetainInstance(true);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v = inflater.inflate(ResourceUtils.getLayout(getActivity(), "lp_fragment_edit_address"), null);
		
		mFirstName = (EditText) v.findViewById(ResourceUtils.getId(getActivity(), "lp_first_name"));
		mLastName = (EditText) v.findViewById(ResourceUtils.getId(getActivity(), "lp_last_name"));
		mAddress1 = (EditText) v.findViewById(ResourceUtils.getId(getActivity(), "lp_address"));
		mAddress2 = (EditText) v.findViewById(ResourceUtils.getId(getActivity(), "lp_address2"));
		mCity = (EditText) v.findViewById(ResourceUtils.getId(getActivity(), "lp_city"));
		mState = (EditText) v.findViewById(ResourceUtils.getId(getActivity(), "lp_state"));
		mZip = (EditText) v.findViewById(ResourceUtils.getId(getActivity(), "lp_zip"));
		mEmail = (EditText) v.findViewById(ResourceUtils.getId(getActivity(), "lp_email"));
		mQuickName = (EditText) v.findViewById(ResourceUtils.getId(getActivity(), "lp_quick_name"));
		
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		UserAddressInfo info = ((EditShippingInfoActivity)getActivity()).getUserAddress();
		// With no incoming address, the fields keep whatever they hold.
		if (info != null && !mFilled) {
			mFirstName.setText(info.getFirstName());
			mLastName.setText(info.getLastName());
			mAddress1.setText(info.getAddress1());
			mAddress2.setText(info.getAddress2());
			mCity.setText(info.getCity());
			mState.setText(info.getState());
			mZip.setText(info.getPostalCode());
			mEmail.setText(info.getEmail());
			mQuickName.setText(info.getQuickName());
		}
		// Set after the first resume whether or not an address was present, so later resumes never
		// refill the fields.
		mFilled = true;
	}
	
	/**
	 * Address 2, email and quick name are optional. For example, an empty last name and an empty
	 * city return "Last name cannot be empty.", because checking stops at the first empty field.
	 */
	public String validate() {
		String firstName = mFirstName.getText().toString();
		String lastName = mLastName.getText().toString();
		String address1 = mAddress1.getText().toString();
		String city = mCity.getText().toString();
		String state = mState.getText().toString();
		String zip = mZip.getText().toString();
		mEmail.getText().toString();
		mQuickName.getText().toString();
		
		String valid = "";
		if (firstName.isEmpty()) {
			valid = "First name cannot be empty.";
		}
		else if (lastName.isEmpty()) {
			valid = "Last name cannot be empty.";
		}
		else if (address1.isEmpty()) {
			valid = "Address cannot be empty.";
		}
		else if (city.isEmpty()) {
			valid = "City cannot be empty.";
		}
		else if (state.isEmpty()) {
			valid = "State cannot be empty.";
		}
		else if (zip.isEmpty()) {
			valid = "Postal code cannot be empty.";
		}
		return valid;
	}
	
	/**
	 * True as soon as any of the nine fields holds a character. That includes spaces only, since
	 * isEmpty does not trim.
	 */
	public boolean isDirty() {
		String firstName = mFirstName.getText().toString();
		String lastName = mLastName.getText().toString();
		String address1 = mAddress1.getText().toString();
		String address2 = mAddress2.getText().toString();
		String city = mCity.getText().toString();
		String state = mState.getText().toString();
		String zip = mZip.getText().toString();
		String email = mEmail.getText().toString();
		String quickName = mQuickName.getText().toString();
		
		if (firstName.isEmpty() && lastName.isEmpty() && 
			address1.isEmpty() && address2.isEmpty() && 
			city.isEmpty() && state.isEmpty() && zip.isEmpty() &&
			email.isEmpty() && quickName.isEmpty())
			return false;
		return true;
	}
	
	public UserAddressInfo getUserAddressInfo() {
		
		String firstName = mFirstName.getText().toString();
		String lastName = mLastName.getText().toString();
		String address1 = mAddress1.getText().toString();
		String address2 = mAddress2.getText().toString();
		String city = mCity.getText().toString();
		String state = mState.getText().toString();
		String zip = mZip.getText().toString();
		String email = mEmail.getText().toString();
		String quickName = mQuickName.getText().toString();
		
		// The argument order matches the contact-built address in AddShippingInfoFragment. The
		// country is fixed to "United States" and the phone is empty, since the form has no phone
		// or country field.
		return new UserAddressInfo("0", firstName, lastName, address1, address2, null, city, state, zip, "United States", "", email, quickName);
	}
}
