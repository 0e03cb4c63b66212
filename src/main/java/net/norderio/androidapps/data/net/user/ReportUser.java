/*
 * Reports the user with the given nick under a numeric reason code and tells the caller only
 * whether the request succeeded. No response body is parsed; the base request's success flag and
 * error message decide which callback runs.
 */
package net.norderio.androidapps.data.net.user;

import net.norderio.androidapps.data.net.ApiParser;

public class ReportUser extends ApiParser {
  private final ReportUserCallback callback;

  public interface ReportUserCallback {
    void onReported();
    void onReportError(String errorMsg);
  }

  public ReportUser(ReportUserCallback callback, String nick, int reason) {
    super("user/report", requestType.POST, true);
    this.callback = callback;
    addParam("nick", nick);
    addIntParam("reason", reason);
  }

  @Override
  protected void onPostExecute(Void result) {
    if (success) {
      callback.onReported();
    } else {
      callback.onReportError(errorMessage);
    }
  }
}
