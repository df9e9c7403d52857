package fr.dalrano.pressiptc;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class SupportCancelListener implements OnClickListener {

	final IptcValueSupportDialog		owner;

	SupportCancelListener(final IptcValueSupportDialog owner) {
		
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface d, int id) {

		// Cancel is reported through onValueCancelled. listener is set in the dialog's onAttach.
		owner.listener.onValueCancelled(owner);
	}

}
