/*
 * Pairs one metadata key with its value and carries the pair between activities as a Parcelable
 * and to storage as JSON. The key drives the behaviour: its date, time and date-time tests decide
 * what fillDateFields writes and what getDisplayValue hides. The key's kind is written ahead of it
 * in the parcel so the reading constructor can pick a class loader before it reads the key.
 * getComparator hands out the orderings used to sort lists of datums. Equality and hashing combine
 * key and value, and a null value counts as a value of its own.
 */
package fr.dalrano.pressiptc;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class IptcDatum implements Parcelable {
    /**
     * Set by every constructor except the empty one, and required by equals, hashCode,
     * writeToParcel, hasDateKey and fillDateFields, which dereference it directly.
     */
    protected MetaDataKey key;
    /**
     * May be null: getDisplayValue, equals, hashCode, toJson and fillDateFields each handle a
     * missing value.
     */
    protected IptcValue value;

    public IptcDatum() {};

    /**
     * Reads in the order writeToParcel writes: the kind int, the key, then the value. Kinds 3 to 6
     * load the key with XmpKey's class loader, and any other kind uses IptcKey's.
     */
    public IptcDatum(Parcel in) {
        int recordId = in.readInt();
        if (recordId == 3 || recordId == 4 || recordId == 5 || recordId == 6) {
            this.key = in.readParcelable(XmpKey.class.getClassLoader());
        } else {
            this.key = in.readParcelable(IptcKey.class.getClassLoader());
        }
        this.value = in.readParcelable(IptcValue.class.getClassLoader());
    }

    public IptcDatum(MetaDataKey key, IptcValue value) {
        this.key = key;
        this.value = value;
    }

    public String getDisplayValue() {
        // Date keys holding "0-00-00" display as an empty string. Any other value is
        // returned unchanged, and no value gives null.
        return (this.value == null) ? null : (this.key.isDate() && "0-00-00".equals(this.value.value)) ? "" : this.value.value;
    }

    public void setValue(IptcValue value) {
        this.value = value;
    }

    /**
     * Type 0 gives IptcDatumComparator, 1 gives IptcDatumOrderComparator and 2 gives
     * IptcDatumTitleFirstComparator. Any other type returns null, so callers must check before
     * sorting.
     */
    public static Comparator getComparator(int type) {
        Comparator comparator = null;
        switch (type) {
            case 0:
                comparator = new IptcDatumComparator();
                break;
            case 1:
                comparator = new IptcDatumOrderComparator();
                break;
            case 2:
                comparator = new IptcDatumTitleFirstComparator();
                break;
        }
        return comparator;
    }

    /**
     * Overwrites the value with the current moment, either in the value object already held or in
     * a new one when the value is null. Each of the three tests runs separately, so a key that
     * answers true to more than one is written once per test and the last write wins.
     */
    public void fillDateFields(Locale locale) {
        SimpleDateFormat sdf;

        // Rellenar las fechas
        if (this.getKey().isDate()) {
            sdf = new SimpleDateFormat("yyyy-MM-dd", locale);
            if (this.getValue() == null) {
                this.setValue(new IptcValue(sdf.format(new Date())));
            } else {
                this.getValue().value = sdf.format(new Date());
            }
        }

        // Rellenar las horas
        if (this.getKey().isTime()) {
            sdf = new SimpleDateFormat("HH:mm:ssZ", locale);
            String timeText = sdf.format(new Date());
            // The Z pattern gives an offset such as +0200, so 14:05:09+0200 is cut into
            // 14:05:09+02 and 00 and rejoined as 14:05:09+02:00. The cut at 11 relies on the
            // HH:mm:ss part being eight characters long.
            timeText = timeText.substring(0, 11) + ":" + timeText.substring(11);
            if (this.getValue() == null) {
                this.setValue(new IptcValue(timeText));
            } else {
                this.getValue().value = timeText;
            }
        }

        // Rellenar fecha y hora
        if (this.getKey().isDateTime()) {
            sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", locale);
            if (this.getValue() == null) {
                this.setValue(new IptcValue(sdf.format(new Date())));
            } else {
                this.getValue().value = sdf.format(new Date());
            }
        }
    }

    /**
     * A key object with recordId and number goes to createIptcKey. Otherwise, a name goes to
     * createXmpKey, with groupName defaulting to iptc and title to null. The new key or value
     * replaces the current one only when its own loader reports success. A failed load is skipped
     * and the method still returns true. Only a JSONException gives false, and any field replaced
     * before the exception stays replaced.
     */
    public boolean fromJson(JSONObject json) {
        MetaDataKey key;
        JSONObject jsonKey;
        JSONObject jsonValue;
        boolean success = true;

        try {
            if (json.has("key")) {
                key = null;
                jsonKey = json.getJSONObject("key");
                if (jsonKey.has("recordId") && jsonKey.has("number")) {
                    key = MetaDataKey.createIptcKey(jsonKey.getInt("recordId"), jsonKey.getInt("number"));
                } else if (jsonKey.has("name")) {
                    if (jsonKey.has("groupName")) {
                        if (jsonKey.has("title")) {
                            key = MetaDataKey.createXmpKey(jsonKey.getString("name"), jsonKey.getString("groupName"), jsonKey.getString("title"));
                        } else {
                            key = MetaDataKey.createXmpKey(jsonKey.getString("name"), jsonKey.getString("groupName"), null);
                        }
                    } else {
                        key = MetaDataKey.createXmpKey(jsonKey.getString("name"), "iptc", null);
                    }
                }
                if (key != null) {
                    if (key.loadFromJson(jsonKey)) {
                        this.key = key;
                    }
                }
            }
            if (json.has("value")) {
                jsonValue = json.getJSONObject("value");
                IptcValue value = new IptcValue();
                if (value.readFromJson(jsonValue)) {
                    this.value = value;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            success = false;
        }

        return success;
    }

    /**
     * Key and value are written through their own toJson. Putting null removes the name in this
     * JSON library, so a missing key or value is left out rather than written as JSON null.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            if (this.key != null) {
                json.put("key", this.key.toJson());
            } else {
                json.put("key", null);
            }
            if (this.value != null) {
                json.put("value", this.value.toJson());
            } else {
                json.put("value", null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * True exactly when fillDateFields would write something for this key.
     */
    public boolean hasDateKey() {
        return this.getKey().isDate() || this.getKey().isTime() || this.getKey().isDateTime();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof IptcDatum))
            return false;
        IptcDatum other = (IptcDatum) obj;
        // Keys compare with their own equals; values match when both are null or both are equal.
        if (!this.key.equals(other.key)) {
            return false;
        }
        if (this.value == null ? other.value != null : !this.value.equals(other.value)) {
            return false;
        }
        return true;
    }

    public MetaDataKey getKey() {
        return this.key;
    }

    public int getRecordId() {
        return this.key.getKind();
    }

    public IptcValue getValue() {
        return this.value;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // 589 is 31 times 19, the same seed IptcKey uses. Equal datums have equal keys and values,
        // so their hashes agree.
        int result = 589 + this.key.hashCode();
        result = prime * result + (this.value == null ? 0 : this.value.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return this.key + " : " + this.value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The kind goes first so the Parcel constructor can choose a class loader before reading
        // the key. These three writes must stay in step with that constructor.
        dest.writeInt(this.key.getKind());
        dest.writeParcelable(this.key, PARCELABLE_WRITE_RETURN_VALUE);
        dest.writeParcelable(this.value, PARCELABLE_WRITE_RETURN_VALUE);
    }

    public static final Creator CREATOR = new IptcDatumCreator();
}
