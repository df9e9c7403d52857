package fr.dalrano.pressiptc;

import android.widget.CompoundButton;

class IptcSelectDisplayListener implements
		android.widget.CompoundButton.OnCheckedChangeListener {

	final IptcSelectAdapter adapter;
	private final IptcSelectRowHolder holder;
	
	IptcSelectDisplayListener(IptcSelectAdapter adapter, IptcSelectRowHolder holder) {
	    this.adapter = adapter;
	    this.holder = holder;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		IptcDatum cd = (IptcDatum) holder.displayCheckBox.getTag();
		// The display checkbox is stored in the key's simple display flag, which the fill list filter
		// uses. Binding causes no write.
		if (cd.getKey().getSimpleDisplay() != buttonView.isChecked()) {
			cd.getKey().setSimpleDisplay(buttonView.isChecked());
		}
	}
}
