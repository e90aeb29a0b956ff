/*
 * Base class for receivers that get results over LocalBroadcastManager, so broadcasts stay inside
 * the app process. A sender builds an intent with GetIntent, which stores its Bundle under the key
 * BUNDLE, and posts it with Send. A subclass registers and unregisters itself for a single action
 * string, which by default is its own canonical class name.
 */
package com.calriria.lifepics.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

public abstract class AsyncTaskReceiver extends BroadcastReceiver {
	public static final String BUNDLE = "bundle";
	private static final String ASYNC_TASK_RECEIVER = "AsyncTaskReceiver";
	protected final String TAG = getClass().getSimpleName();
	protected String ACTION;
	public static Intent GetIntent(String action, Bundle bundle) {
		Intent intent = new Intent(action);		
		intent.putExtra(BUNDLE, bundle);
		return intent;
	}			
	
	public static void Send(Context context, Intent intent) {
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);		
	}					
	
	protected AsyncTaskReceiver() {
		// With this default, a sender must use the subclass's canonical name, which getAction
		// returns, as the intent action, or the filter will not match.
		ACTION = this.getClass().getCanonicalName();				
	}
	
	protected AsyncTaskReceiver(String action) {		
		ACTION = action;
	}	 
	
	public void registerReceiver(Context context) {
		// Registering again without unregistering first adds another filter for the same receiver.
		LocalBroadcastManager.getInstance(context).registerReceiver(this, new IntentFilter(ACTION));		
	}

	public void unregisterReceiver(Context context) {
		 LocalBroadcastManager.getInstance(context).unregisterReceiver(this);		 
	}	
		
	public String getAction() {
		return ACTION;
	}
	
}
