/*
 * Gives fragments one shared progress dialog, which is shown, updated and dismissed by posting
 * text changes to the UI thread.
 */
package com.calriria.lifepics.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

	/**
	 * Null while no dialog is on screen; a new one is created on the first non-null text.
	 */
	private ProgressDialog mProgressDialog = null;
	
	public void updateProgressText(final Context context, final int strId) {
		updateProgressText(context, context.getString(strId));
	}
			
	/**
	 * A null text hides the dialog and drops it, and any other text first creates and shows one if
	 * needed and then sets the message; it needs an attached activity.
	 */
	public void updateProgressText(final Context context, final String text) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (text != null) {
					if (mProgressDialog == null) {
						mProgressDialog = new ProgressDialog(getActivity());
						mProgressDialog.setCanceledOnTouchOutside(false);
						mProgressDialog.show();
					}
					mProgressDialog.setMessage(text);
				} else if (mProgressDialog != null) {
					mProgressDialog.hide();
					mProgressDialog = null;
				}
			}
		});
	}
			
}
