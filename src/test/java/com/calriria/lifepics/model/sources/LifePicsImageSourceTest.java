/*
 * Walks the account source through its own log-in dialog. One test follows the whole path from
 * sign-in to albums, photos, selection and log-out. The other covers the two ways a log-in is
 * refused: by the dialog for an empty field, and by the server for a wrong password. Log-in
 * outcomes arrive in user.logIns, which the authenticate listener fills.
 */
package com.calriria.lifepics.model.sources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import com.calriria.lifepics.MainApplication;
import com.calriria.lifepics.R;
import com.calriria.lifepics.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.List;

/** The account source: log-in dialog, the account's albums and photos from the server's folder. */
@RunWith(RobolectricTestRunner.class)
public class LifePicsImageSourceTest {

	private final SourceSteps user = new SourceSteps();

	@Test
	public void logInBrowseAlbumsSelectAPhotoAndLogOut() throws Exception {
		ImageSource account = user.listed(ImageSource.SourceType.SOURCE_TYPE_LIFEPICS);
		assertFalse(account.isAuthenticated());
		user.logIn(account);
		SourceSteps.enter("demo@example.com", "prints123");
		// The dialog's request is asynchronous, so the test waits for the first listener result
		// before checking it.
		TestServer.await(() -> !user.logIns.isEmpty());
		assertEquals(true, user.logIns.get(0));
		assertTrue(account.isAuthenticated());

		List<SourceFolder> albums = user.folders(account, true);
		assertEquals(2, albums.size());
		SourceFolder garden = SourceSteps.named(albums, "Garden");
		List<SourceImage> photos = user.images(account, garden, true);
		assertEquals(2, photos.size());
		assertTrue(photos.get(0).isSquareSized());
		assertTrue(SourceSteps.select(photos.get(1)));
		assertTrue(user.thumbnailOfAGonePhoto(account).get(0) instanceof IOException);

		account.logOut();
		assertFalse(account.isAuthenticated());
		// Logging out also clears the user id stored in the app preferences, not just the source's
		// own state.
		assertNull(MainApplication.getAppPreferences().getUserID());
		assertFalse(user.refused(account, garden).contains(null));
	}

	@Test
	public void theDialogRefusesAnEmptyFieldAndTheServerAWrongPassword() throws Exception {
		ImageSource account = user.listed(ImageSource.SourceType.SOURCE_TYPE_LIFEPICS);
		user.logIn(account);
		SourceSteps.enter("demo@example.com", "");
		// An empty password keeps the dialog showing, and its message line shows the
		// required-fields text.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(user.activity.getString(R.string.lp_name_and_password_required),
				ShadowDialog.getLatestDialog().<TextView>findViewById(R.id.lp_message).getText().toString());

		SourceSteps.enter("demo@example.com", "prints124");
		TestServer.await(() -> !user.logIns.isEmpty());
		// The server's refusal reaches the listener as false, the source stays logged out, and an
		// "Invalid Login" alert is shown.
		assertEquals(false, user.logIns.get(0));
		assertFalse(account.isAuthenticated());
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Invalid Login", shadowOf(alert).getTitle().toString());
	}
}
