/*
 * Narrows the fill list to the simple-display keys when given one fixed constraint string. Any
 * other constraint, or null, restores the full list. performFiltering builds the result from
 * adapter.datums and sets adapter.filtered. publishResults swaps that result into
 * adapter.visibleDatums and refills the adapter.
 */
package fr.dalrano.pressiptc;

import android.widget.Filter;

import java.util.ArrayList;

class IptcFillListFilter extends Filter {

	final IptcFillListAdapter adapter;
	
	IptcFillListFilter(IptcFillListAdapter adapter) {
	    this.adapter = adapter;
	}
	
	@Override
	protected FilterResults performFiltering(CharSequence constraint) {
		FilterResults results = new FilterResults();
		if (constraint != null &&
		constraint.toString().equals("fr.dalrano.pressiptc.IptcFillListAdapter.FILTER_SIMPLE_DISPLAY")) {
			ArrayList<IptcDatum> newDatums = new ArrayList<IptcDatum>();
			// Keep only the keys flagged for the simple display.
			int datumVecSize = adapter.datums.size();
			for (int i = 0; i < datumVecSize; i++) {
				IptcDatum datum = adapter.datums.get(i);
				// The simple display flag is set by the display checkbox on
				// the select screen.
				if (datum.getKey().getSimpleDisplay()) {
					newDatums.add(datum);
				}
			}
			
			synchronized (this) {
				results.values = newDatums;
				results.count = newDatums.size();
				adapter.filtered = true;
			}
		}else{
		
			synchronized (this) {
				// The unfiltered result hands back the datums list itself. After publishing,
				// visibleDatums and datums are the same object.
				results.values = adapter.datums;
				results.count = adapter.datums.size();
				adapter.filtered = false;
			}
		}
		
		return results;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {
		// The cast relies on both branches storing an ArrayList.
		adapter.visibleDatums = (ArrayList<IptcDatum>)results.values;
		adapter.clear();
		adapter.addAll(adapter.visibleDatums);
		adapter.notifyDataSetChanged();
	}

}
