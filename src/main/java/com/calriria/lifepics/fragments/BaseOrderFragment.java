/*
 * Base for order fragments reporting whether to advance and their mode.
 */
package com.calriria.lifepics.fragments;

import android.support.v4.app.Fragment;

public abstract class BaseOrderFragment extends Fragment {
	
	public abstract boolean orderShouldAdvance();
	public abstract int getOrderMode();

}
