package fr.dalrano.pressiptc;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for holding a set of IptcDatum.
 * May be related to a template, for Activities interaction.
 */
public class IptcSet implements Parcelable {

    /**
     * The list of IptcDatum.
     */
    private List datums;

    /**
     * Constructs an empty IptcSet (to populate with #addValue).
     */
    public IptcSet() {
        datums = new ArrayList();
    }

    /**
     * Unparcel IptcSet instance from a Parcel.
     * @param parcel The source parcel.
     */
    public IptcSet(Parcel parcel) {
        datums = new ArrayList();
        // Datums are read back in the order writeToParcel wrote them.
        Parcelable[] hydratedDatums = parcel.readParcelableArray(IptcDatum.class.getClassLoader());
        int len = hydratedDatums.length;
        for (int i=0; i<len; i++) {
            datums.add((IptcDatum)hydratedDatums[i]);
        }
    }

    /**
     * Static field necessary for Parcelable implementation.
     */
    public static final Parcelable.Creator CREATOR =
            new IptcSetCreator();

    /**
     * Get the index of a key in the IptcSet.
     * WARN: this method ignores the key value, based on returned datum equals()
     * @param key The key to find
     * @return The position if found, or -1.
     */
    public int indexOfKey(MetaDataKey key) {
        int len = datums.size();
        if (len > 0) {
            for (int i = 0; i < len; i++) {
                // Matching is by key only and returns the first match. Values are ignored.
                if (((IptcDatum)datums.get(i)).getKey().equals(key)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * @return The list of IptcDatum included in this set.
     */
    public List getDatums() {
        return datums;
    }

    /**
     * Merging other Iptc set this one.
     * @param set Additional set
     * @param overwrite {@code true} to overwrite current values with additional ones.
     * @param collateValues {@code true} to rebuild this set from the additional datums whose keys already exist in it.
     */
    public void merge(IptcSet set, boolean overwrite, boolean collateValues) {
        List setDatums = set.getDatums();
        if (setDatums != null && datums != null) {
            int rightSize = setDatums.size();
            int leftSize = datums.size();
            if (rightSize > 0) {
                if (leftSize > 0) {
                    if (collateValues) {

                        // sources datums cloning, in order to access it after target list clearing
                        ArrayList sourceDatumsClone = (ArrayList)((ArrayList)datums).clone();
                        int sourceDatumsCloneSize = sourceDatumsClone.size();

                        // building list from input and cloned metadata
                        datums.clear();
                        for (int i = 0; i < rightSize; i++) {
                            for (int j = 0; j < sourceDatumsCloneSize; j++) {
                                if (((IptcDatum)sourceDatumsClone.get(j)).getKey().equals(((IptcDatum) setDatums.get(i)).getKey())) {
                                    datums.add((IptcDatum)setDatums.get(i));
                                    // Once, however often the key stands here
                                    break;
                                }
                            }
                        }
                    }

                    // The size is fixed before the loop, so datums appended during the loop are
                    // not searched. An incoming key repeated twice and absent here is appended
                    // twice.
                    int newleftSize = datums.size();

                    for (int i = 0; i < rightSize; i++) {
                        boolean found = false;
                        for (int j = 0; j < newleftSize; j++) {
                            if (((IptcDatum) datums.get(j)).getKey().equals(((IptcDatum) setDatums.get(i)).getKey())) {
                                // Without overwrite, a matched key keeps its current value and the
                                // incoming one is discarded.
                                if (overwrite) {
                                    ((IptcDatum)datums.get(j)).setValue(((IptcDatum) setDatums.get(i)).getValue());
                                }
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            datums.add((IptcDatum) setDatums.get(i));
                        }
                    }
                } else {
                    for (int i = 0; i < rightSize; i++) {
                        datums.add((IptcDatum)setDatums.get(i));
                    }
                }
            }
        }
    }

    /**
     * Sets the datums collection.
     * @param datums The collection.
     */
    public void setDatums(List datums) {
        this.datums = datums;
    }

    /**
     * Fill the date fields of the autofill datums whose keys allow it, using the given locale.
     * @param locale The locale to use.
     */
    public void localize(Locale locale) {
        int len = datums.size();
        if (len > 0) {
            for (int i = 0; i < len; i++) {
                IptcDatum datum = (IptcDatum)datums.get(i);
                // Only autofill keys that are dates, times or date-times get date fields.
                if ((datum.getKey().isDate() || datum.getKey().isTime() || datum.getKey().isDateTime())
                    && datum.getKey().getAutoFill())
                {
                    datum.fillDateFields(locale);
                }
            }
        }
    }

    /**
     * Append a datum to the set.
     * @param iptcDatum The datum.
     * @return true = success, false = failure
     */
    public boolean addDatum(IptcDatum iptcDatum) {
        // CHECK INPUT
        if (iptcDatum == null || iptcDatum.getKey() == null) return false;

        // CHECK IF THE KEY MAY BE ADDED
        if (!isKeyAllowed(iptcDatum.getKey())) return false;

        // IF THE RECORDS ARE KEYWORDS AND THE KEY ALREADY EXISTS: ADD VALUE TO IT INSTEAD OF OVERWRITING the EXISTING
        if (iptcDatum.getKey().isKeywords()) {
            // A keywords key already present is never added twice. The new display value is
            // appended to the existing one, as in "A" plus "B" giving "A, B".
            int index = indexOfKey(iptcDatum.getKey());
            if (index > -1) {
                IptcDatum existingDatum = ((IptcDatum)datums.get(index));
                // When either value is null nothing is appended, yet the call still reports
                // success.
                if (iptcDatum.getValue() != null) {
                    IptcValue existingValue = existingDatum.getValue();
                    if (existingValue != null) {
                        existingValue.setValue(existingValue.getValue() + ", " + iptcDatum.getDisplayValue());
                    }
                }
                return true;
            }
        }

        // IF THE RECORDS ARE SUPPLEMENTAL CATEGORIES AND THE KEY ALREADY EXISTS: ADD VALUE TO IT INSTEAD OF OVERWRITING the EXISTING
        if (iptcDatum.getKey().isSupplementalCategory()) {
            // Same merge as above for supplemental categories. Only keys neither of the two reach
            // the plain append below.
            int index = indexOfKey(iptcDatum.getKey());
            if (index > -1) {
                IptcDatum existingDatum = ((IptcDatum)datums.get(index));
                if (iptcDatum.getValue() != null) {
                    IptcValue existingValue = existingDatum.getValue();
                    if (existingValue != null) {
                        existingValue.setValue(existingValue.getValue()+ ", " + iptcDatum.getDisplayValue());
                    }
                }
                return true;
            }
        }
        // An ArrayList add always returns true.
        return datums.add(iptcDatum);
    }

    /**
     * Add a new IptcDatum to the set.
     * Checks the key and value.
     * In case of keywords or supplemental category keys, feeds the existing value with new one
     * using a comma separator.
     * @param key The Key
     * @param value The Value
     * @return true = success, false = failure
     */
    public boolean addValue(MetaDataKey key, IptcValue value) {
        return addDatum(new IptcDatum(key, value));
    }

    /**
     * Unpack IPTC set from template's DB representation.
     * @param fromJson The JSON containing all data.
     * @return True if no exception was caught.
     */
    public boolean fromJson(JSONObject fromJson) {
        boolean result = true;
        try {
            // The previous datums are discarded even if parsing then fails. Datums parsed before
            // an exception are kept while false is returned.
            datums = new ArrayList();
            // A missing "iptcSet" entry leaves an empty set and still returns true.
            if (fromJson.has("iptcSet")) {
                JSONArray iptcSet = fromJson.getJSONArray("iptcSet");
                int len = iptcSet.length();
                for (int i = 0; i < len; i++) {
                    IptcDatum datum = new IptcDatum();
                    // Datums whose own parsing fails are skipped without failing the whole set.
                    if (datum.fromJson(iptcSet.getJSONObject(i))) {
                        datums.add(datum);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            result = false;
        }
        return result;

    }

    /**
     * Handler to switch from instance values to a JSON object for BDD persistence.
     * @return The JSON representation of this IPTC set.
     */
    public JSONObject toJson() {
        JSONObject result = new JSONObject();

        JSONArray setMembers = new JSONArray();

        try {
            for (Iterator iterator = datums.iterator(); iterator.hasNext(); ) {
                IptcDatum datum = (IptcDatum) iterator.next();
                setMembers.put(datum.toJson());
            }

            // If a datum throws, this put is skipped and the object is returned empty. fromJson
            // then reads it back as an empty set.
            result.put("iptcSet", setMembers);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Determine if a new datum with this key can be added to the set.
     * Only non-repeatable keys are verified.
     * @param key The key to add
     * @return false if key already exists in datums and is non-repeatable, true in other cases.
     */
    public boolean isKeyAllowed(MetaDataKey key) {
        boolean result = true;
        int len = datums.size();
        if (len > 0) {
            for (int i = 0; i < len; i++) {
                MetaDataKey currentKey = ((IptcDatum)datums.get(i)).getKey();
                // Only IptcKey instances with repeatable false block a duplicate. Other key kinds
                // are always allowed.
                if (currentKey.equals(key) && currentKey instanceof IptcKey) {
                    // Case of non-repeatable
                    if (((IptcKey)currentKey).repeatable == false) {
                        result = false;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Sums flags for the autofill IPTC datums: 1 for number 70, 2 for number 80.
     * @return 0 if no flags are set
     */
    public int countSpecialFlags() {
        // Autofill 70 adds 1 and autofill 80 adds 2, so both give 3. Each repeated datum adds again.
        int result = 0;
        int len = datums.size();
        if (len > 0) {
            for (int i = 0; i < len; i++) {
                IptcDatum datum = ((IptcDatum)datums.get(i));
                // Kind 1 is assumed to be an IptcKey, or the casts below fail.
                if (datum.getKey().getKind() == 1) {
                    if (((IptcKey) datum.getKey()).number == 70 && datum.getKey().getAutoFill()) {
                        result++;
                    }
                    if (((IptcKey) datum.getKey()).number == 80 && datum.getKey().getAutoFill()) {
                        result += 2;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Handler to split comma separated values of keys 2:25 and 2:20
     * into repeated datums.
     */
    public void splitKeywords() {
        // Process potential comma-separated values of key 2:25 as repeatable keys
        int pos = this.indexOfKey(new IptcKey(2, 25));
        // Only the first datum with this key is split.
        if (pos > -1) {
            IptcDatum datum = (IptcDatum) datums.get(pos);
            if (datum.getValue() != null) {
                String list = datum.getDisplayValue();
                if (list != null && list.length() > 0) {
                    // Spaces around commas are removed. For example, "a , b,,c" gives "a", "b", ""
                    // and "c", and the empty part is skipped below. A single value leaves the
                    // datum unchanged.
                    String[] vals = list.split("\\s*,\\s*");
                    int valsLen = vals.length;
                    if (valsLen > 1) {
                        // Replace current value with first value
                        // to make more simple : vals[0] is the first value.
                        ((IptcDatum) datums.get(pos)).setValue(new IptcValue(vals[0]));
                        // Add other values as datums
                        for (int i = 1; i < valsLen; i++) {
                            if (vals[i].length() > 0) {
                                // New datums are appended at the end, directly and bypassing
                                // addDatum's merge rules.
                                this.datums.add(new IptcDatum(new IptcKey(2, 25), new IptcValue(vals[i])));
                            }
                        }
                    }
                }
            }

        }

        // This is the same process as above, for key 2:20
        pos = this.indexOfKey(new IptcKey(2, 20));
        if (pos > -1) {
            IptcDatum datum = (IptcDatum) datums.get(pos);
            if (datum.getValue() != null) {
                String list = datum.getDisplayValue();
                if (list != null && list.length() > 0) {
                    String[] vals = list.split("\\s*,\\s*");
                    int valsLen = vals.length;
                    if (valsLen > 1) {
                        // Replace current value with first value
                        // to make more simple : vals[0] is the first value.
                        ((IptcDatum) datums.get(pos)).setValue(new IptcValue(vals[0]));
                        // Add other values as datums
                        for (int i = 1; i < valsLen; i++) {
                            if (vals[i].length() > 0) {
                                this.datums.add(new IptcDatum(new IptcKey(2, 20), new IptcValue(vals[i])));
                            }
                        }
                    }
                }
            }

        }

    }

    /**
     * Parcelable implementation
     * @return Always 0 for now.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Implementation necessary for report and debug operations.
     * @return A String containing all datums separated by break lines.
     */
    @Override
    public String toString() {
        String result = null;
        if (datums != null && datums.size() > 0) {
            result = "";
            for (Iterator iterator = datums.iterator(); iterator.hasNext(); ) {
                IptcDatum datum = (IptcDatum) iterator.next();
                result += datum;
                result += "\n";
            }
        } else {
            // An empty set prints "empty", never null.
            result = "" + "empty";
        }
        return result;
    }

    /**
     * Write datums to a Parcel.
     * @param out The destination parcel.
     * @param flags Flags
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        int vals = datums.size();
        IptcDatum[] toParcel = new IptcDatum[vals];
        for (int i = 0; i < vals; i++) {
            toParcel[i] = (IptcDatum)datums.get(i);
        }
        // Datums are written as an array in list order, the order the Parcel constructor reads
        // them back.
        out.writeParcelableArray(toParcel, PARCELABLE_WRITE_RETURN_VALUE);
    }
}
