/*
 * Describes one XMP metadata field as a MetaDataKey: name, title, value type, category,
 * description and group. groupType encodes the group as 3 iptc, 4 iptcExt, 5 dc, 6 photoshop, 7
 * xmpRights, and getKind returns it. A key is built from a catalog lookup through
 * MetaC2J.getXmpList, from explicit values, from JSON or from a Parcel. toJson and writeToParcel
 * write the same fields back in the layout loadFromJson and the Parcel constructor read.
 */
package fr.dalrano.pressiptc;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("rawtypes")
public class XmpKey extends MetaDataKey implements Parcelable {

    /**
     * 3 (iptc) is the fallback whenever no known group is given.
     */
    public int groupType = 3;
    public String name;
    public String title;
    public String valueType;
    public String typeId;
    public String category;
    public String description;
    public String groupName;

    public XmpKey() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: the kind, then seven strings, then three
     * booleans. The array sizes here must equal those written.
     */
    public XmpKey(Parcel parcel) {
        groupType = parcel.readInt();
        String s[] = new String[7];
        parcel.readStringArray(s);
        this.name = s[0];
        this.title = s[1];
        this.valueType = s[2];
        this.typeId = s[3];
        this.category = s[4];
        this.description = s[5];
        this.groupName = s[6];
        boolean b[] = new boolean[3];
        parcel.readBooleanArray(b);
        this.active = b[0];
        this.autoFill = b[1];
        this.simpleDisplay = b[2];
    }

    /**
     * Takes the descriptive fields from a catalog entry for the given group. groupName keeps the
     * requested group and is not copied from the entry. An unknown or null group leaves groupType
     * 3, groupName null and every other field null.
     */
    public XmpKey(String tagName, String group, String tagTitle) {
        groupType = 3;
        XmpKey tag = null;
        XmpKey[] tags = new XmpKey[0];
        // Only these five groups are looked up; any other value finds no tag.
        if (group != null && (group.equals("iptc") || group.equals("iptcExt") || group.equals("dc") || group.equals("photoshop") || group.equals("xmpRights"))) {
            if (group.equals("iptc")) {
                groupType = 3;
                groupName = "iptc";
                tags = MetaC2J.getXmpList("Iptc4xmpCore");
            } else if (group.equals("iptcExt")) {
                groupType = 4;
                groupName = "iptcExt";
                tags = MetaC2J.getXmpList("Iptc4xmpExt");
            } else if (group.equals("dc")) {
                groupType = 5;
                groupName = "dc";
                tags = MetaC2J.getXmpList("dc");
            } else if (group.equals("photoshop")) {
                groupType = 6;
                groupName = "photoshop";
                tags = MetaC2J.getXmpList("photoshop");
            } else if (group.equals("xmpRights")) {
                groupType = 7;
                groupName = "xmpRights";
                tags = MetaC2J.getXmpList("xmpRights");
            }

            // extended IPTC tags may also be matched by their title
            if (groupType == 4) {
                // The first entry in catalog order wins, whether it matched by name or by title.
                for (int i = 0; i < tags.length; i++) {
                    if (tags[i] != null
                            && ((tags[i].name != null && tags[i].name
                                    .equals(tagName)) || (tagTitle != null
                                    && tags[i].title != null && tags[i].title
                                        .equals(tagTitle)))) {
                        tag = tags[i];
                        break;
                    }
                }
            } else {
                // Other groups match by name only, and tagTitle is ignored.
                for (int i = 0; i < tags.length; i++) {
                    if (tags[i] != null && tags[i].name != null
                            && tags[i].name.equals(tagName)) {
                        tag = tags[i];
                        break;
                    }
                }
            }
        }

        // When nothing matched, the descriptive fields stay null. equals then rejects this key
        // against every other key.
        if (tag != null) {
            this.name = tag.name;
            this.title = tag.title;
            this.valueType = tag.valueType;
            this.typeId = tag.typeId;
            this.category = tag.category;
            this.description = tag.description;
        }
    }

    /**
     * An unrecognised groupName keeps that string but leaves groupType at 3.
     */
    public XmpKey(String name, String title, String valueType, String typeId,
            String category, String description, String groupName) {
        groupType = 3;
        this.name = name;
        this.title = title;
        this.valueType = valueType;
        this.typeId = typeId;
        this.category = category;
        this.description = description;
        this.groupName = groupName;

        if (this.groupName != null) {
            if (this.groupName.equals("iptc")) {
                groupType = 3;
            } else if (this.groupName.equals("iptcExt")) {
                groupType = 4;
            } else if (this.groupName.equals("dc")) {
                groupType = 5;
            } else if (this.groupName.equals("photoshop")) {
                groupType = 6;
            } else if (this.groupName.equals("xmpRights")) {
                groupType = 7;
            }
        }
    }

    @Override
    public int getKind() {
        return groupType;
    }

    @Override
    public String getKeyName() {
        // The title doubles as key name and display text, so a key without a title yields null
        // here and in toString.
        return this.title;
    }

    @Override
    public boolean isBoolean() {
        // Only the "Marked" name in xmpRights counts as boolean.
        if (groupType == 7
                && "Marked".equals(name)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isDate() {
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean isTime() {
        return false;
    }

    /**
     * Every field, including groupType, must be non-null on both sides and equal. Two keys that
     * share a null field are therefore unequal. active, autoFill and simpleDisplay are ignored.
     */
    @Override
    public boolean equals(Object o) {
        boolean ret = false;

        if (o != null) {
            if (this == o) {
                ret = true;
            } else if (o instanceof XmpKey) {
                XmpKey key = (XmpKey) o;
                if (getKind() == key.getKind()) {
                    if (this.name != null && key.name != null
                            && this.name.equals(key.name)) {
                        if (this.title != null && key.title != null
                                && this.title.equals(key.title)) {
                            if (this.valueType != null
                                    && key.valueType != null
                                    && this.valueType.equals(key.valueType)) {
                                if (this.typeId != null && key.typeId != null
                                        && this.typeId.equals(key.typeId)) {
                                    if (this.category != null
                                            && key.category != null
                                            && this.category
                                                    .equals(key.category)) {
                                        if (this.description != null
                                                && key.description != null
                                                && this.description
                                                        .equals(key.description)) {
                                            if (this.groupName != null
                                                    && key.groupName != null
                                                    && this.groupName
                                                            .equals(key.groupName)) {
                                                ret = true;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return ret;
    }

    @Override
    public boolean isDateTime() {
        // One date-time name per group: AODateCreated in iptcExt, date in dc, DateCreated in
        // photoshop. isDate and isTime always return false.
        if ((groupType == 4 && "AODateCreated"
                .equals(name))
                || (groupType == 5 && "date"
                        .equals(name))
                || (groupType == 6 && "DateCreated"
                        .equals(name))) {
            return true;
        }

        return false;
    }

    @Override
    public boolean isKeywords() {
        return false;
    }

    @Override
    public boolean isSupplementalCategory() {
        return false;
    }

    @Override
    public boolean loadFromJson(JSONObject jsonObj) {
        // A missing required key makes getString throw, so ok becomes false. Fields assigned
        // before the throw keep their new values. For example, JSON lacking "desc" updates name
        // through category and then returns false.
        boolean ok = true;
        try {
            if (jsonObj.has("recordId")) {
                this.groupType = jsonObj.getInt("recordId");
            } else {
                this.groupType = 3;
            }

            this.name = jsonObj.getString("name");
            this.title = jsonObj.getString("title");
            this.valueType = jsonObj.getString("xmpValueType");
            this.typeId = jsonObj.getString("typeId");
            this.category = jsonObj.getString("xmpCategory");
            this.description = jsonObj.getString("desc");

            // groupName defaults to iptc independently of recordId, so the two can disagree.
            if (jsonObj.has("groupName")) {
                this.groupName = jsonObj.getString("groupName");
            } else {
                this.groupName = "iptc";
            }

            try {
                // The JSON "autofill" flag is stored in autoFill, and a missing or non-boolean
                // value becomes false. active is never read from JSON.
                this.autoFill = jsonObj.getBoolean("autofill");
            } catch (JSONException e) {
                this.autoFill = false;
            }

            try {
                // A missing or non-boolean value becomes false, as with autofill above.
                this.simpleDisplay = jsonObj.getBoolean("simpledisplay");
            } catch (JSONException e) {
                this.simpleDisplay = false;
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
            ok = false;
        }

        return ok;
    }

    @Override
    public int hashCode() {
        // Hashes the same seven strings and groupType that equals compares, with null counted as
        // 0, so keys equal under equals always share a hash.
        int result = 19;
        result = 31 * result + (name == null ? 0 : name.hashCode());
        result =
                31 * result + (title == null ? 0 : title.hashCode());
        result =
                31
                        * result
                        + (valueType == null ? 0 : valueType
                            .hashCode());
        result =
                31 * result + (typeId == null ? 0 : typeId.hashCode());
        result =
                31 * result + (category == null ? 0 : category.hashCode());
        result =
                31 * result
                        + (description == null ? 0 : description.hashCode());
        result =
                31 * result
                        + (groupName == null ? 0 : groupName.hashCode());
        result = 31 * result + groupType;
        return result;
    }

    @Override
    public JSONObject toJson() {
        // Uses the same key names loadFromJson reads. active is not written, matching the reader.
        // With org.json, putting a null value leaves that key out.
        JSONObject jsobj = new JSONObject();
        try {
            jsobj.put("recordId", this.groupType);
            jsobj.put("name", this.name);
            jsobj.put("title", this.title);
            jsobj.put("xmpValueType", this.valueType);
            jsobj.put("typeId", this.typeId);
            jsobj.put("xmpCategory", this.category);
            jsobj.put("desc", this.description);
            jsobj.put("groupName", this.groupName);
            jsobj.put("autofill", this.autoFill);
            jsobj.put("simpledisplay", this.simpleDisplay);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsobj;
    }

    @Override
    public String toString() {
        return this.title;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order must match the Parcel constructor: the kind, seven strings, then the
        // active, autoFill and simpleDisplay booleans.
        out.writeInt(getKind());
        String s[] =
                { this.name, this.title, this.valueType, this.typeId,
                        this.category, this.description,
                        this.groupName };
        out.writeStringArray(s);
        boolean b[] = { this.active, this.autoFill, this.simpleDisplay };
        out.writeBooleanArray(b);
    }

    /**
     * Parcelable looks up this static field by name to rebuild XmpKey instances from a Parcel.
     */
    public static final Parcelable.Creator CREATOR = new XmpKeyCreator();
}
