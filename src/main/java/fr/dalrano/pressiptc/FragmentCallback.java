package fr.dalrano.pressiptc;

import android.support.v4.app.DialogFragment;

/**
 * This interface is implemented by the activity hosting a support value dialog
 */
public interface FragmentCallback {

	/**
	 * Method called when the positive button of the dialogue is clicked (Ok)
	 */
	public void onValueConfirmed(DialogFragment dialog);

	/**
	 * Method called when negative button of the dialogue is clicked (Cancel)
	 */
	public void onValueCancelled(DialogFragment dialog);
}
