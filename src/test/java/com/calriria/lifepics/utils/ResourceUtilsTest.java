package com.calriria.lifepics.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResourceUtilsTest {

	@Test
	public void findsTheAppsResourcesByNameAndGivesZeroForAMissingOne() {
		Context context = RuntimeEnvironment.getApplication();
		assertNotEquals(0, ResourceUtils.getString(context, "app_name"));
		assertEquals(0, ResourceUtils.getString(context, "lp_no_such_string"));
		assertEquals(0, ResourceUtils.getLayout(context, "lp_no_such_layout"));
		assertNull(ResourceUtils.getFullString(context, "lp_no_such_string", null));
		assertEquals(context.getString(ResourceUtils.getString(context, "app_name")),
				ResourceUtils.getFullString(context, "app_name", null));
	}
}
