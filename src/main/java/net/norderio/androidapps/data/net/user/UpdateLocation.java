/*
 * Sends the device's coordinates to the server and reports only success or failure, without
 * parsing a response body.
 */
package net.norderio.androidapps.data.net.user;

import android.location.Location;

import net.norderio.androidapps.data.net.ApiParser;

public class UpdateLocation extends ApiParser {
  private UpdateLocationCallback callback;

  public interface UpdateLocationCallback {
    void onLocationUpdated();
    void onLocationUpdateFailed();
  }

  public UpdateLocation(UpdateLocationCallback callback, Location location) {
    super("/user/updatelocation", requestType.POST, true);
    this.callback = callback;
    // Coordinates are joined as latitude,longitude in default double formatting, so 52.5 and 13.4
    // become 52.5,13.4.
    addParam("location", location.getLatitude() + "," + location.getLongitude());
  }

  @Override
  protected void onPostExecute(Void result) {
    if (success) {
      callback.onLocationUpdated();
    } else {
      callback.onLocationUpdateFailed();
    }
  }
}
