package fr.dalrano.pressiptc;

import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import java.io.File;

/**
 * Checks the entered name of the new directory in the file chooser.
 * The dialog name watcher activates/deactivates the OK button of the dialog.
 * 
 */
class NewDirNameWatcher implements TextWatcher {
	
	/** The fragment the name watcher belongs to. */
	final NewDirDialogFragment dialogFragment;
	
	/** A reference to the message text view. */
	private final TextView messageView;

	/** The dialog whose OK button is enabled or disabled. */
	private final AlertDialog dialog;
	
	/**
	 * Constructor (called when the dialog is built - after new directory button click).
	 * 
	 * @param dialogFragment the new dir dialog fragment the name watcher belongs to
	 * @param messageView the text view used to display validation messages
	 * @param dialog the new dir dialog - the name watcher will enable its OK button if the entered name is valid
	 */
	NewDirNameWatcher(NewDirDialogFragment dialogFragment,
			TextView messageView, AlertDialog dialog) {
		super();
		this.dialogFragment = dialogFragment;
		this.messageView = messageView;
		this.dialog = dialog;
	}

	/**
	 * Called after the edit text changes, updates the state of the dialog OK button.
	 * <p>
	 * The entered name is validated. It must not exist, otherwise a message is
	 * displayed and the OK button is disabled.
	 * If the name is valid no message is displayed and the button is enabled.
	 * </p>
	 */
	@Override
	public void afterTextChanged(Editable edit) {
		// An empty name always disables OK; see the last branch.
		if (edit.length()>0) {
			// With no usable current directory, existence cannot be checked, so every name is
			// rejected.
			if (dialogFragment.currentDirectory!=null && dialogFragment.currentDirectory.isDirectory()) {
				// The name is resolved inside the current directory, e.g. "Archive" in
				// /sdcard/DCIM checks /sdcard/DCIM/Archive.
				File dir = new File(dialogFragment.currentDirectory, edit.toString());
				// Any existing entry blocks the name, whether it is a file or a directory.
				if (dir.exists()) {
					messageView.setText(R.string.dir_already_exists);
					messageView.setVisibility(View.VISIBLE);
					dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
				} else {
					messageView.setVisibility(View.GONE);
					dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
				}
			} else {
				messageView.setText(R.string.current_dir_unknown);
				messageView.setVisibility(View.VISIBLE);
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
			}
		} else {
			// Emptying the field returns to the state set on show: no message and OK disabled.
			messageView.setVisibility(View.GONE);
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
		}		
	}

	/**
	 * Called before the edit text text changes, does nothing.
	 */
	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {
		// Do nothing		
	}

	/**
	 * Called while the edit text text changes, does nothing.
	 */
	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		// Do nothing		
	}
}
