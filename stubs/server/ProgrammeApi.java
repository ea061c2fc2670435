/*
 * Stub server calls of the programme: the sessions of a day with the caller's stars, a session's
 * sub-sessions with their speakers and live links, starring, questions, ratings and slide counts.
 */
package server;

import static server.StubServer.delegates;
import static server.StubServer.fail;
import static server.StubServer.obj;
import static server.StubServer.seed;
import static server.StubServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ProgrammeApi {
    static final Map<String, Set<String>> starred = new HashMap<>();   // owner -> session ids
    /** What delegates posted: {"delegate_id","id","speaker","query","show_member"} and {"delegate_id","id","rate","note"}. */
    public static final List<JsonObject> questions = new ArrayList<>();
    public static final List<JsonObject> ratings = new ArrayList<>();
    static final Map<String, Integer> slideOpens = new HashMap<>();    // sub-session id -> count

    static void reset() {
        starred.clear();
        questions.clear();
        ratings.clear();
        slideOpens.clear();
    }

    static JsonObject call(String type, StubServer.Session s, Map<String, String> p) {
        switch (type) {
            case "program_schedule": return day(s, p.getOrDefault("date", ""));
            case "session_schedule": return subSessions(p.getOrDefault("id", ""));
            case "seminar_favourite": return star(s, p.getOrDefault("id", ""));
            case "session_query": return ask(s, p);
            case "session_rating": return rate(s, p);
            case "count_ppt": {
                JsonObject sub = find("sub_sessions", p.get("id"));
                if (sub == null || str(sub, "pdf").isEmpty()) return fail("No slides for this session");
                slideOpens.merge(str(sub, "id"), 1, Integer::sum);
                return obj("status", true);
            }
            default: return null;
        }
    }

    /** The sessions, breaks and events of one day in order of time; sessions carry the caller's star. */
    private static JsonObject day(StubServer.Session s, String date) {
        Set<String> mine = s.delegateId == null ? new HashSet<>() : starred.getOrDefault(s.delegateId, new HashSet<>());
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("sessions")) {
            JsonObject x = e.getAsJsonObject();
            if (str(x, "date").equals(date)) items.add(item(x, "10", mine.contains(str(x, "id")) ? "10" : "20"));
        }
        for (JsonElement e : seed.getAsJsonArray("other_items")) {
            JsonObject x = e.getAsJsonObject();
            if (str(x, "date").equals(date)) items.add(item(x, str(x, "type"), "20"));
        }
        items.sort(Comparator.comparing(x -> str(x, "start_time")));
        JsonArray info = new JsonArray();
        items.forEach(info::add);
        return obj("status", true, "info", info);
    }

    private static JsonObject item(JsonObject x, String type, String favorite) {
        return obj("id", str(x, "id"), "name", str(x, "name"), "start_time", str(x, "start_time"),
                "end_time", str(x, "end_time"), "description", str(x, "description"), "venue", str(x, "venue"),
                "type", type, "date", str(x, "date"), "category", str(x, "category"), "favorite", favorite);
    }

    /** A main session's sub-sessions with their speakers; the session's meeting and a sub-session's video are its live links. */
    private static JsonObject subSessions(String id) {
        JsonObject main = find("sessions", id);
        if (main == null) return fail("Session not found");
        JsonArray info = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("sub_sessions")) {
            JsonObject x = e.getAsJsonObject();
            if (!str(x, "session_id").equals(id)) continue;
            JsonArray speakers = new JsonArray();
            for (JsonElement d : x.getAsJsonArray("speakers")) {
                JsonObject who = delegates.get(d.getAsString());
                if (who != null) speakers.add(obj("delgate_id", str(who, "delegate_id"), "seminar_id", str(x, "id"),
                        "badge", str(who, "badge"), "designation", str(who, "designation"),
                        "company", str(who, "company"), "img_link", str(who, "img_link")));
            }
            JsonArray zoom = new JsonArray();
            if (!str(main, "meeting_id").isEmpty()) zoom.add(obj("type", "zoom", "zoom_id", str(main, "meeting_id"), "url", ""));
            if (!str(x, "video").isEmpty()) zoom.add(obj("type", "youtube", "zoom_id", "", "url", str(x, "video")));
            info.add(obj("id", str(x, "id"), "name", str(x, "name"), "note", str(x, "note"), "question", str(x, "question"),
                    "feedback", str(x, "feedback"), "pdf", str(x, "pdf"), "speakers", speakers, "zoom", zoom));
        }
        return obj("status", true, "info", info);
    }

    private static JsonObject star(StubServer.Session s, String id) {
        if (s.delegateId == null) return fail("Not available for guest users");
        if (find("sessions", id) == null) return fail("Session not found");
        Set<String> mine = starred.computeIfAbsent(s.delegateId, k -> new HashSet<>());
        if (mine.remove(id)) return obj("status", true, "msg", "Removed from your sessions");
        mine.add(id);
        return obj("status", true, "msg", "Added to your sessions");
    }

    private static JsonObject ask(StubServer.Session s, Map<String, String> p) {
        if (s.delegateId == null) return fail("Not available for guest users");
        JsonObject sub = find("sub_sessions", p.get("id"));
        if (sub == null || !str(sub, "question").equals("10")) return fail("Questions are not open for this session");
        String speaker = p.getOrDefault("speaker", "");
        if (!speaker.isEmpty() && !sub.getAsJsonArray("speakers").contains(new JsonPrimitive(speaker)))
            return fail("This speaker is not in the session");
        String query = p.getOrDefault("query", "").trim();
        if (query.isEmpty()) return fail("Please enter a query");
        questions.add(obj("delegate_id", s.delegateId, "id", str(sub, "id"), "speaker", speaker, "query", query,
                "show_member", p.getOrDefault("show_member", "10")));
        return obj("status", true, "msg", "Query posted successfully");
    }

    private static JsonObject rate(StubServer.Session s, Map<String, String> p) {
        if (s.delegateId == null) return fail("Not available for guest users");
        JsonObject sub = find("sub_sessions", p.get("id"));
        if (sub == null) return fail("Session not found");
        double rate;
        try {
            rate = Double.parseDouble(p.getOrDefault("rate", ""));
        } catch (NumberFormatException e) {
            rate = 0;
        }
        if (rate < 1 || rate > 5) return fail("Pls rate the session from 1 to 5 stars");
        ratings.removeIf(r -> str(r, "delegate_id").equals(s.delegateId) && str(r, "id").equals(str(sub, "id")));
        ratings.add(obj("delegate_id", s.delegateId, "id", str(sub, "id"), "rate", String.valueOf(rate),
                "note", p.getOrDefault("note", "")));
        return obj("status", true, "msg", "Feedback posted successfully");
    }

    private static JsonObject find(String list, String id) {
        for (JsonElement e : seed.getAsJsonArray(list)) {
            if (str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        }
        return null;
    }
}
