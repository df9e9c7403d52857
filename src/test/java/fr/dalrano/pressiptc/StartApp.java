/*
 * Drives the manifest's launcher through Robolectric's full lifecycle, idling the main looper
 * after each step so posted work finishes before anything is inspected. If a dialog is showing, it
 * is captured first, then its positive button is pressed, and the main screen is captured
 * afterwards. Capturing walks the view tree for texts, then measures, lays out and draws it.
 */
package fr.dalrano.pressiptc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README): launches the manifest's launcher activity under Robolectric, prints
 * the texts its screen shows and writes a PNG of it under target/. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// This gives null when the manifest declares no launcher activity for the package, and
		// launch.getComponent() then throws.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("fr.dalrano.pressiptc");
		// asSubclass throws ClassCastException if the launcher class is not an Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		// This is null when no dialog was created; a dialog that is not an AlertDialog fails the
		// cast.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			show("agreement", dialog.getWindow().getDecorView());
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("[agreed]");
		}
		show("main", activity.getWindow().getDecorView());
	}

	private static void show(String name, View root) throws IOException {
		System.out.println("== " + name + " screen");
		printTexts(root);
		// The screen is 480 px wide, and its height is capped at 800 px, so taller content is
		// clipped.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
		root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
		// createBitmap rejects a zero height, so an empty tree still gets a 480×1 image.
		Bitmap bitmap = Bitmap.createBitmap(root.getMeasuredWidth(), Math.max(1, root.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and target/ must already exist or this
		// throws FileNotFoundException.
		try (FileOutputStream out = new FileOutputStream("target/start-" + name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("(picture: target/start-" + name + ".png)");
	}

	private static void printTexts(View view) {
		// An INVISIBLE or GONE view prunes its whole subtree, even children marked visible.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
