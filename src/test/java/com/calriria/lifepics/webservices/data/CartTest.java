/*
 * Checks that Cart.parse still gives back the cart and its id when one line is unusable. The first
 * line is complete, with an image and an attribute, but the second has no Price, and the whole
 * detail list then comes back empty.
 */
package com.calriria.lifepics.webservices.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CartTest {

	/**
	 * CartItemID is a number here and a quoted string in the second line.
	 */
	private static final String LINE_WITH_IMAGE = "{\"CartItemID\":501,\"ProductID\":12,\"Description\":\"4x6 Print\","
			+ "\"Quantity\":3,\"Price\":0.29,\"Subtotal\":0.87,"
			+ "\"Images\":[{\"ImageID\":\"9001\",\"ImageTitle\":\"beach\",\"Path\":\"http://127.0.0.1/i/9001.jpg\"}],"
			+ "\"Attributes\":[{\"AttributeID\":4,\"GroupName\":\"Finish\",\"Value\":\"Matte\",\"PriceOffset\":\"0.00\"}]}";

	@Test
	public void aLineWithoutPriceLeavesTheCartWithNoDetailsButStillParsed() throws Exception {
		Cart cart = Cart.parse("{\"CartID\":\"C1\",\"CartDetails\":[" + LINE_WITH_IMAGE
				+ ",{\"CartItemID\":\"502\",\"ProductID\":15,\"Quantity\":1}]}");

		assertEquals("C1", cart.getCartID());
		assertTrue(cart.getCartDetails().isEmpty());
	}
}
