/*
 * Backs the fill screen's list with two lists. datums holds every entry, and visibleDatums holds
 * the rows shown, which getView reads by position. The filter swaps visibleDatums for the
 * simple-display subset or the full list. sort reorders both lists. Each of these refills the base
 * ArrayAdapter so its count matches visibleDatums. A row shows a category header wherever its key
 * kind differs from the row above.
 */
package fr.dalrano.pressiptc;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class IptcFillListAdapter extends ArrayAdapter<IptcDatum> implements Filterable {

	/**
	 * The complete set of entries. The filter builds its results from this list, so it has to stay
	 * whole.
	 */
	List<IptcDatum> datums;
	/**
	 * The rows on screen: either the whole of datums or the simple-display subset. getView indexes
	 * it by position.
	 */
	List<IptcDatum> visibleDatums;
	/**
	 * Set by IptcFillListFilter: true after a simple-display pass, false after an unfiltered one.
	 */
	boolean filtered = false;

	private IptcFillListFilter filter;

	private Activity activity;
	
	public IptcFillListAdapter(Activity currentActivity, List<IptcDatum> data) {
		super(currentActivity, R.layout.iptc_fill_row, data);
		this.activity = currentActivity;
		// With null data both lists stay null until replaceDatums is given a list.
		if (data != null) {
			// These are separate lists, so filtering can narrow visibleDatums while datums keeps
			// every entry.
			this.datums = new ArrayList<IptcDatum>();
			this.datums.addAll(data);

			this.visibleDatums = new ArrayList<IptcDatum>();
			this.visibleDatums.addAll(data);
		}

	}

	/**
	 * Returns the adapter's own list, not a copy.
	 */
	public List<IptcDatum> getVisibleDatums() {
		return this.visibleDatums;
	}

	/**
	 * Copies the autofill flag and value of datum onto every datum whose key is one of its related
	 * keys. Autofill wins and removes the value. A null source value leaves the target value as it
	 * is.
	 */
	public void updateDatum(IptcDatum datum) {
		List<MetaDataKey> relatedKeys = datum.getKey().getRelatedKeys();
		int numRelatedKeys = relatedKeys.size();
		boolean changed = false;
		if (numRelatedKeys > 0) {
			int datumVecSize = datums.size();
			for (int j = 0; j < numRelatedKeys; j++) {
				MetaDataKey relatedKey = relatedKeys.get(j);
				for (int i = 0; i < datumVecSize; i++) {
					IptcDatum d = datums.get(i);
					if (d.getKey().equals(relatedKey)) {
						changed = true;
						d.getKey().setAutoFill(datum.getKey().getAutoFill());
						if (d.getKey().getAutoFill()) {
							d.setValue(null);
						}else if (datum.getValue() != null) {
							// Each matching target gets its own new IptcValue built from the
							// source's display text.
							d.setValue(new IptcValue(datum.getDisplayValue()));
						}
					}
				}
			}
			
			int visibleDatumVecSize = visibleDatums.size();
			for (int j = 0; j < numRelatedKeys; j++) {
				MetaDataKey relatedKey = relatedKeys.get(j);
				for (int i = 0; i < visibleDatumVecSize; i++) {
					IptcDatum d = visibleDatums.get(i);
					if (d.getKey().equals(relatedKey)) {
						d.getKey().setAutoFill(datum.getKey().getAutoFill());
						if (d.getKey().getAutoFill()) {
							d.setValue(null);
						}else if (datum.getValue() != null) {
							d.setValue(new IptcValue(datum.getDisplayValue()));
						}
					}
				}
			}
		}
		// The list is redrawn only if some datum in the full list matched a related key.
		if (changed) {
			notifyDataSetChanged();
		}
	}

	/**
	 * Empties the adapter first. With non-null data it rebuilds both lists and refills the adapter
	 * from datums. With null data the old lists stay, but the adapter holds no rows.
	 */
	public void replaceDatums(List<IptcDatum> data) {
		clear();
		if (data != null) {
			this.datums = new ArrayList<IptcDatum>();
			this.datums.addAll(data);

			this.visibleDatums = new ArrayList<IptcDatum>();
			this.visibleDatums.addAll(data);

			addAll(datums);
		}
		notifyDataSetChanged();
	}

	public List<IptcDatum> getDatums() {
		return this.datums;
	}

	@Override
	public Filter getFilter() {
		// Created once on first request and then reused. It keeps a reference back to this
		// adapter.
		if (filter == null){
			filter = new IptcFillListFilter(this);
		}
		
		return filter;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Reads from visibleDatums rather than the base list. The two match because every change
		// refills the adapter from the current rows.
		IptcDatum iptcDatum = visibleDatums.get(position);
		if (convertView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			convertView = inflater.inflate(R.layout.iptc_fill_row, null);
			
			IptcFillRowHolder viewHolder = new IptcFillRowHolder();
			viewHolder.colorBar = convertView.findViewById(R.id.recordIdColor);
			viewHolder.header = (TextView) convertView.findViewById(R.id.iptcFillListHeader);
			viewHolder.headerSeparator = convertView.findViewById(R.id.iptcFillListHeaderSep);
			viewHolder.keyName = (TextView) convertView.findViewById(R.id.iptcFillKeyName);
			viewHolder.value = (TextView) convertView.findViewById(R.id.iptcFillValue);

			// The datum is tagged on the key and value views so code holding a view can reach its
			// datum. A reused view is retagged in the other branch because its old datum belongs
			// to another position.
			viewHolder.keyName.setTag(iptcDatum);
			viewHolder.value.setTag(iptcDatum);

			convertView.setTag(viewHolder);
		}else{
			((IptcFillRowHolder)convertView.getTag()).keyName.setTag(iptcDatum); 
			((IptcFillRowHolder)convertView.getTag()).value.setTag(iptcDatum); 
		}
		IptcFillRowHolder holder = (IptcFillRowHolder)convertView.getTag();
	    
		MetaDataKey mdk = iptcDatum.getKey();
		if (mdk != null) {
			holder.keyName.setText(mdk.toString());
			holder.colorBar.setBackgroundColor(CategoryResources.getColor(mdk.getKind()));
			convertView.setBackgroundResource(CategoryResources.getBackgroundDrawable(mdk.getKind()));
			// A header shows on the first row and wherever the kind differs from the previous row.
			// For example, kinds A, A, B give headers on rows 0 and 2.
			if (position == 0 || (position > 0 && (position - 1 > -1 && mdk.getKind() != visibleDatums.get(position-1).getKey().getKind()))) {
				holder.header.setText(CategoryResources.getLabelResource(mdk.getKind()));
				holder.header.setBackgroundColor(CategoryResources.getColor(mdk.getKind()));
				
				holder.header.setVisibility(View.VISIBLE);
				holder.headerSeparator.setVisibility(View.VISIBLE);
			}else{
				holder.header.setVisibility(View.GONE);
				holder.headerSeparator.setVisibility(View.GONE);
			}
		}else{
			holder.keyName.setText("");
			// A row without a key gets a fully transparent colour bar and the plain row
			// background.
			holder.colorBar.setBackgroundColor(Color.parseColor("#00ffffff"));
			convertView.setBackgroundResource(R.drawable.bg_row);
			holder.header.setVisibility(View.GONE);
			holder.headerSeparator.setVisibility(View.GONE);
		}
		IptcValue iptcValue = iptcDatum.getValue();
		// Value text takes precedence over the autofill and boolean hints. A boolean shows true
		// only for the exact string "True"; anything else shows false.
		if (iptcValue != null && iptcValue.value != null) {
			if (mdk != null && mdk.isBoolean()) {
				holder.value.setTextColor(activity.getResources().getColor(R.color.AndBlueLight));
				if (iptcValue.value.equals("True")) {
					holder.value.setText(R.string.boolean_true);
				}else{
					holder.value.setText(R.string.boolean_false);
				}
			}else {
				holder.value.setText(iptcDatum.getDisplayValue());
				holder.value.setTextColor(activity.getResources().getColor(R.color.GreyLight));
			}
		}else if (mdk != null && mdk.getAutoFill()) {
			holder.value.setText(R.string.autofill);
			holder.value.setTextColor(activity.getResources().getColor(R.color.AndBlueLight));
		}else if (mdk != null && mdk.isBoolean()) {
			holder.value.setText(R.string.boolean_false);
			holder.value.setTextColor(activity.getResources().getColor(R.color.AndBlueLight));
		}else{
			holder.value.setText("");
			holder.value.setTextColor(activity.getResources().getColor(R.color.GreyLight));
		}

		return convertView;
	}
	
	@Override
	public void sort(Comparator<? super IptcDatum> comparator){
		// A null comparator does nothing. Both lists are sorted, so clearing a filter later keeps
		// this order. The adapter is then refilled from visibleDatums.
		if (comparator != null) {
			Collections.sort(datums, comparator);
			Collections.sort(visibleDatums, comparator);
			clear();
			addAll(visibleDatums);
			notifyDataSetChanged();
		}
	}

}
