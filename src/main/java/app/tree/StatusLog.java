package app.tree;

/** Writes a line of the program's progress to the log. */
final class StatusLog {
    private StatusLog() {
    }

    static void log(LogLevel level, String message) {
        // All progress logging passes through LogConsole, so this is the one place to change it.
        LogConsole.refreshMenuAndLog(level, message);
    }
}
