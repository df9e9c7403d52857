/*
 * Share-screen filename preview. Each edit rebuilds an example name through buildExampleName and
 * hides the preview when the field is empty. A trimmed name that differs from the stored one
 * schedules handleSettings 650 ms later, using a handler and ShareRefreshRunnable created lazily
 * on the activity.
 */
package fr.dalrano.pressiptc;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class ShareFilenamePreviewWatcher implements TextWatcher {
    final ShareActivity activity;

    ShareFilenamePreviewWatcher(ShareActivity a) {
        activity = a;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void afterTextChanged(Editable s) {
        if (activity.imgReplacementNameEdit.getText().length() > 0) {
            activity.imgNamePreviewView.setText(activity.getResources().getString(R.string.abbr_example)
                    + " : " + activity.buildExampleName(s.toString() + ".jpg", 1L));
            if (activity.imgNamePreviewView.getVisibility() == View.GONE)
                activity.imgNamePreviewView.setVisibility(View.VISIBLE);
        } else {
            activity.imgNamePreviewView.setText(null);
            if (activity.imgNamePreviewView.getVisibility() == View.VISIBLE)
                activity.imgNamePreviewView.setVisibility(View.GONE);
        }
        if (!activity.imgReplacementNameEdit.getText().toString().trim().equals(activity.settings.getImgName())) {
            if (activity.handler == null) activity.handler = new Handler();
            if (activity.runnable == null) activity.runnable = new ShareRefreshRunnable(this);
            // Cancelling before reposting collapses rapid typing into one refresh after the last
            // keystroke.
            activity.handler.removeCallbacks(activity.runnable);
            activity.handler.postDelayed(activity.runnable, 650L);
        }
    }
}
