package app.tree;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

/** Reads a JSON file into a JsonObject, as JsonTreeParser builds it. */
final class ResponseParser {

    /**
     * Only the static methods are used; no instances are made.
     */
    private ResponseParser() {
    }

    static JsonObject parse(File file) throws IOException {
        // The file is read as UTF-8 whatever the platform default, and the reader is closed even
        // when parsing throws.
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return new JsonTreeParser(new JsonReader(reader), Collections.emptySet()).parse();
        }
    }

    /** Reads a JSON text, such as the answer of a server. */
    static JsonObject parse(String text) throws IOException {
        // A StringReader holds no system resource, so it needs no closing.
        return new JsonTreeParser(new JsonReader(new StringReader(text)), Collections.emptySet()).parse();
    }
}
