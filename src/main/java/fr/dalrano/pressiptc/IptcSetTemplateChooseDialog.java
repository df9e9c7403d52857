/*
 * Dialog fragment that lists saved templates as single-choice items so the hosting activity can
 * pick one. A loader fetches the templates in the background. When they arrive, the adapter is
 * refilled and the row whose id equals the templateId argument is checked. Taps go through
 * selectItem, which keeps the chosen template and its id. The OK and Cancel buttons report to the
 * host activity, which must implement IptcSetTemplateChooseListener and reads the choice through
 * getSelectedTemplate and getTemplateId.
 */
package fr.dalrano.pressiptc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import java.util.List;

public class IptcSetTemplateChooseDialog extends DialogFragment
		implements LoaderManager.LoaderCallbacks {
	
	/**
	 * Set in onAttach from the host activity and used by the OK and Cancel handlers.
	 */
	IptcSetTemplateChooseListener listener;
	
	/**
	 * Position of the tapped row, or -1 before any tap. TemplateChooseItemListener writes it.
	 */
	int selectedIndex = -1;
	private long templateId = -1;
	private IptcSetTemplate selectedTemplate = null;
	
	private DialogTemplateListAdapter adapter;
	private View dialogView;
	
	/**
	 * templateId is reset to -1 first, so a position without a template leaves no id chosen.
	 * selectedTemplate keeps its previous value in that case. The position must lie within the
	 * adapter's items.
	 */
	final void selectItem(int position) {
		this.selectedIndex = position;
		this.templateId = -1;
		if (position > -1 && this.adapter != null) {
			List items = this.adapter.getItems();
			if (items != null) {
				IptcSetTemplate template = (IptcSetTemplate) items.get(position);
				if (template != null) {
					this.selectedTemplate = template;
					this.templateId = template.getId();
				}
			}			
		}
	}
	
	private void hideProgressBar() {
		// Relies on dialogView, which onCreateDialog inflates.
		ProgressBar progBar = (ProgressBar) dialogView.findViewById(R.id.dialogTemplateListTitleProgBar);
		if (progBar != null)
			progBar.setVisibility(View.GONE);
	}
	
	public long getTemplateId() { return this.templateId; }
	
	/**
	 * Replaces the adapter contents and checks the first row whose id matches templateId, also
	 * making it the selected template. The title's progress bar is hidden whether or not a match
	 * was found.
	 */
	public void onTemplatesLoaded(Loader loader, List data) {
		this.adapter.clear();
	    this.adapter.setItems(data);
	    List items = this.adapter.getItems();
	    int count = items.size();
	    for (int i = 0; i < count; i++) {
	    	IptcSetTemplate template = (IptcSetTemplate) items.get(i);
	    	if (template != null && template.getId() == this.templateId) {
	    		this.selectedTemplate = template;
	    		AlertDialog dialog = (AlertDialog) this.getDialog();
	    		if (dialog != null)
	    			dialog.getListView().setItemChecked(i, true);
	    		break;
	    	}
	    }
	    this.hideProgressBar();
	}
	
	public IptcSetTemplate getSelectedTemplate() { return this.selectedTemplate; }
	
	@Override
	public void onAttach(Activity activity) {
		
		super.onAttach(activity);
		
		// Created here so that it exists before onCreateDialog hands it to the builder.
		this.adapter = new DialogTemplateListAdapter(getActivity(), true);
		
		// A host that does not implement the listener fails at attach with a ClassCastException
		// that names it.
		try { listener = (IptcSetTemplateChooseListener) activity; } catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implements IptcSetTemplateChooseDialogLoaderListener");
		}
		
	}
	
	@Override
	public void onCreate(Bundle bundle) {
		
		super.onCreate(bundle);
		
		// Starts or reconnects loader 0. The loader calls back into onCreateLoader and
		// onLoadFinished on this fragment.
		this.getLoaderManager().initLoader(0, null, this);
	}
	
	/** Builds and returns a dialog. */
	@Override
	public Dialog onCreateDialog(Bundle bundle) {
		
		Bundle args = getArguments();
		// The caller must set arguments, because getArguments() returns null otherwise. A missing
		// key reads as 0.
		this.templateId = args.getLong("templateId");
		// -1 so that no row is checked at first. The matching row is checked when the loader
		// finishes.
		this.selectedIndex = -1;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		LayoutInflater inflater = getActivity().getLayoutInflater();
		dialogView = inflater.inflate(R.layout.dialog_template_custom_title, null);
		builder.setCustomTitle(dialogView)
			.setSingleChoiceItems(this.adapter, this.selectedIndex, new TemplateChooseItemListener(this))
           	.setPositiveButton(R.string.ok, new TemplateChooseOkListener(this))
           	.setNegativeButton(R.string.cancel, new TemplateChooseCancelListener(this));
		
		return builder.create();
		
	}
	
	@Override
	public Loader onCreateLoader(int id, Bundle bundle) {
		// Only one loader is used, so the ID is ignored.
		TemplateLoader loader = new TemplateLoader(getActivity());
		// Set the sort for the loader
		loader.setSortMode(0);
		return loader;
	}
	
	@Override
	public void onLoadFinished(Loader loader, Object data) { this.onTemplatesLoaded(loader, (List) data); }
	
	@Override
	public void onLoaderReset(Loader loader) {
	    // Clear the data in the adapter.
	    this.adapter.clear();
	    this.adapter.setItems(null);
	}

}
