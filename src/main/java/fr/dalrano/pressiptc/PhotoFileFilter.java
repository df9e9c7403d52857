package fr.dalrano.pressiptc;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts JPEG files only. Used by {@link GalleryPhotoLoader}.
 * 
 *
 */
class PhotoFileFilter implements FileFilter {

	/**
	 * The loader the filter belongs to.
	 */
	final GalleryPhotoLoader loader;

	/**
	 * Constructor.
	 * 
	 * @param loader the loader the filter belongs to
	 */
	PhotoFileFilter(GalleryPhotoLoader loader) {
		super();
		this.loader = loader;
	}

	@Override
	public boolean accept(File file) {
        // Only what ImageMetadata.isJpeg accepts becomes a GalleryPhoto.
        return ImageMetadata.isJpeg(file);
	}
}
