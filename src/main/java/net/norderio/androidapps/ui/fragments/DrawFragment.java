/*
 * Shows the current draw contest with its image, participation count, a live countdown and a
 * participation button, plus lists of upcoming and past contests. Each resume calls
 * presenter.refresh. The results are rendered by showDraw or showNoDraw, and both rebuild the
 * contest lists through populateDrawLists. A participation dialog is opened from the button and
 * closed when winners arrive or when a message is shown. onStop cancels the presenter task and the
 * countdown timer.
 */
package net.norderio.androidapps.ui.fragments;

import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import net.norderio.androidapps.R;
import net.norderio.androidapps.data.UserDataSource;
import net.norderio.androidapps.definition.Contest;
import net.norderio.androidapps.definition.Points;
import net.norderio.androidapps.definition.Reward2;
import net.norderio.androidapps.ui.activities.BaseActivity;
import net.norderio.androidapps.ui.dialogs.ParticipateDialog;
import net.norderio.androidapps.ui.presenters.DrawPresenter;
import net.norderio.androidapps.util.CrashReporter;
import net.norderio.androidapps.util.ImageLoader;
import net.norderio.androidapps.util.UiHelper;

import org.joda.time.DateTime;

public class DrawFragment extends BaseFragment {

    private final DrawPresenter presenter;
    /**
     * Set only when a logged-in user with points taps the button. It is closed by onWinnersDrawn
     * or showMessage.
     */
    private ParticipateDialog participateDialog;
    /**
     * Replaced on every showDraw, and the old timer is cancelled first, so only one timer updates
     * the countdown.
     */
    private CountDownTimer countdownTimer;

    public DrawFragment() {
        presenter = new DrawPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_draw, container, false);
        return rootView;
    }

    /**
     * Refreshes on every resume, so the draw is reloaded each time the fragment returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        presenter.refresh();
    }

    /**
     * The timer is cancelled here so it stops writing into the views while the fragment is not
     * visible.
     */
    @Override
    public void onStop() {
        presenter.cancelTask();
        if (countdownTimer != null) countdownTimer.cancel();
        super.onStop();
    }

    public void showDraw(final Contest contest, ArrayList<Contest> nextContest, ArrayList<Contest> lastContests) {
        ((TextView) rootView.findViewById(R.id.name)).setText(contest.getName());
        ((TextView) rootView.findViewById(R.id.description)).setText(contest.getDescription());

        ImageLoader.loadImageInFragment(contest.getImage(), this, (ImageView) rootView.findViewById(R.id.image));

        // Logged-out users get a button that opens the login dialog instead of the participation
        // dialog.
        if (!UserDataSource.isLoggedIn()) {
            rootView.findViewById(R.id.participate_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UiHelper.showLoginDialog((BaseActivity) getActivity());
                }
            });
        } else {
            // Points are read once at bind time. With zero points, the button shows the no-points
            // text and disabled background and gets no listener.
            int remainingPoints = presenter.getRemainingPoints();
            if (remainingPoints == 0) {
                ((TextView) rootView.findViewById(R.id.participate_button)).setText(getString(R.string.draw_no_points));
                rootView.findViewById(R.id.participate_button).setBackgroundResource(R.drawable.background_disabled_button);
            } else {
                rootView.findViewById(R.id.participate_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Points are checked again at tap time, since they may have changed after
                        // binding.
                        if (presenter.getRemainingPoints() > 0) {
                            participateDialog = new ParticipateDialog();
                            participateDialog.setDraw(presenter);
                            participateDialog.show(getActivity().getSupportFragmentManager(), "participate");
                        }
                    }
                });
            }
        }

        // Zero participations shows a fixed text and one shows the singular string. Any other
        // count is formatted into the plural string, which is parsed as HTML.
        if (contest.getParticipations() == 0) {
            ((TextView) rootView.findViewById(R.id.current_participations)).setText(getString(R.string.draw_no_participations));
        } else {
            String participationsString;
            if (contest.getParticipations() == 1) {
                participationsString = getString(R.string.draw_current_participations_one);
            } else {
                participationsString = getString(R.string.draw_current_participations, UiHelper.formatCount(contest.getParticipations(), 0));
            }
            // API 24 and up uses the flagged fromHtml overload. Older versions use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= 24) {
                ((TextView) rootView.findViewById(R.id.current_participations)).setText(Html.fromHtml(participationsString, Html.FROM_HTML_MODE_LEGACY));
            } else {
                ((TextView) rootView.findViewById(R.id.current_participations)).setText(Html.fromHtml(participationsString));
            }
        }

        if (countdownTimer != null) countdownTimer.cancel();
        // The timer runs from now until the contest's end time and ticks once per second.
        countdownTimer = new CountDownTimer(contest.getDateTo().getTime() - DateTime.now().getMillis(), 1000) {
            public void onTick(long millisUntilFinished) {
                try {
                    long secondsLeft = millisUntilFinished / 1000L;
                    // The remaining time is split into days, hours, minutes and seconds. For
                    // example, 90061000 ms is 90061 s, which gives 1 day, then 3661 s gives 1 h,
                    // then 61 s gives 1 m and 1 s, shown as "1 day 1h 1m 1s".
                    int days = (int) secondsLeft / 86400;
                    secondsLeft -= days * 86400L;
                    int hours = (int) secondsLeft / 3600;
                    secondsLeft -= hours * 3600;
                    int minutes = (int) secondsLeft / 60;
                    secondsLeft -= minutes * 60;

                    // More than one day uses the plural word, exactly one uses the singular, and
                    // zero days leaves the day part out.
                    if (days > 1) {
                        ((TextView) rootView.findViewById(R.id.countdown)).setText(days + " " + getString(R.string.generic_days) + " " + hours + "h " + minutes + "m " + secondsLeft + "s");
                    } else if (days == 1) {
                        ((TextView) rootView.findViewById(R.id.countdown)).setText(days + " " + getString(R.string.generic_day) + " " + hours + "h " + minutes + "m " + secondsLeft + "s");
                    } else {
                        ((TextView) rootView.findViewById(R.id.countdown)).setText(hours + "h " + minutes + "m " + secondsLeft + "s");
                    }

                } catch (Exception e) {
                    // Errors during a tick are logged instead of thrown, so a single bad tick does
                    // not stop the timer.
                    CrashReporter.logMessage(Log.ERROR, "CountDownTimer " + e.getMessage());
                }
            }

            // When time runs out, the end text replaces the countdown and the participate button
            // is removed.
            public void onFinish() {
                ((TextView) rootView.findViewById(R.id.countdown)).setText(getString(R.string.draw_end));
                rootView.findViewById(R.id.participate_button).setVisibility(View.GONE);
            }
        };
        countdownTimer.start();

        populateDrawLists(nextContest, lastContests);
    }

    /**
     * Both containers are cleared first because every refresh calls this again. An empty list
     * hides its label and container, and both lists must be non-null.
     */
    private void populateDrawLists(ArrayList<Contest> nextContest, ArrayList<Contest> lastContests) {
        ((LinearLayout) rootView.findViewById(R.id.next_layout)).removeAllViews();
        ((LinearLayout) rootView.findViewById(R.id.prev_layout)).removeAllViews();

        if (nextContest.isEmpty()) {
            rootView.findViewById(R.id.next_label).setVisibility(View.GONE);
            rootView.findViewById(R.id.next_layout).setVisibility(View.GONE);
        } else {
            for (Contest next : nextContest) {
                View contestView = LayoutInflater.from(getContext()).inflate(R.layout.partial_draw, (LinearLayout) rootView.findViewById(R.id.next_layout), false);
                ((TextView) contestView.findViewById(R.id.name)).setText(next.getName());
                // Dates use a day/month/year pattern and are shown as "start to end" with the
                // localized joining word.
                SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
                ((TextView) contestView.findViewById(R.id.date)).setText(format.format(next.getDateFrom()) + " " + getString(R.string.draw_to) + " " + format.format(next.getDateTo()));
                ImageLoader.loadImageInFragmentWithView(next.getImage(), this, (ImageView) contestView.findViewById(R.id.image), contestView.findViewById(R.id.loading));
                ((LinearLayout) rootView.findViewById(R.id.next_layout)).addView(contestView);
            }
        }

        if (lastContests.isEmpty()) {
            rootView.findViewById(R.id.prev_label).setVisibility(View.GONE);
            rootView.findViewById(R.id.prev_layout).setVisibility(View.GONE);
        } else {
            for (Contest contest : lastContests) {
                View drawView = LayoutInflater.from(getContext()).inflate(R.layout.partial_draw, (LinearLayout) rootView.findViewById(R.id.prev_layout), false);
                ((TextView) drawView.findViewById(R.id.name)).setText(contest.getName());
                SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
                ((TextView) drawView.findViewById(R.id.date)).setText(format.format(contest.getDateFrom()) + " " + getString(R.string.draw_to) + " " + format.format(contest.getDateTo()));
                ImageLoader.loadImageInFragmentWithView(contest.getImage(), this, (ImageView) drawView.findViewById(R.id.image), drawView.findViewById(R.id.loading));

                // The winner line appears only for past contests. A null winner shows the
                // in-process text, otherwise the name is placed in an HTML-parsed string.
                drawView.findViewById(R.id.winner).setVisibility(View.VISIBLE);
                if (contest.getWinner() != null) {
                    String winnerString = getString(R.string.draw_winner, contest.getWinner());
                    if (Build.VERSION.SDK_INT >= 24) {
                        ((TextView) drawView.findViewById(R.id.winner)).setText(Html.fromHtml(winnerString, Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        ((TextView) drawView.findViewById(R.id.winner)).setText(Html.fromHtml(winnerString));
                    }
                } else {
                    ((TextView) drawView.findViewById(R.id.winner)).setText(getString(R.string.draw_in_process));
                }

                ((LinearLayout) rootView.findViewById(R.id.prev_layout)).addView(drawView);
            }
        }
    }

    public void onWinnersDrawn(ArrayList<Reward2> winners, Points points) {
        // Returns early if the activity is gone or finishing. Otherwise it closes the dialog,
        // restarts the presenter, and has the host activity's medal queue show the rewards and
        // points.
        if (getActivity() == null || getActivity().isFinishing()) return;
        participateDialog.dismissAllowingStateLoss();
        presenter.start();
        ((BaseActivity) getActivity()).getMedalQueue().showMedals(winners, points);
    }

    public void hideLoading() {
        rootView.findViewById(R.id.loading_layout).setVisibility(View.GONE);
    }

    /**
     * Closes a visible participation dialog so the message is not hidden behind it.
     */
    @Override
    public void showMessage(String message) {
        if (participateDialog != null && participateDialog.isVisible()) {
            participateDialog.dismiss();
        }
        super.showMessage(message);
    }

    /**
     * The text views become INVISIBLE and keep their space, while the image and button become
     * GONE. The description is reused as a centered no-draw message at size 18, and the contest
     * lists are still filled.
     */
    public void showNoDraw(ArrayList<Contest> nextContest, ArrayList<Contest> lastContests) {
        rootView.findViewById(R.id.title).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.name).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.countdown).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.current_participations).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.image).setVisibility(View.GONE);
        rootView.findViewById(R.id.participate_button).setVisibility(View.GONE);

        ((TextView) rootView.findViewById(R.id.description)).setText(getString(R.string.draw_no_current));
        ((TextView) rootView.findViewById(R.id.description)).setTextSize(18);
        ((TextView) rootView.findViewById(R.id.description)).setGravity(Gravity.CENTER);

        populateDrawLists(nextContest, lastContests);
    }
}
