// A small working stand-in for the app's PHP backend, which can't be had: members (users table) list, activation, search and profile.
package backend;

import static backend.Backend.contains;
import static backend.Backend.num;
import static backend.Backend.str;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** get_members, set_activate, get_online_members, search_members, profile_by_id on table "users". */
final class Members {
    private Members() {
    }

    static void register(final Backend b) {
        b.register("get_members.php", f -> Backend.list(Backend.page(named(b, f.get("name")), f), "id", "name", "active"));
        b.register("set_activate.php", f -> {
            Map<String, Object> u = b.table("users").byId(f.getInt("id", -1));
            if (u == null) return Backend.success(0);
            int active = f.has("active") ? f.getInt("active", 0) : 1 - num(u.get("active"));
            u.put("active", active == 1 ? 1 : 0);
            return Backend.success(1);
        });
        b.register("get_online_members.php", f -> Backend.list(b.table("users").where("online", 1),
            "id", "name", "email", "designation", "specialty", "city", "pic"));
        b.register("search_members.php", f -> Backend.list(named(b, f.get("name")), "id", "name", "email", "specialty", "pic"));
        b.register("profile_by_id.php", f -> {
            Map<String, Object> u = b.table("users").byId(f.getInt("id", -1));
            return Backend.list(u == null ? Collections.<Map<String, Object>>emptyList() : Collections.singletonList(profile(b, u)));
        });
    }

    /** Users whose name contains the text (case-insensitive; "" = all), by id. */
    private static List<Map<String, Object>> named(Backend b, String name) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> u : b.table("users").rows()) if (contains(u.get("name"), name)) out.add(u);
        return out;
    }

    /** Every key profile_by_id answers; morn_and even_ come from the user row, else from the user's AM/PM addresses. */
    static Map<String, Object> profile(Backend b, Map<String, Object> u) {
        Map<String, Object> p = Backend.row("id", num(u.get("id")), "name", str(u.get("name")), "email", str(u.get("email")),
            "designation", str(u.get("designation")), "specialty", str(u.get("specialty")), "city", str(u.get("city")),
            "pic", str(u.get("pic")), "pmdc", str(u.get("pmdc")), "cnic", str(u.get("cnic")), "contact", str(u.get("phone")),
            "dob", str(u.get("dob")), "rating", num(u.get("rating")), "active", num(u.get("active")), "gender", str(u.get("gender")));
        for (String part : new String[] {"morn", "even"}) {
            Map<String, Object> addr = null;
            for (Map<String, Object> a : b.table("addresses").where("ph_id", num(u.get("id")))) {
                String[] t = str(a.get("time")).trim().split("\\s+");
                if (addr == null && t.length > 1 && t[1].equalsIgnoreCase(part.equals("morn") ? "AM" : "PM")) addr = a;
            }
            String[] from = {"1".equals(addr == null ? "" : str(addr.get("type"))) ? "Private" : "Clinic",
                addr == null ? "" : str(addr.get("address")), addr == null ? "" : str(addr.get("time")), str(u.get("phone"))};
            String[] keys = {"_clinic", "_add", "_time", "_contact"};
            for (int i = 0; i < keys.length; i++) {
                Object own = u.get(part + keys[i]);
                p.put(part + keys[i], own != null ? str(own) : addr == null ? "" : from[i]);
            }
        }
        return p;
    }
}
