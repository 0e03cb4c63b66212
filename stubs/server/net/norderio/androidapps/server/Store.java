package net.norderio.androidapps.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The in-memory data that the API, chat HTTP and chat socket.io stand-ins share: users, posts,
 * devices, chats, the files handed out, and the catalogue that init hands out (catalogue.json).
 */
public final class Store {
    public static final String FILES = "https://api.example/files/";
    private static final File DIR = new File("stubs/server");

    public final JSONObject catalogue;
    public final Map<Integer, User> users = new LinkedHashMap<>();
    public final Map<Integer, Post> posts = new LinkedHashMap<>();
    public final Map<String, Device> devices = new HashMap<>();
    public final Map<String, Chat> chats = new LinkedHashMap<>();
    public final Map<String, byte[]> files = new HashMap<>();
    /** Paths that answer HTTP 500, as a server that is down does. */
    public final Set<String> down = new java.util.HashSet<>();
    /** What users reported: {user, post_id or comment_id, reason}. */
    public final List<JSONObject> reports = new ArrayList<>();
    /** What users wrote in the feedback dialog: {user, feedback}. */
    public final List<JSONObject> feedback = new ArrayList<>();
    /** A splash that init hands out; with stopLoading it is all init hands out. */
    public JSONObject splash;
    public boolean stopLoading;
    private int lastId;

    Store() throws Exception {
        catalogue = new JSONObject(new String(Files.readAllBytes(new File(DIR, "catalogue.json").toPath()), StandardCharsets.UTF_8));
    }

    /** Server time as the app reads it: yyyy-MM-dd HH:mm:ss in Europe/Madrid. */
    public static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("Europe/Madrid"));
        return format.format(new Date());
    }

    public synchronized User addUser(String nick, String mail, String password) {
        User u = new User(++lastId);
        u.nick = nick;
        u.mail = mail;
        u.password = password;
        users.put(u.id, u);
        return u;
    }

    /** A post of a catalogue type, in the type's first template, with pictures by file name. */
    public synchronized Post addPost(User user, int type, String title, String content, String... pictures) throws Exception {
        JSONArray types = catalogue.getJSONArray("types");
        int template = 0;
        for (int i = 0; i < types.length(); i++)
            if (types.getJSONObject(i).getInt("id") == type) template = PublishApi.templates(types.getJSONObject(i)).getInt(0);
        Post p = new Post(++lastId, user, type, template);
        p.title = title;
        p.content = content;
        for (String picture : pictures) p.images.add(image(picture));
        posts.put(p.id, p);
        return p;
    }

    /** A comment on a post, or an answer to one of its comments (parent: that comment's id, 0 for none). */
    public synchronized Comment addComment(Post post, User user, String text, int parent) {
        Comment c = new Comment(++lastId, user, text, parent);
        post.comments.add(c);
        return c;
    }

    public synchronized Chat addChat(String name, User... members) {
        Chat c = new Chat("c" + ++lastId);
        c.name = name;
        for (User u : members) c.members.add(u.id);
        chats.put(c.id, c);
        return c;
    }

    /** Keeps a file that the API then serves at FILES + the returned name. */
    public synchronized String saveFile(byte[] data, String extension) {
        String name = "f" + ++lastId + "." + extension;
        files.put(name, data);
        return name;
    }

    synchronized byte[] file(String name) throws Exception {
        File art = new File(DIR, "files/" + name);
        return files.containsKey(name) ? files.get(name) : art.isFile() ? Files.readAllBytes(art.toPath()) : null;
    }

    /** The Image JSON of a served picture: its URL and size. */
    JSONObject image(String name) throws Exception {
        BufferedImage picture = ImageIO.read(new ByteArrayInputStream(file(name)));
        return new JSONObject().put("url", FILES + name).put("width", picture.getWidth()).put("height", picture.getHeight());
    }

    /** A new id for what the stand-ins create (users, posts, chats, files, folders). */
    synchronized int nextId() {
        return ++lastId;
    }

    synchronized User byToken(String token) {
        for (User u : users.values()) if (u.token.equals(token)) return u;
        return null;
    }

    synchronized Device device(String id) {
        return id == null ? null : devices.computeIfAbsent(id, Device::new);
    }

    /**
     * Gives the user what the catalogue's points table (within its daily limit) and medal rules
     * give for one more such action, and adds it to the reply: the points/medals envelope.
     */
    synchronized void reward(JSONObject reply, User u, String action) throws JSONException {
        int done = u.counts.merge(action, 1, Integer::sum);
        String today = now().substring(0, 10);
        JSONArray table = catalogue.getJSONArray("points_table"), medals = catalogue.getJSONArray("medals_info"), won = new JSONArray();
        for (int i = 0; i < table.length(); i++) {
            JSONObject rule = table.getJSONObject(i);
            if (!rule.getString("action").equals(action)) continue;
            int times = 0;
            for (JSONObject entry : u.log) if (entry.getString("action").equals(action) && entry.getString("date").startsWith(today)) times++;
            if (rule.getInt("daily") > 0 && times >= rule.getInt("daily")) continue;
            u.points += rule.getInt("points");
            u.log.add(new JSONObject().put("action", action).put("date", now()).put("points", rule.getInt("points"))
                    .put("current_points", u.points).put("name", rule.getString("name")).put("image", FILES + "reward_logo.png"));
            reply.put("points", new JSONObject().put("name", rule.getString("name")).put("points", rule.getInt("points")).put("daily", rule.getInt("daily")));
        }
        for (int i = 0; i < medals.length(); i++) {
            JSONObject medal = medals.getJSONObject(i);
            if (medal.getString("action").equals(action) && done >= medal.getInt("count") && u.medals.add(medal.getInt("id"))) won.put(medal.getInt("id"));
        }
        if (won.length() > 0) reply.put("medals", won);
    }

    /** Tells a user what another did to them or theirs (follow, like, comment): "<nick> <text>", opening link. */
    public synchronized void notify(User to, User from, String text, String link) throws JSONException {
        if (to != from) to.addNotification(from.nick + " " + text, from.image, link);
    }

    public final class User {
        public final int id;
        public String nick, mail, password, token = UUID.randomUUID().toString(), image = FILES + "avatar.png", bio, city, banned;
        public int points, experience = 1;
        /** When the user last came to the chat (socket login, chat/ping), in ms; 0 for never. */
        public long seen;
        /** Where the user last was (user/updatelocation): latitude, longitude. */
        public double[] location;
        public boolean complete = true;
        /** Selected topics (category ids, comma-separated), who invited them, their social log-in id, and the pushes turned off. */
        public String topics = "", referrer, social;
        public final Set<String> mutedPushes = new java.util.HashSet<>();
        /** The in-app products the user bought (user/inapppurchase). */
        public final Set<String> purchases = new java.util.HashSet<>();
        public final Set<Integer> following = new LinkedHashSet<>(), medals = new LinkedHashSet<>(), blocked = new LinkedHashSet<>();
        /** The profile's website and social handles by their UserProfile keys, and its attribute values by label (ProfileApi). */
        public final Map<String, String> about = new HashMap<>();
        public final Map<String, Integer> counts = new HashMap<>();
        public final List<JSONObject> log = new ArrayList<>(), notifications = new ArrayList<>();
        /** Saved posts: the folders' names by id, and the ids of the posts saved in each folder (0 the root). */
        public final Map<Integer, String> folders = new LinkedHashMap<>();
        public final Map<Integer, Set<Integer>> saved = new HashMap<>();

        /** Makes a folder for saved posts and returns its id. */
        public int addFolder(String name) {
            int folder = nextId();
            folders.put(folder, name);
            return folder;
        }

        /** Saves a post in a folder (0 the root); false when it is there already. */
        public boolean save(int folder, int post) {
            return saved.computeIfAbsent(folder, k -> new LinkedHashSet<>()).add(post);
        }

        User(int id) {
            this.id = id;
        }

        /** A Promotion that user/notifications hands out; deeplink is /user/<nick>, /post/<id> or dialog. */
        public void addNotification(String text, String image, String deeplink) throws JSONException {
            notifications.add(new JSONObject().put("description", text).put("image", new JSONObject().put("url", image))
                    .put("deeplink", deeplink).put("date", now()));
        }

        JSONObject summary(User viewer) throws JSONException {
            return new JSONObject().put("id", id).put("nick", nick).put("image", new JSONObject().put("url", image))
                    .put("score", points).put("is_following", viewer != null && viewer.following.contains(id) ? 1 : 0);
        }

        /** UserProfile JSON; token, mail and can_edit only for the user's own. */
        JSONObject profile(User viewer) throws JSONException {
            int followers = 0, posted = 0;
            for (User u : users.values()) if (u.following.contains(id)) followers++;
            for (Post p : posts.values()) if (p.user == this) posted++;
            JSONObject o = summary(viewer).put("points", points).put("experience", experience).put("posts_count", posted)
                    .put("followers_count", followers).put("following_count", following.size()).put("medals", new JSONArray(medals))
                    .put("medals_count", medals.size()).putOpt("bio", bio).putOpt("city", city);
            return viewer == this ? o.put("token", token).putOpt("mail", mail).put("can_edit", 1) : o;
        }
    }

    public final class Post {
        public final int id, type, template;
        public final User user;
        public String title, content, video, date = now();
        public int category = -1;
        public boolean downloadable;
        public final List<JSONObject> images = new ArrayList<>();
        public final Set<Integer> likers = new LinkedHashSet<>();
        public final Map<Integer, Integer> votes = new HashMap<>();
        public final List<Comment> comments = new ArrayList<>();
        /** A step post's (template 4) steps: {title?, description, image?}. */
        public final List<JSONObject> steps = new ArrayList<>();

        Post(int id, User user, int type, int template) {
            this.id = id;
            this.user = user;
            this.type = type;
            this.template = template;
        }

        JSONObject json(User viewer) throws JSONException {
            int own = viewer == user ? 1 : 0;
            JSONObject o = new JSONObject().put("id", id).put("template", template).put("type", type).put("title", title)
                    .put("content", content).put("user", user.summary(viewer)).put("date", date).put("url", "https://api.example/post/" + id)
                    .put("images", new JSONArray(images)).put("likes", likers.size())
                    .put("is_liking", viewer != null && likers.contains(viewer.id) ? 1 : 0).put("can_edit", own).put("can_delete", own)
                    .put("comments_count", comments.size());
            for (int liker : likers) o.append("likers", users.get(liker).summary(viewer));
            if (category > 0) o.put("category", category);
            if (downloadable) o.put("downloadable", 1);
            if (template == 4) o.put("steps", new JSONArray(steps));
            if (video != null) o.put("video", new JSONObject().put("url", video));
            if (template == 3) {
                JSONArray choices = new JSONArray();
                for (int i = 0; i < images.size(); i++) choices.put(java.util.Collections.frequency(votes.values(), i));
                o.put("votes", new JSONObject().put("choices", choices));
                if (viewer != null && votes.containsKey(viewer.id)) o.put("vote", votes.get(viewer.id));
            }
            return o;
        }
    }

    public final class Comment {
        public final int id, parent;
        public final User user;
        public final String text, date = now();
        public JSONObject image;
        public final Set<Integer> likers = new LinkedHashSet<>();

        Comment(int id, User user, String text, int parent) {
            this.id = id;
            this.user = user;
            this.text = text;
            this.parent = parent;
        }

        /** Comment JSON with its answers, taken from the post's comments. */
        JSONObject json(User viewer, Post post) throws JSONException {
            JSONObject o = new JSONObject().put("id", id).put("comment", text).put("user", user.summary(viewer)).put("likes", likers.size())
                    .put("is_liking", viewer != null && likers.contains(viewer.id) ? 1 : 0).put("date_creation", date)
                    .put("can_delete", viewer == user || viewer == post.user ? 1 : 0).putOpt("image", image).put("answers", new JSONArray());
            for (Comment c : post.comments) if (c.parent == id) o.append("answers", c.json(viewer, post));
            return o;
        }
    }

    public static final class Device {
        public final String id;
        public String country, os, pushToken, referrer;
        public int appVersion;
        public Integer userId;
        public boolean registered;
        public final List<String> opened = new ArrayList<>();

        Device(String id) {
            this.id = id;
        }
    }

    public final class Chat {
        public final String id;
        public String name, image;
        public final long created = System.currentTimeMillis();
        public final List<Integer> members = new ArrayList<>();
        public final List<JSONObject> messages = new ArrayList<>();
        public final Map<Integer, Integer> unread = new HashMap<>();

        Chat(String id) {
            this.id = id;
        }

        /** A Conversation; a chat without a name shows the other member's nick and avatar. */
        JSONObject json(User viewer) throws JSONException {
            User other = null;
            for (int member : members) if (member != viewer.id) other = users.get(member);
            JSONObject last = messages.isEmpty() ? null : messages.get(messages.size() - 1);
            return new JSONObject().put("name", name != null || other == null ? name : other.nick)
                    .putOpt("image", image != null || other == null ? image : other.image)
                    .put("last_message", last == null ? "" : last.getString("msg"))
                    .put("timestamp", last == null ? created : last.getLong("timestamp")).put("cns", unread.getOrDefault(viewer.id, 0));
        }
    }
}
