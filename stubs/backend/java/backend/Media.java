// A small working stand-in for the app's PHP backend, which can't be had: the video list and the web portal's QR link.
package backend;

import static backend.Backend.num;

import java.util.List;
import java.util.Map;

/** get_videos.php (seeded table "videos"); insert_qr.php / logout_qr.php (table "qr_links": code, user_id; one row per code). */
final class Media {
    private Media() {
    }

    static void register(final Backend b) {
        b.register("get_videos.php", f -> Backend.list(b.table("videos").rows(), "id", "title", "description", "url", "pic"));
        // id, code: links the code to that account (a code already linked moves to it).
        b.register("insert_qr.php", f -> {
            String code = f.get("code").trim();
            if (code.isEmpty() || b.table("users").byId(f.getInt("id", 0)) == null) return Backend.success(0);
            for (Map<String, Object> r : b.table("qr_links").where("code", code)) b.table("qr_links").delete(num(r.get("id")));
            b.table("qr_links").insert(Backend.row("code", code, "user_id", f.getInt("id", 0)));
            return Backend.success(1);
        });
        // id: unlinks every code of that account; 0 when none was linked.
        b.register("logout_qr.php", f -> {
            List<Map<String, Object>> links = b.table("qr_links").where("user_id", f.getInt("id", 0));
            for (Map<String, Object> r : links) b.table("qr_links").delete(num(r.get("id")));
            return Backend.success(links.isEmpty() ? 0 : 1);
        });
    }
}
