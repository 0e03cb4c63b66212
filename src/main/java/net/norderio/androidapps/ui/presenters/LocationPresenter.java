package net.norderio.androidapps.ui.presenters;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import net.norderio.androidapps.AppApplication;

/**
 * Checks and requests coarse location permission and fetches the last known location.
 */
public class LocationPresenter {


    private FragmentActivity activity;
    private LocationListener listener;

    public LocationPresenter(FragmentActivity activity) {
        this.activity = activity;
    }

    public boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * fetchLocation reports to the listener stored here, and does nothing until this method has
     * been called.
     */
    public void requestLocationPermission(LocationListener listener) {
        this.listener = listener;
        // The grant result with code 749 is delivered to the activity's
        // onRequestPermissionsResult, not to this class.
        ActivityCompat.requestPermissions(this.activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 749);
    }


    public void fetchLocation() {
        // A new screen may get the permission answer that an earlier one asked for, with no one
        // waiting here for the location.
        if (listener == null) return;
        // Without permission the listener hears "unavailable" synchronously. With permission the
        // answer arrives later through the success or failure callback.
        if (ContextCompat.checkSelfPermission(AppApplication.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            com.google.android.gms.location.LocationServices.getFusedLocationProviderClient(activity).getLastLocation()
                    .addOnSuccessListener(new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            // The location can be null
                            if (location != null) {
                                listener.onLocationReceived(location);
                            } else {
                                listener.onLocationUnavailable();
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            listener.onLocationUnavailable();
                        }
                    });
        } else {
            listener.onLocationUnavailable();
        }
    }

    public interface LocationListener {
        void onLocationUnavailable();
        void onLocationReceived(Location location);
    }
}
