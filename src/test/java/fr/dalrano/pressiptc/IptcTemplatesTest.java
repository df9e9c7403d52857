/*
 * Robolectric tests of the templates list screen. Templates are saved straight to storage, then
 * the screen is opened from the main screen's button and read back as a '|'-joined list of names
 * while the tests sort, copy and delete through the menu and the row buttons. The static helpers
 * idle(), dialog() and template() are shared with the selection tests.
 */
package fr.dalrano.pressiptc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The templates management screen (list, sort, copy, delete).
 */
@RunWith(RobolectricTestRunner.class)
public class IptcTemplatesTest {

	/**
	 * The list screen under test, replaced on each openFromMain().
	 */
	private IptcManagementActivity activity;

	@Before
	public void runTasksInline() {
		// Same inline AsyncTask executor as in the selection tests, so template loads and saves
		// run inside the calls that start them.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	static void idle() {
		// Runs every task queued on the paused main looper; dialogs, list refreshes and posted
		// results appear only after this.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static AlertDialog dialog() {
		// Idles first so that a dialog shown by posted work exists; if no new dialog was shown,
		// the latest earlier one is returned.
		idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static IptcSetTemplate template(Activity context, String name) {
		// Saved with an empty set, which is enough for the list, copy and delete screens; the test
		// fails unless save() returns more than zero.
		IptcSetTemplate template = new IptcSetTemplate(context, name);
		template.setIptcSet(new IptcSet());
		assertTrue(template.save() > 0);
		return template;
	}

	/** Opens the templates screen from the main screen's Templates button. */
	private void openFromMain() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.mainTemplatesBtn).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		// Checks the button's target, then builds the screen from that same intent; the idle lets
		// the template list load.
		assertEquals(IptcManagementActivity.class.getName(), started.getComponent().getClassName());
		activity = Robolectric.buildActivity(IptcManagementActivity.class, started).setup().get();
		idle();
	}

	private String names() {
		ListView list = activity.getListView();
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++)
			names.append(((IptcSetTemplate) list.getItemAtPosition(i)).getName()).append('|');
		// Each name ends with '|', so an empty list gives "" and two templates give "Alpha|Beta|".
		return names.toString();
	}

	/** The row view of the template named name. */
	private View row(String name) {
		// Returns a fresh row view, whose buttons act on that template; an unlisted name fails the
		// test.
		ListView list = activity.getListView();
		for (int i = 0; i < list.getCount(); i++)
			if (((IptcSetTemplate) list.getItemAtPosition(i)).getName().equals(name))
				return list.getAdapter().getView(i, null, list);
		throw new AssertionError(name + " not listed");
	}

	private void order(int which) {
		// The order menu item opens a single-choice dialog; which is the item index, 0 for by name
		// and 1 for by date with the newest first, as these tests show.
		shadowOf(activity).clickMenuItem(R.id.action_order_by);
		AlertDialog dialog = dialog();
		dialog.getListView().performItemClick(null, which, which);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void listsAndSortsByNameAndByDate() throws Exception {
		Activity context = Robolectric.buildActivity(Activity.class).get();
		template(context, "Alpha");
		// The 5 ms gap gives Beta a later creation time than Alpha, so the date order is not a
		// tie.
		Thread.sleep(5);
		template(context, "Beta");
		openFromMain();
		assertEquals("Alpha|Beta|", names());
		// The count label shows the number of templates in brackets.
		assertEquals("[2]", ((TextView) activity.findViewById(R.id.template_count)).getText().toString());
		order(1);
		assertEquals("Beta|Alpha|", names());
		order(0);
		assertEquals("Alpha|Beta|", names());
		// The order is kept for the next opening
		order(1);
		openFromMain();
		assertEquals("Beta|Alpha|", names());
	}

	@Test
	public void copyAppearsInTheList() {
		template(Robolectric.buildActivity(Activity.class).get(), "News");
		openFromMain();
		// Copy proposes "Copy of " plus the source name, and the name sort then lists the copy
		// first.
		row("News").findViewById(R.id.iptctemplateCopyBtn).performClick();
		AlertDialog dialog = dialog();
		assertEquals("Copy of News", ((TextView) dialog.findViewById(R.id.dialogSaveTemplateName)).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Copy of News|News|", names());
	}

	@Test
	public void deleteAfterConfirmationClearsTheDefaultSettings() {
		Activity context = Robolectric.buildActivity(Activity.class).get();
		IptcSetTemplate kept = template(context, "Kept");
		IptcSetTemplate used = template(context, "Used");
		Shooting settings = new Shooting(context);
		assertTrue(settings.loadById(1L));
		settings.setTemplateId(used.getId());
		settings.save();
		openFromMain();

		row("Used").findViewById(R.id.iptctemplateDeleteBtn).performClick();
		AlertDialog confirm = dialog();
		// Because settings 1 use this template, the confirmation warns that they will be updated.
		assertTrue(shadowOf(confirm).getMessage().toString().contains(
				context.getString(R.string.delete_template_update_settings)));
		// No: nothing is deleted
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("Kept|Used|", names());

		row("Used").findViewById(R.id.iptctemplateDeleteBtn).performClick();
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Kept|", names());
		// After OK the template is gone from storage, and the settings that used it drop to
		// template id -1.
		assertFalse(new IptcSetTemplate(context).loadById(used.getId()));
		settings = new Shooting(context);
		settings.loadById(1L);
		assertEquals(-1L, settings.getTemplateId());

		// A template no settings use is deleted without touching them
		settings.setTemplateId(kept.getId() + 100);
		settings.save();
		row("Kept").findViewById(R.id.iptctemplateDeleteBtn).performClick();
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("", names());
		settings.loadById(1L);
		assertEquals(kept.getId() + 100, settings.getTemplateId());
	}
}
