/*
 * Part of the stub server: the calls of the past editions (type=...&year=YYYY), from seed.json's
 * "past_events". Each edition answers its own fixed token, and a signed-in user's token.
 */
package server;

import static server.StubServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

final class PastEventsApi {
    /** Views of the full-screen sponsors, by edition. */
    static final Map<String, Integer> sponsorViews = new java.util.HashMap<>();

    static void reset() {
        sponsorViews.clear();
    }

    static JsonObject call(String type, Map<String, String> p) {
        String year = p.get("year");
        JsonObject ed = seed.getAsJsonObject("past_events").getAsJsonObject(year);
        String token = p.getOrDefault("token", "");
        if (ed == null) return fail("No such edition");
        if (!token.equals("edition" + year) && !tokens.containsKey(token)) return fail(INVALID_TOKEN);
        JsonArray info = new JsonArray();
        switch (type) {
            case "event_details": {
                JsonObject venue = ed.getAsJsonObject("venue").deepCopy();
                JsonArray dates = new JsonArray();
                for (JsonElement d : ed.getAsJsonArray("dates")) dates.add(obj("date", d));
                venue.add("dates", dates);
                info.add(venue);
                break;
            }
            case "program_schedule":
                for (JsonElement e : ed.getAsJsonArray("sessions")) {
                    JsonObject s = e.getAsJsonObject().deepCopy();
                    if (!str(s, "date").equals(p.get("date"))) continue;
                    s.remove("subs");
                    info.add(s);
                }
                if (info.size() == 0) return fail("No sessions on this day");
                break;
            case "session_schedule":
                for (JsonElement e : ed.getAsJsonArray("sessions")) {
                    if (!str(e.getAsJsonObject(), "id").equals(p.get("id"))) continue;
                    for (JsonElement sub : e.getAsJsonObject().getAsJsonArray("subs")) {
                        JsonObject s = sub.getAsJsonObject().deepCopy();
                        JsonArray speakers = new JsonArray();
                        for (JsonElement id : s.getAsJsonArray("speakers")) {
                            JsonObject d = person(ed, id.getAsString()).deepCopy();
                            d.add("delgate_id", d.remove("delegate_id"));
                            d.addProperty("seminar_id", str(s, "id"));
                            speakers.add(d);
                        }
                        s.add("speakers", speakers);
                        info.add(s);
                    }
                }
                break;
            case "speaker_list":
                for (JsonElement e : ed.getAsJsonArray("people")) {
                    if (sessionsOf(ed, str(e.getAsJsonObject(), "delegate_id")).size() > 0) info.add(e);
                }
                break;
            case "delegate_list": {
                String search = p.getOrDefault("search", "").trim().toLowerCase();
                int size = Integer.parseInt(p.getOrDefault("pagesize", "1000"));
                int skip = Integer.parseInt(p.getOrDefault("page_no", "0")) * size;
                for (JsonElement e : ed.getAsJsonArray("people")) {
                    JsonObject d = e.getAsJsonObject();
                    String text = (str(d, "badge") + " " + str(d, "company") + " " + str(d, "designation")).toLowerCase();
                    if (!text.contains(search) || !matches(d, "category_id", p) || !matches(d, "business", p)) continue;
                    if (skip-- > 0) continue;
                    if (info.size() < size) info.add(d);
                }
                break;
            }
            case "delegate_details": {
                JsonObject d = person(ed, p.get("id"));
                if (d == null) return fail("Delegate not found");
                d = d.deepCopy();
                d.add("sessions", sessionsOf(ed, p.get("id")));
                info.add(d);
                break;
            }
            case "category_list":
                if (year.equals("2018")) {
                    return obj("status", true, "info", obj("delegate_category", ed.get("categories"),
                            "bussiness", ed.get("business")));
                }
                info = ed.getAsJsonArray("categories");
                break;
            case "sponsors_ad":
            case "ads_list":
                if (!ed.has(type)) return fail("No sponsors");
                info = ed.getAsJsonArray(type);
                break;
            case "ads_count":
                sponsorViews.merge(year, 1, Integer::sum);
                return obj("status", true);
            default:
                return fail("Unknown request type " + type);
        }
        return obj("status", true, "info", info);
    }

    /** Empty or "all" filters match everyone. */
    private static boolean matches(JsonObject d, String key, Map<String, String> p) {
        String want = p.getOrDefault(key, "");
        return want.isEmpty() || want.equals(str(d, key.equals("business") ? "business_id" : key));
    }

    private static JsonObject person(JsonObject ed, String id) {
        for (JsonElement e : ed.getAsJsonArray("people")) {
            if (str(e.getAsJsonObject(), "delegate_id").equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The sub-sessions this person speaks in, each with its main session. */
    private static JsonArray sessionsOf(JsonObject ed, String id) {
        JsonArray list = new JsonArray();
        for (JsonElement e : ed.getAsJsonArray("sessions")) {
            JsonObject main = e.getAsJsonObject();
            for (JsonElement sub : main.getAsJsonArray("subs")) {
                JsonObject s = sub.getAsJsonObject();
                if (!s.getAsJsonArray("speakers").toString().contains("\"" + id + "\"")) continue;
                list.add(obj("id", str(s, "id"), "name", str(s, "name"), "main_session", str(main, "name"),
                        "main_session_id", str(main, "id"), "date", str(main, "date"),
                        "start_time", str(main, "start_time"), "end_time", str(main, "end_time"), "type", str(main, "type")));
            }
        }
        return list;
    }
}
