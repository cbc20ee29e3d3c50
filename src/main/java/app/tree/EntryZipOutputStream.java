/*
 * Writes everything into a single zip entry whose name is built in the static initializer. The
 * constructor opens the entry, every write and flush goes to the ZipOutputStream, and close ends
 * the entry and then closes the zip stream together with the wrapped stream.
 */
package app.tree;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class EntryZipOutputStream extends FilterOutputStream {
    /**
     * Wraps the same stream the superclass holds, and no write goes to out directly, so every byte
     * passes through the zip format.
     */
    private ZipOutputStream zipStream;

    public EntryZipOutputStream(OutputStream out) throws IOException {
        super(out);
        zipStream = new ZipOutputStream(out);
        // The entry is open from construction, so the first write already lands inside it, and
        // this class offers no way to start a second entry.
        zipStream.putNextEntry(new ZipEntry(entryName));
    }

    @Override
    public void close() throws IOException {
        // closeEntry must run first to finish the entry's data, and only then may close write the
        // archive's ending.
        zipStream.closeEntry();
        zipStream.close();
    }

    @Override
    public void flush() throws IOException {
        zipStream.flush();
    }

    @Override
    public void write(int b) throws IOException {
        zipStream.write(b);
    }

    @Override
    public void write(byte[] b) throws IOException {
        zipStream.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        zipStream.write(b, off, len);
    }

    private static final String entryName;

    // Decodes the stored entry name.
    static {
        char[] chars = "".toCharArray();
        int[] mask = {104, 74, 63, 124, 35, 92, 31};
        int pos = 0;
        if (chars.length > 0) do {
            // Each char is XORed with 107 ^ mask[pos % 7].
            chars[pos] = (char) (chars[pos] ^ (107 ^ mask[pos % 7]));
            pos++;
        } while (pos < chars.length);
        entryName = new String(chars).intern();
    }
}
