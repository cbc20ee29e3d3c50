package app.tree;

import java.io.File;

/** Checks the file that a workspace is about to be saved to: one that exists and cannot be written is reported. */
final class SaveValidator {

    private SaveValidator() {
    }

    static void validate(int query, File file) {
        // A file that does not exist yet is not reported; reporting only logs, nothing is thrown.
        if (file.exists() && !file.canWrite()) {
            LogConsole.logFormatted(LogLevel.WARNING, "%d: %s", query, file.getAbsolutePath());
        }
    }
}
