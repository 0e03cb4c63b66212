/*
 * Lets the user spend points on a draw through the DrawPresenter. It shows the draw's name,
 * current participations, the user's remaining points and a live countdown to the draw's end. The
 * points field can be set by typing, by a seek bar or by Min and Max buttons, and a text watcher
 * holds it within the remaining points. A CountDownTimer held in a field updates the countdown
 * every second and disables the participate button when time runs out. The timer is cancelled on
 * dismiss and when the views are destroyed.
 */
package net.norderio.androidapps.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import net.norderio.androidapps.R;
import net.norderio.androidapps.ui.presenters.DrawPresenter;
import net.norderio.androidapps.util.CrashReporter;
import net.norderio.androidapps.util.UiHelper;

import org.joda.time.DateTime;

public class ParticipateDialog extends DialogFragment {

    private CountDownTimer countDownTimer;
    /**
     * Must be set through setDraw before the dialog is created. It is not part of the arguments, so
     * a recreated instance has none and closes itself.
     */
    private DrawPresenter draw;

    public void setDraw(DrawPresenter draw) {
        this.draw = draw;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without a presenter there is nothing to show, so the fragment closes and returns the
        // base dialog only to satisfy the method's contract.
        if (draw == null) {
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }
        final View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_participate, null);

        ((TextView) dialogView.findViewById(R.id.name)).setText(draw.getDraw().getName());

        if (draw.getDrawName() != null) {
            dialogView.findViewById(R.id.info_mail).setVisibility(View.VISIBLE);
            ((TextView) dialogView.findViewById(R.id.info_mail)).setText(
                    getString(R.string.draw_info_mail, draw.getDrawName()));
        } else {
            dialogView.findViewById(R.id.info_mail).setVisibility(View.GONE);
        }

        // Three wordings: a "none" text for 0, a singular string for 1, and a formatted count for
        // more.
        if (draw.getDraw().getParticipations() == 0) {
            ((TextView) dialogView.findViewById(R.id.current_participations)).setText(
                    getString(R.string.draw_no_participations));
        } else {
            String currentParticipations = draw.getDraw().getParticipations() == 1 ?
                    getString(R.string.draw_current_participations_one) :
                    getString(R.string.draw_current_participations,
                            UiHelper.formatCount(draw.getDraw().getParticipations(), 0));

            // From API 24 on, Html.fromHtml takes a mode flag. Older releases only offer the
            // one-argument form, so both paths parse the same string as HTML.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ((TextView) dialogView.findViewById(R.id.current_participations)).setText(
                        Html.fromHtml(currentParticipations, Html.FROM_HTML_MODE_LEGACY));
            } else {
                ((TextView) dialogView.findViewById(R.id.current_participations)).setText(
                        Html.fromHtml(currentParticipations));
            }
        }

        if (draw.getRemainingPoints() == 0) {
            ((TextView) dialogView.findViewById(R.id.available_points)).setText(
                    getString(R.string.draw_no_points));
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ((TextView) dialogView.findViewById(R.id.available_points)).setText(
                        Html.fromHtml(getString(R.string.draw_available_points, UiHelper.formatCount(draw.getRemainingPoints(), 0)),
                                Html.FROM_HTML_MODE_LEGACY));
            } else {
                ((TextView) dialogView.findViewById(R.id.available_points)).setText(
                        Html.fromHtml(getString(R.string.draw_available_points, UiHelper.formatCount(draw.getRemainingPoints(), 0))));
            }
        }

        // Dismissing the Dialog directly still reaches this fragment's onDismiss, which cancels
        // the timer.
        dialogView.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        dialogView.findViewById(R.id.participate_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field sends nothing. Any value here has already passed the watcher
                // below, so it does not exceed the remaining points.
                if (!((EditText) dialogView.findViewById(R.id.points)).getText().toString().isEmpty()) {
                    draw.participate(Integer.parseInt(((EditText) dialogView.findViewById(R.id.points))
                            .getText().toString()));
                }
            }
        });

        ((SeekBar) dialogView.findViewById(R.id.seek)).setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    // Maps progress 0 to 100 onto the remaining points with integer arithmetic,
                    // never below 1. With 250 points, progress 37 gives 250*37/100 = 92, and
                    // progress 0 gives 1. fromUser is ignored, so the Min and Max buttons'
                    // setProgress calls also land here.
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        ((EditText) dialogView.findViewById(R.id.points)).setText(""
                                + Math.max(1, draw.getRemainingPoints() * progress / 100));
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                }
        );

        ((EditText) dialogView.findViewById(R.id.points)).addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // Nothing to do...
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Nothing to do...
                }

                // setText here runs the watcher again, but the new value equals the remaining
                // points, so the second pass changes nothing. With 0 points left, the seek bar's
                // minimum of 1 is clamped down to 0 here.
                @Override
                public void afterTextChanged(Editable s) {
                    // Clamp the entered points to the available ones
                    try {
                        if (!s.toString().isEmpty() &&
                                Integer.parseInt(s.toString()) > draw.getRemainingPoints())
                            ((EditText) dialogView.findViewById(R.id.points)).setText(draw.getRemainingPoints() + "");
                    } catch (Exception e) {
                        // Reached when the text does not parse as an int, for example a number
                        // past Integer.MAX_VALUE. The field then falls back to 1.
                        CrashReporter.logMessage(Log.ERROR, e.getMessage());
                        ((EditText) dialogView.findViewById(R.id.points)).setText("1");
                    }
                }
            }
        );

        // Sets the field and the bar together. The bar's change writes the same 1 again through
        // onProgressChanged.
        dialogView.findViewById(R.id.min_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((EditText) dialogView.findViewById(R.id.points)).setText("1");
                ((SeekBar) dialogView.findViewById(R.id.seek)).setProgress(0);
            }
        });

        // Progress 100 maps back to exactly the remaining points, matching the text set just
        // before.
        dialogView.findViewById(R.id.max_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((EditText) dialogView.findViewById(R.id.points)).setText(draw.getRemainingPoints() + "");
                ((SeekBar) dialogView.findViewById(R.id.seek)).setProgress(100);
            }
        });

        // onCreateDialog can run again on the same instance, and an older timer would otherwise
        // keep writing to a discarded view.
        if (countDownTimer != null) {
            // Cancel previous countDownTimer
            countDownTimer.cancel();
        }

        // The duration is the time left until the draw's end date, ticking once a second. If the
        // end has already passed, the length is zero or negative and the timer goes straight to
        // onFinish.
        countDownTimer = new CountDownTimer(draw.getDraw().getDateTo().getTime() - DateTime.now().getMillis(), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                try {
                    int seconds = (int) (millisUntilFinished / 1000);
                    int days = 0, hours = 0, minutes = 0;

                    // Splits whole seconds into days, hours, minutes and seconds. For example,
                    // 93784 s gives 1 day (86400), 2 h (7200), 3 m (180) and 4 s, shown with the
                    // singular day label as "1 day 2h 3m 4s".
                    days = seconds / 86400;
                    seconds -= days * 86400;
                    hours = seconds / 3600;
                    seconds -= hours * 3600;
                    minutes = seconds / 60;
                    seconds -= minutes * 60;

                    // Plural day label above one day, singular at exactly one, and no day part
                    // below one.
                    if (days > 1)
                        ((TextView) dialogView.findViewById(R.id.countdown)).setText(
                                days + " " + getString(R.string.generic_days) + " " + hours + "h " + minutes + "m "
                                        + seconds + "s");
                    else if (days == 1)
                        ((TextView) dialogView.findViewById(R.id.countdown)).setText(
                                days + " " + getString(R.string.generic_day) + " " + hours + "h " + minutes + "m "
                                        + seconds + "s");
                    else
                        ((TextView) dialogView.findViewById(R.id.countdown)).setText(
                                hours + "h " + minutes + "m " + seconds + "s");
                } catch (Exception e) {
                    // Errors are logged and not rethrown, so one failed update does not stop later
                    // ticks.
                    CrashReporter.logMessage(Log.ERROR, "CountDownTimer " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {
                // At the end, the countdown is hidden and the button is relabelled, greyed and
                // stripped of its click listener, so no participation can be sent after the draw
                // closes.
                dialogView.findViewById(R.id.countdown).setVisibility(View.GONE);
                ((TextView) dialogView.findViewById(R.id.participate_button)).setText(getString(R.string.draw_end));
                dialogView.findViewById(R.id.participate_button).setBackgroundResource(R.drawable.background_disabled_button);
                dialogView.findViewById(R.id.participate_button).setOnClickListener(null);
            }
        };
        countDownTimer.start();

        // Outside touches are ignored, and back goes only to the key listener set in onResume.
        setCancelable(false);

        return new AlertDialog.Builder(getActivity())
                .setView(dialogView)
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Stops the timer so it no longer updates the views of a closed dialog.
        if (countDownTimer != null) countDownTimer.cancel();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Also cancels the timer when the dialog's views go. While the screen is only stopped it
        // keeps running, so the countdown is right and the draw still ends on return.
        if (countDownTimer != null) countDownTimer.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Consumes the back key and dismisses, which cancels the timer through
                    // onDismiss. Other keys return false.
                    dismiss();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }
}
