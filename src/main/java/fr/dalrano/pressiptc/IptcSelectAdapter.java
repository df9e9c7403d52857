/*
 * Feeds an expandable list in which each group is an IptcSetEntry and each child is a datum from
 * that entry's set. Each child row carries three listeners, for the active checkbox, the value
 * click and the display checkbox. They read their target from view tags reset on every bind, so a
 * recycled row acts on its current datum. The active listener calls back into updateDatum, which
 * copies state to related keys in all groups and redraws the list.
 */
package fr.dalrano.pressiptc;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 *	Adapter class that provides the data and the	ExpandableListViews
 *  	on the IptcSelectActivity screen.  
 */	
public class IptcSelectAdapter extends BaseExpandableListAdapter {

    /**
     * Groups are looked up with get(position) but counted with size(), so the keys must run from 0
     * to size-1 without gaps. A missing key returns null.
     */
    protected final SparseArray<IptcSetEntry> groups;
    public Activity activity;
    public LayoutInflater inflater;
    private int greyColor;
    private int blueColor;
    

    public IptcSelectAdapter(Activity act, SparseArray<IptcSetEntry> groups) {
        
    	activity = act;
        this.groups = groups;
        inflater = activity.getLayoutInflater();
        // Both colours are resolved once here. getChildView picks one of them per row as the hint
        // colour.
        greyColor = activity.getResources().getColor(R.color.GreyDark);
        blueColor = activity.getResources().getColor(R.color.AndBlueLight);
    }
    
    /**
     * Copies the active flag, autofill flag and value of datum onto every matching related key in
     * all groups. Autofill removes the value.
     */
    public void updateDatum(IptcDatum datum) {
    	boolean changed = false;

    	List<MetaDataKey> relatedKeys = datum.getKey().getRelatedKeys();
    	int numRelatedKeys = relatedKeys.size();
    	if (numRelatedKeys > 0) {
			// modify child
			int setEntryVecSize = groups.size();
			for (int i = 0; i < setEntryVecSize; i++) {
				int datumVecSize = groups.get(i).set.getDatums().size();
				
				for (int j = 0; j < numRelatedKeys; j++) {
					MetaDataKey relatedKey = relatedKeys.get(j);
					
					for (int k = 0; k < datumVecSize; k++) {
						// The cast expects each group's datum list to hold IptcDatum entries.
						IptcDatum d = (IptcDatum) groups.get(i).set.getDatums().get(k);
						if (d.getKey().equals(relatedKey)) {
							changed = true;
							// The active flag is copied along with autofill. Toggling one key's
							// checkbox therefore checks or unchecks each related key after the
							// redraw.
							d.getKey().setActive(datum.getKey().getActive());
							d.getKey().setAutoFill(datum.getKey().getAutoFill());
							
							if (d.getKey().getAutoFill()) {
								d.setValue(null);
							}else if (datum.getValue() != null) {
								// For example, a source showing "Paris" gives each matching key a
								// new IptcValue of "Paris". A null source value leaves the targets
								// as they are.
								d.setValue(new IptcValue(datum.getDisplayValue()));
							}
						}
					}
				}
			}
		}
		if (changed) {
			notifyDataSetChanged();
		}
	}

	/**
	 * Sorts each group's datum list in place. Null entries, null sets and empty lists are skipped.
	 * The adapter is not notified here, so the view refreshes only when something else calls
	 * notifyDataSetChanged.
	 */
	public void sortChildren(Comparator<IptcDatum> comparator) {
		if (groups != null) {
			int groupSize = groups.size();
			if (groupSize > 0) {
				IptcSetEntry currentSetEntry;

				for (int i = 0; i < groupSize; i++) {
					currentSetEntry = groups.get(i);
					if (currentSetEntry != null && currentSetEntry.set != null) {
						if (currentSetEntry.set.getDatums() != null
								&& currentSetEntry.set.getDatums().size() > 0) {
							Collections.sort(currentSetEntry.set.getDatums(), comparator);
						}
					}
				}
			}else{
				return;
			}
		}
	}
	
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the datum itself, which getChildView casts back to IptcDatum.
        return groups.get(groupPosition).set.getDatums().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Every child shares id 0; hasStableIds reports false below.
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
    	// A new bundle is made on each bind to record this row's group and child positions. The
    	// value click listener passes them to the edit dialog.
    	final Bundle positionData = new Bundle();
    	positionData.putInt("groupPosition", groupPosition);
    	positionData.putInt("childPosition", childPosition);
    	
    	
    	IptcDatum childIptcDatum = (IptcDatum) getChild(groupPosition, childPosition);

    	// Listeners are attached only when a row is first inflated. They read the datum from tags
    	// instead of capturing it, so both branches reset every tag on each bind.
    	if (convertView == null) {
    		convertView = inflater.inflate(R.layout.iptc_select_row, null);
    		
			IptcSelectRowHolder viewHolder = new IptcSelectRowHolder();
			viewHolder.colorBar = convertView.findViewById(R.id.recordIdColor);
			viewHolder.keyContainer = (RelativeLayout)convertView.findViewById(R.id.iptcKeyCtnr);
			viewHolder.label =(TextView) convertView.findViewById(R.id.iptclabel);
    		viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.iptccheckbox);
    		viewHolder.valueContainer = (LinearLayout) convertView.findViewById(R.id.iptcValueCtnr);
    		viewHolder.valueView =(TextView) convertView.findViewById(R.id.iptcvalue);
    		viewHolder.displayCheckBox =(CheckBox) convertView.findViewById(R.id.iptcDisplayCheckbox);
    		
    		viewHolder.checkBox.setOnCheckedChangeListener(new IptcSelectCheckListener(this, viewHolder));

    		viewHolder.valueView.setOnClickListener(new IptcSelectValueClickListener(this, viewHolder));

    		viewHolder.displayCheckBox.setOnCheckedChangeListener(new IptcSelectDisplayListener(this, viewHolder));
    		
    		viewHolder.checkBox.setTag(childIptcDatum);
			viewHolder.valueView.setTag(R.id.TAG_VALUE_POSITION, positionData);
			// An autofill key gets the blue hint colour and any other key gets grey, fixed at bind
			// time.
			viewHolder.valueView.setTag(R.id.TAG_VALUE_HINT_COLOR, childIptcDatum.getKey().getAutoFill() ? blueColor : greyColor);
			// The boolean hint colour depends only on key type: blue for boolean keys, grey for
			// others.
			viewHolder.valueView.setTag(R.id.TAG_VALUE_BOOL_HINT_COLOR, childIptcDatum.getKey().isBoolean() ? blueColor : greyColor);
			viewHolder.displayCheckBox.setTag(childIptcDatum);

			convertView.setTag(viewHolder);
		}else{
			((IptcSelectRowHolder)convertView.getTag()).checkBox.setTag(childIptcDatum); 
			((IptcSelectRowHolder)convertView.getTag()).valueView.setTag(R.id.TAG_VALUE_POSITION, positionData);
			((IptcSelectRowHolder)convertView.getTag()).valueView.setTag(R.id.TAG_VALUE_HINT_COLOR, childIptcDatum.getKey().getAutoFill() ? blueColor : greyColor);
			((IptcSelectRowHolder)convertView.getTag()).valueView.setTag(R.id.TAG_VALUE_BOOL_HINT_COLOR, childIptcDatum.getKey().isBoolean() ? blueColor : greyColor);
			((IptcSelectRowHolder)convertView.getTag()).displayCheckBox.setTag(childIptcDatum); 
		}
		IptcSelectRowHolder holder = (IptcSelectRowHolder)convertView.getTag();
		
		holder.label.setText(childIptcDatum.getKey().toString());
		// Setting the checkboxes here fires their listeners. Each listener sees its flag already
		// equal to the new state and writes nothing, so binding never changes the key or its
		// related keys.
		if (childIptcDatum.getKey().getActive()) {
			holder.checkBox.setChecked(true);
			holder.valueContainer.setVisibility(View.VISIBLE);
		}else {
			holder.checkBox.setChecked(false);
			holder.valueContainer.setVisibility(View.GONE);
		}
		// Background and bar colour are chosen by the datum's record id.
		holder.keyContainer.setBackgroundResource(CategoryResources.getBackgroundDrawable(childIptcDatum.getRecordId()));
		holder.colorBar.setBackgroundColor(CategoryResources.getColor(childIptcDatum.getRecordId()));
		
		// With a value present, the hint is visible only when the text is empty. Boolean keys
		// never get text here, so their true or false label is shown through the hint instead.
		if (childIptcDatum.getValue() != null) {
			Integer hintTextColor = (Integer) holder.valueView.getTag(R.id.TAG_VALUE_HINT_COLOR);
			Integer boolHintTextColor = (Integer) holder.valueView.getTag(R.id.TAG_VALUE_BOOL_HINT_COLOR);

			if (childIptcDatum.getKey().isDate()) {
				holder.valueView.setHintTextColor(hintTextColor.intValue());
				holder.valueView.setHint(R.string.date_format);
			}else if (childIptcDatum.getKey().isTime()) {
				holder.valueView.setHintTextColor(hintTextColor.intValue());
				holder.valueView.setHint(R.string.time_format);
			}else if (childIptcDatum.getKey().isBoolean()) {
				holder.valueView.setHintTextColor(boolHintTextColor.intValue());
				holder.valueView.setText(null);
				// Only the exact string "True" reads as true. For example, "true" or "1" shows
				// false.
				if (childIptcDatum.getValue() != null && childIptcDatum.getValue().value != null && childIptcDatum.getValue().value.equals("True")){
					holder.valueView.setHint(R.string.boolean_true);
				}else{
					holder.valueView.setHint(R.string.boolean_false);
				}
			}else{
				holder.valueView.setHintTextColor(hintTextColor.intValue());
				holder.valueView.setHint(R.string.no_value_set);
			}
			if (!childIptcDatum.getKey().isBoolean()) {
				holder.valueView.setText(childIptcDatum.getDisplayValue());
			}
		}else{
			// Without a value the text is cleared and the hint explains the state. Autofill is
			// checked first, so it shows autofill.
			holder.valueView.setText(null);
			Integer hintTextColor = (Integer) holder.valueView.getTag(R.id.TAG_VALUE_HINT_COLOR);
			Integer boolHintTextColor = (Integer) holder.valueView.getTag(R.id.TAG_VALUE_BOOL_HINT_COLOR);

			if (childIptcDatum.getKey().getAutoFill()) {
				holder.valueView.setHintTextColor(hintTextColor.intValue());
				holder.valueView.setHint(R.string.autofill);
			}else if (childIptcDatum.getKey().isDate()) {
				holder.valueView.setHintTextColor(hintTextColor.intValue());
				holder.valueView.setHint(R.string.date_format);
			}else if (childIptcDatum.getKey().isTime()) {
				holder.valueView.setHintTextColor(hintTextColor.intValue());
				holder.valueView.setHint(R.string.time_format);
			}else if (childIptcDatum.getKey().isBoolean()) {
				holder.valueView.setHintTextColor(boolHintTextColor.intValue());
				holder.valueView.setHint(R.string.boolean_false);
			}else{
				holder.valueView.setHintTextColor(hintTextColor.intValue());
				holder.valueView.setHint(R.string.no_value_set);
			}
		}
		
		if (childIptcDatum.getKey().getSimpleDisplay()) {
			holder.displayCheckBox.setChecked(true);
		}else{
			holder.displayCheckBox.setChecked(false);
		}
		
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Counts come from the set's own list, so reordering by sortChildren is reflected on the
        // next redraw.
        return groups.get(groupPosition).set.getDatums().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {

    	if (convertView == null) {
    		// Group rows are recycled without a holder, so the CheckedTextView is looked up on
    		// every bind.
    		convertView = inflater.inflate(R.layout.iptc_select_group, null);
		}

    	IptcSetEntry group = (IptcSetEntry) getGroup(groupPosition);
    	
    	CheckedTextView ctv = (CheckedTextView) convertView.findViewById(R.id.chckTxtIptc);
    	ctv.setText(group.name);
    	// The check mark follows expansion, so an open group shows as checked.
    	ctv.setChecked(isExpanded);
    	
    	// A color of -1 gets the layout's background, which is none. Any other value is used as
    	// a colour.
    	if (group.color != -1) {
			ctv.setBackgroundColor(group.color);
		} else {
			ctv.setBackgroundResource(0);
		}
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        // Children are not selectable, so rows respond only through their own checkbox and value
        // listeners.
        return false;
    }

}
