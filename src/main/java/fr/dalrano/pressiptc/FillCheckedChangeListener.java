/*
 * Passes every checked-state change of a compound button straight to the fill activity's
 * setSimpleDisplay, with the new state.
 */
package fr.dalrano.pressiptc;

import android.widget.CompoundButton;

class FillCheckedChangeListener implements
		android.widget.CompoundButton.OnCheckedChangeListener {

	final IptcFillActivity activity;
	
	FillCheckedChangeListener(IptcFillActivity activity) {
	    this.activity = activity;
	}
	
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		activity.setSimpleDisplay(isChecked);
	}
}
