/*
 * Dialog button handler that saves the sort order chosen in IptcManagementActivity to the private
 * preferences file, then re-sorts the templates. The choice is read from activity.orderBy, not
 * from which, so orderBy must already hold the pending choice.
 */
package fr.dalrano.pressiptc;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;

class IptcManagementOrderListener implements DialogInterface.OnClickListener {

	final IptcManagementActivity activity;
	
	private final String[] options;
	private final String firstOption;
	private final String secondOption;
	
	IptcManagementOrderListener(IptcManagementActivity activity, String[] options, String first, String second) {
		super();
		this.activity = activity;
		this.options = options;
		this.firstOption = first;
		this.secondOption = second;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		SharedPreferences prefs = activity.getSharedPreferences("fr.dalrano.pressiptc.Preferences", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Option text matching the first option stores 0 and the second stores 1. Any other text
		// stores nothing, but the list is still re-sorted by orderBy.
		if (options[activity.orderBy].equals(firstOption))
			editor.putInt("IptcManagementActivityOrder", 0);
		else if (options[activity.orderBy].equals(secondOption))
			editor.putInt("IptcManagementActivityOrder", 1);				
		// commit writes synchronously, so the order is saved before sorting.
		editor.commit();
		activity.sortTemplates(activity.orderBy);
	}

}
