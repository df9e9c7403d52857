/*
 * Robolectric tests of the use agreement that the main screen shows at the first launch: OK is
 * remembered across launches, cancel or disagree stop the work, and shared photos start the
 * processing service only once agreed. Dialogs are found as the latest one shown, so the shadow
 * dialog records are reset when a test must see only later ones. launchAndAgree() serves other
 * tests that need the main screen past the agreement.
 */
package fr.dalrano.pressiptc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static AlertDialog launchAndGetAgreement() {
		Robolectric.buildActivity(MainActivity.class).setup();
		// The agreement dialog is shown through the main looper, so it exists only after idling.
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Launches the main screen and taps OK on the use agreement, as a user does at the first launch. */
	static MainActivity launchAndAgree() {
		AlertDialog dialog = launchAndGetAgreement();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Later dialog look-ups see only the dialogs that come after the agreement.
		ShadowDialog.reset();
		ShadowAlertDialog.reset();
		// The owner activity is the launched main screen, which setup() returned but this helper
		// did not keep.
		return (MainActivity) dialog.getOwnerActivity();
	}

	@Test
	public void agreementShowsAtFirstLaunchAndIsRemembered() {
		AlertDialog dialog = launchAndGetAgreement();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// Clearing the records lets a null latest dialog prove that the second launch showed none.
		ShadowDialog.reset();
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowDialog.getLatestDialog());
		// The second launch keeps running and asks nothing, so the earlier OK was kept.
		assertFalse(again.isFinishing());
	}

	@Test
	public void sharedPhotosAreProcessedOnlyOnceAgreed() {
		Application app = RuntimeEnvironment.getApplication();
		Shooting shooting = new Shooting(app);
		shooting.loadById(1L);
		// The intent a share hands to the main screen: start the service, with settings row 1 and
		// one photo URI.
		Intent shared = new Intent(app, MainActivity.class)
				.putExtra("fr.dalrano.pressiptc.MainActivity.EXTRA_START_SERVICE", true)
				.putExtra("fr.dalrano.pressiptc.ShareActivity.EXTRA_SHOOTING", shooting)
				.putParcelableArrayListExtra("fr.dalrano.pressiptc.ShareActivity.EXTRA_URI_LIST", new ArrayList<Uri>(Arrays.asList(Uri.parse("file:///sdcard/a.jpg"))));
		// Cancel, then OK at the next share
		for (int button : new int[] { DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE }) {
			Robolectric.buildActivity(MainActivity.class, shared).setup();
			shadowOf(Looper.getMainLooper()).idle();
			// While the agreement waits for an answer, no service is started.
			assertNull(shadowOf(app).getNextStartedService());
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Only the launch answered with OK starts the service, once, with the one shared URI; the
		// cancelled launch starts none.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(1, service.getParcelableArrayListExtra(ProcessingService.URI_LIST).size());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void disagreeClosesTheApp() {
		AlertDialog dialog = launchAndGetAgreement();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Disagreeing finishes the main screen.
		assertTrue(dialog.getOwnerActivity().isFinishing());
	}

	@Test
	public void helpMenuOpensTheTopOfTheHelpPage() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(activity).clickMenuItem(R.id.action_help);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), started.getComponent().getClassName());
		// With no FROM_ACTIVITY extra, the help screen has no calling screen to jump to.
		assertFalse(started.hasExtra("fr.dalrano.pressiptc.HelpActivity.FROM_ACTIVITY"));
	}
}
