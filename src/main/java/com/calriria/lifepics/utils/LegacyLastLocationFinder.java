/*
 * Adds nothing to LastLocationFinder; it only passes the context up, so finding and update
 * registration are identical.
 */
package com.calriria.lifepics.utils;

import android.content.Context;

/**
 * The location finder for devices before Gingerbread. LocationManager's calls that
 * LastLocationFinder makes are there since API 1, so it finds locations the same way.
 */
public class LegacyLastLocationFinder extends LastLocationFinder {

	public LegacyLastLocationFinder(Context context) {
		super(context);
	}
}
