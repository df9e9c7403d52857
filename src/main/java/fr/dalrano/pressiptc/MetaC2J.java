/*
 * Builds IptcKey and XmpKey arrays from the catalogue tables below, and reads and writes the IPTC
 * IIM, XMP and Exif GPS data of a JPEG file through Apache Commons Imaging and the Adobe XMP
 * library. The readers return what they could gather, an empty array or "" slots, when parsing
 * fails. The writers load the whole file into memory, rewrite the segment concerned in a byte
 * array and only then replace the file through writeFile. setIptcData runs writeIim before
 * writeXmp on the same bytes, so the XMP step works on the output of the IIM step.
 */
package fr.dalrano.pressiptc;

import com.adobe.internal.xmp.XMPConst;
import com.adobe.internal.xmp.XMPMeta;
import com.adobe.internal.xmp.XMPMetaFactory;
import com.adobe.internal.xmp.XMPPathFactory;
import com.adobe.internal.xmp.options.PropertyOptions;
import com.adobe.internal.xmp.options.SerializeOptions;
import com.adobe.internal.xmp.properties.XMPProperty;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.imaging.Imaging;
import org.apache.commons.imaging.bytesource.ByteSource;
import org.apache.commons.imaging.common.ImageMetadata;
import org.apache.commons.imaging.common.RationalNumber;
import org.apache.commons.imaging.formats.jpeg.JpegConstants;
import org.apache.commons.imaging.formats.jpeg.JpegImageMetadata;
import org.apache.commons.imaging.formats.jpeg.JpegImageParser;
import org.apache.commons.imaging.formats.jpeg.JpegPhotoshopMetadata;
import org.apache.commons.imaging.formats.jpeg.exif.ExifRewriter;
import org.apache.commons.imaging.formats.jpeg.iptc.IptcBlock;
import org.apache.commons.imaging.formats.jpeg.iptc.IptcConstants;
import org.apache.commons.imaging.formats.jpeg.iptc.IptcParser;
import org.apache.commons.imaging.formats.jpeg.iptc.PhotoshopApp13Data;
import org.apache.commons.imaging.formats.jpeg.xmp.JpegRewriter;
import org.apache.commons.imaging.formats.jpeg.xmp.JpegXmpRewriter;
import org.apache.commons.imaging.formats.tiff.TiffField;
import org.apache.commons.imaging.formats.tiff.TiffImageMetadata;
import org.apache.commons.imaging.formats.tiff.constants.GpsTagConstants;
import org.apache.commons.imaging.formats.tiff.taginfos.TagInfo;
import org.apache.commons.imaging.formats.tiff.write.TiffOutputDirectory;
import org.apache.commons.imaging.formats.tiff.write.TiffOutputSet;

/**
 * Metadata catalogues and JPEG file access: IPTC IIM records 1 and 2 (read and written here, inside
 * the Photoshop APP13 segment), the XMP schemas Iptc4xmpCore, Iptc4xmpExt, dc, photoshop and
 * xmpRights, and the Exif GPS position. Every call builds fresh objects, so callers may change them.
 */
public final class MetaC2J {

	/** IIM data formats, kept in IptcKey.type. */
	private static final int TEXT = 0, DIGITS = 1, BINARY = 2, DATE = 3, TIME = 4;

	/** number|name|title|flags (M mandatory, R repeatable)|format|Photoshop label|description */
	private static final String[] ENVELOPE = {
		"5|Destination|Destination|R|0||Routing information for the object.",
		"20|FileFormat|File Format|M|2||Number of the file format of the objectdata.",
		"22|FileVersion|File Format Version|M|2||Version of the file format.",
		"30|ServiceId|Service Identifier|M|0||Identifies the provider and product.",
		"40|EnvelopeNumber|Envelope Number|M|1||Number unique for the date in 1:70 and the service in 1:30.",
		"50|ProductId|Product I.D.|R|0||Identifies a subset of the overall service.",
		"60|EnvelopePriority|Envelope Priority||1||Envelope handling priority, 1 (most urgent) to 8.",
		"70|DateSent|Date Sent|M|3||Date the service sent the material.",
		"80|TimeSent|Time Sent||4||Time the service sent the material.",
		"100|UNO|Unique Name of Object||0||Eternal, globally unique identification of the object.",
		"120|ARMId|ARM Identifier||2||Abstract Relationship Method identifier.",
		"122|ARMVersion|ARM Version||2||Version of the Abstract Relationship Method.",
	};

	/**
	 * Record 2 rows in the ENVELOPE layout. The format column uses the TEXT to TIME codes, and the
	 * Photoshop label column is empty where a dataset has no Photoshop field.
	 */
	private static final String[] APPLICATION = {
		"3|ObjectType|Object Type Reference||0||Object type: number and name, e.g. 01:News.",
		"4|ObjectAttribute|Object Attribute Reference|R|0||Attribute of the object: number and name.",
		"5|ObjectName|Object Name||0|Document Title|Shorthand reference for the object.",
		"7|EditStatus|Edit Status||0||Status of the objectdata, according to the practice of the provider.",
		"8|EditorialUpdate|Editorial Update||1||Type of update this object provides to a previous object.",
		"10|Urgency|Urgency||1|Urgency|Editorial urgency of the content, 1 (most urgent) to 8.",
		"12|Subject|Subject Reference|R|0||Structured definition of the subject matter.",
		"15|Category|Category||0|Category|Subject of the objectdata, in the opinion of the provider.",
		"20|SuppCategory|Supplemental Category|R|0|Supplemental Categories|Further refines the subject of the objectdata.",
		"22|FixtureId|Fixture Identifier||0||Identifies frequently occurring objectdata.",
		"25|Keywords|Keywords|R|0|Keywords|Keywords expressing the subject of the content.",
		"26|LocationCode|Content Location Code|R|0||ISO 3166 code of a country or region concerned by the content.",
		"27|LocationName|Content Location Name|R|0||Name of a country or region concerned by the content.",
		"30|ReleaseDate|Release Date||3||Earliest date the provider intends the object to be used.",
		"35|ReleaseTime|Release Time||4||Earliest time the provider intends the object to be used.",
		"37|ExpirationDate|Expiration Date||3||Latest date the provider intends the object to be used.",
		"38|ExpirationTime|Expiration Time||4||Latest time the provider intends the object to be used.",
		"40|SpecialInstructions|Special Instructions||0|Instructions|Other editorial instructions about the use of the objectdata.",
		"42|ActionAdvised|Action Advised||1||Type of action this object provides to a previous object.",
		"45|ReferenceService|Reference Service|R|0||Service identifier of a prior envelope the object refers to.",
		"47|ReferenceDate|Reference Date|R|3||Date of a prior envelope the object refers to.",
		"50|ReferenceNumber|Reference Number|R|1||Envelope number of a prior envelope the object refers to.",
		"55|DateCreated|Date Created||3|Date Created|Date the intellectual content of the objectdata was created.",
		"60|TimeCreated|Time Created||4||Time the intellectual content of the objectdata was created.",
		"62|DigitizationDate|Digital Creation Date||3||Date the digital representation of the objectdata was created.",
		"63|DigitizationTime|Digital Creation Time||4||Time the digital representation of the objectdata was created.",
		"65|Program|Originating Program||0||Program used to originate the objectdata.",
		"70|ProgramVersion|Program Version||0||Version of the program in 2:65.",
		"75|ObjectCycle|Object Cycle||0||Editorial cycle: a (morning), p (evening) or b (both).",
		"80|Byline|By-line|R|0|Author|Name of the creator of the objectdata.",
		"85|BylineTitle|By-line Title|R|0|Authors Position|Title of the creator of the objectdata.",
		"90|City|City||0|City|City of origin of the objectdata.",
		"92|SubLocation|Sub-location||0||Location within the city of origin of the objectdata.",
		"95|ProvinceState|Province/State||0|State|Province or state of origin of the objectdata.",
		"100|CountryCode|Country/Primary Location Code||0||ISO 3166 code of the country of origin of the objectdata.",
		"101|CountryName|Country/Primary Location Name||0|Country|Name of the country of origin of the objectdata.",
		"103|TransmissionReference|Original Transmission Reference||0|Transmission Reference|Code of the location of original transmission.",
		"105|Headline|Headline||0|Headline|Publishable synopsis of the contents of the objectdata.",
		"110|Credit|Credit||0|Credit|Provider of the objectdata, not necessarily its owner or creator.",
		"115|Source|Source||0|Source|Original owner of the intellectual content of the objectdata.",
		"116|Copyright|Copyright Notice||0|Copyright Notice|Any necessary copyright notice.",
		"118|Contact|Contact|R|0||Person or organisation that can give further background information.",
		"120|Caption|Caption/Abstract||0|Description|Textual description of the objectdata.",
		"122|Writer|Writer/Editor|R|0|Description Writer|Person who wrote, edited or corrected the objectdata or caption.",
		"130|ImageType|Image Type||0||Number and kind of colour components of the image.",
		"131|ImageOrientation|Image Orientation||0||Layout of the image: P (portrait), L (landscape) or S (square).",
		"135|Language|Language Identifier||0||Major national language of the objectdata, ISO 639 code.",
		"150|AudioType|Audio Type||0||Number of channels and type of the audio.",
		"151|AudioRate|Audio Sampling Rate||1||Sampling rate in hertz.",
		"152|AudioResolution|Audio Sampling Resolution||1||Number of bits of each audio sample.",
		"153|AudioDuration|Audio Duration||1||Duration of the audio content, HHMMSS.",
		"154|AudioOutcue|Audio Outcue||0||Content at the end of the audio data.",
	};

	/** name|title|value type|description; the first entry of each array is its prefix. */
	private static final String[][] XMP = {
		{ "Iptc4xmpCore",
			"CountryCode|Country Code|closed Choice of Text|ISO 3166 code of the country shown.",
			"IntellectualGenre|Intellectual Genre|Text|Nature or journalistic characteristic of the item.",
			"Location|Location|Text|Name of the location shown.",
			"Scene|IPTC Scene Code|bag closed Choice of Text|Scene codes from the IPTC Scene NewsCodes.",
			"SubjectCode|IPTC Subject Code|bag closed Choice of Text|Subjects from the IPTC Subject NewsCodes.",
			"CiAdrExtadr|Contact Info-Address|Text|Creator's contact address.",
			"CiAdrCity|Contact Info-City|Text|Creator's contact city.",
			"CiAdrRegion|Contact Info-State/Province|Text|Creator's contact state or province.",
			"CiAdrPcode|Contact Info-Postal Code|Text|Creator's contact postal code.",
			"CiAdrCtry|Contact Info-Country|Text|Creator's contact country.",
			"CiTelWork|Contact Info-Phone number(s)|Text|Creator's work phone numbers.",
			"CiEmailWork|Contact Info-Email address(es)|Text|Creator's work email addresses.",
			"CiUrlWork|Contact Info-Web URL(s)|Text|Creator's work web addresses." },
		{ "Iptc4xmpExt",
			"AddlModelInfo|Additional model information|Text|Information about the models shown.",
			"ModelAge|Model age|bag Integer|Age of the models at the time the image was taken.",
			"OrganisationInImageCode|Code of organisation featured in the image|bag Text|Codes of the organisations shown.",
			"OrganisationInImageName|Name of organisation featured in the image|bag Text|Names of the organisations shown.",
			"PersonInImage|Person shown in the image|bag Text|Names of the persons shown.",
			"Event|Event|Lang Alt|Name or description of the event shown.",
			"DigImageGUID|Digital image GUID|Text|Globally unique identifier of the image.",
			"DigitalSourceType|Digital source type|closed Choice of URI|Type of the source of the digital image.",
			"IptcLastEdited|IPTC Last Edited|Date|Date and time of the last change of the IPTC fields.",
			"MaxAvailHeight|Max avail height|Integer|Height of the largest available version, in pixels.",
			"MaxAvailWidth|Max avail width|Integer|Width of the largest available version, in pixels.",
			"City|Location-City|Text|City of the location the image was created at.",
			"CountryCode|Location-Country ISO-Code|Text|ISO 3166 code of the country the image was created in.",
			"CountryName|Location-Country Name|Text|Country the image was created in.",
			"ProvinceState|Location-Province/State|Text|Province or state the image was created in.",
			"Sublocation|Location-Sublocation|Text|Sublocation of the city the image was created in.",
			"WorldRegion|Location-World Region|Text|World region the image was created in.",
			"AOCopyrightNotice|Artwork or object-Copyright notice|Text|Copyright notice of the artwork or object shown.",
			"AOCreator|Artwork or object-Creator|seq ProperName|Creators of the artwork or object shown.",
			"AODateCreated|Artwork or object-Date Created|Date|Date the artwork or object shown was created.",
			"AOSource|Artwork or object-Source|Text|Organisation holding the artwork or object shown.",
			"AOSourceInvNo|Artwork or object-Source inventory number|Text|Inventory number of the artwork or object shown.",
			"AOTitle|Artwork or object-Title|Lang Alt|Title of the artwork or object shown." },
		{ "dc",
			"contributor|Contributor|bag ProperName|Contributors to the resource, other than the authors.",
			"coverage|Coverage|Text|Extent or scope of the resource.",
			"creator|Creator|seq ProperName|Authors of the resource, in order of precedence.",
			"date|Date|seq Date|Dates of interesting events in the life of the resource.",
			"description|Description|Lang Alt|Textual description of the content of the resource.",
			"format|Format|MIMEType|File format used when saving the resource.",
			"identifier|Identifier|Text|Unique identifier of the resource.",
			"language|Language|bag Locale|Languages used in the resource.",
			"publisher|Publisher|bag ProperName|Publishers of the resource.",
			"relation|Relation|bag Text|Relationships to other documents.",
			"rights|Rights|Lang Alt|Informal rights statement.",
			"source|Source|Text|Identifier of the work this resource was derived from.",
			"subject|Subject|bag Text|Phrases or keywords giving the topic of the resource.",
			"title|Title|Lang Alt|Title or name of the resource.",
			"type|Type|bag open Choice|Nature or genre of the resource." },
		{ "photoshop",
			"AuthorsPosition|Authors Position|Text|By-line title.",
			"CaptionWriter|Caption Writer|ProperName|Writer or editor of the caption.",
			"Category|Category|Text|Category, three characters at most.",
			"City|City|Text|City.",
			"Country|Country|Text|Country or primary location.",
			"Credit|Credit|Text|Credit.",
			"DateCreated|Date Created|Date|Date the intellectual content was created.",
			"Headline|Headline|Text|Headline.",
			"Instructions|Instructions|Text|Special instructions.",
			"Source|Source|Text|Source.",
			"State|State|Text|Province or state.",
			"SupplementalCategories|Supplemental Categories|bag Text|Supplemental categories.",
			"TransmissionReference|Transmission Reference|Text|Original transmission reference.",
			"Urgency|Urgency|Integer|Urgency, 1 (most urgent) to 8." },
		{ "xmpRights",
			"Certificate|Certificate|URL|Web address of a rights management certificate.",
			"Marked|Marked|Boolean|True for a rights-managed resource, False for public domain.",
			"Owner|Owner|bag ProperName|Legal owners of the resource.",
			"UsageTerms|Usage Terms|Lang Alt|Instructions on how the resource can be legally used.",
			"WebStatement|Web Statement|URL|Web page describing the owner and rights statement." },
	};

	/** Short group names of XmpKey, namespaces, in the order of XMP above. */
	private static final String[] GROUPS = { "iptc", "iptcExt", "dc", "photoshop", "xmpRights" };
	/**
	 * getXmpData indexes this by the position of the group in XMP. xmpPath and writeXmp index it
	 * by groupType minus 3, so groupType 3 to 7 must follow this order.
	 */
	private static final String[] NAMESPACES = { XMPConst.NS_IPTCCORE, XMPConst.NS_IPTCEXT, XMPConst.NS_DC,
			XMPConst.NS_PHOTOSHOP, XMPConst.NS_XMP_RIGHTS };

	/**
	 * Only static members, so no instances.
	 */
	private MetaC2J() {
	}

	public static IptcKey[] getEnvelopeList() {
		// Record 1 keys, in the order of ENVELOPE; getApplicationList does the same for record 2.
		return iptcList(ENVELOPE, 1);
	}

	public static IptcKey[] getApplicationList() {
		return iptcList(APPLICATION, 2);
	}

	private static IptcKey[] iptcList(String[] rows, int recordId) {
		IptcKey[] keys = new IptcKey[rows.length];
		for (int i = 0; i < rows.length; i++) {
			// The -1 limit keeps empty fields, so each row here yields seven. For example, the
			// EnvelopePriority row gives f[3] = "" (neither mandatory nor repeatable) and f[5] =
			// "" (no Photoshop label).
			String[] f = rows[i].split("\\|", -1);
			// The flags are tested with contains, so a column of "MR" would set both mandatory and
			// repeatable. f[4] goes in as the numeric format that decode and encode switch on.
			keys[i] = new IptcKey(Integer.parseInt(f[0]), f[1], f[2], f[6], f[3].contains("M"), f[3].contains("R"),
					Integer.parseInt(f[4]), recordId, f[5]);
		}
		return keys;
	}

	/**
	 * @param prefix Iptc4xmpCore, Iptc4xmpExt, dc, photoshop or xmpRights; any other gives an empty
	 *            array.
	 */
	public static XmpKey[] getXmpList(String prefix) {
		// A linear search on the first entry of each group. The first match wins.
		for (int g = 0; g < XMP.length; g++) {
			if (XMP[g][0].equals(prefix)) {
				// The first entry of a group is its prefix, so a group of n rows gives n - 1 keys.
				XmpKey[] keys = new XmpKey[XMP[g].length - 1];
				for (int i = 0; i < keys.length; i++) {
					String[] f = XMP[g][i + 1].split("\\|", -1);
					// Only the leading word of the value type decides the typeId. "Lang Alt" gives
					// langAlt, "bag open Choice" gives xmpBag and "seq Date" gives xmpSeq.
					// Anything else, such as "closed Choice of Text" or "Integer", gives xmpText.
					String typeId = f[2].equals("Lang Alt") ? "langAlt" : f[2].startsWith("bag ") ? "xmpBag"
							: f[2].startsWith("seq ") ? "xmpSeq" : "xmpText";
					// GROUPS[g] is paired with XMP[g] by position, so the two arrays must stay in
					// the same order.
					keys[i] = new XmpKey(f[0], f[1], f[2], typeId, "External", f[3], GROUPS[g]);
				}
				return keys;
			}
		}
		// An unknown prefix gives an empty array rather than null, so callers can loop over it
		// directly.
		return new XmpKey[0];
	}

	/**
	 * Reads the datasets of IIM records 1 and 2, one datum per occurrence in file order. Datasets
	 * outside the catalogues are skipped. Dates read as yyyy-MM-dd and times as HH:mm:ss+HH:MM.
	 */
	public static IptcDatum[] getIptcData(String path) {
		List<IptcDatum> datums = new ArrayList<IptcDatum>();
		try {
			// With no Photoshop segment, readIim returns an empty array, and the loop below adds
			// nothing.
			byte[] iim = readIim(ByteSource.file(new File(path)));
			// The charset is decided once, from dataset 1:90, and applies to every text dataset of
			// the block.
			Charset charset = charsetOf(iim);
			for (int[] ds : parseIim(iim)) {
				// The two-argument constructor looks the dataset up from its record and number. A
				// recordId of 0 here leads to the dataset being skipped.
				IptcKey key = new IptcKey(ds[0], ds[1]);
				if (key.recordId == 0) {
					continue;
				}
				// ds[2] and ds[3] are the offset and length of the data within iim, as parseIim
				// records them.
				String value = decode(key.type, iim, ds[2], ds[3], charset);
				datums.add(new IptcDatum(key, new IptcValue(value)));
			}
		} catch (Exception e) {
			// Any failure, such as a file that is not a JPEG, stops reading. The datums gathered
			// before it are still returned.
			e.printStackTrace();
		}
		return datums.toArray(new IptcDatum[datums.size()]);
	}

	/**
	 * Reads the catalogued XMP properties present in the file. Array items are joined with ", " and
	 * language alternatives give their x-default text.
	 */
	public static IptcDatum[] getXmpData(String path) {
		List<IptcDatum> datums = new ArrayList<IptcDatum>();
		try {
			// getXmpXml returns null when the file has no XMP, which leaves the result empty.
			String xml = Imaging.getXmpXml(new File(path));
			if (xml != null) {
				XMPMeta meta = XMPMetaFactory.parseFromString(xml);
				for (int g = 0; g < XMP.length; g++) {
					// getXmpList builds fresh keys per group, so each returned datum owns its key.
					for (XmpKey key : getXmpList(XMP[g][0])) {
						// Contact, location and artwork keys live inside structures, so their path
						// is a struct field path, not the bare name.
						String prop = xmpPath(key);
						if (!meta.doesPropertyExist(NAMESPACES[g], prop)) {
							continue;
						}
						String value;
						if (key.typeId.equals("langAlt")) {
							// Only the x-default alternative is read. A property that exists but
							// has no such item gives "".
							XMPProperty p = meta.getLocalizedText(NAMESPACES[g], prop, null, XMPConst.X_DEFAULT);
							value = (p != null) ? p.getValue() : "";
						} else if (key.typeId.equals("xmpText")) {
							// Every key with an xmpText typeId is read as a simple string,
							// including closed-choice and Integer types.
							value = meta.getPropertyString(NAMESPACES[g], prop);
						} else {
							StringBuilder items = new StringBuilder();
							// XMP array items are numbered from 1. For example, a bag holding "a"
							// and "b" gives "a, b".
							int count = meta.countArrayItems(NAMESPACES[g], prop);
							for (int i = 1; i <= count; i++) {
								items.append(i > 1 ? ", " : "").append(meta.getArrayItem(NAMESPACES[g], prop, i).getValue());
							}
							value = items.toString();
						}
						datums.add(new IptcDatum(key, new IptcValue(value)));
					}
				}
			}
		} catch (Exception e) {
			// A failure mid-way keeps the datums already read.
			e.printStackTrace();
		}
		return datums.toArray(new IptcDatum[datums.size()]);
	}

	/**
	 * Writes IPTC and XMP datums into the file. Each IIM dataset or XMP property given replaces all
	 * of its occurrences in the file, and one given without a value is removed. Everything else in
	 * the file is kept.
	 *
	 * @return true when the file was written
	 */
	public static boolean setIptcData(String path, IptcDatum[] datums) {
		List<IptcDatum> iptc = new ArrayList<IptcDatum>();
		List<IptcDatum> xmp = new ArrayList<IptcDatum>();
		// Null entries and datums whose key is neither IptcKey nor XmpKey are dropped without
		// error.
		for (IptcDatum datum : datums) {
			if (datum != null && datum.getKey() instanceof IptcKey) {
				iptc.add(datum);
			} else if (datum != null && datum.getKey() instanceof XmpKey) {
				xmp.add(datum);
			}
		}
		try {
			File file = new File(path);
			// The whole file is loaded into memory, and both rewrites work on this byte array.
			byte[] bytes = readFile(file);
			if (!iptc.isEmpty()) {
				// The IIM step runs first, and writeXmp then reads and rewrites its output.
				bytes = writeIim(bytes, iptc);
			}
			if (!xmp.isEmpty()) {
				bytes = writeXmp(bytes, xmp);
			}
			// The file is touched only after both rewrites have succeeded. An exception before
			// this point leaves it as it was.
			writeFile(file, bytes);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * @return latitude, longitude ("d/1 m/1 s/n" rationals), altitude ("n/d"), latitude and
	 *         longitude references, altitude reference, date stamp (yyyy-MM-dd) and time stamp
	 *         ("h/1 m/1 s/1"); "" for each missing value.
	 */
	public static String[] getExifGPSData(String path) {
		// Eight slots in the documented order, each "" until its field is found.
		String[] gps = { "", "", "", "", "", "", "", "" };
		try {
			ImageMetadata metadata = Imaging.getMetadata(new File(path));
			// Metadata that is not JPEG metadata, or a JPEG without Exif, leaves all eight slots
			// "".
			TiffImageMetadata exif = (metadata instanceof JpegImageMetadata) ? ((JpegImageMetadata) metadata).getExif() : null;
			if (exif != null) {
				// Untruncated rationals keep their fractions. For example, the values 48/1, 51/1
				// and 1234/100 give "48/1 51/1 1234/100".
				gps[0] = rationals(exif, GpsTagConstants.GPS_TAG_GPS_LATITUDE, false);
				gps[1] = rationals(exif, GpsTagConstants.GPS_TAG_GPS_LONGITUDE, false);
				gps[2] = rationals(exif, GpsTagConstants.GPS_TAG_GPS_ALTITUDE, false);
				TiffField field = exif.findField(GpsTagConstants.GPS_TAG_GPS_LATITUDE_REF, true);
				gps[3] = (field != null) ? field.getStringValue() : "";
				field = exif.findField(GpsTagConstants.GPS_TAG_GPS_LONGITUDE_REF, true);
				gps[4] = (field != null) ? field.getStringValue() : "";
				field = exif.findField(GpsTagConstants.GPS_TAG_GPS_ALTITUDE_REF, true);
				// The altitude reference is given as its number, 0 or 1, in text.
				gps[5] = (field != null) ? String.valueOf(field.getIntValue()) : "";
				field = exif.findField(GpsTagConstants.GPS_TAG_GPS_DATE_STAMP, true);
				// Exif stores the date as yyyy:MM:dd; the colons become dashes to give yyyy-MM-dd.
				gps[6] = (field != null) ? field.getStringValue().trim().replace(':', '-') : "";
				// The time stamp is truncated to whole numbers. For example, a seconds value of
				// 31/2 becomes 15/1.
				gps[7] = rationals(exif, GpsTagConstants.GPS_TAG_GPS_TIME_STAMP, true);
			}
		} catch (Exception e) {
			// Slots filled before a failure keep their values.
			e.printStackTrace();
		}
		return gps;
	}

	/**
	 * Writes the GPS position, altitude and stamps into the Exif data, keeping the other Exif
	 * fields.
	 *
	 * @param dateStamp yyyy-MM-dd
	 * @param timeStamp HH:mm:ss
	 */
	public static boolean setExifGPSData(String path, double lat, double lng, double alt, String dateStamp, String timeStamp) {
		try {
			File file = new File(path);
			byte[] bytes = readFile(file);
			// The metadata is parsed from the same bytes that are rewritten below, so no second
			// read of the file takes place.
			ImageMetadata metadata = Imaging.getMetadata(bytes);
			TiffImageMetadata exif = (metadata instanceof JpegImageMetadata) ? ((JpegImageMetadata) metadata).getExif() : null;
			// Existing Exif fields are carried into the output set. A file without Exif gets a
			// fresh set holding only the GPS fields.
			TiffOutputSet out = (exif != null) ? exif.getOutputSet() : new TiffOutputSet();
			// Commons Imaging takes longitude first, then latitude.
			out.setGpsInDegrees(lng, lat);
			TiffOutputDirectory gps = out.getOrCreateGpsDirectory();
			// Each field is removed before it is added, so the directory holds only the new value.
			gps.removeField(GpsTagConstants.GPS_TAG_GPS_ALTITUDE_REF);
			// A negative altitude is stored as reference 1 with its absolute value. For example,
			// -12.5 gives reference 1 and an altitude of 12.5.
			gps.add(GpsTagConstants.GPS_TAG_GPS_ALTITUDE_REF, (byte) (alt < 0 ? 1 : 0));
			gps.removeField(GpsTagConstants.GPS_TAG_GPS_ALTITUDE);
			gps.add(GpsTagConstants.GPS_TAG_GPS_ALTITUDE, RationalNumber.valueOf(Math.abs(alt)));
			gps.removeField(GpsTagConstants.GPS_TAG_GPS_DATE_STAMP);
			// yyyy-MM-dd becomes the Exif form yyyy:MM:dd.
			gps.add(GpsTagConstants.GPS_TAG_GPS_DATE_STAMP, dateStamp.replace('-', ':'));
			// The time must split into three integer parts. Anything else throws, and the catch
			// returns false.
			String[] hms = timeStamp.split(":");
			gps.removeField(GpsTagConstants.GPS_TAG_GPS_TIME_STAMP);
			gps.add(GpsTagConstants.GPS_TAG_GPS_TIME_STAMP, new RationalNumber(Integer.parseInt(hms[0]), 1),
					new RationalNumber(Integer.parseInt(hms[1]), 1), new RationalNumber(Integer.parseInt(hms[2]), 1));
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			// The lossless rewrite replaces only the Exif segment and leaves the compressed image
			// data as it is.
			new ExifRewriter().updateExifMetadataLossless(bytes, os, out);
			writeFile(file, os.toByteArray());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// Failures are reported as false, and the file is untouched unless writeFile itself
			// failed.
			return false;
		}
	}

	/** Rationals of a GPS field as "n/d n/d ...", whole numbers over 1 when truncated. */
	private static String rationals(TiffImageMetadata exif, TagInfo tag, boolean truncate) throws Exception {
		// The search goes through every directory, so a GPS tag is found wherever the parser
		// placed it.
		TiffField field = exif.findField(tag, true);
		if (field == null) {
			return "";
		}
		Object value = field.getValue();
		// A field holding a single rational, such as altitude, returns one RationalNumber rather
		// than an array, so it is wrapped to share the loop.
		RationalNumber[] numbers = (value instanceof RationalNumber[]) ? (RationalNumber[]) value
				: new RationalNumber[] { (RationalNumber) value };
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < numbers.length; i++) {
			text.append(i > 0 ? " " : "");
			// longValue truncates toward zero before the value is written over 1.
			text.append(truncate ? numbers[i].longValue() + "/1" : numbers[i].numerator + "/" + numbers[i].divisor);
		}
		return text.toString();
	}

	// ---------------------------------------------------------------- IIM

	/** The IIM bytes of the APP13 IPTC block, or an empty array. */
	private static byte[] readIim(ByteSource source) throws Exception {
		// Only the first IPTC resource block of the Photoshop data is used; any later IPTC block
		// is ignored.
		JpegPhotoshopMetadata photoshop = new JpegImageParser().getPhotoshopMetadata(source, null);
		if (photoshop != null) {
			for (IptcBlock block : photoshop.photoshopApp13Data.getRawBlocks()) {
				if (block.isIptcBlock()) {
					return block.getBlockData();
				}
			}
		}
		return new byte[0];
	}

	/** Datasets as {record, dataset, offset, length}, in file order. */
	private static List<int[]> parseIim(byte[] iim) {
		// Each dataset starts with the tag marker 0x1C, then its record, its dataset number and a
		// two-byte big-endian length. For example, 1C 02 78 00 05 followed by five bytes gives {2,
		// 120, 5, 5}, and the next dataset starts at i = 10.
		List<int[]> list = new ArrayList<int[]>();
		int i = 0;
		// The walk stops at the first byte that is not a tag marker, or when fewer than five bytes
		// are left.
		while (i + 5 <= iim.length && iim[i] == 0x1C) {
			int length = ((iim[i + 3] & 0xFF) << 8) | (iim[i + 4] & 0xFF);
			int start = i + 5;
			// When the high bit of the length is set, the extended form applies: the low 15 bits
			// give the count of following bytes that hold the real length, and the data starts
			// after them.
			if ((length & 0x8000) != 0) {
				// Extended dataset: the low bits give the size of the length field
				int lengthSize = length & 0x7FFF;
				length = 0;
				for (int k = 0; k < lengthSize && start + k < iim.length; k++) {
					length = (length << 8) | (iim[start + k] & 0xFF);
				}
				start += lengthSize;
			}
			// A negative length, or one that runs past the block, ends the walk. The datasets
			// already found are kept.
			if (length < 0 || start + length > iim.length) {
				break;
			}
			// The & 0xFF makes the record and dataset numbers unsigned, 0 to 255.
			list.add(new int[] { iim[i + 1] & 0xFF, iim[i + 2] & 0xFF, start, length });
			i = start + length;
		}
		return list;
	}

	/** UTF-8 when 1:90 holds ESC % G, ISO-8859-1 otherwise. */
	private static Charset charsetOf(byte[] iim) {
		// The length check of 3 keeps the three byte reads inside the dataset. An empty block
		// gives ISO-8859-1.
		for (int[] ds : parseIim(iim)) {
			// ESC % G is the ISO 2022 escape sequence that designates UTF-8.
			if (ds[0] == 1 && ds[1] == 90 && ds[3] == 3 && iim[ds[2]] == 0x1B && iim[ds[2] + 1] == '%' && iim[ds[2] + 2] == 'G') {
				return StandardCharsets.UTF_8;
			}
		}
		return StandardCharsets.ISO_8859_1;
	}

	private static String decode(int type, byte[] iim, int offset, int length, Charset charset) {
		if (type == BINARY) {
			// Binary data is read as a big-endian unsigned number. For example, the bytes 00 04
			// give "4".
			int number = 0;
			for (int k = 0; k < length; k++) {
				number = (number << 8) | (iim[offset + k] & 0xFF);
			}
			return String.valueOf(number);
		}
		String text = new String(iim, offset, length, charset);
		// An eight-digit date CCYYMMDD gains dashes. A date that does not match is returned
		// unchanged.
		if (type == DATE && text.matches("\\d{8}")) {
			return text.substring(0, 4) + "-" + text.substring(4, 6) + "-" + text.substring(6);
		}
		// HHMMSS±HHMM gains colons, as in "143015+0100" → "14:30:15+01:00". Here substring(6, 9)
		// is the sign with the offset hours.
		if (type == TIME && text.matches("\\d{6}[+-]\\d{4}")) {
			return text.substring(0, 2) + ":" + text.substring(2, 4) + ":" + text.substring(4, 6) + text.substring(6, 9)
					+ ":" + text.substring(9);
		}
		// Text datasets, and dates or times that do not match, are returned as decoded.
		return text;
	}

	/** The IIM bytes of a value, or null when it cannot be written in the dataset's format. */
	private static byte[] encode(int type, String value) {
		if (type == BINARY) {
			// A binary value must be one to five digits and at most 65535. For example, "70000"
			// gives null, and the dataset is then not written.
			if (!value.trim().matches("\\d{1,5}") || Integer.parseInt(value.trim()) > 0xFFFF) {
				return null;
			}
			int number = Integer.parseInt(value.trim());
			// Two bytes, big-endian. For example, "4" gives 00 04.
			return new byte[] { (byte) (number >> 8), (byte) number };
		}
		if (type == DATE) {
			// yyyy-MM-dd, yyyyMMdd or an ISO date-time cut to its date
			String date = value.trim().replace("-", "");
			// Removing the dashes and keeping the first eight characters turns yyyy-MM-dd, or the
			// start of an ISO date-time, into CCYYMMDD. Anything that is not eight digits then
			// gives null.
			date = date.length() > 8 ? date.substring(0, 8) : date;
			return date.matches("\\d{8}") ? date.getBytes(StandardCharsets.US_ASCII) : null;
		}
		if (type == TIME) {
			String time = value.trim().replace(":", "");
			// A time without an offset gets +0000. For example, "14:30:15" gives "143015+0000",
			// and "14:30:15+01:00" gives "143015+0100".
			time = time.matches("\\d{6}") ? time + "+0000" : time;
			return time.matches("\\d{6}[+-]\\d{4}") ? time.getBytes(StandardCharsets.US_ASCII) : null;
		}
		// Text is always written in UTF-8, which matches the 1:90 marker that writeIim adds.
		return value.getBytes(StandardCharsets.UTF_8);
	}

	private static void putDataset(ByteArrayOutputStream out, int record, int dataset, byte[] data) {
		out.write(0x1C);
		out.write(record);
		out.write(dataset);
		// Only the short two-byte length form is written, so data must stay under 0x8000 bytes; a
		// set high bit would read back as an extended length. write keeps only the low eight bits
		// of each int.
		out.write(data.length >> 8);
		out.write(data.length);
		out.write(data, 0, data.length);
	}

	/**
	 * Rebuilds the IIM block: the datasets already in the file that the datums do not name, the
	 * datums with a value, 1:90 and 2:00, sorted by record and dataset, in UTF-8.
	 */
	private static byte[] writeIim(byte[] jpeg, List<IptcDatum> datums) throws Exception {
		// The old block is read from the in-memory bytes, which may differ from the file on disk.
		byte[] oldIim = readIim(ByteSource.array(jpeg));
		Charset oldCharset = charsetOf(oldIim);
		// Datasets are identified by record * 256 + number. For example, 2:120 gives 632.
		Set<Integer> given = new HashSet<Integer>();
		for (IptcDatum datum : datums) {
			IptcKey key = (IptcKey) datum.getKey();
			given.add(key.recordId * 256 + key.number);
		}
		List<Object[]> datasets = new ArrayList<Object[]>();
		for (int[] ds : parseIim(oldIim)) {
			int id = ds[0] * 256 + ds[1];
			// Old datasets are dropped when a datum names them, since they are replaced or
			// removed. The old 1:90 and 2:00 are dropped because fresh ones are added below.
			// Datasets over 0x7FFF bytes are dropped because putDataset cannot write their length.
			if (given.contains(id) || id == 1 * 256 + 90 || id == 2 * 256 || ds[3] > 0x7FFF) {
				continue;
			}
			byte[] data = new byte[ds[3]];
			System.arraycopy(oldIim, ds[2], data, 0, ds[3]);
			IptcKey key = new IptcKey(ds[0], ds[1]);
			// Kept text datasets are recoded from the old charset to UTF-8, so the whole block
			// matches the new 1:90. Binary and uncatalogued datasets are copied byte for byte.
			if (key.recordId != 0 && key.type != BINARY && oldCharset != StandardCharsets.UTF_8) {
				data = new String(data, oldCharset).getBytes(StandardCharsets.UTF_8);
			}
			datasets.add(new Object[] { id, data });
		}
		for (IptcDatum datum : datums) {
			IptcKey key = (IptcKey) datum.getKey();
			String value = (datum.getValue() != null) ? datum.getValue().value : null;
			// A null or empty value, or one that encode rejects, writes nothing, which removes the
			// dataset from the file.
			byte[] data = (value != null && value.length() > 0) ? encode(key.type, value) : null;
			if (data != null && data.length <= 0x7FFF) {
				datasets.add(new Object[] { key.recordId * 256 + key.number, data });
			}
		}
		// 1:90 declares UTF-8, and 2:00 holds the record version, 4, as two bytes.
		datasets.add(new Object[] { 1 * 256 + 90, new byte[] { 0x1B, '%', 'G' } });
		datasets.add(new Object[] { 2 * 256, new byte[] { 0, 4 } });
		// Collections.sort is stable, so several datums for the same repeatable dataset keep their
		// given order. Ids are at most 65535, so the subtraction cannot overflow.
		Collections.sort(datasets, (a, b) -> (Integer) a[0] - (Integer) b[0]);

		ByteArrayOutputStream iim = new ByteArrayOutputStream();
		for (Object[] dataset : datasets) {
			int id = (Integer) dataset[0];
			// Dividing by 256 and taking the remainder turn the id back into its record and
			// dataset numbers.
			putDataset(iim, id / 256, id % 256, (byte[]) dataset[1]);
		}
		return new App13Rewriter().rewrite(jpeg, iim.toByteArray());
	}

	/** Replaces the APP13 segment, keeping its non-IPTC Photoshop blocks. */
	private static class App13Rewriter extends JpegRewriter {
		byte[] rewrite(byte[] jpeg, byte[] iim) throws Exception {
			List<IptcBlock> blocks = new ArrayList<IptcBlock>();
			JpegPhotoshopMetadata photoshop = new JpegImageParser().getPhotoshopMetadata(ByteSource.array(jpeg), null);
			if (photoshop != null) {
				// Photoshop resources other than IPTC data are carried into the new segment.
				blocks.addAll(photoshop.photoshopApp13Data.getNonIptcBlocks());
			}
			blocks.add(new IptcBlock(IptcConstants.IMAGE_RESOURCE_BLOCK_IPTC_DATA, new byte[0], iim));
			byte[] segment = new IptcParser().writePhotoshopApp13Segment(new PhotoshopApp13Data(new ArrayList<>(), blocks));
			// Every existing APP13 segment is removed, and the single new one goes after the last
			// APP segment.
			List<JFIFPiece> pieces = removePhotoshopApp13Segments(analyzeJfif(ByteSource.array(jpeg)).pieces);
			List<JFIFPieceSegment> app13 = Collections.singletonList(new JFIFPieceSegment(JpegConstants.JPEG_APP13_MARKER, segment));
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			writeSegments(os, insertAfterLastAppSegments(pieces, app13));
			return os.toByteArray();
		}
	}

	// ---------------------------------------------------------------- XMP

	/** Path of a property: a field of CreatorContactInfo, LocationCreated[1] or ArtworkOrObject[1], or the name. */
	private static String xmpPath(XmpKey key) throws Exception {
		String container = null;
		// groupType 3 is Iptc4xmpCore. Its Ci keys are fields of the CreatorContactInfo structure;
		// CiAdrCity, for example, gives "CreatorContactInfo/Iptc4xmpCore:CiAdrCity".
		if (key.groupType == 3 && key.name.startsWith("Ci")) {
			container = "CreatorContactInfo";
		} else if (key.groupType == 4 && key.title.startsWith("Location-")) {
			container = "LocationCreated[1]";
		} else if (key.groupType == 4 && key.name.startsWith("AO")) {
			container = "ArtworkOrObject[1]";
		}
		// A groupType outside 3 to 7 makes this index throw. The callers catch the exception.
		String ns = NAMESPACES[key.groupType - 3];
		return (container != null) ? container + XMPPathFactory.composeStructFieldPath(ns, key.name) : key.name;
	}

	private static byte[] writeXmp(byte[] jpeg, List<IptcDatum> datums) throws Exception {
		String xml = Imaging.getXmpXml(jpeg);
		// A file without XMP starts from an empty packet.
		XMPMeta meta = (xml != null) ? XMPMetaFactory.parseFromString(xml) : XMPMetaFactory.create();
		for (IptcDatum datum : datums) {
			XmpKey key = (XmpKey) datum.getKey();
			// Keys outside groups 3 to 7, or missing a name, title or value type, are skipped.
			if (key.groupType < 3 || key.groupType > 7 || key.name == null || key.title == null || key.valueType == null) {
				continue;
			}
			String ns = NAMESPACES[key.groupType - 3];
			String prop = xmpPath(key);
			// The property is deleted first, so a new value replaces every old item and an empty
			// value removes it.
			meta.deleteProperty(ns, prop);
			String value = (datum.getValue() != null) ? datum.getValue().value : null;
			if (value == null || value.trim().length() == 0) {
				continue;
			}
			// Date offsets need a colon in XMP: +0100 becomes +01:00
			if (key.valueType.endsWith("Date") && value.matches(".*T.*[+-]\\d{4}")) {
				// The colon goes two characters from the end. For example, "…T14:30:15+0100"
				// becomes "…T14:30:15+01:00".
				value = value.substring(0, value.length() - 2) + ":" + value.substring(value.length() - 2);
			}
			// Items of the LocationCreated and ArtworkOrObject bags are structures
			int bracket = prop.indexOf("[1]");
			// For a path such as "LocationCreated[1]/Iptc4xmpExt:City", an empty structure is
			// appended to the LocationCreated bag when its first item is missing, so that the
			// field path can resolve.
			if (bracket > 0 && !meta.doesPropertyExist(ns, prop.substring(0, bracket + 3))) {
				meta.appendArrayItem(ns, prop.substring(0, bracket), new PropertyOptions().setArray(true), null,
						new PropertyOptions().setStruct(true));
			}
			if (key.valueType.equals("Lang Alt")) {
				// Only the x-default alternative is written, and the other languages are left as
				// they are.
				meta.setLocalizedText(ns, prop, null, XMPConst.X_DEFAULT, value);
			} else if (key.valueType.startsWith("bag ") || key.valueType.startsWith("seq ")) {
				// seq types give an ordered array and bag types an unordered one. Items are
				// appended to the array emptied by the delete above.
				PropertyOptions array = new PropertyOptions().setArray(true).setArrayOrdered(key.valueType.startsWith("seq "));
				// The value is split on commas with any surrounding spaces. For example, "a, b
				// ,,c" gives the items a, b and c, and empty pieces are skipped.
				for (String item : value.split("\\s*,\\s*")) {
					if (item.trim().length() > 0) {
						meta.appendArrayItem(ns, prop, array, item.trim(), null);
					}
				}
			} else if (key.valueType.equals("Boolean")) {
				// Any value other than "true", ignoring case, is stored as False.
				meta.setProperty(ns, prop, value.trim().equalsIgnoreCase("true") ? XMPConst.TRUESTR : XMPConst.FALSESTR);
			} else {
				// Other types, such as Integer, Date and URL, are stored as given, without checks.
				meta.setProperty(ns, prop, value);
			}
		}
		String packet = XMPMetaFactory.serializeToString(meta, new SerializeOptions().setUseCompactFormat(true));
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// updateXmpXml replaces the XMP segment of the JPEG with the new packet.
		new JpegXmpRewriter().updateXmpXml(jpeg, os, packet);
		return os.toByteArray();
	}

	// ---------------------------------------------------------------- files

	private static byte[] readFile(File file) throws IOException {
		// The file size is cast to int, and readFully throws if fewer bytes can be read.
		byte[] bytes = new byte[(int) file.length()];
		RandomAccessFile in = new RandomAccessFile(file, "r");
		try {
			in.readFully(bytes);
		} finally {
			in.close();
		}
		return bytes;
	}

	/** Writes beside the file, then renames over it. */
	private static void writeFile(File file, byte[] bytes) throws IOException {
		// The temporary file sits in the same directory with .tmp added to the name, so the rename
		// stays within one directory.
		File tmp = new File(file.getParentFile(), file.getName() + ".tmp");
		OutputStream os = new FileOutputStream(tmp);
		try {
			os.write(bytes);
		} finally {
			os.close();
		}
		// When the rename fails, the temporary copy is deleted and an IOException is thrown, which
		// the public writers turn into false.
		if (!tmp.renameTo(file)) {
			tmp.delete();
			throw new IOException("Unable to replace " + file);
		}
	}
}
