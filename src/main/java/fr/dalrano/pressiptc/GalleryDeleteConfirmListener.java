package fr.dalrano.pressiptc;

import android.content.DialogInterface;

import java.util.List;

/**
 * Listener added to the delete confirmation dialog.
 * <p>
 * Used to take the photos and do the actual deletion.
 * </p>
 * <p>
 * The photos list is retrieved before the dialog is opened. 
 * </p>
 * 
 */
class GalleryDeleteConfirmListener implements DialogInterface.OnClickListener {
	
	/** The current gallery activity. */
	final GalleryActivity activity;
	
	/**
	 * The photos to be deleted.
	 */
	private final List items;

	/**
	 * Constructor.
	 * 
	 * @param activity the current gallery activity
	 * @param items a list containing the photos to be deleted
	 */
	GalleryDeleteConfirmListener(GalleryActivity activity, List items) {
		super();
		this.activity = activity;
		// The list given here is what gets deleted; it is not read again from the adapter on
		// click.
		this.items = items;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Which button was pressed is not checked, so this listener only fits the confirming
		// button.
		activity.deletePhotos(items);
	}

}
