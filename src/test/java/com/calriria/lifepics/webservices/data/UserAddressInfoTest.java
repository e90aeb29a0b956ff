/*
 * Checks UserAddressInfo's JSON in two shapes. A saved address is written with toJson, wrapped in
 * a JSONArray, turned into a string and read back with parseList, then compared field by field
 * through the fields helper. A server-shaped reply read with parse keeps its id and street and
 * gives null for the keys it lacks.
 */
package com.calriria.lifepics.webservices.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UserAddressInfoTest {

	/**
	 * The getters in constructor order, so one list comparison checks all thirteen fields;
	 * Arrays.asList and List.equals both accept nulls.
	 */
	private static List<String> fields(UserAddressInfo a) {
		return Arrays.asList(a.getAddressId(), a.getFirstName(), a.getLastName(), a.getAddress1(), a.getAddress2(),
				a.getAddress3(), a.getCity(), a.getState(), a.getPostalCode(), a.getCountry(), a.getPhone(),
				a.getEmail(), a.getQuickName());
	}

	@Test
	public void savedAddressesReadBackUnchangedAsTheyAreStoredInPreferences() throws Exception {
		// As EditShippingInfoFragment builds it: address3 null, phone empty.
		UserAddressInfo home = new UserAddressInfo("0", "Ann", "Lee", "1 Main St", "Apt 2", null, "Denver", "CO",
				"80202", "United States", "", "ann@example.com", "Home");
		// The same JSON array that AppPreferences.setAddresses writes and getAddresses parses.
		JSONArray saved = new JSONArray().put(home.toJson());

		// Goes through the string form, as stored preferences do, not the JSONArray object.
		List<UserAddressInfo> read = UserAddressInfo.parseList(saved.toString());

		assertEquals(1, read.size());
		assertEquals(fields(home), fields(read.get(0)));
		assertNull(read.get(0).getAddress3());
	}

	@Test
	public void aServerAddressUsesTheAddAddressForUserKeysAndMayLackEmailAndQuickName() throws Exception {
		UserAddressInfo billing = new UserAddressInfo("", "Ann", "Lee", "1 Main St", "", "", "Denver", "CO", "80202",
				"", "", "ann@example.com", "");
		// The first street line is written under "Address", the key parse also reads it from.
		assertEquals("1 Main St", billing.toJson().getString("Address"));

		JSONObject reply = new JSONObject("{\"AddressID\":\"77\",\"FirstName\":\"Ann\",\"LastName\":\"Lee\","
				+ "\"Address\":\"1 Main St\",\"City\":\"Denver\",\"State\":\"CO\",\"PostalCode\":\"80202\"}");
		// The reply has no Email or QuickName keys; both come back null, not empty.
		UserAddressInfo parsed = UserAddressInfo.parse(reply);

		assertEquals("77", parsed.getAddressId());
		assertEquals("1 Main St", parsed.getAddress1());
		assertNull(parsed.getEmail());
		assertNull(parsed.getQuickName());
	}
}
