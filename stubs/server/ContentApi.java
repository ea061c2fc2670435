/*
 * Stub server, content area: abstracts and their themes, multimedia, venue points, and the event's
 * web pages (FAQ, places, gallery, quiz and feedback forms), all from seed.json. Quiz and feedback
 * answers are kept per delegate until reset().
 */
package server;

import static server.StubServer.arr;
import static server.StubServer.NO_PHOTO;
import static server.StubServer.delegates;
import static server.StubServer.fail;
import static server.StubServer.obj;
import static server.StubServer.seed;
import static server.StubServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

class ContentApi {
    /** Delegate id -> the quiz score, or the feedback given, as the page shows it back. */
    private static final Map<String, String> quizScores = new HashMap<>();
    private static final Map<String, String> feedback = new HashMap<>();

    static void reset() {
        quizScores.clear();
        feedback.clear();
    }

    static JsonObject call(String type, StubServer.Session s, Map<String, String> p) {
        switch (type) {
            case "theme_list": return obj("status", true, "info", seed.getAsJsonArray("abstract_themes").deepCopy());
            case "abstract_list": return abstractList(p);
            case "abstract_details": return abstractDetails(p.get("abstract_id"));
            case "video_bytes": return videoBytes();
            case "venue_navigation": return obj("status", true, "info", seed.getAsJsonArray("venue_points").deepCopy());
            default: return null;
        }
    }

    /** Abstracts of the theme (all when empty) whose heading, author, co-authors or organisation hold the search words. */
    private static JsonObject abstractList(Map<String, String> p) {
        String search = p.getOrDefault("search", "").trim().toLowerCase(Locale.ROOT);
        String theme = p.getOrDefault("theme_id", "");
        int from = number(p.get("st_with"), 0);
        int size = number(p.get("pagesize"), 20);
        JsonArray info = new JsonArray();
        int matched = 0;
        for (JsonElement e : seed.getAsJsonArray("abstracts")) {
            JsonObject a = e.getAsJsonObject();
            String text = (str(a, "abstract_heading") + " " + str(a, "author") + " " + str(a, "co_author") + " "
                    + str(a, "organisation")).replaceAll("<[^>]*>", "").toLowerCase(Locale.ROOT);
            if (!theme.isEmpty() && !theme.equals(str(a, "theme_id"))) continue;
            if (!text.contains(search)) continue;
            if (matched++ < from || info.size() >= size) continue;
            info.add(obj("abstract_id", str(a, "abstract_id"), "abstract_heading", str(a, "abstract_heading"),
                    "organisation", str(a, "organisation"), "author", str(a, "author"), "abstract_file", str(a, "abstract_file")));
        }
        return obj("status", true, "info", info);
    }

    private static JsonObject abstractDetails(String id) {
        for (JsonElement e : seed.getAsJsonArray("abstracts")) {
            JsonObject a = e.getAsJsonObject();
            if (!str(a, "abstract_id").equals(id)) continue;
            JsonObject d = a.deepCopy();
            d.remove("abstract_id");
            d.addProperty("id", id);
            d.addProperty("theme_name", themeName(str(a, "theme_id")));
            JsonObject author = delegates.get(str(a, "delegate_id"));
            String pic = author == null ? "" : str(author, "img_link");
            d.addProperty("del_pic", pic.isEmpty() ? NO_PHOTO : pic);
            return obj("status", true, "info", arr(d));
        }
        return fail("Abstract not found");
    }

    private static String themeName(String id) {
        for (JsonElement e : seed.getAsJsonArray("abstract_themes")) {
            if (str(e.getAsJsonObject(), "id").equals(id)) return str(e.getAsJsonObject(), "name");
        }
        return "";
    }

    private static JsonObject videoBytes() {
        JsonArray info = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("video_bytes")) {
            JsonObject v = e.getAsJsonObject().deepCopy();
            JsonArray speakers = new JsonArray();
            for (JsonElement id : v.getAsJsonArray("speakers")) {
                JsonObject d = delegates.get(id.getAsString());
                if (d == null) continue;
                String img = str(d, "img_link");
                speakers.add(obj("delgate_id", str(d, "delegate_id"), "name", str(d, "badge"), "company", str(d, "company"),
                        "speaker_image", img.isEmpty() ? NO_PHOTO : img));
            }
            v.add("speakers", speakers);
            info.add(v);
        }
        return obj("status", true, "info", info);
    }

    /** The HTML of one of the event's web pages, or null when the path is none of them. */
    static String page(String path, StubServer.Session s, Map<String, String> p, boolean posted) {
        JsonObject web = seed.getAsJsonObject("web_pages");
        StringBuilder b = new StringBuilder();
        switch (path) {
            case "/layout/FAQ.html":
                for (JsonElement e : web.getAsJsonArray("faq")) {
                    b.append("<h3>").append(str(e.getAsJsonObject(), "q")).append("</h3><p>")
                            .append(str(e.getAsJsonObject(), "a")).append("</p>");
                }
                return html("App FAQs", b);
            case "/layout/place_interest.php":
                for (JsonElement e : web.getAsJsonArray("places")) {
                    b.append("<h3>").append(str(e.getAsJsonObject(), "name")).append("</h3><p>")
                            .append(str(e.getAsJsonObject(), "about")).append("</p>");
                }
                return html("Places of Interest", b);
            case "/gallery_view":
                for (JsonElement e : web.getAsJsonArray("gallery")) {
                    b.append("<img style=\"width:100%\" src=\"").append(e.getAsString()).append("\">");
                }
                return html("Event Gallery", b);
            case "/session_quiz/":
                return s == null ? html("Quiz", b.append(StubServer.INVALID_TOKEN)) : quiz(web.getAsJsonArray("quiz"), s, p, posted);
            case "/feedback/":
                return s == null ? html("Feedback", b.append(StubServer.INVALID_TOKEN)) : feedback(web.getAsJsonArray("feedback"), s, p, posted);
            default:
                return path.startsWith("/mob/exhibitors/") ? exhibitor(path.substring("/mob/exhibitors/".length())) : null;
        }
    }

    /** An exhibitor's page, which the exhibitor list opens in the web screen. */
    private static String exhibitor(String id) {
        for (JsonElement e : seed.getAsJsonArray("exhibitors")) {
            JsonObject x = e.getAsJsonObject();
            if (str(x, "id").equals(id)) {
                return html(str(x, "name"), new StringBuilder("<p>Booth ").append(str(x, "exhibitor_stall_no"))
                        .append("</p><p>").append(str(x, "about")).append("</p><p>").append(str(x, "products")).append("</p>"));
            }
        }
        return null;
    }

    /** The questions as a form; the answers sent back are marked and the score kept. */
    private static String quiz(JsonArray questions, StubServer.Session s, Map<String, String> p, boolean posted) {
        String who = String.valueOf(s.delegateId);
        if (posted && !quizScores.containsKey(who)) {
            int right = 0;
            for (int i = 0; i < questions.size(); i++) {
                if (str(questions.get(i).getAsJsonObject(), "answer").equals(p.get("q" + i))) right++;
            }
            quizScores.put(who, right + " of " + questions.size());
        }
        StringBuilder b = new StringBuilder();
        if (quizScores.containsKey(who)) return html("Quiz", b.append("<p>Your answers are in: ").append(quizScores.get(who)).append(" right.</p>"));
        b.append(form(p));
        for (int i = 0; i < questions.size(); i++) {
            JsonObject q = questions.get(i).getAsJsonObject();
            b.append("<p>").append(str(q, "question")).append("</p>");
            for (JsonElement o : q.getAsJsonArray("options")) {
                b.append("<label><input type=\"radio\" name=\"q").append(i).append("\" value=\"").append(o.getAsString())
                        .append("\">").append(o.getAsString()).append("</label><br>");
            }
        }
        return html("Quiz", b.append("<p><input type=\"submit\" value=\"Send answers\"></p></form>"));
    }

    /** A rating from 1 to 5 for each topic and a comment; what was sent is kept and shown back. */
    private static String feedback(JsonArray topics, StubServer.Session s, Map<String, String> p, boolean posted) {
        String who = String.valueOf(s.delegateId);
        StringBuilder b = new StringBuilder();
        if (posted && !feedback.containsKey(who)) {
            for (int i = 0; i < topics.size(); i++) {
                b.append(topics.get(i).getAsString()).append(": ").append(p.getOrDefault("r" + i, "-")).append("<br>");
            }
            feedback.put(who, b.append(p.getOrDefault("comment", "").replace("<", "&lt;")).toString());
            b.setLength(0);
        }
        if (feedback.containsKey(who)) return html("Feedback", b.append("<p>Thank you for your feedback.</p><p>").append(feedback.get(who)).append("</p>"));
        b.append(form(p));
        for (int i = 0; i < topics.size(); i++) {
            b.append("<p>").append(topics.get(i).getAsString()).append(" <select name=\"r").append(i).append("\">");
            for (int r = 5; r >= 1; r--) b.append("<option>").append(r).append("</option>");
            b.append("</select></p>");
        }
        return html("Feedback", b.append("<p><textarea name=\"comment\" rows=\"4\" style=\"width:100%\"></textarea></p>"
                + "<p><input type=\"submit\" value=\"Send feedback\"></p></form>"));
    }

    private static String form(Map<String, String> p) {
        return "<form method=\"post\" action=\"?token=" + p.get("token") + "\">";
    }

    private static String html(String title, StringBuilder body) {
        return "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\"><title>" + title
                + "</title></head><body><h2>" + title + "</h2>" + body + "</body></html>";
    }

    private static int number(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
