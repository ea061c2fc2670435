/*
 * The stub server's profile area: the signed-in delegate's profile (read and edit), the three privacy
 * switches, and the profile photo upload. The switches are stored on the delegate's record as
 * "appointment" and "chat" ("10" allowed, "20" blocked) and "contact_hide" ("10" hidden, "20" shown),
 * as the delegate list and details read them; a record without one counts as allowed and shown.
 * A delegate who has never written a bio gets it as a JSON null, as the real server sends it.
 */
package server;

import static server.StubServer.arr;
import static server.StubServer.delegates;
import static server.StubServer.fail;
import static server.StubServer.obj;
import static server.StubServer.str;

import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

class ProfileApi {
    /** Uploaded photos by their path on the image host. */
    private static final Map<String, byte[]> photos = new HashMap<>();

    static void reset() {
        photos.clear();
    }

    static JsonObject call(String type, StubServer.Session s, Map<String, String> p) {
        switch (type) {
            case "profile": case "profile_edit": case "settings": case "block_appointment": case "block_chat":
            case "contact_hide": case "profile_pic":
                break;
            default:
                return null;
        }
        if (s.delegateId == null) return fail("Please log in as a delegate");
        JsonObject d = delegates.get(s.delegateId);
        switch (type) {
            case "profile":
                return obj("status", true, "info", arr(obj("badge", str(d, "badge"), "mobile", str(d, "mobile"),
                        "email", str(d, "email"), "designation", str(d, "designation"), "company", str(d, "company"),
                        "comany_description", d.get("comany_description"))));
            case "profile_edit":
                d.addProperty("designation", p.getOrDefault("member_designation", "").trim());
                d.addProperty("company", p.getOrDefault("member_company", "").trim());
                d.addProperty("comany_description", p.getOrDefault("bio", "").trim());
                // the field comes once the password box is open; left empty, the password stays
                if (!p.getOrDefault("password", "").isEmpty()) d.addProperty("password", p.get("password"));
                return obj("status", true, "msg", "Profile updated successfully");
            case "settings":
                return obj("status", true, "appointment", flag(d, "appointment"), "chat", flag(d, "chat"),
                        "contact_hide", str(d, "contact_hide").isEmpty() ? "20" : str(d, "contact_hide"));
            case "block_appointment":
                return set(d, "appointment", p.get("status"), "Appointment requests are now blocked", "Appointment requests are now allowed");
            case "block_chat":
                return set(d, "chat", p.get("status"), "Chat requests are now blocked", "Chat requests are now allowed");
            case "contact_hide":
                return set(d, "contact_hide", p.get("contact_hide"), "Your contact details are now shown", "Your contact details are now hidden");
            default:
                return photo(d, p.getOrDefault("image", ""));
        }
    }

    static String flag(JsonObject d, String key) {
        return str(d, key).isEmpty() ? "10" : str(d, key);
    }

    private static JsonObject set(JsonObject d, String key, String value, String blocked, String allowed) {
        if (!"10".equals(value) && !"20".equals(value)) return fail("Invalid value");
        d.addProperty(key, value);
        return obj("status", true, "msg", value.equals("20") ? blocked : allowed);
    }

    private static JsonObject photo(JsonObject d, String base64) {
        byte[] image;
        try {
            image = Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            image = new byte[0];
        }
        if (image.length == 0) return fail("Please choose a photo");
        String path = "/delegate_pic/" + str(d, "delegate_id") + "_" + (photos.size() + 1) + ".png";
        photos.put(path, image);
        d.addProperty("img_link", "http://media.example" + path);
        return obj("status", true, "msg", "Profile photo updated", "img_link", str(d, "img_link"));
    }

    /** An uploaded photo at this path of the image host, or null. */
    static byte[] photo(String path) {
        synchronized (StubServer.class) {
            return photos.get(path);
        }
    }
}
