/*
 * Item-click handler of the template list. It stores the tapped position in the fragment and lets
 * selectItem resolve it to a template and its id.
 */
package fr.dalrano.pressiptc;

import android.content.DialogInterface;

class TemplateChooseItemListener implements DialogInterface.OnClickListener {

	final IptcSetTemplateChooseDialog dialog;
	
	TemplateChooseItemListener(IptcSetTemplateChooseDialog dialog) { this.dialog = dialog; }
	
	public void onClick(DialogInterface di, int which) {
		this.dialog.selectedIndex = which;
		this.dialog.selectItem(this.dialog.selectedIndex);
	}

}
