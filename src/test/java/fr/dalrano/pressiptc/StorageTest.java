/*
 * Checks that a value written through EncryptedPreferences is read back by a second instance
 * opened with the same name and secret. It also checks that storing null clears it.
 */
package fr.dalrano.pressiptc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The encrypted preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void encryptedPreferencesReadBackAndHideValues() {
		EncryptedPreferences prefs = new EncryptedPreferences(ctx, "secure", "secret", true);
		prefs.putValue("password", "hunter2");
		// A new instance reads the file, not state held by the first object.
		assertEquals("hunter2", new EncryptedPreferences(ctx, "secure", "secret", true).getValue("password"));

		SharedPreferences raw = ctx.getSharedPreferences("secure", Context.MODE_PRIVATE);
		// contains checks the key name, and the getAll() dump below catches the value appearing
		// anywhere.
		assertFalse(raw.contains("password"));
		assertFalse(raw.getAll().toString().contains("hunter2"));

		prefs.putValue("password", null);
		assertNull(prefs.getValue("password"));
	}
}
