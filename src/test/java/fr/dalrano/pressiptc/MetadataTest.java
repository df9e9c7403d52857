/*
 * Writes metadata into small generated JPEG files with ImageMetadata, reads it back through a
 * fresh ImageMetadata, and checks that IIM datasets, XMP properties and GPS coordinates come back
 * as written or in a normalized form. One test reads the raw APP13 block to check the order of the
 * IIM datasets. Another writes EXIF GPS directly with Commons Imaging so that the reader is fed
 * degrees and decimal minutes without an altitude. The last test checks MetaC2J's key catalogues
 * through JSON and Parcel round trips. Robolectric runs the tests so that Location and Parcel work
 * on the JVM.
 */
package fr.dalrano.pressiptc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.os.Parcel;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import org.apache.commons.imaging.bytesource.ByteSource;
import org.apache.commons.imaging.common.RationalNumber;
import org.apache.commons.imaging.formats.jpeg.JpegImageParser;
import org.apache.commons.imaging.formats.jpeg.exif.ExifRewriter;
import org.apache.commons.imaging.formats.jpeg.iptc.IptcBlock;
import org.apache.commons.imaging.formats.tiff.constants.GpsTagConstants;
import org.apache.commons.imaging.formats.tiff.write.TiffOutputDirectory;
import org.apache.commons.imaging.formats.tiff.write.TiffOutputSet;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * IPTC, XMP and GPS written into a JPEG and read back through ImageMetadata, and the key rules the
 * metadata sets rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class MetadataTest {

	/**
	 * Each test gets a new folder, deleted after it, so the fixed name used by jpeg() never
	 * clashes between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Makes a 32 by 24 all-black RGB JPEG with ImageIO, a valid image with no IPTC, XMP or GPS, so
	 * every value read later comes from the writes under test; a second call in one test would
	 * fail because newFile refuses a name that already exists.
	 */
	private File jpeg() throws Exception {
		File f = tmp.newFile("photo.jpg");
		ImageIO.write(new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB), "jpg", f);
		return f;
	}

	/**
	 * Finds the key in a read set and returns its text, or null when indexOfKey reports it absent
	 * with a negative index, which lets a test assert that a key was removed.
	 */
	private static String value(IptcSet set, MetaDataKey key) {
		int i = set.indexOfKey(key);
		return i < 0 ? null : ((IptcDatum) set.getDatums().get(i)).getValue().value;
	}

	@Test
	public void iptcAndXmpAreWrittenAndReadBack() throws Exception {
		File f = jpeg();
		IptcSet set = new IptcSet();
		// IIM keys are given as record and dataset numbers; accented letters and characters
		// outside Latin-1, such as the en dash, check that text survives the encoding used in the
		// file.
		set.addValue(new IptcKey(1, 70), new IptcValue("2024-05-06"));
		set.addValue(new IptcKey(1, 80), new IptcValue("12:34:56+02:00"));
		set.addValue(new IptcKey(2, 25), new IptcValue("un, deux, trois"));
		set.addValue(new IptcKey(2, 105), new IptcValue("Éléphant à Paris"));
		set.addValue(new IptcKey(2, 120), new IptcValue("Légende – ü ß"));
		// XmpKey takes a property name, a prefix and an optional third part; the name City is used
		// under two prefixes below, and the read must keep the two values apart.
		set.addValue(new XmpKey("title", "dc", null), new IptcValue("Titre é"));
		set.addValue(new XmpKey("City", "photoshop", null), new IptcValue("Lyon"));
		set.addValue(new XmpKey("City", "iptcExt", "Location-City"), new IptcValue("Nice"));
		// The offset is written without a colon and is expected back with one, so the XMP date is
		// normalized along the way.
		set.addValue(new XmpKey("date", "dc", null), new IptcValue("2024-05-06T10:00:00+0200"));
		// false writes the set as it is; the later call with true merges into what the file
		// already holds.
		ImageMetadata.writeIptc(f, set, false);

		IptcSet read = new ImageMetadata(f).readIptc();
		assertEquals("2024-05-06", value(read, new IptcKey(1, 70)));
		assertEquals("12:34:56+02:00", value(read, new IptcKey(1, 80)));
		assertEquals("un, deux, trois", value(read, new IptcKey(2, 25)));
		assertEquals("Éléphant à Paris", value(read, new IptcKey(2, 105)));
		assertEquals("Légende – ü ß", value(read, new IptcKey(2, 120)));
		assertEquals("Titre é", value(read, new XmpKey("title", "dc", null)));
		assertEquals("Lyon", value(read, new XmpKey("City", "photoshop", null)));
		assertEquals("Nice", value(read, new XmpKey("City", "iptcExt", "Location-City")));
		assertEquals("2024-05-06T10:00:00+02:00", value(read, new XmpKey("date", "dc", null)));
		// three 2:25 datasets in the file
		int keywords = 0;
		// The keyword value was a single comma-separated entry in the set, but the raw datasets
		// read with MetaC2J must number three, so the writer splits it at the commas.
		for (IptcDatum d : MetaC2J.getIptcData(f.getPath())) {
			keywords += d.getKey().equals(new IptcKey(2, 25)) ? 1 : 0;
		}
		assertEquals(3, keywords);

		// merging keeps the other keys, an empty value removes its key
		IptcSet change = new IptcSet();
		// In merge mode an empty value is how a key is deleted; the assertions below read it back
		// as absent.
		change.addValue(new IptcKey(2, 105), new IptcValue(""));
		change.addValue(new XmpKey("City", "photoshop", null), new IptcValue("Lille"));
		// true merges the change into the file, so keys the change does not name keep their
		// values, both IIM and XMP.
		ImageMetadata.writeIptc(f, change, true);
		read = new ImageMetadata(f).readIptc();
		assertEquals(null, value(read, new IptcKey(2, 105)));
		assertEquals("Lille", value(read, new XmpKey("City", "photoshop", null)));
		assertEquals("2024-05-06", value(read, new IptcKey(1, 70)));
		assertEquals("Nice", value(read, new XmpKey("City", "iptcExt", "Location-City")));
	}

	@Test
	public void gpsIsWrittenAndReadBack() throws Exception {
		File f = jpeg();
		IptcSet set = new IptcSet();
		set.addValue(new IptcKey(2, 105), new IptcValue("Headline"));
		ImageMetadata.writeIptc(f, set, false);
		// The 0.0003 degree tolerance below allows for rounding when the coordinates are stored as
		// rationals; the negative longitude must come back with its sign.
		ImageMetadata.writeGps(f, 48.8566, -2.3522, 35.0);

		Location loc = new ImageMetadata(f).readLocation();
		assertNotNull(loc);
		assertEquals(48.8566, loc.getLatitude(), 0.0003);
		assertEquals(-2.3522, loc.getLongitude(), 0.0003);
		assertEquals(35.0, loc.getAltitude(), 0.001);
		// The read time must be within two minutes of now, so writeGps stamps the location with
		// the current time.
		assertTrue(Math.abs(loc.getTime() - System.currentTimeMillis()) < 120000);
		// the IPTC written before is kept
		assertEquals("Headline", value(new ImageMetadata(f).readIptc(), new IptcKey(2, 105)));
	}

	@Test
	public void iimDatasetsAreWrittenInRecordOrder() throws Exception {
		File f = jpeg();
		IptcSet set = new IptcSet();
		set.addValue(new IptcKey(2, 105), new IptcValue("Headline"));
		set.addValue(new IptcKey(1, 70), new IptcValue("2024-05-06"));
		set.addValue(new IptcKey(1, 80), new IptcValue("12:34:56+02:00"));
		ImageMetadata.writeIptc(f, set, false);

		byte[] iim = null;
		// Walks the raw Photoshop APP13 blocks and keeps the data of the last IPTC block, which is
		// the IIM stream as stored.
		for (IptcBlock block : new JpegImageParser().getPhotoshopMetadata(ByteSource.file(f), null).photoshopApp13Data.getRawBlocks()) {
			iim = block.isIptcBlock() ? block.getBlockData() : iim;
		}
		String records = "";
		// Each IIM dataset has a 5-byte header (marker, record number at +1, dataset number at +2,
		// a big-endian length at +3 and +4) followed by its data, so the loop jumps by 5 plus that
		// length; for length bytes 0x00 0x0A the next dataset starts 15 bytes later. The record
		// number of each dataset is appended as a digit.
		for (int i = 0; i + 5 <= iim.length; i += 5 + (((iim[i + 3] & 0xFF) << 8) | (iim[i + 4] & 0xFF))) {
			records += iim[i + 1];
		}
		// The keys were added with record 2 first, yet the stream must hold every record 1 dataset
		// before record 2; five digits for three keys means the writer adds one dataset of its own
		// to each record.
		assertEquals("11122", records);
	}

	@Test
	public void gpsInDecimalMinutesWithoutAltitudeIsReadAndStampsAreUtc() throws Exception {
		File f = jpeg();
		// Builds the GPS directory with Commons Imaging instead of writeGps: degrees, decimal
		// minutes and zero seconds, with no altitude tag.
		TiffOutputSet exif = new TiffOutputSet();
		TiffOutputDirectory gps = exif.getOrCreateGpsDirectory();
		gps.add(GpsTagConstants.GPS_TAG_GPS_LATITUDE_REF, "N");
		// Worked value: 45 degrees plus 45.95 minutes is 45 + 45.95 / 60 = 45.765833 north, the
		// latitude expected below.
		gps.add(GpsTagConstants.GPS_TAG_GPS_LATITUDE, new RationalNumber(45, 1), new RationalNumber(4595, 100), new RationalNumber(0, 1));
		gps.add(GpsTagConstants.GPS_TAG_GPS_LONGITUDE_REF, "E");
		// Worked value: 4 degrees plus 50.10 minutes is 4 + 50.10 / 60 = 4.835 east.
		gps.add(GpsTagConstants.GPS_TAG_GPS_LONGITUDE, new RationalNumber(4, 1), new RationalNumber(5010, 100), new RationalNumber(0, 1));
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// The rewriter writes the updated JPEG to a stream, which then replaces the file's
		// content.
		new ExifRewriter().updateExifMetadataLossless(f, os, exif);
		Files.write(f.toPath(), os.toByteArray());

		Location loc = new ImageMetadata(f).readLocation();
		assertEquals(45.765833, loc.getLatitude(), 1e-5);
		assertEquals(4.835, loc.getLongitude(), 1e-5);
		// With no altitude tag the Location must report no altitude, rather than an altitude of
		// zero.
		assertFalse(loc.hasAltitude());

		TimeZone zone = TimeZone.getDefault();
		// With a default zone offset from UTC, stamps written in local time would be off by an
		// hour or more and fail the two-minute check below.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
		try {
			ImageMetadata.writeGps(f, 45.0, 4.0, 710.5);
			String[] stamps = new ImageMetadata(f).readGpsData();
			// The date stamp and the time stamp are joined and parsed as hour, minute and second
			// rationals over 1, such as 14/1 5/1 9/1, in UTC.
			SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd H/1 m/1 s/1");
			utc.setTimeZone(TimeZone.getTimeZone("UTC"));
			assertTrue(Math.abs(utc.parse(stamps[6] + " " + stamps[7]).getTime() - System.currentTimeMillis()) < 120000);
			loc = new ImageMetadata(f).readLocation();
			assertTrue(Math.abs(loc.getTime() - System.currentTimeMillis()) < 120000);
			assertEquals(710.5, loc.getAltitude(), 1e-9);
		} finally {
			// Restores the zone so that later tests in the same JVM see the original default.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void catalogueKeysSurviveJsonAndParcelsAndRelatedKeysExist() throws Exception {
		IptcSet set = new IptcSet();
		List<MetaDataKey> keys = new ArrayList<MetaDataKey>();
		// Every key of the envelope and application lists plus the XMP lists of five prefixes, in
		// that order; the round trips below must keep this order.
		keys.addAll(Arrays.asList(MetaC2J.getEnvelopeList()));
		keys.addAll(Arrays.asList(MetaC2J.getApplicationList()));
		for (String prefix : new String[] { "Iptc4xmpCore", "Iptc4xmpExt", "dc", "photoshop", "xmpRights" }) {
			keys.addAll(Arrays.asList(MetaC2J.getXmpList(prefix)));
		}
		for (MetaDataKey key : keys) {
			key.setAutoFill(true);
			set.addValue(key, new IptcValue("v"));
			// Each related key must itself be in the catalogue; the message names both keys when
			// one is missing.
			for (Object related : key.getRelatedKeys()) {
				assertTrue(key + " -> " + related, keys.contains(related));
			}
		}
		// fresh objects: the flags set above do not reach a new list
		assertFalse(MetaC2J.getApplicationList()[0].getAutoFill());

		IptcSet fromJson = new IptcSet();
		// Goes through a string and a new JSONObject, as when the set is stored as text, and loads
		// it into an empty set.
		fromJson.fromJson(new JSONObject(set.toJson().toString()));
		Parcel parcel = Parcel.obtain();
		parcel.writeParcelable(set, 0);
		// The parcel is rewound to its start before reading, since writing left its position at
		// the end of the data.
		parcel.setDataPosition(0);
		IptcSet fromParcel = parcel.readParcelable(IptcSet.class.getClassLoader());
		for (IptcSet back : new IptcSet[] { fromJson, fromParcel }) {
			// Equal size and order mean that each catalogue key comes back as its own datum, and
			// the autoFill flag must be carried by both JSON and Parcel.
			assertEquals(keys.size(), back.getDatums().size());
			for (int i = 0; i < keys.size(); i++) {
				MetaDataKey key = ((IptcDatum) back.getDatums().get(i)).getKey();
				assertEquals(keys.get(i), key);
				assertTrue(key.getAutoFill());
			}
		}
	}
}
