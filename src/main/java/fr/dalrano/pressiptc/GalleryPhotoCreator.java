/*
 * Rebuilds GalleryPhoto objects from a Parcel: the Parcelable.Creator methods createFromParcel and
 * newArray delegate to createPhoto and createPhotoArray.
 */
package fr.dalrano.pressiptc;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Class used by {@link GalleryPhoto}.
 * 
 *
 */
class GalleryPhotoCreator implements Parcelable.Creator<GalleryPhoto> {
	
    public GalleryPhoto createPhoto(Parcel in){
    	return new GalleryPhoto(in); 
    }
    
    public GalleryPhoto[] createPhotoArray(int size){
    	// Every element starts as null; the caller sets the size.
    	return new GalleryPhoto[size];
    }

    @Override
    public GalleryPhoto createFromParcel(Parcel in) {
    	return createPhoto(in);
    }

    @Override
    public GalleryPhoto[] newArray(int size) {
    	return createPhotoArray(size);
    }
}
