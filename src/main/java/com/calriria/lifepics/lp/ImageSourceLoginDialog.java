/*
 * Shows a dialog that collects an email and password and either passes them straight to a listener
 * as a login or, when account creation is enabled, first creates the account through the LifePics
 * web service. The constructor stores the listener and the create flag. onCreate inflates the
 * layout, finds the views by resource name and wires the Login, Cancel and Create buttons. Login
 * and Cancel close the dialog and then report through LpLoginListener, while Create reports
 * onLogin only after the web call succeeds. The icon can be set before or after the dialog is
 * shown.
 */
package com.calriria.lifepics.lp;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calriria.lifepics.MainApplication;
import com.calriria.lifepics.utils.AlertUtils;
import com.calriria.lifepics.utils.ResourceUtils;
import com.calriria.lifepics.webservices.LifePicsWebServiceResponse;
import com.calriria.lifepics.webservices.data.AccountInfo;

public class ImageSourceLoginDialog extends Dialog {

	private ImageView mIconImageView;
    /**
     * Resource id of the icon, kept here so that a value set before onCreate can be applied once
     * the image view exists.
     */
    private int mIcon;
    private LpLoginListener mListener;
    private EditText mEmail;
    private EditText mPassword;
    private EditText mName;
    private Button mCreateButton;
    private Button mLoginButton;
    private Button mCancelButton;
    private ProgressDialog mSpinner;
    private TextView mMessage;
	/**
	 * When false, onCreate hides the name field and the Create button, leaving only Login and
	 * Cancel.
	 */
	private boolean mCreate;

    /*
       The interface for the callbacks of the login dialog.
     */
	public interface LpLoginListener {

		public void onLogin(String email, String password);
		public void onCancel();
		public void onError(com.calriria.lifepics.webservices.entities.Error error);

	}

	public ImageSourceLoginDialog(Context context, boolean createAccount, LpLoginListener listener) {
		super(context);
		this.mListener = listener;
        this.mCreate = createAccount;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Views are looked up by resource name through ResourceUtils, so the layout named here
        // must define views with exactly these id names.
        setContentView(ResourceUtils.getLayout(getContext(), "lp_image_source_login"));

		this.mIconImageView = (ImageView)findViewById(ResourceUtils.getId(getContext(), "lp_img_icon"));
        this.mEmail = (EditText)findViewById(ResourceUtils.getId(getContext(), "lp_email"));
        this.mPassword = (EditText)findViewById(ResourceUtils.getId(getContext(), "lp_password"));
        this.mName = (EditText)findViewById(ResourceUtils.getId(getContext(), "lp_name"));
        this.mLoginButton = (Button)findViewById(ResourceUtils.getId(getContext(), "lp_login"));
        this.mCancelButton = (Button)findViewById(ResourceUtils.getId(getContext(), "lp_cancel"));
        this.mCreateButton = (Button)findViewById(ResourceUtils.getId(getContext(), "lp_create"));
		this.mMessage = (TextView)findViewById(ResourceUtils.getId(getContext(), "lp_message"));

		this.mMessage.setText("");
        // Applies any icon that setIcon stored before the dialog was created.
        this.mIconImageView.setImageResource(this.mIcon);

		mLoginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

                // Only checks that both fields are non-empty, with no format check on the email;
                // when either is empty the dialog stays open and shows the message instead.
                if (mEmail.getText().length() == 0 || mPassword.getText().length() == 0) {

					mMessage.setText(getContext().getString(ResourceUtils.getString(getContext(), "lp_name_and_password_required")));

                } else {

					mMessage.setText("");
					// Dismissing first means the dialog is already closed when onLogin runs.
					dismiss();
					mListener.onLogin(mEmail.getText().toString(), mPassword.getText().toString());

				}

			}
		});

		mCancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

                dismiss();
                mListener.onCancel();

			}
        });
        // If the app was told to not let people create accounts, we hide the name field and the create account button.
        if (mCreate == false) {
            mCreateButton.setVisibility(View.GONE);
            mName.setVisibility(View.GONE);
        }

        // The function for what happens when a user clicks the Create Account button.
        mCreateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three fields, including the name, must be non-empty; otherwise a simple
                // alert is shown and no request is sent.
                if (!mEmail.getText().toString().isEmpty() && !mPassword.getText().toString().isEmpty() && !mName.getText().toString().isEmpty()) {

                    // The request is asynchronous and the dialog stays open until the response
                    // handler dismisses it; developer key, partner source id and merchant id come
                    // from the application and its preferences.
                    MainApplication.getLifePicsWebService().createAccount(

                            MainApplication.getAppPreferences().getDeveloperKey(),
                            MainApplication.getAppPreferences().getPartnerSourceID(),
                            MainApplication.getMerchantID(),
                            
                            mEmail.getText().toString(),
                            mPassword.getText().toString(),
                            mName.getText().toString(),

                            true,
                            false,

                            // On completion, we check if it was successful and call the listener's callback.

                            new LifePicsWebServiceResponse() {
                                // On success the same email and password go to onLogin, as if the
                                // user had logged in; on failure only a toast is shown and the
                                // listener is not called. In both cases the dialog is dismissed at
                                // the end.
                                @Override
                                public void resultHandler(boolean success, Object result, com.calriria.lifepics.webservices.entities.Error error, String message) {
                                    if (success) {
                                        AccountInfo info = (AccountInfo)result;

                                        Toast.makeText(getContext(), "Account created.", Toast.LENGTH_LONG).show();

                                        // Send the now-successfully created user back to the callback.
                                        mListener.onLogin(mEmail.getText().toString(), mPassword.getText().toString());

                                    } else {

                                        Toast.makeText(getContext(), "Failed to create account.", Toast.LENGTH_LONG).show();

                                    }

                                    // Close the popup.
                                    dismiss();
                                }
                            }
                    );

                } else {

                    AlertUtils.showSimpleAlert(getContext(), "Missing credentials", "Missing email or password field.");

                }
            }
        });
	}

	public int getIcon() {
		return mIcon;
	}

	public void setIcon(int icon) {
		mIcon = icon;
		// Before onCreate the view is null, so only the field is stored and onCreate applies it
		// later.
		if (mIconImageView != null) {
			mIconImageView.setImageResource(icon);
		}
	}
}
