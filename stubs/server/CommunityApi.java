/*
 * The community API of the stub server (https://conference.example/community/public/api/): posts,
 * comments and replies, likes, reports and the terms each user agreed to, in memory, seeded from
 * seed.json; and the images uploaded with posts and comments, served back under uploads/.
 */
package server;

import static server.StubServer.arr;
import static server.StubServer.fail;
import static server.StubServer.obj;
import static server.StubServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class CommunityApi implements StubServer.Area {
    static final String PATH = "/community/public/";
    private static final String API = PATH + "api/", UPLOADS = PATH + "uploads/";
    private static final String HOST = "https://conference.example";
    private static final int PER_PAGE = 10;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    // posts {post_id, delegate_id, post_title, post_description, created_at, attachments[url]};
    // comments {comment_id, comment_post_id, comment_parent, delegate_id, comment_description, created_at, attachment}
    private static final List<JsonObject> posts = new ArrayList<>();
    private static final List<JsonObject> comments = new ArrayList<>();
    private static final Map<Integer, Set<String>> likes = new HashMap<>();      // comment id -> delegate ids
    private static final List<JsonObject> reports = new ArrayList<>();
    private static final Map<String, Integer> termsAgreed = new HashMap<>();     // delegate id -> version
    private static final Map<String, byte[]> uploads = new HashMap<>();          // file name -> image
    private static int lastId;

    static void reset() {
        posts.clear();
        comments.clear();
        likes.clear();
        reports.clear();
        termsAgreed.clear();
        uploads.clear();
        lastId = 100;
        for (JsonElement e : StubServer.seed.getAsJsonArray("community_posts")) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            p.addProperty("created_at", LocalDateTime.now().minusMinutes(p.remove("minutes_ago").getAsLong()).format(TIME));
            posts.add(p);
        }
    }

    /**
     * The request's type and parameters (query, JSON or multipart body; uploaded files stored, their
     * names under "files"), or null when it was an upload's image, already answered.
     */
    static Map<String, String> request(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        if (path.startsWith(UPLOADS)) {
            byte[] image;
            synchronized (StubServer.class) {
                image = uploads.get(path.substring(UPLOADS.length()));
            }
            ex.sendResponseHeaders(image == null ? 404 : 200, image == null ? -1 : image.length);
            try (OutputStream out = ex.getResponseBody()) {
                if (image != null) out.write(image);
            }
            return null;
        }
        Map<String, String> p = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) p.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("application/json") && body.length > 0) {
            for (Map.Entry<String, JsonElement> e : new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
                p.put(e.getKey(), e.getValue().getAsString());
            }
        } else if (type.startsWith("multipart/form-data")) {
            multipart(new String(body, StandardCharsets.ISO_8859_1), "--" + type.replaceAll(".*boundary=", ""), p);
        }
        String[] seg = path.substring(path.startsWith(API) ? API.length() : path.length()).split("/");
        String method = ex.getRequestMethod();
        String route = seg[0];
        if (seg.length > 1) p.put("post_id", seg[1]);
        if (seg.length > 2) route += "/" + seg[2];
        if (seg.length > 3) p.put("comment_id", seg[3]);
        if (seg.length > 4) route += "/" + seg[4];
        p.put("type", "community " + method + " " + route);
        return p;
    }

    private static void multipart(String body, String boundary, Map<String, String> p) {
        List<String> files = new ArrayList<>();
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) continue;
            String head = part.substring(0, end);
            String value = part.substring(end + 4, Math.max(end + 4, part.length() - 2));
            String name = head.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=\"")) {
                synchronized (StubServer.class) {
                    String file = (++lastId) + "-" + head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1").replaceAll("[^\\w.]", "");
                    uploads.put(file, value.getBytes(StandardCharsets.ISO_8859_1));
                    files.add(HOST + UPLOADS + file);
                }
            } else {
                p.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        if (!files.isEmpty()) p.put("files", String.join(" ", files));
    }

    @Override
    public JsonObject call(String type, StubServer.Session s, Map<String, String> p) {
        if (!type.startsWith("community ")) return null;
        String me = s.delegateId;
        switch (type) {
            case "community GET terms": {
                JsonObject terms = StubServer.seed.getAsJsonObject("community_terms");
                int version = terms.get("version").getAsInt();
                return termsAgreed.getOrDefault(me, 0) >= version ? obj("status", true, "terms", null)
                        : obj("status", true, "terms", str(terms, "terms"), "version", version);
            }
            case "community GET posts":
                return list(me, p);
        }
        if (me == null) return fail("Only registered delegates can take part in the community");
        JsonObject post = find(posts, "post_id", p.get("post_id"));
        JsonObject comment = find(comments, "comment_id", p.get("comment_id"));
        if (comment != null && (post == null || comment.get("comment_post_id").getAsInt() != post.get("post_id").getAsInt())) comment = null;
        switch (type) {
            case "community POST terms":
                if (!String.valueOf(StubServer.seed.getAsJsonObject("community_terms").get("version")).equals(p.get("version"))) {
                    return fail("These are not the current terms");
                }
                termsAgreed.put(me, Integer.parseInt(p.get("version")));
                return obj("status", true);
            case "community POST posts": {
                String text = p.getOrDefault("post_description", "").trim();
                if (text.isEmpty() && !p.containsKey("files")) return fail("Write something or add an image");
                JsonArray files = new JsonArray();
                for (String f : p.getOrDefault("files", "").split(" ")) if (!f.isEmpty()) files.add(f);
                JsonObject created = obj("post_id", ++lastId, "delegate_id", me, "post_title", p.getOrDefault("post_title", ""),
                        "post_description", text, "created_at", LocalDateTime.now().format(TIME), "attachments", files);
                posts.add(created);
                return obj("status", true, "msg", "Post added", "data", post(created, me));
            }
            case "community DELETE posts":
                if (post == null) return fail("Post not found");
                if (!str(post, "delegate_id").equals(me)) return fail("You can delete only your own posts");
                posts.remove(post);
                comments.removeIf(c -> c.get("comment_post_id").equals(post.get("post_id")));
                return obj("status", true, "msg", "Post deleted");
            case "community GET posts/comments":
                if (post == null) return fail("Post not found");
                return comments(post, comment, me, p);
            case "community POST posts/comments": {
                if (post == null) return fail("Post not found");
                String parent = p.getOrDefault("comment_parent", "0");
                JsonObject to = find(comments, "comment_id", parent);
                if (!parent.equals("0") && (to == null || !to.get("comment_post_id").equals(post.get("post_id"))
                        || to.get("comment_parent").getAsInt() != 0)) {
                    return fail("You can reply only to a comment of this post");
                }
                String text = p.getOrDefault("comment_description", "").trim();
                if (text.isEmpty() && !p.containsKey("files")) return fail("Write a comment or add an image");
                comments.add(obj("comment_id", ++lastId, "comment_post_id", post.get("post_id"), "comment_parent", Integer.parseInt(parent),
                        "delegate_id", me, "comment_description", text, "created_at", LocalDateTime.now().format(TIME),
                        "attachment", p.containsKey("files") ? p.get("files").split(" ")[0] : null));
                return obj("status", true, "msg", "Comment added");
            }
            case "community POST posts/comments/like": {
                if (comment == null) return fail("Comment not found");
                Set<String> by = likes.computeIfAbsent(comment.get("comment_id").getAsInt(), k -> new HashSet<>());
                if ("20".equals(p.get("like_type"))) {
                    by.remove(me);
                } else {
                    by.add(me);
                }
                return obj("status", true, "likes_count", by.size());
            }
            case "community POST report": {
                boolean onComment = "20".equals(p.get("content_type"));
                if (post == null || (onComment && comment == null)) return fail("Nothing to report");
                if (p.getOrDefault("reason", "").isEmpty()) return fail("Select a reason");
                for (JsonObject r : reports) {
                    if (str(r, "delegate_id").equals(me) && str(r, "post_id").equals(p.get("post_id"))
                            && str(r, "comment_id").equals(onComment ? p.get("comment_id") : "0")) {
                        return fail("You have already reported this");
                    }
                }
                reports.add(obj("delegate_id", me, "post_id", p.get("post_id"), "comment_id", onComment ? p.get("comment_id") : "0",
                        "reason", p.get("reason"), "remarks", p.getOrDefault("remarks", "")));
                return obj("status", true, "msg", "Reported");
            }
        }
        return fail("Not found");
    }

    /** A page of posts: searched, sorted latest/oldest, or the user's own. */
    private static JsonObject list(String me, Map<String, String> p) {
        String q = p.getOrDefault("search", "").trim().toLowerCase();
        String sort = p.getOrDefault("sort_type", "latest");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject post : posts) {
            JsonObject author = author(str(post, "delegate_id"));
            String text = (str(post, "post_title") + " " + str(post, "post_description") + " " + str(author, "farmer_name")).toLowerCase();
            // an @mention also finds the posts of the delegates it names
            boolean mentioned = q.startsWith("@") && str(author, "farmer_name").toLowerCase().replace(" ", "").contains(q.substring(1));
            if ((q.isEmpty() || text.contains(q) || mentioned) && (!sort.equals("my_posts") || str(post, "delegate_id").equals(me))) {
                found.add(post);
            }
        }
        Comparator<JsonObject> byTime = Comparator.comparing((JsonObject o) -> str(o, "created_at"))
                .thenComparingInt(o -> o.get("post_id").getAsInt());
        found.sort(sort.equals("oldest") ? byTime : byTime.reversed());
        int page = Math.max(1, Integer.parseInt(p.getOrDefault("page", "1")));
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * PER_PAGE; i < Math.min(found.size(), page * PER_PAGE); i++) data.add(post(found.get(i), me));
        return obj("status", true, "total", found.size(), "current_page", page, "per_page", PER_PAGE, "data", data);
    }

    /** A page of a post's comments, or of a comment's replies, newest first. */
    private static JsonObject comments(JsonObject post, JsonObject parent, String me, Map<String, String> p) {
        int parentId = parent == null ? 0 : parent.get("comment_id").getAsInt();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject c : comments) {
            if (c.get("comment_post_id").equals(post.get("post_id")) && c.get("comment_parent").getAsInt() == parentId) found.add(0, c);
        }
        int page = Math.max(1, Integer.parseInt(p.getOrDefault("page", "1")));
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * PER_PAGE; i < Math.min(found.size(), page * PER_PAGE); i++) data.add(comment(found.get(i), me));
        return obj("status", true, "main", parent == null ? null : comment(parent, me), "data", data, "current_page", page,
                "last_page", Math.max(1, (found.size() + PER_PAGE - 1) / PER_PAGE), "per_page", PER_PAGE, "total", found.size());
    }

    private static JsonObject post(JsonObject post, String me) {
        JsonArray attachments = new JsonArray();
        for (JsonElement a : post.getAsJsonArray("attachments")) attachments.add(obj("post_attachment_name", a.getAsString()));
        int count = 0;
        for (JsonObject c : comments) if (c.get("comment_post_id").equals(post.get("post_id"))) count++;
        return obj("post_id", post.get("post_id"), "post_title", str(post, "post_title"), "post_description", str(post, "post_description"),
                "created_at", str(post, "created_at"), "comments_count", count, "author", author(str(post, "delegate_id")),
                "attachments", attachments);
    }

    private static JsonObject comment(JsonObject c, String me) {
        int id = c.get("comment_id").getAsInt();
        Set<String> by = likes.getOrDefault(id, new HashSet<>());
        int replies = 0;
        for (JsonObject r : comments) if (r.get("comment_parent").getAsInt() == id) replies++;
        String file = str(c, "attachment");
        return obj("comment_id", id, "comment_post_id", c.get("comment_post_id"), "comment_description", str(c, "comment_description"),
                "created_at", str(c, "created_at"), "author", author(str(c, "delegate_id")),
                "attachments", file.isEmpty() ? null : obj("comment_attachment_name", file),
                "is_liked", by.contains(me) ? 1 : 0, "likes_count", by.size(), "replies_count", replies);
    }

    private static JsonObject author(String id) {
        JsonObject d = StubServer.delegates.get(id);
        if (d == null) return obj("delegate_id", id, "farmer_name", "Former delegate");
        String img = str(d, "img_link");
        return obj("delegate_id", id, "farmer_name", str(d, "badge"), "farmer_image", img.isEmpty() ? null : img,
                "farmer_state", str(d, "country"), "farmer_rank", str(d, "designation"), "farmer_company", str(d, "company"));
    }

    private static JsonObject find(List<JsonObject> list, String key, String id) {
        for (JsonObject o : list) if (str(o, key).equals(id)) return o;
        return null;
    }
}
