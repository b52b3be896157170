/*
 * Reads the last known fix once, at construction, preferring GPS and falling back to the network
 * provider. It never asks for location updates.
 */
package in.brarovia.diangle;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Last known location of the device, sent after '@' in the vehicle selection command.
 */
public class GPSTracker {

    Location location;

    public GPSTracker(Context context) {
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    public boolean canGetLocation() {
        return location != null;
    }

    /**
     * Call only after canGetLocation returns true. When there is no fix, location is null and this
     * call throws.
     */
    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }
}
