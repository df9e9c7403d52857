/*
 * Feeds the template management list: each row shows a template's name, key count and last-change
 * time, with edit, copy and delete buttons. Rows are recycled through a view holder stored as the
 * view's tag. The button listeners are created once per new row view and read the holder's id when
 * clicked, so getView must refresh that id for every position it binds.
 */
package fr.dalrano.pressiptc;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * The data adapter for the managed IPTC templates list
 */
public class IptcTemplateAdapter extends ArrayAdapter {

	/**
	 * Package-visible so the row button listeners can reach it. They cast it to
	 * IptcManagementActivity, so the buttons only work when the adapter is built with that
	 * activity.
	 */
	Activity		activity;

	private List	templates;

	public IptcTemplateAdapter(Activity activity) {

		super(activity, R.layout.iptc_management_row);
		this.activity = activity;
	}

	/**
	 * The list is kept by reference because getView reads rows from it by position. Its elements
	 * are also added to the ArrayAdapter so the row count follows. A null list empties the
	 * adapter.
	 */
	public void setTemplates(List templates) {

		this.templates = templates;
		super.clear();
		if (this.templates != null) {
			super.addAll(this.templates);
		}
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {

		View v = convertView;
		if (v == null) {
			LayoutInflater layoutInflater = activity.getLayoutInflater();
			v = layoutInflater.inflate(R.layout.iptc_management_row, null);

			// The row texts and the edit, copy and delete buttons
			IptcTemplateViewHolder viewHolder = new IptcTemplateViewHolder();

			viewHolder.labelView = (TextView) v
					.findViewById(R.id.iptctemplatelabel);
			viewHolder.keyCountView = (TextView) v
					.findViewById(R.id.iptctemplatekeycount);
			viewHolder.dateView = (TextView) v
					.findViewById(R.id.iptctemplatedate);

			viewHolder.editButton = (ImageButton) v
					.findViewById(R.id.iptctemplateEditBtn);
			viewHolder.copyButton = (ImageButton) v
					.findViewById(R.id.iptctemplateCopyBtn);
			viewHolder.deleteButton = (ImageButton) v
					.findViewById(R.id.iptctemplateDeleteBtn);

			// Each listener keeps the holder rather than an id, so a recycled row's buttons act on
			// whichever template was bound to it last.
			viewHolder.editButton.setOnClickListener(new IptcTemplateEditListener(this, viewHolder));
			viewHolder.copyButton.setOnClickListener(new IptcTemplateCopyListener(this, viewHolder));
			viewHolder.deleteButton.setOnClickListener(new IptcTemplateDeleteListener(this, viewHolder));
			v.setTag(viewHolder);
		}

		// Set the row id for the buttons
		IptcTemplateViewHolder viewHolder = (IptcTemplateViewHolder) v.getTag();
		IptcSetTemplate curElem = (IptcSetTemplate) templates.get(pos);

		// Set on every bind, new or recycled, since the button listeners read it only at click
		// time.
		viewHolder.id = curElem.getId();
		// And the label
		String label = curElem.getName();
		label = label == null ? "" : label;
		viewHolder.labelView.setText(label);

		// The template key count
		int keyCount = curElem.getSettingCount();
		String keyLabel = activity.getResources().getString(R.string.keys);
		// For example, 3 settings give "3" followed by a space and the keys string. The same
		// string is used whatever the count.
		viewHolder.keyCountView.setText(keyCount + " " + keyLabel);

		// And the modification date
		Date modificationDate = new Date(curElem.getTimeStamp());
		// The timestamp is treated as milliseconds since the epoch and formatted with long date
		// and time styles in the locale of the activity's resources.
		DateFormat df = DateFormat.getDateTimeInstance(
				DateFormat.LONG, DateFormat.LONG,
				activity.getResources().getConfiguration().locale);

		viewHolder.dateView.setText(df.format(modificationDate));

		return v;
	}

}
