/*
 * Loads one of three text pages in the background with LegacyTextParser and shows the HTML in
 * WebViewActivity. openPage shows a loading dialog, starts the request, records a screen view and
 * sets the title. onSuccess dismisses the dialog and renders the HTML, and onFailure shows the
 * message in a dialog.
 */
package net.norderio.androidapps.ui.presenters;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;
import net.norderio.androidapps.data.net.LegacyTextParser;
import net.norderio.androidapps.ui.activities.WebViewActivity;
import net.norderio.androidapps.util.UiHelper;

public class WebViewPresenter implements LegacyTextParser.LegacyTextCallback {

	private final WebViewActivity activity;

	public WebViewPresenter(WebViewActivity activity) {
		this.activity = activity;
	}

	public void openPage(int page) {
		UiHelper.showLoadingDialog(activity, R.string.generic_loading);
		// Page 0 is terms, 1 is privacy and 2 is about; any other value starts no request and
		// leaves the title unchanged.
		switch (page) {
			case 0:
				new LegacyTextParser(this, "terms").execute();
				AppApplication.trackScreen("Terms");
				activity.setTitle(R.string.generic_legal_conditions);
				break;
			case 1:
				new LegacyTextParser(this, "privacy").execute();
				AppApplication.trackScreen("Privacy");
				activity.setTitle(R.string.generic_privacy);
				break;
			case 2:
				new LegacyTextParser(this, "about").execute();
				AppApplication.trackScreen("About us");
				activity.setTitle(R.string.more_about_us);
				break;
		}
	}

	@Override
	public void onSuccess(String html) {
		UiHelper.dismissProgressDialog();
		activity.showHtml(html);
	}

	@Override
	public void onFailure(String message) {
		activity.showDialog(message, true);
	}
}
