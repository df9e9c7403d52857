/*
 * Copies the boolean switch state into the edit dialog's boolValue, which the activity reads
 * through isBoolValue.
 */
package fr.dalrano.pressiptc;

import android.widget.CompoundButton;

class ValueBoolListener implements CompoundButton.OnCheckedChangeListener {

	final IptcValueEditDialog			owner;

	ValueBoolListener(final IptcValueEditDialog owner) {

		this.owner = owner;
	}

	@Override
	public void onCheckedChanged(CompoundButton btn, boolean checked) {

		owner.boolValue = checked;
	}

}
