/*
 * Stub server area of the user's own lists: notifications (read once the list is opened), the
 * favourite and scanned contacts, the scanned exhibitors, the support contacts, and the app
 * developer's page.
 */
package server;

import static server.StubServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ListsApi {

    static JsonObject call(String type, Session s, Map<String, String> p) {
        switch (type) {
            case "support_list": return obj("status", true, "info", seed.getAsJsonArray("support").deepCopy());
            case "notification_list":
            case "my_contacts":
                break;
            default: return null;
        }
        if (s.delegateId == null) return fail("Not available for guest users");
        if (type.equals("notification_list")) {
            JsonArray info = new JsonArray();
            for (JsonObject n : mine(s.delegateId)) {
                info.add(n.deepCopy());
                n.addProperty("status", "10");
            }
            return obj("status", true, "info", info);
        }
        return contacts(s.delegateId, p.getOrDefault("list", ""));
    }

    /** The user's notifications in the seed's order: the seeded ones for everyone or for this user. */
    static List<JsonObject> mine(String me) {
        return notifications.computeIfAbsent(me, k -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : seed.getAsJsonArray("notifications")) {
                String to = str(e.getAsJsonObject(), "to");
                if (to.isEmpty() || to.equals(me)) {
                    list.add(obj("title", str(e.getAsJsonObject(), "title"), "time", str(e.getAsJsonObject(), "time"),
                            "date", str(e.getAsJsonObject(), "date"), "status", "20"));
                }
            }
            return list;
        });
    }

    /** How many of the user's notifications are unread (status "20"). */
    static String unread(String me) {
        int n = 0;
        if (me != null) {
            for (JsonObject o : mine(me)) if (str(o, "status").equals("20")) n++;
        }
        return String.valueOf(n);
    }

    /** One of the user's lists, sorted by name: favourited or scanned delegates, or scanned exhibitors. */
    private static JsonObject contacts(String me, String list) {
        List<JsonObject> rows = new ArrayList<>();
        switch (list) {
            case "my_contacts_favourited":
            case "my_contacts_scanned":
                Map<String, Set<String>> store = list.equals("my_contacts_scanned") ? scannedContacts : favouriteContacts;
                for (String id : store.getOrDefault(me, Set.of())) rows.add(PeopleApi.row(delegates.get(id)));
                rows.sort((a, b) -> str(a, "badge").compareToIgnoreCase(str(b, "badge")));
                break;
            case "my_scanned_exhibitors":
                JsonElement all = seed.get("exhibitors");
                Set<String> ids = scannedExhibitors.getOrDefault(me, Set.of());
                for (JsonElement e : all == null ? new JsonArray() : all.getAsJsonArray()) {
                    if (ids.contains(str(e.getAsJsonObject(), "id"))) rows.add(e.getAsJsonObject().deepCopy());
                }
                rows.sort((a, b) -> str(a, "name").compareToIgnoreCase(str(b, "name")));
                break;
            default:
                return fail("Unknown list " + list);
        }
        JsonArray info = new JsonArray();
        rows.forEach(info::add);
        return obj("status", true, "info", info);
    }

    /** /app_developer: who made the app and how to reach them, else null. */
    static String page(String path) {
        if (!path.equals("/app_developer")) return null;
        JsonObject d = seed.getAsJsonObject("app_developer");
        return "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\"><title>App Developer</title>"
                + "</head><body><h2>" + str(d, "name") + "</h2><p>" + str(d, "about") + "</p><p>"
                + str(d, "email") + "</p></body></html>";
    }
}
