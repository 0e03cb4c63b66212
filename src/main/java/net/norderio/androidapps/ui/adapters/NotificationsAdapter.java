/*
 * Shows notification entries in a RecyclerView, followed by one blank spacer row. setNotifications
 * replaces the whole list and redraws it. Rows before the spacer are bound by
 * NotificationViewHolder, which formats the text, picks the image, and applies or clears the
 * highlighted look. On a tap, the holder hands the row's current position to the owning fragment's
 * loadPage.
 */
package net.norderio.androidapps.ui.adapters;

import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.norderio.androidapps.R;
import net.norderio.androidapps.definition.Promotion;
import net.norderio.androidapps.ui.custom_views.TextViewTTF;
import net.norderio.androidapps.ui.fragments.NotificationsFragment;
import net.norderio.androidapps.util.ImageLoader;
import net.norderio.androidapps.util.UiHelper;

public class NotificationsAdapter extends RecyclerView.Adapter {

    /**
     * This is null until setNotifications runs, and getItemCount treats null like an empty list.
     */
    private ArrayList<Promotion> items;
    private NotificationsFragment fragment;

    public NotificationsAdapter(NotificationsFragment fragment) {
        this.fragment = fragment;
    }

    public void setNotifications(ArrayList<Promotion> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // One extra row is added for the trailing spacer, but only when there is at least one
        // item. For example, 5 items give 6 rows, while null or empty gives 0 rows and no spacer.
        return (items == null || items.size() == 0 ? 0 : items.size() + 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView;

        if (viewType == 0) {
            itemView = inflater.inflate(R.layout.adapter_notification, parent, false);
            return new NotificationViewHolder(itemView);
        }
        itemView = inflater.inflate(R.layout.row_empty_space, parent, false);
        return new EmptyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The spacer holder has nothing to bind. Because the spacer is last, a notification's
        // position equals its index in items.
        if (holder instanceof NotificationViewHolder) {
            ((NotificationViewHolder) holder).bindNotification(fragment, items.get(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 to size-1 are notifications (type 0), and the single position equal to size
        // is the spacer (type 1).
        if (position < items.size()) {
            return 0;
        }
        return 1;
    }

    private class EmptyViewHolder extends RecyclerView.ViewHolder {
        private EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class NotificationViewHolder extends RecyclerView.ViewHolder {

        public NotificationViewHolder(View v) {
            super(v);
        }

        public void bindNotification(final NotificationsFragment fragment, final Promotion item) {
            SpannableString text = new SpannableString(item.getDescription());
            StyleSpan bold = new StyleSpan(Typeface.BOLD);
            // Bolds the first mention, from the first '@' up to the next space, or to the end if
            // no space follows. For "Liked by @ana today" the '@' is at 9 and the space at 13, so
            // "@ana" is bold. An '@' at index 0, or no '@' at all, leaves the text plain.
            int startBold = text.toString().indexOf("@");
            if (startBold > 0) {
                int endBold = text.toString().indexOf(" ", startBold);
                text.setSpan(bold, startBold, (endBold < startBold ? text.length() : endBold),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            ((TextView) itemView.findViewById(R.id.notification_message)).setText(text);
            ((TextView) itemView.findViewById(R.id.notification_time)).setText(
                    UiHelper.timeAgo(item.getDate()));

            // With an image URL, deeplinks starting with /user load as an avatar on a circular
            // border and all others as an image on a rectangular border. Without a URL a fixed
            // drawable is shown.
            if (!TextUtils.isEmpty(item.getImage().getUrl())) {
                if (item.getDeeplink().startsWith("/user")) {
                    ImageLoader.loadAvatarInFragment(item.getImage(), fragment,
                            (ImageView) itemView.findViewById(R.id.notification_image));
                    itemView.findViewById(R.id.notification_image).setBackgroundResource(R.drawable.circle_border);
                } else {
                    ImageLoader.loadImageInFragment(item.getImage(), fragment,
                            (ImageView) itemView.findViewById(R.id.notification_image));
                    itemView.findViewById(R.id.notification_image).setBackgroundResource(R.drawable.rectangle_border);
                }
            } else {
                ((ImageView) itemView.findViewById(R.id.notification_image)).setImageResource(R.drawable.bb_notificaciones);
            }
            // Both branches set every style the other one changes, because a recycled holder would
            // otherwise keep a previous row's highlighted look.
            if (item.isHighlighted()) {
                ((TextViewTTF) itemView.findViewById(R.id.notification_message)).setBold(itemView.getContext());
                ((TextView) itemView.findViewById(R.id.notification_time)).setTextColor(
                        ContextCompat.getColor(itemView.getContext(), R.color.text));
                ((ImageView) itemView.findViewById(R.id.clock_icon)).setColorFilter(
                        ContextCompat.getColor(itemView.getContext(), R.color.text));
                itemView.findViewById(R.id.notification_layout).setBackgroundColor(
                        ContextCompat.getColor(itemView.getContext(), R.color.colorDisabled));
            } else {
                ((TextViewTTF) itemView.findViewById(R.id.notification_message)).setNormal(itemView.getContext());
                ((TextView) itemView.findViewById(R.id.notification_time)).setTextColor(
                        ContextCompat.getColor(itemView.getContext(), R.color.hint));
                ((ImageView) itemView.findViewById(R.id.clock_icon)).clearColorFilter();
                itemView.findViewById(R.id.notification_layout).setBackgroundColor(Color.TRANSPARENT);
            }

            // The tap removes the highlighted look from the views only. The item's highlighted
            // flag is not changed here, so a later rebind styles the row from that flag again.
            itemView.findViewById(R.id.notification_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((TextViewTTF) itemView.findViewById(R.id.notification_message)).setNormal(
                            itemView.getContext());
                    itemView.findViewById(R.id.notification_layout).setBackgroundColor(Color.TRANSPARENT);
                    // The position is read at tap time rather than captured at bind time, so it
                    // follows rows that have moved. It can be NO_POSITION (-1) while the row is
                    // being removed or a full data change awaits layout.
                    fragment.loadPage(getAdapterPosition());
                }
            });
        }
    }
}
