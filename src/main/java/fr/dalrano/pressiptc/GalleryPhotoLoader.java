package fr.dalrano.pressiptc;

import android.content.AsyncTaskLoader;
import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the list of photos contains in a folder.
 * <p>
 * The photo loader builds a List of GalleryPhoto (only photo objects) from a folder. It only takes JPEG files.
 * </p>
 * <p>
 * The loader is used by GalleryActivity and is called in an asynchronous mode.
 * </p>
 *
 */
public class GalleryPhotoLoader extends AsyncTaskLoader {
	
	/** The folder from which the photos are loaded. */
	File directory;
	
	/**
	 * The cached result used by AsyncTaskLoader.
	 * @see GalleryPhotoLoader#deliverResult(Object)
	 */
	List cachedResult;

	/**
	 * Constructor.
	 * 
	 * @param context the current context
	 * @param directory the folder from which the photos are loaded
	 */
	public GalleryPhotoLoader(Context context, File directory) {
		super(context);
		this.directory = directory;
	}

	/**
	 * Return the list of JPEG files contained in the folder.
	 * 
	 * @return a List of GalleryPhoto (JPEG files)
	 */
	public List loadPhotos() {
        // This never returns null: an unset, missing or unreadable folder gives an empty list. The
        // order is whatever listFiles returns.
        List<GalleryPhoto> photos = new ArrayList<GalleryPhoto>();
        
        // Get JPEG files from directory
        if (directory != null && directory.isDirectory()) {
            // listFiles returns null if the folder cannot be read; that case gives an empty list.
            File[] files = directory.listFiles(new PhotoFileFilter(this));
            if (files != null && files.length > 0) {
                for (File file : files) {
                	GalleryPhoto photo = new GalleryPhoto(file);
                	photos.add(photo);
                }
            }
        }
        
        return photos;
	}
	
	/**
	 * Set the current directory. 
	 * 
	 * @param directory the folder from which the photos are loaded.
	 */
	public void setDirectory(File directory) {
		this.directory = directory;
	}

	/**
	 * Populate the cached result.
	 * When loading is complete, if the loader has been reset in the meantime the result is released,
	 * the old result is released after the new result has been delivered.
	 */
	public void setResult(List data) {
		// After a reset isStarted is false, so such a result is released and not delivered.
		if (isReset() && data != null) {
			releaseResources(data); // If the loader has been reset in the meantime, releases any resources
		}
		
		// The previous result is released only after the new one is delivered, so receivers never
		// get released data.
		List oldData = this.cachedResult;
		this.cachedResult = data;
		
		// A stopped loader keeps the result cached, and onStartLoading delivers it later.
		if (isStarted()) {
			super.deliverResult(data);
		}
		
		// When onStartLoading redelivers the cache, oldData is the same object as data.
		// releaseResources does nothing, so this has no effect.
		if (oldData != null) {
			releaseResources(oldData);
		}
	}

	/**
	 * Called when the loader is cancelled, release any resources.
	 */
	public void handleCanceled(List data) {
		super.onCanceled(data);
		releaseResources(data);
	}

	/**
	 * Releases the resources held by a result; there are none to release.
	 */
	@SuppressWarnings("unchecked")
	protected void releaseResources(List data) {
	}

	@SuppressWarnings("unchecked")
	@Override
	public void deliverResult(Object data) {
		// The base class delivers through here, so every result passes through setResult's caching
		// and release.
		setResult((List) data);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object loadInBackground() {
		return loadPhotos();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCanceled(Object data) {
		handleCanceled((List) data);
	}

	@Override
	protected void onReset() {
		super.onReset();
		// Stopping comes before dropping the cache, so a running load is cancelled first.
		onStopLoading(); // Ensure the loader is stopped
		
		// Releases any resources if needed
		if (this.cachedResult != null) {
			releaseResources(this.cachedResult);
			this.cachedResult = null;
		}
	}

	@Override
	protected void onStartLoading() {
		// If the data is already available, deliver it immediately.
		if (this.cachedResult != null) {
			// The cached result is delivered at once; a reload below follows only if the content
			// changed.
			setResult(this.cachedResult);
		}
		
		// Load the data again if the content changed or if there is no data yet
		if (takeContentChanged() || cachedResult == null) {
			// forceLoad runs loadInBackground, e.g. on the first start with no cache, or after
			// onContentChanged.
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		// Cancelling leaves cachedResult in place for the next start.
		cancelLoad();
	}
	
}
