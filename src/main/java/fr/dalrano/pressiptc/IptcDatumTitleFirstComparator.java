/*
 * Sorts datums by record id in ascending order. Within one record it moves title-like keys to the
 * front, then falls back to key name order. compare only delegates to compareDatums, so both give
 * the same result.
 */
package fr.dalrano.pressiptc;

import java.util.Comparator;

class IptcDatumTitleFirstComparator implements Comparator<IptcDatum> {

	public int compareDatums(IptcDatum one, IptcDatum two) {
		// Every branch below assigns ret, so this starting value is never returned.
		int ret = -1;
		
		if (one.getRecordId() != two.getRecordId()) {
			// When record ids differ they decide alone. For example, records 2 and 5 give -1
			// whatever the keys are.
			ret = one.getRecordId() < two.getRecordId() ? -1 : 1;
		}else{
			// From here both datums share a record id. In record 2 the order is number 105, then
			// 120, then 5, then the rest. Keys in records 4, 5 and 6 must be XmpKey or the casts
			// below throw. In record 5, title comes before description. Two keys of the same name
			// share their rank.
			if (one.getKey().getKeyName() != null && one.getKey().getKeyName().equals(two.getKey().getKeyName())) {
				ret = 0;
			}else if (
					(one.getRecordId() == 2) && ((IptcKey)one.getKey()).number == 105) {
				ret = -1;
			}else if ((two.getRecordId() == 2) && ((IptcKey)two.getKey()).number == 105){
				ret = 1;
			}else if ((one.getRecordId() == 2) && ((IptcKey)one.getKey()).number == 120 && (two.getRecordId() == 2) && ((IptcKey)two.getKey()).number == 5) {
				ret = -1;
			}else if ((one.getRecordId() == 2) && ((IptcKey)one.getKey()).number == 5 && (two.getRecordId() == 2) && ((IptcKey)two.getKey()).number == 120) {
				ret = 1;
			}else if ((one.getRecordId() == 2) && (((IptcKey)one.getKey()).number == 105 || ((IptcKey)one.getKey()).number == 120 || ((IptcKey)one.getKey()).number == 5)) {
				// After the pairwise cases, any of 105, 120 or 5 ranks ahead of another record-2
				// key. For example, number 5 against 25 gives -1.
				ret = -1;
			}else if ((two.getRecordId() == 2) && (((IptcKey)two.getKey()).number == 105 || ((IptcKey)two.getKey()).number == 120 || ((IptcKey)two.getKey()).number == 5)) {
				ret = 1;
			// XMP keys
			}else if ((one.getRecordId() == 4)
					&& ((XmpKey) one.getKey()).name.equals("AOTitle")){
				// A title key on the first side wins before the second side is tested. For
				// example, AOTitle against any other record-4 key gives -1.
				ret = -1;
			}else if ((one.getRecordId() == 5)
					&& ((XmpKey) one.getKey()).name.equals("title")){
				ret = -1;
			}else if ((one.getRecordId() == 6)
					&& ((XmpKey) one.getKey()).name.equals("Headline")){
				ret = -1;
			}else if ((two.getRecordId() == 4)
					&& ((XmpKey) two.getKey()).name.equals("AOTitle")){
				ret = 1;
			}else if ((two.getRecordId() == 5)
					&& ((XmpKey) two.getKey()).name.equals("title")){
				ret = 1;
			}else if ((two.getRecordId() == 6)
					&& ((XmpKey) two.getKey()).name.equals("Headline")){
				ret = 1;
			}else if ((one.getRecordId() == 5)
					&& ((XmpKey) one.getKey()).name.equals("description")){
				// Description ranks below title only because the title tests come first. For
				// example, description against title returns 1 from the title branch above.
				ret = -1;
			}else if ((two.getRecordId() == 5)
					&& ((XmpKey) two.getKey()).name.equals("description")){
				ret = 1;
			}else{
				String strOne = one.getKey().getKeyName();
				String strTwo = two.getKey().getKeyName();
				if (strOne != null && strTwo != null) {
					// Remaining pairs use String.compareTo on the key names, which is
					// case-sensitive. A null name on either side ranks the pair equal.
					ret = strOne.compareTo(strTwo);
				}else{
					ret = 0;
				}
			}
		}
		return ret;
	}

	@Override
	public int compare(IptcDatum one, IptcDatum two) {
		return compareDatums(one, two);
	}

}
