package net.norderio.androidapps.server;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * API stand-in: saved posts and their folders (saved/*, api.md §7). Folder 0 is the root, which
 * holds the folders; a post may be saved in several folders.
 */
final class SavedApi {

    static void register(Http api) {
        api.on("saved", SavedApi::saved);
    }

    static Object saved(Http.Req r) throws Exception {
        Store.User u = r.user();
        if (u == null) return 401;
        String name = r.get("name");
        int folder = r.num(r.rest.equals("movepost") ? "from_folder" : "folder_id", 0), to = r.num("to_folder", 0), post = r.num("post_id", 0);
        if (folder != 0 && !u.folders.containsKey(folder) || to != 0 && !u.folders.containsKey(to)) return Http.fail("This folder no longer exists", null);
        if (folder == 0 && r.rest.matches("changefolder|removefolder")) return Http.fail("Choose a folder", null);
        Set<Integer> in = u.saved.getOrDefault(folder, new LinkedHashSet<>());
        switch (r.rest) {
            case "get":
                JSONArray folders = new JSONArray(), posts = new JSONArray();
                if (folder == 0) for (Map.Entry<Integer, String> f : u.folders.entrySet()) folders.put(folder(f.getKey(), f.getValue()));
                for (int id : in) if (r.store.posts.containsKey(id)) posts.put(r.store.posts.get(id).json(u));
                return new JSONObject().putOpt("current_folder", folder == 0 ? null : folder(folder, u.folders.get(folder)))
                        .put("folders", folders).put("posts", posts);
            case "add":
                if (!r.store.posts.containsKey(post)) return Http.fail("This post no longer exists", null);
                return u.save(folder, post) ? new JSONObject() : Http.fail("The post is already in this folder", null);
            case "createfolder":
            case "changefolder":
                if (name == null || name.trim().isEmpty()) return Http.fail("Write a name for the folder", "name");
                if (folder == 0) u.addFolder(name);
                else u.folders.put(folder, name);
                return new JSONObject();
            case "movepost":
                if (!in.contains(post)) return Http.fail("The post is not in this folder", null);
                if (!u.save(to, post)) return Http.fail("The post is already in this folder", null);
                in.remove(post);
                return new JSONObject();
            case "removefolder":
                u.folders.remove(folder);
                u.saved.remove(folder);
                return new JSONObject();
            case "remove":
                return in.remove(post) ? new JSONObject() : Http.fail("The post is not in this folder", null);
        }
        return 404;
    }

    private static JSONObject folder(int id, String name) throws Exception {
        return new JSONObject().put("id", id).put("name", name);
    }
}
