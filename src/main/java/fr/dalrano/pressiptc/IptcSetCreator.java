/*
 * Parcelable creator that rebuilds an IptcSet through its Parcel constructor and makes typed
 * arrays. The untyped interface methods delegate to the typed ones.
 */
package fr.dalrano.pressiptc;

import android.os.Parcel;
import android.os.Parcelable;

class IptcSetCreator implements Parcelable.Creator {
	public IptcSet parseIptcSet(Parcel source) { return new IptcSet(source); }
	public IptcSet[] newIptcSetArray(int size) { return new IptcSet[size]; }
	public Object createFromParcel(Parcel source) { return parseIptcSet(source); }
	public Object[] newArray(int size) { return newIptcSetArray(size); }
}
