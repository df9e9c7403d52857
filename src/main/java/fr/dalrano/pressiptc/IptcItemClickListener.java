/*
 * Opens an edit dialog for the IPTC entry tapped in a photo page's list, passing the list position
 * and the entry through the dialog's arguments.
 */
package fr.dalrano.pressiptc;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

class IptcItemClickListener implements AdapterView.OnItemClickListener {
  final PhotoPageFragment fragment;

  IptcItemClickListener(PhotoPageFragment frag) {
    this.fragment = frag;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    IptcDatum clicked = (IptcDatum) fragment.adapter.getItem(position);
    Bundle bundle = new Bundle();
    bundle.putBoolean("autofillEnabled", false);
    bundle.putInt("iptcPos", position);
    // A null item leaves "iptcDatum" out of the bundle, so the dialog receives only the autofill
    // flag and the position.
    if(clicked != null) {
      bundle.putParcelable("iptcDatum", clicked);
    }
    android.support.v4.app.DialogFragment newFragment = new IptcValueSupportDialog();
    newFragment.setArguments(bundle);
    newFragment.show(fragment.getFragmentManager(), "IptcValueEditDialogSupport");
  }
}
