/*
 * Collects card details, a contact email and a billing address for checkout, keeping the billing
 * data in a PaymentInfo held in mPaymentInfo. onCreateView binds the widgets, and configureView
 * adds input formatting and the actions that open an address source. onResume fills mPaymentInfo
 * from MainApplication's stored payment info or, failing that, from the saved user address. The
 * edit screen, the saved-address list and the contacts picker each report back through
 * onActivityResult, which rebuilds mPaymentInfo with setPaymentInfo and redraws it with
 * populatePaymentInfo. A host calls validate, which on success writes the card fields into
 * mPaymentInfo, then reads the result with getPaymentInfo; isDirty tells whether any card or email
 * field has text.
 */
package com.calriria.lifepics.shipping;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.stripe.android.model.Card;
import com.calriria.lifepics.MainApplication;
import com.calriria.lifepics.utils.LifePicsUtils;
import com.calriria.lifepics.utils.ResourceUtils;
import com.calriria.lifepics.webservices.data.PaymentInfo;
import com.calriria.lifepics.webservices.data.UserAddressInfo;

import java.util.regex.Pattern;

public class AddPaymentFragment extends Fragment {

    private EditText mCardNumber;
    private EditText mExpirationDate;
    private EditText mSecurityCode;
    private EditText mEmailAddress;
    private CheckBox mBillingAddressSame;
    private LinearLayout mAddAddressHolder;
    private LinearLayout mShippingAddressHolder;
    private TextView mChangeAddress;
    private TextView mAddAddress;
    private TextView mAddressBook;
    private TextView mName;
    private TextView mAddress1;
    private TextView mAddress2;
    private ImageView mCreditCardIcon;
    /**
     * Null until onResume or onActivityResult assigns it. Picking a new address replaces the whole
     * object rather than editing it, so card data survives only in the EditTexts.
     */
    private PaymentInfo mPaymentInfo;
    private Card card;

    static final Pattern CODE_PATTERN = Pattern.compile("([0-9]{0,4})|([0-9]{4}-)+|([0-9]{4}-[0-9]{0,4})+");
    /**
     * Retaining the instance keeps mPaymentInfo across configuration changes such as rotation,
     * while the view itself is inflated again.
     */
    public static AddPaymentFragment createFragment() {
        AddPaymentFragment f = new AddPaymentFragment();
        f.setRetainInstance(true);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(ResourceUtils.getLayout(getActivity(), "lp_fragment_payment_info"), null);
        mCardNumber = (EditText)v.findViewById(ResourceUtils.getId(getActivity(), "lp_card_number"));
        mExpirationDate = (EditText)v.findViewById(ResourceUtils.getId(getActivity(),"lp_expiration_date"));
        mSecurityCode = (EditText)v.findViewById(ResourceUtils.getId(getActivity(),"lp_cvv"));
        mEmailAddress = (EditText)v.findViewById(ResourceUtils.getId(getActivity(),"lp_email"));
        mBillingAddressSame = (CheckBox)v.findViewById(ResourceUtils.getId(getActivity(), "lp_billing_address_same"));

        mAddAddressHolder = (LinearLayout)v.findViewById(ResourceUtils.getId(getActivity(),"lp_add_address_holder"));
        mShippingAddressHolder = (LinearLayout)v.findViewById(ResourceUtils.getId(getActivity(),"lp_shipping_address_holder"));
        mAddAddress = (TextView)v.findViewById(ResourceUtils.getId(getActivity(),"lp_add_a_new_address"));
        mChangeAddress = (TextView)v.findViewById(ResourceUtils.getId(getActivity(),"lp_change_using_saved_address"));
        mAddressBook = (TextView)v.findViewById(ResourceUtils.getId(getActivity(),"lp_change_using_address_book"));
        mName = (TextView)v.findViewById(ResourceUtils.getId(getActivity(),"lp_name"));
        mAddress1 = (TextView)v.findViewById(ResourceUtils.getId(getActivity(),"lp_address1"));
        mAddress2 = (TextView)v.findViewById(ResourceUtils.getId(getActivity(),"lp_address2"));
        mCreditCardIcon = (ImageView)v.findViewById(ResourceUtils.getId(getActivity(),"lp_credit_card_image"));

        // Must run after every field above is assigned, because the listeners it installs read
        // those fields.
        configureView(v);
        return v;
    }

    private void configureView(View v) {
        //set listener on card number to show the card type icon and add spacing
        mCardNumber.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Strips the spaces that onTextChanged inserts, so "4111 1111 1111 1111" is
                // checked as 16 digits.
                String str = s.toString().replaceAll("\\s", "");
                // The icon changes only once a full 16-digit number passes the LifePicsUtils
                // check. Shorter or failing numbers leave the previous icon in place.
                if (str.length() == 16 && LifePicsUtils.isCreditCardNumberValid(str.toString())) {
                    LifePicsUtils.CreditCardType type = LifePicsUtils.getCreditCardType(str.toString());
                    if (type != null) {
                        Drawable d = LifePicsUtils.getCardIcon(getActivity(), type);
                        mCreditCardIcon.setImageDrawable(d);
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Adds a space after each four-digit group while the user types forward. For
                // example, the 4th digit gives length 4 with the change at start 3, so a space is
                // appended (length 5). The same happens at length 9, start 8 ("1234 5678") and at
                // length 14, start 13. The appended space fires this listener again, but at a
                // length that matches no branch.
                if ((mCardNumber.getText().toString().length() == 4 && start == 3)
                        || (mCardNumber.getText().toString().length() == 9 && start == 8)
                        || (mCardNumber.getText().toString().length() == 14 && start == 13)) {
                    mCardNumber.append(" ");
                } else if ((mCardNumber.getText().toString().length() == 4 && start == 4)
                        || (mCardNumber.getText().toString().length() == 9 && start == 9)
                        || (mCardNumber.getText().toString().length() == 14 && start == 14)) {
                    StringBuilder sb = new StringBuilder(mCardNumber.getText().toString());
                    sb.deleteCharAt(sb.length()-1);
                    mCardNumber.setText(sb.toString());
                    mCardNumber.setSelection(mCardNumber.length());
                }
            }
        });
        //set listener on expiration date to add separator
        mExpirationDate.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The second digit of the month (length 2, all digits, change at start 1) appends
                // "/", turning "12" into "12/".
                if (mExpirationDate.getText().toString().length() == 2 && isNumeric(mExpirationDate.getText().toString()) && start == 1) {
                    mExpirationDate.append("/");
                } else if (mExpirationDate.getText().toString().length() == 2 && start == 2) {
                    StringBuilder sb = new StringBuilder(mExpirationDate.getText().toString());
                    sb.deleteCharAt(sb.length() - 1);
                    mExpirationDate.setText(sb.toString());
                    mExpirationDate.setSelection(mExpirationDate.length());
                }
            }

            public boolean isNumeric(String str) {
                // Only one or more ASCII digits match, so an empty string is not numeric.
                return str.matches("\\d+");
            }
        });

        mBillingAddressSame.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the box hides the new-address actions and shows the saved user's first
                // and last name with the street, city, state and zip from mPaymentInfo. Both
                // MainApplication.getUserAddress() and mPaymentInfo must be non-null here.
                // INVISIBLE keeps the hidden block's layout space. Unchecking only shows the block
                // again and leaves the displayed address as it is.
                if (isChecked) {
                    mAddAddressHolder.setVisibility(View.INVISIBLE);
                    StringBuilder name = new StringBuilder(MainApplication.getUserAddress().getFirstName());
                    name.append(" ");
                    name.append(MainApplication.getUserAddress().getLastName());
                    mName.setText(name.toString());
                    mAddress1.setText(mPaymentInfo.getBillingAddress1());
                    StringBuilder sb = new StringBuilder(mPaymentInfo.getBillingCity());
                    sb.append(", ");
                    sb.append(mPaymentInfo.getBillingState());
                    sb.append("  ");
                    sb.append(mPaymentInfo.getBillingZip());
                    mAddress2.setText(sb.toString());
                } else {
                    mAddAddressHolder.setVisibility(View.VISIBLE);
                }
            }
        });

        mShippingAddressHolder.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the edit screen prefilled with the saved user address. Request code 2000
                // brings the edited address back through onActivityResult.
                Intent intent = new Intent(getActivity(), EditShippingInfoActivity.class);
                intent.putExtra("useraddress", MainApplication.getUserAddress());
                startActivityForResult(intent, 2000);
            }
        });

        mAddAddress.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same screen and request code as tapping the shown address, but with nothing
                // prefilled, so a new address is entered.
                startActivityForResult(new Intent(getActivity(), EditShippingInfoActivity.class), 2000);
            }
        });

        mChangeAddress.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 2001 picks one of the saved addresses. Its result carries a UserAddressInfo
                // under "useraddress", like 2000.
                Intent intent = new Intent(getActivity(), ShippingAddressesActivity.class);
                startActivityForResult(intent, 2001);
            }
        });

        mAddressBook.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Asks for any app that can pick a contact's postal address. When none resolves,
                // the tap does nothing. Code 2003 makes onActivityResult query the returned
                // contact URI.
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setType("vnd.android.cursor.dir/postal-address_v2");
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivityForResult(intent, 2003);
                }
            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
        // Loads the stored payment info only while the field is still null, so a retained fragment
        // does not lose its current billing data on resume.
        if (mPaymentInfo == null) {
            mPaymentInfo = MainApplication.getPaymentInfo();
        }
        // With no stored payment info, a missing user address disables the same-as-shipping option
        // and hides the address block. Otherwise the billing address is seeded from the user
        // address.
        if (mPaymentInfo == null) {
            if (MainApplication.getUserAddress() == null) {
                mBillingAddressSame.setChecked(false);
                mBillingAddressSame.setEnabled(false);
                mShippingAddressHolder.setVisibility(View.GONE);
            } else {
                mBillingAddressSame.setEnabled(true);
                setPaymentInfo(MainApplication.getUserAddress());
                populatePaymentInfo();
            }
        } else {
            mShippingAddressHolder.setVisibility(View.VISIBLE);
            populatePaymentInfo();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as a cancel, leaves the form unchanged.
        if (resultCode == getActivity().RESULT_OK) {
            if (requestCode == 2003) {
                // Query the picked postal address from the contacts provider
                Uri contactUri = data.getData();
                contactUri.getLastPathSegment();

                Cursor cursor = getActivity().getContentResolver().query(contactUri, null, null, null, null);
                // Only the first row of the picked contact is read. A cursor with no rows changes
                // nothing.
                if (cursor.moveToFirst()) {
                    String displayName = AddShippingInfoFragment.getCursorString(cursor, ContactsContract.Contacts.DISPLAY_NAME);
                    String streetAddress = AddShippingInfoFragment.getCursorString(cursor, ContactsContract.CommonDataKinds.StructuredPostal.STREET);
                    String address2 = AddShippingInfoFragment.getCursorString(cursor, ContactsContract.CommonDataKinds.StructuredPostal.POBOX);
                    String city = AddShippingInfoFragment.getCursorString(cursor, ContactsContract.CommonDataKinds.StructuredPostal.CITY);
                    String state = AddShippingInfoFragment.getCursorString(cursor, ContactsContract.CommonDataKinds.StructuredPostal.REGION);
                    String zip = AddShippingInfoFragment.getCursorString(cursor, ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE);
                    String country = AddShippingInfoFragment.getCursorString(cursor, ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY);
                    String phone = AddShippingInfoFragment.getCursorString(cursor, ContactsContract.CommonDataKinds.Phone.NUMBER);
                    String email = AddShippingInfoFragment.getCursorString(cursor, ContactsContract.CommonDataKinds.Phone.NUMBER);
                    // The display name is split on single spaces: "A B C" gives first name "A" and
                    // last name "B", and a one-word name gives an empty last name.
                    String[] names = displayName.split(" ");

                    // Values that fail the platform email or phone patterns are blanked rather
                    // than rejected.
                    if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                        email = "";
                    }
                    if (!Patterns.PHONE.matcher(phone).matches()) {
                        phone = "";
                    }
                    String firstName = names[0];
                    String lastName = "";
                    if (names.length > 1) {
                        lastName = names[1];
                    }
                    UserAddressInfo info = new UserAddressInfo("",firstName,lastName,streetAddress,address2,"",city,state,zip,country,phone, email,"");
                    setPaymentInfo(info);
                    populatePaymentInfo();
                }
            } else if (requestCode == 2000 || requestCode == 2002 || requestCode == 2001) {
                // Codes 2000, 2001 and 2002 all return the chosen address as a UserAddressInfo
                // extra under "useraddress".
                UserAddressInfo addressInfo = (UserAddressInfo)data.getExtras().get("useraddress");
                setPaymentInfo(addressInfo);
                populatePaymentInfo();
            }
        }
    }

    /**
     * Replaces mPaymentInfo with a new object holding only info's name as "first last", plus its
     * street, city, state and postal code, so any card data stored earlier is dropped. The email
     * from MainApplication's user address is copied in when the new object has none. That read
     * dereferences MainApplication.getUserAddress(), which must therefore be non-null.
     */
    private void setPaymentInfo(UserAddressInfo info) {
        mPaymentInfo = new PaymentInfo();
        StringBuilder name = new StringBuilder(info.getFirstName());
        name.append(" ");
        name.append(info.getLastName());
        mPaymentInfo.setBillingName(name.toString());
        mPaymentInfo.setBillingAddress1(info.getAddress1());
        mPaymentInfo.setBillingCity(info.getCity());
        mPaymentInfo.setBillingState(info.getState());
        mPaymentInfo.setBillingZip(info.getPostalCode());
        if(mPaymentInfo.getEmailAddress() == null && MainApplication.getUserAddress().getEmail() != null){
            mPaymentInfo.setEmailAddress(MainApplication.getUserAddress().getEmail());
        }
    }

    private void populatePaymentInfo() {
        // Card, expiry, security code and email fields are filled only when mPaymentInfo carries a
        // card number. An address-only PaymentInfo leaves whatever the user already typed in them.
        if (mPaymentInfo.getCardNumber() != null) {
            String cnumber = mPaymentInfo.getCardNumber();
            cnumber.replaceAll("\\d{4}","$0 ");
            cnumber.replaceFirst("\\d{4}","$0 ").replaceFirst("\\d{6}","$0 ");
            mCardNumber.setText(cnumber);
            mExpirationDate.setText(mPaymentInfo.getExpirationDate());
            mSecurityCode.setText(mPaymentInfo.getCvv());
            mEmailAddress.setText(mPaymentInfo.getEmailAddress());
        }
        mName.setText(mPaymentInfo.getBillingName());
        mAddress1.setText(mPaymentInfo.getBillingAddress1());
        // Builds the second address line as "City, ST  zip", with two spaces before the zip, the
        // same format the checkbox handler uses.
        StringBuilder sb = new StringBuilder(mPaymentInfo.getBillingCity());
        sb.append(", ");
        sb.append(mPaymentInfo.getBillingState());
        sb.append("  ");
        sb.append(mPaymentInfo.getBillingZip());
        mAddress2.setText(sb.toString());
    }

    /**
     * Returns the message for the first failing check, or an empty string when every check passes.
     * Only in that case are the entered card number (spaces kept), expiry, security code and email
     * stored into mPaymentInfo.
     */
    public String validate() {
        String ccNumber = mCardNumber.getText().toString().replaceAll("\\s","");
        String[] exp = mExpirationDate.getText().toString().split("/");
        // The expiry must be exactly two numeric parts around "/": "12/25" gives month 12 and year
        // 25, while "1225" or "12/" fail here.
        if (exp.length != 2) {
            return "Expiration date is not valid.";
        }
        try {
            Integer.parseInt(exp[0]);
            Integer.parseInt(exp[1]);
        } catch (Exception ex) {
            return "Expiration date is not valid.";
        }
        // Number, expiry and CVC checks are done by Stripe's Card. The number is passed with its
        // display spaces removed.
        Card card = new Card(ccNumber,Integer.parseInt(exp[0]),Integer.parseInt(exp[1]),mSecurityCode.getText().toString());
        String number = mCardNumber.getText().toString();
        String expiration = mExpirationDate.getText().toString();
        String cvv = mSecurityCode.getText().toString();
        String email = mEmailAddress.getText().toString();
        String billingName = mName.getText().toString();
        String billingAddress = mAddress1.getText().toString();
        // Checks run in a fixed order (number, expiry, CVC, email, billing), so only the first
        // problem is reported.
        if(!card.validateNumber()) {
            return "Credit card number is not valid.";
        } else if (!card.validateExpiryDate()){
            return "Expiration date is not valid.";
        } else if (!card.validateCVC()){
            return "Security code is not valid.";
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            return "Email is not valid.";
        } else if (billingName.isEmpty() || billingAddress.isEmpty()) {
            return "Billing address is not valid.";
        } else {
            // Dereferences mPaymentInfo, so onResume or onActivityResult must already have set it.
            mPaymentInfo.setCardNumber(number);
            mPaymentInfo.setExpirationDate(expiration);
            mPaymentInfo.setCvv(cvv);
            mPaymentInfo.setEmailAddress(email);
            return "";
        }
    }

    /**
     * True when any of the card, expiry, security code or email fields has text. The billing
     * address is not considered.
     */
    public boolean isDirty() {
        String number = mCardNumber.getText().toString();
        String exp = mExpirationDate.getText().toString();
        String code = mSecurityCode.getText().toString();
        String email = mEmailAddress.getText().toString();
        if (number.isEmpty() && exp.isEmpty() && code.isEmpty() && email.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Card fields in the returned object are set only after validate has returned an empty string.
     */
    public PaymentInfo getPaymentInfo() {
        return mPaymentInfo;
    }
}
