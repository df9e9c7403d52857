/*
 * Shows detailedUserLog.txt from the app's files directory, read by a FileTextLoader that is
 * driven by the LoaderManager. onCreate shows the progress bar, hides the scroll view and starts
 * loader 0; onLoadFinished passes the text to displayLog, which posts runnables to the text view.
 * The menu offers help and a confirmed clearing of the log files, which is refused while
 * ProcessingService runs.
 */
package fr.dalrano.pressiptc;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.text.Spanned;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * This activity displays the log.
 */
public class ViewLogActivity extends Activity implements LoaderManager.LoaderCallbacks<Spanned> {

	TextView logTextView;
	ScrollView logScrollView;
	ProgressBar progressBar;

    /**
     * Hands the display work to logTextView's message queue: a non-empty text goes to
     * ShowLogRunnable, an empty one to ShowEmptyLogRunnable. The loader must be a FileTextLoader,
     * as onCreateLoader returns. A null logText would throw here.
     */
    @SuppressWarnings("deprecation")
	public void displayLog(Loader<Spanned> loader, Spanned logText) {
		if(logText.length() > 0) {
			logTextView.post(new ShowLogRunnable(this, logText));
			// When the reported load duration exceeds 3000, the warning toast is queued twice; two
			// long toasts show one after the other, so the warning stays up longer.
			if(((FileTextLoader) loader).getLoadDuration() > 3000) {
				for(int i = 0; i < 2; i++) {
					CustomToast.makeTextToast(this, getString(R.string.msg_log_file_too_big), Toast.LENGTH_LONG, getResources().getColor(R.color.AndOrange), R.drawable.ic_action_warning).show();
				}
			}
    	} else {
    		logTextView.post(new ShowEmptyLogRunnable(this));
    	}
	}

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("ViewLogActivity", "onCreate");

        setContentView(R.layout.activity_view_log);
        
        ActionBar actionBar = getActionBar();
	    actionBar.setDisplayHomeAsUpEnabled(true);
        
        progressBar = (ProgressBar) findViewById(R.id.logLoadProgress);
        logScrollView = (ScrollView) findViewById(R.id.logTextScroll);
    	logTextView = (TextView) findViewById(R.id.logTextView);
    	progressBar.setVisibility(View.VISIBLE);
    	logScrollView.setVisibility(View.GONE);
	    // Loader 0 is the only one; initLoader reuses an existing loader with this id, for example
	    // after a rotation, instead of starting a new one.
	    getLoaderManager().initLoader(0, null, this);
	}
    

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.view_log, menu);
		return true;
	}

	/**
	 * Empties four log files by deleting and recreating each one; a file that does not exist stays
	 * absent rather than being created. Refused with a red toast while ProcessingService runs.
	 * Afterwards only the text view is cleared; the loader does not reread the file.
	 */
	final void clearLogs() {
		if(ProcessingService.isServiceRunning(this)) {
			CustomToast.makeTextToast(this, getString(R.string.please_stop_service_before_clearing_log), Toast.LENGTH_LONG, getResources().getColor(R.color.AndRed), -1).show();
		} else {
	        File log = new File(getFilesDir().getAbsolutePath(), "log.txt");
	        if(log.exists()) {
		        log.delete();
		        try {
					log.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
	        }
	        File fileToSkip = new File(getFilesDir().getAbsolutePath(), "fileToSkip.txt");
	        if(fileToSkip.exists()) {
		        fileToSkip.delete();
		        try {
					fileToSkip.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
	        }
	        File userLog = new File(getFilesDir().getAbsolutePath(), "userLog.txt");
	        if(userLog.exists()) {
	        	userLog.delete();
	        	try {
					userLog.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
	        }
	        File detailedUserLog = new File(getFilesDir().getAbsolutePath(), "detailedUserLog.txt");
	        if(detailedUserLog.exists()) {
	        	detailedUserLog.delete();
				try {
					detailedUserLog.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
	        }
	        logTextView.setText(null);
	        CustomToast.makeTextToast(this, getString(R.string.log_files_cleared), Toast.LENGTH_LONG, getResources().getColor(R.color.AndGreenLight), R.drawable.ic_action_accept).show();
		}
	}

	private void openHelp() {
		Intent viewHelp = new Intent(this, HelpActivity.class);
		viewHelp.putExtra("fr.dalrano.pressiptc.HelpActivity.FROM_ACTIVITY", 5);
		startActivity(viewHelp);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch(item.getItemId()) {
	    case android.R.id.home:
	        // Up navigation simply finishes this activity.
	        finish();
	        break;
	    case R.id.action_help:
    		openHelp();
	    	break;
		case R.id.action_clearLog:
			// clearLogs repeats this same running-service check.
			if(ProcessingService.isServiceRunning(this)) {
				CustomToast.makeTextToast(this, getString(R.string.please_stop_service_before_clearing_log), Toast.LENGTH_LONG, getResources().getColor(R.color.AndRed), -1).show();
			} else {
	            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
	            dialog.setTitle(R.string.title_dialog_confirm)
	            	.setMessage(R.string.log_files_will_be_cleared)
	    			.setPositiveButton(R.string.ok, new ClearLogClickListener(this))
	    			.setNegativeButton(R.string.cancel, null);
	            dialog.create().show();
			}
	        break;
	    default:
	        return super.onOptionsItemSelected(item);
	    }
	    return true;
    }

    @Override
    public Loader<Spanned> onCreateLoader(int loaderId, Bundle args) {
    	// clearLogs empties this same file, along with three others.
    	return new FileTextLoader(this, getFilesDir().getAbsolutePath() + "/" + "detailedUserLog.txt");
    }

	@Override
	public void onLoadFinished(Loader<Spanned> l, Spanned data) {
		displayLog(l, data);
	}

	@Override
	public void onLoaderReset(Loader<Spanned> l) {
		// Returns to the loading state that onCreate shows.
		logScrollView.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
	}

}
