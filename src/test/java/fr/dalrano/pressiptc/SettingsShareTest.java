/*
 * Drives SettingsActivity and ShareActivity through their views, chooser dialogs and activity
 * results, as the user would, starting from the main screen opened before each test. The first
 * test changes each setting, closes the screen and reopens it, so values are read back only from
 * what was saved on change. The share tests receive a list of photos, press Share, check the
 * settings check dialog, and follow the intent to MainActivity, which must start ProcessingService
 * with those photos and the share settings. The last test shows a running service leading to the
 * main screen without starting processing. Small helpers click views by text or id and run the
 * main looper after each action.
 */
package fr.dalrano.pressiptc;

import static fr.dalrano.pressiptc.FtpScreensTest.await;
import static fr.dalrano.pressiptc.ProcessingTest.headline;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsShareTest {

	/**
	 * Extra key for the IPTC set that is sent to IptcSelectActivity and returned by it.
	 */
	private static final String SELECT_SET = "fr.dalrano.pressiptc.IptcSelectActivity.IPTC_SET";

	/**
	 * Opened with the agreement accepted before each test; the settings screen is reached through
	 * it.
	 */
	private MainActivity main;

	@Before
	public void openMain() {
		main = MainActivityTest.launchAndAgree();
	}

	private static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * FIND_VIEWS_WITH_TEXT also matches views whose text only contains the string, ignoring case,
	 * so only exact matches are clicked; each exact match gets a click, and the looper then runs.
	 */
	private static void click(Activity a, int textId) {
		ArrayList<View> views = new ArrayList<View>();
		a.getWindow().getDecorView().findViewsWithText(views, a.getString(textId), View.FIND_VIEWS_WITH_TEXT);
		for (View view : views)
			if (((TextView) view).getText().toString().equals(a.getString(textId)))
				view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void clickId(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean checked(Activity a, int id) {
		return ((CheckBox) a.findViewById(id)).isChecked();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Only VISIBLE counts; INVISIBLE and GONE both count as hidden.
	 */
	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Types a value into the GPS value dialog opened by the block and presses OK. */
	private static void editValue(Activity a, int blockId, String value) {
		clickId(a, blockId);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.dialogSettingsValue)).setText(value);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * In a chooser dialog: checks that "none" comes first and that the current choice is checked,
	 * then picks the one row after "none" and presses OK.
	 */
	private static void choose(int current) throws InterruptedException {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView rows = dialog.getListView();
		// The rows load in the background: "none" plus the one record saved by the test.
		await(() -> rows.getAdapter().getCount() == 2);
		ArrayList<View> none = new ArrayList<View>();
		// The first row's view must hold the "none" text exactly once.
		rows.getAdapter().getView(0, null, rows).findViewsWithText(none, context().getString(R.string.none), View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, none.size());
		assertEquals(current, rows.getCheckedItemPosition());
		// Selects row 1, the single saved record.
		rows.performItemClick(null, 1, 1);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String headlineOf(IptcSet set) {
		// The key must be present; a missing key gives index -1, and get then throws.
		return ((IptcDatum) set.getDatums().get(set.indexOfKey(new IptcKey(2, 105)))).getDisplayValue();
	}

	/** The settings screen, opened from the main screen's Settings button. */
	private ActivityController<SettingsActivity> openSettings() {
		click(main, R.string.main_settings);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(SettingsActivity.class, intent).setup();
	}

	private static Intent started(Activity a, Class<?> expected) {
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void settingsSavedOnChangeAreReadBackOnReopening() throws Exception {
		// One FTP server and one template are saved first, so each chooser lists exactly one row
		// after "none".
		FTPServer server = new FTPServer(context());
		server.setName("Agency FTP");
		server.setData("host", "ftp.example.org");
		server.setData("path", "/");
		assertTrue(server.save() > 0);
		IptcSetTemplate template = new IptcSetTemplate(context(), "Agency");
		template.setIptcSet(headline("From template"));
		assertTrue(template.save() > 0);

		ActivityController<SettingsActivity> screen = openSettings();
		SettingsActivity settings = screen.get();
		// Both blocks stay hidden until their checkbox is turned on.
		assertFalse(shown(settings, R.id.imgNameBlock));
		assertFalse(shown(settings, R.id.chooseTemplateBlock));

		clickId(settings, R.id.imgDirInput);
		Intent chooser = started(settings, FileChooserActivity.class);
		// The file chooser is opened in directory-only mode; the test then returns a path as the
		// chooser would.
		assertTrue(chooser.getBooleanExtra("selectOnlyDir", false));
		shadowOf(settings).receiveResult(chooser, Activity.RESULT_OK,
				new Intent().putExtra("fr.dalrano.pressiptc.FileChooserActivity.FILE_PATH", "/sdcard/DCIM"));

		clickId(settings, R.id.imgNameReplaceCheckbox);
		assertTrue(shown(settings, R.id.imgNameBlock));
		((EditText) settings.findViewById(R.id.imgReplacementName)).setText("news");
		// The preview joins the typed name to the first counter value.
		assertEquals("Ex. : news_00001.jpg", text(settings, R.id.imgNamePreview));
		// Runs any task that typing posted with a delay of up to 650 ms before the next clicks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(650));

		clickId(settings, R.id.writeIptcCheckbox);
		click(settings, R.string.settings_set_iptc);
		Intent select = started(settings, IptcSelectActivity.class);
		// The select activity returns a set with headline Own, which the screen keeps.
		shadowOf(settings).receiveResult(select, Activity.RESULT_OK, new Intent().putExtra(SELECT_SET, headline("Own")));

		clickId(settings, R.id.ftpSendCheckbox);
		assertTrue(shown(settings, R.id.ftpParamBlock));
		click(settings, R.string.settings_choose_ftp_server);
		// 0: no server was chosen yet, so "none" is checked; the saved server is then picked.
		choose(0);
		assertEquals("Agency FTP", text(settings, R.id.ftpServerName));

		clickId(settings, R.id.deleteTranferredCheckbox);
		assertTrue(shown(settings, R.id.keepThumbnailsCtnr));
		clickId(settings, R.id.keepThumbnailsCheckbox);
		// No explicit save follows these changes; the reopened screen must show every one of them.
		clickId(settings, R.id.accessPointCheckbox);

		clickId(settings, R.id.addGPSLocationCheckbox);
		assertTrue(shown(settings, R.id.gpsParamBlock));
		clickId(settings, R.id.gpsDontWait);
		editValue(settings, R.id.gpsUpdatesToWaitBlock, "5");
		editValue(settings, R.id.gpsUpdatesIntervalBlock, "30");
		// an empty value is refused
		editValue(settings, R.id.gpsUpdatesIntervalBlock, "");
		assertEquals("30", text(settings, R.id.gpsUpdateInterval));
		// The screen is closed fully, so the reopened one reads every value from storage.
		screen.pause().stop().destroy();

		screen = openSettings();
		settings = screen.get();
		assertEquals("/sdcard/DCIM", text(settings, R.id.imgDirInput));
		assertTrue(checked(settings, R.id.imgNameReplaceCheckbox));
		assertEquals("news", text(settings, R.id.imgReplacementName));
		assertTrue(checked(settings, R.id.writeIptcCheckbox));
		assertTrue(checked(settings, R.id.ftpSendCheckbox));
		assertEquals("Agency FTP", text(settings, R.id.ftpServerName));
		click(settings, R.string.settings_choose_ftp_server);
		// The saved server must be checked at row 1, and picking it again keeps it.
		choose(1);
		assertTrue(checked(settings, R.id.deleteTranferredCheckbox));
		assertTrue(checked(settings, R.id.keepThumbnailsCheckbox));
		assertTrue(checked(settings, R.id.accessPointCheckbox));
		assertTrue(checked(settings, R.id.addGPSLocationCheckbox));
		assertTrue(checked(settings, R.id.gpsDontWait));
		assertEquals("5", text(settings, R.id.gpsUpdatesToWait));
		assertEquals("30", text(settings, R.id.gpsUpdateInterval));
		click(settings, R.string.settings_set_iptc);
		// IptcSelectActivity receives the saved set, with headline Own.
		assertEquals("Own", headlineOf(started(settings, IptcSelectActivity.class).getParcelableExtra(SELECT_SET)));

		// a template replaces the set, and the IPTC values are then filled from it
		clickId(settings, R.id.useTemplateCheckbox);
		assertTrue(shown(settings, R.id.chooseTemplateBlock));
		click(settings, R.string.settings_choose_template);
		// 0: no template yet; the saved template is picked.
		choose(0);
		screen.pause().stop().destroy();

		settings = openSettings().get();
		assertTrue(checked(settings, R.id.useTemplateCheckbox));
		assertTrue(shown(settings, R.id.chooseTemplateBlock));
		assertEquals("Agency", text(settings, R.id.templateName));
		click(settings, R.string.settings_set_iptc);
		// With a template in use, the same button opens IptcFillActivity with the template's
		// values instead of IptcSelectActivity.
		Intent fill = started(settings, IptcFillActivity.class);
		assertEquals("From template", headlineOf(fill.getParcelableExtra("fr.dalrano.pressiptc.IptcFillActivity.IPTC_SET")));
		click(settings, R.string.settings_choose_template);
		// The template stays chosen at row 1 after reopening.
		choose(1);
	}

	private static ShareActivity share(ArrayList<Uri> photos) throws InterruptedException {
		// The intent the system sends when several JPEG photos are shared to the app.
		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/jpeg")
				.putParcelableArrayListExtra(Intent.EXTRA_STREAM, photos);
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
		// The settings are shown only once the screen has finished loading, with its progress bar
		// hidden.
		await(() -> shown(share, R.id.shareScrollViewCtnr));
		assertFalse(shown(share, R.id.shareProgBarCtnr));
		return share;
	}

	/** Presses Share and waits for the settings check to end. */
	private static AlertDialog pressShare(ShareActivity share) throws InterruptedException {
		click(share, R.string.share);
		AlertDialog check = (AlertDialog) ShadowDialog.getLatestDialog();
		// The check is over when OK is enabled, which means warnings are shown, or when the dialog
		// is gone, which means there was nothing to warn about.
		await(() -> check.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled() || !check.isShowing());
		return check;
	}

	@Test
	public void sharedPhotosAreCheckedThenProcessedThroughTheMainScreen() throws Exception {
		ArrayList<Uri> photos = new ArrayList<Uri>();
		photos.add(Uri.parse("file:///sdcard/DCIM/a.jpg"));
		photos.add(Uri.parse("file:///sdcard/DCIM/b.jpg"));
		ShareActivity share = share(photos);
		assertFalse(shown(share, R.id.imgNameBlock));
		assertFalse(checked(share, R.id.ftpSendCheckbox));

		// FTP on without a server: the check warns and nothing starts
		clickId(share, R.id.ftpSendCheckbox);
		AlertDialog check = pressShare(share);
		assertTrue(check.isShowing());
		// The warning text is the first child of the message container.
		String warnings = ((TextView) ((ViewGroup) check.findViewById(R.id.settingsCheckMessage)).getChildAt(0)).getText().toString();
		assertTrue(warnings, warnings.contains(share.getString(R.string.no_ftp_server_selected)));
		check.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// null: closing the warning started no activity.
		assertEquals(null, shadowOf(share).getNextStartedActivity());

		// FTP is turned off again, so that only IPTC writing is on.
		clickId(share, R.id.ftpSendCheckbox);
		clickId(share, R.id.writeIptcCheckbox);
		click(share, R.string.settings_set_iptc);
		Intent select = started(share, IptcSelectActivity.class);
		shadowOf(share).receiveResult(select, Activity.RESULT_OK, new Intent().putExtra(SELECT_SET, headline("Shared")));
		check = pressShare(share);
		assertFalse(check.isShowing());

		// the main screen starts processing of exactly those photos with the share settings
		Intent toMain = started(share, MainActivity.class);
		// Building the main screen from the share intent starts the service at once.
		Robolectric.buildActivity(MainActivity.class, toMain).setup();
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(ProcessingService.class.getName(), service.getComponent().getClassName());
		// The service receives exactly the shared URIs, in order.
		assertEquals(photos, service.getParcelableArrayListExtra(ProcessingService.URI_LIST));
		Shooting settings = service.getParcelableExtra(ProcessingService.SHOOTING);
		assertTrue(settings.isWriteIptc());
		// The settings are those last set on the share screen, with FTP off.
		assertFalse(settings.isSendToFtp());
		assertEquals("Shared", headlineOf(settings.getIptcSet()));

		// the share settings were saved
		share = share(photos);
		assertTrue(checked(share, R.id.writeIptcCheckbox));
		assertFalse(checked(share, R.id.ftpSendCheckbox));
	}

	@Test
	public void shareWhileProcessingOffersTheMainScreen() throws Exception {
		// Registers ProcessingService as running in the shadow ActivityManager, so the share
		// screen sees processing under way.
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(context(), ProcessingService.class);
		shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(running));
		ArrayList<Uri> photos = new ArrayList<Uri>();
		photos.add(Uri.parse("file:///sdcard/DCIM/a.jpg"));
		ShareActivity share = share(photos);

		click(share, R.string.share);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(share.getString(R.string.msg_app_already_processing), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The main screen is opened without the start-service extra, so no new processing starts.
		assertFalse(started(share, MainActivity.class).hasExtra("fr.dalrano.pressiptc.MainActivity.EXTRA_START_SERVICE"));
	}
}
