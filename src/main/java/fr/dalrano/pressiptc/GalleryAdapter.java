package fr.dalrano.pressiptc;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * An adapter to display the content of the current directory in the photo gallery.
 * <p>
 * In addition to the default ArrayAdapter features, this adapter also provides methods to handle the list of photos
 * (add and check photos).
 * </p>
 * 
 */
public class GalleryAdapter extends ArrayAdapter {
	
	/** The layout resource id. */
	private int layoutResId = 0;
	
	/** The list of photos. */
	private List photos;
	
	/** Photo title label. */
	private String titleLabel;
	
	/** Photo description label. */
	private String descLabel;

	/** The default thumbnails (placeholder). */
	private Bitmap placeholderBitmap;
	
	/**
	 * Constructor.
	 * 
	 * @param context the current context
	 * @param layoutResId the resource id of the layout used to display the row
	 */
	public GalleryAdapter(Context context, int layoutResId) {
		// The adapter starts empty; its content comes from setPhotos.
		super(context, layoutResId);
		this.layoutResId = layoutResId;
		this.placeholderBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_action_picture);
		// Record 2 dataset 105 is the IPTC headline and 2:120 the caption, matching the values
		// getView shows in titleView and descView.
		this.titleLabel = new IptcKey(2, 105).toString();
		this.descLabel = new IptcKey(2, 120).toString();
	}


	/**
	 * Return the list of current photos.
	 * 
	 * @return the list of photos, or null if not set
	 */
	public List getPhotos() {
		return photos;
	}
	
	/**
	 * Set the list of current photos (this will refresh the view too).
	 * 
	 * @param photos a list of photos (the list of photos in the currently open directory)
	 */
	public void setPhotos(List photos) {
		// The adapter's own item list is refilled. The photos field keeps the caller's list for
		// getPhotos and setAllSelected.
		super.clear();
		// A null list leaves the adapter empty and getPhotos returning null.
		if (photos != null) {
			int nbPhotos = photos.size();
			for (int i=0; i<nbPhotos; i++) {
				GalleryPhoto photo = (GalleryPhoto) photos.get(i);
				super.add(photo);
			}
		}
		this.photos = photos;
		notifyDataSetChanged();
	}

	/**
	 * Set the all photos as selected (or deselect all).
	 * The method loops through all photos and updates the selection status.
	 * @param isSelected true if selected, false if not selected
	 */
	public void setAllSelected(boolean isSelected) {
		// With no list set, nothing changes and no refresh is sent.
		if (photos != null) {
			int nbPhotos = photos.size();
			for (int i=0; i<nbPhotos; i++) {
				GalleryPhoto photo = (GalleryPhoto) photos.get(i);
				photo.setSelected(isSelected);
			}
			// Visible rows are redrawn, so their checkboxes follow the new flags.
			notifyDataSetChanged();
		}		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GalleryPhoto photo = (GalleryPhoto) getItem(position);
		// The context must be an Activity; both the inflater and the checkbox listener use it.
		Activity activity = (Activity) getContext();

		View rowView;
		if (convertView == null) {
			LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
			rowView = inflater.inflate(layoutResId, null);
			((TextView) rowView.findViewById(R.id.galleryTitleLabel)).setText(titleLabel+" :");
			((TextView) rowView.findViewById(R.id.galleryDescLabel)).setText(descLabel+" :");
			GalleryViewHolder holder = new GalleryViewHolder();
			holder.imageView = (ImageView) rowView.findViewById(R.id.galleryPhotoImg);
			holder.nameView = (TextView) rowView.findViewById(R.id.galleryPhotoName);
			holder.titleView = (TextView) rowView.findViewById(R.id.galleryTitleValue);
			holder.descView = (TextView) rowView.findViewById(R.id.galleryDescValue);
			holder.checkBox = (CheckBox) rowView.findViewById(R.id.galleryCheckbox);
			// One listener per row view. It reads the photo from the checkbox tag, so the tag must
			// be reset each time the row is reused.
			holder.checkBox.setOnCheckedChangeListener(new PhotoCheckChangeListener(this, holder, activity));
			holder.checkBox.setTag(photo);
			rowView.setTag(holder);
		} else {
			rowView = convertView;
			GalleryViewHolder holder = (GalleryViewHolder) rowView.getTag();
			// A recycled row is retagged before setChecked below, so any listener call updates
			// this position's photo.
			holder.checkBox.setTag(photo);
		}
		
		GalleryViewHolder holder = (GalleryViewHolder) rowView.getTag();
		holder.nameView.setText(photo.getName());
		
		// Load photo thumbnail
		ImageView imageView = holder.imageView;
		String filePath = photo.getPath();
		// Gallery thumbnails are requested at 200 by 200, larger than the 140 used in the file
		// chooser.
		AsyncImageLoader.loadBitmap(getContext().getResources(), filePath, imageView, placeholderBitmap, 200, 200);
		
		// If the state changes, setChecked fires the listener. Since the tag was set first, it
		// writes this same value back to the photo.
		if (photo.isSelected()) {
			holder.checkBox.setChecked(true);
		} else {
			holder.checkBox.setChecked(false);
		}
		
		// Show IPTC fields
		holder.titleView.setText(photo.getHeadline());
		holder.descView.setText(photo.getCaption());
		
		// Enable long-press mode (start the PhotoSliderActivity)
		rowView.setLongClickable(true);
		
        return rowView;
	}


}
