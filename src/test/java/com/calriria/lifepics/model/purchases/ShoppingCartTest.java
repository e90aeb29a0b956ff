/*
 * Tests the cart and store models. Offered items are built from the application's product list and
 * the selected photos, where a size gets only photos whose orientation matches it. Stores and
 * carts are written to a Parcel and read back from it. Stores are sorted by distance and matched
 * against generic products.
 */
package com.calriria.lifepics.model.purchases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.calriria.lifepics.MainApplication;
import com.calriria.lifepics.model.sources.ImageSource;
import com.calriria.lifepics.model.sources.SourceImage;
import com.calriria.lifepics.webservices.data.LocationInfo;
import com.calriria.lifepics.webservices.entities.ProductAttribute;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShoppingCartTest {

	private static SourceImage image(String id, int width, int height) {
		SourceImage image = new SourceImage();
		image.setImageId(id);
		image.setImageSourceType(ImageSource.SourceType.SOURCE_TYPE_DEVICE);
		image.setFullImageWidth(width);
		image.setFullImageHeight(height);
		return image;
	}

	/**
	 * Replaces the cart's selection with the given photos and rebuilds the offered items, which
	 * then follow the current product list.
	 */
	private static List<CartItem> offer(SourceImage... selected) {
		ShoppingCart cart = MainApplication.getShoppingCart();
		cart.getSelectedImages().clear();
		cart.getSelectedImages().addImages(Arrays.asList(selected));
		cart.constructOfferedItems();
		return cart.getOfferedCartItems();
	}

	@Test
	public void sizesAreOfferedThePhotosOfTheirOrientation() {
		SourceImage square = image("1", 50, 50);
		SourceImage landscape = image("2", 60, 40);
		MainApplication.setProducts(Arrays.asList(Product.getGenericProduct(4, 6), Product.getGenericProduct(5, 5)));

		List<CartItem> offered = offer(square, landscape);
		assertEquals(2, offered.size());
		// 60x40 is landscape, so only it goes to 4x6, and the 50x50 photo goes only to 5x5.
		assertEquals(Arrays.asList(landscape), offered.get(0).getImages());
		assertEquals(Arrays.asList(square), offered.get(1).getImages());

		// With no square size, square photos are offered every size rather than none.
		MainApplication.setProducts(Arrays.asList(Product.getGenericProduct(4, 6), Product.getGenericProduct(5, 7)));
		offered = offer(square);
		assertEquals(2, offered.size());
		assertEquals(Arrays.asList(square), offered.get(1).getImages());
		// A square photo that has fallen back to a non-square size starts at quantity zero.
		assertEquals(0, offered.get(1).getQuantity());

		// With a product category, every size is offered every photo.
		MainApplication.setProductCategory("Gifts");
		try {
			assertEquals(Arrays.asList(square, landscape), offer(square, landscape).get(0).getImages());
		} finally {
			// The product category is static application state, so it is cleared even if the
			// assertion fails, which keeps other tests unaffected.
			MainApplication.setProductCategory(null);
		}
	}

	@Test
	public void storesAndCartsComeBackFromAParcel() {
		ProductAttribute matte = new ProductAttribute();
		matte.mValue = "Matte";
		matte.mPriceOffset = BigDecimal.ONE;
		CartItem item = new CartItem();
		item.setProduct(new Product());
		item.getProduct().setAttributes(Arrays.asList(matte));
		item.getImages().add(image("1", 60, 40));
		Cart cart = new Cart();
		cart.getCartItems().add(item);

		Parcel parcel = Parcel.obtain();
		Store.getGenericStore().writeToParcel(parcel, 0);
		// Both objects share one Parcel, so they must be read back in the order they were written,
		// after rewinding it to position 0.
		cart.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Store store = Store.CREATOR.createFromParcel(parcel);
		assertEquals("4\" x 6\" Print", store.getProducts().get(0).getDescription());
		// The generic store has no payment maximum, and the round trip keeps that null.
		assertNull(store.getPaymentMaxAmount());
		item = Cart.CREATOR.createFromParcel(parcel).getCartItems().get(0);
		assertEquals("1", item.getImages().get(0).getImageId());
		assertTrue(item.getProduct().isHasMatteFinish());
	}

	@Test
	public void storesWithoutDistanceSortLastAndWithoutProductsMatchNothing() throws Exception {
		Store near = new Store(LocationInfo.parse(new JSONObject("{LocationID: 1, MerchantID: 458, Distance: '1.5 miles'}")));
		Store unknown = new Store(LocationInfo.parse(new JSONObject("{LocationID: 2, MerchantID: 458}")));
		List<Store> stores = new ArrayList<Store>(Arrays.asList(unknown, near));
		// The store without a distance sorts after the one at 1.5 miles.
		Collections.sort(stores);
		assertEquals(Arrays.asList(near, unknown), stores);
		assertNull(unknown.getMatchingProduct(Product.getGenericProduct(4, 6)));

		// A generic product has no finishes and no price offsets.
		Product generic = Product.getGenericProduct(4, 6);
		assertFalse(generic.isHasMatteFinish());
		assertEquals(BigDecimal.ZERO, generic.getMattePriceOffset());
	}
}
