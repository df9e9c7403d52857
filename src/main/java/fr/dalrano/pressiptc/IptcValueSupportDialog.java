/*
 * Shows the IPTC value editing dialog on the support-library DialogFragment, reporting OK and
 * Cancel to the hosting activity through FragmentCallback. Arguments set the group, the position
 * and the datum as they do for the framework version. An extra autofillEnabled argument, true by
 * default, can hide the auto-fill switch. SupportAutoFillListener records that switch into
 * autoFill, and the activity reads the state back through the getters once notified.
 */
package fr.dalrano.pressiptc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

/**
 * Custom dialog for field values edit
 */
public class IptcValueSupportDialog extends
android.support.v4.app.DialogFragment {

	private int					groupId	= -1;
	private int					position	= -1;
	/**
	 * Defaults to true, so the auto-fill switch can appear unless the caller passes
	 * autofillEnabled as false.
	 */
	private boolean				autofillEnabled	= true;
	/**
	 * Package-visible so SupportAutoFillListener can record the switch state here.
	 */
	boolean						autoFill	= false;
	boolean						boolValue	= false;

	FragmentCallback			listener;

	
	/**
	 * @return the field position in list while it's confirmed
	 */
	public int getPosition() {
		return position;
	}


	/**
	 * @return the autofill state
	 */
	public boolean isAutoFill() {
		return autoFill;
	}
	
	public boolean isBoolValue() {
		return boolValue;
	}

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
		try {
			// The hosting activity must implement FragmentCallback, which receives the OK and
			// Cancel calls. Otherwise a ClassCastException naming the activity is thrown.
			this.listener = (FragmentCallback) activity;
		}
		catch (ClassCastException ex) {
			throw new ClassCastException(activity.toString() +
					" must implements IptcValueEditDialogSupport.DialogListener");
		}
	}


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View layout = inflater.inflate(R.layout.dialog_iptc_value_edit, null);

		TextView keyName = (TextView) layout.findViewById(R.id.dialogIptcValueKeyName);
		Switch autoSwitch = (Switch) layout.findViewById(R.id.dialogIptcAutoSwitch);
		Switch boolSwitch = (Switch) layout.findViewById(R.id.dialogIptcBoolSwitch);
		EditText value = (EditText) layout.findViewById(R.id.dialogIptcValue);

		AlertDialog dialog = new AlertDialog.Builder(getActivity())
		.setView(layout)
		.setTitle(R.string.title_dialog_iptc_value_edit)
		.setPositiveButton(R.string.ok, new SupportOkListener(this))
		.setNegativeButton(R.string.cancel, new SupportCancelListener(this))
		.create();

		// Remains null without arguments or without iptcDatum, and the view then keeps its layout
		// defaults.
		IptcDatum datum = null;
		// Checking for the arguments to display the dialog
		if (getArguments() != null) {

			if (getArguments().containsKey("iptcGroupId")) {
				this.groupId = getArguments().getInt("iptcGroupId");
			}
			if (getArguments().containsKey("iptcPos")) {
				this.position = getArguments().getInt("iptcPos");
			}
			if (getArguments().containsKey("autofillEnabled")) {
				this.autofillEnabled = getArguments().getBoolean("autofillEnabled");
			}
			if (getArguments().containsKey("iptcDatum")) {
				datum = getArguments().getParcelable("iptcDatum");
				if (datum.getKey() != null) {
					value.setTag(datum);
					// The switch is shown only for date keys, and only when autofill is enabled.
					// autoFill itself still follows the key's own setting below.
					if (autofillEnabled && datum.hasDateKey()) {
						autoSwitch.setVisibility(View.VISIBLE);
					}
					if (datum.getKey().isBoolean()) {
						boolSwitch.setVisibility(View.VISIBLE);
						value.setVisibility(View.GONE);
					}
					keyName.setText(datum.getKey().toString());
					// The record id picks the background and the key text color. A color of -1
					// keeps the layout's own color.
					layout.setBackgroundResource(CategoryResources.getBackgroundDrawable(datum.getRecordId()));
					int color = CategoryResources.getColor(datum.getRecordId());
					if (color != -1) {
						keyName.setTextColor(color);
					}
					// The checks run in order and stop at the first match, so an auto-fill key
					// never gets the date, time or keywords hint.
					if (datum.getKey().getAutoFill()) {
						this.autoFill = true;
						value.setHint(R.string.autofill);
					}
					else if (datum.getKey().isDate()) {
						value.setHint(R.string.date_format);
					}
					else if (datum.getKey().isTime()) {
						value.setHint(R.string.time_format);
					}
					else if (datum.getKey().isKeywords() || datum.getKey().isSupplementalCategory()) {
						value.setHint(R.string.use_commas_to_separate_values);
					}
					else if (datum.getKey().isBoolean()) {
						// Only the exact text "True" gives true. Anything else, or a missing
						// value, gives false.
						this.boolValue = (datum.getValue() != null && datum.getValue().value != null && 
							datum.getValue().value.equals("True"));
					}
					else {
						value.setHint(R.string.no_value_set);
					}
				}
				// The text is filled for every non-boolean key that has a value, even when
				// auto-fill is on.
				if (datum.getKey() != null && !datum.getKey().isBoolean() && datum.getValue() != null) {
					value.setText(datum.getDisplayValue());
				}
			}
		}
		if (datum != null && datum.getKey() != null) {
			
			autoSwitch.setChecked(datum.getKey().getAutoFill());
			// A key already on auto-fill starts with the field disabled, though it may show the
			// stored value set above.
			if (autoSwitch.isChecked()) {
				value.setEnabled(false);
			}
			boolSwitch.setChecked((datum.getKey().isBoolean()
					&& datum.getValue() != null && datum.getValue().value != null && 
						datum.getValue().value.equals("True")));
		}
		
		// Attached last so the setChecked calls above do not run the listeners.
		autoSwitch.setOnCheckedChangeListener(new SupportAutoFillListener(this, value));
		boolSwitch.setOnCheckedChangeListener(new SupportBoolListener(this));
				

		return dialog;
	}

}
