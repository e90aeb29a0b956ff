/*
 * Checks that LocationInfo.parseList, given a store with only id, merchant, name and distance,
 * returns one store whose products and pay-at-dealer maximum are null and whose single-finish-only
 * flag is false.
 */
package com.calriria.lifepics.webservices.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LocationInfoTest {

	/** Stores asked for without products: Store(LocationInfo) then keeps its product list null. */
	@Test
	public void aStoreSentWithoutProductsOrLimitsHasNoneOfThem() throws Exception {
		List<LocationInfo> stores = LocationInfo.parseList(
				"[{\"LocationID\":32,\"MerchantID\":7,\"StoreName\":\"Uptown\",\"Distance\":\"3.6 miles\"}]");

		assertEquals(1, stores.size());
		LocationInfo uptown = stores.get(0);
		assertNull(uptown.getProducts());
		assertNull(uptown.getPayAtDealerMaxAmount());
		assertFalse(uptown.isSingleFinishOnly());
	}
}
