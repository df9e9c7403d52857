/*
 * Runs FTPUploader against LoopbackFtp, serving a temporary home that has an "incoming" folder;
 * the server is started before each test and stopped after it. The server helper builds an unsaved
 * FTPServer for loopback, and the uploader helper attaches an error listener that collects the
 * error codes. The tests check the stored bytes and progress events, code 1 for a missing folder,
 * and a quick SocketTimeoutException with code 2 for a wrong password.
 */
package fr.dalrano.pressiptc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * FTPUploader against a real FTP server on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class FtpUploadTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private LoopbackFtp ftp;
	private File home;

	@Before
	public void startServer() throws Exception {
		home = tmp.newFolder("home");
		new File(home, "incoming").mkdir();
		ftp = new LoopbackFtp(home, "pass");
	}

	@After
	public void stopServer() {
		ftp.server.stop();
	}

	private FTPServer server(String path, String password) {
		// Built without a context and never saved; only its data entries are set.
		FTPServer server = new FTPServer(null, 1, "test");
		server.setData("host", "127.0.0.1");
		server.setData("port", String.valueOf(ftp.port));
		server.setData("path", path);
		server.setData("user", "photo");
		server.setData("password", password);
		return server;
	}

	/** An uploader of a 100-byte photo that adds the error codes it reports to errors. */
	private FTPUploader uploader(String path, String password, final List<Integer> errors) throws Exception {
		// TemporaryFolder.newFile throws if the file already exists, so each test can create only
		// one uploader with this helper.
		File photo = tmp.newFile("local.jpg");
		Files.write(photo.toPath(), new byte[100]);
		FTPUploader uploader = new FTPUploader(photo, server(path, password), "remote.jpg");
		uploader.addErrorListener(new FTPUploadErrorListener() {
			public void onError(FTPUploadErrorEvent event, String logContent) {
				errors.add(event.errorCode);
			}
		});
		return uploader;
	}

	@Test
	public void uploadStoresTheFileWithProgressEvents() throws Exception {
		byte[] content = new byte[20000];
		// The fixed seed gives the same 20000 bytes on every run, large enough to produce several
		// progress events.
		new Random(1).nextBytes(content);
		File photo = tmp.newFile("local.jpg");
		Files.write(photo.toPath(), content);

		final List<Long> progress = new ArrayList<Long>();
		final List<Integer> errors = new ArrayList<Integer>();
		FTPUploader uploader = new FTPUploader(photo, server("/incoming", "pass"), "remote.jpg");
		uploader.addProgressListener(new FTPUploadProgressListener() {
			public void onProgress(FTPUploadProgressEvent event, String logContent) {
				progress.add(event.bytesUploaded);
				assertEquals(20000, event.totalBytes);
			}
		});
		uploader.addErrorListener(new FTPUploadErrorListener() {
			public void onError(FTPUploadErrorEvent event, String logContent) {
				errors.add(event.errorCode);
			}
		});
		uploader.upload();

		assertEquals(Collections.emptyList(), errors);
		assertEquals(Long.valueOf(20000), progress.get(progress.size() - 1));
		// The last event must report all 20000 bytes, after at least two earlier events.
		assertTrue(progress.size() >= 3);
		assertArrayEquals(content, Files.readAllBytes(new File(home, "incoming/remote.jpg").toPath()));
	}

	@Test
	public void uploadToMissingFolderReportsAnError() throws Exception {
		List<Integer> errors = new ArrayList<Integer>();
		uploader("/missing", "pass", errors).upload();
		// Only requires that code 1 was among the reported codes; other codes may come with it.
		assertTrue(errors.contains(1));
	}

	@Test
	public void refusedUploadEndsWithAnExceptionBeforeTheIdleTimeout() throws Exception {
		List<Integer> errors = new ArrayList<Integer>();
		FTPUploader uploader = uploader("/incoming", "wrong", errors);
		long start = System.currentTimeMillis();
		try {
			uploader.upload();
			fail("no exception");
		} catch (Exception e) {
			assertTrue(e.toString(), e instanceof SocketTimeoutException);
		}
		// The refused upload must end in under 30000 ms, so it cannot be waiting for an idle
		// timeout.
		assertTrue(System.currentTimeMillis() - start < 30000);
		// Exactly one error is reported, with code 2.
		assertEquals(Collections.singletonList(2), errors);
	}
}
