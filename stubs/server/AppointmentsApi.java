/*
 * The stub server's appointments area: B2B appointments between delegates (request, confirm,
 * reject, cancel) and each delegate's own to-dos, listed together by day. Dates come as yyyy-M-d,
 * padded or not, and times as H:mm; both are kept as yyyy-MM-dd and HH:mm.
 */
package server;

import static server.StubServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class AppointmentsApi {
    /** {id, requester, invitee, date, from, to, location, remarks, status: pending, confirmed, rejected or cancelled} */
    private static final List<JsonObject> appointments = new ArrayList<>();
    /** {id, owner, date, time, note} */
    private static final List<JsonObject> todos = new ArrayList<>();
    private static int lastId;

    static void reset() {
        appointments.clear();
        todos.clear();
        lastId = 0;
    }

    /** The appointments of this delegate that stand: asked for or confirmed. */
    static int count(String me) {
        int n = 0;
        for (JsonObject a : appointments) if (mine(a, me)) n++;
        return n;
    }

    static JsonObject call(String type, Session s, Map<String, String> p) {
        switch (type) {
            case "appointment_list": case "appointment_add": case "appointment_accept": case "appointment_cancel":
            case "todo_save": case "todo_edit": case "todo_delete":
                break;
            default:
                return null;
        }
        String me = s.delegateId;
        if (me == null) return fail("Please log in as a delegate");
        if (type.equals("appointment_list")) return list(me, day(p.get("date")));
        if (type.equals("appointment_add")) return request(me, p);
        if (type.equals("todo_save")) return saveTodo(obj("id", String.valueOf(++lastId), "owner", me), p, true);
        String id = p.getOrDefault("id", "");
        if (type.startsWith("todo")) {
            for (JsonObject t : todos) {
                if (!str(t, "id").equals(id) || !str(t, "owner").equals(me)) continue;
                if (type.equals("todo_edit")) return saveTodo(t, p, false);
                todos.remove(t);
                return obj("status", true, "msg", "To-do deleted");
            }
            return fail("To-do not found");
        }
        for (JsonObject a : appointments) {
            if (!str(a, "id").equals(id) || !mine(a, me)) continue;
            boolean asked = str(a, "status").equals("pending") && str(a, "invitee").equals(me);
            if (type.equals("appointment_accept")) {
                if (!asked) return fail("This appointment is not waiting for your answer");
                a.addProperty("status", "confirmed");
                return obj("status", true, "msg", "Appointment confirmed");
            }
            a.addProperty("status", asked ? "rejected" : "cancelled");
            return obj("status", true, "msg", asked ? "Appointment rejected" : "Appointment cancelled");
        }
        return fail("Appointment not found");
    }

    private static boolean mine(JsonObject a, String me) {
        return (str(a, "requester").equals(me) || str(a, "invitee").equals(me))
                && (str(a, "status").equals("pending") || str(a, "status").equals("confirmed"));
    }

    private static JsonObject request(String me, Map<String, String> p) {
        JsonObject invitee = delegates.get(p.getOrDefault("delegate_id", ""));
        String date = day(p.get("date")), from = time(p.get("from")), to = time(p.get("to"));
        if (invitee == null) return fail("Delegate not found");
        if (str(invitee, "delegate_id").equals(me)) return fail("Self Appointments are not Allowed");
        if (ProfileApi.flag(invitee, "appointment").equals("20")) return fail("Appointments are Blocked");
        if (date == null || from == null || to == null) return fail("Invalid date or time");
        if (from.compareTo(to) >= 0) return fail("Error: Check the time of meeting");
        if (p.getOrDefault("location", "").trim().isEmpty()) return fail("Please mention a location");
        appointments.add(obj("id", String.valueOf(++lastId), "requester", me, "invitee", str(invitee, "delegate_id"),
                "date", date, "from", from, "to", to, "location", p.get("location").trim(),
                "remarks", p.getOrDefault("remarks", "").trim(), "status", "pending"));
        return obj("status", true, "msg", "Appointment request sent to " + str(invitee, "badge"));
    }

    private static JsonObject saveTodo(JsonObject t, Map<String, String> p, boolean isNew) {
        String date = day(p.get("date")), time = time(p.get("time")), note = p.getOrDefault("note", "").trim();
        if (date == null || time == null) return fail("Invalid date or time");
        if (note.isEmpty()) return fail("Please write what to do");
        t.addProperty("date", date);
        t.addProperty("time", time);
        t.addProperty("note", note);
        if (isNew) todos.add(t);
        return obj("status", true, "msg", isNew ? "To-do saved" : "To-do updated");
    }

    /** The user's standing appointments and to-dos of this day, by time; each appointment as the user sees it. */
    private static JsonObject list(String me, String date) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject a : appointments) {
            if (!mine(a, me) || !str(a, "date").equals(date)) continue;
            JsonObject other = delegates.get(str(a, "requester").equals(me) ? str(a, "invitee") : str(a, "requester"));
            String img = str(other, "img_link");
            // "20": the other delegate asks for the user's answer; "10": the user waits for theirs
            String status = str(a, "status").equals("confirmed") ? "30" : str(a, "invitee").equals(me) ? "20" : "10";
            found.add(obj("id", str(a, "id"), "type", "appointment", "date", date, "from", str(a, "from"), "to", str(a, "to"),
                    "delegate_id", str(other, "delegate_id"), "badge", str(other, "badge"), "company", str(other, "company"),
                    "img_link", img.isEmpty() ? NO_PHOTO : img, "remarks", str(a, "remarks"),
                    "location", str(a, "location"), "b2b_status", status));
        }
        for (JsonObject t : todos) {
            if (str(t, "owner").equals(me) && str(t, "date").equals(date)) {
                found.add(obj("id", str(t, "id"), "type", "todo", "date", date, "from", str(t, "time"), "note", str(t, "note")));
            }
        }
        found.sort(Comparator.comparing(e -> str(e, "from")));
        JsonArray info = new JsonArray();
        found.forEach(info::add);
        return obj("status", true, "info", info);
    }

    private static String day(String s) {
        try {
            return LocalDate.parse(s.trim(), DateTimeFormatter.ofPattern("uuuu-M-d")).toString();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String time(String s) {
        try {
            return LocalTime.parse(s.trim(), DateTimeFormatter.ofPattern("H:m")).toString();
        } catch (RuntimeException e) {
            return null;
        }
    }
}
