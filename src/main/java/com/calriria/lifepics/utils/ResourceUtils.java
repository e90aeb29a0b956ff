/*
 * Turns resource names into ids at runtime with Resources.getIdentifier, so screens can name
 * layouts, views, strings and drawables as text. Every typed getter passes its resource type to
 * getIdentifier. getFullString adds one step: it reads the string itself and falls back to a
 * default.
 */
package com.calriria.lifepics.utils;

import android.content.Context;

/**
 * Looks resources up by name in the app's own package. Each getter returns the resource id, or 0
 * when there is no resource of that name and type.
 */
public class ResourceUtils {

	private static int getIdentifier(Context context, String name, String type) {
		// For example, getId(context, "lp_btn_start") asks for the name lp_btn_start of type id; a
		// misspelt name returns 0 instead of throwing.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getLayout(Context context, String name) {
		return getIdentifier(context, name, "layout");
	}

	public static int getId(Context context, String name) {
		return getIdentifier(context, name, "id");
	}

	public static int getString(Context context, String name) {
		return getIdentifier(context, name, "string");
	}

	public static int getDrawable(Context context, String name) {
		return getIdentifier(context, name, "drawable");
	}

	public static int getColor(Context context, String name) {
		return getIdentifier(context, name, "color");
	}

	public static int getBoolean(Context context, String name) {
		return getIdentifier(context, name, "bool");
	}

	public static int getInteger(Context context, String name) {
		return getIdentifier(context, name, "integer");
	}

	public static int getMenu(Context context, String name) {
		return getIdentifier(context, name, "menu");
	}

	public static int getAnimator(Context context, String name) {
		// Looks in the anim type, the folder of view animations, not in animator.
		return getIdentifier(context, name, "anim");
	}

	public static int getStringArray(Context context, String name) {
		return getIdentifier(context, name, "array");
	}

	/**
	 * The text of the named string, or defaultValue when there is no such string.
	 */
	public static String getFullString(Context context, String name, String defaultValue) {
		int id = getString(context, name);
		// Checking for 0 first avoids the NotFoundException that getString would throw;
		// GoogleImageSource relies on the null default to tell whether its key exists.
		return id == 0 ? defaultValue : context.getString(id);
	}
}
