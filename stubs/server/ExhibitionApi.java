/*
 * The exhibition calls of the stub server: exhibitors (search, category, sort, pages), an
 * exhibitor's details with its delegate's chat and appointment state, sponsors and awards by
 * category. Read from the seed's "exhibitor_categories", "exhibitors", "sponsors" and "awards".
 */
package server;

import static server.StubServer.arr;
import static server.StubServer.delegates;
import static server.StubServer.fail;
import static server.StubServer.obj;
import static server.StubServer.seed;
import static server.StubServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class ExhibitionApi implements StubServer.Area {

    @Override
    public JsonObject call(String type, StubServer.Session s, Map<String, String> p) {
        switch (type) {
            case "exhibitor_list": return exhibitors(p);
            case "exhibitor_category_list": {
                JsonArray info = arr(obj("id", "", "name", "All Categories"));
                info.addAll(seed.getAsJsonArray("exhibitor_categories"));
                return obj("status", true, "info", info);
            }
            case "exhibitor_det": return exhibitor(p.getOrDefault("id", ""));
            case "sponsor_list": return obj("status", true, "info", byCategory("sponsors"));
            case "award_list": return obj("status", true, "info", byCategory("awards"));
        }
        return null;
    }

    /** One page of the exhibitors that match the search and category, in the asked order. */
    private static JsonObject exhibitors(Map<String, String> p) {
        String search = p.getOrDefault("search", "").trim().toLowerCase(Locale.ROOT);
        String category = p.getOrDefault("category", "");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("exhibitors")) {
            JsonObject x = e.getAsJsonObject();
            if (!category.isEmpty() && !category.equals(str(x, "category"))) continue;
            if (!search.isEmpty() && !str(x, "name").toLowerCase(Locale.ROOT).contains(search)
                    && !str(x, "exhibitor_stall_no").toLowerCase(Locale.ROOT).contains(search)) continue;
            found.add(x);
        }
        String key = "20".equals(p.get("order_by")) ? "name" : "exhibitor_stall_no";
        Comparator<JsonObject> order = Comparator.comparing(x -> str(x, key).toLowerCase(Locale.ROOT));
        found.sort("20".equals(p.get("order_type")) ? order.reversed() : order);
        int size = Math.max(1, number(p.get("pagesize"), 100));
        int from = (Math.max(1, number(p.get("page_no"), 1)) - 1) * size;
        JsonArray info = new JsonArray();
        for (int i = from; i < Math.min(found.size(), from + size); i++) {
            JsonObject x = found.get(i);
            info.add(obj("id", str(x, "id"), "name", str(x, "name"), "logo", str(x, "logo"), "about", str(x, "about"),
                    "pic", str(x, "pic"), "exhibitor_stall_no", str(x, "exhibitor_stall_no")));
        }
        return obj("status", true, "record_count", found.size(), "info", info);
    }

    /** The exhibitor with its delegate's name, photo, chat id and blocks, as that delegate has them now. */
    private static JsonObject exhibitor(String id) {
        for (JsonElement e : seed.getAsJsonArray("exhibitors")) {
            JsonObject x = e.getAsJsonObject();
            if (!str(x, "id").equals(id)) continue;
            JsonObject info = x.deepCopy();
            info.remove("category");
            info.remove("delegate_id");
            JsonObject d = delegates.get(str(x, "delegate_id"));
            if (d != null) {
                info.addProperty("delgate_id", str(d, "delegate_id"));
                info.addProperty("delegate_name", str(d, "badge"));
                info.addProperty("delegate_image_link", str(d, "img_link"));
                info.addProperty("fcm_user_id", str(d, "fcm_user_id"));
                info.addProperty("block_chat", str(d, "chat"));
                info.addProperty("block_appoint", str(d, "appointment"));
            }
            return obj("status", true, "info", arr(info));
        }
        return fail("No data found");
    }

    /** The seed's entries grouped under their category_name, categories in the order first met. */
    private static JsonArray byCategory(String key) {
        Map<String, JsonArray> groups = new LinkedHashMap<>();
        for (JsonElement e : seed.getAsJsonArray(key)) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            String category = str(item, "category_name");
            item.remove("category_name");
            groups.computeIfAbsent(category, c -> new JsonArray()).add(item);
        }
        JsonArray info = new JsonArray();
        groups.forEach((category, items) -> info.add(obj("category_name", category, key, items)));
        return info;
    }

    private static int number(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }
}
