/*
 * Robolectric tests of the IPTC key selection screen and the fill screen, driven as a user would
 * drive them: open the screen through the intent another screen starts, tick keys and type values
 * through the value dialog, then save and read back what was stored or returned. The helpers find
 * a key's child in a group of the expandable list by linear search, build a fresh row view to
 * click on, and type into the latest value dialog. Background tasks run inline, but dialogs and
 * posted results appear only after the main looper is idled, so most clicks are followed by
 * idle().
 */
package fr.dalrano.pressiptc;

import static fr.dalrano.pressiptc.IptcTemplatesTest.dialog;
import static fr.dalrano.pressiptc.IptcTemplatesTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The IPTC selection screen (new and edited templates, import from a photo) and the fill screen.
 */
@RunWith(RobolectricTestRunner.class)
public class IptcSelectTest {

	/**
	 * Holds the JPEG files written for the import test; JUnit removes the folder after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The selection screen under test; a test reassigns it when it opens a second screen.
	 */
	private IptcSelectActivity activity;

	@Before
	public void runTasksInline() {
		// Runs AsyncTask work synchronously on the calling thread, so saves and loads finish
		// inside the click; what they post back to the main looper still waits for idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** Opens the selection screen from the templates screen's new template button. */
	private void openNew() {
		// Opening through the templates screen's button uses the exact intent that screen builds,
		// so a change to its extras is caught here.
		IptcManagementActivity management = Robolectric.buildActivity(IptcManagementActivity.class).setup().get();
		management.findViewById(R.id.newTemplateBtn).performClick();
		Intent started = shadowOf(management).getNextStartedActivity();
		activity = Robolectric.buildActivity(IptcSelectActivity.class, started).setup().get();
	}

	@Test
	public void templateWithoutNameIsRefused() {
		openNew();
		activity.findViewById(R.id.saveAsTemplateBtn).performClick();
		AlertDialog dialog = dialog();
		EditText name = (EditText) dialog.findViewById(R.id.dialogSaveTemplateName);
		// The save button starts disabled and stays so for a name of spaces only; any non-blank
		// text enables it.
		assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
		name.setText("   ");
		assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
		name.setText("Sport");
		assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());

		// The name field of an edited template
		IptcSetTemplate template = IptcTemplatesTest.template(activity, "Sport");
		Intent edit = new Intent(activity, IptcSelectActivity.class)
				.putExtra("fr.dalrano.pressiptc.IptcManagementActivity.IPTC_TEMPLATE_ID", template.getId());
		activity = Robolectric.buildActivity(IptcSelectActivity.class, edit).setup().get();
		EditText field = (EditText) activity.findViewById(R.id.editTemplateName);
		assertEquals("Sport", field.getText().toString());
		field.setText(" ");
		assertFalse(activity.findViewById(R.id.saveTemplateBtn).isEnabled());
		field.setText("Sport 2");
		assertTrue(activity.findViewById(R.id.saveTemplateBtn).isEnabled());
	}
	/**
	 * Each child of the expandable list is an IptcDatum; its key carries the active and auto-fill
	 * flags that these tests check.
	 */
	private IptcSelectAdapter adapter() {
		return (IptcSelectAdapter) ((ExpandableListView) activity.findViewById(R.id.iptckeyslist)).getExpandableListAdapter();
	}

	/**
	 * Linear search of a group's children by key equality; an absent key fails the test with the
	 * key and group named, so a wrong group index shows plainly.
	 */
	private int child(int group, MetaDataKey key) {
		for (int c = 0; c < adapter().getChildrenCount(group); c++)
			if (((IptcDatum) adapter().getChild(group, c)).getKey().equals(key))
				return c;
		throw new AssertionError(key + " not in group " + group);
	}

	private IptcDatum datum(int group, MetaDataKey key) {
		return (IptcDatum) adapter().getChild(group, child(group, key));
	}

	private View row(int group, MetaDataKey key) {
		// Asks the adapter for a new child view each time, with no view to recycle, so after a
		// change a test fetches the row again instead of clicking an older view.
		return adapter().getChildView(group, child(group, key), false, null, (ViewGroup) activity.findViewById(R.id.iptckeyslist));
	}

	/** Types a value in the value dialog and confirms it. */
	static void enterValue(String value) {
		// dialog() idles first so the dialog opened by the last click exists; the idle after OK
		// lets work posted by the OK handler run before the caller checks.
		AlertDialog dialog = dialog();
		((EditText) dialog.findViewById(R.id.dialogIptcValue)).setText(value);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	static String value(IptcSet set, MetaDataKey key) {
		// Reads the datum at the position indexOfKey gives, or returns null when the set has no
		// such key; with repeated keys only that one datum is seen.
		int i = set.indexOfKey(key);
		return i < 0 ? null : ((IptcDatum) set.getDatums().get(i)).getDisplayValue();
	}

	/**
	 * These tests look up HEADLINE in group 1 and DC_TITLE in group 4.
	 */
	static final IptcKey HEADLINE = new IptcKey(2, 105);
	static final XmpKey DC_TITLE = new XmpKey("title", "dc", null);

	@Test
	public void templateMadeWithKeysOfTwoGroupsIsListed() {
		// Ticking the checkbox activates the key before its value dialog is opened from the same
		// row view.
		openNew();
		View headline = row(1, HEADLINE);
		((CheckBox) headline.findViewById(R.id.iptccheckbox)).performClick();
		headline.findViewById(R.id.iptcvalue).performClick();
		enterValue("Final score");
		((CheckBox) row(0, new IptcKey(1, 70)).findViewById(R.id.iptccheckbox)).performClick();
		// The related key of the Dublin Core group follows
		assertTrue(datum(4, DC_TITLE).getKey().getActive());
		// The title carries the value typed for HEADLINE, "Final score", without a dialog of its
		// own.
		assertEquals("Final score", datum(4, DC_TITLE).getDisplayValue());

		// Saving as a template asks for a name; "Match" is stored and a fresh templates screen
		// loads it back.
		activity.findViewById(R.id.saveAsTemplateBtn).performClick();
		AlertDialog dialog = dialog();
		((EditText) dialog.findViewById(R.id.dialogSaveTemplateName)).setText("Match");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		IptcManagementActivity management = Robolectric.buildActivity(IptcManagementActivity.class).setup().get();
		idle();
		ListView list = management.getListView();
		assertEquals(1, list.getCount());
		IptcSetTemplate template = (IptcSetTemplate) list.getItemAtPosition(0);
		assertEquals("Match", template.getName());
		IptcSet set = template.getIptcSet();
		assertEquals("Final score", value(set, HEADLINE));
		assertEquals("Final score", value(set, DC_TITLE));
		// A ticked key keeps a place in the set even without a typed value, while key (2, 120),
		// never ticked, has none.
		assertTrue(set.indexOfKey(new IptcKey(1, 70)) >= 0);
		assertEquals(-1, set.indexOfKey(new IptcKey(2, 120)));
		TextView count = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.iptctemplatekeycount);
		// The row's count text comes from the saved set's datum count, which here includes the
		// title copied from HEADLINE.
		assertEquals(set.getDatums().size() + " keys", count.getText().toString());
	}

	@Test
	public void okOnAnAutoFilledKeyLeftUnchangedKeepsItAutoFilled() {
		openNew();
		IptcKey dateSent = new IptcKey(1, 70);
		((CheckBox) row(0, dateSent).findViewById(R.id.iptccheckbox)).performClick();
		row(0, dateSent).findViewById(R.id.iptcvalue).performClick();
		// Flipping the auto switch and confirming sets the key's auto-fill flag.
		AlertDialog dialog = dialog();
		((Switch) dialog.findViewById(R.id.dialogIptcAutoSwitch)).performClick();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(datum(0, dateSent).getKey().getAutoFill());

		// Reopening the dialog and confirming without touching anything must leave the flag set.
		row(0, dateSent).findViewById(R.id.iptcvalue).performClick();
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(datum(0, dateSent).getKey().getAutoFill());
	}

	@Test
	public void editedTemplateKeepsTheChangeAndUpdatesTheSettingsUsingIt() {
		// The template holds HEADLINE = v1 and keywords = match, and settings row 1 points to it.
		Activity context = Robolectric.buildActivity(Activity.class).get();
		IptcSetTemplate template = new IptcSetTemplate(context, "Match");
		IptcSet set = new IptcSet();
		set.addValue(HEADLINE, new IptcValue("v1"));
		IptcKey keywords = new IptcKey(2, 25);
		set.addValue(keywords, new IptcValue("match"));
		template.setIptcSet(set);
		template.save();
		Shooting settings = new Shooting(context);
		settings.loadById(1L);
		settings.setTemplateId(template.getId());
		// the settings hold the keywords one by one, as a photo's import gives them
		IptcSet own = new IptcSet();
		own.addValue(HEADLINE, new IptcValue("v1"));
		// Appending straight to the datum list keeps both keyword datums, giving two entries for
		// one key.
		own.getDatums().add(new IptcDatum(keywords, new IptcValue("goal")));
		own.getDatums().add(new IptcDatum(keywords, new IptcValue("final")));
		settings.setIptcSet(own);
		settings.save();

		IptcManagementActivity management = Robolectric.buildActivity(IptcManagementActivity.class).setup().get();
		idle();
		ListView list = management.getListView();
		list.getAdapter().getView(0, null, list).findViewById(R.id.iptctemplateEditBtn).performClick();
		activity = Robolectric.buildActivity(IptcSelectActivity.class, shadowOf(management).getNextStartedActivity()).setup().get();
		assertEquals("v1", datum(1, HEADLINE).getDisplayValue());
		assertTrue(datum(1, HEADLINE).getKey().getActive());
		row(1, HEADLINE).findViewById(R.id.iptcvalue).performClick();
		enterValue("v2");
		activity.findViewById(R.id.saveTemplateBtn).performClick();
		// Saving a template that settings use offers to update them; OK applies the edited
		// template to those settings.
		AlertDialog offer = dialog();
		assertEquals(context.getString(R.string.template_change_update_settings), shadowOf(offer).getMessage().toString());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		IptcSetTemplate saved = new IptcSetTemplate(context);
		assertTrue(saved.loadById(template.getId()));
		assertEquals("Match", saved.getName());
		assertEquals("v2", value(saved.getIptcSet(), HEADLINE));
		// DC_TITLE was never in the template, yet the saved template carries it with v2, copied
		// from the edited HEADLINE.
		assertEquals("v2", value(saved.getIptcSet(), DC_TITLE));
		settings = new Shooting(context);
		settings.loadById(1L);
		assertEquals("v2", value(settings.getIptcSet(), HEADLINE));
		// The two keyword datums of the settings are replaced by the template's single one, so
		// exactly one remains, holding the template's value.
		int kept = 0;
		for (Object d : settings.getIptcSet().getDatums())
			kept += keywords.equals(((IptcDatum) d).getKey()) ? 1 : 0;
		assertEquals(1, kept);
		assertEquals("match", value(settings.getIptcSet(), keywords));
	}

	@Test
	public void valuesImportedFromAPhotoFillTheSelection() throws Exception {
		// Two blank 32 by 24 JPEGs; only photo gets IPTC values written, so bare covers the case
		// of a photo without them.
		File photo = tmp.newFile("photo.jpg");
		ImageIO.write(new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		File bare = tmp.newFile("bare.jpg");
		ImageIO.write(new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB), "jpg", bare);
		IptcSet written = new IptcSet();
		written.addValue(HEADLINE, new IptcValue("Imported"));
		written.addValue(new IptcKey(2, 120), new IptcValue("A caption"));
		ImageMetadata.writeIptc(photo, written, false);

		// Opened by the settings with their own set
		Activity settings = Robolectric.buildActivity(Activity.class).get();
		// An IPTC_SET extra opens the screen as the settings do, with a set to fill and return
		// instead of a template.
		Intent intent = new Intent(settings, IptcSelectActivity.class)
				.putExtra("fr.dalrano.pressiptc.IptcSelectActivity.IPTC_SET", new IptcSet());
		ActivityController<IptcSelectActivity> controller = Robolectric.buildActivity(IptcSelectActivity.class, intent).setup();
		activity = controller.get();

		activity.findViewById(R.id.importFromPhotoBtn).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// The import button starts the file chooser with image previews on; the test then feeds
		// the chooser's result back by hand.
		assertEquals(FileChooserActivity.class.getName(), chooser.getComponent().getClassName());
		assertTrue(chooser.getBooleanExtra("showImage", false));
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent()
				.putExtra("fr.dalrano.pressiptc.FileChooserActivity.FILE_PATH", bare.getPath()));
		// A photo without IPTC data shows a message and leaves the selection as it was.
		assertEquals(settings.getString(R.string.no_iptc_in_photo), shadowOf(dialog()).getMessage().toString());

		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent()
				.putExtra("fr.dalrano.pressiptc.FileChooserActivity.FILE_PATH", photo.getPath()));
		// Cycles the activity through pause and resume, as on a real return from the chooser,
		// before the list is read.
		controller.pause().resume();
		assertTrue(datum(1, HEADLINE).getKey().getActive());
		assertEquals("Imported", datum(1, HEADLINE).getDisplayValue());
		assertEquals("A caption", datum(1, new IptcKey(2, 120)).getDisplayValue());
		// Key (2, 110), absent from the photo, stays inactive; the import switches on only the
		// keys it found.
		assertFalse(datum(1, new IptcKey(2, 110)).getKey().getActive());

		activity.findViewById(R.id.okTemplateBtn).performClick();
		// In this mode the OK button finishes with RESULT_OK and returns the filled set under the
		// same IPTC_SET extra.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		IptcSet result = shadowOf(activity).getResultIntent().getParcelableExtra("fr.dalrano.pressiptc.IptcSelectActivity.IPTC_SET");
		assertEquals("Imported", value(result, HEADLINE));
		assertEquals("A caption", value(result, new IptcKey(2, 120)));
	}

	@Test
	public void fillScreenReturnsTheSetWithTheEditedValue() {
		IptcSet set = new IptcSet();
		set.addValue(new IptcKey(2, 120), new IptcValue("Caption"));
		set.addValue(HEADLINE, new IptcValue("Old"));
		set.addValue(DC_TITLE, new IptcValue("Old"));
		// The fill screen lists one row per datum of the given set, three here.
		Intent intent = new Intent(Robolectric.buildActivity(Activity.class).get(), IptcFillActivity.class)
				.putExtra("fr.dalrano.pressiptc.IptcFillActivity.IPTC_SET", set);
		IptcFillActivity fill = Robolectric.buildActivity(IptcFillActivity.class, intent).setup().get();
		ListView list = fill.getListView();
		assertEquals(3, list.getCount());
		// Row order is not assumed; the loop finds the HEADLINE row before clicking it, and the
		// click opens the value dialog.
		int position = 0;
		while (!((IptcDatum) list.getItemAtPosition(position)).getKey().equals(HEADLINE))
			position++;
		list.performItemClick(null, position, position);
		enterValue("New");
		fill.findViewById(R.id.fillIptcBtn).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(fill).getResultCode());
		IptcSet result = shadowOf(fill).getResultIntent().getParcelableExtra("fr.dalrano.pressiptc.IptcFillActivity.IPTC_SET");
		assertEquals("New", value(result, HEADLINE));
		// The edit reaches DC_TITLE too, while the untouched key keeps its value.
		assertEquals("New", value(result, DC_TITLE));
		assertEquals("Caption", value(result, new IptcKey(2, 120)));
	}
}
