// A small working stand-in for the app's PHP backend, which can't be had: a member's own profile fields and picture.
package backend;

import java.util.Map;

/** update_profile.php and insert_pic.php on table "users" (profile_by_id.php in Members then answers with them). */
final class Profiles {
    private static final String[] FIELDS = {"name", "phone", "specialty", "city", "designation", "dob", "pmdc", "cnic", "gender"};

    private Profiles() {
    }

    static void register(final Backend b) {
        b.register("update_profile.php", f -> {
            Map<String, Object> u = b.table("users").byId(f.getInt("id", -1));
            if (u == null) return Backend.success(0);
            for (String k : FIELDS) if (f.has(k)) u.put(k, f.get(k).trim());
            return Backend.success(1);
        });
        b.register("insert_pic.php", f -> {
            Map<String, Object> u = b.table("users").byId(f.getInt("id", -1));
            if (u == null || f.get("pic").isEmpty()) return Backend.success(0);
            u.put("pic", b.storeFile(f.get("name"), Backend.base64(f.get("pic"))));
            return Backend.json(Backend.row("success", 1, "pic", u.get("pic"))).toString();
        });
    }
}
