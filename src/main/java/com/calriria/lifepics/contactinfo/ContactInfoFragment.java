/*
 * Shows a contact form beneath a summary of the current order and submits the order once the form
 * passes its checks. onCreateView binds the views by resource name, configureView prefills and
 * wires the form, assembleOrderDetails builds the summary rows from the shared shopping cart and
 * store, and the scroll view is then moved to its bottom. A text watcher inserts phone punctuation
 * as the user types. Submit validates the four fields in a fixed order, saves them back to
 * AppPreferences and calls startOrder, which publishes a UserAddressInfo through MainApplication
 * and hands control to the host activity.
 */
package com.calriria.lifepics.contactinfo;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.calriria.lifepics.MainApplication;
import com.calriria.lifepics.fragments.BaseFragment;
import com.calriria.lifepics.locations.PickupLocationsActivity;
import com.calriria.lifepics.locations.PickupLocationsNoMapActivity;
import com.calriria.lifepics.model.purchases.CartItem;
import com.calriria.lifepics.model.purchases.Store;
import com.calriria.lifepics.model.sources.ImageSource;
import com.calriria.lifepics.model.sources.ImageSourceFactory;
import com.calriria.lifepics.model.sources.SourceImage;
import com.calriria.lifepics.utils.AlertUtils;
import com.calriria.lifepics.utils.LifePicsUtils;
import com.calriria.lifepics.utils.ResourceUtils;
import com.calriria.lifepics.webservices.data.UserAddressInfo;
import com.calriria.lifepics.webservices.utils.AppPreferences;

import java.util.List;

public class ContactInfoFragment extends BaseFragment {
    /**
     * Container that assembleOrderDetails fills with two rows, the cart summary first and the
     * pickup store second.
     */
    private ViewGroup mDetailItemsLayout;
    private EditText mFirstNameField;
    private EditText mLastNameField;
    private EditText mPhoneNumberField;
    private EditText mEmailField;
    private Button mSubmitButton;
    private ScrollView mScrollView;
    private TextView mTerms;

    /**
     * Takes no arguments; all data comes from MainApplication and AppPreferences once the view is
     * built.
     */
    public static ContactInfoFragment createFragment() {
        return new ContactInfoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Layout and view ids are fetched from ResourceUtils by string name, so each name here
        // must match a resource exactly.
        View v = inflater.inflate(ResourceUtils.getLayout(getActivity(), "lp_fragment_contact_info"), null);

        mDetailItemsLayout = (ViewGroup) v.findViewById(ResourceUtils.getId(getActivity(), "lp_layout_detail_items"));
        mFirstNameField = (EditText)v.findViewById(ResourceUtils.getId(getActivity(), "lp_edit_first_name"));
        mLastNameField = (EditText)v.findViewById(ResourceUtils.getId(getActivity(), "lp_edit_last_name"));
        mPhoneNumberField = (EditText)v.findViewById(ResourceUtils.getId(getActivity(), "lp_edit_phone_number"));
        mEmailField = (EditText)v.findViewById(ResourceUtils.getId(getActivity(), "lp_edit_email"));
        mSubmitButton = (Button)v.findViewById(ResourceUtils.getId(getActivity(), "lp_btn_submit"));
        mScrollView = (ScrollView)v.findViewById(ResourceUtils.getId(getActivity(), "lp_contact_info_scroll"));
        mTerms = (TextView)v.findViewById(ResourceUtils.getId(getActivity(), "lp_terms"));

        // Both helpers use the fields bound above, so the finds must come first;
        // assembleOrderDetails appends into mDetailItemsLayout.
        configureView(v);
        assembleOrderDetails();
        // Posted rather than called directly so the scroll runs after the newly added rows have
        // been laid out, leaving the form and submit button in view.
        mScrollView.post(new Runnable() {
            @Override
            public void run() {
                mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });

        return v;
    }

    private void configureView(View v) {
        final AppPreferences prefs = new AppPreferences(getActivity());
        // The fields are filled before the phone watcher is added, so a stored phone number is
        // shown as saved and is not passed through the formatter.
        mFirstNameField.setText(prefs.getFirstName());
        mLastNameField.setText(prefs.getLastName());
        mPhoneNumberField.setText(prefs.getPhone());
        mEmailField.setText(prefs.getEmail());

        String terms = getString(ResourceUtils.getString(getActivity(), "lp_terms_and_conditions"));
        mTerms.setLinksClickable(true);
        mTerms.setMovementMethod(LinkMovementMethod.getInstance());
        mTerms.setText(Html.fromHtml(terms));

        // Formats the number as (XXX)XXX-XXXX while typing and drops a lone separator left after deleting
        mPhoneNumberField.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each branch tests the whole field's length and the edit position. Typing 5 into
                // an empty field gives length 1 at start 0, so it becomes "(5". The setText call
                // re-enters this method with length 2, which matches no branch, so the nesting
                // stops.
                if(mPhoneNumberField.getText().toString().length() == 1 && start==0)
                {
                    StringBuilder sb = new StringBuilder("(");
                    sb.append(mPhoneNumberField.getText().toString());
                    mPhoneNumberField.setText(sb.toString());
                    mPhoneNumberField.setSelection(mPhoneNumberField.length());
                }  else if(mPhoneNumberField.getText().toString().length() == 5 && start==4)
                {
                    StringBuilder sb = new StringBuilder(mPhoneNumberField.getText().toString());
                    char last = mPhoneNumberField.getText().toString().charAt(mPhoneNumberField.getText().toString().length()-1);
                    sb.deleteCharAt(sb.length()-1);
                    sb.append(")");
                    sb.append(last);
                    mPhoneNumberField.setText(sb.toString());
                    mPhoneNumberField.setSelection(mPhoneNumberField.length());
                } else if(mPhoneNumberField.getText().toString().length() == 9 && start==8)
                {
                    StringBuilder sb = new StringBuilder(mPhoneNumberField.getText().toString());
                    char last = mPhoneNumberField.getText().toString().charAt(mPhoneNumberField.getText().toString().length()-1);
                    sb.deleteCharAt(sb.length()-1);
                    sb.append("-");
                    sb.append(last);
                    mPhoneNumberField.setText(sb.toString());
                    mPhoneNumberField.setSelection(mPhoneNumberField.length());
                }  else if((mPhoneNumberField.getText().toString().length() == 1 && start==1)||(mPhoneNumberField.getText().toString().length() == 5 && start==5)||(mPhoneNumberField.getText().toString().length() == 9 && start==9))
                {
                    StringBuilder sb = new StringBuilder(mPhoneNumberField.getText().toString());
                    sb.deleteCharAt(sb.length()-1);
                    mPhoneNumberField.setText(sb.toString());
                    mPhoneNumberField.setSelection(mPhoneNumberField.length());
                }
            }
        });

        mSubmitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String firstName = mFirstNameField.getText().toString();
                String lastName = mLastNameField.getText().toString();
                String phoneNumber = mPhoneNumberField.getText().toString();
                String email = mEmailField.getText().toString();

                // Checks run first name, last name, phone, then email. The first one that fails
                // shows an alert and returns, so nothing is saved and no order starts.
                if(firstName.isEmpty()){
                    AlertUtils.showSimpleAlert(getActivity(), ResourceUtils.getString(getActivity(), "lp_order_submission") ,ResourceUtils.getString(getActivity(), "lp_first_name_required"));
                    return;
                }

                if(lastName.isEmpty()){
                    AlertUtils.showSimpleAlert(getActivity(), ResourceUtils.getString(getActivity(), "lp_order_submission"),ResourceUtils.getString(getActivity(), "lp_last_name_required"));
                    return;
                }

                if(phoneNumber.isEmpty()){
                    AlertUtils.showSimpleAlert(getActivity(), ResourceUtils.getString(getActivity(), "lp_order_submission"),ResourceUtils.getString(getActivity(), "lp_phone_number_required"));
                    return;
                }

                if(email.isEmpty()){
                    AlertUtils.showSimpleAlert(getActivity(), ResourceUtils.getString(getActivity(), "lp_order_submission"),ResourceUtils.getString(getActivity(), "lp_email_required"));
                    return;
                } else {
                    // Only a non-empty email reaches this check against the Android Patterns email
                    // regex. The phone field is only tested for being non-empty.
                    if(!Patterns.EMAIL_ADDRESS.matcher(email).matches()){
                        AlertUtils.showSimpleAlert(getActivity(), ResourceUtils.getString(getActivity(), "lp_order_submission"),ResourceUtils.getString(getActivity(), "lp_email_invalid"));
                        return;
                    }
                }

                // Reached only when every check passed. The values persist in AppPreferences and
                // prefill the form next time.
                prefs.setFirstName(firstName);
                prefs.setLastName(lastName);
                prefs.setPhone(phoneNumber);
                prefs.setEmail(email);
                startOrder();
            }
        });
    }

    private void assembleOrderDetails(){
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The cart must hold at least one item whose first image exists; the preview comes from
        // cartItems.get(0).getImages().get(0).
        List<CartItem> cartItems = MainApplication.getShoppingCart().getCart().getCartItems();
        Store store = MainApplication.getShoppingCart().getStore();

        View cartItemsItem = inflater.inflate(ResourceUtils.getLayout(getActivity(), "lp_cart_items_item"), null);
        ImageView previewImageView = (ImageView)cartItemsItem.findViewById(ResourceUtils.getId(getActivity(), "lp_img_preview_image"));
        TextView descriptionTextView = (TextView)cartItemsItem.findViewById(ResourceUtils.getId(getActivity(), "lp_txt_description"));
        TextView detailedDescriptionTextView = (TextView)cartItemsItem.findViewById(ResourceUtils.getId(getActivity(), "lp_txt_detailed_description"));
        TextView priceTextView = (TextView)cartItemsItem.findViewById(ResourceUtils.getId(getActivity(), "lp_txt_price"));

        SourceImage topImage = cartItems.get(0).getImages().get(0);
        // The image source is picked by the top image's source type, and that source loads the
        // thumbnail into the preview view.
        ImageSource imageSource = ImageSourceFactory.getInstance().getImageSourceForSource(getActivity(), topImage.getImageSourceType());
        imageSource.fetchThumbnailForImage(getActivity(), topImage, previewImageView, false);

        descriptionTextView.setText(getString(ResourceUtils.getString(getActivity(), "lp_photo_prints")));

        // A single item uses the singular string with no argument; otherwise the count is
        // formatted into the plural string, so 3 items passes 3.
        if(cartItems.size() == 1){
            detailedDescriptionTextView.setText(getString(ResourceUtils.getString(getActivity(), "lp_item_in_your_cart")));
        } else {
            detailedDescriptionTextView.setText(getString(ResourceUtils.getString(getActivity(), "lp_items_in_your_cart"), cartItems.size()));
        }

        priceTextView.setText(store.getFormattedSubtotalForCart());

        View pickupLocationItem = inflater.inflate(ResourceUtils.getLayout(getActivity(), "lp_cart_items_pickup_item"), null);
        ImageView pickupLocationLogoImageView = (ImageView)pickupLocationItem.findViewById(ResourceUtils.getId(getActivity(), "lp_img_store_logo"));
        TextView storeNameTextView = (TextView)pickupLocationItem.findViewById(ResourceUtils.getId(getActivity(), "lp_txt_name"));
        TextView storeAddressTextView = (TextView)pickupLocationItem.findViewById(ResourceUtils.getId(getActivity(), "lp_txt_store_address"));
        Button storeChange = (Button)pickupLocationItem.findViewById(ResourceUtils.getId(getActivity(), "lp_btn_change"));

        // A logo drawable from the store is used when present; when it is null, Picasso loads the
        // generic merchant logo URL into the same view instead.
        Drawable betterLogo = store.getBetterMerchantLogo(getActivity());
        if(betterLogo != null){
            pickupLocationLogoImageView.setImageDrawable(betterLogo);
        } else {
            Picasso.with(getActivity()).load(store.getGenericMerchantLogoUrl()).into(pickupLocationLogoImageView);
        }

        storeNameTextView.setText(store.getMerchantName());
        storeAddressTextView.setText(store.getFullAddress());
        mDetailItemsLayout.addView(cartItemsItem);
        mDetailItemsLayout.addView(pickupLocationItem);

        // Opens the pickup-location picker. The no-map variant is used when
        // LifePicsUtils.isKindleFire() is true.
        storeChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!LifePicsUtils.isKindleFire()) {
                    Intent i = new Intent(getActivity(), PickupLocationsActivity.class);
                    startActivity(i);
                } else {
                    Intent i = new Intent(getActivity(), PickupLocationsNoMapActivity.class);
                    startActivity(i);
                }
                // The host activity is finished after launching the picker, so Back does not
                // return to this form with the old store.
                getActivity().finish();
            }
        });
    }

    private void startOrder(){
        // Rereads the fields rather than taking arguments; it is only called from the submit
        // handler after validation, so the values match what was saved.
        String firstName = mFirstNameField.getText().toString();
        String lastName = mLastNameField.getText().toString();
        String phoneNumber = mPhoneNumberField.getText().toString();
        String email = mEmailField.getText().toString();
        MainApplication.getShoppingCart().getStore();
        // Only the name, phone and email positions are filled; every other constructor argument is
        // an empty string.
        UserAddressInfo info = new UserAddressInfo("", firstName, lastName, "", "", "", "", "", "", "", phoneNumber, email, "");
        // The address is stored on MainApplication before the host's fullOrderSubmission is
        // called. The cast means this fragment must be hosted by ContactInfoActivity.
        MainApplication.setUserAddress(info);
        ((ContactInfoActivity)getActivity()).fullOrderSubmission();
    }
}
