/*
 * Builds Toast objects whose view is the inflated toast_custom layout, with text in the requested
 * color and an optional image. The two factory methods differ only in where the text comes from: a
 * string resource id or a given CharSequence. Neither shows the toast, so callers still call
 * show() on the result.
 */
package fr.dalrano.pressiptc;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * This class is a tweaked Toast to display a layout
 */
public class CustomToast extends Toast {

	public CustomToast(Context context) {

		super(context);
	}

	public static CustomToast makeResourceToast(Context context, int resId, int duration, int textColor, int imgRes) {

		CustomToast toast = new CustomToast(context);
		toast.setDuration(duration);

		// The context is cast to Activity to reach its inflater, so passing any other kind of
		// Context throws ClassCastException.
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_custom, null);
		toast.setView(layout);

		TextView text = (TextView) layout.findViewById(R.id.toastText);
		text.setText(resId);
		text.setTextColor(textColor);
		// An imgRes of -1 or less means no image, and the image view keeps the visibility the
		// layout gives it. Any resource id of 0 or more is set as its background and made VISIBLE.
		if (imgRes > -1)
		{
			ImageView image = (ImageView) layout.findViewById(R.id.toastImage);
			image.setBackgroundResource(imgRes);
			image.setVisibility(View.VISIBLE);
		}
		
		return toast;
	}

	/**
	 * Same as makeResourceToast, but given the text itself.
	 */
	public static CustomToast makeTextToast(Context context, CharSequence message, int duration, int textColor, int imgRes) {

		CustomToast toast = new CustomToast(context);
		toast.setDuration(duration);

		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_custom, null);
		toast.setView(layout);

		TextView text = (TextView) layout.findViewById(R.id.toastText);
		text.setText(message);
		text.setTextColor(textColor);
		if (imgRes > -1)
		{
			ImageView image = (ImageView) layout.findViewById(R.id.toastImage);
			image.setBackgroundResource(imgRes);
			image.setVisibility(View.VISIBLE);
		}
		
		return toast;
	}

}
