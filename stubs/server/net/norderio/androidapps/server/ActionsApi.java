/*
 * Registers the routes for actions on posts, comments and follows. Most go through on(), which
 * finds the post and, when comment_id is given, the comment and the post holding it, then passes
 * both to an Act. Likes and follows toggle: removing the id first tells whether it was there. Only
 * a new like or follow earns a reward and a notification.
 */
package net.norderio.androidapps.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * API stand-in: what users do to posts and comments (api.md §4-§6): likes, votes, shares and the
 * picture shared to Instagram, comments, their likes and likers, reports, edits, deletes, the PDF
 * download and the video that follows a video; and following a user (user/follow/, §8).
 */
final class ActionsApi {

    interface Act {
        Object handle(Http.Req r, Store s, Store.User u, Store.Post p, Store.Comment c) throws Exception;
    }

    static void register(Http api) {
        on(api, "content/like", true, (r, s, u, p, c) -> {
            boolean liking = !p.likers.remove(u.id);
            JSONObject out = new JSONObject().put("liking", liking ? 1 : 0);
            if (liking && p.likers.add(u.id)) {
                s.reward(out, u, "like");
                s.notify(p.user, u, "likes your post", "/post/" + p.id);
            }
            return out;
        });
        on(api, "content/vote", true, (r, s, u, p, c) -> {
            int vote = r.num("vote", -1);
            if (p.template != 3 || vote < 0 || vote >= p.images.size()) return Http.fail("This option does not exist", null);
            JSONObject out = new JSONObject();
            if (p.votes.put(u.id, vote) == null) s.reward(out, u, "vote");
            return out.put("votes", p.json(u).getJSONObject("votes"));
        });
        on(api, "content/shared", true, (r, s, u, p, c) -> {
            JSONObject out = new JSONObject();
            s.reward(out, u, "share");
            return out;
        });
        api.on("templating/instagram", r -> {
            Store.Post p = r.store.posts.get(r.num("post_id", 0));
            if (p == null) return 404;
            BufferedImage picture = ImageIO.read(new ByteArrayInputStream(r.store.file(p.images.get(0).getString("url").substring(Store.FILES.length()))));
            BufferedImage square = new BufferedImage(640, 640, BufferedImage.TYPE_INT_RGB);
            square.createGraphics().drawImage(picture, 0, 0, 640, 640, null);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(square, "png", png);
            return png.toByteArray();
        });
        on(api, "content/comment", true, (r, s, u, p, c) -> {
            String text = r.get("comment");
            int parent = r.num("answering", 0);
            if (text == null || text.trim().isEmpty()) return Http.fail("Write your comment", "comment");
            if (parent != 0 && p.comments.stream().noneMatch(x -> x.id == parent)) return Http.fail("This comment no longer exists", null);
            Store.Comment added = s.addComment(p, u, text, parent);
            if (r.files.containsKey("picture_0")) added.image = s.image(s.saveFile(r.files.get("picture_0"), "jpg"));
            JSONObject out = new JSONObject();
            s.reward(out, u, "comment");
            s.notify(p.user, u, "commented on your post", "/post/" + p.id);
            return out;
        });
        on(api, "content/likecomment", true, (r, s, u, p, c) -> {
            boolean liking = !c.likers.remove(u.id);
            if (liking) c.likers.add(u.id);
            return new JSONObject().put("liking", liking ? 1 : 0);
        });
        on(api, "content/getcommentlikers", false, (r, s, u, p, c) -> {
            JSONArray likers = new JSONArray();
            for (int id : c.likers) likers.put(s.users.get(id).summary(u));
            return new JSONObject().put("likers", likers);
        });
        on(api, "content/deletecomment", true, (r, s, u, p, c) -> {
            if (u != c.user && u != p.user) return Http.fail("You can't delete this comment", null);
            p.comments.removeIf(x -> x == c || x.parent == c.id);
            return new JSONObject();
        });
        on(api, "content/report", true, (r, s, u, p, c) -> {
            s.reports.add(new JSONObject().put("user", u.id).put(c == null ? "post_id" : "comment_id", c == null ? p.id : c.id).put("reason", r.num("reason", 0)));
            return new JSONObject();
        });
        on(api, "content/update", true, (r, s, u, p, c) -> {
            if (u != p.user) return 403;
            String title = r.get("title");
            if (title == null || title.trim().isEmpty() || title.length() > 100)
                return new JSONObject().put("error", new JSONObject().put("title", "Write a title of up to 100 characters"));
            p.title = title;
            p.content = r.params.getOrDefault("description", "");
            return new JSONObject();
        });
        on(api, "content/delete", true, (r, s, u, p, c) -> {
            if (u != p.user) return 403;
            s.posts.remove(p.id);
            return new JSONObject();
        });
        on(api, "content/download", false, (r, s, u, p, c) ->
                p.downloadable ? new JSONObject().put("url", Store.FILES + s.saveFile(pdf(p.title, p.content), "pdf")) : 404);
        on(api, "content/getvideorelated", false, (r, s, u, p, c) -> {
            JSONObject out = new JSONObject();
            for (Store.Post other : s.posts.values()) if (other.video != null && other != p) out.put("related", other.json(u));
            return out;
        });
        api.on("user/follow", r -> {
            Store.User u = r.user(), to = ProfileApi.byNick(r.store, r.get("nick"));
            if (u == null) return 401;
            if (to == null || to == u) return 404;
            boolean following = !u.following.remove(to.id);
            JSONObject out = new JSONObject().put("following", following ? 1 : 0);
            if (following && u.following.add(to.id)) {
                r.store.reward(out, u, "follow");
                r.store.notify(to, u, "follows you", "/user/" + u.nick);
            }
            return out;
        });
    }

    /**
     * A route about the post of post_id, or the comment of comment_id and its post, answering 404
     * when it doesn't exist, and 401 without a signed-in user where signed says one is needed.
     */
    private static void on(Http api, String path, boolean signed, Act act) {
        api.on(path, r -> {
            Store.User u = r.user();
            Store.Post p = r.store.posts.get(r.num("post_id", 0));
            Store.Comment c = null;
            if (r.get("comment_id") != null)
                for (Store.Post post : r.store.posts.values())
                    for (Store.Comment comment : post.comments)
                        if (comment.id == r.num("comment_id", 0)) {
                            p = post;
                            c = comment;
                        }
            // Checks run in order: 401 when a user is needed and none is signed in, then 404 when
            // the post is missing or comment_id matched no comment.
            return signed && u == null ? 401 : p == null || r.get("comment_id") != null && c == null ? 404 : act.handle(r, r.store, u, p, c);
        });
    }

    /** A one-page PDF with a post's title and text, as the server makes it for download. */
    static byte[] pdf(String title, String html) {
        StringBuilder text = new StringBuilder("BT /F1 18 Tf 50 790 Td (" + escape(title) + ") Tj /F1 11 Tf 0 -10 Td");
        // Tags become spaces and whitespace runs collapse. The \G lookbehind then cuts the text
        // into lines of 90 characters, so 200 characters give lines of 90, 90 and 20.
        for (String line : html.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim().split("(?<=\\G.{90})"))
            text.append(" 0 -16 Td (").append(escape(line)).append(") Tj");
        text.append(" ET");
        String[] objects = {"<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
                "<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Resources<</Font<</F1 5 0 R>>>>/Contents 4 0 R>>",
                "<</Length " + text.length() + ">>stream\n" + text + "\nendstream", "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n"), xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            // Each entry is the ten-digit offset of the object appended next. ISO-8859-1 output
            // keeps one byte per char, so these offsets match byte positions.
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int at = pdf.length();
        return pdf.append(xref).append("trailer\n<</Size 6/Root 1 0 R>>\nstartxref\n").append(at).append("\n%%EOF\n")
                .toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String escape(String text) {
        // Backslashes and parentheses are escaped for PDF string literals, and chars outside
        // 0x20-0xFF become "?".
        return text.replaceAll("[\\\\()]", "\\\\$0").replaceAll("[^\\x20-\\xff]", "?");
    }
}
