/*
 * Binding callback for the location service. On connect it casts the binder to LocationBinder,
 * stores its service in ProcessingService.locationService and sets bound. On disconnect it only
 * clears bound, leaving locationService set; FileProcessor checks locationService only for null.
 */
package fr.dalrano.pressiptc;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

class ProcessingServiceConnection implements ServiceConnection {
	
	final ProcessingService service;

	ProcessingServiceConnection(ProcessingService processingService) {
		this.service = processingService;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder binder) {
		LocationBinder lServiceBinder = (LocationBinder) binder;
		this.service.locationService = lServiceBinder.getService();
        this.service.bound = true;
        Log.d("ProcessingService", "Location Service onServiceConnected");
	}

	@Override
	public void onServiceDisconnected(ComponentName arg0) {
		this.service.bound = false;
        Log.d("ProcessingService", "Location Service onServiceDisconnected");
	}

}
