/*
 * Wraps an image file together with its IPTC headline and caption and a selection flag, and can
 * travel through a Parcel so a gallery list survives saved state. The file constructor reads the
 * IPTC data once. writeToParcel and the Parcel constructor must keep the same field order.
 */
package fr.dalrano.pressiptc;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.Comparator;
import java.util.List;

public class GalleryPhoto extends ImageMetadata implements Parcelable {

	protected boolean			selected	= false;

	protected String			headline;
	protected String			caption;

	public GalleryPhoto(File file) {
		super(file);

		IptcSet iptc = readIptc();

		if ((iptc != null) && (iptc.getDatums() != null)) {

			List iptcList = iptc.getDatums();
			int iptcCount = iptcList.size();

			if (iptcCount > 0) {

				boolean captionFound = false;
				boolean headlineFound = false;

				for (int i = 0; i < iptcCount; i++) {

					IptcDatum datum = (IptcDatum) iptcList.get(i);

					// record 2: application record
					if (datum.getKey().getKind() == 2) {

						// Dataset 105 fills headline and 120 fills caption. Until both are seen, a
						// repeated dataset overwrites the earlier value; once both are found, the
						// scan stops.
						if (((IptcKey) datum.getKey()).number == 105) {
							headline = (datum.getValue() != null ? datum.getValue().value : null);
							headlineFound = true;
						}

						if (((IptcKey) datum.getKey()).number == 120) {
							caption = (datum.getValue() != null ? datum.getValue().value : null);
							captionFound = true;
						}

					}

					if (captionFound && headlineFound)
						break;
				}

			}
		}
	}

	public static Comparator getComparator() {
		return new PhotoDateComparator();
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isSelected() {
		return selected;
	}

	public String getHeadline() {
		return headline;
	}

	public String getCaption() {
		return caption;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		// One boolean array then one three-string array, read back in this order by the Parcel
		// constructor.
		dest.writeBooleanArray(new boolean[] { selected });
		dest.writeStringArray(new String[] { headline, caption, getFile().getAbsolutePath() });

	}

	public static final Parcelable.Creator	CREATOR	= new GalleryPhotoCreator();

	/**
	 * No super argument is passed, so ImageMetadata's no-argument constructor runs; the file is
	 * set only for a non-empty path that still exists.
	 */
	public GalleryPhoto(Parcel source) {

		boolean[] sourceBoolean = new boolean[1];
		source.readBooleanArray(sourceBoolean);
		selected = sourceBoolean[0];

		String[] sourceString = new String[3];
		source.readStringArray(sourceString);
		headline = sourceString[0];
		caption = sourceString[1];

		String filePath = sourceString[2];
		if (filePath.length() > 0) {
			File f = new File(filePath);
			if (f.exists())
				setFile(f);
		}

	}

}
