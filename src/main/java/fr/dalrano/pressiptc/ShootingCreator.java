/*
 * Rebuilds Shooting objects from a Parcel through Shooting's Parcel constructor and allocates
 * typed arrays of the given size; newShooting and newShootingArray do the same as the interface
 * methods.
 */
package fr.dalrano.pressiptc;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Shooting parcelable creator
 */
class ShootingCreator implements Parcelable.Creator<Shooting> {
    public Shooting createFromParcel(Parcel in) {
        return new Shooting(in); 
    }

    public Shooting[] newArray(int size) {
        return new Shooting[size];
    }
    
    public Shooting newShooting(Parcel data) {
        return new Shooting(data);
    }
    
    public Shooting[] newShootingArray(int size) {
        return new Shooting[size];
    }
}
