package app.tree;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * The indexes of the program's documentation and questionnaires, each a file of the program's library folder
 * named after the index (see {@link DocViewerDialog}).
 * An index is a properties file: its title, its top-level topics, and for each topic its label, the topics below it
 * (a comma-separated list), its description, the detail (the default answer) of a question, and whether a question
 * is a link that opens its answer for editing.
 */
public class HelpIndex {
    /**
     * The names of the index's properties; a topic's own properties are its key followed by one of
     * the suffixes below.
     */
    static final String TITLE = "title";
    static final String TOP = "topics";
    static final String LABEL = ".label";
    static final String CHILDREN = ".topics";
    static final String DESCRIPTION = ".description";
    static final String DETAIL = ".detail";
    static final String LINK = ".link";

    private final Properties entries;

    private HelpIndex(Properties entries) {
        this.entries = entries;
    }

    /** Reads the index of the given name from the library folder. */
    static HelpIndex load(String name) throws LoadException {
        // A null or empty name, or one with no file behind it, fails here with the name itself as
        // the message.
        if (!isEnabled(name)) {
            throw new LoadException(String.valueOf(name));
        }
        File file = new File(TextUtil.getLibraryDir(), name);
        Properties entries = new Properties();
        // Read as UTF-8 through a Reader; Properties.load(InputStream) would take the bytes as
        // ISO-8859-1.
        try (Reader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            entries.load(in);
        } catch (IOException e) {
            // A file that exists but cannot be read fails with its path as the message.
            throw new LoadException(file.getPath());
        }
        return new HelpIndex(entries);
    }

    static boolean hasTopic(String name) {
        return isEnabled(name);
    }

    static HelpIndex getTopic(String name) throws LoadException {
        return load(name);
    }

    String getTitle() {
        return entries.getProperty(TITLE, "");
    }

    boolean isEmpty() {
        return getTopLevel().isEmpty();
    }

    List<String> getTopLevel() {
        return list(entries.getProperty(TOP));
    }

    String getLabel(String key) {
        // A topic without a label shows its key.
        return entries.getProperty(key + LABEL, key);
    }

    List<String> getChildren(String key) {
        return list(entries.getProperty(key + CHILDREN));
    }

    int countChildren(String key) {
        return getChildren(key).size();
    }

    /** The text above a topic's questions; null where it has none. */
    String getDescription(String key) {
        return entries.getProperty(key + DESCRIPTION);
    }

    /** The default answer of a question; null where it has none. */
    String getDetail(String key) {
        return entries.getProperty(key + DETAIL);
    }

    boolean hasLink(String key) {
        // Only the text "true", in any case, makes a link; a missing entry counts as false.
        return Boolean.parseBoolean(entries.getProperty(key + LINK));
    }

    /** The topics that hold questions, each with a page of its own: every topic that has topics below it. */
    List<String> getCategories() {
        // Breadth-first from the top-level topics. Topics without children are never listed. A
        // topic already found is not expanded again, so a topic listed twice or a cycle in the
        // index still ends the walk.
        List<String> found = new ArrayList<>();
        List<String> open = new ArrayList<>(getTopLevel());
        while (!open.isEmpty()) {
            String key = open.remove(0);
            List<String> children = getChildren(key);
            if (!children.isEmpty() && !found.contains(key)) {
                found.add(key);
                open.addAll(children);
            }
        }
        return found;
    }

    private static List<String> list(String text) {
        List<String> keys = new ArrayList<>();
        if (text != null) {
            // Splits on commas, drops blank parts and trims the rest: " a, ,b " gives [a, b], and
            // null gives an empty list.
            for (String key : Arrays.asList(text.split(","))) {
                if (!key.isBlank()) {
                    keys.add(key.trim());
                }
            }
        }
        return keys;
    }

    /** Whether the index of the given name is installed. */
    static boolean isEnabled(String name) {
        // Also used by hasTopic; a folder of that name is not an index.
        return name != null && name.length() > 0 && new File(TextUtil.getLibraryDir(), name).isFile();
    }
}
