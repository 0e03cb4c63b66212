// Stand-in for Play services' FusedLocationProviderClient: there is no location service here, so the
// last location is none (the task completes with null).
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FusedLocationProviderClient {

    public Task<Location> getLastLocation() {
        return Tasks.forResult(null);
    }
}
