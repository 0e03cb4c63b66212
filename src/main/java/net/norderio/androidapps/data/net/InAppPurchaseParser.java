/*
 * Sends purchase data as the "in_app" parameter in a POST to user/inapppurchase with the auth flag
 * set, and calls back only when the request succeeds; a failure produces no callback.
 */
package net.norderio.androidapps.data.net;

public class InAppPurchaseParser extends ApiParser {
	
	public interface InAppPurchaseCallback {
		public void onSuccess();
	}
	private InAppPurchaseCallback callback;

	public InAppPurchaseParser(InAppPurchaseCallback callback, String inAppData) {
		super("user/inapppurchase", requestType.POST, true);

		this.callback = callback;
		
		addParam("in_app", inAppData);
	}

	@Override
	protected void onPostExecute(Void param) {
		if (success) {
			callback.onSuccess();
		}
	}

}
