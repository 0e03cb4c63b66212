/*
 * Runs a small feedback flow: the user rates the app, a rating below 5 is followed by a free-text
 * message, and a rating of exactly 5 leads to an offer to open the Play Store. A persistent flag,
 * read and written through FeedbackHelper, picks the first screen. When the flag is set, the
 * rating step is skipped and the store prompt shows at once. As the dialog moves between steps it
 * rewires the same Send button. The field rating is shared by the rating listener, the Send
 * handlers and the back-key handler.
 */
package net.norderio.androidapps.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import net.norderio.androidapps.R;
import net.norderio.androidapps.data.net.FeedbackParser;
import net.norderio.androidapps.ui.custom_views.CustomEditText;
import net.norderio.androidapps.util.FeedbackHelper;

public class FeedbackDialog extends DialogFragment {

    /**
     * Whole-star rating, -1 until the rating bar first changes. The back-key handler only reacts
     * to 5, so -1 leaves the flag as it is.
     */
    private int rating = -1;

    /**
     * Makes the window background transparent so that only the layout's own background shows. The
     * content itself comes from onCreateDialog.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final View root = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_feedback, null);

        // Flag clear: start at the rating step. Flag set: the else branch below jumps straight to
        // the store prompt.
        if (!FeedbackHelper.isRememberPlayStoreReview()) {
            ((TextView) root.findViewById(R.id.title))
                    .setText(getString(R.string.feedback_title, getString(R.string.app_name)));

            ((RatingBar) root.findViewById(R.id.rating)).setOnRatingBarChangeListener(
                    new RatingBar.OnRatingBarChangeListener() {

                        @Override
                        public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                            // The qualified name is needed because the parameter shadows the
                            // field. The cast truncates, so a half star such as 4.5 becomes 4 and
                            // never counts as a top rating.
                            FeedbackDialog.this.rating = (int)rating;
                            root.findViewById(R.id.buttons_layout).setVisibility(View.VISIBLE);
                        }
                    });

            root.findViewById(R.id.buttonSend).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The rating is reported once. Both branches below give Send a new listener,
                    // so a second tap runs the next step instead of submitting again.
                    FeedbackHelper.submitFeedback(rating);
                    root.findViewById(R.id.rating).setVisibility(View.GONE);
                    root.findViewById(R.id.buttonClose).setVisibility(View.VISIBLE);

                    // Only an exact 5 goes to the store prompt. Otherwise 3 or 4 gets the liking
                    // title and anything lower gets the not-liking title, and both open the text
                    // box.
                    if (rating == 5) {

                        ((TextView) root.findViewById(R.id.title)).setText(R.string.feedback_goto_review);

                        root.findViewById(R.id.buttonLater).setVisibility(View.VISIBLE);

                        ((TextView) root.findViewById(R.id.buttonSend)).setText(R.string.generic_go);
                        ((TextView) root.findViewById(R.id.buttonClose)).setText(R.string.generic_no);

                        root.findViewById(R.id.buttonSend).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                FeedbackHelper.openPlayStore();
                                FeedbackHelper.setRememberPlayStoreReview(false);
                                FeedbackDialog.this.dismiss();
                            }
                        });

                    } else {
                        ((TextView) root.findViewById(R.id.title))
                                .setText(rating >= 3 ? R.string.feedback_liking : R.string.feedback_not_liking);
                        root.findViewById(R.id.content).setVisibility(View.VISIBLE);
                        ((TextView) root.findViewById(R.id.buttonSend)).setText(R.string.generic_ok);

                        root.findViewById(R.id.buttonSend).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Text that is only whitespace counts as empty and is not sent.
                                // The dialog closes either way.
                                String content = ((CustomEditText) root.findViewById(R.id.content)).getText().trim();
                                if (!content.isEmpty()) {
                                    new FeedbackParser(content).execute();
                                }

                                FeedbackDialog.this.dismiss();
                            }
                        });
                    }
                }
            });
        } else {
            ((TextView) root.findViewById(R.id.title)).setText(R.string.feedback_goto_review);

            // The store prompt reuses the rating layout: the bar is hidden and all buttons are
            // shown at once, since no rating step runs on this path.
            root.findViewById(R.id.rating).setVisibility(View.GONE);
            root.findViewById(R.id.buttons_layout).setVisibility(View.VISIBLE);
            root.findViewById(R.id.buttonClose).setVisibility(View.VISIBLE);
            root.findViewById(R.id.buttonLater).setVisibility(View.VISIBLE);

            ((TextView) root.findViewById(R.id.buttonSend)).setText(R.string.generic_go);
            ((TextView) root.findViewById(R.id.buttonClose)).setText(R.string.generic_no);

            root.findViewById(R.id.buttonSend).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FeedbackHelper.openPlayStore();
                    FeedbackHelper.setRememberPlayStoreReview(false);
                    FeedbackDialog.this.dismiss();
                }
            });
        }

        // Close clears the flag, so the next opening starts at the rating step again.
        root.findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackHelper.setRememberPlayStoreReview(false);
                FeedbackDialog.this.dismiss();
            }
        });

        // Later sets the flag, so the next opening skips the rating and shows the store prompt
        // directly.
        root.findViewById(R.id.buttonLater).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackHelper.setRememberPlayStoreReview(true);
                FeedbackDialog.this.dismiss();
            }
        });

        // Outside touches do nothing, and the back key is handled only by the listener installed
        // in onResume.
        setCancelable(false);

        return new AlertDialog.Builder(getActivity())
                .setView(root)
                .create();
    }

    @Override
    public void onResume() {
        super.onResume();
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    // Backing out after a 5 counts as Later. Any other rating, or none, leaves the
                    // flag unchanged.
                    if (rating == 5) {
                        FeedbackHelper.setRememberPlayStoreReview(true);
                    }

                    dismiss();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }
}
