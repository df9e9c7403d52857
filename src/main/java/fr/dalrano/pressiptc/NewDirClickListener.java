package fr.dalrano.pressiptc;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;

/**
 * Triggers the behavior of the new directory button. Opens a dialog to enter the new directory name.
 * Used by {@link FileChooserFragment}.
 */
class NewDirClickListener implements View.OnClickListener {

	/** The fragment the listener belongs to. */
	final FileChooserFragment fragment;

	/**
	 * Constructor.
	 *
	 * @param fragment a fragment to which the listener belongs
	 */
	NewDirClickListener(FileChooserFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		DialogFragment newFragment = new NewDirDialogFragment();
		Bundle args = new Bundle();
		// The key "currentDirectory" must match the one NewDirDialogFragment reads. Arguments are
		// kept if the dialog fragment is recreated.
		args.putString("currentDirectory", fragment.currentDir.getAbsolutePath());
		newFragment.setArguments(args);
		newFragment.show(fragment.getFragmentManager(), "newDirDialog");
	}

}
