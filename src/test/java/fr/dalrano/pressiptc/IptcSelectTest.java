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
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The IPTC selection screen (new and edited templates, import from a photo) and the fill screen.
 */
@RunWith(RobolectricTestRunner.class)
public class IptcSelectTest {

	private IptcSelectActivity activity;

	@Before
	public void runTasksInline() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** Opens the selection screen from the templates screen's new template button. */
	private void openNew() {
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
}
