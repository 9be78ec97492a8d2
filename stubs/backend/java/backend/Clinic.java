// A small working stand-in for the app's PHP backend, which can't be had: practice addresses, clinic search (addresses joined with users) and appointments.
package backend;

import static backend.Backend.contains;
import static backend.Backend.num;
import static backend.Backend.str;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * search.php and get_address_list.php over tables "addresses" + "users"; insert_address.php, delete_address.php;
 * insert_appointment.php, get_appoirntments.php and set_status.php on "appointments".
 */
final class Clinic {
    private Clinic() {
    }

    static void register(final Backend b) {
        b.register("search.php", f -> {
            String type = f.get("type").trim();
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> a : b.table("addresses").rows()) {
                if (!contains(a.get("city"), f.get("city")) || !contains(a.get("area"), f.get("area"))) continue;
                if (!type.isEmpty() && !type.equals(str(a.get("type")).trim())) continue;
                Map<String, Object> u = b.table("users").byId(num(a.get("ph_id")));
                if (u == null) continue;
                out.add(found(a, u));
            }
            return Backend.list(out);
        });
        b.register("get_address_list.php", f -> {
            Map<String, Object> u = b.table("users").byId(f.getInt("ph_id", -1));
            List<Map<String, Object>> out = new ArrayList<>();
            if (u != null) for (Map<String, Object> a : b.table("addresses").where("ph_id", num(u.get("id")))) out.add(found(a, u));
            return Backend.list(out);
        });
        b.register("insert_address.php", f -> {
            int ph = f.getInt("ph_id", -1);
            if (b.table("users").byId(ph) == null) return Backend.success(0);
            b.table("addresses").insert(Backend.row("ph_id", ph, "city", f.get("city").trim(), "area", f.get("area").trim(),
                "address", f.get("address").trim(), "type", f.get("type"), "fee", f.get("fee"), "day", f.get("day"), "time", f.get("time")));
            return Backend.success(1);
        });
        b.register("delete_address.php", f -> Backend.success(b.table("addresses").delete(f.getInt("id", -1)) ? 1 : 0));
        b.register("insert_appointment.php", f -> {
            int ph = f.getInt("ph_id", -1);
            if (b.table("users").byId(ph) == null) return Backend.success(0);
            b.table("appointments").insert(Backend.row("ph_id", ph, "pt_id", f.getInt("pt_id", 0),
                "date", f.get("date"), "time", f.get("time"), "status", "1"));
            return Backend.success(1);
        });
        // For a physiotherapist the appointments booked with them, for anyone else their own; each row names the other member.
        b.register("get_appoirntments.php", f -> {
            Map<String, Object> me = b.table("users").byId(f.getInt("id", -1));
            List<Map<String, Object>> out = new ArrayList<>();
            if (me == null) return Backend.list(out);
            boolean physio = num(me.get("type")) == 2;
            for (Map<String, Object> ap : b.table("appointments").where(physio ? "ph_id" : "pt_id", num(me.get("id")))) {
                Map<String, Object> other = b.table("users").byId(num(ap.get(physio ? "pt_id" : "ph_id")));
                if (other == null) continue;
                Map<String, Object> at = practice(b, num(ap.get("ph_id")), str(ap.get("time")));
                out.add(Backend.row("id", num(ap.get("id")), "member_id", num(other.get("id")), "name", str(other.get("name")),
                    "email", str(other.get("email")), "pic", str(other.get("pic")), "gender", str(other.get("gender")),
                    "contact", str(other.get("phone")), "address", at == null ? "" : str(at.get("address")),
                    "fee", at == null ? "" : str(at.get("fee")), "date", str(ap.get("date")), "time", str(ap.get("time")),
                    "status", str(ap.get("status"))));
            }
            return Backend.list(out);
        });
        b.register("set_status.php", f -> {
            Map<String, Object> ap = b.table("appointments").byId(f.getInt("id", -1));
            if (ap == null || f.get("status").trim().isEmpty()) return Backend.success(0);
            ap.put("status", f.get("status").trim());
            return Backend.success(1);
        });
    }

    /** One address as search.php answers it, with its physiotherapist's name, picture, gender, qualification, contact. */
    private static Map<String, Object> found(Map<String, Object> a, Map<String, Object> u) {
        return Backend.row("ph_id", num(a.get("ph_id")), "address", str(a.get("address")), "fee", str(a.get("fee")),
            "day", str(a.get("day")), "time", str(a.get("time")), "name", str(u.get("name")), "pic", str(u.get("pic")),
            "gender", str(u.get("gender")), "quali_cont", str(u.get("specialty")), "contact", str(u.get("phone")),
            "id", num(a.get("id")));
    }

    /** The physiotherapist's address whose hours ("h:mm AM - h:mm PM") hold the booked time ("hh:mm AM"), else the first. */
    private static Map<String, Object> practice(Backend b, int ph, String time) {
        List<Map<String, Object>> all = b.table("addresses").where("ph_id", ph);
        int at = minutes(time);
        for (Map<String, Object> a : all) {
            String[] h = str(a.get("time")).trim().split("\\s*-\\s*");
            if (h.length == 2 && minutes(h[0]) <= at && at <= minutes(h[1])) return a;
        }
        return all.isEmpty() ? null : all.get(0);
    }

    /** "h:mm AM" as minutes after midnight; -1 when it is not such a time. */
    private static int minutes(String t) {
        String[] p = t.trim().split("[:\\s]+");
        if (p.length < 3) return -1;
        return (num(p[0]) % 12 + (p[2].equalsIgnoreCase("PM") ? 12 : 0)) * 60 + num(p[1]);
    }
}
