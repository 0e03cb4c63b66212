/*
 * Sends a block request for the user with the given nick and reports the resulting block state.
 * After the base request finishes, the new_blocked integer is read from the response, and
 * onPostExecute routes to one of the two callback methods.
 */
package net.norderio.androidapps.data.net.user;

import net.norderio.androidapps.data.net.ApiParser;
import net.norderio.androidapps.util.CrashReporter;

import org.json.JSONException;

public class BlockUser extends ApiParser {
  private final BlockUserCallback callback;
  private boolean newBlocked;

  public interface BlockUserCallback {
    void onBlockChanged(boolean newBlocked);
    void onBlockError(String errorMessage);
  }

  public BlockUser(BlockUserCallback callback, String nick) {
    super("user/block", requestType.POST, true);
    this.callback = callback;
    addParam("nick", nick);
  }

  @Override
  protected Void doInBackground(Void... params) {
    super.doInBackground(params);
    if (success) {
      try {
        if (response.has("new_blocked") && !response.isNull("new_blocked")) {
          // Any nonzero value counts as blocked, so 1 gives true and 0 gives false; when the key
          // is absent or null, newBlocked keeps its default of false.
          newBlocked = response.getInt("new_blocked") != 0;
        }
      } catch (JSONException e) {
        success = false;
        CrashReporter.logException(e);
      }
    }

    return null;
  }

  @Override
  protected void onPostExecute(Void result) {
    if (success) {
      callback.onBlockChanged(newBlocked);
    } else {
      callback.onBlockError(errorMessage);
    }
  }
}
