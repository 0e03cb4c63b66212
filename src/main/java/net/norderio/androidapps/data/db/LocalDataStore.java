/*
 * Caches categories, post types, medals, filters and past searches in the database from
 * CacheDatabaseHelper, with in-memory SparseArray caches keyed by id for the first three. Every
 * database step runs under the shared lock. The static handle is reopened if it is null, closed or
 * read-only, then used, then closed again, except in querySearches, which returns a live cursor.
 * saveCategories, savePostTypes, saveMedals and saveFilters replace a whole table. The category,
 * post type and medal loaders read every row and add it to memory, while their get methods try
 * memory first and fall back to a one-row query whose result they cache.
 */
package net.norderio.androidapps.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import java.util.ArrayList;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.definition.Image;
import net.norderio.androidapps.definition.Item;
import net.norderio.androidapps.definition.Option;
import net.norderio.androidapps.definition.OptionGroup;
import net.norderio.androidapps.definition.PostType;
import net.norderio.androidapps.definition.Reward2;
import net.norderio.androidapps.util.ContentFactory;

public class LocalDataStore {
    /**
     * Shared by all methods and only touched inside synchronized(lock); every method except
     * querySearches closes it when done, so the next call reopens it.
     */
    private static SQLiteDatabase db;
    private static final Object lock = new Object();

    // caches

    private static final SparseArray<Item> categories = new SparseArray<>();

    /**
     * Like categories above, keyed by id; a null entry counts as a miss in the get methods.
     */
    private static final SparseArray<PostType> postTypes = new SparseArray<>();

    private static final SparseArray<Reward2> medals = new SparseArray<>();

    /**
     * Empties only memory; the tables keep their rows, so later get calls reload them from the
     * database.
     */
    public static void clearCaches() {
        categories.clear();
        postTypes.clear();
        medals.clear();
    }

    /**
     * A null or empty list returns at once, leaving table and cache as they were. Otherwise the
     * table is emptied and each category is inserted and cached; every category must have a
     * non-null image, since its URL is stored.
     */
    public static void saveCategories(ArrayList<Item> categories) {
        if (categories == null || categories.size() == 0) return;
        LocalDataStore.categories.clear();
        synchronized (lock) {
            if (LocalDataStore.db == null || !LocalDataStore.db.isOpen() || LocalDataStore.db.isReadOnly()) {
                LocalDataStore.db = new CacheDatabaseHelper(AppApplication.getContext()).getWritableDatabase();
            }
            // Deleting all rows first makes the table hold exactly the given list.
            LocalDataStore.db.delete("categories", null, null);
            for (Item category : categories) {
                ContentValues values = new ContentValues();
                values.put("id", category.getId());
                values.put("name", category.getName());
                values.put("image", category.getImage().getFullUrl());
                LocalDataStore.db.insert("categories", null, values);
                LocalDataStore.categories.put(category.getId(), category);
            }
            LocalDataStore.db.close();
        }
    }

    /**
     * Reads every row in no set order, building new Item objects with Image wrappers around the
     * stored URLs; cached ids missing from the table stay in memory, because the cache is not
     * cleared first.
     */
    public static ArrayList<Item> loadCategories(Context context) {
        ArrayList<Item> data = new ArrayList<Item>();
        synchronized (lock) {
            if (LocalDataStore.db == null || !LocalDataStore.db.isOpen() || LocalDataStore.db.isReadOnly()) {
                LocalDataStore.db = new CacheDatabaseHelper(context).getWritableDatabase();
            }
            Cursor c = LocalDataStore.db.query(false, "categories", new String[] {"id", "name", "image"}, null, null, null, null, null, null);
            while (c.moveToNext()) {
                Item category = new Item();
                category.setId(c.getInt(0));
                category.setName(c.getString(1));
                category.setImage(new Image(c.getString(2)));
                data.add(category);
                LocalDataStore.categories.put(category.getId(), category);
            }
            c.close();
            LocalDataStore.db.close();
            return data;
        }
    }

    /**
     * A hit returns the cached object itself; a miss runs an id lookup and caches what it finds.
     */
    public static Item getCategory(Context context, int id) {
        if (LocalDataStore.categories.get(id) != null) {
            return LocalDataStore.categories.get(id);
        }
        Item data = null;
        synchronized (lock) {
            if (LocalDataStore.db == null || !LocalDataStore.db.isOpen() || LocalDataStore.db.isReadOnly()) {
                LocalDataStore.db = new CacheDatabaseHelper(context).getWritableDatabase();
            }
            Cursor c = LocalDataStore.db.query(false, "categories", new String[] {"id", "name", "image"}, "id=?", new String[]{Integer.toString(id)}, null, null, "name", null);
            if (c != null) {
                // getCount guards moveToFirst, so an id with no row leaves data null.
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    data = new Item();
                    data.setId(c.getInt(0));
                    data.setName(c.getString(1));
                    data.setImage(new Image(c.getString(2)));
                }
                c.close();
            }
            LocalDataStore.db.close();
            // An unknown id caches null, which the check above treats as a miss, so each later
            // call for that id queries again.
            LocalDataStore.categories.put(id, data);
        }
        return data;
    }

    /**
     * Same replace-all pattern as saveCategories; every type needs a non-null image for its icon
     * URL.
     */
    public static void savePostTypes(ArrayList<PostType> types) {
        if (types == null || types.size() == 0) return;
        LocalDataStore.postTypes.clear();
        synchronized (lock) {
            if (LocalDataStore.db == null || !LocalDataStore.db.isOpen() || LocalDataStore.db.isReadOnly()) {
                LocalDataStore.db = new CacheDatabaseHelper(AppApplication.getContext()).getWritableDatabase();
            }
            LocalDataStore.db.delete("posttypes", null, null);
            for (PostType type : types) {

                ContentValues values = new ContentValues();
                values.put("id", type.getId());
                values.put("name", type.getName());
                // Joins template ids with commas: [3, 7, 12] gives "3,7,12," and the trailing
                // comma is cut below; an empty list stays "".
                StringBuilder stringBuilder = new StringBuilder();
                for (Integer templateType : type.getTemplates()) {
                    stringBuilder.append(templateType.intValue()).append(",");
                }
                if (stringBuilder.length() > 0) stringBuilder.deleteCharAt(stringBuilder.length()-1);
                values.put("publishable_templates", stringBuilder.toString());
                values.put("icon", type.getImage().getFullUrl());
                values.put("share_text", type.getShareText());
                LocalDataStore.db.insert("posttypes", null, values);
                LocalDataStore.postTypes.put(type.getId(), type);
            }
            LocalDataStore.db.close();
        }
    }

    /**
     * Unlike getPostType, keeps only template ids that ContentFactory.isSecondaryType accepts and
     * skips any type left with none, so such types are neither returned nor cached.
     */
    public static ArrayList<PostType> loadPostTypes(Context context) {
        ArrayList<PostType> data = new ArrayList<>();
        synchronized (lock) {
            if (LocalDataStore.db == null || !LocalDataStore.db.isOpen() || LocalDataStore.db.isReadOnly()) {
                LocalDataStore.db = new CacheDatabaseHelper(context).getWritableDatabase();
            }
            Cursor c = LocalDataStore.db.query(false, "posttypes", new String[] {"id", "name", "publishable_templates", "icon", "share_text"}, null, null, null, null, null, null);
            while (c.moveToNext()) {
                // A stored "" splits to [""], which the isEmpty check skips; for "3,7" where only
                // 7 passes the check, the type gets templates [7].
                String[] templates = c.getString(2).split(",");
                ArrayList<Integer> intTemplates = new ArrayList<>();
                for (String template : templates) {
                    if (!template.isEmpty()) {
                        int templateId = Integer.parseInt(template);
                        if (ContentFactory.isSecondaryType(templateId)) intTemplates.add(templateId);
                    }
                }
                if (intTemplates.isEmpty()) continue;
                PostType type = new PostType();
                type.setId(c.getInt(0));
                type.setName(c.getString(1));
                type.getTemplates().addAll(intTemplates);
                type.setImage(new Image(c.getString(3)));
                type.setShareText(c.getString(4));
                data.add(type);
                LocalDataStore.postTypes.put(type.getId(), type);
            }
            c.close();
            LocalDataStore.db.close();
            return data;
        }
    }

    /**
     * Parses templates without the isSecondaryType filter and returns a type even with no
     * templates, so one id can hold different templates depending on whether this method or
     * loadPostTypes cached it.
     */
    public static PostType getPostType(Context context, int id) {
        if (LocalDataStore.postTypes.get(id) != null) {
            return LocalDataStore.postTypes.get(id);
        }
        PostType data = null;
        synchronized (lock) {
            if (LocalDataStore.db == null || !LocalDataStore.db.isOpen() || LocalDataStore.db.isReadOnly()) {
                LocalDataStore.db = new CacheDatabaseHelper(context).getWritableDatabase();
            }
            Cursor c = LocalDataStore.db.query(false, "posttypes", new String[] {"id", "name", "publishable_templates", "icon", "share_text"}, "id=?", new String[]{Integer.toString(id)}, null, null, null, null);
            if (c != null) {
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    data = new PostType();
                    data.setId(c.getInt(0));
                    data.setName(c.getString(1));
                    String[] templates = c.getString(2).split(",");
                    ArrayList<Integer> intTemplates = new ArrayList<>();
                    for (String template : templates) {
                        if (!template.isEmpty()) intTemplates.add(Integer.parseInt(template));
                    }
                    data.getTemplates().addAll(intTemplates);
                    data.setImage(new Image(c.getString(3)));
                    data.setShareText(c.getString(4));
                }
                c.close();
            }
            LocalDataStore.db.close();
            // As with categories, a missing id is cached as null and queried again on the next
            // call.
            LocalDataStore.postTypes.put(id, data);
        }
        return data;
    }

    /**
     * Same replace-all pattern as saveCategories: a null or empty list changes nothing, and each
     * medal needs a non-null image.
     */
    public static void saveMedals(ArrayList<Reward2> medals) {
        if (medals == null || medals.size() == 0) return;
        LocalDataStore.medals.clear();
        synchronized (lock) {
            if (LocalDataStore.db == null || !LocalDataStore.db.isOpen() || LocalDataStore.db.isReadOnly()) {
                LocalDataStore.db = new CacheDatabaseHelper(AppApplication.getContext()).getWritableDatabase();
            }
            LocalDataStore.db.delete("medals", null, null);
            for (Reward2 medal : medals) {
                ContentValues values = new ContentValues();
                values.put("id", medal.getId());
                values.put("name", medal.getName());
                values.put("description", medal.getDescription());
                values.put("image", medal.getImage().getFullUrl());
                LocalDataStore.db.insert("medals", null, values);
                LocalDataStore.medals.put(medal.getId(), medal);
            }
            LocalDataStore.db.close();
        }
    }

    /**
     * Reads every medal row into new objects and adds each one to the cache without clearing it
     * first.
     */
    public static ArrayList<Reward2> loadMedals(Context context) {
        ArrayList<Reward2> data = new ArrayList<Reward2>();
        synchronized (lock) {
            if (LocalDataStore.db == null || !LocalDataStore.db.isOpen() || LocalDataStore.db.isReadOnly()) {
                LocalDataStore.db = new CacheDatabaseHelper(context).getWritableDatabase();
            }
            Cursor c = LocalDataStore.db.query(false, "medals", new String[] {"id", "name", "description", "image"}, null, null, null, null, null, null);
            while (c.moveToNext()) {
                Reward2 medal = new Reward2();
                medal.setId(c.getInt(0));
                medal.setName(c.getString(1));
                medal.setDescription(c.getString(2));
                medal.setImage(new Image(c.getString(3)));
                data.add(medal);
                LocalDataStore.medals.put(medal.getId(), medal);
            }
            c.close();
            LocalDataStore.db.close();
            return data;
        }
    }

    /**
     * Memory first, then an id lookup; the result, null included, is cached the same way as in
     * getCategory.
     */
    public static Reward2 getMedal(Context context, int id) {
        if (LocalDataStore.medals.get(id) != null) {
            return LocalDataStore.medals.get(id);
        }
        Reward2 data = null;
        synchronized (lock) {
            if (LocalDataStore.db == null || !LocalDataStore.db.isOpen() || LocalDataStore.db.isReadOnly()) {
                LocalDataStore.db = new CacheDatabaseHelper(context).getWritableDatabase();
            }
            Cursor c = LocalDataStore.db.query(false, "medals", new String[] {"id", "name", "description", "image"}, "id=?", new String[]{Integer.toString(id)}, null, null, null, null);
            if (c != null) {
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    data = new Reward2();
                    data.setId(c.getInt(0));
                    data.setName(c.getString(1));
                    data.setDescription(c.getString(2));
                    data.setImage(new Image(c.getString(3)));
                }
                c.close();
            }
            LocalDataStore.db.close();
            LocalDataStore.medals.put(id, data);
        }
        return data;
    }

    /**
     * Adds the term only if no row has exactly that text, storing it as both display text and
     * intent data. Repeating a search adds nothing and keeps the old _id, so the term does not
     * move up in querySearches' order.
     */
    public static void saveSearch(String searchTerm, Context context) {
        synchronized (lock) {
            if (LocalDataStore.db == null || !LocalDataStore.db.isOpen() || LocalDataStore.db.isReadOnly()) {
                LocalDataStore.db = new CacheDatabaseHelper(context).getWritableDatabase();
            }
            Cursor c = LocalDataStore.db.query(false, "searches", new String[]{"_id"}, "suggest_text_1=?", new String[]{searchTerm}, null, null, null, null);
            if (c == null || c.getCount() == 0) {
                ContentValues values = new ContentValues();
                values.put("suggest_text_1", searchTerm);
                values.put("suggest_intent_data", searchTerm);
                LocalDataStore.db.insert("searches", null, values);
            }
            if (c != null) c.close();
            LocalDataStore.db.close();
        }
    }

    /**
     * Matches the term anywhere in the stored text with LIKE, newest first by _id, so "cat" finds
     * "wildcat". SQLite's LIKE ignores ASCII case, and % or _ in the term act as wildcards. The
     * caller owns the cursor and must close it; the database is left open for it.
     */
    public static Cursor querySearches(String searchTerm, Context context) {
        synchronized (lock) {
            if (LocalDataStore.db == null || !LocalDataStore.db.isOpen() || LocalDataStore.db.isReadOnly()) {
                LocalDataStore.db = new CacheDatabaseHelper(context).getWritableDatabase();
            }
            return LocalDataStore.db.rawQuery("SELECT * FROM searches WHERE suggest_text_1 like ? ORDER BY _id DESC", new String[] {"%" + searchTerm + "%"});
        }
    }

    /**
     * Replaces the filters table without touching any memory cache. Each group writes a header
     * row, with value -1 for the first group and -2 for the rest, then one row per option. Groups
     * A with options 1, 2 and B with option 5 give (A,-1), (A,1), (A,2), (B,-2), (B,5).
     */
    public static void saveFilters(ArrayList<OptionGroup> options) {
        if (options == null || options.size() == 0) return;
        synchronized (lock) {
            if (LocalDataStore.db == null || !LocalDataStore.db.isOpen() || LocalDataStore.db.isReadOnly()) {
                LocalDataStore.db = new CacheDatabaseHelper(AppApplication.getContext()).getWritableDatabase();
            }
            LocalDataStore.db.delete("filters", null, null);
            boolean isFirst = true;
            for (OptionGroup filter : options) {
                ContentValues values = new ContentValues();
                values.put("filter", filter.getName());
                values.put("description", filter.getDescription());
                if (isFirst) {
                    values.put("value", -1);
                    isFirst = false;
                } else values.put("value", -2);
                LocalDataStore.db.insert("filters", null, values);

                // Option values must be non-negative, because loadFilters reads any negative value
                // as a group header; a repeated (filter, value) pair breaks the primary key, and
                // insert then skips that row.
                for (Option value : filter.getOptions()) {
                    ContentValues values2 = new ContentValues();
                    values2.put("filter", filter.getName());
                    values2.put("value", value.getValue());
                    values2.put("description", value.getDescription());
                    // Options without an image leave the image column NULL, which loadFilters
                    // checks before building an Image.
                    if (value.getImage() != null) values2.put("image", value.getImage().getFullUrl());
                    LocalDataStore.db.insert("filters", null, values2);
                }
            }
            LocalDataStore.db.close();
        }
    }

    /**
     * Rows come sorted by filter name, then value, so each group's negative header row comes
     * before its options. Groups return in name order, not saved order, and only the -1 group is
     * marked answered. The example rows from saveFilters read back as A with 1, 2 and B with 5.
     */
    public static ArrayList<OptionGroup> loadFilters(Context context) {
        ArrayList<OptionGroup> data = new ArrayList<OptionGroup>();
        synchronized (lock) {
            if (LocalDataStore.db == null || !LocalDataStore.db.isOpen() || LocalDataStore.db.isReadOnly()) {
                LocalDataStore.db = new CacheDatabaseHelper(context).getWritableDatabase();
            }
            Cursor c = LocalDataStore.db.query(false, "filters", new String[] {"filter", "value", "description", "image"}, null, null, null, null, "filter, value ASC", null);
            OptionGroup filter = null;
            while (c.moveToNext()) {
                // A negative value starts a new group, and later non-negative rows attach to it
                // until the next header.
                if (c.getInt(1) < 0) {
                    filter = new OptionGroup();
                    filter.setName(c.getString(0));
                    filter.setAnswered((c.getInt(1) == -1));
                    filter.setDescription(c.getString(2));
                    data.add(filter);
                } else {
                    Option value = new Option();
                    value.setValue(c.getInt(1));
                    value.setDescription(c.getString(2));
                    if (c.getString(3) != null) value.setImage(new Image(c.getString(3)));
                    filter.getOptions().add(value);
                }
            }
            c.close();
            LocalDataStore.db.close();
            return data;
        }
    }
}
