package fr.dalrano.pressiptc;

import java.util.List;

/**
 * One group of the IPTC selection list: its name, the set of its keys and the colour of its
 * header.
 */
public class IptcSetEntry {

	public String	name;
	public IptcSet	set;
	/**
	 * Colour of the group header, -1 keeps the layout's colour.
	 */
	public int		color;

	public IptcSetEntry(String name, IptcSet set, int color) {

		this.name = name;
		this.set = set;
		this.color = color;
	}

	/**
	 * Selects each key of this group found in the input set, with the autofill and simple display
	 * flags and a copy of the value it has there. Keys absent from the input set stay as they are.
	 * @param in The IPTC set to apply.
	 */
	public void applyValuesFrom(IptcSet in) {

		if (in == null || this.set == null || this.set.getDatums() == null) {
			return;
		}
		List datums = this.set.getDatums();
		for (int i = 0; i < datums.size(); i++) {
			IptcDatum datum = (IptcDatum) datums.get(i);
			int index = in.indexOfKey(datum.getKey());
			if (index >= 0) {
				IptcDatum from = (IptcDatum) in.getDatums().get(index);
				datum.getKey().setActive(true);
				datum.getKey().setAutoFill(from.getKey().getAutoFill());
				datum.getKey().setSimpleDisplay(from.getKey().getSimpleDisplay());
				datum.setValue(from.getValue() == null ? null : new IptcValue(from.getValue().value));
			}
		}
	}

}
