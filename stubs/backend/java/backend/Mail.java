// A small working stand-in for the app's PHP backend, which can't be had: the portal's mail sender.
package backend;

/** send_mail.php: to ("" = the portal's feedback inbox), from, name, subject, message -> the outbox. */
final class Mail {
    static final String FEEDBACK_INBOX = "feedback@physio.example";

    private Mail() {
    }

    static void register(final Backend b) {
        b.register("send_mail.php", f -> {
            if (f.get("message").trim().isEmpty()) return Backend.success(0);
            String to = f.get("to").trim().isEmpty() ? FEEDBACK_INBOX : f.get("to").trim();
            b.mail(to, f.get("subject"), f.get("message") + "\n-- " + f.get("name") + " <" + f.get("from") + ">");
            return Backend.success(1);
        });
    }
}
