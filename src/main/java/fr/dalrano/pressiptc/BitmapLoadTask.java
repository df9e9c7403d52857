/*
 * Decodes a thumbnail for an image path off the UI thread and shows it in an ImageView. The
 * background step sizes the thumbnail by the smaller requested side. The result is shown only if
 * the task was not cancelled, the view still exists, and AsyncImageLoader still links that view to
 * this task. Call setWidth and setHeight before execute.
 */
package fr.dalrano.pressiptc;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

class BitmapLoadTask extends AsyncTask {

	/**
	 * Held weakly so that a pending task does not keep a discarded view alive. get() may return
	 * null by the time the result arrives.
	 */
	private final WeakReference imageViewRef;
	private String path;
	private int reqWidth;
	private int reqHeight;
	
	public BitmapLoadTask(ImageView imageView) {
		this.imageViewRef = new WeakReference(imageView);
	}
	
	public void setWidth(int width) { this.reqWidth = width; }
	public void setHeight(int height) { this.reqHeight = height; }
	public String getPath() { return this.path; }
	
	@Override
	protected Object doInBackground(Object... args) {
		return decodeBitmap((String[]) args);
	}
	
	@Override
	protected void onPostExecute(Object bitmap) {
		showBitmap((Bitmap) bitmap);
	}
	
	protected Bitmap decodeBitmap(String... args) {
		this.path = args[0];
		// Uses the smaller side: 200 by 120 gives a thumbnail size of 120. Equal sides use the
		// width.
		if (this.reqWidth > this.reqHeight)
			return ImageMetadata.createThumbnail(this.path, this.reqHeight);
		else
			return ImageMetadata.createThumbnail(this.path, this.reqWidth);
	}
	
	protected void showBitmap(Bitmap bitmap) {
		
		if (isCancelled())
			bitmap = null;
		
		if (imageViewRef != null && bitmap != null) {
			final ImageView imageView = (ImageView) imageViewRef.get();
			// A view can be reused for another path, so only the task AsyncImageLoader currently
			// links to the view may set its bitmap. Any stale result is dropped.
			final BitmapLoadTask bitmapLoadTask = AsyncImageLoader.getBitmapWorkerTask(imageView);
			if (this == bitmapLoadTask && imageView != null)
				imageView.setImageBitmap(bitmap);
		}
		
	}

}
