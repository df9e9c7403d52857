/*
 * Robolectric tests of the FTP screens: the FTPManagementActivity server list reached from the
 * main screen, the FTPServerActivity form with its connection test against LoopbackFtp, list
 * sorting, and deletion. Lists load in the background, so each check waits through await, which
 * keeps idling the main looper. Servers are stored with FTPServer.save and read back with
 * FTPServer.listServers, so a step's result can be checked outside the screens. The helpers find
 * views by their text, by id, or by position in the button row.
 */
package fr.dalrano.pressiptc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FtpScreensTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Runs the main looper until the background work has delivered. */
	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private static Context context() {
		// Every test uses the Robolectric application as its context, so servers and settings
		// saved in one step are seen by the screens in the next.
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Stores a server with a name, a host and the root path. The assertion treats a save result
	 * above zero as success, and the new id is returned so a test can point settings at it.
	 */
	private static long saved(String name, String host) throws InterruptedException {
		FTPServer server = new FTPServer(context());
		server.setName(name);
		server.setData("host", host);
		server.setData("path", "/");
		assertTrue(server.save() > 0);
		// Keeps the creation times of successive servers apart, so the newest-first order in
		// listSortsByNameOrByNewest is defined.
		Thread.sleep(5); // distinct creation times
		return server.getId();
	}

	/** The management screen, opened from the main screen's "FTP servers" button. */
	private static ActivityController<FTPManagementActivity> openList() {
		MainActivity main = MainActivityTest.launchAndAgree();
		clickText((ViewGroup) main.findViewById(android.R.id.content), main.getString(R.string.main_ftp_servers));
		// The click only records the started intent. Building the list activity from that intent
		// also checks which class the main screen's button targets.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(FTPManagementActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(FTPManagementActivity.class, intent).setup();
	}

	/**
	 * Searches the view tree depth-first and clicks a TextView whose text matches exactly. Buttons
	 * qualify because they extend TextView.
	 */
	private static void clickText(ViewGroup group, String text) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) {
				child.performClick();
				return;
			}
			if (child instanceof ViewGroup)
				clickText((ViewGroup) child, text);
		}
	}

	/**
	 * Reads names from the adapter, so rows need not be laid out. An empty adapter gives an empty
	 * string, which awaitNames(list, "") relies on after a deletion.
	 */
	private static String names(ListView list) {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.append(((FTPServer) list.getAdapter().getItem(i)).getName()).append(' ');
		return names.toString().trim();
	}

	private static void awaitNames(ListView list, String expected) throws InterruptedException {
		await(() -> expected.equals(names(list)));
	}

	private static FTPServerActivity openForm(Intent intent) {
		return Robolectric.buildActivity(FTPServerActivity.class, intent).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Test is the first button of the button row, save the second. */
	private static void press(Activity a, int index) {
		((LinearLayout) a.findViewById(R.id.ftpServerBtnCtnr)).getChildAt(index).performClick();
	}

	/**
	 * Reads the text from the toast's custom view, found by R.id.toastText, rather than from
	 * ShadowToast's plain text.
	 */
	private static String toastText() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastText)).getText().toString();
	}

	@Test
	public void serverMadeInTheFormIsListedAndKeepsItsEdit() throws Exception {
		ActivityController<FTPManagementActivity> screen = openList();
		FTPManagementActivity list = screen.get();
		ListView listView = list.getListView();
		// The hidden progress view marks the end of the background load; only after that does the
		// empty-list message mean something.
		await(() -> list.findViewById(R.id.ftpListLoadProgress).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, list.findViewById(R.id.ftpEmptyList).getVisibility());

		clickText((ViewGroup) list.findViewById(android.R.id.content), list.getString(R.string.ftp_add_server));
		FTPServerActivity form = openForm(shadowOf(list).getNextStartedActivity());
		// A new server starts without the user fields. Clicking the anonymous box shows them, and
		// the reopened server later shows the box unticked.
		assertEquals(View.GONE, form.findViewById(R.id.ftpUserCtnr).getVisibility());
		form.findViewById(R.id.ftpAnonymousCheckbox).performClick();
		assertEquals(View.VISIBLE, form.findViewById(R.id.ftpUserCtnr).getVisibility());
		type(form, R.id.ftpNameInput, "Agency");
		type(form, R.id.ftpHostInput, "ftp.example.org");
		type(form, R.id.ftpPathInput, "/in");
		type(form, R.id.ftpUserInput, "photo");
		type(form, R.id.ftpPwdInput, "secret");
		// Index 1 is the save button.
		press(form, 1);
		assertEquals(form.getString(R.string.ftp_server_has_been_saved), toastText());

		// back on the list, which reloads on resume
		screen.pause().resume();
		awaitNames(listView, "Agency");
		// The server count is shown in brackets.
		assertEquals("[1]", ((TextView) list.findViewById(R.id.ftp_count)).getText().toString());
		assertEquals(View.GONE, list.findViewById(R.id.ftpEmptyList).getVisibility());

		// Builds a fresh row from the adapter so its edit button can be clicked without a layout
		// pass.
		View row = listView.getAdapter().getView(0, null, listView);
		assertEquals("Agency", ((TextView) row.findViewById(R.id.ftpLabel)).getText().toString());
		row.findViewById(R.id.ftpEditBtn).performClick();
		ActivityController<FTPServerActivity> editing = Robolectric.buildActivity(FTPServerActivity.class, shadowOf(list).getNextStartedActivity()).setup();
		FTPServerActivity edit = editing.get();
		assertFalse(((CheckBox) edit.findViewById(R.id.ftpAnonymousCheckbox)).isChecked());
		assertEquals("photo", ((EditText) edit.findViewById(R.id.ftpUserInput)).getText().toString());
		type(edit, R.id.ftpHostInput, "ftp2.example.org");
		// back from the help screen, and turned: the edit is still in the form
		shadowOf(edit).clickMenuItem(R.id.action_server_help);
		// After recreate the controller holds a new activity, so the form must be fetched again
		// before reading the host field.
		editing.pause().resume().recreate();
		edit = editing.get();
		assertEquals("ftp2.example.org", ((EditText) edit.findViewById(R.id.ftpHostInput)).getText().toString());
		press(edit, 1);

		// One stored server shows the edit updated the existing record instead of adding one. The
		// unchanged password is kept alongside the new host.
		List<FTPServer> servers = FTPServer.listServers(context(), "name", "ASC");
		assertEquals(1, servers.size());
		assertEquals("ftp2.example.org", servers.get(0).getData("host"));
		assertEquals("secret", servers.get(0).getData("password"));
	}

	@Test
	public void emptyRequiredFieldsRefuseTheSave() {
		// An intent without extras opens the form for a new server.
		FTPServerActivity form = openForm(new Intent(context(), FTPServerActivity.class));
		form.findViewById(R.id.ftpAnonymousCheckbox).performClick();
		type(form, R.id.ftpNameInput, "Agency");
		type(form, R.id.ftpPathInput, "/in");
		// Save with host, user and password empty, after the anonymous box was cleared.
		press(form, 1);

		String message = ShadowToast.getTextOfLatestToast();
		// The toast starts with the fill-in prompt and ends with the missing fields' labels, each
		// on its own line, in the order host, user, password.
		assertTrue(message.startsWith(form.getString(R.string.please_fill_required_fields)));
		assertTrue(message.endsWith("\n" + form.getString(R.string.ftp_host) + "\n" + form.getString(R.string.ftp_user)
				+ "\n" + form.getString(R.string.ftp_pwd)));
		assertEquals(0, FTPServer.listServers(context(), "name", "ASC").size());
	}

	@Test
	public void connectionTestShowsConnectLoginAndFolderResults() throws Exception {
		// The server's home has an "in" folder, so "/in" succeeds and "/missing" does not.
		File home = tmp.newFolder("home");
		new File(home, "in").mkdir();
		LoopbackFtp ftp = new LoopbackFtp(home, "secret");
		try {
			FTPServerActivity form = openForm(new Intent(context(), FTPServerActivity.class));
			form.findViewById(R.id.ftpAnonymousCheckbox).performClick();
			type(form, R.id.ftpHostInput, "127.0.0.1");
			type(form, R.id.ftpPortInput, "" + ftp.port);
			type(form, R.id.ftpUserInput, "photo");
			type(form, R.id.ftpPwdInput, "secret");
			// Connection and login succeed in both rounds; only the folder message differs.
			String[] expected = {
					form.getString(R.string.ftp_connection_succeed) + form.getString(R.string.ftp_login_succeed) + form.getString(R.string.ftp_path_succeed),
					form.getString(R.string.ftp_connection_succeed) + form.getString(R.string.ftp_login_succeed) + form.getString(R.string.ftp_path_failed) };
			String[] paths = { "/in", "/missing" };
			for (int i = 0; i < 2; i++) {
				type(form, R.id.ftpPathInput, paths[i]);
				// Index 0 is the test button.
				press(form, 0);
				shadowOf(Looper.getMainLooper()).idle();
				AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
				View ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
				LinearLayout lines = (LinearLayout) dialog.findViewById(R.id.ftpTestMessage);
				// The dialog's OK button is enabled only when the test has finished, so waiting on
				// it waits for every result line.
				await(() -> ok.isEnabled());
				StringBuilder shown = new StringBuilder();
				for (int l = 0; l < lines.getChildCount(); l++)
					shown.append(((TextView) lines.getChildAt(l)).getText());
				assertEquals(expected[i], shown.toString());
				assertEquals(View.GONE, dialog.findViewById(R.id.ftpTestProgressBar).getVisibility());
				// Closes this round's dialog so the next round's getLatestDialog returns the new
				// one.
				ok.performClick();
			}
		} finally {
			// Stopped in finally so a failed assertion does not leave the loopback server running.
			ftp.server.stop();
		}
	}

	@Test
	public void listSortsByNameOrByNewest() throws Exception {
		// Alpha is saved before Beta, so by name the order is "Alpha Beta" and by newest it is
		// "Beta Alpha".
		saved("Alpha", "a.example.org");
		saved("Beta", "b.example.org");
		FTPManagementActivity list = openList().get();
		awaitNames(list.getListView(), "Alpha Beta");

		shadowOf(list).clickMenuItem(R.id.action_order_by);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Choosing order option 1 and confirming reloads the list newest first. The choice is
		// stored under FTPManagementActivityOrder with the value 1.
		dialog.getListView().performItemClick(null, 1, 1);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitNames(list.getListView(), "Beta Alpha");
		assertEquals(list.getString(R.string.order_by_set), toastText());
		assertEquals(1, list.getSharedPreferences("fr.dalrano.pressiptc.Preferences", 0).getInt("FTPManagementActivityOrder", -1));
	}

	@Test
	public void deleteAfterConfirmationClearsTheDefaultSettings() throws Exception {
		// Pointing the settings with id 1 at this server lets the test check that deleting it
		// resets the settings.
		long id = saved("Agency", "ftp.example.org");
		Shooting settings = new Shooting(context());
		assertTrue(settings.loadById(1L));
		settings.setFtpServerId(id);
		settings.save();

		FTPManagementActivity list = openList().get();
		ListView listView = list.getListView();
		awaitNames(listView, "Agency");
		listView.getAdapter().getView(0, null, listView).findViewById(R.id.ftpDeleteBtn).performClick();
		// The confirmation dialog appears only after background work, so the test waits for it.
		await(() -> ShadowDialog.getLatestDialog() != null);
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		// The message names the server and adds a line warning that the settings will be updated.
		assertEquals("Agency " + list.getString(R.string.will_be_deleted) + "\n" + list.getString(R.string.delete_ftpserver_update_settings),
				shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		awaitNames(listView, "");
		await(() -> list.getString(R.string.settings_updated).equals(toastText()));
		Shooting reloaded = new Shooting(context());
		assertTrue(reloaded.loadById(1L));
		// After deletion the settings hold -1 as the server id, and a toast reports the update.
		assertEquals(-1, reloaded.getFtpServerId());
	}
}
