/*
 * Runs an FTP connectivity test off the UI thread and reports it in a dialog. onPreExecute builds
 * and shows a dialog with a progress bar and a running message, with OK disabled. doInBackground
 * passes the first server to FTPUploader's authenticated or anonymous test, chosen by isAnonymous.
 * onPostExecute replaces the message with up to three result lines, hides the progress bar and
 * enables OK. The dialog fields are filled in onPreExecute and read in showResults, so they only
 * hold values between those two steps.
 */
package fr.dalrano.pressiptc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class FTPTestTask extends AsyncTask
{
    /**
     * Set in onPreExecute and used again in showResults, both on the UI thread.
     */
    ProgressBar progressBar;
    LinearLayout messageContainer;
    Activity activity;
    FTPServer server;
    AlertDialog dialog;
    RelativeLayout dialogView;

    public FTPTestTask(Activity activity)
    {
        this.activity = activity;
    }

    /**
     * An array of length 3 comes from the authenticated test: connection, login, path. Length 2
     * comes from the anonymous test: connection, path. If the connection failed, only the first
     * line gets text and the other two TextViews stay empty.
     */
    protected void showResults(boolean ret[])
    {
        // Removes the running-test message added in onPreExecute.
        messageContainer.removeAllViews();

        TextView tvLine1 = new TextView(activity);
        tvLine1.setGravity(Gravity.CENTER_VERTICAL);
        messageContainer.addView(tvLine1);
        TextView tvLine2 = new TextView(activity);
        tvLine2.setGravity(Gravity.CENTER_VERTICAL);
        messageContainer.addView(tvLine2);
        TextView tvLine3 = new TextView(activity);
        tvLine3.setGravity(Gravity.CENTER_VERTICAL);
        messageContainer.addView(tvLine3);

        if (ret[0])
        {
            tvLine1.setText(activity.getResources().getString(R.string.ftp_connection_succeed));
            tvLine1.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.ic_action_accept), null, null, null);
            // For example {true, false, true} shows connection succeeded, login failed and path
            // succeeded.
            if (ret.length == 3)
            {
                if (ret[1])
                {
                    tvLine2.setText(activity.getResources().getString(R.string.ftp_login_succeed));
                    tvLine2.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.ic_action_accept), null, null, null);
                }
                else
                {
                    tvLine2.setText(activity.getResources().getString(R.string.ftp_login_failed));
                    tvLine2.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.ic_action_cancel), null, null, null);
                }

                if (ret[2])
                {
                    tvLine3.setText(activity.getResources().getString(R.string.ftp_path_succeed));
                    tvLine3.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.ic_action_accept), null, null, null);
                }
                else
                {
                    tvLine3.setText(activity.getResources().getString(R.string.ftp_path_failed));
                    tvLine3.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.ic_action_cancel), null, null, null);
                }
            }
            else if (ret.length == 2)
            {
                // In the two-element form, index 1 is the path result. It goes on the third line
                // and the second line stays blank, because no separate login step is tested.
                if (ret[1])
                {
                    tvLine3.setText(activity.getResources().getString(R.string.ftp_path_succeed));
                    tvLine3.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.ic_action_accept), null, null, null);
                }
                else
                {
                    tvLine3.setText(activity.getResources().getString(R.string.ftp_path_failed));
                    tvLine3.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.ic_action_cancel), null, null, null);
                }
            }
        }
        else
        {
            tvLine1.setText(activity.getResources().getString(R.string.ftp_connection_failed));
            tvLine1.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.ic_action_cancel), null, null, null);
        }

        // OK is enabled only here, so it cannot be used before the results are shown.
        progressBar.setVisibility(View.GONE);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
    }

    protected boolean[] runTest(FTPServer servers[])
    {
        // Only the first element is used; it is also kept in the server field.
        server = servers[0];

        if (!server.isAnonymous())
        {
            return FTPUploader.testFtpServer(server);
        }
        else
        {
            return FTPUploader.testAnonymousServer(server);
        }
    }

    @Override
    protected Object doInBackground(Object... params)
    {
        // The cast works only when the caller passes an FTPServer[] array itself as the varargs
        // argument. Calling execute(server) would pass an Object[] instead.
        return runTest((FTPServer[]) params);
    }

    @Override
    protected void onPostExecute(Object ret)
    {
        showResults((boolean[]) ret);
    }

    @Override
    protected void onPreExecute()
    {
        // Inflated without a parent because the dialog becomes its container through setView.
        dialogView = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.dialog_ftp_test, null);
        progressBar = (ProgressBar) dialogView.findViewById(R.id.ftpTestProgressBar);
        messageContainer = (LinearLayout) dialogView.findViewById(R.id.ftpTestMessage);

        TextView tvRunningTest = new TextView(activity);
        tvRunningTest.setText(R.string.running_test);
        messageContainer.addView(tvRunningTest);

        // A null listener on OK means tapping it only closes the dialog.
        dialog = new AlertDialog.Builder(activity)
                    .setTitle(R.string.title_dialog_test_ftp)
                    .setView(dialogView)
                    .setPositiveButton(R.string.ok, null)
                    .setNegativeButton(R.string.cancel, null)
                    .create();

        dialog.show();

        // AlertDialog creates its buttons only during show(), so the button can only be disabled
        // after that call.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
    }
}
