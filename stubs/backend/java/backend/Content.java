// A small working stand-in for the app's PHP backend, which can't be had: news and reading lists (seeded tables).
package backend;

import static backend.Backend.num;
import static backend.Backend.str;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** get_news_list (table "news"), get_textbook_list / get_guidelines_list / get_prepare_list (textbooks, guidelines, prepare). */
final class Content {
    private Content() {
    }

    static void register(final Backend b) {
        b.register("get_news_list.php", f -> {
            List<Map<String, Object>> news = b.table("news").rows();
            news.sort((x, y) -> {
                int c = str(y.get("news_date")).compareTo(str(x.get("news_date")));
                return c != 0 ? c : num(y.get("id")) - num(x.get("id"));
            });
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> n : Backend.page(news, f)) {
                out.add(Backend.row("news_id", num(n.get("id")), "news_title", str(n.get("news_title")),
                    "news_content", str(n.get("news_content")), "news_pic", str(n.get("news_pic")), "news_date", str(n.get("news_date"))));
            }
            return Backend.list(out);
        });
        String[][] lists = {{"get_textbook_list.php", "textbooks"}, {"get_guidelines_list.php", "guidelines"},
            {"get_prepare_list.php", "prepare"}};
        for (final String[] l : lists) b.register(l[0], f -> Backend.list(b.table(l[1]).rows(), "name", "url"));
    }
}
