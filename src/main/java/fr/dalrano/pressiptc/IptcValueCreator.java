/*
 * Parcelable creator that rebuilds IptcValue objects through IptcValue's Parcel constructor. Typed
 * helpers sit behind the untyped interface methods.
 */
package fr.dalrano.pressiptc;

import android.os.Parcel;
import android.os.Parcelable;

class IptcValueCreator implements Parcelable.Creator {

	public IptcValue readValue(Parcel in) {

		return new IptcValue(in);
	}

	
	public IptcValue[] newValueArray(int amax) {

		return new IptcValue[amax];
	}

	@Override
	public Object createFromParcel(Parcel in) {

		return readValue(in);
	}

	@Override
	public Object[] newArray(int amax) {

		return newValueArray(amax);
	}

}
