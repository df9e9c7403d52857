/*
 * Applies a toggle of a row's active checkbox to the datum tagged on it. It shows or hides the
 * value area and pushes the new state to related keys through the adapter.
 */
package fr.dalrano.pressiptc;

import android.view.View;
import android.widget.CompoundButton;

class IptcSelectCheckListener implements
		android.widget.CompoundButton.OnCheckedChangeListener {

	final IptcSelectAdapter adapter;
	private final IptcSelectRowHolder holder;
	
	IptcSelectCheckListener(IptcSelectAdapter adapter, IptcSelectRowHolder holder) {
	    this.adapter = adapter;
	    this.holder = holder;
	}
	
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		IptcDatum cd = (IptcDatum) holder.checkBox.getTag();
		// This returns early when the flag already matches. The setChecked calls made during
		// binding therefore leave the state and related keys alone.
		if (cd.getKey().getActive() != buttonView.isChecked()) {
			cd.getKey().setActive(buttonView.isChecked());
			if (cd.getKey().getActive()) {
				holder.valueContainer.setVisibility(View.VISIBLE);
			}else{
				holder.valueContainer.setVisibility(View.GONE);
			}

			adapter.updateDatum(cd);
		}
	}
}
