/*
 * Runs the shipping step of checkout: it shows the current shipping address as a card and lists
 * the cart's shipping methods as radio rows. The address can come from three screens, each started
 * for a result: the editor (2000), the saved-address list (2001) and the contacts picker (2003).
 * onActivityResult stores the returned address in mUserAddressInfo, and onResume redraws the card
 * from it, falling back to the address that MainApplication holds. Shipping methods are fetched
 * once the view is built and kept in MainApplication; selectedShippingMethod indexes that list,
 * and validate and getShippingMethod read both.
 */
package com.calriria.lifepics.shipping;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calriria.lifepics.MainApplication;
import com.calriria.lifepics.utils.ActivityUtils;
import com.calriria.lifepics.utils.ResourceUtils;
import com.calriria.lifepics.webservices.LifePicsWebServiceResponse;
import com.calriria.lifepics.webservices.data.ShippingMethod;
import com.calriria.lifepics.webservices.data.UserAddressInfo;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class AddShippingInfoFragment extends Fragment {
	/**
	 * Position in MainApplication.getShippingMethods(). It starts at 0, so the first loaded method
	 * is pre-checked, and it is not reset when the list is fetched again.
	 */
	private int selectedShippingMethod = 0;
	/**
	 * Address shown on the card and returned by getUserAddressInfo. It stays null until one is
	 * picked or found in MainApplication, and validate reports that case.
	 */
	private UserAddressInfo mUserAddressInfo;

	private LinearLayout mShippingAddressHolder, mShippingOptionsHolder;
	private TextView mName, mAddress1, mAddress2, mChangeAddress, mAddAddress, mAddressBook;
	/**
	 * Kept from onCreateView because the shipping-method response arrives later, and
	 * createShippingMethodEntry inflates its rows with this inflater.
	 */
	private LayoutInflater inflater;
	/**
	 * Rows in the same order as the methods list, so list position i is row i.
	 */
	private List<View> shippingMethodsViews;
	
	public static AddShippingInfoFragment createFragment() {
		AddShippingInfoFragment f = new AddShippingInfoFragment();
		// Retaining the instance keeps fields such as mUserAddressInfo and selectedShippingMethod
		// across configuration changes, while the views are rebuilt in onCreateView.
		f.setRetainInstance(true);
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
        View v = inflater.inflate(ResourceUtils.getLayout(getActivity(), "lp_fragment_shipping_info"), null);
        mShippingAddressHolder = (LinearLayout) v.findViewById(ResourceUtils.getId(getActivity(), "lp_shipping_address_holder"));
        mShippingOptionsHolder = (LinearLayout) v.findViewById(ResourceUtils.getId(getActivity(), "lp_shipping_options_holder"));
        mAddAddress = (TextView) v.findViewById(ResourceUtils.getId(getActivity(), "lp_add_a_new_address"));
        mChangeAddress = (TextView) v.findViewById(ResourceUtils.getId(getActivity(), "lp_change_using_saved_address"));
        mAddressBook = (TextView) v.findViewById(ResourceUtils.getId(getActivity(), "lp_change_using_address_book"));
        mName = (TextView) v.findViewById(ResourceUtils.getId(getActivity(), "lp_name"));
        mAddress1 = (TextView) v.findViewById(ResourceUtils.getId(getActivity(), "lp_address1"));
        mAddress2 = (TextView) v.findViewById(ResourceUtils.getId(getActivity(), "lp_address2"));
        // Called on every onCreateView, so each rebuilt view starts a fresh shipping-method
        // request.
        configureView(v);
        return v;
	}
	
	private void configureView(View v) {
		mShippingAddressHolder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), EditShippingInfoActivity.class);
				// Passes the shown address so the editor opens pre-filled; the result returns
				// under 2000.
				intent.putExtra("useraddress", mUserAddressInfo);
				startActivityForResult(intent, 2000);
			}
		});
		
		mAddAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No extra is passed, so the editor opens empty. The result comes back under the
				// same code 2000, so the new address is also added to MainApplication.
				startActivityForResult(new Intent(getActivity(), EditShippingInfoActivity.class), 2000);
			}
		});
		
		mChangeAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ShippingAddressesActivity.class);
				// A 2001 result only replaces the shown address and adds nothing to
				// MainApplication's list.
				startActivityForResult(intent, 2001);
			}
		});
		
		mAddressBook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
            	Intent intent = new Intent(Intent.ACTION_PICK);
            	intent.setType(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_TYPE);

            	// Ensure that there's an activity to handle the intent
            	if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            	    startActivityForResult(intent, 2003);
            	}
			}
		});
		
		// Sends the developer key, cart id and cart subtotal. The callback replaces the global
		// list and rebuilds the rows, which needs mShippingOptionsHolder and inflater from
		// onCreateView.
		MainApplication.getLifePicsWebService().getShippingMethods(MainApplication.getAppPreferences().getDeveloperKey(), MainApplication.getCart().getCartID(), MainApplication.getCart().getCartTotals().getSubtotal(), new LifePicsWebServiceResponse() {
			@Override
			public void resultHandler(boolean isSuccess, Object response, com.calriria.lifepics.webservices.entities.Error error, String message) {
				
				// A failed request leaves no method to choose.
				List<ShippingMethod> methods = isSuccess ? (List<ShippingMethod>) response : new ArrayList<ShippingMethod>();
				MainApplication.setShippingMethods(methods);
				populateShippingMethods();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// An address already held, either kept by the retained instance or set in onActivityResult
		// (which runs before onResume), takes precedence over the stored one.
		if (mUserAddressInfo == null) {
			mUserAddressInfo = MainApplication.getUserAddress();
		}
		if (mUserAddressInfo == null) {
			mShippingAddressHolder.setVisibility(View.GONE);
		}
		else {
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mShippingAddressHolder.setVisibility(View.VISIBLE);
			// Clears the card first, so repeated resumes show one address instead of appending
			// another.
			mShippingAddressHolder.removeAllViews();
			View addressView = ActivityUtils.fillUserAddress(getActivity(), inflater, mUserAddressInfo, null);
			mShippingAddressHolder.addView(addressView);
		}
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Any other result code, such as a cancel, leaves the shown address unchanged.
	    if (resultCode == getActivity().RESULT_OK) {
	    	
	    if (requestCode == 2003) {
	    	//contact has been picked
		      Uri contactUri = data.getData();

		      // CAUTION: The query() method runs on the UI thread here.
		      
		      contactUri.getLastPathSegment();
		      
		      // A null projection returns every column of the picked postal row, so the name and
		      // address columns below can be read by name.
		      Cursor cursor = getActivity().getContentResolver().query(contactUri, null, null, null, null);
		      if (cursor.moveToFirst()) {
		          String name = getCursorString(cursor, ContactsContract.Contacts.DISPLAY_NAME);
		          
		          String street = getCursorString(cursor, ContactsContract.CommonDataKinds.StructuredPostal.STREET);
		          String address2 = getCursorString(cursor, ContactsContract.CommonDataKinds.StructuredPostal.POBOX);
		          String city = getCursorString(cursor, ContactsContract.CommonDataKinds.StructuredPostal.CITY);
		          String state = getCursorString(cursor, ContactsContract.CommonDataKinds.StructuredPostal.REGION);
		          String zip = getCursorString(cursor, ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE);
		          String country = getCursorString(cursor, ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY);
		          
		          // Phone and email are rows of their own, found by the picked contact's id; the
		          // pattern checks below blank a value that does not match.
		          String contactId = getCursorString(cursor, ContactsContract.Data.CONTACT_ID);
		          String phone = getContactData(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, contactId);
		          String email = getContactData(ContactsContract.CommonDataKinds.Email.CONTENT_URI, contactId);
		          
		          if (!Patterns.EMAIL_ADDRESS.matcher(email).matches())
		        	  email = "";
		          
		          if (!Patterns.PHONE.matcher(phone).matches())
		        	  phone = "";
		          
		          // For example, "Mary Ann Lee" gives first name "Mary" and last name "Ann", while
		          // a one-word name leaves the last name empty. An empty name splits to [""], so
		          // firstName is "".
		          String[] nameParts = name.split(" ");
		          
		          String firstName = nameParts[0];
		          String lastName = "";
		          
		          if (nameParts.length > 1) {
		        	  lastName = nameParts[1];
		          }
		          
		          // The contact's address is only shown, not added to MainApplication, unlike an
		          // editor result.
		          UserAddressInfo info = new UserAddressInfo("", firstName, lastName, street, address2, "", city, state, zip, country, phone, email, "");
		          this.mUserAddressInfo = info;
		      }
		      cursor.close();
	    } else if (requestCode == 2000 || requestCode == 2002) {
	    	// Both codes expect the address under "useraddress". It is stored in the application's
	    	// list and also shown.
	    	UserAddressInfo info = (UserAddressInfo) data.getExtras().get("useraddress");
	    	MainApplication.addUserAddress(info);
	    	this.mUserAddressInfo = info;
	    } else if (requestCode == 2001) {
	    	UserAddressInfo info = (UserAddressInfo) data.getExtras().get("useraddress");
	    	this.mUserAddressInfo = info;
	    }
	    }	        
	}

	/**
	 * Newlines are turned into spaces so a multi-line value fits one field, for example "12 Main
	 * St\nApt 4" becomes "12 Main St Apt 4".
	 */
	static String getCursorString(Cursor cursor, String column) {
		String value = cursor.getString(cursor.getColumnIndex(column));
		// Contact fields that are not filled in come back as null
		return value == null ? "" : value.replaceAll("\n", " ");
	}

	/** The DATA column of the contact's first row under uri (its phones or its emails), or "". */
	private String getContactData(Uri uri, String contactId) {
		// The "?" placeholder binds contactId, selecting only that contact's rows in the given
		// table.
		Cursor cursor = getActivity().getContentResolver().query(uri, null,
				ContactsContract.Data.CONTACT_ID + "=?", new String[] {contactId}, null);
		String value = cursor != null && cursor.moveToFirst() ? getCursorString(cursor, ContactsContract.CommonDataKinds.Contactables.DATA) : "";
		if (cursor != null) cursor.close();
		return value;
	}
	
	private void populateShippingMethods() {
		// The views list is rebuilt with the rows, so row positions start again at 0 and match the
		// new methods list.
		mShippingOptionsHolder.removeAllViews();
		shippingMethodsViews = new ArrayList<View>();
		int i = 0;
		for (ShippingMethod sm : MainApplication.getShippingMethods()) {
			// i++ passes the current index before incrementing, so the first method gets position
			// 0.
			View v = createShippingMethodEntry(sm, i++);
			mShippingOptionsHolder.addView(v);
			shippingMethodsViews.add(v);
		}
	}
	
	private View createShippingMethodEntry(ShippingMethod sm, int position) {
		View v = inflater.inflate(ResourceUtils.getLayout(getActivity(), "lp_shipping_method_item"), null);
		RadioButton button = (RadioButton) v.findViewById(ResourceUtils.getId(getActivity(), "lp_select_button"));
		TextView price = (TextView) v.findViewById(ResourceUtils.getId(getActivity(), "lp_shipping_cost"));
		TextView title = (TextView) v.findViewById(ResourceUtils.getId(getActivity(), "lp_shipping_title"));
		
		// Formats in the default locale's currency, for example 5.99 becomes "$5.99" in a US
		// locale.
		price.setText(NumberFormat.getCurrencyInstance().format(sm.getPrice()));
		title.setText(sm.getName());
		// Each row is inflated on its own, so the buttons share no group and exclusive checking is
		// done by hand in setSelectedShippingMethod.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelectedShippingMethod(position);
			}
		});
		
		// Rebuilt rows re-check the stored choice, so a reload keeps the same position checked.
		if (selectedShippingMethod == position) {
			button.setSelected(true);
			button.setChecked(true);
		}
		else {
			button.setSelected(false);
			button.setChecked(false);
		}
		
		return v;
	}
	
	/**
	 * Checks only the row at position and unchecks all others, relying on shippingMethodsViews
	 * being in list order.
	 */
	private void setSelectedShippingMethod(int position) {
		selectedShippingMethod = position;
		int i = 0;
		for (View v : shippingMethodsViews) {
			RadioButton button = (RadioButton) v.findViewById(ResourceUtils.getId(getActivity(), "lp_select_button"));
			if (i == position) {
				button.setChecked(true);
				button.setSelected(true);
			}
			else {
				button.setChecked(false);
				button.setSelected(false);
			}
			i++;
		}
	}
	
	/**
	 * An empty string means valid. The address is checked before the method, so only the first
	 * problem is reported.
	 */
	public String validate() {
		if (mUserAddressInfo == null) {
			return "You must enter a shipping address.";
		}
		else if (getShippingMethod() == null) {
			return "You must specify a shipping method";
		}
		return "";
	}
	
	public ShippingMethod getShippingMethod() {
		// Indexes the list loaded by getShippingMethods using the selected row position; null
		// while no method is loaded at that position.
		List<ShippingMethod> methods = MainApplication.getShippingMethods();
		return methods != null && selectedShippingMethod < methods.size() ? methods.get(selectedShippingMethod) : null;
	}
	
	public UserAddressInfo getUserAddressInfo() {
		return mUserAddressInfo;
	}
	
	/**
	 * True whenever the address card is on screen, which happens when onResume found an address.
	 * isShown also needs the view attached and its ancestors visible.
	 */
	public boolean isDirty() {
		if (mShippingAddressHolder.isShown())
			return true;
		return false;
	}
}
