/*
 * Checks how LastLocationFinder, running against Robolectric's shadow LocationManager, picks a
 * stored fix and passes on later ones. setUp turns on the GPS and network providers on the shadow
 * and builds a finder whose changed-location listener appends every fix it gets to the shared
 * changes list, which the tests read back. The fix helper builds each Location with a chosen
 * provider, accuracy and age. The first test seeds last-known fixes and checks what
 * getLastBestLocation returns for a first argument of 75 and a time fifteen minutes back. The
 * second checks that fixes simulated after that call reach the listener, and stop reaching it
 * after cancel.
 */
package com.calriria.lifepics.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LastLocationFinderTest {

	/**
	 * Fifteen minutes in milliseconds, 15 × 60000 = 900000; the tests pass now minus this as the
	 * time argument, and 8 × this gives a fix two hours old.
	 */
	private static final long QUARTER_HOUR = 15 * 60000;

	private ShadowLocationManager manager;
	private LastLocationFinder finder;
	/**
	 * JUnit makes a new test instance for each test, so this list starts empty in every test.
	 */
	private final List<Location> changes = new ArrayList<Location>();

	@Before
	public void setUp() {
		Context app = RuntimeEnvironment.getApplication();
		manager = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		manager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		manager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		finder = new LastLocationFinder(app);
		// The cast gives the method reference its target type: LocationListener's one abstract
		// method, onLocationChanged, hands each fix to changes.add.
		finder.setChangedLocationListener((LocationListener) changes::add);
	}

	/**
	 * The point is always the same; only provider, accuracy and timestamp vary. For example, an
	 * age of 60000 stamps the fix one minute before now.
	 */
	private static Location fix(String provider, float accuracy, long age) {
		Location fix = new Location(provider);
		fix.setLatitude(39.74);
		fix.setLongitude(-104.99);
		fix.setAccuracy(accuracy);
		fix.setTime(System.currentTimeMillis() - age);
		return fix;
	}

	@Test
	public void theMostAccurateRecentFixWinsAndAnOldOneDoesNotCount() {
		Location gps = fix(LocationManager.GPS_PROVIDER, 20, 60000);
		manager.setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
		manager.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 500, 1000));
		// Both fixes are newer than the cutoff: the GPS fix is one minute old at 20 m, the network
		// fix one second old at 500 m. The exact GPS object must come back, so the more accurate
		// fix wins even though it is the older one.
		assertSame(gps, finder.getLastBestLocation(75, System.currentTimeMillis() - QUARTER_HOUR));

		// A fix from two hours ago may be far from where the device is now.
		manager.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 20, 8 * QUARTER_HOUR));
		// With the network fix gone, only the GPS fix is left, and at 8 × 15 = 120 minutes old it
		// is past the fifteen-minute cutoff, so nothing qualifies.
		manager.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
		assertNull(finder.getLastBestLocation(75, System.currentTimeMillis() - QUARTER_HOUR));
	}

	@Test
	public void laterFixesGoToTheListenerUntilCancelled() {
		// The result is not used; the call only has to happen before the simulated fix, which the
		// listener is then expected to hear about.
		finder.getLastBestLocation(75, System.currentTimeMillis() - QUARTER_HOUR);
		Location later = fix(LocationManager.GPS_PROVIDER, 10, 0);
		manager.simulateLocation(later);
		// Runs what is queued on the main looper, so listener callbacks posted there have run
		// before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
		// The fix may come through the passive provider as well.
		int told = changes.size();
		assertTrue(told > 0);
		// Timestamps are compared rather than objects, so the test still passes if a copy of the
		// fix is delivered.
		assertEquals(later.getTime(), changes.get(0).getTime());

		finder.cancel();
		manager.simulateLocation(fix(LocationManager.GPS_PROVIDER, 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// A fix sent after cancel leaves the count at told, however many providers delivered the
		// first one.
		assertEquals(told, changes.size());
	}
}
