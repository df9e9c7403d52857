/*
 * Describes a metadata key identified by a record id and a number. It is filled from the MetaC2J
 * envelope or application tables, from JSON, or from a parcel. MetaDataKey's questions are
 * answered from the record:number pair: fixed pairs mark dates, times, keywords and supplemental
 * categories, and the kind is the record id itself. toJson and loadFromJson use the same field
 * names, so a saved key reloads into the same fields. writeToParcel and the Parcel constructor
 * share one field order.
 */
package fr.dalrano.pressiptc;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describes one record:number pair. Equality and hashing cover only the descriptive fields. The
 * active, autoFill and simpleDisplay flags travel in parcels, and the last two in JSON, but none
 * of them affects equals or hashCode.
 */
public class IptcKey extends MetaDataKey implements Parcelable {
    public String description;
    public String photoshop;
    public int recordId;
    public int number;
    public int type;
    public String name;
    public String title;
    public boolean mandatory;
    public boolean repeatable;

    public IptcKey() {};

    /**
     * Searches the envelope list first and the application list only when the envelope list has no
     * match, then copies the first entry whose record id and number both match. With no match
     * every field keeps its default, so recordId stays 0 rather than taking the requested value.
     * The active, autoFill and simpleDisplay flags are not copied from the table entry.
     */
    public IptcKey(int recordId, int number) {
        IptcKey key = null;
        IptcKey[] iptcEnvelope = MetaC2J.getEnvelopeList();
        for (int i = 0; i < iptcEnvelope.length; i++) {
            if ((iptcEnvelope[i].recordId == recordId) && (iptcEnvelope[i].number == number)) {
                key = iptcEnvelope[i];
                break;
            }
        }
        if (key == null) {
            IptcKey[] iptcApplication = MetaC2J.getApplicationList();
            for (int i = 0; i < iptcApplication.length; i++) {
                if ((iptcApplication[i].recordId == recordId) && (iptcApplication[i].number == number)) {
                    key = iptcApplication[i];
                    break;
                }
            }
        }
        if (key != null) {
            this.number = key.number;
            this.name = key.name;
            this.title = key.title;
            this.description = key.description;
            this.mandatory = key.mandatory;
            this.repeatable = key.repeatable;
            this.type = key.type;
            this.recordId = key.recordId;
            this.photoshop = key.photoshop;
        }
    }

    public IptcKey(int number, String name, String title, String description, boolean mandatory, boolean repeatable, int type, int recordId, String photoshop) {
        super();
        this.number = number;
        this.name = name;
        this.title = title;
        this.description = description;
        this.mandatory = mandatory;
        this.repeatable = repeatable;
        this.type = type;
        this.recordId = recordId;
        this.photoshop = photoshop;
    }

    /**
     * Reads in writeToParcel's order: the record id, then two ints, four strings and five
     * booleans. The array sizes here must equal the written lengths, or Parcel's array readers
     * fail.
     */
    public IptcKey(Parcel in) {
        this.recordId = in.readInt();
        int[] integres = new int[2];
        in.readIntArray(integres);
        this.number = integres[0];
        this.type = integres[1];
        String[] strings = new String[4];
        in.readStringArray(strings);
        this.name = strings[0];
        this.title = strings[1];
        this.description = strings[2];
        this.photoshop = strings[3];
        boolean[] booleans = new boolean[5];
        in.readBooleanArray(booleans);
        this.mandatory = booleans[0];
        this.repeatable = booleans[1];
        this.active = booleans[2];
        this.autoFill = booleans[3];
        this.simpleDisplay = booleans[4];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int getKind() {
        // The kind equals the record id, which IptcDatum also writes ahead of the key to choose a
        // class loader.
        return this.recordId;
    }

    @Override
    public boolean loadFromJson(JSONObject json) {
        boolean success = true;

        try {
            this.number = json.getInt("number");
            this.name = json.getString("name");
            this.title = json.getString("title");
            this.description = json.getString("desc");
            this.mandatory = json.getBoolean("mandatory");
            this.repeatable = json.getBoolean("repeatable");
            this.type = json.getInt("type");
            this.recordId = json.getInt("recordId");
            this.photoshop = json.getString("photoshop");
            // Caught on its own so that a missing or non-boolean flag falls back to false without
            // aborting the whole load.
            try {
                this.autoFill = json.getBoolean("autofill");
            } catch (JSONException e) {
                this.autoFill = false;
            }
            try {
                this.simpleDisplay = json.getBoolean("simpledisplay");
            } catch (JSONException e) {
                this.simpleDisplay = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            success = false;
        }

        return success;
    }

    @Override
    public String getKeyName() {
        return this.title;
    }

    @Override
    public boolean isBoolean() {
        return false;
    }

    /**
     * These are fixed record:number pairs. IptcDatum.fillDateFields writes a date for date
     * keys and a time for time keys. isDateTime is always false here, so the combined
     * date-time never applies to an IptcKey.
     */
    @Override
    public boolean isDate() {
        return ((this.recordId == 1) && (this.number == 70)) || ((this.recordId == 2) && ((this.number == 30) || (this.number == 37) || (this.number == 47) || (this.number == 55) || (this.number == 62)));
    }

    @Override
    public boolean isTime() {
        // Time pairs are 1:80 and 2:35, 2:38, 2:60 and 2:63. For these keys fillDateFields writes
        // a time with a colon inside the offset.
        return ((this.recordId == 1) && (this.number == 80)) || ((this.recordId == 2) && ((this.number == 35) || (this.number == 38) || (this.number == 60) || (this.number == 63)));
    }

    @Override
    public boolean isDateTime() {
        return false;
    }

    @Override
    public boolean isKeywords() {
        return ((recordId == 2) && (number == 25));
    }

    @Override
    public boolean isSupplementalCategory() {
        return ((recordId == 2) && (number == 20));
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (this == obj) return true;
        if (!(obj instanceof IptcKey)) return false;

        IptcKey other = (IptcKey) obj;

        // All four strings must be non-null on both sides, so two distinct keys with a null name
        // are unequal even when every field matches. An instance still equals itself through the
        // identity check above.
        return this.getKind() == other.getKind() &&
                this.number == other.number &&
                this.name != null && other.name != null && this.name.equals(other.name) &&
                this.title != null && other.title != null && this.title.equals(other.title) &&
                this.description != null && other.description != null && this.description.equals(other.description) &&
                this.mandatory == other.mandatory &&
                this.repeatable == other.repeatable &&
                this.type == other.type &&
                this.recordId == other.recordId &&
                this.photoshop != null && other.photoshop != null && this.photoshop.equals(other.photoshop);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // Null strings hash as 0. Keys that are equal share every hashed field, so their hashes
        // match.
        int result = 589 + this.number;
        result = prime * result + ((this.name == null) ? 0 : this.name.hashCode());
        result = prime * result + ((this.title == null) ? 0 : this.title.hashCode());
        result = prime * result + ((this.description == null) ? 0 : this.description.hashCode());
        result = prime * result + (this.mandatory ? 1 : 0);
        result = prime * result + (this.repeatable ? 1 : 0);
        result = prime * result + this.recordId;
        result = prime * result + this.type;
        result = prime * result + ((this.photoshop == null) ? 0 : this.photoshop.hashCode());
        return result;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        // Uses the names loadFromJson reads, including desc for the description. Because recordId
        // and number are always written, IptcDatum.fromJson sends this object back through
        // createIptcKey.
        try {
            json.put("number", this.number);
            json.put("name", this.name);
            json.put("title", this.title);
            json.put("desc", this.description);
            json.put("mandatory", this.mandatory);
            json.put("repeatable", this.repeatable);
            json.put("type", this.type);
            json.put("recordId", this.recordId);
            json.put("photoshop", this.photoshop);
            json.put("autofill", this.autoFill);
            json.put("simpledisplay", this.simpleDisplay);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    @Override
    public String toString() {
        // For example, title T with record 2 and number 25 gives T [2:25].
        return this.title + " [" + this.recordId + ":" + this.number + "]";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The leading int is the record id that the Parcel constructor reads first. The array
        // lengths 2, 4 and 5 must match the reader.
        dest.writeInt(this.getKind());
        dest.writeIntArray(new int[] {this.number, this.type});
        dest.writeStringArray(new String[] {this.name, this.title, this.description, this.photoshop});
        dest.writeBooleanArray(new boolean[] {this.mandatory, this.repeatable, this.active, this.autoFill, this.simpleDisplay});
    }

    public static final Creator CREATOR = new IptcKeyCreator();
}
