/*
 * Builds and shows AlertDialogs in one call. The one-button helpers show an OK button that only
 * dismisses the dialog. The two-button helpers resolve string ids with context.getString and all
 * end in showTwoButtonAlert. Each call shows a new dialog at once, so the context must be able to
 * host a dialog, such as an Activity.
 */
package com.calriria.lifepics.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Plain alert dialogs. A given listener is called for the positive button only (which is
 * DialogInterface.BUTTON_POSITIVE); the other button just dismisses the dialog.
 */
public class AlertUtils {

	public static void showSimpleAlert(Context context, String title, String message) {
		// With a null listener, tapping OK just closes the dialog.
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	public static void showSimpleAlert(Context context, int titleId, int messageId) {
		// An unknown string id makes getString throw Resources.NotFoundException before any dialog
		// is built.
		showSimpleAlert(context, context.getString(titleId), context.getString(messageId));
	}

	public static void showSimpleAlert(Context context, int titleId, String message) {
		showSimpleAlert(context, context.getString(titleId), message);
	}

	public static void showOKCancelAlert(Context context, int titleId, int messageId, DialogInterface.OnClickListener listener) {
		showTwoButtonAlert(context, context.getString(titleId), context.getString(messageId),
				android.R.string.ok, android.R.string.cancel, listener);
	}

	public static void showYesNoAlert(Context context, String title, String message, DialogInterface.OnClickListener listener) {
		showTwoButtonAlert(context, title, message, android.R.string.yes, android.R.string.no, listener);
	}

	public static void showYesNoAlert(Context context, int titleId, int messageId, DialogInterface.OnClickListener listener) {
		showYesNoAlert(context, context.getString(titleId), context.getString(messageId), listener);
	}

	/**
	 * positiveText and negativeText are string resource ids, not text; the builder resolves them
	 * itself.
	 */
	private static void showTwoButtonAlert(Context context, String title, String message, int positiveText, int negativeText,
			DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(positiveText, listener)
				.setNegativeButton(negativeText, null).show();
	}
}
