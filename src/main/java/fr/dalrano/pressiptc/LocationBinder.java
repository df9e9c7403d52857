package fr.dalrano.pressiptc;

import android.os.Binder;

/**
 * Binder given to the clients of LocationService: it hands the service itself back.
 */
class LocationBinder extends Binder {

	final LocationService service;

	LocationBinder(LocationService locationService) {
		this.service = locationService;
	}

	LocationService getService() {
		return this.service;
	}
}
