package app.tree;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The file of a saved bundle that holds how many tables it has. */
public final class CountFile {

    static final String NAME = "count.txt";

    private CountFile() {
    }

    public static void write(File dir, int count) throws IOException {
        // Writes only the decimal digits in UTF-8, with no line end. An existing file is truncated
        // and overwritten.
        Files.write(new File(dir, NAME).toPath(), String.valueOf(count).getBytes(StandardCharsets.UTF_8));
    }
}
