/*
 * Opens the map at the page's GPS position when the button is tapped; nothing happens while no
 * location is loaded.
 */
package fr.dalrano.pressiptc;

import android.view.View;

class MapButtonListener implements View.OnClickListener {
  final PhotoPageFragment fragment;

  MapButtonListener(PhotoPageFragment frag) {
    this.fragment = frag;
  }

  @Override
  public void onClick(View v) {
    if(fragment.location!=null) {
      fragment.openMap(fragment.location.getLatitude(), fragment.location.getLongitude());
    }
  }
}
