package fr.dalrano.pressiptc;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

/**
 * The purpose of a ReferencingBitmapDrawable is to keep a reference to the
 * BitmapLoadTask that the related ImageView is set to.
 */
class ReferencingBitmapDrawable extends BitmapDrawable {
    private final WeakReference reference;

    public ReferencingBitmapDrawable(Resources res, Bitmap bitmap,
        BitmapLoadTask bitmapLoadTask) {
        super(res, bitmap);
        // Weak, so a drawable left on a view does not keep its load task alive.
        this.reference = new WeakReference(bitmapLoadTask);
    }

    public BitmapLoadTask getReference() {
    	// Null once the task has been garbage collected.
    	return ((BitmapLoadTask)reference.get());
    }
}
