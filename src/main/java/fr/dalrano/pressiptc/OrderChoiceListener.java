/*
 * Records the index tapped in the sort-order dialog on the activity, without saving or re-sorting
 * anything.
 */
package fr.dalrano.pressiptc;

import android.content.DialogInterface;

class OrderChoiceListener implements DialogInterface.OnClickListener {
  final PhotoSliderActivity activity;

  OrderChoiceListener(PhotoSliderActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    activity.sortOrder = which;
  }
}
