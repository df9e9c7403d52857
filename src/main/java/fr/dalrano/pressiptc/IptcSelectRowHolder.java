package fr.dalrano.pressiptc;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 *	Class that represents the views on an IptcSelectActivity list row. This gives
 *  	direct access to each of the fields so we can assign and manipulate
 *  	them individually.  
 */	
class IptcSelectRowHolder {
	protected View colorBar;
	protected RelativeLayout keyContainer;
	protected TextView label;
	protected CheckBox checkBox;
	/**
	 * valueContainer is visible only while the key is active.
	 */
	protected LinearLayout valueContainer;
	/**
	 * valueView carries the position tag and both hint colour tags set during binding.
	 */
	protected TextView valueView;
	protected CheckBox displayCheckBox;
}
