package net.norderio.androidapps.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * API stand-in: publishing (content/upload, /templating/getpictures, upload and generate, api.md §14).
 */
final class PublishApi {
    /** The designs /templating/generate draws, by template id: the frame's colour around the picture. */
    static final Color[] DESIGNS = {null, new Color(0xD32F2F), new Color(0x1976D2), new Color(0x388E3C), new Color(0xFBC02D)};

    static void register(Http api) {
        api.on("content/upload", PublishApi::upload);
        api.on("templating/getpictures", r -> {
            JSONArray ids = new JSONArray();
            JSONObject type = type(r.store, r.num("type", 0));
            if (type != null && has(templates(type), 7))
                for (int i = 1; i < DESIGNS.length; i++) ids.put(i);
            return new JSONObject().put("templates", ids);
        });
        api.on("templating/upload", r -> {
            byte[] picture = r.files.get("picture_0");
            if (r.user() == null) return Http.fail("Log in to upload", "user");
            if (picture == null || ImageIO.read(new ByteArrayInputStream(picture)) == null) return Http.fail("Not a picture", "picture");
            return new JSONObject().put("key", r.store.saveFile(picture, "jpg"));
        });
        api.on("templating/generate", PublishApi::generate);
    }

    /** A new post of the user's, or the errors per field that keep it out. */
    static Object upload(Http.Req r) throws Exception {
        Store s = r.store;
        Store.User u = r.user();
        JSONObject type = type(s, r.num("type", 0)), error = new JSONObject();
        String title = r.get("title"), text = r.get("description");
        int category = r.num("category", -1), template = r.num("template", 0), pictures = r.num("num_pictures", 0);
        if (u == null) error.put("user", "Log in to publish");
        if (type == null || !has(templates(type), template)) error.put("type", "Unknown post type");
        if (title == null || title.trim().isEmpty() || title.length() > 100) error.put("title", "A title of up to 100 characters");
        if (text == null || text.trim().isEmpty()) error.put("description", "Write a description");
        if (category != -1 && find(s.catalogue.getJSONArray("categories"), "id", category) == null) error.put("category", "Unknown category");
        if (template == 5 ? !r.files.containsKey("video") : pictures < (template == 3 ? 2 : 1) || pictures > (template == 3 ? 4 : 10))
            error.put("pictures", template == 5 ? "Add a video" : "Add the pictures");
        for (int i = 0; i < pictures && error.length() == 0; i++)
            if (!r.files.containsKey("picture_" + i) || ImageIO.read(new ByteArrayInputStream(r.files.get("picture_" + i))) == null)
                error.put("pictures", "Picture " + (i + 1) + " can't be read");
        if (error.length() > 0) return new JSONObject().put("error", error);
        String[] names = new String[pictures];
        for (int i = 0; i < pictures; i++) names[i] = s.saveFile(r.files.get("picture_" + i), "jpg");
        // a video post gets a plain poster, as the stand-in decodes no video to take a frame from
        Store.Post p = s.addPost(u, type.getInt("id"), title, text, template == 5 ? new String[] {"post.png"} : names);
        p.category = category;
        if (template == 5) p.video = Store.FILES + s.saveFile(r.files.get("video"), "mp4");
        JSONObject reply = new JSONObject().put("post", p.json(u));
        JSONArray table = s.catalogue.getJSONArray("points_table");
        for (int i = 0; i < table.length(); i++) if (table.getJSONObject(i).getString("action").equals("share")) reply.put("share", table.get(i));
        s.reward(reply, u, "post");
        return reply;
    }

    /**
     * A PNG of the template's design around a picture: the one uploaded under key, or without a key
     * the user's avatar (the welcome post).
     */
    static Object generate(Http.Req r) throws Exception {
        Store.User u = r.user();
        int template = r.num("template", 0);
        String key = r.get("key");
        byte[] picture = r.store.file(key != null ? key : u == null ? "" : u.image.replace(Store.FILES, ""));
        if (u == null || template < 1 || template >= DESIGNS.length || picture == null) return 404;
        BufferedImage out = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setColor(DESIGNS[template]);
        g.fillRect(0, 0, 800, 600);
        g.drawImage(ImageIO.read(new ByteArrayInputStream(picture)), 100, 75, 600, 450, null);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(out, "png", png);
        return png.toByteArray();
    }

    /**
     * The templates a type is published in: those the catalogue offers, or for the wizard's welcome post (type 10),
     * which the catalogue offers in none, the card (7).
     */
    static JSONArray templates(JSONObject type) throws Exception {
        return type.getInt("id") == 10 ? new JSONArray().put(7) : type.getJSONArray("templates");
    }

    static JSONObject type(Store s, int id) throws Exception {
        return find(s.catalogue.getJSONArray("types"), "id", id);
    }

    /** The first object of the list whose key holds the value, or null. */
    static JSONObject find(JSONArray list, String key, int value) throws Exception {
        for (int i = 0; i < list.length(); i++) if (list.getJSONObject(i).getInt(key) == value) return list.getJSONObject(i);
        return null;
    }

    static boolean has(JSONArray list, int value) throws Exception {
        for (int i = 0; i < list.length(); i++) if (list.getInt(i) == value) return true;
        return false;
    }
}
