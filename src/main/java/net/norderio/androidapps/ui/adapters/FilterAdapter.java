/*
 * Draws filter option groups as grids of buttons for ExplorerFragment. setFilters splits the
 * incoming groups: a copy of the answered group becomes the header, and the last one wins when
 * several are answered. The other groups are kept in order, and a footer group with options is
 * copied. Positions run header (if any), footer (if any), then the other groups. Header buttons
 * have a fixed width and an image. Group buttons all take the widest label's width and wrap into
 * new table rows by screen width. A click calls loadPosts on the fragment, or loadFeed for an
 * option that is already selected.
 */
package net.norderio.androidapps.ui.adapters;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;
import net.norderio.androidapps.definition.Option;
import net.norderio.androidapps.definition.OptionGroup;
import net.norderio.androidapps.ui.fragments.ExplorerFragment;
import net.norderio.androidapps.util.ImageLoader;

public class FilterAdapter extends RecyclerView.Adapter {
    private final ArrayList<OptionGroup> filterGroups = new ArrayList<>();
    /**
     * Shown directly after the header, ahead of the other groups; null when no footer was passed
     * or it had no options.
     */
    private OptionGroup footerFilter;
    /**
     * Copy of the answered group, drawn with view type 50 at position 0; null when no group is
     * answered.
     */
    private OptionGroup headerFilter;
    private final ExplorerFragment listener;
    /**
     * Only changes the colour of group titles, and only when a row is next bound; the setter
     * itself triggers no redraw.
     */
    private boolean popupStyle;

    public FilterAdapter(ExplorerFragment listener) {
        super();
        this.listener = listener;
    }

    public void setPopupStyle(boolean popupStyle) {
        this.popupStyle = popupStyle;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

        // Header and group rows inflate the same filter_grid layout and differ only in how their
        // holders fill it.
        if (viewType == 50) {
            return new FilterHeaderHolder(inflater.inflate(R.layout.filter_grid, viewGroup, false));
        } else if (viewType == 51) {
            return new FilterGroupHolder(inflater.inflate(R.layout.filter_grid, viewGroup, false));
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FilterHeaderHolder) {
            ((FilterHeaderHolder) holder).bindHeader(headerFilter, listener);
        } else if (holder instanceof FilterGroupHolder) {
            // Example with a header, a footer and three groups: five positions, 0 header, 1
            // footer, 2 to 4 map to groups 0 to 2. With a footer but no header, position 0 is the
            // footer and position 1 is group 0.
            if (footerFilter != null && position == (headerFilter == null ? 0 : 1)) {
                //Display footer filter right after header filter
                ((FilterGroupHolder) holder).bindGroup(footerFilter, listener);
            } else {
                ((FilterGroupHolder) holder).bindGroup(filterGroups.get(position - (headerFilter == null ? 0 : 1) - (footerFilter == null ? 0 : 1)), listener);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Plus one each for a header and a footer that are present.
        return filterGroups.size() + (headerFilter != null ? 1 : 0) + (footerFilter != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 && headerFilter != null) {
            return 50;
        }

        return 51;
    }

    /**
     * The header and footer are stored as copies, while the other groups are kept by reference. A
     * null group list leaves at most the footer to show.
     */
    public void setFilters(ArrayList<OptionGroup> filterGroups, OptionGroup footerFilter) {
        this.filterGroups.clear();
        this.headerFilter = null;
        this.footerFilter = null;

        if (filterGroups != null) {
            for (OptionGroup aFilterGroup : filterGroups) {
                if (aFilterGroup.isAnswered()) {
                    this.headerFilter = new OptionGroup(aFilterGroup);
                } else {
                    this.filterGroups.add(aFilterGroup);
                }
            }
        }

        // A footer needs at least one option to be shown at all.
        if (footerFilter != null && !footerFilter.getOptions().isEmpty()) {
            this.footerFilter = new OptionGroup(footerFilter);
        }

        notifyDataSetChanged();
    }

    public OptionGroup getHeaderFilter() {
        return headerFilter;
    }

    private class FilterGroupHolder extends RecyclerView.ViewHolder {

        public FilterGroupHolder(View itemView) {
            super(itemView);
        }

        public void bindGroup(final OptionGroup group, final ExplorerFragment fragment) {
            // The title is shown only when the group has a description; visibility is set on both
            // branches because holders are recycled.
            if (group.getDescription() != null) {
                itemView.findViewById(R.id.name).setVisibility(View.VISIBLE);
                ((TextView) itemView.findViewById(R.id.name)).setTextColor(ContextCompat.getColor(itemView.getContext(), popupStyle ? R.color.popupFiltersName : R.color.text));
                ((TextView) itemView.findViewById(R.id.name)).setText(group.getDescription());
            } else {
                itemView.findViewById(R.id.name).setVisibility(View.GONE);
            }

            TableLayout grid = (TableLayout) itemView.findViewById(R.id.options_layout);
            // The old buttons are cleared because the holder may be reused, and layout starts
            // again from one empty row.
            grid.removeAllViews();
            grid.addView(new TableRow(itemView.getContext()));
            // Columns are stretched only when the group has more than one option.
            grid.setStretchAllColumns(group.getOptions().size() > 1);
            View[] items = new View[group.getOptions().size()];

            int index = 0;
            int itemWidth = 0;
            int width = 0;
            for (final Option option : group.getOptions()) {
                // Inflated against the current last row but not attached, so the button gets
                // TableRow layout params; the cast when reading its margin below depends on that.
                View wrapper = LayoutInflater.from(itemView.getContext()).inflate(R.layout.filter_button, (ViewGroup) grid.getChildAt(grid.getChildCount() - 1), false);
                ((TextView) wrapper.findViewById(R.id.text)).setText(option.getDescription());
                items[index++] = wrapper;

                // A selected option shows its close icon, and clicking it calls loadFeed. An
                // unselected option calls loadPosts. Both pass the group name and the option
                // value.
                if (option.isSelected()) {
                    ((TextView) wrapper.findViewById(R.id.text)).setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.buttonText));
                    wrapper.findViewById(R.id.text).setBackgroundResource(R.drawable.background_filter_selected);
                    wrapper.findViewById(R.id.close).setVisibility(View.VISIBLE);
                    wrapper.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            fragment.loadFeed(group.getName(), option.getValue());
                        }
                    });
                } else {
                    ((TextView) wrapper.findViewById(R.id.text)).setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.text));
                    wrapper.findViewById(R.id.text).setBackgroundResource(R.drawable.background_filter);
                    wrapper.findViewById(R.id.close).setVisibility(View.GONE);
                    wrapper.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            fragment.loadPosts(group.getName(), option.getValue());
                        }
                    });
                }

                // A zero spec is MeasureSpec.UNSPECIFIED, which yields each label's natural width.
                // The widest one is tracked, and itemWidth adds its left margin on both sides.
                wrapper.measure(0, 0);
                if (wrapper.getMeasuredWidth() > width) {
                    width = wrapper.getMeasuredWidth();
                    itemWidth = width + ((TableRow.LayoutParams)wrapper.getLayoutParams()).leftMargin * 2;
                }
            }

            // Screen width in pixels, less 20 dp.
            int displayWidth = itemView.getResources().getDisplayMetrics().widthPixels - (int) (20 * itemView.getResources().getDisplayMetrics().density);
            int widthCount = 0;
            // Cells are packed left to right until one would pass displayWidth, and that cell then
            // starts a new row. Example: a 1080 px screen at density 3 gives 1020, so 300 px cells
            // fit three per row (900, then 1200 wraps).
            for (View viewItem : items) {
                widthCount += itemWidth;
                if (widthCount > displayWidth) {
                    grid.addView(new TableRow(itemView.getContext()));
                    widthCount = itemWidth;
                }

                ((TableRow) grid.getChildAt(grid.getChildCount() - 1)).addView(viewItem);
                // Every button gets the widest width, so buttons in all rows line up in columns.
                viewItem.getLayoutParams().width = width;
            }
        }
    }

    private class FilterHeaderHolder extends RecyclerView.ViewHolder {

        /**
         * Header rows never show a title, so it is hidden once here rather than on each bind.
         */
        public FilterHeaderHolder(View itemView) {
            super(itemView);

            //no title
            itemView.findViewById(R.id.name).setVisibility(View.GONE);
        }

        public void bindHeader(final OptionGroup group, final ExplorerFragment fragment) {
            TableLayout grid = (TableLayout) itemView.findViewById(R.id.options_layout);
            grid.removeAllViews();
            TableRow row = new TableRow(itemView.getContext());
            grid.addView(row);

            // Columns are stretched only when AppApplication.getDensity() is at most 240.
            if (AppApplication.getDensity() <= 240) {
                grid.setStretchAllColumns(true);
            }

            // Unlike group rows, wrapping here uses the fixed default_filter_button_width
            // dimension instead of measured widths.
            int displayWidth = itemView.getResources().getDisplayMetrics().widthPixels - (int) (20 * AppApplication.getDensity());
            int buttonSize = itemView.getResources().getDimensionPixelSize(R.dimen.default_filter_button_width);
            int widthCount = 0;
            for (final Option option : group.getOptions()) {
                View wrapper = LayoutInflater.from(itemView.getContext()).inflate(R.layout.filter_button_default, (ViewGroup) grid.getChildAt(grid.getChildCount() - 1), false);

                ((TextView) wrapper.findViewById(R.id.text)).setText(option.getDescription());
                // The option image is loaded through the fragment, so loading is tied to it.
                ImageLoader.loadImageInFragment(option.getImage(), fragment, (ImageView) wrapper.findViewById(R.id.image));

                // Same wrap rule as group rows: a button that would pass displayWidth starts a new
                // row and resets the running width to one button.
                widthCount += buttonSize;
                if (widthCount > displayWidth) {
                    row = new TableRow(itemView.getContext());
                    grid.addView(row);
                    widthCount = buttonSize;
                }

                // Header buttons always call loadPosts, since the header shows no selected state.
                wrapper.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fragment.loadPosts(group.getName(), option.getValue());
                    }
                });

                ((TableRow) grid.getChildAt(grid.getChildCount() - 1)).addView(wrapper);
            }

            // row now holds the last row created, so only the last row, which may be partly
            // filled, gets wrap-content width and is centred. Earlier rows keep their default
            // layout.
            row.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            ((TableLayout.LayoutParams) row.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
        }
    }
}
