package fr.dalrano.pressiptc;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The ViewHolder pattern avoids calls to findViewById() which can slow down scrolling.
 * The GalleryViewHolder keeps the views of a gallery row.
 * 
 *
 */
class GalleryViewHolder {
	
	/** The photo image view. */   
	protected ImageView imageView;
	
	/** The photo name view. */  
	protected TextView nameView;
	
	/** The photo title (IPTC headline). */   
	protected TextView titleView;
	
	/** The photo description (IPTC caption). */ 
	protected TextView descView;
	
	/** The checkbox used to select the photo. */    
	protected CheckBox checkBox;

}
