/*
 * Feeds a Spinner with the caller's categories, preceded by a placeholder entry. The placeholder
 * has the generic-category string as its name, id -1, and sits at position 0. Both view methods
 * let the base class inflate and tint the row first, then bind the name and image of the category
 * at that position.
 */
package net.norderio.androidapps.ui.adapters;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;
import net.norderio.androidapps.definition.Item;
import net.norderio.androidapps.util.WeakContextHolder;

/**
 * Adapter for {@link android.widget.Spinner} which contains categories for user to choose
 */
public class CategorySpinnerAdapter extends BaseSpinnerAdapter {
    private final ArrayList<Item> categories;

    /**
     * The list is copied, so inserting the placeholder leaves the caller's list unchanged. Every
     * caller index moves up by one, e.g. the caller's first category ends up at position 1.
     */
    public CategorySpinnerAdapter(ArrayList<Item> categories, WeakContextHolder imageLoader) {
        this.imageLoader = imageLoader;
        this.categories = new ArrayList<>(categories);
        Item emptyCategory = new Item();
        emptyCategory.setName(AppApplication.getInstance().getString(R.string.generic_category));
        emptyCategory.setId(-1);
        this.categories.add(0, emptyCategory);
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return categories.get(position).getId();
    }

    @Override
    public int getCount() {
        // Returns 0 when no list is held.
        return categories == null ? 0 : categories.size();
    }

    /**
     * The super call must come first: it creates or reuses the row and sets its tint before the
     * text and image are bound.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        convertView = super.getDropDownView(position, convertView, parent);

        bindRow(convertView, categories.get(position).getName(), categories.get(position).getImage());

        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = super.getView(position, convertView, parent);

        bindRow(convertView, categories.get(position).getName(), categories.get(position).getImage());

        return convertView;
    }
}
