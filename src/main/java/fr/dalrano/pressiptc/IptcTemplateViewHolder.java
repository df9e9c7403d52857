/*
 * Holds one recycled row's views, plus the id of the template currently bound to that row.
 */
package fr.dalrano.pressiptc;

import android.widget.ImageButton;
import android.widget.TextView;

class IptcTemplateViewHolder {

	protected long		id;

	protected TextView	labelView;
	protected TextView	dateView;
	protected TextView	keyCountView;

	protected ImageButton	editButton;
	protected ImageButton	copyButton;
	protected ImageButton	deleteButton;

}
