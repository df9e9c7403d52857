/*
 * Handles the confirm click of a sort-order dialog. It looks up the option at the activity's
 * orderBy index, which FillSelectionListener writes when an item is picked. It saves that option's
 * rank among three named orders as an int preference. Then it re-sorts the activity.
 */
package fr.dalrano.pressiptc;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

class FillOrderDialogListener implements DialogInterface.OnClickListener {


	final IptcFillActivity activity;
	private final String[] options;
	private final String orderNameFirst;
	private final String orderNameSecond;
	private final String orderNameThird;
	
	FillOrderDialogListener(IptcFillActivity activity,
			String[] options,
			String orderNameFirst,
			String orderNameSecond,
			String orderNameThird) {
	    this.activity = activity;
	    this.options = options;
	    this.orderNameFirst = orderNameFirst;
	    this.orderNameSecond = orderNameSecond;
	    this.orderNameThird = orderNameThird; 
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		SharedPreferences prefs = activity.getSharedPreferences("fr.dalrano.pressiptc.Preferences", Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = prefs.edit();
		
		// The saved number is the option's match among the three order names, not orderBy itself.
		// For example, if options[orderBy] equals orderNameSecond, 1 is saved. If no name matches,
		// nothing is put, but commit still runs. An orderBy outside options throws.
		if (options[activity.orderBy].equals(orderNameFirst)) {
			editor.putInt("FillActivityOrder", 0);
		}else if (options[activity.orderBy].equals(orderNameSecond)) {
			editor.putInt("FillActivityOrder", 1);
		}else if (options[activity.orderBy].equals(orderNameThird)){
			editor.putInt("FillActivityOrder", 2);
		}
		
		editor.commit();

		// Sorting uses orderBy directly, so it happens even when no preference was written.
		activity.sortBy(activity.orderBy);
	}
}
