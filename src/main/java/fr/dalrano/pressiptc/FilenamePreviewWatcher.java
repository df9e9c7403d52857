/*
 * Shows a live example of the replacement image name as the user types and debounces the follow-up
 * handleSettings call. The handler and refresh runnable are created lazily on the activity and
 * reused by every later keystroke.
 */
package fr.dalrano.pressiptc;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class FilenamePreviewWatcher implements TextWatcher {
    final SettingsActivity activity;

    FilenamePreviewWatcher(SettingsActivity a) {
        activity = a;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void afterTextChanged(Editable s) {
        if (activity.imgReplacementNameEdit.getText().length() > 0) {
            // The example is built by formatImageName from the typed text plus ".jpg" and the
            // number 1, so typing "match" previews the formatted "match.jpg".
            activity.imgNamePreviewText.setText(activity.getResources().getString(R.string.abbr_example)
                    + " : " + activity.formatImageName(s.toString() + ".jpg", 1L));
            if (activity.imgNamePreviewText.getVisibility() == View.GONE) {
                activity.imgNamePreviewText.setVisibility(View.VISIBLE);
            }
        } else {
            activity.imgNamePreviewText.setText(null);
            if (activity.imgNamePreviewText.getVisibility() == View.VISIBLE) {
                activity.imgNamePreviewText.setVisibility(View.GONE);
            }
        }
        // The text is trimmed before the comparison, so adding only spaces never schedules a
        // refresh.
        if (!activity.imgReplacementNameEdit.getText().toString().trim().equals(activity.shooting.getImgName())) {
            if ((activity.handler == null))
                activity.handler = new Handler();
            if ((activity.pendingRunnable == null))
                activity.pendingRunnable = new SettingsRefreshRunnable(this);
            // Removing before posting keeps at most one refresh queued, so a burst of keystrokes
            // yields one handleSettings call 650 ms after the last one.
            activity.handler.removeCallbacks(activity.pendingRunnable);
            activity.handler.postDelayed(activity.pendingRunnable, 650L);
        }
    }
}
