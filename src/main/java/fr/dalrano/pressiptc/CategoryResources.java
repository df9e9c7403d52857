package fr.dalrano.pressiptc;

/**
 * Colour, background and label of each kind of metadata key: 1 IPTC Envelope, 2 IPTC
 * Application, 3 XMP IPTC Core, 4 XMP IPTC Extension, 5 XMP Dublin Core, 6 XMP Photoshop,
 * 7 XMP Rights.
 */
final class CategoryResources {

	private static final int[]	COLORS		= { 0xFFCC3333, 0xFFCC9900, 0xFF339933, 0xFF3366CC,
			0xFF8844CC, 0xFFDD7722, 0xFF229999 };

	private static final int[]	BACKGROUNDS	= { R.drawable.bg_record_1, R.drawable.bg_record_2,
			R.drawable.bg_record_3, R.drawable.bg_record_4, R.drawable.bg_record_5,
			R.drawable.bg_record_6, R.drawable.bg_record_7 };

	private static final int[]	LABELS		= { R.string.category_envelope, R.string.category_application,
			R.string.category_iptc_core, R.string.category_iptc_ext, R.string.category_dublin_core,
			R.string.category_photoshop, R.string.category_xmp_rights };

	private CategoryResources() {
	}

	/**
	 * @param kind The kind of the key, 1 to 7.
	 * @return The ARGB colour of the kind, or -1 for no colour.
	 */
	static int getColor(int kind) {
		return (kind >= 1 && kind <= 7) ? COLORS[kind - 1] : -1;
	}

	/**
	 * @param kind The kind of the key, 1 to 7.
	 * @return The background drawable of the kind, or the plain row background.
	 */
	static int getBackgroundDrawable(int kind) {
		return (kind >= 1 && kind <= 7) ? BACKGROUNDS[kind - 1] : R.drawable.bg_row;
	}

	/**
	 * @param kind The kind of the key, 1 to 7.
	 * @return The label string of the kind, or the "none" string.
	 */
	static int getLabelResource(int kind) {
		return (kind >= 1 && kind <= 7) ? LABELS[kind - 1] : R.string.none;
	}

}
