/*
 * Parcelable creator for IptcKey. createFromParcel builds a key through its Parcel constructor,
 * and newArray returns an IptcKey array of the requested size.
 */
package fr.dalrano.pressiptc;

import android.os.Parcel;
import android.os.Parcelable;

class IptcKeyCreator implements Parcelable.Creator{
		
    	public IptcKey createKey(Parcel parcelIn){
    		return new IptcKey(parcelIn);
    	}
    	
    	public IptcKey[] newKeyArray(int sz){
    		return new IptcKey[sz];
    	}

		@Override
		public Object createFromParcel(Parcel source) {
			return createKey(source);
		}

		@Override
		public Object[] newArray(int size) {
			return newKeyArray(size);
		}
    }
