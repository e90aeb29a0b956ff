/*
 * Checks the ZIP history: adding a ZIP again moves it to the front rather than repeating it, only
 * the twenty newest are kept, and the list survives into a new preferences instance.
 */
package com.calriria.lifepics.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LifePicsPreferencesTest {

	@Test
	public void zipHistoryKeepsTheTwentyNewestFirstWithoutRepeats() {
		LifePicsPreferences prefs = new LifePicsPreferences(RuntimeEnvironment.getApplication());
		prefs.addLocationEntryHistory("80202");
		prefs.addLocationEntryHistory("80012");
		prefs.addLocationEntryHistory("80202");
		assertEquals(Arrays.asList("80012", "80202"), prefs.getLocationEntryHistory());

		for (int zip = 80300; zip < 80320; zip++) {
			prefs.addLocationEntryHistory(Integer.toString(zip));
		}
		// A new instance reads what the first one stored, which shows the history is persisted and
		// not only held in memory.
		List<String> history = new LifePicsPreferences(RuntimeEnvironment.getApplication()).getLocationEntryHistory();
		assertEquals(20, history.size());
		assertEquals("80319", history.get(0));
		assertEquals("80300", history.get(19));
	}
}
