package app.tree;

/**
 * Records the errors that the program reports: each goes to the log with what it was about,
 * and the text of the last one is kept for the dialog that shows it.
 */
public final class ErrorLog {
    /**
     * Starts empty, and each record replaces it, so only the last message is kept.
     */
    private static String text = "";

    private ErrorLog() {
    }

    public static void record(String message) {
        record(null, null, message);
    }

    /** Records an error: its message (else the throwable's), under a title, about the given objects. */
    public static void record(Throwable error, String title, String message, Object... about) {
        if (message == null && error != null) {
            // Without a message, the throwable's own message is used, else its toString.
            message = error.getMessage() == null ? error.toString() : error.getMessage();
        }
        text = message == null ? "" : message;
        // A given title is logged as a separate line before the message.
        if (title != null) {
            LogConsole.refreshMenuAndLog(LogLevel.ERROR, title);
        }
        LogConsole.refreshMenuAndLog(LogLevel.ERROR, text);
        for (Object subject : about) {
            // Null subjects among the varargs are skipped.
            if (subject != null) {
                LogConsole.logValue(LogLevel.ERROR, subject);
            }
        }
        if (error != null) {
            DebugLog.logThrowable(error);
        }
    }

    public static String getText() {
        return text;
    }
}
