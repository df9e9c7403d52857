package fr.dalrano.pressiptc;

import android.app.ProgressDialog;

/**
 * Update the progress dialog for DeletePhotosTask.
 * 
 */
class DeleteProgressUpdater implements Runnable {
	
	/** The current task. */
	final DeletePhotosTask task;
	
	/** The progress dialog to be updated. */
	private final ProgressDialog progressDialog;
	
	/** The current folder. */
	private final String folderName;
	
	/** The file being processed. */
	private final String fileName;

	/**
	 * Constructor.
	 * 
	 * @param task the current task
	 * @param progressDialog a progressDialog to be updated
	 * @param folderName the current folder
	 * @param fileName the file being processed
	 */
	DeleteProgressUpdater(DeletePhotosTask task, ProgressDialog progressDialog, String folderName, String fileName) {
		super();
		this.task = task;
		this.progressDialog = progressDialog;
		this.folderName = folderName;
		this.fileName = fileName;
	}

	@Override
	public void run() {
		// The message shows the last deleted file, e.g. "DCIM: IMG_0001.jpg".
		progressDialog.setMessage(folderName+": "+fileName);
        // One step per deleted file, so the bar only reaches its maximum if that maximum equals
        // the number deleted.
        progressDialog.incrementProgressBy(1);
	}

}
