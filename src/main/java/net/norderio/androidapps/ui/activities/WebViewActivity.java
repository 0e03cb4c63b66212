/*
 * Shows an HTML page chosen by a section number, asking WebViewPresenter to open that section on
 * every resume. showHtml loads markup into the layout's WebView, and setTitle writes to the custom
 * toolbar text.
 */
package net.norderio.androidapps.ui.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.widget.TextView;

import net.norderio.androidapps.R;
import net.norderio.androidapps.definition.Points;
import net.norderio.androidapps.ui.presenters.WebViewPresenter;

/**
 * Activity that displays html pages.
 */
public class WebViewActivity extends BaseActivity {

    private final WebViewPresenter presenter = new WebViewPresenter(this);

    private Toolbar toolbar;
    /**
     * Defaults to 0. It is restored from saved state in onCreate and, on each resume, replaced by
     * the intent's "section" extra when that is present, so the extra wins.
     */
    private int section;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        rootView = findViewById(R.id.root_view);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (savedInstanceState != null && savedInstanceState.containsKey("section")) {
            section = savedInstanceState.getInt("section");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
        savedState.putInt("section", section);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (getIntent() != null && getIntent().hasExtra("section")) {
            // The current section is only the fallback default here, since hasExtra has already
            // confirmed that the extra exists.
            section = getIntent().getIntExtra("section", section);
        }
        presenter.openPage(section);
    }

    //---------- UI ----------

    public void showHtml(String html) {
        WebView webView = findViewById(R.id.webview);
        // With a null base URL, relative links and resources in the HTML have nothing to resolve
        // against.
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    /**
     * Overrides Activity.setTitle so that resource titles go to the toolbar_text view rather than
     * the action bar title.
     */
    @Override
    public void setTitle(int strid) {
        ((TextView) toolbar.findViewById(R.id.toolbar_text)).setText(strid);
    }

    //---------- Points ----------

    @Override
    public void onPointsChanged(Points points, int giftType) {
        // NOP
    }
}
