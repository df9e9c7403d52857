/*
 * Rebuilds XmpKey objects from a Parcel through XmpKey's Parcel constructor and allocates typed
 * arrays of the given size; newXmpKey and newXmpKeyArray do the same as the interface methods.
 */
package fr.dalrano.pressiptc;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * XMP key parcelable creator
 */
class XmpKeyCreator implements Parcelable.Creator<XmpKey> {
    public XmpKey createFromParcel(Parcel in) {
        return new XmpKey(in); 
    }

    public XmpKey[] newArray(int size) {
        return new XmpKey[size];
    }
    
    public XmpKey newXmpKey(Parcel data) {
        return new XmpKey(data);
    }
    
    public XmpKey[] newXmpKeyArray(int size) {
        return new XmpKey[size];
    }
}
