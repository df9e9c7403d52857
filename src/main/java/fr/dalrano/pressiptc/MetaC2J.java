package fr.dalrano.pressiptc;

/**
 * Metadata catalogues and file access for IPTC (IIM records 1 and 2), XMP and Exif GPS.
 */
public final class MetaC2J {

	private MetaC2J() {
	}

	public static IptcKey[] getEnvelopeList() {
		return new IptcKey[0];
	}

	public static IptcKey[] getApplicationList() {
		return new IptcKey[0];
	}

	public static XmpKey[] getXmpList(String prefix) {
		return new XmpKey[0];
	}

	public static IptcDatum[] getIptcData(String path) {
		return new IptcDatum[0];
	}

	public static IptcDatum[] getXmpData(String path) {
		return new IptcDatum[0];
	}

	public static boolean setIptcData(String path, IptcDatum[] datums) {
		return false;
	}

	public static String[] getExifGPSData(String path) {
		return new String[8];
	}

	public static boolean setExifGPSData(String path, double lat, double lng, double alt, String dateStamp, String timeStamp) {
		return false;
	}
}
