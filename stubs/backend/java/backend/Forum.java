// A small working stand-in for the app's PHP backend, which can't be had: discussions ("posts"), their "comments" and the "gallery".
package backend;

import static backend.Backend.contains;
import static backend.Backend.num;
import static backend.Backend.str;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/** Discussion lists, one discussion, new discussions (with pictures), delete, comments (text or uploaded file) and the picture gallery. */
final class Forum {
    private Forum() {
    }

    private static final String[] POST_TEXT = {"post_category", "post_title", "post_content", "post_pic_a", "post_pic_b",
        "post_pic_c", "post_pic_d", "post_by_name", "post_by_pic", "post_date", "post_by_specialty"};
    private static final Comparator<Map<String, Object>> NEWEST = (x, y) -> {
        int c = str(y.get("post_date")).compareTo(str(x.get("post_date")));
        return c != 0 ? c : num(y.getOrDefault("post_id", y.get("id"))) - num(x.getOrDefault("post_id", x.get("id")));
    };

    static void register(final Backend b) {
        b.register("get_discussions_list.php", f -> {
            String cat = f.get("category").trim();
            List<Map<String, Object>> posts = new ArrayList<>();
            for (Map<String, Object> p : b.table("posts").rows()) {
                if (cat.isEmpty() || cat.equalsIgnoreCase("all") || cat.equalsIgnoreCase(str(p.get("post_category")))) posts.add(post(b, p));
            }
            Comparator<Map<String, Object>> most = (x, y) -> num(y.get("count_comment")) - num(x.get("count_comment"));
            posts.sort("0".equals(f.get("newest").trim()) ? most.thenComparing(NEWEST) : NEWEST);
            return Backend.list(Backend.page(posts, f));
        });
        b.register("get_my_discussion_list.php", f -> {
            List<Map<String, Object>> posts = new ArrayList<>();
            for (Map<String, Object> p : b.table("posts").where("post_by_id", f.getInt("myid", -1))) posts.add(post(b, p));
            posts.sort(NEWEST);
            return Backend.list(Backend.page(posts, f));
        });
        b.register("get_discussion_by_id.php", f -> {
            Map<String, Object> p = b.table("posts").byId(f.getInt("id", -1));
            List<Map<String, Object>> out = new ArrayList<>();
            if (p != null) out.add(post(b, p));
            return Backend.list(out);
        });
        b.register("delete_discussion_byid.php", f -> {
            int id = f.getInt("id", -1);
            if (!b.table("posts").delete(id)) return Backend.success(0);
            for (Map<String, Object> c : b.table("comments").where("discussion_id", id)) b.table("comments").delete(num(c.get("id")));
            return Backend.success(1);
        });
        b.register("submit_comment.php", f -> {
            int discussion = f.getInt("discussion_id", -1);
            if (b.table("posts").byId(discussion) == null) return Backend.success(0);
            int type = f.getInt("comment_type", 0) == 1 ? 1 : 0;
            String content = type == 1 ? b.storeFile(f.get("file_type"), Backend.base64(f.get("file"))) : f.get("comment_content");
            String date = f.get("comment_date").trim();
            b.table("comments").insert(Backend.row("discussion_id", discussion, "comment_content", content,
                "comment_by_name", f.get("comment_by_name"), "comment_by_pic", f.get("comment_by_pic"),
                "comment_date", date.isEmpty() ? Backend.now() : date, "comment_by_speciality", f.get("comment_by_speciality"),
                "comment_type", type, "comment_by_id", f.getInt("comment_by_id", 0)));
            return Backend.success(1);
        });
        b.register("get_comments_list.php", f -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> c : b.table("comments").where("discussion_id", f.getInt("discussion_id", -1))) {
                out.add(Backend.row("comment_id", num(c.get("id")), "comment_content", str(c.get("comment_content")),
                    "comment_by_name", str(c.get("comment_by_name")), "comment_by_pic", str(c.get("comment_by_pic")),
                    "comment_date", str(c.get("comment_date")), "comment_by_speciality", str(c.get("comment_by_speciality")),
                    "comment_type", num(c.get("comment_type")), "comment_by_id", num(c.get("comment_by_id"))));
            }
            out.sort((x, y) -> str(x.get("comment_date")).compareTo(str(y.get("comment_date"))));
            return Backend.list(out);
        });
        b.register("insert_discussion.php", f -> {
            if (f.get("post_title").trim().isEmpty()) return Backend.success(0);
            Map<String, Object> p = Backend.row("post_by_id", f.getInt("post_by_id", 0));
            for (String k : POST_TEXT) p.put(k, f.get(k));
            for (String k : new String[] {"post_pic_a", "post_pic_b", "post_pic_c", "post_pic_d"}) p.put(k, picture(b, f, k));
            if (f.get("post_date").trim().isEmpty()) p.put("post_date", Backend.now());
            b.table("posts").insert(p);
            return Backend.success(1);
        });
        b.register("insert_gallery.php", f -> {
            if (f.get("post_title").trim().isEmpty() || f.get("post_pic_a").trim().isEmpty()) return Backend.success(0);
            String date = f.get("post_date").trim();
            b.table("gallery").insert(Backend.row("post_title", f.get("post_title"), "post_pic_a", picture(b, f, "post_pic_a"),
                "post_by_id", f.getInt("post_by_id", 0), "post_by_name", f.get("post_by_name"), "post_date", date.isEmpty() ? Backend.now() : date));
            return Backend.success(1);
        });
        b.register("get_gallery_list.php", f -> {
            List<Map<String, Object>> items = new ArrayList<>();
            for (Map<String, Object> g : b.table("gallery").rows()) if (contains(g.get("post_title"), f.get("search"))) items.add(g);
            items.sort(NEWEST);
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> g : Backend.page(items, f)) {
                out.add(Backend.row("post_id", num(g.get("id")), "post_pic_a", str(g.get("post_pic_a")),
                    "post_by_name", str(g.get("post_by_name")), "post_date", str(g.get("post_date")), "post_title", str(g.get("post_title"))));
            }
            return Backend.list(out);
        });
    }

    /** A base64 picture field (named by field + "_type") stored as a file: its URL, or "" when none was sent. */
    private static String picture(Backend b, Backend.Form f, String field) {
        return f.get(field).trim().isEmpty() ? "" : b.storeFile(f.get(field + "_type"), Backend.base64(f.get(field)));
    }

    /** The 14-key post object of a "posts" row; count_comment is counted from "comments". */
    static Map<String, Object> post(Backend b, Map<String, Object> p) {
        Map<String, Object> o = Backend.row("post_id", num(p.get("id")), "post_by_id", num(p.get("post_by_id")),
            "count_comment", b.table("comments").where("discussion_id", num(p.get("id"))).size());
        for (String k : POST_TEXT) o.put(k, str(p.get(k)));
        return o;
    }
}
