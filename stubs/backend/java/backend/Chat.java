// A small working stand-in for the app's PHP backend, which can't be had: chat "messages", online status and what is new for a member.
package backend;

import static backend.Backend.num;
import static backend.Backend.str;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Table "messages" (from_id, to_id, message: text or file URL, type 0 text / 1 file, date, notified 0/1): a message is
 * new for its recipient until a notify read or the recipient's own chat read has handed it out. The users row keeps
 * "posts_seen", the highest post id get_discussion_notify.php has handed to that member.
 */
final class Chat {
    private Chat() {
    }

    private static final String[] MESSAGE = {"message_id", "from_id", "to_id", "message", "type", "date"};

    static void register(final Backend b) {
        b.register("set_online_status.php", f -> {
            Map<String, Object> u = b.table("users").byId(f.getInt("id", -1));
            if (u == null) return Backend.success(0);
            u.put("online", f.getInt("status", 0) == 1 ? 1 : 0);
            return Backend.success(1);
        });
        b.register("send_message.php", f -> send(b, f, 0, f.get("message").trim()));
        b.register("send_file_message.php", f -> send(b, f, 1, b.storeFile(f.get("file_name"), Backend.base64(f.get("file")))));
        b.register("get_chat.php", f -> {
            int me = f.getInt("my_id", -1), other = f.getInt("user_id", -1);
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> m : b.table("messages").rows()) {
                boolean toMe = num(m.get("to_id")) == me && num(m.get("from_id")) == other;
                if (toMe) m.put("notified", 1);
                if (toMe || num(m.get("from_id")) == me && num(m.get("to_id")) == other) out.add(message(m));
            }
            return Backend.list(out, MESSAGE);
        });
        b.register("get_chat_user_notify.php", f -> {
            Map<Integer, Map<String, Object>> senders = new LinkedHashMap<>();
            for (Map<String, Object> m : fresh(b, f.getInt("id", -1), -1)) {
                Map<String, Object> u = b.table("users").byId(num(m.get("from_id")));
                if (u != null) senders.put(num(u.get("id")), u);
            }
            return Backend.list(senders.values(), "id", "name", "pic");
        });
        b.register("get_chat_notify.php", f -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> m : fresh(b, f.getInt("id", -1), f.getInt("user_id", -1))) {
                m.put("notified", 1);
                out.add(message(m));
            }
            return Backend.list(out, MESSAGE);
        });
        b.register("get_discussion_notify.php", f -> {
            Map<String, Object> u = b.table("users").byId(f.getInt("id", -1));
            List<Map<String, Object>> out = new ArrayList<>();
            if (u == null) return Backend.list(out);
            int seen = num(u.get("posts_seen"));
            for (Map<String, Object> p : b.table("posts").rows()) {
                if (num(p.get("id")) <= seen) continue;
                u.put("posts_seen", num(p.get("id")));
                if (num(p.get("post_by_id")) != num(u.get("id"))) out.add(Forum.post(b, p));
            }
            return Backend.list(out);
        });
    }

    /** Stores a message from from_id to to_id (both members); success 0 for an unknown member or nothing to send. */
    private static String send(Backend b, Backend.Form f, int type, String message) {
        int from = f.getInt("from_id", -1), to = f.getInt("to_id", -1);
        if (message.isEmpty() || b.table("users").byId(from) == null || b.table("users").byId(to) == null) return Backend.success(0);
        String date = f.get("date").trim();
        b.table("messages").insert(Backend.row("from_id", from, "to_id", to, "message", message, "type", type,
            "date", date.isEmpty() ? Backend.now() : date, "notified", 0));
        return Backend.success(1);
    }

    /** Messages to the member not handed out yet, from that sender (-1: from anyone). */
    private static List<Map<String, Object>> fresh(Backend b, int member, int sender) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : b.table("messages").where("to_id", member)) {
            if (num(m.get("notified")) == 0 && (sender == -1 || num(m.get("from_id")) == sender)) out.add(m);
        }
        return out;
    }

    private static Map<String, Object> message(Map<String, Object> m) {
        return Backend.row("message_id", num(m.get("id")), "from_id", num(m.get("from_id")), "to_id", num(m.get("to_id")),
            "message", str(m.get("message")), "type", num(m.get("type")), "date", str(m.get("date")));
    }
}
