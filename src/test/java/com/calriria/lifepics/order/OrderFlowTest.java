/*
 * Runs the order screens end to end under Robolectric. Two device photos, 90x60 and 60x90, are
 * placed in a test media store, and the test server is started before the screens load. Every test
 * starts from the products screen's start button, so OrderActivity gets the intent that screen
 * sends. Each step clicks a view and then idles the main looper for a second, so fragment changes
 * settle before the next check, and helpers find rows by their visible text. Some tests stop,
 * restart, save and recreate the activity through its controller to check what survives.
 */
package com.calriria.lifepics.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calriria.lifepics.MainApplication;
import com.calriria.lifepics.R;
import com.calriria.lifepics.TestDevice;
import com.calriria.lifepics.TestServer;
import com.calriria.lifepics.cart.CartActivity;
import com.calriria.lifepics.model.purchases.CartItem;
import com.calriria.lifepics.products.ProductsActivity;
import com.calriria.lifepics.utils.Dialogs;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.List;

/**
 * The photo order as a new user goes through it: start screen, photo sources, two device photos,
 * full size, size and quantity, review and crop, add to cart.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderFlowTest {

    /**
     * Holds the JPEG files behind the media store entries; JUnit deletes them after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Kept so tests can drive the lifecycle: pause, stop, restart, save state and destroy.
     */
    private ActivityController<OrderActivity> controller;
    /**
     * Replaced when a test recreates the activity from saved state.
     */
    private OrderActivity activity;

    @Before
    public void startAsANewUser() throws Exception {
        TestServer.service();
        TestDevice.MediaStoreProvider media = TestDevice.MediaStoreProvider.install();
        // Photo 1 is landscape (90 wide, 60 high) and photo 2 is portrait, which is why the
        // orientation text later reads Landscape / Portrait.
        photo(media, 1, 90, 60);
        photo(media, 2, 60, 90);
        ProductsActivity products = Robolectric.buildActivity(ProductsActivity.class).setup().get();
        ListView list = (ListView) products.findViewById(R.id.lp_products_list);
        // Start is clicked only once the product list has an adapter, since the product list fills
        // asynchronously.
        TestServer.await(() -> list.getAdapter() != null);
        products.findViewById(R.id.lp_btn_start).performClick();
        // The order screen is built from the intent the products screen started, with its extras.
        controller = Robolectric.buildActivity(OrderActivity.class, shadowOf(products).getNextStartedActivity()).setup();
        activity = controller.get();
        idle();
    }

    /** A JPEG of the given size on the device, as the media store lists it. */
    private void photo(TestDevice.MediaStoreProvider media, long id, int width, int height) throws Exception {
        File file = folder.newFile(id + ".jpg");
        TestDevice.photo(file, width, height);
        media.add(id, file.getPath(), width, height);
    }

    @Test
    public void photoSourcesListTheDevice() {
        assertTrue(activity.getCurrentOrderFragment() instanceof PhotoSourcesFragment);
        assertNotNull(row((ViewGroup) activity.findViewById(R.id.lp_photo_sources_list), R.id.lp_txt_title, "Device"));
        assertEquals("Size & Quantity", text(R.id.lp_btn_forward));

        // A result meant for another screen, with no Facebook session open, is left alone.
        activity.onActivityResult(1, Activity.RESULT_CANCELED, null);
        assertTrue(activity.getCurrentOrderFragment() instanceof PhotoSourcesFragment);
    }

    @Test
    public void twoDevicePhotosAreCountedAndOneIsSeenFullSizeAndDeselectedThere() throws Exception {
        GridView grid = selectTwoDevicePhotos();
        assertEquals(OrderActivity.ORDER_MODE_PHOTO_PHOTOS, mode());
        assertEquals(2, MainApplication.getShoppingCart().getSelectedImages().size());
        assertEquals("2", text(R.id.lp_txt_photo_count));
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.lp_layout_check).getVisibility());

        // Long-pressing the second cell opens the full-size view on that photo, so the pager
        // starts at item 1.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(1), 1, 1);
        idle();
        assertEquals(OrderActivity.ORDER_MODE_PHOTO_FULL_SIZE_PHOTOS, mode());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.lp_vp_images);
        assertEquals(1, pager.getCurrentItem());
        FullSizePhotoImageFragment page = (FullSizePhotoImageFragment) pager.getAdapter().instantiateItem(pager, 1);
        ImageView image = (ImageView) page.getView().findViewById(R.id.lp_img_image);
        TestServer.await(() -> image.getDrawable() != null);
        // 90 is the height of photo 2 (60x90), so the page shows the second photo at full size.
        assertEquals(90, image.getDrawable().getIntrinsicHeight());

        // Deselects the shown photo, then closes the full-size view, so the count drops from 2 to
        // 1.
        activity.findViewById(R.id.lp_btn_selected).performClick();
        activity.findViewById(R.id.lp_done_button).performClick();
        idle();
        assertEquals(OrderActivity.ORDER_MODE_PHOTO_PHOTOS, mode());
        assertEquals("1", text(R.id.lp_txt_photo_count));
        // The pages went with the full-size view.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            assertFalse(fragment instanceof FullSizePhotoImageFragment);
        }
    }

    @Test
    public void chosenSizeQuantityAndFinishGoThroughReviewIntoTheCart() throws Exception {
        toSizeAndQuantity();
        assertEquals(OrderActivity.ORDER_MODE_PHOTO_QUANTIFICATION, mode());
        ViewGroup sizes = (ViewGroup) activity.findViewById(R.id.lp_layout_page_sizes);
        assertEquals(4, sizes.getChildCount());
        assertNotNull(row(sizes, R.id.lp_txt_size_description, "4x6 Print"));
        assertNotNull(row(sizes, R.id.lp_txt_size_description, "11x14 Print"));
        assertEquals("Landscape / Portrait", text(R.id.lp_txt_orientation));
        // Every quantity starts at 0, so 2 photos × 0 prints gives 0 prints.
        assertEquals("2 photos × 0 prints = 0 prints", text(R.id.lp_txt_photos_prints));

        twoMatte4x6OfEach();
        assertEquals(OrderActivity.ORDER_MODE_REVIEW_AND_EDIT, mode());
        List<CartItem> pending = MainApplication.getShoppingCart().getPendingCartItems();
        // Two presses of more on the 4x6 row give one pending item with quantity 2 that holds both
        // photos, not one item per photo.
        assertEquals(1, pending.size());
        assertEquals("4x6 Print", pending.get(0).getProduct().getDescription());
        assertEquals(2, pending.get(0).getQuantity());
        assertEquals(2, pending.get(0).getImages().size());
        assertEquals(CartItem.CartItemFinish.CART_ITEM_FINISH_MATTE, pending.get(0).getFinish());

        // Forward from review starts the cart screen and finishes the order screen.
        forward();
        Intent cart = shadowOf(activity).getNextStartedActivity();
        assertEquals(CartActivity.class.getName(), cart.getComponent().getClassName());
        assertTrue(cart.getBooleanExtra(CartActivity.EXTRA_NATURAL_ORDER_FLOW, false));
        assertTrue(activity.isFinishing());
        // The finished activity is destroyed first. Afterwards the item is in the cart with the
        // same quantity and photos, and the selection is empty.
        controller.destroy();
        List<CartItem> items = MainApplication.getShoppingCart().getCart().getCartItems();
        assertEquals(1, items.size());
        assertEquals(2, items.get(0).getQuantity());
        assertEquals(2, items.get(0).getImages().size());
        assertEquals(0, MainApplication.getShoppingCart().getSelectedImages().size());
    }

    @Test
    public void reviewListsThePhotosAndACropComesBack() throws Exception {
        toSizeAndQuantity();
        twoMatte4x6OfEach();
        ListView photos = (ListView) activity.findViewById(R.id.lp_photo_list);
        // One row for each photo in the pending item.
        assertEquals(2, photos.getChildCount());
        photos.getChildAt(0).findViewById(R.id.lp_img_photo).performClick();
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(6709, crop.requestCode);
        assertEquals(com.soundcloud.android.crop.CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());

        // The crop screen covers the order, which comes back with its result.
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The order is stopped before the result arrives, as when the crop screen covers it. The
        // result is delivered while stopped and must show after restart.
        controller.pause().stop();
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        controller.restart().resume();
        idle();
        CartItem item = MainApplication.getShoppingCart().getPendingCartItems().get(0);
        // The cropped output URI replaces the first photo's full URL, and the finish chosen
        // earlier stays matte.
        assertEquals(output.toString(), item.getImages().get(0).getFullUrl());
        assertEquals(CartItem.CartItemFinish.CART_ITEM_FINISH_MATTE, item.getFinish());

        // Brought back from its saved state, the review shows its photos again.
        Bundle saved = new Bundle();
        // Saves the state, destroys the activity, then builds a new one from the same intent and
        // the saved bundle.
        controller.pause().stop().saveInstanceState(saved).destroy();
        controller = Robolectric.buildActivity(OrderActivity.class, activity.getIntent()).setup(saved);
        activity = controller.get();
        idle();
        assertEquals(2, ((ListView) activity.findViewById(R.id.lp_photo_list)).getChildCount());
    }

    @Test
    public void aChosenFinishStaysWhenTheOrderComesBack() throws Exception {
        toSizeAndQuantity();
        // Matte is chosen before any quantity is set, and the choice must reach every offered
        // item.
        activity.findViewById(R.id.lp_rb_matte).performClick();
        controller.pause().stop();
        // Stop and restart without saving state; both the radio button and the offered items must
        // still say matte.
        controller.restart().resume();
        idle();
        assertTrue(((RadioButton) activity.findViewById(R.id.lp_rb_matte)).isChecked());
        for (CartItem item : MainApplication.getShoppingCart().getOfferedCartItems()) {
            assertEquals(CartItem.CartItemFinish.CART_ITEM_FINISH_MATTE, item.getFinish());
        }
    }

    @Test
    public void aDialogWithOnlyCancelShowsItsText() {
        // null is passed where the first button would be, leaving only Cancel; the body text must
        // still show in the dialog's text view.
        Dialogs.showStandardDialog2Button("Title", "Body", null, "Cancel", activity, null, (dialog, which) -> { });
        assertEquals("Body", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.text)).getText().toString());
        Dialogs.showStandardDialog2ButtonNoTitle("Message", null, "Cancel", activity, null, (dialog, which) -> { });
        assertEquals("Message", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void nothingSelectedOrOrderedIsRefused() throws Exception {
        openDevicePhotos();
        // Forward with nothing selected shows the alert and stays on the photo grid.
        forward();
        assertEquals("No Photos Selected", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals(OrderActivity.ORDER_MODE_PHOTO_PHOTOS, mode());

        select(0);
        forward();
        // The first forward reaches size and quantity. The second is refused because every
        // quantity is still 0.
        forward();
        assertEquals("No Prints Chosen", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals(OrderActivity.ORDER_MODE_PHOTO_QUANTIFICATION, mode());
    }

    @Test
    public void quantityStaysBetweenNoneAndAHundred() throws Exception {
        toSizeAndQuantity();
        View row = row((ViewGroup) activity.findViewById(R.id.lp_layout_page_sizes), R.id.lp_txt_size_description, "5x7 Print");
        View less = row.findViewById(R.id.lp_btn_less);
        View more = row.findViewById(R.id.lp_btn_more);
        // At 0 the less button starts disabled. 100 presses of more reach the top and disable
        // more, and one press of less brings it to 99 and enables more again.
        assertFalse(less.isEnabled());
        for (int i = 0; i < 100; i++) {
            more.performClick();
        }
        assertEquals("100", ((TextView) row.findViewById(R.id.lp_txt_quantity)).getText().toString());
        assertFalse(more.isEnabled());
        less.performClick();
        assertEquals("99", ((TextView) row.findViewById(R.id.lp_txt_quantity)).getText().toString());
        assertTrue(more.isEnabled());
    }

    private GridView openDevicePhotos() throws Exception {
        row((ViewGroup) activity.findViewById(R.id.lp_photo_sources_list), R.id.lp_txt_title, "Device").performClick();
        idle();
        GridView grid = (GridView) activity.findViewById(R.id.lp_grid);
        // The grid fills asynchronously. After both photos are counted, the looper idles again so
        // the cells are laid out before getChildAt is used.
        TestServer.await(() -> grid.getCount() == 2);
        idle();
        return grid;
    }

    private void select(int position) {
        GridView grid = (GridView) activity.findViewById(R.id.lp_grid);
        // Clicks the cell at position, passing position as the row id too, then lets the selection
        // settle.
        grid.performItemClick(grid.getChildAt(position), position, position);
        idle();
    }

    private GridView selectTwoDevicePhotos() throws Exception {
        GridView grid = openDevicePhotos();
        select(0);
        select(1);
        return grid;
    }

    private void toSizeAndQuantity() throws Exception {
        selectTwoDevicePhotos();
        forward();
    }

    /** Two 4x6 prints of each photo, matte, and on to review. */
    private void twoMatte4x6OfEach() {
        View row = row((ViewGroup) activity.findViewById(R.id.lp_layout_page_sizes), R.id.lp_txt_size_description, "4x6 Print");
        row.findViewById(R.id.lp_btn_more).performClick();
        row.findViewById(R.id.lp_btn_more).performClick();
        activity.findViewById(R.id.lp_rb_matte).performClick();
        forward();
    }

    private void forward() {
        // The click goes to the holder around the forward button, not to lp_btn_forward itself.
        activity.findViewById(R.id.lp_forward_holder).performClick();
        idle();
    }

    private int mode() {
        // The mode of the fragment currently shown, compared against OrderActivity's ORDER_MODE
        // constants.
        return activity.getCurrentOrderFragment().getOrderMode();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The child of the list or layout whose text view textId shows text. */
    private static View row(ViewGroup parent, int textId, String text) {
        // Returns the first child whose textId view shows exactly text, or null if none does;
        // children without that view are skipped. For a ListView only the attached children are
        // searched, so a row scrolled out of view is not found.
        for (int i = 0; i < parent.getChildCount(); i++) {
            TextView view = (TextView) parent.getChildAt(i).findViewById(textId);
            if (view != null && text.equals(view.getText().toString())) {
                return parent.getChildAt(i);
            }
        }
        return null;
    }

    /** Runs the main looper a second on, so layouts and slide animations finish. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
