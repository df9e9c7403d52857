/*
 * Starts a background bitmap load for an ImageView unless the same image is already loading into
 * it. The view first gets a ReferencingBitmapDrawable that shows the default bitmap and holds the
 * BitmapLoadTask. Because of that link, the task now bound to a view can be found again from the
 * view's own drawable. cancelPotentialWork reads that link to cancel a load for a different path
 * before a new one is attached.
 */
package fr.dalrano.pressiptc;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class AsyncImageLoader
{
    public static void loadBitmap(Resources res, String imagePath, ImageView imageView, Bitmap defaultBitmap, int thumbWidth, int thumbHeight)
    {
        // A false result means the view's current task already loads this same path, so no second
        // task is created.
        if (cancelPotentialWork(imagePath, imageView))
        {
            final BitmapLoadTask task = new BitmapLoadTask(imageView);
            task.setWidth(thumbWidth);
            task.setHeight(thumbHeight);
            final ReferencingBitmapDrawable downloadedDrawable = new ReferencingBitmapDrawable(res, defaultBitmap, task);
            // The placeholder is set before execute, so a later call for this view already finds
            // this task through its drawable.
            imageView.setImageDrawable(downloadedDrawable);
            task.execute(new String[] { imagePath });
        }
    }

    public static boolean cancelPotentialWork(String imagePath, ImageView imageView)
    {
        final BitmapLoadTask bitmapDownloaderTask = getBitmapWorkerTask(imageView);

        if (bitmapDownloaderTask != null)
        {
            final String bitmapPath = bitmapDownloaderTask.getPath();
            // A null or empty path never counts as a match, so it always cancels the old task. For
            // example, old path "a.jpg" and new path "b.jpg" cancel the old task; "a.jpg" again
            // returns false.
            if ((bitmapPath == null) || (imagePath == null) || (imagePath.length() == 0) || !imagePath.equals(bitmapPath))
            {
                bitmapDownloaderTask.cancel(true);
            }
            else
            {
                // The same work is already in progress
                return false;
            }
        }
        // No task associated with the ImageView, or an existing task was
        // cancelled
        return true;
    }

    /**
     * Returns null when the view is null or its drawable is not a ReferencingBitmapDrawable, such
     * as before the first load.
     */
    static BitmapLoadTask getBitmapWorkerTask(ImageView imageView)
    {
        if (imageView != null)
        {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof ReferencingBitmapDrawable)
            {
                final ReferencingBitmapDrawable downloadedDrawable = (ReferencingBitmapDrawable) drawable;
                return downloadedDrawable.getReference();
            }
        }
        return null;
    }
}
