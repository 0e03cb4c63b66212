/*
 * Saves profile edits, either experience and topics or an arbitrary map of parameters, and reports
 * success or an error tied to a field. On failure the response's field entry is captured so the
 * caller can tell which input was rejected.
 */
package net.norderio.androidapps.data.net.user;

import android.support.v4.util.SimpleArrayMap;

import net.norderio.androidapps.data.net.ApiParser;
import net.norderio.androidapps.util.CrashReporter;

import org.json.JSONException;

public class EditUser extends ApiParser {
  private EditUserCallback callback;
  private String fieldValue = "";

  public interface EditUserCallback {
    void onSaved();
    void onSaveError(String errorMsg, String fieldValue);
  }

  public EditUser(final EditUserCallback callback, int experience, String topics) {
    super("user/edit", requestType.POST, true);
    this.callback = callback;
    addIntParam("experience", experience);
    addParam("topics", topics);
  }

  public EditUser(final EditUserCallback callback, SimpleArrayMap<String, String> params) {
    super("user/edit/", requestType.POST, true);
    this.callback = callback;
    addParams(params);
  }

  @Override
  protected Void doInBackground(Void... params) {
    super.doInBackground(params);
    // Only failed responses are examined; the null check covers a failure with no parsed body, and
    // a parse error here just leaves fieldValue empty.
    if (!success && response != null && response.has("field") && !response.isNull("field")) {
      try {
        fieldValue = response.getString("field");
      } catch (JSONException e) {
        CrashReporter.logException(e);
      }
    }

    return null;
  }

  @Override
  protected void onPostExecute(Void result) {
    if (success) {
      callback.onSaved();
    } else if (responseCode == 404) {
      callback.onSaveError("Invalid token", "");
    } else {
      callback.onSaveError(errorMessage, fieldValue);
    }
  }
}
