/*
 * Wraps a single string so it can be sent between Android components through a Parcel, saved to
 * and loaded from JSON under the key "value", or built from UTF-8 bytes. Equality and hashing look
 * only at that string, treating two null strings as equal, and toString turns null into an empty
 * string.
 */
package fr.dalrano.pressiptc;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class IptcValue implements Parcelable {

	public String value;

	public IptcValue() {}

	public IptcValue(final Parcel in) {
		this.value = in.readString();
	}

	public IptcValue(final String value) {
		this.value = value;
	}

	/**
	 * Decodes the bytes as UTF-8 and falls back to an empty string if that charset is reported as
	 * unsupported.
	 */
	public IptcValue(final byte[] bytes) {
		try {
			value = new String(bytes, "UTF8");
		} catch (final UnsupportedEncodingException e) {
			value = "";
			e.printStackTrace();
		}
	}

	public String getValue() {
		return value;
	}	

	public void setValue(final String value) {
		this.value = value;
	}

	/**
	 * Returns false and leaves the current string untouched when the object has no readable
	 * "value" entry.
	 */
	public boolean readFromJson(final JSONObject json) {
		try {
			value = json.getString("value");
		} catch (final JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public JSONObject toJson() {
		final JSONObject json = new JSONObject();
		try {
			json.put("value", value);
		} catch (final JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/* PARCELABLE */

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel out, final int flags) {
		out.writeString(value);
	}

	@Override
	public boolean equals(Object obj) {
		if(obj == null) return false;

		if(this == obj) return true;

		if(obj instanceof IptcValue) {
			final IptcValue iptcValue = (IptcValue)obj;
			return value == null ? iptcValue.value == null : value.equals(iptcValue.value);
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Adds the string's hash to a fixed base, with null counting as 0, so values that equals
		// treats as the same always hash the same.
		return 31 * 19 + (value == null ? 0 : value.hashCode());
	}

	@Override
	public String toString() {
		if(value != null) {
			return value;
		}
		return "";	
	}

	public static final Parcelable.Creator CREATOR = new IptcValueCreator();
}
