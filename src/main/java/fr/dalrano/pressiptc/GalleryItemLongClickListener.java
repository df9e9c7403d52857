package fr.dalrano.pressiptc;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

/**
 * Implements the behavior when the user does a long click on a thumbnail.
 * <p>
 * A long click opens the {@link PhotoSliderActivity} with the selected photo and the list of photos.
 * </p>
 * 
 */
class GalleryItemLongClickListener implements AdapterView.OnItemLongClickListener {
	
	/** The current gallery activity. */
	final GalleryActivity activity;
	
	/**
	 * The context used to build the intent.
	 */
	private final Context context;
	
	/**
	 * Constructor.
	 * 
	 * @param activity the current gallery activity
	 * @param context the context used by the class
	 */
	GalleryItemLongClickListener(GalleryActivity activity, Context context) {
		super();
		this.activity = activity;
		this.context = context;
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(context, PhotoSliderActivity.class);
		// position is the index of the pressed photo in the adapter's list, so the slider opens on
		// that photo.
		intent.putExtra("fr.dalrano.pressiptc.PhotoSliderActivity.EXTRA_PHOTO_ID", position);
		// The cast needs getPhotos to return an ArrayList; any other List type throws
		// ClassCastException.
		intent.putParcelableArrayListExtra("fr.dalrano.pressiptc.PhotoSliderActivity.EXTRA_PHOTO_LIST", (ArrayList<? extends Parcelable>) activity.photoAdapter.getPhotos());
		activity.startActivity(intent);
		// Returning false leaves the long click unconsumed.
		return false;
	}

}
