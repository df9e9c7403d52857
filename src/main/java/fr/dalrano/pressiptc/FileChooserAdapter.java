package fr.dalrano.pressiptc;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.List;

/**
 * An adapter to display the content of the current directory in the file chooser.
 * 
 */
public class FileChooserAdapter extends ArrayAdapter<File> {
	
	/** The layout resource id. */
	private int layoutResId = 0;
	
	/**
	 * The base height, in pixels, when a row shows thumbnails.
	 */
	private int largeRowHeight;
	
	/**
	 * The base height, in pixels, when a row does not show thumbnails.
	 */
	private int smallRowHeight;
	
	/** The default thumbnail image. */
	private Bitmap placeholderBitmap;
	
	/** 
	 * Indicates if JPEG filenames are to be displayed with the image thumbnail.
	 * If set to true, thumbnails are shown, if set to false a generic image icon is displayed.
	 */
	private boolean showThumbnails = false;
	
	/**
	 * Constructor.
	 * 
	 * @param context the current context
	 * @param layoutResId the resource id of the layout used to display the row
	 * @param files the files to display
	 * @param showThumbnails if true, JPEG filenames will show with the image thumbnail
	 */
	public FileChooserAdapter(Context context, int layoutResId, List<File> files, boolean showThumbnails) {
		// The adapter shows the given list of files; every row is built from its layout resource
		// in getView below.
		super(context, layoutResId, files);
		this.layoutResId = layoutResId;
		this.showThumbnails = showThumbnails;
		this.placeholderBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_action_picture);
		// 48 dp converted to pixels for this screen, e.g. 96 px at density 2.0; the cast drops any
		// fraction.
		this.smallRowHeight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 48, context.getResources().getDisplayMetrics());
		// 60 dp, e.g. 120 px at density 2.0, so rows with a thumbnail stand taller than plain
		// rows.
		this.largeRowHeight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 60, context.getResources().getDisplayMetrics());
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		File file = getItem(position);
		View rowView;
		if (convertView == null) {
			// The context given to the constructor must be an Activity, otherwise this cast throws
			// ClassCastException.
			Activity activity = (Activity) getContext();
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(layoutResId, null);
			FileChooserViewHolder holder = new FileChooserViewHolder();
			holder.layoutView = (LinearLayout) rowView.findViewById(R.id.fileChooseLayout);
			holder.iconView = (ImageView) rowView.findViewById(R.id.fileChooseIcon);
			holder.filenameView = (TextView) rowView.findViewById(R.id.fileChooseFilename);
			rowView.setTag(holder);
		} else {
			rowView = convertView;
		}
		
		// Fresh and recycled rows both go through the binding below.
		FileChooserViewHolder holder = (FileChooserViewHolder) rowView.getTag();
		holder.filenameView.setText(file.getName());
		// Every branch sets both the height and the icon, because a recycled row still carries the
		// values of the file it showed before.
		if (file.isDirectory()) {
			holder.layoutView.setMinimumHeight(smallRowHeight);
			holder.iconView.setImageResource(R.drawable.ic_action_collection);
		} else if (ImageMetadata.isJpeg(file)) {
			if (showThumbnails) {
				holder.layoutView.setMinimumHeight(largeRowHeight);
				// Thumbnails are requested at 140 by 140, with the placeholder bitmap passed for
				// the image view.
				AsyncImageLoader.loadBitmap(getContext().getResources(), file.getAbsolutePath(), holder.iconView, placeholderBitmap, 140, 140);
			} else {
				holder.layoutView.setMinimumHeight(smallRowHeight);
				holder.iconView.setImageResource(R.drawable.ic_action_picture);
			}
		} else {
			holder.layoutView.setMinimumHeight(smallRowHeight);
			holder.iconView.setImageResource(R.drawable.ic_action_file);
		}
        
        return rowView;
	}

}
