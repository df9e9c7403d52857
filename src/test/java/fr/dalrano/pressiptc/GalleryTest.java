/*
 * Robolectric tests of GalleryActivity and PhotoSliderActivity over a DCIM folder in the app's
 * files. setUp writes three small JPEGs with three IPTC datasets each, plus a fourth copy under
 * thumbnails and a text file, and spaces their modification times. It then points the settings
 * with id 1 at the folder, so the main screen's Gallery button opens it. Background loads are
 * waited for with FtpScreensTest.await. The tests cover the newest-first list, the thumbnails
 * folder, panorama thumbnails, sharing, deletion, IPTC editing in the slider, VIEW intents and
 * recreation.
 */
package fr.dalrano.pressiptc;

import static fr.dalrano.pressiptc.FtpScreensTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Gallery and photo slider (jobs 16 to 18), from the main screen's Gallery button.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

	private Application app;
	private File dir;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Kept under the app's files folder, so the gallery reads a real directory.
		dir = new File(app.getFilesDir(), "DCIM");
		new File(dir, "thumbnails").mkdirs();
		long now = System.currentTimeMillis();
		// a is the oldest, b is in the middle, and the thumbnail is the newest. Writing them in
		// the order a, c, b means the expected order C, B, A can only come from the times, not
		// from creation order.
		makeJpeg(new File(dir, "a.jpg"), "A", now - 3000000);
		makeJpeg(new File(dir, "c.jpg"), "C", now - 1000000);
		makeJpeg(new File(dir, "b.jpg"), "B", now - 2000000);
		makeJpeg(new File(dir, "thumbnails/c.jpg"), "T", now);
		// Not a JPEG, so the expected count of 3 shows it is left out of the list.
		new File(dir, "notes.txt").createNewFile();
		Shooting settings = new Shooting(app);
		// The saved image path is what the Gallery button passes on as DIR_PATH.
		settings.loadById(1L);
		settings.setImgPath(dir.getPath());
		settings.save();
	}

	/** A small JPEG with an object name, a headline and a caption written through ImageMetadata. */
	private static void makeJpeg(File f, String s, long time) throws Exception {
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", f);
		IptcSet set = new IptcSet();
		set.addDatum(new IptcDatum(new IptcKey(2, 5), new IptcValue("Name " + s)));
		set.addDatum(new IptcDatum(new IptcKey(2, 105), new IptcValue("Headline " + s)));
		set.addDatum(new IptcDatum(new IptcKey(2, 120), new IptcValue("Caption " + s)));
		ImageMetadata.writeIptc(f, set, false);
		// Set after the IPTC write, because writing the file changes its modification time.
		f.setLastModified(time);
	}

	/**
	 * Waits for both a hidden progress view and the expected count, so a list from a previous
	 * folder is not mistaken for the new one.
	 */
	private static void awaitList(GalleryActivity gallery, int count) throws InterruptedException {
		await(() -> gallery.findViewById(R.id.galleryListLoadProgress).getVisibility() == View.GONE
				&& gallery.getListView().getCount() == count);
	}

	private GalleryActivity openGallery() throws InterruptedException {
		MainActivity main = MainActivityTest.launchAndAgree();
		ArrayList<View> buttons = new ArrayList<View>();
		// Finds the button by its label, so the test follows the main screen's layout, whatever it
		// is.
		main.getWindow().getDecorView().findViewsWithText(buttons, app.getString(R.string.main_gallery), View.FIND_VIEWS_WITH_TEXT);
		buttons.get(0).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		// The intent carries the settings' image path as DIR_PATH.
		assertEquals(dir.getPath(), intent.getStringExtra("fr.dalrano.pressiptc.GalleryActivity.DIR_PATH"));
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
		awaitList(gallery, 3);
		return gallery;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static void selectRow(GalleryActivity gallery, int position) {
		ListView list = gallery.getListView();
		list.getAdapter().getView(position, null, list).findViewById(R.id.galleryCheckbox).performClick();
	}

	@Test
	public void listsPhotosNewestFirstAndOpensThumbnails() throws Exception {
		GalleryActivity gallery = openGallery();
		ListView list = gallery.getListView();
		String[] letters = { "C", "B", "A" };
		for (int i = 0; i < 3; i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Rows are newest first: c, b, a, each showing its headline and caption.
			assertEquals(letters[i].toLowerCase() + ".jpg", text(row, R.id.galleryPhotoName));
			assertEquals("Headline " + letters[i], text(row, R.id.galleryTitleValue));
			assertEquals("Caption " + letters[i], text(row, R.id.galleryDescValue));
		}
		assertEquals(dir.getAbsolutePath(), text(gallery.getWindow().getDecorView(), R.id.galleryListTitle));
		// The back button is hidden in the starting folder and appears inside thumbnails.
		assertEquals(View.GONE, gallery.findViewById(R.id.galleryNavBackBtn).getVisibility());

		// The thumbnails folder holds one photo, the one whose headline is "Headline T", and the
		// thumbnail button is hidden there; back reloads the three photos.
		gallery.findViewById(R.id.galleryThumbBtn).performClick();
		awaitList(gallery, 1);
		assertEquals("Headline T", ((GalleryPhoto) list.getItemAtPosition(0)).getHeadline());
		assertEquals(View.GONE, gallery.findViewById(R.id.galleryThumbBtn).getVisibility());

		gallery.findViewById(R.id.galleryNavBackBtn).performClick();
		awaitList(gallery, 3);
		assertEquals(dir.getAbsolutePath(), text(gallery.getWindow().getDecorView(), R.id.galleryListTitle));
	}

	@Test
	public void panoramaThumbnailKeepsItsShape() throws Exception {
		File panorama = new File(app.getFilesDir(), "panorama.jpg");
		ImageIO.write(new BufferedImage(800, 200, BufferedImage.TYPE_INT_RGB), "jpg", panorama);
		// An 800×200 image scaled to a width of 200 keeps its 4:1 ratio, giving 200×50.
		Bitmap thumb = ImageMetadata.createThumbnail(panorama.getPath(), 200);
		assertEquals(200, thumb.getWidth());
		assertEquals(50, thumb.getHeight());
	}

	@Test
	public void sharesAllSelectedPhotos() throws Exception {
		GalleryActivity gallery = openGallery();
		// Registers an activity that accepts ACTION_SEND_MULTIPLE for images, so the share request
		// has a handler.
		ComponentName sharer = new ComponentName("org.example.share", "org.example.share.ShareActivity");
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND_MULTIPLE);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("image/*");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(sharer);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(sharer, filter);

		shadowOf(gallery).clickMenuItem(R.id.action_select_all);
		shadowOf(gallery).clickMenuItem(R.id.action_share_selected_items);

		// The share is wrapped in a chooser. Its streams follow list order, so the newest, c.jpg,
		// comes first.
		Intent chooser = shadowOf(gallery).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		List<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(3, streams.size());
		assertEquals(Uri.fromFile(new File(dir, "c.jpg")), streams.get(0));
	}

	@Test
	public void deletesSelectedPhotosAfterConfirmation() throws Exception {
		GalleryActivity gallery = openGallery();
		// Rows 0 and 1 are c.jpg and b.jpg.
		selectRow(gallery, 0);
		selectRow(gallery, 1);
		shadowOf(gallery).clickMenuItem(R.id.action_delete_selected_items);

		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		// The message gives the count before the text.
		assertEquals("2 " + app.getString(R.string.photos_will_be_deleted), shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Only a.jpg is left in the list and on disk.
		awaitList(gallery, 1);

		assertEquals("a.jpg", ((GalleryPhoto) gallery.getListView().getItemAtPosition(0)).getName());
		assertTrue(new File(dir, "a.jpg").exists());
		assertTrue(!new File(dir, "b.jpg").exists() && !new File(dir, "c.jpg").exists());
	}

	/**
	 * Pages are created lazily, so this waits first for the fragment and then for its adapter to
	 * hold the three datasets.
	 */
	private static PhotoPageFragment awaitPage(PhotoSliderActivity slider, int position) throws InterruptedException {
		ViewPager pager = (ViewPager) slider.findViewById(R.id.screenSlider);
		await(() -> ((PhotoPagerAdapter) pager.getAdapter()).getFragmentAt(position) != null);
		PhotoPageFragment page = (PhotoPageFragment) ((PhotoPagerAdapter) pager.getAdapter()).getFragmentAt(position);
		await(() -> page.getIptcAdapter() != null && page.getIptcAdapter().getCount() == 3);
		return page;
	}

	/**
	 * Returns the dataset number of a row's IptcKey, which is how the tests check row order.
	 */
	private static int number(IptcFillListAdapter rows, int position) {
		return ((IptcKey) rows.getItem(position).getKey()).number;
	}

	/**
	 * Reads the value back from the file itself, skipping keys that are not IptcKey; it returns
	 * null if the number is absent.
	 */
	private static String value(File f, int number) {
		for (Object d : new ImageMetadata(f).readIptc().getDatums())
			if (((IptcDatum) d).getKey() instanceof IptcKey && ((IptcKey) ((IptcDatum) d).getKey()).number == number)
				return ((IptcDatum) d).getDisplayValue();
		return null;
	}

	@Test
	public void longPressOpensSliderWhereSortedRowsAreEditedIntoTheFile() throws Exception {
		GalleryActivity gallery = openGallery();
		ListView list = gallery.getListView();
		// Long-pressing position 1 (b.jpg) opens the slider on page 1.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		PhotoSliderActivity slider = Robolectric.buildActivity(PhotoSliderActivity.class, shadowOf(gallery).getNextStartedActivity()).setup().get();
		assertEquals(1, ((ViewPager) slider.findViewById(R.id.screenSlider)).getCurrentItem());
		PhotoPageFragment page = awaitPage(slider, 1);
		assertEquals("b.jpg", text(page.getView(), R.id.editPhotoName));
		IptcFillListAdapter rows = page.getIptcAdapter();
		// Title and description first, then by identifier
		assertEquals(105, number(rows, 0));
		assertEquals(120, number(rows, 1));
		assertEquals(5, number(rows, 2));

		shadowOf(slider).clickMenuItem(R.id.action_order_by);
		AlertDialog order = (AlertDialog) ShadowDialog.getLatestDialog();
		// Option 2 sorts rows by dataset number, giving 5, 105, 120, and is stored under
		// PhotoSliderActivityOrder.
		shadowOf(order).clickOnItem(2);
		order.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, slider.getSharedPreferences("fr.dalrano.pressiptc.Preferences", 0).getInt("PhotoSliderActivityOrder", -1));
		// The pages are made again, in the new order
		page = awaitPage(slider, 1);
		rows = page.getIptcAdapter();
		assertEquals(5, number(rows, 0));
		assertEquals(105, number(rows, 1));
		assertEquals(120, number(rows, 2));

		((ListView) page.getView().findViewById(R.id.editPhotoIptcList)).performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		// Clicking row 1, now 105, opens the edit dialog under the tag
		// "IptcValueEditDialogSupport"; its OK button writes the value into the file.
		DialogFragment edit = (DialogFragment) slider.getSupportFragmentManager().findFragmentByTag("IptcValueEditDialogSupport");
		((EditText) edit.getDialog().findViewById(R.id.dialogIptcValue)).setText("New headline");
		((AlertDialog) edit.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		File b = new File(dir, "b.jpg");
		assertEquals("New headline", value(b, 105));
		// The other two datasets keep their values, so the edit changed only the headline.
		assertEquals("Name B", value(b, 5));
		assertEquals("Caption B", value(b, 120));
	}

	@Test
	public void viewIntentOfAFileOpensIt() throws Exception {
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(dir, "c.jpg")), "image/jpeg");
		// A typed VIEW intent for the file resolves to PhotoSliderActivity, which shows a single
		// page.
		assertEquals(PhotoSliderActivity.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
		PhotoSliderActivity slider = Robolectric.buildActivity(PhotoSliderActivity.class, view).setup().get();
		assertEquals(1, ((ViewPager) slider.findViewById(R.id.screenSlider)).getAdapter().getCount());
		PhotoPageFragment page = awaitPage(slider, 0);
		assertEquals("c.jpg", text(page.getView(), R.id.editPhotoName));
		assertEquals("Headline C", page.getIptcAdapter().getItem(0).getDisplayValue());

		// named by another app without a type
		Intent untyped = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(dir, "c.jpg"))).setClass(app, PhotoSliderActivity.class);
		// Without a type, the intent names the class explicitly, and the slider still opens a
		// single page.
		slider = Robolectric.buildActivity(PhotoSliderActivity.class, untyped).setup().get();
		assertEquals(1, ((ViewPager) slider.findViewById(R.id.screenSlider)).getAdapter().getCount());
	}

	@Test
	public void turnedGalleryShowsTheFolderItWasLeftIn() throws Exception {
		// Built directly with a DIR_PATH extra instead of through the main screen.
		ActivityController<GalleryActivity> screen = Robolectric.buildActivity(GalleryActivity.class,
				new Intent(app, GalleryActivity.class).putExtra("fr.dalrano.pressiptc.GalleryActivity.DIR_PATH", dir.getPath())).setup();
		awaitList(screen.get(), 3);
		screen.recreate();
		GalleryActivity gallery = screen.get();
		awaitList(gallery, 3);
		gallery.findViewById(R.id.galleryThumbBtn).performClick();
		awaitList(gallery, 1);
		screen.pause().resume();
		// After recreation, moving into thumbnails, and a pause and resume, the list still shows
		// one photo. The folder the user was in is kept rather than reset to DIR_PATH.
		awaitList(gallery, 1);
	}
}
