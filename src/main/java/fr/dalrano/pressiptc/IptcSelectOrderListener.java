/*
 * Dialog button handler that saves the sort order chosen in IptcSelectActivity under
 * IptcSelectActivityOrder in the private preferences file, then calls sortByOrder. The pending
 * choice comes from activity.orderBy, which IptcSelectChoiceListener sets.
 */
package fr.dalrano.pressiptc;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;

class IptcSelectOrderListener implements DialogInterface.OnClickListener {

	final IptcSelectActivity activity;
	
	private final String[] options;
	private final String firstOption;
	private final String secondOption;
	
	IptcSelectOrderListener(IptcSelectActivity activity, String[] options, String first, String second) {
		super();
		this.activity = activity;
		this.options = options;
		this.firstOption = first;
		this.secondOption = second;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		SharedPreferences prefs = activity.getSharedPreferences("fr.dalrano.pressiptc.Preferences", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Text matching the first option stores 0 and the second stores 1. Anything else leaves
		// the preference unchanged, but the list is still re-sorted.
		if (options[activity.orderBy].equals(firstOption))
			editor.putInt("IptcSelectActivityOrder", 0);
		else if (options[activity.orderBy].equals(secondOption))
			editor.putInt("IptcSelectActivityOrder", 1);				
		editor.commit();
		activity.sortByOrder(activity.orderBy);
	}

}
