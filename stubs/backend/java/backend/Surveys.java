// A small working stand-in for the app's PHP backend, which can't be had: surveys, their questions, answers and the report.
package backend;

import static backend.Backend.num;
import static backend.Backend.str;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.json.JSONArray;

/** Tables "surveys" (seeded), "questions" (seeded, survey_id) and "answers" (survey_id, question_id, member_id, answer). */
final class Surveys {
    private Surveys() {
    }

    static void register(final Backend b) {
        b.register("get_survey_list.php", f -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> s : b.table("surveys").rows()) {
                out.add(Backend.row("survey_id", num(s.get("id")), "survey_title", str(s.get("survey_title")), "survey_date", str(s.get("survey_date"))));
            }
            return Backend.list(out);
        });
        b.register("get_questions_list.php", f -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> q : b.table("questions").where("survey_id", f.getInt("id", -1))) {
                out.add(Backend.row("question_id", num(q.get("id")), "survey_id", num(q.get("survey_id")),
                    "question_content", str(q.get("question_content")), "option_a", str(q.get("option_a")),
                    "option_b", str(q.get("option_b")), "option_c", str(q.get("option_c")), "option_d", str(q.get("option_d"))));
            }
            return Backend.list(out);
        });
        b.register("sumit_survey.php", f -> {
            int survey = f.getInt("survey_id", -1), question = f.getInt("question_id", -1), answer = f.getInt("answer", 0);
            Map<String, Object> q = b.table("questions").byId(question);
            if (q == null || num(q.get("survey_id")) != survey || answer < 1 || answer > 4) return Backend.success(0);
            int member = f.getInt("member_id", 0);
            Backend.Table answers = b.table("answers");
            for (Map<String, Object> a : answers.where("question_id", question)) {
                if (num(a.get("member_id")) == member) answers.delete(num(a.get("id")));
            }
            answers.insert(Backend.row("survey_id", survey, "question_id", question, "member_id", member, "answer", answer));
            return Backend.success(1);
        });
        b.register("get_survey_report.php", f -> {
            int survey = f.getInt("survey_id", -1);
            Set<String> members = new HashSet<>();
            for (Map<String, Object> a : b.table("answers").where("survey_id", survey)) members.add(str(a.get("member_id")));
            JSONArray report = new JSONArray();
            for (Map<String, Object> q : b.table("questions").where("survey_id", survey)) {
                int[] count = new int[5];
                for (Map<String, Object> a : b.table("answers").where("question_id", num(q.get("id")))) {
                    int n = num(a.get("answer"));
                    if (n >= 1 && n <= 4) count[n]++;
                }
                report.put(Backend.json(Backend.row("total_participantes", String.valueOf(members.size()),
                    "question", str(q.get("question_content")), "option1", String.valueOf(count[1]),
                    "option2", String.valueOf(count[2]), "option3", String.valueOf(count[3]), "option4", String.valueOf(count[4]))));
            }
            return Backend.wrap("servey_report", report);
        });
    }
}
