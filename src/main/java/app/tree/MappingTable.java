package app.tree;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

/** A table of help names to file names, read from a "name=file" properties file or URL. */
class MappingTable {
    private final Properties entries = new Properties();

    private MappingTable(InputStream in) throws IOException {
        try {
            // The finally closes the stream even when loading fails, so the constructor owns the
            // stream it is given.
            entries.load(in);
        } finally {
            in.close();
        }
    }

    static MappingTable loadFile(File file) throws IOException {
        return new MappingTable(new FileInputStream(file));
    }

    static MappingTable loadUrl(URL url) throws IOException {
        return new MappingTable(url.openStream());
    }

    /** The file of the name, or null. */
    String get(String name) {
        // Properties does not accept a null key, so a null name is answered with null before the
        // lookup.
        return name == null ? null : entries.getProperty(name);
    }
}
