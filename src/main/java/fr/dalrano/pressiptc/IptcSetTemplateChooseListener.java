package fr.dalrano.pressiptc;

import android.app.DialogFragment;

/** This interface must be implemented by activities that contain this
 *  IptcSetTemplateChooseDialog to allow an interaction in this fragment to be 
 *  communicated to the activity. */
public interface IptcSetTemplateChooseListener {
	/**
	 * Called on OK with the dialog that holds the selected template and id.
	 */
	public void onTemplateChosen(DialogFragment dialog);
	/**
	 * Called when Cancel is pressed.
	 */
	public void onTemplateChooseCancelled(DialogFragment dialog);
}
