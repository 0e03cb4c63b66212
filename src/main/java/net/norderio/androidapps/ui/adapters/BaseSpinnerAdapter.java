/*
 * Gives spinner adapters one shared row layout for both the closed spinner and its drop-down list,
 * reusing a passed-in row when there is one. Each row is tinted by position, and position 0 is
 * styled apart from the rest. Subclasses supply the items and ids, call the base view methods
 * first so the tint is applied, then fill in the name and image through bindRow. findPositionById
 * maps an item id back to a spinner position.
 */
package net.norderio.androidapps.ui.adapters;

import android.database.DataSetObserver;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import net.norderio.androidapps.R;
import net.norderio.androidapps.definition.Image;
import net.norderio.androidapps.util.ImageLoader;
import net.norderio.androidapps.util.WeakContextHolder;

/**
 * Adapter containing drop-down items and basic view items for spinners
 */
public abstract class BaseSpinnerAdapter implements SpinnerAdapter {
    /**
     * Passed to ImageLoader.loadImage in bindRow; subclasses assign it, as CategorySpinnerAdapter
     * does in its constructor.
     */
    protected WeakContextHolder imageLoader;

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.adapter_spinner, parent, false);
        }

        // In the open list, the first row uses the normal text colour. Every other row gets a
        // white background and the hint colour.
        if (position==0) {
            applyTextTint(convertView, ContextCompat.getColor(convertView.getContext(), R.color.text));
        } else {
            convertView.setBackgroundResource(android.R.color.white);
            applyTextTint(convertView, ContextCompat.getColor(convertView.getContext(), R.color.hint));
        }

        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.adapter_spinner, parent, false);
        }

        // The closed spinner is the reverse of the open list: position 0 shows in the hint colour,
        // so it reads as a placeholder, and a real choice shows in the input-text colour.
        if (position != 0) {
            applyTextTint(convertView, ContextCompat.getColor(convertView.getContext(), R.color.textInputLayoutText));
        } else {
            applyTextTint(convertView, ContextCompat.getColor(convertView.getContext(), R.color.hint));
        }

        return convertView;
    }

    /**
     * The same colour goes on the label and, as a colour filter, on the icon, so the two always
     * match.
     */
    private void applyTextTint(View row, int color) {
        ((TextView) row.findViewById(R.id.text)).setTextColor(color);
        ((ImageView) row.findViewById(R.id.image)).setColorFilter(color);
    }

    /**
     * Visibility is set on both branches because rows are recycled: a row that once hid its image
     * must show it again. GONE also frees the image's space, so a row without an image doesn't
     * leave a gap.
     */
    protected void bindRow(View convertView, String name, Image image) {
        ((TextView) convertView.findViewById(R.id.text)).setText(name);
        if (image != null) {
            convertView.findViewById(R.id.image).setVisibility(View.VISIBLE);
            ImageLoader.loadImage(image, imageLoader, (ImageView) convertView.findViewById(R.id.image));
        } else {
            convertView.findViewById(R.id.image).setVisibility(View.GONE);
        }
    }

    /**
     * Linear scan over getItemId that returns the first matching position, or -1 when no item has
     * that id; the int argument is widened to long for the comparison.
     */
    public int findPositionById(int id) {
        for (int i = 0; i < getCount(); i++) {
            if (getItemId(i)==id) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    /**
     * Ids come straight from getItemId, which subclasses back with their items' own ids.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }
}
