package fr.dalrano.pressiptc;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class SupportOkListener implements OnClickListener {

	final IptcValueSupportDialog		owner;

	SupportOkListener(final IptcValueSupportDialog owner) {
		
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface d, int id) {

		// OK is reported through onValueConfirmed. listener is set in onAttach.
		owner.listener.onValueConfirmed(owner);
	}

}
