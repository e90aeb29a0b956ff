/*
 * Runs the app's launch path under Robolectric and prints the texts visible on the start screen.
 * It starts the shared test server first and finds the launcher activity through the package
 * manager rather than naming a class. It drives that activity through setup, then waits for the
 * product list to fill before walking the whole view tree. The waits must come before the print,
 * or the list rows would not yet exist.
 */
package com.calriria.lifepics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start: the replacement server, then the app from its manifest (application, then the
 * launcher activity), printing the texts the start screen shows. Not named *Test, so only
 * -Dtest=StartApp runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		TestServer.service();
		Context app = RuntimeEnvironment.getApplication();
		// The launch intent comes from the merged manifest, so the activity that holds the
		// launcher category is the one started.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup runs create, start, postCreate, resume and visible, so the window's views exist
		// when it returns.
		Activity screen = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		ListView products = (ListView) screen.findViewById(R.id.lp_products_list);
		TestServer.await(() -> products.getAdapter() != null);
		// A ListView has a child only for each row it has laid out, so equal counts mean every
		// product row exists as a view before printing.
		TestServer.await(() -> products.getChildCount() == products.getCount());
		print(screen.getWindow().getDecorView());
	}

	/**
	 * Prints depth first, parents before children. A view that is not VISIBLE is skipped together
	 * with its whole subtree, and a TextView with empty text prints nothing. Buttons extend
	 * TextView, so their labels print too.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
