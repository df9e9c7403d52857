/*
 * Rebuilds FTPServer objects from a Parcel through FTPServer's Parcel constructor and allocates
 * typed arrays of the given size; newFTPServer and newFTPServerArray do the same as the interface
 * methods.
 */
package fr.dalrano.pressiptc;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * FTP server parcelable creator
 */
class FTPServerCreator implements Parcelable.Creator<FTPServer> {
    public FTPServer createFromParcel(Parcel in) {
        return new FTPServer(in); 
    }

    public FTPServer[] newArray(int size) {
        return new FTPServer[size];
    }
    
    public FTPServer newFTPServer(Parcel data) {
        return new FTPServer(data);
    }
    
    public FTPServer[] newFTPServerArray(int size) {
        return new FTPServer[size];
    }
}
