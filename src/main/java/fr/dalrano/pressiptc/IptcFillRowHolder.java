package fr.dalrano.pressiptc;

import android.view.View;
import android.widget.TextView;

/**
 *	Class that represents the views on a fill list row. This gives
 *  	direct access to each of the fields so we can assign and manipulate
 *  	them individually.  
 */	
class IptcFillRowHolder {
	protected View colorBar;
	protected TextView keyName;
	protected TextView value;
	/**
	 * header and headerSeparator are visible only on the first row of each kind.
	 */
	protected TextView header;
	protected View headerSeparator;
}
