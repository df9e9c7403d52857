package fr.dalrano.pressiptc;

import java.io.File;
import java.util.Comparator;

/**
 * Implements a comparator for the sort of {@link File} by ascending name.
 * Used by {@link FileChooserFragment}.
 */
class FileNameComparator implements Comparator {

	/** The fragment the comparator belongs to. */
	final FileChooserFragment fragment;

	/**
	 * Constructor.
	 *
	 * @param fragment the current fragment
	 */
	FileNameComparator(FileChooserFragment fragment) {
		super();
		this.fragment = fragment;
	}

    /**
     * Compares two files by ascending name.
     * Used to sort files.
     *
     * @param file1 a file
     * @param file2 a second file
     * @return a negative integer, zero, or a positive integer as the first
     *         argument is less than, equal to, or greater than the second.
     */
    public int compareFiles(File file1, File file2) {
        // A null file compares equal to any file, so nulls get no fixed place in the sort.
        if (file1 == null || file2 == null)
            return 0;

        // Names are lowercased first, so "B.jpg" and "b.jpg" compare equal and "a" sorts before
        // "B". toLowerCase uses the default locale.
        return file1.getName().toLowerCase().compareTo(file2.getName().toLowerCase());
    }

	@Override
	public int compare(Object arg0, Object arg1) {
		return compareFiles((File) arg0, (File) arg1);
	}

}
