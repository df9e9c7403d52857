/*
 * Shows the photos of one folder as a selectable list and lets the user share or delete the
 * selection or switch to a thumbnails subfolder. A loader with id 0 reads the photos of
 * currentDir, and its results reach onPhotosLoaded, which sorts them into photoAdapter and
 * restores select-all. onCreate restores the folder, selection flag and photo list from saved
 * state and starts the loader. onResume calls loadPhotos, which shows a restored list once or
 * restarts the loader. The menu follows selectAll and hasSelection, recomputed in
 * onPrepareOptionsMenu after each invalidateOptionsMenu.
 */
package fr.dalrano.pressiptc;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.AsyncTaskLoader;
import android.content.Intent;
import android.content.Loader;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GalleryActivity extends ListActivity implements LoaderManager.LoaderCallbacks {

	private static String	logTag			= "GalleryActivity";

	/**
	 * The folder being shown; onCreateLoader reads it, so it must be set before initLoader or
	 * restartLoader.
	 */
	private File					currentDir;

	/**
	 * List restored from saved state, kept only until loadPhotos shows it once.
	 */
	private List photos;

	private TextView pathView;
	private ImageButton navBackButton;
	private Button thumbnailsButton;
	GalleryAdapter photoAdapter;
	private TextView emptyView;
	private ProgressBar loadProgress;

	private boolean	selectAll	= false;
	/**
	 * Set only in onCreate before initLoader and cleared when results arrive, so the first
	 * onResume does not restart the loader that initLoader just started.
	 */
	private boolean loading = false;
	private boolean hasSelection = false;

	private void updateNavigation() {

		if ((currentDir != null) && currentDir.isDirectory()) {
			pathView.setText(currentDir.getAbsolutePath());

			// The thumbnails button shows when the folder has a thumbnails subfolder, and the back
			// button shows only inside a folder named thumbnails. For /DCIM/shoot with
			// /DCIM/shoot/thumbnails, the first shows on /DCIM/shoot and the second after
			// switching.
			File thumbnailsDir = new File(currentDir, "thumbnails");

			if (thumbnailsDir.exists() && thumbnailsDir.isDirectory())
				thumbnailsButton.setVisibility(View.VISIBLE);
			else
				thumbnailsButton.setVisibility(View.GONE);

			if (currentDir.getName().equals("thumbnails"))
				navBackButton.setVisibility(View.VISIBLE);
			else
				navBackButton.setVisibility(View.GONE);

		} else {
			pathView.setText(null);
			navBackButton.setVisibility(View.GONE);
			thumbnailsButton.setVisibility(View.GONE);
		}

	}

	private void confirmDelete(List allPhotos) {

		if (allPhotos != null) {

			int allPhotosCount = allPhotos.size();

			// The dialog opens whenever the list has photos, even when none is selected, and then
			// reports 0.
			if (allPhotosCount > 0) {

				List selectedPhotos = new ArrayList();

				for (int p = 0; p < allPhotosCount; p++) {

					if (((GalleryPhoto) allPhotos.get(p)).isSelected())
						selectedPhotos.add((GalleryPhoto) allPhotos.get(p));

				}

				int fileCount = selectedPhotos.size();
				String fileText = getResources().getString(R.string.photos_will_be_deleted);

				// Only the selected photos go to the confirm listener; Cancel, with no listener,
				// just closes the dialog.
				new AlertDialog.Builder(this).setTitle(R.string.title_dialog_confirm).setMessage(fileCount + " " + fileText)
						.setPositiveButton(R.string.ok, new GalleryDeleteConfirmListener(this, selectedPhotos)).setNegativeButton(R.string.cancel, null).create().show();
			}

		}

	}

	/**
	 * Shows the progress bar first. It reloads through the loader when forced or when nothing was
	 * restored; otherwise it shows the restored list at once, this one time.
	 */
	@SuppressWarnings("unchecked")
	void loadPhotos(boolean forceReload) {

		emptyView.setVisibility(View.GONE);
		getListView().setVisibility(View.GONE);
		loadProgress.setVisibility(View.VISIBLE);

		if ((forceReload) || (photos == null)) {
			// An existing loader is pointed at the current folder before the restart.
			AsyncTaskLoader<List<GalleryPhoto>> loader = (GalleryPhotoLoader) getLoaderManager().getLoader(0);
			if (loader != null)
				((GalleryPhotoLoader) loader).setDirectory(currentDir);

			if (!loading)
				getLoaderManager().restartLoader(0, null, GalleryActivity.this);
		} else {

			Collections.sort(photos, GalleryPhoto.getComparator());
			photoAdapter.setPhotos(photos);
			updateListVisibility();
			// The restored list is shown once; later calls load the current folder.
			photos = null;
		}

		updateNavigation();
	}

	private void updateListVisibility() {
		if ((photoAdapter != null) && (photoAdapter.getCount() > 0)) {
			getListView().setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		} else {
			getListView().setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
		loadProgress.setVisibility(View.GONE);
	}

	@SuppressWarnings("static-access")
	@TargetApi(Build.VERSION_CODES.KITKAT)
	final void deletePhotos(List<GalleryPhoto> allPhotos) {

		if (allPhotos != null) {

			final String photoString = getResources().getString(R.string.photo);

			final ProgressDialog pd = new ProgressDialog(this);
			pd.setTitle(R.string.title_dialog_delete);
			pd.setMessage(photoString);
			pd.setProgressStyle(pd.STYLE_HORIZONTAL);
			pd.setProgress(0);
			// The progress bar counts one step per photo passed in.
			pd.setMax(allPhotos.size());
			pd.show();

			// The handler is bound to the calling thread's looper, the UI thread, and is passed
			// with the dialog to the worker.
			final Handler deleteHandler = new Handler();

			Thread delete = new Thread(new DeletePhotosTask(this, allPhotos, deleteHandler, pd, photoString, this));
			delete.start();

		}

		// The selection flags are cleared whether or not a list was given.
		selectAll = false;
		hasSelection = false;

	}

	private void openHelp() {
		Intent helpActivityIntent = new Intent(this, HelpActivity.class);
		// Code 3 makes HelpActivity open its gallery section.
		helpActivityIntent.putExtra("fr.dalrano.pressiptc.HelpActivity.FROM_ACTIVITY", 3);
		startActivity(helpActivityIntent);
	}

	private void sharePhotos(List allPhotos) {

		if (allPhotos != null) {

			int allPhotosCount = allPhotos.size();

			if (allPhotosCount > 0) {

				ArrayList<Uri> selectedPhotos = new ArrayList<Uri>();

				for (int p = 0; p < allPhotosCount; p++) {

					if (((GalleryPhoto) allPhotos.get(p)).isSelected())
						selectedPhotos.add(Uri.fromFile(((GalleryPhoto) allPhotos.get(p)).getFile()));

				}

				if (selectedPhotos.size() > 0) {

					Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
					shareIntent.setType("image/jpeg");
					// One photo goes as a single EXTRA_STREAM with ACTION_SEND; two or more keep
					// ACTION_SEND_MULTIPLE with a Uri list; none sends nothing.
					if (selectedPhotos.size() == 1) {
						shareIntent.setAction(Intent.ACTION_SEND);
						shareIntent.putExtra(Intent.EXTRA_STREAM, selectedPhotos.get(0));
					} else
						shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, selectedPhotos);

					// The chooser opens only when some app can take the intent.
					if (shareIntent.resolveActivity(getPackageManager()) != null)
						startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_selected_photos)));

				}
			}

		}

	}

	public void onPhotosLoaded(Loader loader, List list) {

		// Clearing the flag lets later loadPhotos calls restart the loader.
		loading = false;

		Collections.sort(list, GalleryPhoto.getComparator());

		photoAdapter.setPhotos(list);

		// Restore all selected item
		if (selectAll)
			photoAdapter.setAllSelected(true);

		updateNavigation();
		updateListVisibility();
	}

	public void handleNavBack(View view) {
		selectAll = false;
		if (currentDir != null) {

			// The back button shows only inside a thumbnails folder, so this returns to the folder
			// that holds it.
			currentDir = currentDir.getParentFile();
			loadPhotos(true);

		}

		invalidateOptionsMenu();

	}

	public void handleNavThumbnails(View view) {

		selectAll = false;
		if (currentDir != null) {

			File thumbnailsDir = new File(currentDir, "thumbnails");

			// If the subfolder vanished meanwhile, the same folder is simply reloaded.
			if (thumbnailsDir.exists() && thumbnailsDir.isDirectory()) {
				currentDir = thumbnailsDir;
			}
			loadPhotos(true);

		}

		invalidateOptionsMenu();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(logTag, "onCreate");

		setContentView(R.layout.activity_gallery);

		photoAdapter = new GalleryAdapter(this, R.layout.gallery_row);
		getListView().setAdapter(photoAdapter);
		getListView().setOnItemClickListener(null);
		getListView().setOnItemLongClickListener(new GalleryItemLongClickListener(this, this));

		getActionBar().setDisplayHomeAsUpEnabled(true);

		if (savedInstanceState != null) {

			if (savedInstanceState.containsKey("dirPath")) {
				// A saved folder that is no longer a directory falls back to the intent's path,
				// which is used without such a check.
				currentDir = new File(savedInstanceState.getString("dirPath"));
				if (!(currentDir.exists() && currentDir.isDirectory()))
					currentDir = null;
			}

			if (savedInstanceState.containsKey("selectAll"))
				selectAll = savedInstanceState.getBoolean("selectAll");

			if (savedInstanceState.containsKey("photosList"))
				photos = savedInstanceState.getParcelableArrayList("photosList");

		}

		if (currentDir == null) {

			Intent onCreateIntent = getIntent();
			if ((onCreateIntent != null) && (onCreateIntent.getStringExtra("fr.dalrano.pressiptc.GalleryActivity.DIR_PATH") != null))
				currentDir = new File(onCreateIntent.getStringExtra("fr.dalrano.pressiptc.GalleryActivity.DIR_PATH"));

		}

		pathView = (TextView) findViewById(R.id.galleryListTitle);
		navBackButton = (ImageButton) findViewById(R.id.galleryNavBackBtn);
		thumbnailsButton = (Button) findViewById(R.id.galleryThumbBtn);

		emptyView = (TextView) findViewById(R.id.galleryEmptyList);
		loadProgress = (ProgressBar) findViewById(R.id.galleryListLoadProgress);

		loading = true;
		// Results arrive through onLoadFinished; onCreateLoader captures currentDir as set above.
		getLoaderManager().initLoader(0, null, this);

	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		return new GalleryPhotoLoader(this, currentDir);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.gallery, menu);
		return true;
	}

	@Override
	public void onLoadFinished(Loader loader, Object arg1) {
		onPhotosLoaded(loader, (List) arg1);
	}

	@Override
	public void onLoaderReset(Loader loader) {
		photoAdapter.setPhotos(null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean res = false;
		// Handle item selection
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				res = true;
				break;
			case R.id.action_help:
				openHelp();
				res = true;
				break;

			case R.id.action_select_all:
				if (photoAdapter != null)
					photoAdapter.setAllSelected(true);
				invalidateOptionsMenu();
				res = true;
				break;

			case R.id.action_deselect_all:
				if (photoAdapter != null)
					photoAdapter.setAllSelected(false);
				invalidateOptionsMenu();
				res = true;
				break;

			case R.id.action_share_selected_items:
				if (photoAdapter != null)
					sharePhotos(photoAdapter.getPhotos());
				res = true;
				break;
			case R.id.action_delete_selected_items:
				if (photoAdapter != null)
					confirmDelete(photoAdapter.getPhotos());
				res = true;
				break;
			default:
				res = super.onOptionsItemSelected(item);
				break;
		}
		return res;

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		int photosCount = 0;

		// Recounted from the adapter: with 5 photos and 5 selected, selectAll is true and Select
		// all hides; with 2 selected, only hasSelection is true and Share, Delete and Deselect
		// show. An empty list leaves both flags as they were.
		List photos = photoAdapter.getPhotos();
		if ((photos != null) && (photos.size() > 0)) {

			int selectedCount = 0;

			for (GalleryPhoto p : (List<GalleryPhoto>) photos)
				if (p.isSelected())
					selectedCount++;

			photosCount = photos.size();
			selectAll = selectedCount == photosCount;
			hasSelection = (selectedCount > 0);

		}

		menu.findItem(R.id.action_select_all).setVisible(!selectAll);

		menu.findItem(R.id.action_delete_selected_items).setVisible(selectAll || hasSelection);

		menu.findItem(R.id.action_share_selected_items).setVisible(selectAll || hasSelection);

		menu.findItem(R.id.action_deselect_all).setVisible(selectAll || hasSelection);

		return true;
	}

	@Override
	protected void onResume() {

		super.onResume();
		Log.d(logTag, "onResume");

		loadPhotos(false);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if ((currentDir != null) && currentDir.isDirectory())
			outState.putString("dirPath", currentDir.getAbsolutePath());

		outState.putBoolean("selectAll", selectAll);

		// Only a non-empty list is saved; the cast needs the adapter to hold an ArrayList, whose
		// photos parcel through GalleryPhoto.
		if ((photoAdapter != null) && (photoAdapter.getPhotos().size() > 0))
			outState.putParcelableArrayList("photosList", (ArrayList<GalleryPhoto>) photoAdapter.getPhotos());

	}

}
