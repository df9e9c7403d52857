package fr.dalrano.pressiptc;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.util.List;

/**
 * Task used when deleting photos.
 * <p>
 * When the confirmation is made the list of photos to be deleted is transfered to this task.
 * The class deletes the photo files, updates the progress dialog after each deletion,
 * then dismisses the dialog and notifies the completion.
 * </p>
 * 
 */
class DeletePhotosTask implements Runnable {
	
	/** The current gallery activity. */
	final GalleryActivity activity;
	
	/** The list of photos to be deleted. */
	private final List items;
	
	/**
	 * The handler used to post the progress updates.
	 */
	private final Handler handler;
	
	/**
	 * The progress dialog showing the deletion progress.
	 */
	private final ProgressDialog progressDialog;
	
	/**
	 * The folder name shown in the progress message.
	 */
	private final String folderName;
	
	/**
	 * The context used for the completion message.
	 */
	private final Context context;
	
	/**
	 * Constructor.
	 * 
	 * @param activity the current gallery activity
	 * @param items the list of photos to be deleted
	 * @param handler an handler object
	 * @param progressDialog a progress dialog object
	 * @param folderName the current folder
	 * @param context the current context
	 */
	DeletePhotosTask(GalleryActivity activity, List items, Handler handler, ProgressDialog progressDialog, String folderName, Context context) {
		super();
		this.activity = activity;
		this.items = items;
		this.handler = handler;
		this.progressDialog = progressDialog;
		this.folderName = folderName;
		this.context = context;
	}
	
	@Override
	public void run() {
		// Remove each of the selected photos from the storage system
		int nbItems = items.size();
		// View updates go through handler.post, so they run on the handler's thread.
		for (int i=0; i<nbItems; i++) {
			GalleryPhoto photo = (GalleryPhoto) items.get(i);
			File file = photo.getFile();
			String name = file.getName();
			// Missing files and failed deletions are skipped without a message, and neither
			// advances the progress bar. The bar can therefore stop short of its maximum.
			if (file.exists()) {
				if (file.delete()) {
					// One update per deleted file, carrying that file's name.
					handler.post(new DeleteProgressUpdater(this, progressDialog, folderName, name));
				}
			}
		}
		// Dismiss the progress dialog
		progressDialog.dismiss();
		// Inform about the completion
		handler.post(new DeleteCompleteNotifier(this, items, context));
	}

}
