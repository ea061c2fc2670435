/*
 * Stub of the app's people calls: speakers, the delegate directory (search, filters, pages), a
 * delegate's details, favourite contacts and private notes on delegates. Part of the stub
 * server (StubServer), read from the seed's "people" and "delegates".
 */
package server;

import static server.StubServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

class PeopleApi {

    /** Adds the people seed to the delegates: categories and privacy flags, and the delegates who don't log in. */
    static void reset() {
        for (JsonElement e : seed.getAsJsonObject("people").getAsJsonArray("delegates")) {
            JsonObject d = e.getAsJsonObject();
            JsonObject known = delegates.get(str(d, "delegate_id"));
            if (known == null) {
                delegates.put(str(d, "delegate_id"), d);
            } else {
                for (Map.Entry<String, JsonElement> f : d.entrySet()) known.add(f.getKey(), f.getValue());
            }
        }
    }

    static JsonObject call(String type, Session s, Map<String, String> p) {
        switch (type) {
            case "speaker_list": return speakers();
            case "category_list": {
                JsonObject people = seed.getAsJsonObject("people");
                return obj("status", true, "info", obj(
                        "delegate_category", people.get("delegate_category").deepCopy(),
                        "bussiness", people.get("bussiness").deepCopy()));
            }
            case "delegate_list": return delegateList(p);
            case "delegate_details":
            case "delegate_favourite":
            case "delegate_note":
            case "delegate_note_det":
            case "delegate_note_list":
                return s.delegateId == null ? fail("Not available for guest users") : own(type, s.delegateId, p);
            default: return null;
        }
    }

    /** The calls on the user's own notes and favourite contacts. */
    private static JsonObject own(String type, String me, Map<String, String> p) {
        if (type.equals("delegate_note_list")) {
            JsonArray info = new JsonArray();
            for (String id : notes.getOrDefault(me, new LinkedHashMap<>()).keySet()) {
                info.add(row(delegates.get(id)));
            }
            return obj("status", true, "info", info);
        }
        String id = p.getOrDefault("delegate_id", "");
        JsonObject d = delegates.get(id);
        if (d == null) return fail("Delegate not found");
        Set<String> favourites = favouriteContacts.computeIfAbsent(me, k -> new LinkedHashSet<>());
        switch (type) {
            case "delegate_details": return details(d, me, favourites.contains(id));
            case "delegate_favourite":
                if (favourites.remove(id)) return obj("status", true, "msg", "Removed from favourites", "favourite", "20");
                favourites.add(id);
                return obj("status", true, "msg", "Added to favourites", "favourite", "10");
            case "delegate_note_det":
                return obj("status", true, "note", notes.getOrDefault(me, new LinkedHashMap<>()).getOrDefault(id, ""));
            case "delegate_note": {
                String note = p.getOrDefault("note", "");
                if (note.isEmpty()) return fail("Pls enter notes to be saved");
                notes.computeIfAbsent(me, k -> new LinkedHashMap<>()).put(id, note);
                return obj("status", true, "msg", "Note saved");
            }
            default: return null;
        }
    }

    /** The delegates who speak in a session of the programme. */
    private static JsonObject speakers() {
        Set<String> ids = new LinkedHashSet<>();
        for (JsonElement e : seed.getAsJsonArray("sessions")) {
            for (JsonElement id : e.getAsJsonObject().getAsJsonArray("speakers")) ids.add(id.getAsString());
        }
        JsonArray info = new JsonArray();
        for (JsonObject d : delegates.values()) {
            if (ids.contains(str(d, "delegate_id"))) info.add(row(d));
        }
        return obj("status", true, "info", info);
    }

    /** One page of the delegates, sorted by name, matching the words searched and the two categories. */
    private static JsonObject delegateList(Map<String, String> p) {
        String search = p.getOrDefault("search", "").trim().toLowerCase(Locale.ROOT);
        String category = p.getOrDefault("category_id", "");
        String business = p.getOrDefault("business", "");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject d : delegates.values()) {
            String text = (str(d, "badge") + " " + str(d, "company") + " "
                    + str(d, "designation")).toLowerCase(Locale.ROOT);
            if (text.contains(search) && (category.isEmpty() || category.equals(str(d, "category")))
                    && (business.isEmpty() || business.equals(str(d, "business")))) {
                found.add(d);
            }
        }
        found.sort((a, b) -> str(a, "badge").compareToIgnoreCase(str(b, "badge")));
        int size = number(p.get("pagesize"), 50);
        int page = Math.max(1, number(p.get("page_no"), 1));
        JsonArray info = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
            JsonObject row = row(found.get(i));
            row.addProperty("fcm_user_id", str(found.get(i), "fcm_user_id"));
            row.addProperty("chat", flag(found.get(i), "chat", "10"));
            row.addProperty("appointment", flag(found.get(i), "appointment", "10"));
            info.add(row);
        }
        return obj("status", true, "record_count", found.size(), "info", info);
    }

    /** A delegate's profile; email and mobile stay empty when the delegate hides them from others. */
    private static JsonObject details(JsonObject d, String me, boolean favourite) {
        String id = str(d, "delegate_id");
        boolean hidden = flag(d, "contact_hide", "20").equals("10") && !id.equals(me);
        JsonArray sessions = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("sessions")) {
            JsonObject s = e.getAsJsonObject();
            for (JsonElement speaker : s.getAsJsonArray("speakers")) {
                if (!speaker.getAsString().equals(id)) continue;
                sessions.add(obj("id", str(s, "id"), "name", str(s, "name"),
                        "date", str(s, "date"), "start_time", str(s, "start_time"),
                        "end_time", str(s, "end_time"),
                        "main_session", str(s, "name"), "main_session_id", str(s, "id")));
            }
        }
        JsonObject info = row(d);
        info.addProperty("country", str(d, "country"));
        info.addProperty("email", hidden ? "" : str(d, "email"));
        info.addProperty("mobile", hidden ? "" : str(d, "mobile"));
        info.addProperty("fcm_user_id", str(d, "fcm_user_id"));
        info.addProperty("chat", flag(d, "chat", "10"));
        info.addProperty("appointment", flag(d, "appointment", "10"));
        info.addProperty("favourite", favourite ? "10" : "20");
        info.add("sessions", sessions);
        return obj("status", true, "info", info);
    }

    static JsonObject row(JsonObject d) {
        String img = str(d, "img_link");
        return obj("delegate_id", str(d, "delegate_id"), "badge", str(d, "badge"),
                "designation", str(d, "designation"), "company", str(d, "company"),
                "img_link", img.isEmpty() ? NO_PHOTO : img);
    }

    /** A privacy switch of the delegate ("10" allowed / "20" blocked), or its default when never set. */
    private static String flag(JsonObject d, String key, String dflt) {
        String v = str(d, key);
        return v.isEmpty() ? dflt : v;
    }

    private static int number(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }
}
