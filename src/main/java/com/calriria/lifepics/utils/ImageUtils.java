/*
 * Bitmap helpers that tint an icon with a color resource looked up by name, stack two bitmaps into
 * one, and build a map marker from a node image and a store logo. All four tint helpers resolve
 * either the primary or the secondary tint color and pass it to getBitmapWithOverlayColorId, which
 * does the actual drawing.
 */
package com.calriria.lifepics.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.AvoidXfermode;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import com.calriria.lifepics.MainApplication;

public class ImageUtils {

	public static Bitmap getBitmapWithPrimaryTint(Context context, int drawable) {
		int colorId = ResourceUtils.getColor(context, "lp_primary_tint_color");
		return getBitmapWithOverlayColorId(context, drawable, colorId);
	}

	public static Bitmap getBitmapWithSecondaryTint(Context context, int drawable) {
		int colorId = ResourceUtils.getColor(context, "lp_secondary_tint_color");
		return getBitmapWithOverlayColorId(context, drawable, colorId);
	}

	public static Drawable getDrawableWithPrimaryTint(Context context, int drawable) {
		int colorId = ResourceUtils.getColor(context, "lp_primary_tint_color");
		return getDrawableWithOverlayColorId(context, drawable, colorId);
	}
	
	public static Drawable getDrawableWithSecondaryTint(Context context, int drawable) {
		int colorId = ResourceUtils.getColor(context, "lp_secondary_tint_color");
		return getDrawableWithOverlayColorId(context, drawable, colorId);
	}

	public static Drawable getDrawableWithOverlayColorId(Context context, int drawable, int overlayColorId) {
		return new BitmapDrawable(context.getResources(), getBitmapWithOverlayColorId(context, drawable, overlayColorId));
	}

	@SuppressLint("NewApi")
	public static Bitmap getBitmapWithOverlayColorId(Context context, int drawable, int overlayColorId) {
		Paint paint = new Paint();

		int overlayColor = context.getResources().getColor(overlayColorId);

		Bitmap src = BitmapFactory.decodeResource(context.getResources(), drawable);
		Bitmap mask = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(mask);

		if(MainApplication.SUPPORTS_HONEYCOMB)
			paint.setColorFilter(new PorterDuffColorFilter(overlayColor,PorterDuff.Mode.OVERLAY));
		canvas.drawBitmap(src, 0, 0, paint);

		paint.setColor(overlayColor);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(0, 0, src.getWidth(), src.getHeight(), paint);

		Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);

		canvas = new Canvas(result);
		paint.setColorFilter(new PorterDuffColorFilter(overlayColor,PorterDuff.Mode.SRC_ATOP));
		canvas.drawBitmap(src, 0, 0, paint);

		paint.setColorFilter(null);
		// AvoidXfermode in TARGET mode with tolerance 0 draws the mask only onto destination
		// pixels exactly equal to the overlay color.
		paint.setXfermode(new AvoidXfermode(overlayColor, 0, AvoidXfermode.Mode.TARGET));
		canvas.drawBitmap(mask, 0, 0, paint);

		return result;
	}
	
	public static Drawable getMergedDrawables(Context context, Bitmap bottomDrawable, Bitmap topDrawable) {
		Paint paint = new Paint();        
		// The output has the bottom bitmap's size; the top bitmap is drawn at the origin and is
		// clipped where it extends past that area.
		Bitmap merged = Bitmap.createBitmap(bottomDrawable.getWidth(), bottomDrawable.getHeight(), Bitmap.Config.ARGB_8888);	

		Canvas canvas = new Canvas(merged);
		canvas.drawBitmap(bottomDrawable, 0f, 0f, paint);
		
		canvas.drawBitmap(topDrawable, 0f, 0f, paint);
		return new BitmapDrawable(context.getResources(),merged);

	}
	
	/**
	 * storeName is used as a drawable resource name. The logo is halved with integer division, so
	 * an 81x61 logo becomes 40x30. The node drawable is layer 0 and is drawn first, beneath the
	 * logo. The output bitmap takes the LayerDrawable's intrinsic size, which comes from its
	 * largest layer.
	 */
	public static Bitmap generateStoreLocationMarker(Context context, String storeName){
		Drawable[] layers = new Drawable[2];
		layers[0] = context.getResources().getDrawable(ResourceUtils.getDrawable(context, "lp_ic_node"));
		Bitmap logo = BitmapFactory.decodeResource(context.getResources(), ResourceUtils.getDrawable(context, storeName));
		Bitmap logohalf = Bitmap.createScaledBitmap(logo, logo.getWidth()/2, logo.getHeight()/2, false);
		Drawable logoLayer = new BitmapDrawable(context.getResources(), logohalf);
		layers[1] = logoLayer;
		LayerDrawable layerDrawable = new LayerDrawable(layers);
		Bitmap bitmap = Bitmap.createBitmap(layerDrawable.getIntrinsicWidth(), layerDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(bitmap); 
	    layerDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
	    layerDrawable.draw(canvas);
	    return bitmap;
	}
}
