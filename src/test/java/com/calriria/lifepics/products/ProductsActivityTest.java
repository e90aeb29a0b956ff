/*
 * Checks that the products start screen fills its list from the test server's data and that its
 * start button opens the order screen. The list fills asynchronously, so the test waits for an
 * adapter before it reads rows. It then reads the launched screen's intent, which Robolectric
 * records rather than starts.
 */
package com.calriria.lifepics.products;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.calriria.lifepics.R;
import com.calriria.lifepics.TestServer;
import com.calriria.lifepics.order.OrderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProductsActivityTest {

	@Test
	public void startScreenListsTheMerchantsPrintsAndLeadsIntoTheOrder() throws Exception {
		TestServer.service();
		ProductsActivity activity = Robolectric.buildActivity(ProductsActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lp_products_list);
		// The adapter is set only once the server's answer arrives, so counting rows before this
		// wait would find an empty list.
		TestServer.await(() -> list.getAdapter() != null);

		// Category 1 of merchant 458 in the data: the four prints, not the mug.
		assertEquals(4, list.getCount());
		assertEquals("4x6 Print  $0.29", list.getAdapter().getItem(0));
		assertEquals("11x14 Print  $7.99", list.getAdapter().getItem(3));

		activity.findViewById(R.id.lp_btn_start).performClick();
		// Robolectric records a started activity instead of running it, so the intent is read back
		// and only its target class is compared.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(OrderActivity.class.getName(), next.getComponent().getClassName());
	}
}
