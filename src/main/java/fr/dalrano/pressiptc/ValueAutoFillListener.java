/*
 * Reacts to the auto-fill switch of IptcValueEditDialog. It records the state in the dialog's
 * autoFill field and enables or disables the value field. When auto-fill is turned off, it reads
 * the datum stored as the field's tag to restore the matching hint and the stored display value.
 */
package fr.dalrano.pressiptc;

import android.widget.CompoundButton;
import android.widget.EditText;

class ValueAutoFillListener implements CompoundButton.OnCheckedChangeListener {

	final IptcValueEditDialog		owner;
	
	private final EditText		valueField;


	ValueAutoFillListener(final IptcValueEditDialog owner, EditText valueField) {

		this.owner = owner;
		this.valueField = valueField;
	}

	@Override
	public void onCheckedChanged(CompoundButton btn, boolean checked) {

		owner.autoFill = checked;
		IptcDatum datum = (IptcDatum)valueField.getTag();
		if (owner.autoFill) {
			valueField.setHint(R.string.autofill);
			// Turning auto-fill on clears the field, so typed text is lost. Turning it off
			// restores the datum's stored value rather than what was typed.
			valueField.setText(null);
			valueField.setEnabled(false);
		}
		else {
			valueField.setEnabled(true);
			if (datum != null) {
				if (datum.getKey().isDate()) {
					valueField.setHint(R.string.date_format);
				}
				else if (datum.getKey().isTime()) {
					valueField.setHint(R.string.time_format);
				}
				else {
					valueField.setHint(R.string.no_value_set);
				}
				if (datum.getValue() != null) {
					valueField.setText(datum.getDisplayValue());
				}
			}
			else {
				// With no datum tagged, only the generic hint can be restored.
				valueField.setHint(R.string.no_value_set);
			}
		}
	}

}
