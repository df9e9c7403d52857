package fr.dalrano.pressiptc;

import android.content.Context;
import android.widget.Toast;

import java.util.List;

/**
 * Notify when the delete task is finished.
 * 
 */
class DeleteCompleteNotifier implements Runnable {
	
	/** The current task. */
	final DeletePhotosTask task;
	
	/** The list of photos that must have been deleted. */
	private final List items;
	
	/** The current context. */
	private final Context context;

	/**
	 * Constructor.
	 * 
	 * @param task the current task
	 * @param items the list of photos that must have been deleted
	 * @param context the current context
	 */
	DeleteCompleteNotifier(DeletePhotosTask task, List items, Context context) {
		super();
		this.task = task;
		this.items = items;
		this.context = context;
	}

	@Override
	public void run() {
    	// The count is items.size(), the number of photos requested, not the number actually
    	// removed. For example, 3 requested gives "3 " followed by the string resource.
    	String message = items.size()+" "+task.activity.getResources().getString(R.string.photos_deleted);
        int color = task.activity.getResources().getColor(R.color.AndGreenLight);
    	Toast toast = CustomToast.makeTextToast(context, message, Toast.LENGTH_LONG, color, -1);
        toast.show();
        
        // Reloading after the toast drops the removed files from the gallery.
        task.activity.loadPhotos(true); // Reload the photos of the current folder
	}

}
