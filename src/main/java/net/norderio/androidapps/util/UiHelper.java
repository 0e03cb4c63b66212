/*
 * Static helpers for an Android app's UI: a single shared progress dialog, a login dialog fragment
 * toggled by tag, server date parsing with relative-time and count formatting, a points snackbar,
 * tappable mentions, hashtags and links in a TextView, and a contact email intent. The progress
 * dialog lives in one static field, so each show call dismisses the previous dialog before
 * building its own, and dismissProgressDialog clears it. The link helper wires a text watcher, a
 * touch listener and a long-click listener onto one TextView, and the last two share state through
 * the view's tag.
 */
package net.norderio.androidapps.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.LocaleHelper;
import net.norderio.androidapps.R;
import net.norderio.androidapps.data.UserDataSource;
import net.norderio.androidapps.definition.Points;
import net.norderio.androidapps.ui.activities.BaseActivity;
import net.norderio.androidapps.ui.dialogs.LoginDialogFragment;

/**
 * All members are static and the class keeps no per-instance state.
 */
public class UiHelper {

	/**
	 * One dialog for the whole app; it holds the activity it was built with until
	 * dismissProgressDialog sets it back to null.
	 */
	private static ProgressDialog progressDialog;

	public static void showLoadingDialog(Activity context, int stringResId) {
		if (context == null || context.isFinishing())
			return;
		// isDestroyed only exists from API 17, so older devices rely on the isFinishing check
		// alone.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			if (context.isDestroyed())
				return;
		}
		// Dismissing first keeps an earlier dialog from staying on screen after its reference is
		// overwritten.
		if (progressDialog != null)
			dismissProgressDialog();

		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle("");
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		// A resource id of 0 selects the generic loading text, resolved through the application
		// context rather than the activity.
		progressDialog.setMessage(AppApplication.getContext().getString((stringResId == 0) ? R.string.generic_loading : stringResId));
		progressDialog.show();
	}

	/**
	 * Unlike showLoadingDialog, only a null activity is rejected here, not a finishing or
	 * destroyed one.
	 */
	public static void showProgressDialog(Activity context, int stringResId) {
		if (context == null)
			return;
		if (progressDialog != null)
			dismissProgressDialog();

		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle("");
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(AppApplication.getContext().getString((stringResId == 0) ? R.string.generic_loading : stringResId));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// With a max of 100, callers pass percentages, so updateProgress(45) fills 45 of 100.
		progressDialog.setMax(100);
		progressDialog.setProgress(0);
		progressDialog.show();
	}

	/**
	 * Does nothing when no dialog is held, for example after dismissProgressDialog.
	 */
	public static void updateProgress(int progress) {
		if (progressDialog != null) {
			progressDialog.setProgress(progress);
		}
	}

	/**
	 * Opens a link in whatever app handles it as it is. Nothing happens when no installed app can
	 * open it.
	 */
	public static void openLink(Context context, String url) {
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			// No installed app can open this link.
		}
	}

	public static void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				// An IllegalArgumentException from dismiss is logged and not rethrown.
				progressDialog.dismiss();
			} catch (IllegalArgumentException e) {
				CrashReporter.logMessage(Log.ERROR, e.getMessage());
			}
		}
		// Cleared even when the dialog was not showing, so the field never keeps a hidden dialog
		// or its activity.
		progressDialog = null;
	}

	public static void showLoginDialog(BaseActivity activity) {
		if (activity.isFinishing()) return;
		LoginDialogFragment loginDialog = new LoginDialogFragment();
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		// The fixed tag "login_dialog" is shared with hideLoginDialog, and removing the old
		// instance in the same transaction keeps at most one login dialog attached.
		Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("login_dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		// commitAllowingStateLoss lets the commit go ahead after the activity has saved its state
		// instead of throwing.
		ft.add(loginDialog, "login_dialog").commitAllowingStateLoss();
	}

	public static void hideLoginDialog(BaseActivity activity) {
		Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("login_dialog");
		if (prev != null) {
			FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
			ft.remove(prev);
			ft.commitAllowingStateLoss();
		}
	}

	public static Date parseServerDate(String dateString) {
		// Server timestamps are read as "yyyy-MM-dd HH:mm:ss" in Europe/Madrid time, with a fresh
		// formatter for each call.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		dateFormat.setTimeZone(TimeZone.getTimeZone("Europe/Madrid"));
		try {
			return dateFormat.parse(dateString);
		} catch (ParseException e) {
			CrashReporter.logMessage(Log.ERROR, "Error parsing date from server");
			CrashReporter.logException(e);
			// On a parse error the current time is returned, so callers never get null and the
			// item reads as just now.
			return new Date();
		}
	}

	/**
	 * Picks the largest whole unit: 90 minutes gives hours = 1 and the singular hour string, 45
	 * seconds gives seconds_ago with 45, and 20 seconds gives right now. A future date makes diff
	 * negative, so every unit is at most 0 and the result is right now.
	 */
	public static String timeAgo(Date date) {
		Date now = new Date();
		long diff = now.getTime() - date.getTime();
		// Only more than 30 whole days switches to an absolute dd-MM-yyyy date, so exactly 30 days
		// still gives days_ago with 30.
		if (TimeUnit.MILLISECONDS.toDays(diff) > 30) {
			return new SimpleDateFormat("dd-MM-yyyy").format(date);
		}
		int days = (int) TimeUnit.MILLISECONDS.toDays(diff);
		if (days == 1)
			return AppApplication.getContext().getString(R.string.day_ago);
		else if (days > 0)
			return AppApplication.getContext().getString(R.string.days_ago, days);
		int hours = (int) TimeUnit.MILLISECONDS.toHours(diff);
		if (hours == 1)
			return AppApplication.getContext().getString(R.string.hour_ago);
		else if (hours > 0)
			return AppApplication.getContext().getString(R.string.hours_ago, hours);
		int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(diff);
		if (minutes == 1)
			return AppApplication.getContext().getString(R.string.minute_ago);
		else if (minutes > 0)
			return AppApplication.getContext().getString(R.string.minutes_ago, minutes);
		int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(diff);
		if (seconds > 30)
			return AppApplication.getInstance().getResources().getString(R.string.seconds_ago, seconds);
		else
			return AppApplication.getInstance().getResources().getString(R.string.generic_right_now);
	}

	public static String formatShortDate(Date date) {
		// Day and month only, in the device's default time zone.
		return new SimpleDateFormat("dd/MM").format(date);
	}

	// mode 0: full localized number, 1: truncated with k/m suffix, 2: two decimals with k/m suffix
	public static String formatCount(int count, int mode) {
		if (mode == 0)
			return NumberFormat.getNumberInstance().format(count);
		else if (mode == 1) {
			// Integer division truncates: 1999999 gives "1m" and 1500 gives "1k". Negative counts
			// fall through to plain Integer.toString.
			if (count >= 1000000)
				return count / 1000000 + "m";
			else if (count >= 1000)
				return count / 1000 + "k";
			else
				return Integer.toString(count);
		} else if (mode == 2) {
			// Two decimals in the app's current locale: 1500 gives "1.50k", or "1,50k" where the
			// comma is the decimal separator.
			if (count >= 1000000)
				return String.format(LocaleHelper.getCurrentLocale(AppApplication.getContext()), "%.2fm", count / 1000000.0);
			else if (count >= 1000)
				return String.format(LocaleHelper.getCurrentLocale(AppApplication.getContext()), "%.2fk", count / 1000.0);
			else
				return Integer.toString(count);
		}
		// Any mode other than 0, 1 or 2 yields an empty string.
		return "";
	}

	public static void showPointsSnackbar(Points points, BaseActivity context) {
		if (points == null)
			return;

		// No snackbar is shown unless the "points" feature flag is on.
		if (!AppApplication.isFeatureEnabled("points")) {
			return;
		}

		Snackbar snackbar = Snackbar.make(context.getRootView(), "", Snackbar.LENGTH_LONG);
		Snackbar.SnackbarLayout snackbarView = (Snackbar.SnackbarLayout) snackbar.getView();
		TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
		// The default text is made INVISIBLE rather than removed, and the custom layout is
		// inserted at index 0 ahead of it.
		textView.setVisibility(View.INVISIBLE);

		View snackbarExtra = context.getLayoutInflater().inflate(R.layout.checkin_points_snackbar, null);

		ImageView cpIcon = (ImageView) snackbarExtra.findViewById(R.id.checkpoint_snackbar_image);
		cpIcon.setImageResource(R.drawable.icon_points);
		TextView cpTitle = (TextView) snackbarExtra.findViewById(R.id.checkpoint_snackbar_title);
		cpTitle.setText(context.getString(R.string.generic_fmt_title_points, points.getPoints()));
		TextView cpText = (TextView) snackbarExtra.findViewById(R.id.checkpoint_snackbar_text);
		cpText.setText(points.getDescription());

		snackbarView.addView(snackbarExtra, 0);
		snackbar.show();
	}

	public static void makeLinksClickable(final TextView textView, final LinkListener listener) {
		makeLinksClickableWithColor(textView, listener, R.color.clickableText);
	}

	public static void makeLinksClickableWithColor(final TextView textView, final LinkListener listener, int colorId) {
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		textView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				Linkify.addLinks(s, Pattern.compile("@([A-Za-z0-9-_]+)"), null, null, null);
				Linkify.addLinks(s, Pattern.compile("#([\\p{L}0-9-_]+)"), null, null, null);
				Linkify.addLinks(s, Pattern.compile("http://\\S+\\.\\S+"), null, null, null);
				Linkify.addLinks(s, Pattern.compile("https://\\S+\\.\\S+"), null, null, null);
				Linkify.addLinks(s, Pattern.compile("www\\.\\S+\\.\\S+"), "https://", null, null);
			}
		});
		textView.setLinkTextColor(ContextCompat.getColor(textView.getContext(), colorId));
		// Clearing the movement method leaves link taps to the touch listener below instead of
		// LinkMovementMethod.
		textView.setMovementMethod(null);
		textView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View widget, MotionEvent event) {
				TextView textView = (TextView) widget;
				if (textView.getText() instanceof Spanned) {
					Spannable buffer = (Spannable) textView.getText();
					int action = event.getAction();
					if (action == MotionEvent.ACTION_UP ||
							action == MotionEvent.ACTION_DOWN) {
						// Converts the touch point into layout coordinates: touching x = 50 with
						// 16 px of left padding and no scroll gives x = 34.
						int x = (int) event.getX();
						int y = (int) event.getY();
						x -= textView.getTotalPaddingLeft();
						y -= textView.getTotalPaddingTop();
						x += textView.getScrollX();
						y += textView.getScrollY();
						Layout layout = textView.getLayout();
						int line = layout.getLineForVertical(y);
						int off = layout.getOffsetForHorizontal(line, x);
						// Only spans covering the touched character count, and if several overlap,
						// the first one returned is used.
						URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);
						if (link.length != 0) {

							if (action == MotionEvent.ACTION_UP) {
								// a tag set by the long click handler swallows the release that follows it
								if (textView.getTag() == null) {
									// A mention is passed without its '@' ("@anna" becomes
									// "anna"), while hashtags keep their '#' and other links pass
									// unchanged.
									if (link[0].getURL().startsWith("@"))
										listener.onMentionClick(link[0].getURL().substring(1, link[0].getURL().length()));
									else if (link[0].getURL().startsWith("#"))
										listener.onHashtagClick(link[0].getURL());
									else
										listener.onLinkClick(link[0].getURL());
								} else {
									textView.setTag(null);
								}
							} else { // MotionEvent.ACTION_DOWN
								// On press the link text is selected, so it shows as highlighted
								// while the finger is down.
								Selection.setSelection(buffer,
										buffer.getSpanStart(link[0]),
										buffer.getSpanEnd(link[0]));
							}
						} else if (action == MotionEvent.ACTION_UP) {
							// A release outside any link also clears a pending long-click tag, so
							// the next tap on a link works.
							textView.setTag(null);
						}
					}
				}
				// Returning false lets the TextView keep handling the event, which is what allows
				// the long-click listener to fire.
				return false;
			}
		});
		textView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Copies the whole text, not only the touched link, using the text as the clip
				// label too, then sets the tag so the release that ends the long press does not
				// open a link.
				ClipboardManager clipboard = (ClipboardManager) AppApplication.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
				if (clipboard != null) {
					CharSequence text = textView.getText();
					ClipData clip = ClipData.newPlainText(text, text);
					clipboard.setPrimaryClip(clip);
					Snackbar snack = Snackbar.make(textView.getRootView(), textView.getContext().getString(R.string.copied_to_clipboard), Snackbar.LENGTH_SHORT);
					((TextView) snack.getView().findViewById(R.id.snackbar_text)).setTextColor(ContextCompat.getColor(textView.getContext(), R.color.white));
					snack.show();
					textView.setTag("long_action");
				}
				return false;
			}
		});
	}

	/**
	 * ACTION_SENDTO with a bare "mailto:" limits handlers to email apps. The body carries the
	 * nick, the app version name and the device's Android id.
	 */
	public static void sendContactEmail(FragmentActivity activity) {
		String username = UserDataSource.getNick();
		String appVer = "";
		try {
			PackageInfo info = AppApplication.getInstance().getPackageManager().getPackageInfo(AppApplication.getInstance().getPackageName(), 0);
			// If the package lookup fails, the version stays an empty string in the body.
			appVer = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			CrashReporter.logException(e);
		}
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setData(Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{AppApplication.getInstance().getString(R.string.app_contact_email)});
		intent.putExtra(Intent.EXTRA_SUBJECT, AppApplication.getInstance().getString(R.string.contact_subject, AppApplication.getInstance().getString(R.string.app_name), username));
		String body = AppApplication.getInstance().getString(R.string.contact_body_first_line) + "\r\n\r\n\r\n\r\n";
		body += AppApplication.getInstance().getString(R.string.contact_body_username, username) + "\r\n";
		body += AppApplication.getInstance().getString(R.string.contact_body_app, appVer) + "\r\n";
		body += AppApplication.getInstance().getString(R.string.contact_body_dev, DeviceInfo.getAndroidId());
		intent.putExtra(Intent.EXTRA_TEXT, body);
		// Below API 23 a share bottom sheet is tried first; when createShareBottomSheet returns
		// null, the system chooser is used instead.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			com.kennyc.bottomsheet.BottomSheet sheet = com.kennyc.bottomsheet.BottomSheet.createShareBottomSheet(activity, intent, activity.getString(R.string.generic_contact), true);
			if (sheet != null) {
				sheet.show();
				return;
			}
		}
		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.generic_contact)));
	}

	/**
	 * Called from the TextView touch listener when a press is released over a link that was not
	 * ended by a long click.
	 */
	public interface LinkListener {

		void onMentionClick(String mention);

		void onHashtagClick(String hashtag);

		void onLinkClick(String link);
	}
}
