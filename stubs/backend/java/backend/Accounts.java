// A small working stand-in for the app's PHP backend, which can't be had: sign-in, sign-up and password reset.
package backend;

import java.util.List;
import java.util.Map;

/** user_login, insert_user, mail_signup, send_reset_mail, reset_pass on table "users" (passwords kept as set). */
final class Accounts {
    private Accounts() {
    }

    static void register(final Backend b) {
        b.register("user_login.php", f -> {
            List<Map<String, Object>> found = b.table("users").where("email", f.get("email").trim());
            if (found.isEmpty() || !f.get("password").equals(found.get(0).get("password"))) found.clear();
            return Backend.list(found, "id", "name", "email", "type", "active", "pic", "gender", "specialty",
                "designation", "city", "phone", "dob", "pmdc", "cnic");
        });
        b.register("insert_user.php", f -> {
            String email = f.get("email").trim();
            if (email.isEmpty() || !b.table("users").where("email", email).isEmpty()) return Backend.success(0);
            Map<String, Object> u = Backend.row("name", f.get("name").trim(), "email", email, "password", f.get("password"),
                "type", f.getInt("type", 1), "active", 0, "online", 0, "rating", 0);
            for (String k : new String[] {"pic", "gender", "specialty", "designation", "city", "address", "phone", "dob", "pmdc", "cnic"}) {
                u.put(k, "");
            }
            u = b.table("users").insert(u);
            return Backend.json(Backend.row("success", 1, "id", u.get("id"), "active", u.get("active"))).toString();
        });
        b.register("mail_signup.php", f -> {
            if (b.table("users").where("email", f.get("email").trim()).isEmpty()) return Backend.success(0);
            b.mail(f.get("email").trim(), "Welcome to Physio Online",
                "Dear " + f.get("name") + ",\nyour account has been created. You can sign in with this email.");
            return Backend.success(1);
        });
        b.register("send_reset_mail.php", f -> {
            if (b.table("users").where("email", f.get("email").trim()).isEmpty()) return Backend.success(0);
            b.mail(f.get("email").trim(), "Password reset code", "Your password reset code is " + f.get("code"));
            return Backend.success(1);
        });
        b.register("reset_pass.php", f -> {
            List<Map<String, Object>> found = b.table("users").where("email", f.get("email").trim());
            if (found.isEmpty() || f.get("password").isEmpty()) return Backend.success(0);
            found.get(0).put("password", f.get("password"));
            return Backend.success(1);
        });
    }
}
