/*
 * Runs a bound service that asks for GPS updates while a client is bound: onBind reads the
 * optional interval, minimum distance and updates-to-wait extras and then starts listening, and
 * onUnbind stops listening. onCreate must run first, because it creates the LocationManager and
 * the LocationUpdateListener that startListening needs. The fix fields are package-visible and are
 * shared with that listener, which is handed this service. isBetterLocation ranks a new fix
 * against the current best one by age, accuracy and provider.
 */
package fr.dalrano.pressiptc;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.IBinder;
import android.util.Log;

public class LocationService extends Service {

	// Binder given to clients
	private final IBinder binder = new LocationBinder(this);

	private LocationManager locationManager;
	private LocationListener locationListener;

	Location lastKnownLocation;
	Location bestLocation;
	long lastFixTime = 0;

	// Location updates intervals in millisecond
	private int updateIntervalMs = 5000;

	// Location updates minimum displacement
	private float updateDistance = 5;

	int updatesToWait = 1;
	int updateCount = 0;

	private boolean listening = false;

	/** Determines whether the location is better than the current best one. */
	public static boolean isBetterLocation(final Location location, final Location currentBestLocation) {
		if (currentBestLocation == null) {
			return true;
		}

		// A fix more than 5 s newer always wins and one more than 5 s older always loses; only
		// fixes within that window are compared on accuracy.
		final long timeDelta = location.getTime() - currentBestLocation.getTime();
		final boolean isSignificantlyNewer = timeDelta > 5000;
		final boolean isSignificantlyOlder = timeDelta < -5000;
		final boolean isNewer = timeDelta > 0;

		if (isSignificantlyNewer) {
			return true;
		} else if (isSignificantlyOlder) {
			return false;
		}

		// Casting to int drops the fractional metres, so a gap under 1 m counts as equal. For
		// example, a fix 3 s newer at 30 m against 20 m gives a delta of 10, which is less
		// accurate but not by over 200, so it wins only if it comes from the same provider.
		final int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
		final boolean isLessAccurate = accuracyDelta > 0;
		final boolean isMoreAccurate = accuracyDelta < 0;
		final boolean isSignificantlyLessAccurate = accuracyDelta > 200;

		final boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

		if (isMoreAccurate) {
			return true;
		} else if (isNewer && !isLessAccurate) {
			return true;
		} else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
			return true;
		}
		return false;
	}

	protected static boolean isSameProvider(final String provider1,final String provider2) {
		if (provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}

	public Location getLocation() {
		return lastKnownLocation;
	}

	public boolean isListening() {
		return listening;
	}

	public long getLastFixTime() {
		return lastFixTime;
	}

	/** Offset between the device clock, when the fix was handed on, and the fix's own time. */
	public long getTimeOffset() {
		// Gives lastFixTime minus the fix's own time, for example 1,000,500 − 1,000,000 = 500, and
		// gives 0 when there is no fix or lastFixTime has not been set.
		return (lastKnownLocation != null && lastFixTime > 0) ? lastFixTime - lastKnownLocation.getTime() : 0;
	}

	public boolean startListening() {

		// Both fields are set only in onCreate, so this returns false if it is called before the
		// service is created.
		if (locationManager != null && locationListener != null) {

			// Reset update count
			updateCount = 0;

			// Reset the best location
			bestLocation = null;

			// Ask for location update
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
					updateIntervalMs,
					updateDistance,
					locationListener);

			listening = true;

			// If updatesToWait is equals to 0, get the last known location.
			// Else, wait for updates.
			if (updatesToWait == 0) {
				lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}

			return true;
		}
		return false;
	}

	public boolean stopListening() {
		if (locationManager != null && locationListener != null) {
			locationManager.removeUpdates(locationListener);
			listening = false;
			return true;
		}
		return false;
	}

	@Override
	public IBinder onBind(final Intent intent) {
		Log.d("LocationService", "onBind");

		if (intent.hasExtra("fr.dalrano.pressiptc.LocationService.EXTRA_UPDATE_INTERVAL")) {
			// The absolute value turns a negative extra into a positive interval instead of
			// passing it to the location manager.
			updateIntervalMs = Math.abs(intent.getIntExtra("fr.dalrano.pressiptc.LocationService.EXTRA_UPDATE_INTERVAL", 5000));
		}

		if (intent.hasExtra("fr.dalrano.pressiptc.LocationService.EXTRA_UPDATE_DISTANCE")) {
			updateDistance = Math.abs(intent.getFloatExtra("fr.dalrano.pressiptc.LocationService.EXTRA_UPDATE_DISTANCE", 5));
		}

		if (intent.hasExtra("fr.dalrano.pressiptc.LocationService.EXTRA_UPDATE_TO_WAIT")) {
			updatesToWait = Math.abs(intent.getIntExtra("fr.dalrano.pressiptc.LocationService.EXTRA_UPDATE_TO_WAIT", 1));
		}

		startListening();

		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		Log.d("LocationService", "onCreate");

		locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		locationListener = new LocationUpdateListener(this);
	}

	@Override
	public void onDestroy() {
		Log.d("LocationService", "onDestroy");
		super.onDestroy();
	}

	@Override
	public boolean onUnbind(final Intent intent) {
		Log.d("LocationService", "onUnbind");
		// Unbinding removes the listener, so the updates started in onBind do not keep running.
		stopListening();
		return super.onUnbind(intent);
	}
}
