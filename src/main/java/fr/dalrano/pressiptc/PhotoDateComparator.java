package fr.dalrano.pressiptc;

import java.util.Comparator;

/**
 * Implements a comparator for the sort of {@link GalleryPhoto} by date decreasing order.
 * Used to show the most recent photos at the top of the list.
 * 
 *
 */
class PhotoDateComparator implements Comparator {

    /**
     * Compares two images by date decreasing order.
     * Used to sort photos.
     * 
     * @param photo1 an image
     * @param photo2 a second image
     * @return positive if photo2 is more recent than photo1, negative if photo2 is older than photo1, zero otherwise
     */
    public int compareByDate(GalleryPhoto photo1, GalleryPhoto photo2) {
        // A null photo compares equal to any photo.
        if (photo1 == null || photo2 == null)
            return 0;

        // Newest first: if photo2 was modified later, diff is positive and photo1 sorts after it.
        long diff = photo2.getFile().lastModified() - photo1.getFile().lastModified();
        // Only the sign is kept, because casting a long difference to int can overflow. For
        // example, a gap of 3,000,000,000 ms exceeds the int range.
        return diff > 0 ? 1 : (diff < 0 ? -1 : 0);	}

	@Override
	public int compare(Object arg0, Object arg1) {
		return compareByDate((GalleryPhoto) arg0, (GalleryPhoto) arg1);
	}
}
