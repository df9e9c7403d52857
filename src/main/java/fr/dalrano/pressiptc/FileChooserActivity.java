/*
 * Hosts the file chooser fragment as a screen that hands a chosen path back to its caller.
 * onCreate copies the intent's option extras onto the fragment. The new-folder dialog callbacks
 * pass a confirmed name to the fragment. handleChosenFile returns the fragment's current path as
 * the result and then closes the screen.
 */
package fr.dalrano.pressiptc;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

public class FileChooserActivity extends Activity implements NewDirDialogListener {

	private static String						logTag		= "FileChooserActivity";

	FileChooserFragment							fileChooserFragment;

	@Override
	public void onNewDirConfirmed(DialogFragment dialog) {
		// createDirectory ignores null or blank names and names of folders that already exist, so
		// no check is needed here.
		String newDirName = ((NewDirDialogFragment) dialog).getEnteredName();
		fileChooserFragment.createDirectory(newDirName);
	}

	@Override
	public void onNewDirCancelled(DialogFragment dialog) {

		dialog.dismiss();
	}

	public void handleChosenFile(View view) {

		Intent intent = new Intent();
		// After a file tap in the fragment this path is the file itself; otherwise it is the
		// folder being browsed.
		String path = fileChooserFragment.getCurrentDirectory();

		intent.putExtra("fr.dalrano.pressiptc.FileChooserActivity.FILE_PATH", path);
		setResult(RESULT_OK, intent);

		finish();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d(logTag, "onCreate");
		setContentView(R.layout.activity_file_chooser);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		Intent onCreateIntent = getIntent();
		if (onCreateIntent != null) {
			fileChooserFragment = (FileChooserFragment) getFragmentManager().findFragmentById(R.id.fileChooserFragment);
			// Each extra is copied only when present, so absent ones keep the fragment's defaults:
			// false for the flags, and the /storage fallback for the folder.
			if (onCreateIntent.hasExtra("currentDirectory"))
				fileChooserFragment.setCurrentDirectory(onCreateIntent.getExtras().getString("currentDirectory"));
			if (onCreateIntent.hasExtra("onlyDir"))
				fileChooserFragment.setOnlyDir(onCreateIntent.getExtras().getBoolean("onlyDir"));
			if (onCreateIntent.hasExtra("selectOnlyDir"))
				fileChooserFragment.setSelectOnlyDir(onCreateIntent.getExtras().getBoolean("selectOnlyDir"));
			if (onCreateIntent.hasExtra("showHidden"))
				fileChooserFragment.setShowHidden(onCreateIntent.getExtras().getBoolean("showHidden"));
			if (onCreateIntent.hasExtra("showImage"))
				fileChooserFragment.setShowImage(onCreateIntent.getExtras().getBoolean("showImage"));
			if (onCreateIntent.hasExtra("allowDirCreation"))
				fileChooserFragment.setAllowDirCreation(onCreateIntent.getExtras().getBoolean("allowDirCreation"));
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = false;

		switch (item.getItemId()) {
			case android.R.id.home:
				// Leaving through the up button sets no result, so the caller receives
				// RESULT_CANCELED.
				finish();
				res = true;
				break;
			default:
				res = super.onOptionsItemSelected(item);
				break;
		}

		return res;
	}

}
