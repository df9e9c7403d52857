/*
 * Saves the sort order picked in the dialog to the app's private preferences, then re-sorts the
 * activity's photos and closes the dialog.
 */
package fr.dalrano.pressiptc;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

class OrderSaveListener implements DialogInterface.OnClickListener {
  final PhotoSliderActivity activity;

  private final String[] choices;
  private final String firstChoice;
  private final String secondChoice;
  private final String thirdChoice;

  OrderSaveListener(PhotoSliderActivity activity, String[] choices, String firstChoice, String secondChoice, String thirdChoice) {
    this.activity = activity;
    this.choices = choices;
    this.firstChoice = firstChoice;
    this.secondChoice = secondChoice;
    this.thirdChoice = thirdChoice;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    SharedPreferences options = activity.getSharedPreferences("fr.dalrano.pressiptc.Preferences", Context.MODE_PRIVATE);
    SharedPreferences.Editor editOptions = options.edit();
    // The index is mapped by label, not stored as is: the label at activity.sortOrder is compared
    // with the three known choices, giving 0, 1 or 2; a label matching none writes nothing, yet
    // the photos are still re-sorted.
    if (choices[activity.sortOrder].equals(firstChoice)) {
      editOptions.putInt("PhotoSliderActivityOrder", 0);
    } else if (choices[activity.sortOrder].equals(secondChoice)) {
      editOptions.putInt("PhotoSliderActivityOrder", 1);
    } else if (choices[activity.sortOrder].equals(thirdChoice)) {
      editOptions.putInt("PhotoSliderActivityOrder", 2);
    }
    editOptions.commit();
    activity.sortPhotos();
    dialog.dismiss();
  }
}
