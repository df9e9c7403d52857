/*
 * Drives ProcessingService the way the user does, through MainActivity's buttons or
 * startProcessingService, against generated photos in a temporary folder and, where needed, a
 * loopback FTP server serving another temporary folder. The service works on its own threads, so
 * every check waits with waitFor, which moves the main looper's clock on while polling for a
 * condition. The results are read from what the app leaves behind: renamed and uploaded files,
 * thumbnails, deleted originals, log files in the app's files folder, broadcasts and
 * notifications. Settings are edited on the stored row loaded by defaults() and saved before the
 * service starts. The log screen test clears those same log files through ViewLogActivity.
 */
package fr.dalrano.pressiptc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Processing service, GPS tagging and the log, started as the user starts them.
 */
@RunWith(RobolectricTestRunner.class)
public class ProcessingTest {

	/**
	 * Provides new photo and FTP folders for each test and deletes them afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Robolectric's application; its shadow records started services, broadcasts and notifications
	 * for the checks.
	 */
	private Application app;
	private File dir;
	/**
	 * Root folder served by the loopback FTP server, where uploaded files appear.
	 */
	private File ftpHome;
	/**
	 * Set only by ftpServer(), so it stays null in tests without a server.
	 */
	private LoopbackFtp ftpd;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		dir = tmp.newFolder("photos");
		ftpHome = tmp.newFolder("ftp");
	}

	@After
	public void tearDown() {
		// Only tests that called ftpServer() have a server to stop.
		if (ftpd != null) ftpd.server.stop();
	}

	@Test
	public void startFromMainProcessesTheWatchedFolder() throws Exception {
		// Edits the stored settings row and saves it so that MainActivity reads these values when
		// Start is pressed.
		Shooting settings = defaults();
		settings.setImgPath(dir.getAbsolutePath());
		settings.setImgName("Match");
		settings.setWriteIptc(true);
		settings.setIptcSet(headline("Final"));
		settings.setSendToFtp(true);
		settings.setFtpServerId(ftpServer().getId());
		settings.setKeepThumbnail(true);
		settings.setDeleteTransferred(true);
		settings.save();
		// Two JPEG photos and a text file: only the photos may be processed, and the text file
		// must be left in place.
		picture(new File(dir, "a.jpg"));
		picture(new File(dir, "b.jpg"));
		File notes = new File(dir, "notes.txt");
		Files.write(notes.toPath(), "not a photo".getBytes());

		MainActivity main = MainActivityTest.launchAndAgree();
		main.findViewById(R.id.mainStartBtn).performClick();
		// Robolectric records the startService intent without creating the service, so the test
		// waits for the intent and then builds and starts the service from it.
		waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		ServiceController<ProcessingService> service = Robolectric.buildService(ProcessingService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		// One FILE_PROCESSED broadcast is sent per photo, so two means both photos are done.
		waitFor(() -> count(ProcessingService.class.getName() + ".FILE_PROCESSED") == 2);

		// Photos are renamed to the chosen name plus a five-digit counter starting at 00001.
		for (String name : new String[] { "Match_00001.jpg", "Match_00002.jpg" }) {
			assertEquals("Final", headlineOf(new File(ftpHome, name)));
			assertTrue(new File(dir, "thumbnails/" + name).isFile());
		}
		assertFalse(new File(dir, "a.jpg").exists());
		assertFalse(new File(dir, "b.jpg").exists());
		assertTrue(notes.exists());
		// log.txt holds one line per processed photo.
		assertEquals(2, read("log.txt").split("\n").length);
		String log = read("detailedUserLog.txt");
		for (String photo : new String[] { "a.jpg", "b.jpg" }) {
			for (int step : new int[] { R.string.start_processing, R.string.writing_iptc, R.string.deleting }) {
				assertTrue(log.contains(app.getString(step) + " : " + new File(dir, photo)));
			}
			// The new name is matched only up to its counter, since which of a and b gets which
			// number is not fixed.
			assertTrue(log.contains(app.getString(R.string.rename_as).replace("##filename##", new File(dir, photo).toString()).replace("##newfilename##", "Match_0000")));
		}
		// The thumbnail is logged under the new name, not the original one.
		assertTrue(log.contains(app.getString(R.string.saving_thumbnail) + " : Match_00002.jpg"));
		assertTrue(count(ProcessingService.class.getName() + ".UPLOAD_PROGRESS") > 0);
		// Notification 1 is shown while photos are processed; notification 0 is the started one,
		// as the folderless test shows.
		assertNotNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1));
		assertEquals(app.getString(R.string.main_file_processed), status(main));

		main.findViewById(R.id.mainStopBtn).performClick();
		// The shadow only records the stop request, so the test destroys the service itself and
		// runs the looper before reading the status.
		assertEquals(ProcessingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.service_stopped), status(main));
	}

	@Test
	public void failedUploadKeepsTheOriginal() throws Exception {
		FTPServer server = ftpServer();
		// The server record is saved but the server is stopped, so every connection fails.
		ftpd.server.stop();
		keptAfterTwoTries(server).destroy();
	}

	@Test
	public void transferFailedByTheServerKeepsTheOriginalUntilTheFolderIsBack() throws Exception {
		FTPServer server = ftpServer();
		// /incoming does not exist in ftpHome, so the server refuses the transfer while the
		// connection itself works.
		server.setData("path", "/incoming");
		server.save();
		ServiceController<ProcessingService> service = keptAfterTwoTries(server);
		// Once the folder exists, a later retry succeeds, uploads the photo and then deletes the
		// original.
		assertTrue(new File(ftpHome, "incoming").mkdir());
		waitFor(() -> !new File(dir, "a.jpg").exists());
		assertTrue(new File(ftpHome, "incoming/a.jpg").isFile());
		service.destroy();
	}

	@Test
	public void thumbnailThatFailedIsMadeLaterWithoutSendingThePhotoAgain() throws Exception {
		Shooting settings = defaults();
		settings.setImgPath(dir.getAbsolutePath());
		settings.setSendToFtp(true);
		settings.setFtpServerId(ftpServer().getId());
		settings.setKeepThumbnail(true);
		settings.setDeleteTransferred(true);
		settings.save();
		picture(new File(dir, "a.jpg"));
		// A plain file where the thumbnails folder goes makes the first thumbnail fail.
		File thumbnails = new File(dir, "thumbnails");
		// createNewFile returns true only if nothing existed at that path, so the thumbnails path
		// is certainly a plain file.
		assertTrue(thumbnails.createNewFile());

		ServiceController<ProcessingService> service = start(settings, null);
		// Each entry is followed by its path, so the split gives one part more than there are
		// entries; more than 3 parts means at least three starts, the first try and two retries.
		waitFor(() -> read("detailedUserLog.txt").split(app.getString(R.string.start_processing)).length > 3);
		// The photo is already uploaded while the thumbnail still fails.
		assertTrue(new File(ftpHome, "a.jpg").isFile());
		assertTrue(thumbnails.delete());
		waitFor(() -> !new File(dir, "a.jpg").exists());
		assertTrue(new File(dir, "thumbnails/a.jpg").isFile());
		// Splits on the text before the first remaining placeholder of the sending message; 2
		// parts mean it occurs once, so the retries made the thumbnail without uploading the photo
		// again.
		assertEquals(2, read("userLog.txt").split(app.getString(R.string.ftp_sending_to).replace("##filename##", "a.jpg").split("##")[0]).length);
		service.destroy();
	}

	/**
	 * Sends a.jpg to the server with "delete after transfer" on, and checks that the photo is still
	 * there once it was tried once, then again.
	 */
	private ServiceController<ProcessingService> keptAfterTwoTries(FTPServer server) throws Exception {
		Shooting settings = defaults();
		settings.setImgPath(dir.getAbsolutePath());
		settings.setSendToFtp(true);
		settings.setFtpServerId(server.getId());
		settings.setDeleteTransferred(true);
		settings.save();
		File photo = picture(new File(dir, "a.jpg"));

		ServiceController<ProcessingService> service = start(settings, null);
		// More than 2 parts means at least two starts, the first try and one retry, and the photo
		// must still be there after both.
		waitFor(() -> read("detailedUserLog.txt").split(app.getString(R.string.start_processing)).length > 2);
		assertTrue(photo.exists());
		return service;
	}

	@Test
	public void startFromMainShowsTheWarningsInstead() {
		MainActivity main = MainActivityTest.launchAndAgree();
		main.findViewById(R.id.mainStartBtn).performClick();
		// The stored default settings have no image path, so Start shows a warning dialog instead
		// of starting the service.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains(app.getString(R.string.set_image_path)));
		// null: no service intent was recorded.
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void gpsFixIsWrittenIntoThePhoto() throws Exception {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// The shadow LocationManager accepts GPS requests only for a provider marked enabled.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Shooting settings = defaults();
		settings.setImgPath(dir.getAbsolutePath());
		settings.setAddGps(true);
		// The processor waits for a single GPS update before tagging.
		settings.setGpsUpdates(1);
		settings.save();
		File photo = picture(new File(dir, "a.jpg"));
		LocationService locationService = Robolectric.buildService(LocationService.class).create().get();
		// Binding to LocationService then returns this instance's binder, so the test can inspect
		// the same service that ProcessingService uses.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocationService.class),
				locationService.onBind(new Intent(app, LocationService.class)));

		ServiceController<ProcessingService> service = start(settings, null);
		// Waits until the processor is waiting for GPS, so the simulated fix arrives after
		// listening has started.
		waitFor(() -> read("detailedUserLog.txt").contains(app.getString(R.string.waiting_for_gps)));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(48.8584);
		fix.setLongitude(2.2945);
		fix.setAltitude(35);
		fix.setAccuracy(5);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(fix);
		waitFor(() -> count(ProcessingService.class.getName() + ".FILE_PROCESSED") == 1);

		Location written = new ImageMetadata(photo).readLocation();
		assertEquals(48.8584, written.getLatitude(), 1e-4);
		assertEquals(2.2945, written.getLongitude(), 1e-4);
		// The location service must have stopped listening once the photo was tagged.
		assertFalse(locationService.isListening());
		service.destroy();
	}

	@Test
	public void uriListIsProcessedThenTheServiceStops() throws Exception {
		Shooting settings = defaults();
		settings.setWriteIptc(true);
		settings.setIptcSet(headline("Listed"));
		settings.save();
		// A $ in a name is only text in the log lines.
		File photo = picture(new File(tmp.getRoot(), "shared$1.jpg"));
		// Written in PNG format because of its extension, so it is not a JPEG and must be skipped.
		File png = picture(new File(tmp.getRoot(), "shared$1.png"));

		ServiceController<ProcessingService> service = start(settings,
				new ArrayList<Uri>(java.util.Arrays.asList(Uri.fromFile(photo), Uri.fromFile(png))));
		waitFor(() -> shadowOf(service.get()).isStoppedBySelf());

		assertEquals("Listed", headlineOf(photo));
		// A skipped file is recorded as its path followed by the ### separator.
		assertTrue(read("fileToSkip.txt").startsWith(png.getAbsolutePath() + "###"));
		assertTrue(read("detailedUserLog.txt").contains(app.getString(R.string.file_is_not_a_jpeg).replace("##filename##", png.getAbsolutePath())));
		service.destroy();
	}

	@Test
	public void startWithoutFolderDoesNothing() throws Exception {
		Shooting settings = defaults();
		settings.setWriteIptc(true);
		settings.setIptcSet(headline("None"));
		settings.save();

		ServiceController<ProcessingService> service = start(settings, null);
		// There is no condition to wait for, so the test sleeps in real time to let the service
		// threads run and then runs the looper.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();

		// Only the started notification: no processor ran to show the pending files.
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 0 is the one shown when the service starts.
		assertNotNull(shadowOf(notifications).getNotification(0));
		assertNull(shadowOf(notifications).getNotification(1));
		assertFalse(new File(app.getFilesDir(), "log.txt").exists());
		service.destroy();
	}

	@Test
	public void logScreenShowsTheLogAndClearsIt() throws Exception {
		// The detailed log holds HTML colour markup, and log.txt holds one entry made of a path,
		// ###, and a tag.
		Files.write(new File(app.getFilesDir(), "detailedUserLog.txt").toPath(), "<font color='#ff4444'>Upload failed</font>\nDone".getBytes());
		Files.write(new File(app.getFilesDir(), "log.txt").toPath(), "/photos/a.jpg###[IPTC]\n".getBytes());
		MainActivity main = MainActivityTest.launchAndAgree();
		main.findViewById(R.id.mainViewLogBtn).performClick();
		ViewLogActivity log = Robolectric.buildActivity(ViewLogActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		waitFor(() -> log.logScrollView.getVisibility() == View.VISIBLE);
		// The screen shows the log without its markup and keeps the line break; trim removes the
		// surrounding whitespace.
		assertEquals("Upload failed\nDone", log.logTextView.getText().toString().trim());

		shadowOf(log).clickMenuItem(R.id.action_clearLog);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Both log files read as empty after the clear.
		assertEquals(0, new File(app.getFilesDir(), "detailedUserLog.txt").length());
		assertEquals(0, new File(app.getFilesDir(), "log.txt").length());
		assertEquals("", log.logTextView.getText().toString());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
	}

	private ServiceController<ProcessingService> start(Shooting settings, ArrayList<Uri> uris) {
		MainActivity main = MainActivityTest.launchAndAgree();
		// startProcessingService takes the settings and an optional URI list; null means the
		// service works on the watched folder.
		main.startProcessingService(settings, uris);
		// Runs onCreate and then onStartCommand with flags 0 and start id 1, as the system would
		// for the recorded intent.
		return Robolectric.buildService(ProcessingService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
	}

	private Shooting defaults() {
		Shooting settings = new Shooting(app);
		// A settings row with id 1 must already exist on a fresh install; the tests change and
		// save that row.
		assertTrue(settings.loadById(1));
		return settings;
	}

	private FTPServer ftpServer() throws Exception {
		// The loopback server serves ftpHome, and its password must match the one saved in the
		// record below.
		ftpd = new LoopbackFtp(ftpHome, "secret");

		FTPServer server = new FTPServer(app);
		server.setName("Desk");
		server.setData("host", "127.0.0.1");
		// The port comes from the running loopback server.
		server.setData("port", "" + ftpd.port);
		server.setData("user", "photo");
		server.setData("password", "secret");
		server.setData("path", "/");
		server.save();
		// save() must assign a positive id, which the settings then refer to.
		assertTrue(server.getId() > 0);
		return server;
	}

	/**
	 * Static so that SettingsShareTest can reuse it.
	 */
	static IptcSet headline(String value) {
		IptcSet set = new IptcSet();
		set.addValue(new IptcKey(2, 105), new IptcValue(value));
		return set;
	}

	private static String headlineOf(File file) {
		IptcSet set = new ImageMetadata(file).readIptc();
		int index = set.indexOfKey(new IptcKey(2, 105));
		// null when the photo has no headline key.
		return index < 0 ? null : ((IptcDatum) set.getDatums().get(index)).getValue().getValue();
	}

	private static File picture(File file) throws Exception {
		// A 400 by 300 bitmap filled with a single colour.
		Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366cc);
		FileOutputStream out = new FileOutputStream(file);
		// The format follows the extension: PNG for .png, otherwise JPEG at quality 90.
		bitmap.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}

	private String read(String logName) {
		try {
			File f = new File(app.getFilesDir(), logName);
			// A log file that does not exist yet reads as empty, so conditions can poll before the
			// first write; I/O errors are rethrown unchecked because a BooleanSupplier cannot
			// throw checked exceptions.
			return f.exists() ? new String(Files.readAllBytes(f.toPath())) : "";
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Counts the broadcasts with this extra, from a copy: the service sends them from its own threads. */
	private int count(String extra) {
		int n = 0;
		for (Intent i : shadowOf(app).getBroadcastIntents().toArray(new Intent[0])) {
			// Counts each intent that carries the extra, whatever its value.
			if (i.hasExtra(extra)) n++;
		}
		return n;
	}

	private static String status(MainActivity main) {
		// Text of the status line on the main screen.
		return ((TextView) main.findViewById(R.id.mainServiceState)).getText().toString();
	}

	/**
	 * Lets the main looper run, and time pass 200 ms a turn, until the condition holds, for at
	 * most 20 s: the service works on its own threads and retries every 5 s.
	 */
	static void waitFor(BooleanSupplier condition) {
		// The deadline is in real time from nanoTime, which the looper's simulated clock does not
		// move.
		long end = System.nanoTime() + 20_000_000_000L;
		while (System.nanoTime() < end) {
			// Moves the looper clock on by 200 ms and runs the tasks that fall due; a 5 s retry
			// delay passes in 5000 / 200 = 25 turns.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			if (condition.getAsBoolean()) {
				// Runs the looper once more so that tasks posted by the step that met the
				// condition finish before the caller asserts.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
			try {
				// A short real sleep gives the service's own threads time to work between turns.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("condition not met in time");
	}
}
