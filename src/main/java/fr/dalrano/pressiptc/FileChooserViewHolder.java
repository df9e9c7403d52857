package fr.dalrano.pressiptc;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Implements the ViewHolder design pattern for the {@link FileChooserAdapter}.
 * 
 */
class FileChooserViewHolder {
	
	/** The row layout view. */
	protected LinearLayout layoutView;

	/** The file icon. */
	protected ImageView iconView;
	
	/** The filename label. */
	protected TextView filenameView;

}
