/*
 * Drives a category explorer. start shows locally stored filter groups with no posts.
 * selectCategory and deselectCategory change the selection and request matching posts through
 * NavigateParser, and onScroll pages in more posts for the same selection. Groups with a single
 * option are folded into a built "others" group, whose option values are indexes into
 * categoryNames. categoryNames maps each index back to the real group name. loaded decides whether
 * the next onNavigate replaces the filter panel or only appends posts.
 */
package net.norderio.androidapps.ui.presenters;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.data.db.LocalDataStore;
import net.norderio.androidapps.data.net.content.NavigateParser;
import net.norderio.androidapps.definition.Option;
import net.norderio.androidapps.definition.OptionGroup;
import net.norderio.androidapps.definition.Post;
import net.norderio.androidapps.ui.fragments.ExplorerFragment;

public class NavigatorPresenter extends TaskPresenter implements NavigateParser.NavigateListener {
    /**
     * Set by start and by selection changes, so the next onNavigate rebuilds filters and posts
     * together. onNavigate clears it, so later pages only append.
     */
    private boolean loaded;
    /**
     * Group name to chosen value. Picks from "others" are stored under the real group name with
     * value 1.
     */
    private HashMap<String, Integer> selected;
    private ExplorerFragment view;
    private boolean loading = false;
    private boolean endReached = false;
    /**
     * Index of an "others" option to the group it stands for. It is rebuilt wherever the "others"
     * group is built, so the indexes match the options on screen.
     */
    private SparseArray<String> categoryNames;

    public NavigatorPresenter(ExplorerFragment view) {
        this.view = view;
    }

    public void refreshIfEmpty() {
        if (!loading && (view.getPosts() == null || view.getPosts().isEmpty())) {
            start();
        }
    }

    @Override
    public void start() {
        // Resets paging and selection, then rebuilds the filters from local storage without a
        // network request.
        cancelTask();
        loading = false;
        view.setLoading(false);
        loaded = true;
        endReached = false;
        view.clearPosts();
        selected = new HashMap<>();
        ArrayList<OptionGroup> filters = LocalDataStore.loadFilters(view.getContext());
        OptionGroup othersGroup = new OptionGroup();
        othersGroup.setName("others");
        Iterator<OptionGroup> iterator = filters.iterator();
        int indexOtherGroup = 0;
        categoryNames = new SparseArray<>();
        while (iterator.hasNext()) {
            OptionGroup group = iterator.next();
            // Example: groups A (one option), B (three) and C (one) give "others" options 0 for A
            // and 1 for C, and leave only B in filters.
            if (group.getOptions().size() == 1) {
                Option otherOption = new Option();
                otherOption.setDescription(group.getDescription());
                otherOption.setValue(indexOtherGroup);
                othersGroup.getOptions().add(otherOption);
                categoryNames.put(indexOtherGroup, group.getName());
                indexOtherGroup++;
                iterator.remove();
            }
        }
        view.setFilterData(filters, othersGroup, new ArrayList<Post>());
    }

    /**
     * Stops the pending request and clears loading, but keeps the selection, the posts and
     * endReached.
     */
    public void reload() {
        cancelTask();
        loading = false;
    }

    public void onScroll(int visibleItemCount, int totalItemCount, int firstVisibleItem) {
        if (!loading && !endReached) {
            if (firstVisibleItem + visibleItemCount >= totalItemCount - 5) {
                String query = buildSelectionQuery();
                // With no selection there is no query, so scrolling the unfiltered view never
                // requests pages.
                if (query != null && !query.isEmpty()) {
                    loading = true;
                    StringBuilder ignore = new StringBuilder();
                    if (view.getPosts() != null && !view.getPosts().isEmpty()) {
                        for(Post post : view.getPosts()) {
                            ignore.append(post.getId());
                            ignore.append(",");
                        }
                        ignore.deleteCharAt(ignore.length() -1);
                    }
                    task = new NavigateParser(this, ignore.toString(), query);
                    task.execute();
                }
            }
        }
    }

    public boolean refreshIfNotLoaded() {
        if (!loaded) {
            start();
            return true;
        }
        return false;
    }

    public void selectCategory(String groupName, int value) {
        if (!loading) {
            view.setFiltersVisible(false);
            view.setLoading(true);
            // For "others", value is an index into categoryNames, so the real group name is what
            // gets stored.
            if (groupName.equals("others")) {
                selected.put(categoryNames.get(value), 1);
            } else {
                selected.put(groupName, value);
                // A new value for a group also removes the entry keyed "sub" plus the group name,
                // such as "subcolor" for "color".
                if (selected.containsKey("sub" + groupName)) {
                    selected.remove("sub" + groupName);
                }
            }
            view.clearPosts();
            endReached = false;
            task = new NavigateParser(this, "", buildSelectionQuery());
            task.execute();
            // loading blocks further select and deselect calls until the reply or an error. loaded
            // makes that reply rebuild the filter panel.
            loading = true;
            loaded = true;
            AppApplication.trackScreen("Navigator/" + buildSelectionQuery());
        }
    }

    public void deselectCategory(String groupName, int value) {
        if (!loading) {
            if (groupName.equals("others")) {
                selected.remove(categoryNames.get(value));
            } else {
                selected.remove(groupName);
                if (selected.containsKey("sub" + groupName)) {
                    selected.remove("sub" + groupName);
                }
            }
            // Removing the last selection goes back to the stored filters through start, since
            // buildSelectionQuery would return null.
            if (selected.isEmpty()) {
                start();
            } else {
                view.setFiltersVisible(false);
                view.setLoading(true);
                view.clearPosts();
                endReached = false;
                task = new NavigateParser(this, "", buildSelectionQuery());
                task.execute();
                loading = true;
                loaded = true;
            }
        }
    }

    /**
     * Back on the explorer clears the selection; false when nothing is selected.
     */
    public boolean navigateBack() {
        if (selected == null || selected.isEmpty()) {
            return false;
        }
        start();
        return true;
    }

    @Override
    public void onNavigate(ArrayList<Post> newPosts, ArrayList<OptionGroup> newFilters) {
        endReached = newPosts.isEmpty();
        OptionGroup othersGroup = new OptionGroup();
        othersGroup.setName("others");
        Iterator<OptionGroup> iterator = newFilters.iterator();
        int indexOtherGroup = 0;
        categoryNames = new SparseArray<>();
        while (iterator.hasNext()) {
            OptionGroup group = iterator.next();
            // A server group moves into "others" only if it has one option whose description
            // equals the group's description. That option is marked selected when its group is in
            // the selection.
            if (group.getOptions().size() == 1 && group.getDescription().equals(group.getOptions().get(0).getDescription())) {
                Option otherOption = new Option();
                otherOption.setDescription(group.getDescription());
                otherOption.setValue(indexOtherGroup);
                if (selected.containsKey(group.getName())) {
                    otherOption.select();
                }
                othersGroup.getOptions().add(otherOption);
                categoryNames.put(indexOtherGroup, group.getName());
                indexOtherGroup++;
                iterator.remove();
            } else {
                // Other single-option groups are hidden unless selected. In the remaining groups,
                // the option whose value equals the selected value is marked.
                if (group.getOptions().size() == 1 && !selected.containsKey(group.getName())) {
                    iterator.remove();
                } else {
                    if (selected.containsKey(group.getName())) {
                        for (Option option : group.getOptions()) {
                            if (selected.get(group.getName()) == option.getValue()) {
                                option.select();
                            }
                        }
                    }
                }
            }
        }
        // The first reply after a selection change replaces filters and posts together. Later
        // pages only append.
        if (loaded) {
            loaded = false;
            view.setFilterData(newFilters, othersGroup, newPosts);
        } else {
            view.addPosts(newPosts);
        }
        loading = false;
        view.setLoading(false);
        task = null;
    }

    @Override
    public void onError(String message) {
        // The selection and endReached are kept, so scrolling can retry the same query.
        loading = false;
        view.setLoading(false);
        view.showMessage(message);
        task = null;
    }

    /**
     * Joins entries as key:value pairs separated by commas. For example, color=3 and size=1 give
     * "color:3,size:1" in either order, because HashMap order is unspecified. Returns null when
     * nothing is selected.
     */
    private String buildSelectionQuery() {
        if (selected == null || selected.isEmpty()) {
            return null;
        }
        StringBuilder selectionValues = new StringBuilder();
        Iterator<Map.Entry<String, Integer>> it = selected.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Integer> entry = it.next();
            selectionValues.append(entry.getKey());
            selectionValues.append(":");
            selectionValues.append(entry.getValue());
            if (it.hasNext()) {
                selectionValues.append(",");
            }
        }
        return selectionValues.toString();
    }

}
