package fr.dalrano.pressiptc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;

/**
 * A dialog fragment to enter the name of the new directory in the file chooser.
 * <p>Compared to the default {@link android.app.DialogFragment}, the differences are:</p>
 * <ul><li>{@link #getEnteredName()} to return the name of the new directory;
 * <li>a {@link NewDirDialogListener} interface to notify the calling activity when the dialog
 * is dismissed with the OK button;
 * <li>elements to manage the state of the OK button.</ul>
 * 
 *
 */
public class NewDirDialogFragment extends DialogFragment {
	
	/** The interface used to return the value. */
	NewDirDialogListener listener;
	
	/** The current active directory which contains the new dir. */
	File currentDirectory = null;
	
    /** A reference to the name edit text, used by {@link #getEnteredName()}.  **/
    private EditText nameEdit = null;
	
	/**
	 * Return the entered name or null if none is entered.
	 * 
	 * @return the value of the name edit text, or null if not defined
	 */
	@SuppressWarnings("unused")
	public String getEnteredName() {
		// Null until onCreateDialog has inflated the layout.
		return nameEdit!=null ? nameEdit.getText().toString() : null;
	}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
        	// The host activity must implement NewDirDialogListener; the OK and Cancel listeners
        	// call it through this field.
        	listener = (NewDirDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implements the interface, throw exception
            throw new ClassCastException(activity.toString() + " must implements FileChooserNewDirDialogListener");
        }
    }
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflate layout
        View rootView = inflater.inflate(R.layout.dialog_new_dir, null);
        // The name watcher sets this view's text and visibility to explain why OK is disabled.
        final TextView messageView = (TextView) rootView.findViewById(R.id.dialogNewDirNameAlreadyExists);
        // Kept in a field so getEnteredName can read the name when OK is handled.
        nameEdit = (EditText) rootView.findViewById(R.id.dialogNewDirName);

        // Current directory
        if (getArguments()!=null && getArguments().containsKey("currentDirectory")) {
        	// Without this argument currentDirectory stays null, and the name watcher then shows
        	// the unknown-directory message and keeps OK disabled.
        	String currentDirectoryPath = getArguments().getString("currentDirectory"); 
        	currentDirectory = new File(currentDirectoryPath);
        }

        // Build the dialog
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
        	.setView(rootView)
        	.setTitle(R.string.title_dialog_new_dir)
        	.setPositiveButton(R.string.ok, new NewDirOkListener(this))
        	.setNegativeButton(R.string.cancel, new NewDirCancelListener(this))
        	.create();

        // Disables OK button by default at startup
        dialog.setOnShowListener(new ButtonDisableOnShowListener(this, dialog));
        
        // Handle entered name change (to activate/deactivate OK button)
        nameEdit.addTextChangedListener(new NewDirNameWatcher(this, messageView, dialog));
        
        // The OK button exists only once the dialog is shown, which is why it is disabled from the
        // on-show listener and not here.
        return dialog;
    }

}
