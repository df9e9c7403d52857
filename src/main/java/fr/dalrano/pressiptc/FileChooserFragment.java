/*
 * Browses the file system as a list: tapping a folder descends into it, the back button climbs up,
 * and the path text above the list shows the current location. currentDir is the shared state, and
 * it may hold a tapped file rather than a folder, which changes how navigation and folder creation
 * behave. The setters only store flags. They take effect when onActivityCreated applies any
 * arguments, falls back to /storage and draws the list through refreshNewDirButton. loadEntries
 * filters and sorts the folder's children, and refreshList pushes them into one adapter created on
 * first use.
 */
package fr.dalrano.pressiptc;

import android.app.ListFragment;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileChooserFragment extends ListFragment {

	private static String	logTag			= "FileChooserFragment";

	File					currentDir;
	private FileChooserAdapter adapter;
	private TextView pathView;
	private ImageButton navBackButton;
	private ImageButton newDirButton;

	private boolean onlyDir = false;
	private boolean	selectOnlyDir	= false;
	private boolean	showHidden		= false;
	private boolean	showImage		= false;
	private boolean	allowDirCreation	= false;

	/**
	 * When a file is selected the method climbs two levels, so /storage/a/pic.jpg goes to
	 * /storage, past the folder that holds the file; at the root nothing changes.
	 */
	final void navigateUp() {
		if (currentDir.getParentFile() != null) {
			if (currentDir.isDirectory())
				currentDir = currentDir.getParentFile();
			else if (currentDir.isFile()) {
				currentDir = currentDir.getParentFile();
				if (currentDir.getParentFile() != null)
					currentDir = currentDir.getParentFile();
			}

			updatePathText();

			refreshList();
		}
	}

	private void refreshNewDirButton() {

		if (allowDirCreation) {
			newDirButton.setVisibility(View.VISIBLE);
		} else {
			newDirButton.setVisibility(View.GONE);
		}

		// Besides setting the button, this also sets the path text and builds the list, and it is
		// the first draw after onActivityCreated.
		updatePathText();

		refreshList();

	}

	private void updatePathText() {

		pathView.setText(currentDir.getAbsolutePath());

	}

	private List loadEntries() {
		List res = new ArrayList();

		// listFiles gives null when currentDir is a file or cannot be read, which ends in an empty
		// list.
		File[] list = currentDir.listFiles();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

			String secondaryStorage = System.getenv("SECONDARY_STORAGE");

			// Entries whose absolute path starts with any element of SECONDARY_STORAGE are
			// dropped; with /storage/sdcard1:/storage/usb, /storage/sdcard1 goes and
			// /storage/emulated stays.
			if (list != null && secondaryStorage != null && secondaryStorage.length() > 0) {
				String[] storageList = secondaryStorage.split(File.pathSeparator);
				List<File> removeFiles = new ArrayList<File>();

				for (File f : list) {

					boolean found = false;

					for (String sdcard : storageList) {
						if (f.getAbsolutePath().startsWith(sdcard)) {
							found = true;
							break;
						}
					}

					if (!found)
						removeFiles.add(f);

				}

				// remove all sdcards
				list = new File[removeFiles.size()];
				removeFiles.toArray(list);

			}

		}

		if ((list != null) && (list.length > 0)) {

			// The four branches combine onlyDir and showHidden: folders only or everything, each
			// with or without hidden entries.
			if (onlyDir && !showHidden) {

				for (File dir : list)
					if ((dir.isDirectory()) && (!dir.isHidden()))
						res.add(dir);

			} else if (onlyDir) {

				for (File dir : list)
					if (dir.isDirectory())
						res.add(dir);

			} else if (!showHidden) {

				for (File file : list)
					if (!file.isHidden())
						res.add(file);

			} else {

				for (File file : list)
					res.add(file);

			}

		}

		Collections.sort(res, new FileNameComparator(this));
		return res;
	}

	@SuppressWarnings({ "unchecked", "null" })
	private void refreshList() {

		if (adapter == null) {
			// The adapter is built once, so showImage is read only on the first refresh; later
			// refreshes only replace its contents.
			adapter = new FileChooserAdapter(getActivity(), R.layout.file_choose_row, loadEntries(), showImage);
			setListAdapter(adapter);
		} else {
			adapter.clear();
			adapter.addAll(loadEntries());
			adapter.notifyDataSetChanged();
		}

	}

	public String getCurrentDirectory() {
		// Null only before onActivityCreated applies the /storage fallback.
		if (currentDir != null)
			return currentDir.getAbsolutePath();
		else
			return null;

	}

	/**
	 * A path that does not exist leaves currentDir null; onActivityCreated then falls back to
	 * /storage. A file's path opens its folder.
	 */
	public void setCurrentDirectory(String currentPath) {
		currentDir = new File(currentPath);
		if (!currentDir.exists())
			currentDir = null;
		else if (currentDir.isFile())
			currentDir = currentDir.getParentFile();

	}

	public void setOnlyDir(boolean onlyDir) {
		this.onlyDir = onlyDir;
	}

	public void createDirectory(String directoryName) {

		// Nothing happens for a null or blank name, when no folder is open, when a file is
		// selected, or when the folder already exists.
		if ((directoryName != null) && (directoryName.trim().length() > 0) && (currentDir != null) && currentDir.isDirectory()) {

			File newDir = new File(currentDir, directoryName);

			if (!(newDir.exists() && newDir.isDirectory())) {

				newDir.mkdir();
				updatePathText();
				refreshList();

			}

		}

	}

	public void setSelectOnlyDir(boolean selectOnlyDir) {
		this.selectOnlyDir = selectOnlyDir;
	}

	public void setShowHidden(boolean showHidden) {
		this.showHidden = showHidden;
	}

	public void setShowImage(boolean showImage) {
		this.showImage = showImage;
	}

	public void setAllowDirCreation(boolean allowDirCreation) {
		this.allowDirCreation = allowDirCreation;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(logTag, "onActivityCreated");

		Bundle arguments = getArguments();
		if (arguments != null) {
			// getBoolean returns false for a missing key, so an arguments bundle resets every flag
			// it lacks, overriding values set earlier through the setters.
			if (arguments.getString("currentDirectory") != null)
				setCurrentDirectory(arguments.getString("currentDirectory"));
			setOnlyDir(arguments.getBoolean("onlyDir"));
			setSelectOnlyDir(arguments.getBoolean("selectOnlyDir"));
			setShowHidden(arguments.getBoolean("showHidden"));
			setShowImage(arguments.getBoolean("showImage"));
			setAllowDirCreation(arguments.getBoolean("allowDirCreation"));
		}

		if (currentDir == null)
			currentDir = new File("/storage");

		if (selectOnlyDir)
			getActivity().setTitle(R.string.title_activity_directory_chooser);

		refreshNewDirButton();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		Log.d(logTag, "onCreateView");

		// pathView and both buttons are found here, before onActivityCreated uses them through
		// refreshNewDirButton.
		View view = inflater.inflate(R.layout.file_choose_fragment, null);

		pathView = (TextView) view.findViewById(R.id.fileChoosePath);

		navBackButton = (ImageButton) view.findViewById(R.id.fileChooseNavBackBtn);
		navBackButton.setOnClickListener(new ParentDirectoryClickListener(this));

		newDirButton = (ImageButton) view.findViewById(R.id.fileChooseNewDir);
		newDirButton.setOnClickListener(new NewDirClickListener(this));

		return view;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		File item = adapter.getItem(position);
		// A folder is entered and listed. A file is recorded as currentDir with only the path text
		// updated, so the list keeps showing its folder. With selectOnlyDir, file taps do nothing.
		if (item.isDirectory()) {
			currentDir = item;
			updatePathText();
			refreshList();
		} else if (!selectOnlyDir) {
			if (item.isFile()) {
				currentDir = item;
				updatePathText();
			}
		}

	}

}
