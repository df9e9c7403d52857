/*
 * License agreement dialog that the user answers with OK or Cancel; each answer goes to the host
 * activity, which must implement DialogListener. The title gets the version label plus the app's
 * versionName, and the license text gets the current year.
 */
package fr.dalrano.pressiptc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UseAgreementDialog extends DialogFragment {
    
    /**
     * Listener
     */
    DialogListener listener;
    
    /* (non-Javadoc)
     * @see android.app.DialogFragment#onAttach(android.app.Activity)
     */
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        // A host that does not implement DialogListener fails at attach time rather than at the
        // first button press.
        try {
            this.listener = (DialogListener) activity;
        } catch (final ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implements UseAgreementDialog.DialogListener");
        }
    }

    /* (non-Javadoc)
     * @see android.app.DialogFragment#onCreateDialog(android.os.Bundle)
     */
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        String version = this.getResources().getString(R.string.version);
        // If the package info lookup fails, the title keeps only the version label.
        try {
            final PackageInfo pinfo = this.getActivity().getPackageManager().getPackageInfo(this.getActivity().getPackageName(), 0);
            if (pinfo != null && pinfo.versionName != null) {
                version += " " + pinfo.versionName;
            }
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // replaceAll takes a regular expression, here matching the literal ##version## marker;
        // each occurrence is replaced.
        String title = this.getResources().getString(R.string.title_dialog_license).replaceAll("\\#\\#version\\#\\#", version);
        // Locale.US keeps the year in Western digits whatever the device locale is.
        SimpleDateFormat df = new SimpleDateFormat("yyyy", Locale.US);
        String message = this.getResources().getString(R.string.license).replaceAll("\\#\\#year\\#\\#", df.format(new Date()));
        // Back presses and outside taps do nothing, so the choice is made through the two buttons.
        this.setCancelable(false);
        return new AlertDialog.Builder(this.getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, new AgreeClickListener(this))
                .setNegativeButton(R.string.cancel, new DisagreeClickListener(this))
                .create();
    }

    /* (non-Javadoc)
     * @see android.app.Fragment#onDestroyView()
     */
    @Override
    public void onDestroyView() {
        // Clearing the dismiss message keeps a retained fragment's dialog from being dismissed
        // when its view is destroyed on a configuration change.
        if (this.getDialog() != null && this.getRetainInstance()) {
            this.getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }
    
}
