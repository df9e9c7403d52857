package fr.dalrano.pressiptc;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Keeps the best of the fixes received and hands it on to LocationService once the number of
 * updates to wait for is reached, then stops the updates until they are started again.
 */
class LocationUpdateListener implements LocationListener {

	final LocationService service;

	LocationUpdateListener(LocationService locationService) {
		this.service = locationService;
	}

	@Override
	public void onLocationChanged(Location location) {
		this.service.updateCount++;
		if (LocationService.isBetterLocation(location, this.service.bestLocation)) {
			this.service.bestLocation = location;
		}
		if (this.service.updateCount >= this.service.updatesToWait) {
			this.service.lastKnownLocation = this.service.bestLocation;
			this.service.lastFixTime = System.currentTimeMillis();
			this.service.stopListening();
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
