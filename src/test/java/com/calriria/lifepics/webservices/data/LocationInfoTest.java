package com.calriria.lifepics.webservices.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LocationInfoTest {

	@Test
	public void aGetStoresReplyGivesEachStoreWithItsProductsWhenSent() throws Exception {
		List<LocationInfo> stores = LocationInfo.parseList("[{\"LocationID\":31,\"MerchantID\":7,"
				+ "\"MerchantLogo\":\"http://127.0.0.1/logo/7.png\",\"MerchantName\":\"Photo Shop\","
				+ "\"StoreName\":\"Downtown\",\"Address1\":\"5 Elm St\",\"Address2\":\"\",\"City\":\"Denver\","
				+ "\"State\":\"CO\",\"PostalCode\":\"80202\",\"Country\":\"US\",\"Phone\":\"555-0100\","
				+ "\"Distance\":\"1.2 miles\",\"Latitude\":\"39.74\",\"Longitude\":\"-104.99\","
				+ "\"MinimumOrderAmount\":0.5,\"PayAtDealerMaxAmount\":250,\"SingleFinishOnly\":true,"
				+ "\"Products\":[{\"ProductID\":12,\"Description\":\"4x6 Print\",\"BasePrice\":0.29,"
				+ "\"Width\":4,\"Length\":6}]},"
				+ "{\"LocationID\":32,\"MerchantID\":7,\"StoreName\":\"Uptown\",\"Distance\":\"3.6 miles\"}]");

		assertEquals(2, stores.size());
		LocationInfo downtown = stores.get(0);
		assertEquals(31, downtown.getLocationID());
		assertEquals(7, downtown.getMerchantID());
		assertEquals("Downtown", downtown.getStoreName());
		assertEquals("1.2 miles", downtown.getDistance());
		assertEquals("-104.99", downtown.getLongitude());
		assertEquals(0.5, downtown.getMinimumOrderAmount(), 0.0001);
		assertEquals(250.0, downtown.getPayAtDealerMaxAmount(), 0.0001);
		assertTrue(downtown.isSingleFinishOnly());
		assertEquals(12, downtown.getProducts().get(0).getProductID());
		assertEquals(6.0, downtown.getProducts().get(0).getLength(), 0.0001);

		// Stores asked for without products: Store(LocationInfo) then keeps its product list null.
		LocationInfo uptown = stores.get(1);
		assertNull(uptown.getProducts());
		assertNull(uptown.getPayAtDealerMaxAmount());
		assertFalse(uptown.isSingleFinishOnly());
	}
}
