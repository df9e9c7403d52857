package fr.dalrano.pressiptc;

import android.widget.CompoundButton;

/**
 * Keeps the True/False switch of the support value dialog.
 */
class SupportBoolListener implements CompoundButton.OnCheckedChangeListener {

	final IptcValueSupportDialog			owner;

	SupportBoolListener(final IptcValueSupportDialog owner) {

		this.owner = owner;
	}

	@Override
	public void onCheckedChanged(CompoundButton btn, boolean checked) {

		// Copied to the owner so isBoolValue reports the switch at OK time.
		owner.boolValue = checked;
	}

}
