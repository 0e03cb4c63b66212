// Stand-in for Play services' FusedLocationProviderClient: the last location is the device's newest last
// known location among its enabled providers (android.location.LocationManager), or null when it has
// none. The task completes on the main looper.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FusedLocationProviderClient {

    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public Task<Location> getLastLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        for (String provider : manager.getProviders(true)) {
            Location each = manager.getLastKnownLocation(provider);
            if (each != null && (last == null || each.getTime() > last.getTime())) {
                last = each;
            }
        }
        return Tasks.forResult(last);
    }
}
