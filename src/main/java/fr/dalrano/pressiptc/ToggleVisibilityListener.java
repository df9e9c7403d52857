/*
 * Keeps the server form's anonymous flag in step with a checkbox. While it is set the user and
 * password fields are hidden, and clearing it shows both again; the two containers always change
 * together, driven by the stored flag, which equals isChecked.
 */
package fr.dalrano.pressiptc;

import android.view.View;
import android.widget.CompoundButton;

class ToggleVisibilityListener implements CompoundButton.OnCheckedChangeListener {
	
	/**
	 * Activity
	 */
	final FTPServerActivity activity;
	
	/**
	 * Constructor
	 * 
	 * @param act	Activity
	 */
	ToggleVisibilityListener(final FTPServerActivity act) {
		this.activity = act;
	}

	public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
		// Toggle anonymous credentials
		this.activity.anonymous = isChecked;
		
		if (this.activity.anonymous) {
			this.activity.userContainer.setVisibility(View.GONE);
			this.activity.passwordContainer.setVisibility(View.GONE);
		} else {
			this.activity.userContainer.setVisibility(View.VISIBLE);
			this.activity.passwordContainer.setVisibility(View.VISIBLE);
		}
	}

}
