package fr.dalrano.pressiptc;

import java.util.Comparator;

/**
 * Implements a comparator for the sort of {@link IptcDatum}.
 * 
 *
 */
class IptcDatumComparator implements Comparator {

	/**
	 * Constructor.
	 */
	IptcDatumComparator() {
		super();
	}

    /**
     * Compares two {@link IptcDatum}.
     * <p>
     * Sort by ascending recordId and then by ascending key name.
     * </p>
     * <p>
     * Return values if datum1>datum2 is a positive integer,
     * if datum1=datum2 is a zero, and if datum1<datum2 is a negative integer.
     * </p>
     * 
     * @param datum1 an IptcDatum
     * @param datum2 a second IptcDatum
     * @return a negative integer, zero, or a positive integer as the first
     *         argument is less than, equal to, or greater than the second.
     */
    public int compareDatums(IptcDatum datum1, IptcDatum datum2) {       	
        // Sorts by record, then by name. Neither datum may be null, since both are dereferenced at
        // once.
        if (datum1.getRecordId() != datum2.getRecordId()) {
       		// Returns -1 or 1 only, not a difference.
       		return (datum1.getRecordId()<datum2.getRecordId()) ? -1 : 1;
       	} else { // If same record number, compare by field name (alphabetical order)
    	   	String name1 = datum1.getKey().getKeyName();
    	   	String name2 = datum2.getKey().getKeyName();

    	   	// If either name is null the pair compares equal, so those entries keep no fixed
    	   	// order.
    	   	if (name1==null || name2==null) {
    	   		return 0;
    	   	}
    	   	
    	   	// Case-sensitive: uppercase names sort before lowercase ones.
    	   	return name1.compareTo(name2);
       	}

    }

	@Override
	public int compare(Object arg0, Object arg1) {
		return compareDatums((IptcDatum) arg0, (IptcDatum) arg1);
	}


}
