package app.tree;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;

/** Writes the file of a saved bundle that tells when it was written. */
public final class MetaWriter {

    static final String NAME = "meta.txt";

    private MetaWriter() {
    }

    public static void write(File dir) throws IOException {
        // Replaces any earlier meta file. The time is written in ISO-8601 form in UTC, as
        // Instant.toString gives it.
        Files.write(new File(dir, NAME).toPath(), Instant.now().toString().getBytes(StandardCharsets.UTF_8));
    }
}
