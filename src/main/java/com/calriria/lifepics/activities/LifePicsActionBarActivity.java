/*
 * Base activity that puts two action bar buttons on every screen built on it: a cart button whose
 * icon shows a count, and a cancel button that ends the photo order once the user confirms.
 * onStart invalidates the menu, the framework then calls onCreateOptionsMenu again to rebuild both
 * icons, and onOptionsItemSelected routes taps by looking up item ids by resource name.
 */
package com.calriria.lifepics.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.calriria.lifepics.cart.CartActivity;
import com.calriria.lifepics.utils.ActionBarUtils;
import com.calriria.lifepics.utils.AlertUtils;
import com.calriria.lifepics.utils.ImageUtils;
import com.calriria.lifepics.utils.ResourceUtils;
import com.calriria.lifepics.utils.WorkflowUtils;

public class LifePicsActionBarActivity extends ActionBarActivity {

    @Override
    protected void onStart() {
        // Invalidating here makes the framework rebuild the menu each time the activity becomes
        // visible, so the count reflects items added on other screens.
        super.onStart();
        // force updating of count on cart button in action bar
        supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(ResourceUtils.getMenu(this, "lp_main_buttons"), menu);

        // Icons are given out by position, so the order of items in the menu resource decides
        // which item gets the numbered cart icon and which gets the tinted one.
        MenuItem mi = menu.getItem(0);
        Drawable d = ActionBarUtils.generateNumberedShoppingCartIcon(this);
        mi.setIcon(d);

        mi = menu.getItem(1);
        // The plain drawable is tinted with the app's primary colour, so it has to be wrapped in a
        // BitmapDrawable before it can be used as a menu icon.
        Bitmap bm = ImageUtils.getBitmapWithPrimaryTint(this, ResourceUtils.getDrawable(this, "ic_x"));
        d = new BitmapDrawable(getResources(), bm);
        mi.setIcon(d);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Item ids are resolved by name on every tap; returning true marks the tap as handled.
        if (item.getItemId() == ResourceUtils.getId(this, "lp_action_cart")) {
            Intent i = new Intent(this, CartActivity.class);
            startActivity(i);
            return true;
        } else if(item.getItemId() == ResourceUtils.getId(this, "lp_action_cancel")) {
            int titleId = ResourceUtils.getString(this, "lp_cancel_are_you_sure_title");
            int messageId = ResourceUtils.getString(this, "lp_cancel_are_you_sure_message");
            // Nothing is cancelled when the dialog opens; the order is cancelled only after a
            // positive button press, and any other button does nothing.
            AlertUtils.showOKCancelAlert(this, titleId, messageId, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        WorkflowUtils.cancelPhotoOrder(LifePicsActionBarActivity.this);
                    }
                }
            });
            return true;
        } else {
            // Taps on other items, such as home, go to the default handling.
            return super.onOptionsItemSelected(item);
        }
    }

}
