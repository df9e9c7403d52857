/*
 * Handles a row's copy button by asking the management activity to show the save dialog with the
 * row's template id and its displayed label, both read from the holder at click time.
 */
package fr.dalrano.pressiptc;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Click listener on the row copy button
 *
 */
class IptcTemplateCopyListener implements OnClickListener {

	final IptcTemplateAdapter			adapter;
	
	private final IptcTemplateViewHolder	holder;

	IptcTemplateCopyListener(IptcTemplateAdapter adapter, IptcTemplateViewHolder holder) {
		
		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public void onClick(View v) {
		
		((IptcManagementActivity) adapter.activity).showSaveDialog(holder.id, holder.labelView.getText().toString());
	}

}
