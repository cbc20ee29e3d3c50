package app.tree;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipInputStream;

/**
 * Reads back the content that EntryZipOutputStream wrote: the data of the one entry of a zip,
 * taken from the stream that the file's header and cipher were read from.
 */
public class DecryptingInputStream extends FilterInputStream {
    public DecryptingInputStream(InputStream in) throws IOException {
        super(new ZipInputStream(in));
        // This moves to the first entry, so reads give its data and stop at its end. A stream with
        // no entry throws EOFException.
        if (((ZipInputStream) this.in).getNextEntry() == null) {
            throw new EOFException();
        }
    }
}
