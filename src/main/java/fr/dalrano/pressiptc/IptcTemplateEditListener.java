/*
 * Handles a row's edit button by passing the holder's current template id to the management
 * activity's openTemplateEdit. The adapter's activity must be an IptcManagementActivity.
 */
package fr.dalrano.pressiptc;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Click listener on the row edit button
 */
class IptcTemplateEditListener implements OnClickListener {

	final IptcTemplateAdapter			adapter;
	
	private final IptcTemplateViewHolder	holder;

	IptcTemplateEditListener(IptcTemplateAdapter adapter, IptcTemplateViewHolder holder) {
		
		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public void onClick(View v) {
		
		((IptcManagementActivity) adapter.activity).openTemplateEdit(holder.id);
	}

}
