/*
 * Builds the action-bar cart icon: the cart drawable, tinted with the primary color, with the
 * current number of cart items drawn on top in that same color. Text size and offsets come from
 * integer resources looked up by name.
 */
package com.calriria.lifepics.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.calriria.lifepics.MainApplication;

public class ActionBarUtils {
	
	public static Drawable generateNumberedShoppingCartIcon(Context context){
		Bitmap bitmap = ImageUtils.getBitmapWithPrimaryTint(context,
				ResourceUtils.getDrawable(context,"lp_ic_cart"));

		Canvas canvas = new Canvas(bitmap);
		String cartItemText = String.valueOf(MainApplication.getShoppingCart().getCart().getCartItems().size());
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(context.getResources().getColor(ResourceUtils.getColor(context,"lp_primary_tint_color")));
		
		
        Integer size = context.getResources().getInteger(ResourceUtils.getInteger(context,"lp_cart_number_size"));
        if(size == null)
        	size = 24;
        paint.setTextSize(size);
		
		Rect bounds = new Rect();
		paint.getTextBounds(cartItemText, 0, cartItemText.length(), bounds);
	
	    Integer xoffset = context.getResources().getInteger(ResourceUtils.getInteger(context,"lp_cart_number_xoffset"));
	    if(xoffset == null)
	    	xoffset = 13;
		Integer yoffset = context.getResources().getInteger(ResourceUtils.getInteger(context,"lp_cart_number_yoffset"));
		if(yoffset == null)
	    	yoffset = 2;
		
	    // Centers the text in the area right of xoffset. For a 48 px icon, xoffset 13 and text 10
	    // px wide: (48-13-10)/2+13 = 25. y is the text baseline: with height 48, yoffset 2 and
	    // text 12 px tall, (48-2+12)/2-2 = 27.
	    int x = (bitmap.getWidth()-xoffset-bounds.width())/2+xoffset;
	    int y = (bitmap.getHeight()-yoffset+bounds.height())/2-yoffset;
	    canvas.drawText(cartItemText, x, y, paint);
	    return new BitmapDrawable(context.getResources(), bitmap);
	}

}
