/*
 * Supplies rows for a template picker. Each row is a dialog_template_list_row whose text1 shows a
 * template's name. setItems fills both the ArrayAdapter and a parallel items list, and getView
 * reads names by position from that parallel list, so the two must stay in step.
 */
package fr.dalrano.pressiptc;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for dialog items built from a list of Template objects
 */
public class DialogTemplateListAdapter extends ArrayAdapter {

	private Activity				activity;
	private boolean					includeNone = false;
	private List<IptcSetTemplate>			items;

	public DialogTemplateListAdapter(Activity activity, boolean includeNone) {

		super(activity, R.layout.dialog_template_list_row);
		this.activity = activity;
		this.includeNone = includeNone;
	}
	
	public List<IptcSetTemplate> getItems() {
		
		return this.items;
	}

	/**
	 * Rebuilds from scratch, and a null list leaves the adapter empty. With includeNone, a
	 * template named by the none string with id -1 is put first, so real templates shift down one
	 * position.
	 */
	public void setItems(List<IptcSetTemplate> items) {

		this.items = new ArrayList<IptcSetTemplate>();
		super.clear();
		if (items != null) {
			if (includeNone) {
				IptcSetTemplate none = new IptcSetTemplate(activity, -1L, activity.getResources().getString(R.string.none));
				super.add(none);
				this.items.add(none);
			}
			super.addAll(items);
			this.items.addAll(items);
		}
	}


	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {

		View v = convertView;
		if (v == null) {
			LayoutInflater layoutInflater = activity.getLayoutInflater();
			v = layoutInflater.inflate(R.layout.dialog_template_list_row, null);
		}

		TextView text = (TextView) v.findViewById(android.R.id.text1);

		// Set the row object label
		IptcSetTemplate curTemplate = this.items.get(pos);
		// A null template or a null name shows as an empty row.
		String label = (curTemplate != null && curTemplate.getName() != null)
			? curTemplate.getName()
			: "";
		
		text.setText(label);

		return v;
	}

}
