package com.calriria.lifepics.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class Dialogs {

	/**
	 * Title/body dialog. Each button is added only when both its text and its listener are
	 * non-null.
	 */
	public static void showStandardDialog2Button(String title, String body, String okText, String cancelText, Activity activity,
			DialogInterface.OnClickListener onOk, DialogInterface.OnClickListener onCancel)  {

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// Get the layout inflater
		LayoutInflater inflater = activity.getLayoutInflater();

		View view = inflater.inflate(ResourceUtils.getLayout(activity,"lp_message_dialog"),null);
		TextView titletv = (TextView)view.findViewById(ResourceUtils.getId(activity,"title"));
		titletv.setText(title);
		TextView bodytv = (TextView)view.findViewById(ResourceUtils.getId(activity,"text"));
		bodytv.setText(body);
		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		builder.setView(view);
		if(okText != null && onOk != null)
			builder.setPositiveButton(okText, onOk);
		if(cancelText != null && onCancel != null)
			builder.setNegativeButton(cancelText, onCancel);
		// Not cancellable, so the user must choose one of the buttons to dismiss it.
		builder.setCancelable(false);

		builder.create().show();

	}

	/**
	 * Same as showStandardDialog2Button but uses the no-title layout.
	 */
	public static void showStandardDialog2ButtonNoTitle(String body, String okText, String cancelText, Activity activity,
			DialogInterface.OnClickListener onOk, DialogInterface.OnClickListener onCancel)  {

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// Get the layout inflater
		LayoutInflater inflater = activity.getLayoutInflater();

		View view = inflater.inflate(ResourceUtils.getLayout(activity,"lp_message_dialog_notitle"),null);
		
		TextView bodytv = (TextView)view.findViewById(ResourceUtils.getId(activity,"text"));
		bodytv.setText(body);
		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		builder.setView(view);
		if(okText != null && onOk != null)
			builder.setPositiveButton(okText, onOk);
		if(cancelText != null && onCancel != null)
			builder.setNegativeButton(cancelText, onCancel);
		builder.setCancelable(false);

		builder.create().show();

	}
	/**
	 * Single-button variant. It leaves the builder's default cancelability, so back or an outside
	 * tap can dismiss it without calling onOk.
	 */
	public static void showStandardDialog1Button(String title, String body, String okText, Activity activity,
			DialogInterface.OnClickListener onOk)  {

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// Get the layout inflater
		LayoutInflater inflater = activity.getLayoutInflater();

		View view = inflater.inflate(ResourceUtils.getLayout(activity,"lp_message_dialog"),null);
		TextView titletv = (TextView)view.findViewById(ResourceUtils.getId(activity,"title"));
		titletv.setText(title);
		TextView bodytv = (TextView)view.findViewById(ResourceUtils.getId(activity,"text"));
		bodytv.setText(body);
		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		builder.setView(view);
		if(okText != null && onOk != null)
			builder.setPositiveButton(okText, onOk);

		builder.create().show();

	}
	
	/**
	 * Single-button, no-title variant with the same dismissal behaviour as
	 * showStandardDialog1Button.
	 */
	public static void showStandardDialog1ButtonNoTitle(String body, String okText, Activity activity,
			DialogInterface.OnClickListener onOk)  {

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// Get the layout inflater
		LayoutInflater inflater = activity.getLayoutInflater();

		View view = inflater.inflate(ResourceUtils.getLayout(activity,"lp_message_dialog_notitle"),null);
		TextView bodytv = (TextView)view.findViewById(ResourceUtils.getId(activity,"text"));
		bodytv.setText(body);
		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		builder.setView(view);
		if(okText != null && onOk != null)
			builder.setPositiveButton(okText, onOk);

		builder.create().show();

	}
}
