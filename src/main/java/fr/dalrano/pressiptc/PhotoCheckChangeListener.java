package fr.dalrano.pressiptc;

import android.app.Activity;
import android.widget.CompoundButton;

/**
 * Handles the checkbox of a photo in the photo gallery to update the selection status.
 * 
 *
 */
class PhotoCheckChangeListener implements CompoundButton.OnCheckedChangeListener {
	
	/** The adapter used in the gallery. */
	final GalleryAdapter adapter;
	
	/**
	 * The view holder of the row containing the checkbox.
	 */
	private final GalleryViewHolder holder;

	/**
	 * The activity whose options menu is refreshed.
	 */
	private final Activity activity;

	/**
	 * Constructor.
	 * 
	 * @param adapter the adapter used in the gallery
	 * @param holder the GalleryViewHolder object used in the current view
	 * @param activity the current activity
	 */
	PhotoCheckChangeListener(GalleryAdapter adapter, GalleryViewHolder holder, Activity activity) {
		super();
		this.adapter = adapter;
		this.holder = holder;
		this.activity = activity;
	}

	/**
	 * The photo comes from the checkbox tag, not from a position, because getView retags recycled
	 * rows. The checked state is taken from the button, not from arg1.
	 */
	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
		// Take the GalleryPhoto object from checkbox Tag.
		final GalleryPhoto photo = (GalleryPhoto) holder.checkBox.getTag();
		
		// Update selection status. Set the checkbox status as the new selection status.
		photo.setSelected(arg0.isChecked());

		// Only a GalleryActivity has its options menu rebuilt, so menu items that depend on the
		// selection are reevaluated.
		if (activity instanceof GalleryActivity) {
			((GalleryActivity)activity).invalidateOptionsMenu();
		}
	}
}
