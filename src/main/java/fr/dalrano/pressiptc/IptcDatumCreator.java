/*
 * Rebuilds IptcDatum objects from a Parcel: the Parcelable.Creator methods delegate to
 * createDatum, which calls the Parcel constructor, and createDatumArray, which allocates a
 * null-filled array.
 */
package fr.dalrano.pressiptc;

import android.os.Parcel;
import android.os.Parcelable;

class IptcDatumCreator implements Parcelable.Creator<IptcDatum> {
	
    public IptcDatum createDatum(Parcel in) {
        return new IptcDatum(in); 
    }
    
    public IptcDatum[] createDatumArray(int size){
    	return new IptcDatum[size];
    }

    @Override
    public IptcDatum createFromParcel(Parcel in) {
        return createDatum(in);
    }

    @Override
    public IptcDatum[] newArray(int size) {
        return createDatumArray(size);
    }
}
