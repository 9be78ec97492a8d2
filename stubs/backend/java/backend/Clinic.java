// A small working stand-in for the app's PHP backend, which can't be had: clinic search (addresses joined with users) and appointments.
package backend;

import static backend.Backend.contains;
import static backend.Backend.num;
import static backend.Backend.str;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** search.php over tables "addresses" + "users"; insert_appointment.php into "appointments". */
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
                out.add(Backend.row("ph_id", num(a.get("ph_id")), "address", str(a.get("address")), "fee", str(a.get("fee")),
                    "day", str(a.get("day")), "time", str(a.get("time")), "name", str(u.get("name")), "pic", str(u.get("pic")),
                    "gender", str(u.get("gender")), "quali_cont", str(u.get("specialty")), "contact", str(u.get("phone")),
                    "id", num(a.get("id"))));
            }
            return Backend.list(out);
        });
        b.register("insert_appointment.php", f -> {
            int ph = f.getInt("ph_id", -1);
            if (b.table("users").byId(ph) == null) return Backend.success(0);
            b.table("appointments").insert(Backend.row("ph_id", ph, "pt_id", f.getInt("pt_id", 0),
                "date", f.get("date"), "time", f.get("time"), "status", "1"));
            return Backend.success(1);
        });
    }
}
