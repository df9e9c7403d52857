package fr.dalrano.pressiptc;

import java.util.Comparator;

/**
 * Implements a comparator for the sort of {@link IptcDatum} by reading order.
 * 
 * <p>
 * The comparator takes in account the recordId and number parameters.
 * It compares recordIds and returns, if different:
 * <ul><li>-1 if recordId < other recordId,
 * <li>+1 if recordId > other recordId.</ul>
 * If the recordIds are equal and both keys are IPTC keys, it compares the IptcKey
 * recordId and number and returns their difference.
 * XMP keys are compared by name, and IPTC keys come before XMP keys.
 * Otherwise, the method returns 0.
 * </p>
 * 
 * 
 */
class IptcDatumOrderComparator implements Comparator {

    /**
     * Compares the order of two {@link IptcDatum}, for metadata reading.
     * <p>
     * It compares the fields ordered by recordIds and by field number.
     * </p>
     * 
     * @param datum1 some IptcDatum
     * @param datum2 other IptcDatum
     * @return a negative integer if first field is before second, a positive integer if first is after second, and 0 if equal.
     */
	public int compareDatumOrder(IptcDatum datum1, IptcDatum datum2) {
		// If different recordId, order by recordId to know the appropriate dataset
		if (datum1.getRecordId() != datum2.getRecordId()) {
       		// Different records sort by record id, e.g. record 1 before record 2.
       		return (datum1.getRecordId()<datum2.getRecordId()) ? -1 : 1;
       	} else { // If same record, compare by IPTC field number to order
       		MetaDataKey key1 = datum1.getKey();
       		MetaDataKey key2 = datum2.getKey();
       		if (key1 instanceof IptcKey && key2 instanceof IptcKey) {
       			if (((IptcKey)key1).recordId==((IptcKey)key2).recordId) {
       				// Same key record: dataset number order, e.g. 2:25 against 2:105 gives 25 -
       				// 105 = -80.
       				return ((IptcKey)key1).number-((IptcKey)key2).number;
       			} else {
           			// Covers keys whose record ids differ even though their datums report the same
           			// record.
           			return ((IptcKey)key1).recordId-((IptcKey)key2).recordId;      				
       			}
       		} else if (key1 instanceof XmpKey && key2 instanceof XmpKey) {
       			String name1 = ((XmpKey)key1).name;
       			String name2 = ((XmpKey)key2).name;
       			if (name1==null || name2==null) {
       				return 0;
       			} else {
       				// Case-sensitive name order among XMP keys in the same record.
       				return name1.compareTo(name2);
       			}
       		} else if (key1 instanceof IptcKey && key2 instanceof XmpKey) {
       			// Within one record, IPTC keys come before XMP keys.
       			return -1;
       		} else if (key1 instanceof XmpKey && key2 instanceof IptcKey) {
       			return 1;
       		} else {
       			// Any other key type, alone or mixed, compares equal.
       			return 0;
       		}
       	}
	}

	@Override
	public int compare(Object arg0, Object arg1) {
		return compareDatumOrder((IptcDatum) arg0, (IptcDatum) arg1);
	}

}
