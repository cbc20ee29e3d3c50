/*
 * Reads characters from a file, decoding them with the charset that CharsetDetectingInputStream
 * reports for the file's first bytes. The constructor builds the detecting stream and one
 * InputStreamReader over it, and every read and close goes to that reader.
 */
package app.tree;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class DetectingFileReader extends Reader {
    private String charsetName;
    private InputStreamReader reader;

    public DetectingFileReader(File file) throws IOException {
        initReader(new FileInputStream(file), null);
    }

    private void initReader(InputStream raw, String charsetName) throws IOException {
        CharsetDetectingInputStream detecting = new CharsetDetectingInputStream(raw);
        int mode = DialogReporter.getModeCode();
        this.charsetName = detecting.getCharsetName();
        if (this.charsetName == null) {
            // With no detected name, this reader decodes with the platform default charset.
            reader = new InputStreamReader(detecting);
            if (mode == 0) return;
        }
        reader = new InputStreamReader(detecting, this.charsetName);
    }

    @Override
    public void close() throws IOException {
        // Closing the InputStreamReader also closes the detecting stream and the file stream
        // beneath it.
        reader.close();
    }

    @Override
    public int read(char[] cbuf, int off, int len) throws IOException {
        return reader.read(cbuf, off, len);
    }
}
