/*
 * Detail screen for one reward passed in the activity's intent, with a redeem flow. onCreateView
 * reads the Reward parcelable and the user's mail from the intent, hands the reward to
 * RedeemRewardPresenter, fills in the name, description, points, usage and images, and wires the
 * web button. An available reward gets a confirmation dialog whose OK calls presenter.redeem; an
 * unavailable one gets a disabled-looking redeem button with no listener. The presenter answers
 * through showRedeemResult, which copies any code to the clipboard, shows a dialog, and on OK
 * shows the earned medals through the BaseActivity's medal queue.
 */
package net.norderio.androidapps.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;
import net.norderio.androidapps.definition.Points;
import net.norderio.androidapps.definition.Reward;
import net.norderio.androidapps.definition.Reward2;
import net.norderio.androidapps.ui.activities.BaseActivity;
import net.norderio.androidapps.ui.presenters.RedeemRewardPresenter;
import net.norderio.androidapps.util.ImageLoader;
import net.norderio.androidapps.util.UiHelper;

public class RedeemRewardFragment extends BaseFragment {
    /**
     * Taken from the intent extra "reward" on each onCreateView; the code below dereferences it,
     * so the extra must be present.
     */
    private Reward reward;
    private RedeemRewardPresenter presenter;
    /**
     * Used only in the confirmation text of rewards delivered by mail.
     */
    private String userMail;

    public RedeemRewardFragment() {
        // Created in the constructor so it exists before onCreateView hands it the reward.
        presenter = new RedeemRewardPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        reward = (Reward) getActivity().getIntent().getParcelableExtra("reward");
        presenter.setReward(reward);
        userMail = getActivity().getIntent().getStringExtra("userMail");
        rootView = inflater.inflate(R.layout.fragment_redeem_reward, container, false);

        ((TextView) rootView.findViewById(R.id.reward_name)).setText(reward.getName());
        ((TextView) rootView.findViewById(R.id.reward_description)).setText(reward.getLongDescription());
        ((TextView) rootView.findViewById(R.id.reward_points)).setText(UiHelper.formatCount(reward.getPoints(), 1));
        // With a positive cap, usage shows as used/max, so 2 used of 5 shows "2/5". A cap of 0 or
        // less shows only the used count, for example "2".
        if (reward.getMaxTimes() > 0)
            ((TextView) rootView.findViewById(R.id.reward_times)).setText(reward.getUsedTimes() + "/" + reward.getMaxTimes());
        else
            ((TextView) rootView.findViewById(R.id.reward_times)).setText(reward.getUsedTimes() + "");

        // Both images are loaded through ImageLoader with this fragment passed in.
        ImageLoader.loadImageInFragment(reward.getUrlLogo(), this, ((ImageView) rootView.findViewById(R.id.reward_logo)));
        ImageLoader.loadImageInFragment(reward.getUrlImage(), this, ((ImageView) rootView.findViewById(R.id.reward_image)));

        rootView.findViewById(R.id.web_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.openWebsite();
            }
        });

        // Only an available reward gets a click listener on the redeem button; otherwise taps do
        // nothing and the button is only restyled.
        if (reward.isAvailable()) {
            ((TextView) rootView.findViewById(R.id.reward_status)).setText(R.string.rewards_available);
            ((ImageView) rootView.findViewById(R.id.reward_status_icon)).setImageResource(R.drawable.icon_yes);
            rootView.findViewById(R.id.redeem_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setCancelable(false) means the dialog closes only through OK or Cancel, and
                    // Cancel's empty handler just dismisses it. For rewards sent by mail, the
                    // message names userMail.
                    new AlertDialog.Builder(rootView.getContext())
                            .setMessage(reward.isByMail() ? getString(R.string.rewards_confirmation_mail, userMail) : getString(R.string.rewards_confirmation))
                            .setCancelable(false)
                            .setPositiveButton(R.string.generic_ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    presenter.redeem();
                                }
                            })
                            .setNegativeButton(R.string.generic_cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            })
                            .show();
                }
            });
        } else {
            if (reward.getUsedTimes() == reward.getMaxTimes()) {
                ((TextView) rootView.findViewById(R.id.reward_status)).setText(R.string.rewards_not_available);
                ((ImageView) rootView.findViewById(R.id.reward_status_icon)).setImageResource(R.drawable.icon_no);
            } else {
                ((TextView) rootView.findViewById(R.id.reward_status)).setText(R.string.rewards_not_available);
                ((ImageView) rootView.findViewById(R.id.reward_status_icon)).setImageResource(R.drawable.icon_no);
            }
            // The disabled look is a gray button background, with the text and icon both tinted
            // colorDarkDisabled.
            rootView.findViewById(R.id.redeem_button).setBackgroundResource(R.drawable.background_disabled_button);
            ((TextView) rootView.findViewById(R.id.redeem_button_text)).setTextColor(ContextCompat.getColor(rootView.getContext(), R.color.colorDarkDisabled));
            ((ImageView) rootView.findViewById(R.id.redeem_button_icon)).setColorFilter(ContextCompat.getColor(rootView.getContext(), R.color.colorDarkDisabled));
        }
        // Screen tracking key built from the reward id, so id 42 is tracked as "Rewards/42".
        AppApplication.trackScreen("Rewards/" + reward.getId());
        return rootView;
    }

    public void showRedeemResult(final String code, final String message, final ArrayList<Reward2> rewards, final Points points) {
        // TextUtils.isEmpty treats null and "" alike. With a code, the code is copied to the
        // clipboard under a label naming the reward, and the dialog shows the message and the code
        // as HTML.
        if (!TextUtils.isEmpty(code)) {
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Activity.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(getString(R.string.rewards_discount_label, reward.getName()), code);
            clipboard.setPrimaryClip(clip);
            new AlertDialog.Builder(rootView.getContext())
                    .setMessage(Html.fromHtml(getString(R.string.rewards_redeem_code, message, code)))
                    .setCancelable(false)
                    .setPositiveButton(R.string.rewards_go_to_web, new DialogInterface.OnClickListener() {
                        // Medals are shown only when OK is tapped, and then the reward's website
                        // opens.
                        public void onClick(DialogInterface dialog, int id) {
                            ((BaseActivity) getActivity()).getMedalQueue().showMedals(rewards, points);
                            presenter.openWebsite();
                        }
                    })
                    .show();
        } else {
            // Without a code, only the message is shown, and OK just shows the medals.
            new AlertDialog.Builder(rootView.getContext())
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.generic_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ((BaseActivity) getActivity()).getMedalQueue().showMedals(rewards, points);
                        }
                    })
                    .show();
        }
    }
}
