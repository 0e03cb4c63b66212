/*
 * Lets the user change a post's title and description and hands the save to EditPostPresenter,
 * which is built with the post id. showFieldError and showErrorMessage display an error next to a
 * field or as a message. onPointsChanged, reached after a saved edit, sets RESULT_OK and closes
 * the screen.
 */
package net.norderio.androidapps.ui.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;
import net.norderio.androidapps.definition.Points;
import net.norderio.androidapps.ui.presenters.EditPostPresenter;

/**
 * Activity to edit the title and description of a post, given by the extras "id", "title" and
 * "description". The post view reloads on any result (request 543).
 */
public class EditPostActivity extends BaseActivity {

    private EditPostPresenter presenter;
    private EditText titleView;
    private EditText descriptionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_post);
        rootView = findViewById(R.id.root_view);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ((TextView) toolbar.findViewById(R.id.toolbar_text)).setText(R.string.post_edit_title);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // A missing "id" extra reaches the presenter as -1.
        presenter = new EditPostPresenter(this, getIntent().getIntExtra("id", -1));
        titleView = (EditText) findViewById(R.id.edit_title);
        descriptionView = (EditText) findViewById(R.id.edit_description);
        // Set only on first creation, so a recreated screen keeps the user's edits.
        if (savedInstanceState == null) {
            titleView.setText(getIntent().getStringExtra("title"));
            descriptionView.setText(getIntent().getStringExtra("description"));
        }
        findViewById(R.id.save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are read at click time, so the saved text is whatever the user has
                // typed, including edits kept over a recreation.
                presenter.saveEdit(titleView.getText().toString(), descriptionView.getText().toString());
            }
        });

        AppApplication.trackScreen("Post/edit");
    }

    /**
     * Field names other than "title" and "description" are ignored, so such an error is not shown.
     */
    public void showFieldError(String field, String message) {
        if (field.equals("title")) {
            titleView.setError(message);
        } else if (field.equals("description")) {
            descriptionView.setError(message);
        }
    }

    public void showErrorMessage(String message) {
        showMessage(message);
    }

    /**
     * Reached after the medals of the saved edit.
     */
    @Override
    public void onPointsChanged(Points points, int giftType) {
        // The result is set before finish so that the caller receives it when the screen closes.
        setResult(RESULT_OK);
        finish();
    }
}
