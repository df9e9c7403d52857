package fr.dalrano.pressiptc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Shootings, FTP servers and templates in the database, and the encrypted preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void defaultShootingComesFirstAndShootingsSaveAndLoad() {
		assertTrue(new Shooting(ctx).loadById(1L));

		IptcSet set = new IptcSet();
		set.addValue(new IptcKey(2, 105), new IptcValue("Titre"));
		Shooting share = new Shooting(ctx, "__PRESSIPTC__SHARE__");
		share.setIptcSet(set);
		share.setTemplateId(7);
		share.setAddGps(true);
		assertEquals(2, share.save());

		Shooting loaded = new Shooting(ctx);
		assertTrue(loaded.loadByName("__PRESSIPTC__SHARE__"));
		assertEquals(2, loaded.getId());
		assertEquals(7, loaded.getTemplateId());
		assertTrue(loaded.isAddGps());
		assertEquals(2, loaded.getGpsUpdates());
		assertEquals("Titre", ((IptcDatum) loaded.getIptcSet().getDatums().get(0)).getValue().value);

		loaded.setTemplateId(-1);
		assertEquals(1, loaded.save());
		Shooting again = new Shooting(ctx);
		assertTrue(again.loadById(2));
		assertEquals(-1, again.getTemplateId());
		assertFalse(new Shooting(ctx).loadById(3));
	}

	@Test
	public void ftpServersSaveListLoadUpdateAndDelete() {
		FTPServer b = new FTPServer(ctx);
		b.setName("b");
		b.setData("host", "h");
		assertTrue(b.save() > 0);
		FTPServer a = new FTPServer(ctx);
		a.setName("a");
		assertTrue(a.save() > 0);

		List<?> byName = FTPServer.listServers(ctx, "name", "ASC");
		assertEquals(2, byName.size());
		assertEquals("a", ((FTPServer) byName.get(0)).getName());

		b.setName("c");
		assertEquals(1, b.save());
		FTPServer loaded = new FTPServer(ctx);
		assertTrue(loaded.loadById(b.getId()));
		assertEquals("c", loaded.getName());
		assertEquals("h", loaded.getData("host"));
		assertTrue(loaded.isAnonymous());

		assertEquals(1, FTPServer.deleteServer(ctx, a.getId()));
		assertEquals(1, FTPServer.listServers(ctx, "time", "DESC").size());
		assertFalse(new FTPServer(ctx).loadById(a.getId()));
	}

	@Test
	public void templatesSaveListLoadCopyAndDelete() {
		IptcSet set = new IptcSet();
		set.addValue(new XmpKey("title", "dc", null), new IptcValue("x"));
		IptcSetTemplate t = new IptcSetTemplate(ctx, "zeta");
		t.setIptcSet(set);
		assertTrue(t.save() > 0);
		IptcSetTemplate copy = IptcSetTemplate.createTemplate(ctx, t.getId(), "alpha");
		assertTrue(copy.getId() > t.getId());
		assertNull(IptcSetTemplate.createTemplate(ctx, 999, "none"));

		List<?> list = IptcSetTemplate.listTemplates(ctx, "name", "ASC");
		assertEquals(2, list.size());
		IptcSetTemplate first = (IptcSetTemplate) list.get(0);
		assertEquals("alpha", first.getName());
		assertEquals(1, first.getSettingCount());

		IptcSetTemplate loaded = new IptcSetTemplate(ctx);
		assertTrue(loaded.loadById(t.getId()));
		assertEquals(new XmpKey("title", "dc", null), ((IptcDatum) loaded.getIptcSet().getDatums().get(0)).getKey());

		assertEquals(1, IptcSetTemplate.deleteById(ctx, t.getId()));
		assertFalse(new IptcSetTemplate(ctx).loadById(t.getId()));
	}

	@Test
	public void encryptedPreferencesReadBackAndHideValues() {
		EncryptedPreferences prefs = new EncryptedPreferences(ctx, "secure", "secret", true);
		prefs.putValue("password", "hunter2");
		assertEquals("hunter2", new EncryptedPreferences(ctx, "secure", "secret", true).getValue("password"));

		SharedPreferences raw = ctx.getSharedPreferences("secure", Context.MODE_PRIVATE);
		assertFalse(raw.contains("password"));
		assertFalse(raw.getAll().toString().contains("hunter2"));

		prefs.putValue("password", null);
		assertNull(prefs.getValue("password"));
	}
}
