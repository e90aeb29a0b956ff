/*
 * Walks a new user through choosing a pick-up store, from the cart to the contact-info screen.
 * Every test starts from a fresh cart holding two glossy 4x6 prints, with the device placed
 * downtown. It opens pick-up through the cart's button, keeps the launched screen in a field, and
 * drives that screen's list, map, location panel and menu with the helpers below. Each
 * server-backed step waits for the visible result before it asserts, because store searches finish
 * asynchronously.
 */
package com.calriria.lifepics.locations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calriria.lifepics.MainApplication;
import com.calriria.lifepics.TestCart;
import com.calriria.lifepics.TestDevice;
import com.calriria.lifepics.TestServer;
import com.calriria.lifepics.cart.CartActivity;
import com.calriria.lifepics.contactinfo.ContactInfoActivity;
import com.calriria.lifepics.model.LifePicsPreferences;
import com.calriria.lifepics.model.purchases.CartItem;
import com.calriria.lifepics.model.purchases.Store;
import com.calriria.lifepics.utils.ResourceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Finding a pick-up store as a new user does: the cart searches near the device (downtown Denver),
 * pick-up lists and maps those stores, the location can change to a ZIP code or back, and a store
 * is chosen.
 */
@RunWith(RobolectricTestRunner.class)
public class PickupLocationsActivityTest {

	/** The pick-up stores within the search radius, nearest first: of the device and of ZIP 80012. */
	private static final Integer[] NEAR_DEVICE = {1001, 1002, 2001, 1003, 2002};
	private static final Integer[] NEAR_80012 = {1003, 1002, 1001, 2001};

	/**
	 * The pick-up screen that pickUp launched; every view lookup below reads from it, so pickUp
	 * must run first in each test.
	 */
	private Activity screen;

	@Before
	public void setUp() throws Exception {
		// The cart must exist before a location or item is set, so these three calls keep this
		// order.
		TestCart.start();
		TestDevice.at(39.74, -104.99);
		// Two 4x6 prints at $0.29 each give the $0.58 total that the rows and the map show.
		TestCart.add(4, 6, 2, CartItem.CartItemFinish.CART_ITEM_FINISH_GLOSSY);
	}

	/** Opens the cart, waits for its store count, and taps pick-up. */
	private void pickUp(Class<? extends Activity> expected) throws Exception {
		final CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
		final TextView count = (TextView) cart.findViewById(ResourceUtils.getId(cart, "lp_locations_nearby_text"));
		// The cart shows its nearby-store count as text beginning with the number, for example "5
		// ", so this waits until the device search has finished before pick-up is tapped.
		TestServer.await(() -> count.getText().toString().startsWith(NEAR_DEVICE.length + " "));
		cart.findViewById(ResourceUtils.getId(cart, "lp_btn_pick_up")).performClick();
		// The tap only records the launch, so the intent is read back and the expected screen is
		// built from it by hand.
		Intent intent = shadowOf(cart).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		screen = Robolectric.buildActivity(expected, intent).setup().get();
	}

	private View view(String id) {
		return screen.findViewById(ResourceUtils.getId(screen, id));
	}

	private ListView list() {
		return (ListView) view("lp_pickup_locations_list");
	}

	/**
	 * Reads the location IDs in the adapter's order, so a comparison with an array also checks the
	 * nearest-first order.
	 */
	private List<Integer> listed() {
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < list().getAdapter().getCount(); i++) {
			ids.add(((Store) list().getAdapter().getItem(i)).getLocationId());
		}
		return ids;
	}

	private void awaitListed(final Integer... ids) throws Exception {
		// Polls until the list exactly equals the given IDs, so a list with a stale or partial set
		// of stores keeps the wait going.
		TestServer.await(() -> listed().equals(Arrays.asList(ids)));
	}

	private void changeLocation() {
		// The location menu item opens the change-location panel; idling the main looper lets its
		// posted work run before the visibility check.
		shadowOf(screen).clickMenuItem(ResourceUtils.getId(screen, "lp_action_location"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, view("chage_locations").getVisibility());
	}

	private void searchZip(String zip) {
		changeLocation();
		((EditText) view("lp_edit_location")).setText(zip);
		view("lp_search_button").performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void chooseLocationRow(int position) {
		ListView rows = (ListView) view("lp_change_location_list");
		// Builds the row view and passes it with the position as both position and ID, as a real
		// tap on that row would.
		rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the listed store's row. */
	private void choose(int locationId) {
		// Every row matching the ID is tapped; an ID that is not listed taps nothing and only
		// idles the looper.
		for (int i = 0; i < list().getAdapter().getCount(); i++) {
			if (((Store) list().getAdapter().getItem(i)).getLocationId() == locationId) {
				// The click goes to the row view that the adapter returns, not through the
				// ListView's item listener.
				list().getAdapter().getView(i, null, list()).performClick();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pickUpListsTheStoresThatCanPrintTheCartNearestFirstAndOneIsChosen() throws Exception {
		pickUp(PickupLocationsActivity.class);

		awaitListed(NEAR_DEVICE);
		View first = list().getAdapter().getView(0, null, list());
		TextView address = (TextView) first.findViewById(ResourceUtils.getId(screen, "lp_txt_store_address"));
		TextView price = (TextView) first.findViewById(ResourceUtils.getId(screen, "lp_txt_store_price"));
		// The first row is the nearest store, 1001, so its address carries the shortest distance.
		assertEquals("1600 Champa St, Denver, CO (0.6 miles)", address.getText().toString());
		assertEquals("$0.58 + tax", price.getText().toString());

		choose(1001);

		assertEquals(ContactInfoActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// Choosing sets the application's selected store, makes it the cart's own store object,
		// and takes its merchant ID.
		assertEquals(1001, (int) MainApplication.getSelectedStore().getLocationId());
		assertSame(MainApplication.getSelectedStore(), MainApplication.getShoppingCart().getStore());
		assertEquals("458", MainApplication.getMerchantID());
	}

	@Test
	public void theMapShowsTheStoresAndItsInfoWindowChoosesOne() throws Exception {
		pickUp(PickupLocationsActivity.class);

		ViewGroup map = (ViewGroup) view("lp_map");
		Set<String> markers = new HashSet<String>();
		TextView downtown = null;
		for (int i = 0; i < map.getChildCount(); i++) {
			// Each child of the map view is cast to a TextView and read as a marker titled with
			// its store's name.
			TextView marker = (TextView) map.getChildAt(i);
			markers.add(marker.getText().toString());
			if (marker.getText().toString().equals("Mile High Photo Downtown")) downtown = marker;
		}
		// One distinct title for each of the five stores near the device.
		assertEquals(5, markers.size());
		assertTrue(markers.contains("Front Range Prints Golden"));

		downtown.performClick();
		TextView cost = (TextView) map.findViewById(ResourceUtils.getId(screen, "lp_product_cost"));
		assertEquals("$0.58 + tax", cost.getText().toString());
		((View) cost.getParent().getParent()).performClick();
		assertEquals(ContactInfoActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1001, (int) MainApplication.getSelectedStore().getLocationId());
	}

	@Test
	public void aZipCodeListsThatAreasStoresAndGoesIntoTheHistory() throws Exception {
		pickUp(PickupLocationsActivity.class);

		searchZip("80012");

		// A successful search hides the change-location panel again.
		assertEquals(View.GONE, view("chage_locations").getVisibility());
		awaitListed(NEAR_80012);
		// The new ZIP becomes the first, and newest, history entry.
		assertEquals("80012", new LifePicsPreferences(screen).getLocationEntryHistory().get(0));
	}

	@Test
	public void changingToAZipFromTheHistoryAndBackToTheCurrentLocation() throws Exception {
		// The history is seeded before the screen opens, so in the location list row 0 is the
		// current location and row 1 is 80012.
		new LifePicsPreferences(RuntimeEnvironment.getApplication()).addLocationEntryHistory("80012");
		pickUp(PickupLocationsActivity.class);

		changeLocation();
		chooseLocationRow(1);
		awaitListed(NEAR_80012);

		changeLocation();
		chooseLocationRow(0);
		awaitListed(NEAR_DEVICE);
	}

	@Test
	public void onAKindleFireTheStoresAreListedWithoutAMapAndFoundAgainNearTheDevice() throws Exception {
		// With the manufacturer reported as Amazon, the cart opens the screen without a map.
		ShadowBuild.setManufacturer("Amazon");
		pickUp(PickupLocationsNoMapActivity.class);
		awaitListed(NEAR_DEVICE);

		changeLocation();
		chooseLocationRow(0);
		awaitListed(NEAR_DEVICE);
		choose(1001);

		assertEquals(ContactInfoActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1001, (int) MainApplication.getSelectedStore().getLocationId());
	}

	// ---- the rules these rest on

	@Test
	public void aZipCodeOfTheWrongFormIsRefused() throws Exception {
		pickUp(PickupLocationsActivity.class);
		awaitListed(NEAR_DEVICE);

		// Four digits make an invalid ZIP; the refusal shows a dialog titled "Bad ZIP Code".
		searchZip("8020");

		AlertDialog refused = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Bad ZIP Code", shadowOf(refused).getTitle().toString());
		// The keyboard's search key refuses it the same way.
		EditText field = (EditText) view("lp_edit_location");
		field.setText("8020");
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// A second, separate dialog shows that the search key refused the ZIP on its own and did
		// not reuse the first refusal.
		assertNotSame(refused, ShadowAlertDialog.getLatestDialog());
		assertEquals("Bad ZIP Code", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle().toString());
		// A refused ZIP is not saved to the history and no new search runs, so the device's stores
		// stay listed.
		assertTrue(new LifePicsPreferences(screen).getLocationEntryHistory().isEmpty());
		assertEquals(Arrays.asList(NEAR_DEVICE), listed());
	}

	@Test
	public void aZipCodeWithNoPickUpStoresShowsTheEmptyList() throws Exception {
		pickUp(PickupLocationsActivity.class);

		searchZip("80301");

		// The empty state is checked only after the progress bar is no longer visible, since the
		// list is also empty while the search is running.
		TestServer.await(() -> view("progress_bar").getVisibility() != View.VISIBLE);
		assertTrue(listed().isEmpty());
		assertEquals(View.VISIBLE, view("list_empty_view").getVisibility());
	}

	@Test
	public void storesRefuseTotalsOutsideTheirPayAtDealerLimits() throws Exception {
		pickUp(PickupLocationsActivity.class);
		awaitListed(NEAR_DEVICE);

		// $0.58 is under the Aurora store's $5.00 minimum.
		choose(1003);
		assertTrue(shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString().contains("below the minimum"));
		// After a refusal no next screen is started, so the user stays on the store list.
		assertNull(shadowOf(screen).getNextStartedActivity());

		// 400 prints at $0.29 = $116.00: over the University store's $100 maximum, within downtown's $150.
		MainApplication.getShoppingCart().getCart().getCartItems().get(0).setQuantity(400);
		choose(1002);
		assertTrue(shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString().contains("exceeds the maximum"));
		assertNull(shadowOf(screen).getNextStartedActivity());
		// Golden sells no 8x10, so its total is missing: the row shows $0.00, under its $1.00 minimum.
		TestCart.add(8, 10, 1, CartItem.CartItemFinish.CART_ITEM_FINISH_GLOSSY);
		choose(2002);
		assertTrue(shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString().contains("below the minimum"));
		assertNull(shadowOf(screen).getNextStartedActivity());
		// The same cart passes at downtown, whose limits it is within, and that store becomes the
		// selected store.
		choose(1001);
		assertEquals(1001, (int) MainApplication.getSelectedStore().getLocationId());
	}
}
