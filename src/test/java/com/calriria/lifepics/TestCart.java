/*
 * Sets up shared cart state for the cart tests. start brings up the photo service, clears store
 * selections that another test may have left in MainApplication's static state, and loads merchant
 * 458's products, waiting for the callback. add then builds cart lines from those products. start
 * must run before add, since add looks products up in the loaded list.
 */
package com.calriria.lifepics;

import com.calriria.lifepics.model.purchases.CartItem;
import com.calriria.lifepics.model.purchases.Product;
import com.calriria.lifepics.model.purchases.Store;
import com.calriria.lifepics.model.sources.ImageSource;
import com.calriria.lifepics.model.sources.SourceImage;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A cart as the order flow fills it: the merchant's products from the photo service, photos of the
 * device source.
 */
public final class TestCart {

	/** Starts the photo service, loads the products and clears the store state a test left behind. */
	public static void start() throws Exception {
		TestServer.service();
		MainApplication.setNearbyStores(new ArrayList<Store>());
		MainApplication.setSatisfyingStores(new ArrayList<Store>());
		MainApplication.setCurrentUserLocation(null);
		MainApplication.setSelectedStore(null);
		// A one-element array, because a lambda cannot assign a local boolean but can set an array
		// element.
		final boolean[] loaded = {false};
		MainApplication.loadProducts("458", 1, (data, ex) -> loaded[0] = true);
		// Without a merchant ID the cart offers no delivery, so it builds no server cart whose
		// uploads would outlive the test; the delivery test sets one.
		MainApplication.setMerchantID("");
		// The callback fires whether the load worked or not, so this waits only for a reply, not
		// for success.
		TestServer.await(() -> loaded[0]);
	}

	/** Adds a line of the product of that size, one photo (a preview image the service serves). */
	public static CartItem add(double width, double height, int quantity, CartItem.CartItemFinish finish) {
		CartItem item = new CartItem();
		// Sizes are compared exactly as doubles. If several products share a size the last one
		// wins, and if none matches the line keeps no product.
		for (Product p : MainApplication.getProducts()) {
			if (p.getWidth() == width && p.getHeight() == height) item.setProduct(p);
		}
		item.setQuantity(quantity);
		item.setFinish(finish);
		SourceImage image = new SourceImage();
		// The size doubles print with a decimal point, so add(4, 6, ...) gives the id
		// "photo-4.0x6.0". Two lines of the same size share an id.
		image.setImageId("photo-" + width + "x" + height);
		image.setImageSourceType(ImageSource.SourceType.SOURCE_TYPE_DEVICE);
		image.setThumbnailUrl("http://127.0.0.1:8089/previews/101.png");
		image.setFullUrl("http://127.0.0.1:8089/previews/101.png");
		item.getImages().add(image);
		MainApplication.getShoppingCart().getCart().addCartItems(Collections.singletonList(item));
		return item;
	}
}
