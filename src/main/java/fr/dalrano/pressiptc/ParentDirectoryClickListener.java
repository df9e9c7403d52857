package fr.dalrano.pressiptc;

import android.view.View;

/**
 * Triggers the behavior of the parent directory button. Navigates to the parent directory.
 * Used by {@link FileChooserFragment}.
 */
class ParentDirectoryClickListener implements View.OnClickListener {

	/** The fragment the listener belongs to. */
	final FileChooserFragment fragment;

	/**
	 * Constructor.
	 *
	 * @param fragment a fragment to which the listener belongs
	 */
	ParentDirectoryClickListener(FileChooserFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		// Navigation is left to the fragment; the clicked view is not used.
		fragment.navigateUp();
	}

}
