/*
 * Lists stored FTP servers through a loader and lets the user reorder, edit, add or delete them.
 * Loader id 0 is built in onCreateLoader, which keeps it in serverLoader and sets its sort mode
 * from sortOrder. Its result goes through onLoadFinished to the adapter and the count views. The
 * chosen order is stored in the shared preferences under FTPManagementActivityOrder and read in
 * onCreate before the loader starts. The loader is restarted after each resume, each order change
 * and each successful deletion, so the list follows database changes.
 */
package fr.dalrano.pressiptc;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

public class FTPManagementActivity extends ListActivity implements LoaderManager.LoaderCallbacks {

	private FTPManagementAdapter adapter;
	/**
	 * Null until onCreateLoader runs; replaced on every restart of loader 0.
	 */
	private FTPServerLoader serverLoader;
	int sortOrder = 0; // 0 = name, 1 = creation date

	/**
	 * Reads the sortOrder field, not the parameter: 0 gives sort mode 0 and any other value gives
	 * 1. Does nothing while serverLoader is still null, which is the case when onCreate calls it
	 * before initLoader.
	 */
	void applyOrder(int sortOrder) {
		if ( serverLoader != null ) {
			if ( this.sortOrder == 0 ) {
				serverLoader.setSortMode(0);

			} else {
				serverLoader.setSortMode(1);
			}

			// Restarting id 0 makes the LoaderManager create a new loader through onCreateLoader,
			// which applies the sort mode again and reloads the data.
			getLoaderManager().restartLoader(0, null, this);
		}
	}

	/**
	 * Shows the adapter's count in brackets, for example "[3]" for three servers, and hides the
	 * empty-list message. A null or empty adapter shows "[0]" with the message. The progress bar
	 * is hidden in both cases because this runs only after a load.
	 */
	private void updateCounts() {
		TextView countView = (TextView) findViewById(R.id.ftp_count);
		TextView emptyListMsg = (TextView) findViewById(R.id.ftpEmptyList);
		ProgressBar listLoadPb = (ProgressBar) findViewById(R.id.ftpListLoadProgress);

		if ( adapter != null && adapter.getCount() > 0 ) {
			countView.setText("[" + adapter.getCount() + "]");
			emptyListMsg.setVisibility(View.GONE);

		} else {
			countView.setText("[0]");
			emptyListMsg.setVisibility(View.VISIBLE);
		}

		listLoadPb.setVisibility(View.GONE);
	}

	public void showOrderDialog() {
		String itemNameAsc = getResources().getString(R.string.name);
		String itemDateDesc = getResources().getString(R.string.creation_date);
		String[] values = { itemNameAsc, itemDateDesc };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.order_by).
		setSingleChoiceItems(values, sortOrder, new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				FTPManagementActivity.this.sortOrder = which;
			}
		}).setPositiveButton(R.string.ok, new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if ( FTPManagementActivity.this.serverLoader != null ) {
					applyOrder(FTPManagementActivity.this.sortOrder);
					CustomToast.makeResourceToast(FTPManagementActivity.this, R.string.order_by_set, Toast.LENGTH_SHORT, getResources().getColor(R.color.GreyLight), -1).show();
				}

				Context ctxt = FTPManagementActivity.this.getApplicationContext();
				SharedPreferences prefs = ctxt.getSharedPreferences("fr.dalrano.pressiptc.Preferences", MODE_PRIVATE);
				// Writes only when the key is missing or holds a different value, which saves a
				// commit when the order is unchanged.
				if ( !prefs.contains("FTPManagementActivityOrder") || prefs.getInt("FTPManagementActivityOrder", -1) != FTPManagementActivity.this.sortOrder ) {
					Editor editor = prefs.edit();
					editor.putInt("FTPManagementActivityOrder", FTPManagementActivity.this.sortOrder);
					editor.commit();
				}
			}
		})
		.setNegativeButton(R.string.cancel, null);
		AlertDialog alert = builder.create();

		alert.show();
	}

	/**
	 * The result is the count of deleted rows from FTPServer.deleteServer: above 0 reloads the
	 * list, 0 means no row had that id, and a negative value reports an error.
	 */
	public void deleteServer(long serverId) {
		int result = FTPServer.deleteServer(this, serverId);

		if ( result > 0 ) {
			CustomToast.makeResourceToast(this, R.string.delete_successfull, Toast.LENGTH_SHORT, getResources().getColor(R.color.AndGreenLight), -1).show();

			// reload list data
			getLoaderManager().restartLoader(0, null, this);

		} else if ( result == 0 ) {
			CustomToast.makeResourceToast(this, R.string.ftp_server_does_not_exist, Toast.LENGTH_SHORT, getResources().getColor(R.color.AndRed), -1).show();

		} else if ( result < 0 ) {
			CustomToast.makeResourceToast(this, R.string.an_error_has_occurred, Toast.LENGTH_SHORT, getResources().getColor(R.color.AndRed), -1).show();
		}
	}

	/**
	 * Gives the loaded list to the adapter before updateCounts reads the adapter's count.
	 */
	public void onServersLoaded(Loader loader, List<FTPServer> serverList) {
		adapter.setServers(serverList);
		updateCounts();
	}

	public void confirmDeleteServer(long serverId) {
		DeleteFtpServerTask task = new DeleteFtpServerTask(this);
		task.execute(serverId);
	}

	/**
	 * FTPServerActivity reads this extra in onResume to load the server by id.
	 */
	public void editServer(long ftpServerId) {
		Intent intent = new Intent(this, FTPServerActivity.class);
		intent.putExtra(FTPServerActivity.FTP_SERVER_ID, ftpServerId);
		this.startActivity(intent);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d("FTPManagementActivity", "onCreate");

		setContentView(R.layout.ftp_management_activity);

		// Same preferences file and key as the order dialog writes; sortOrder must be set before
		// initLoader so onCreateLoader picks it up.
		SharedPreferences prefs = this.getSharedPreferences("fr.dalrano.pressiptc.Preferences", MODE_PRIVATE);
		if ( prefs.contains("FTPManagementActivityOrder") ) {
			this.sortOrder = prefs.getInt("FTPManagementActivityOrder", 0);
			this.applyOrder(this.sortOrder);
		}

		adapter = new FTPManagementAdapter(this);
		this.getListView().setAdapter(adapter);

		this.getActionBar().setDisplayHomeAsUpEnabled(true);

		// Creates loader 0 through onCreateLoader on first start; onResume restarts it right
		// after.
		getLoaderManager().initLoader(0, null, this);
	}

	/**
	 * Ignores id and args, since only loader 0 is used here.
	 */
	public Loader onCreateLoader(int id, Bundle args) {
		this.serverLoader = new FTPServerLoader(this);

		if ( this.sortOrder == 0 ) {
			serverLoader.setSortMode(0);

		} else {
			serverLoader.setSortMode(1);
		}

		return this.serverLoader;
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.ftpmanagement, menu);
		return true;
	}

	public void onLoadFinished(Loader loader, Object data) {
		// The loader's result is cast to a server list without a check.
		this.onServersLoaded(loader, (List<FTPServer>) data);
	}

	public void onLoaderReset(Loader loader) {
		// Clears the adapter's data so it no longer refers to the released loader result.
		this.adapter.setServers(null);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.action_order_by:
			this.showOrderDialog();
			break;

		case android.R.id.home:
			this.finish();
			break;

		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloads on every resume so servers added or edited in FTPServerActivity appear when the
		// user comes back.
		getLoaderManager().restartLoader(0, null, this);
	}

	/**
	 * Opens the editor without FTP_SERVER_ID, so it starts with a new, unsaved server.
	 */
	public void openFTPServerEdit(View view) {
		Intent intent = new Intent(this, FTPServerActivity.class);
		startActivity(intent);
	}
}
