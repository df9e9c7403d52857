/*
 * Robolectric tests of FileChooserActivity over a fresh temporary folder tree. Before each test,
 * makeTree builds two folders whose names differ in letter case, a text file and a dot-named
 * folder. The open helper starts the chooser the way the settings screen does. Other helpers read
 * the list rows and the path label. One test walks down and back up, then picks a folder and
 * checks the result intent. The other creates a folder through the new-folder dialog.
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
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FileChooserTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Rebuilt under the TemporaryFolder for each test, so no test sees another's files.
	 */
	private File root;

	private FileChooserActivity activity;

	@Before
	public void makeTree() throws Exception {
		root = tmp.newFolder("photos");
		new File(root, "Beta").mkdir();
		new File(root, "alpha").mkdir();
		new File(root, "notes.txt").createNewFile();
		// Never expected in any listing below, so hidden entries must stay out of the list.
		new File(root, ".hidden").mkdir();
	}

	/** Opens the chooser as the settings screen does. */
	private void open(String dir) {
		// The three extras set the start folder, allow only folders to be picked, and show the
		// new-folder button that the second test needs.
		Intent intent = new Intent(Robolectric.buildActivity(Activity.class).get(), FileChooserActivity.class)
				.putExtra("currentDirectory", dir).putExtra("selectOnlyDir", true).putExtra("allowDirCreation", true);
		// setup runs create, start and resume, so the list is filled before any assertion reads
		// it.
		activity = Robolectric.buildActivity(FileChooserActivity.class, intent).setup().get();
	}

	private ListView list() {
		return (ListView) activity.findViewById(android.R.id.list);
	}

	private String path() {
		return ((TextView) activity.findViewById(R.id.fileChoosePath)).getText().toString();
	}

	/**
	 * Finds the row by name rather than position, so the tests do not depend on the chooser's
	 * sort. A name that is not listed fails the test with that name.
	 */
	private void clickRow(String name) {
		ListView list = list();
		for (int i = 0; i < list.getCount(); i++)
			if (((File) list.getItemAtPosition(i)).getName().equals(name)) {
				list.performItemClick(null, i, i);
				return;
			}
		throw new AssertionError(name + " not listed");
	}

	/**
	 * Joins the row names in list order with single spaces; an empty list gives an empty string.
	 */
	private String names() {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list().getCount(); i++)
			names.append(((File) list().getItemAtPosition(i)).getName()).append(' ');
		return names.toString().trim();
	}

	@Test
	public void returnsTheChosenFolderAndGoesUp() {
		open(root.getAbsolutePath());
		// Sorting ignores case ("alpha" before "Beta"). The file is still listed even though only
		// folders can be picked.
		assertEquals("alpha Beta notes.txt", names());

		// only folders are chosen: a file tap changes nothing
		clickRow("notes.txt");
		assertEquals(root.getAbsolutePath(), path());

		clickRow("Beta");
		assertEquals(new File(root, "Beta").getAbsolutePath(), path());
		// Beta is empty, so entering it leaves no rows.
		assertEquals(0, list().getCount());

		activity.findViewById(R.id.fileChooseNavBackBtn).performClick();
		assertEquals(root.getAbsolutePath(), path());
		clickRow("alpha");

		// the select button, below the fragment
		((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
		// Pressing select finishes the activity with RESULT_OK, and the chosen folder's absolute
		// path is in the FILE_PATH extra.
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(new File(root, "alpha").getAbsolutePath(),
				shadowOf(activity).getResultIntent().getStringExtra("fr.dalrano.pressiptc.FileChooserActivity.FILE_PATH"));
	}

	@Test
	public void makesANewFolderButRefusesAnExistingName() {
		open(root.getAbsolutePath());
		View newDir = activity.findViewById(R.id.fileChooseNewDir);
		assertEquals(View.VISIBLE, newDir.getVisibility());
		newDir.performClick();
		// Idling the main looper lets the dialog the click posted appear before getLatestDialog
		// reads it.
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		View ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		TextView message = (TextView) dialog.findViewById(R.id.dialogNewDirNameAlreadyExists);
		EditText name = (EditText) dialog.findViewById(R.id.dialogNewDirName);
		// OK starts disabled because the name field is empty.
		assertFalse(ok.isEnabled());

		// An existing name keeps OK disabled and shows the already-exists message. A new name
		// re-enables OK and hides the message.
		name.setText("alpha");
		assertFalse(ok.isEnabled());
		assertEquals(View.VISIBLE, message.getVisibility());
		assertEquals(activity.getString(R.string.dir_already_exists), message.getText().toString());

		name.setText("gamma");
		assertTrue(ok.isEnabled());
		assertEquals(View.GONE, message.getVisibility());
		ok.performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// OK creates the folder on disk, and the reloaded list puts "gamma" in its sorted place.
		assertTrue(new File(root, "gamma").isDirectory());
		assertEquals("alpha Beta gamma notes.txt", names());
	}
}
