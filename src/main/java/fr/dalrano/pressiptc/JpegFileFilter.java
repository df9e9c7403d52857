/*
 * Directory filter used by findNextFile that keeps only the files ImageMetadata.isJpeg accepts;
 * accept never uses the stored processor.
 */
package fr.dalrano.pressiptc;

import java.io.File;
import java.io.FileFilter;

class JpegFileFilter implements FileFilter {

	final FileProcessor processor;

	JpegFileFilter(FileProcessor fileProcessor) {
		processor = fileProcessor;
	}

	@Override
	public boolean accept(File file) {
		return ImageMetadata.isJpeg(file);
	}
}
