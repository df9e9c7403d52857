/*
 * Opens the value edit dialog for the clicked row. It uses the group and child positions stored in
 * a bundle tagged on the value view at bind time.
 */
package fr.dalrano.pressiptc;

import android.os.Bundle;
import android.view.View;

class IptcSelectValueClickListener implements
	View.OnClickListener {


	final IptcSelectAdapter adapter;
	private final IptcSelectRowHolder holder;
	
	IptcSelectValueClickListener(IptcSelectAdapter adapter, IptcSelectRowHolder holder) {
	    this.adapter = adapter;
	    this.holder = holder;
	}
	
	@Override
	public void onClick(View v) {
		Bundle positionVec = (Bundle) holder.valueView.getTag(R.id.TAG_VALUE_POSITION);
		// Does nothing unless the adapter's activity is an IptcSelectActivity and both positions
		// are present in the bundle.
		if (adapter.activity instanceof IptcSelectActivity && positionVec.containsKey("groupPosition") 
				&& positionVec.containsKey("childPosition")) {
			((IptcSelectActivity)adapter.activity).showValueEditDialog(positionVec.getInt("groupPosition"), positionVec.getInt("childPosition"));
		}
	}
}
