/*
 * Wraps an input stream and picks a charset name from its first bytes, then replays those bytes
 * before reading on from the wrapped stream. The constructor reads at most 128 bytes once and asks
 * HeaderWriter in turn: detectBom, then detectXmlDecl, then detectMeta, then a looked-up default.
 * The buffer and position are the shared state, and each read method drains the buffer from
 * position first.
 */
package app.tree;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class CharsetDetectingInputStream extends FilterInputStream {
    private byte[] buffer = new byte[128];
    private int position;
    private String charsetName;

    public CharsetDetectingInputStream(InputStream in) throws IOException {
        super(in);
        // One read call fills at most 128 bytes, and a short read is not retried, so any later
        // bytes come from the wrapped stream.
        int len = in.read(buffer);
        // An empty stream reports -1; treat it as no bytes read.
        if (len < 0) {
            len = 0;
        }
        // Trims the buffer so buffer.length marks the end of the replayable bytes; e.g. 40 bytes
        // read gives a 40-byte buffer, and reads switch to the wrapped stream after 40 bytes.
        if (len < buffer.length) {
            byte[] tmp = new byte[len];
            System.arraycopy(buffer, 0, tmp, 0, len);
            buffer = tmp;
        }
        charsetName = HeaderWriter.detectBom(buffer);
        if (charsetName != null) {
            byte[] bomBytes = HeaderWriter.encode(charsetName);
            // Replay starts past as many bytes as HeaderWriter.encode returns for the name; e.g. a
            // 3-byte result makes buffer[3] the first byte handed out.
            position = bomBytes.length;
            return;
        }
        charsetName = HeaderWriter.detectXmlDecl(buffer);
        if (charsetName != null) return;
        charsetName = HeaderWriter.detectMeta(buffer);
        if (charsetName != null) return;
        charsetName = HeaderWriter.encodingOf(TextUtil.lookupOrDefault(lookupStrings[1], ""));
        DebugLog.logPair(lookupStrings[0], (Object) charsetName);
    }

    public String getCharsetName() {
        return charsetName;
    }

    @Override
    public int read() throws IOException {
        // The 0xff mask returns buffered bytes as 0 to 255, so a byte never reads as -1, the
        // end-of-stream value.
        return position >= buffer.length ? in.read() : buffer[position++] & 0xff;
    }

    @Override
    public int read(byte[] b) throws IOException {
        if (position >= buffer.length) return in.read(b);
        // Never mixes buffered and wrapped-stream bytes in one call, so the count can be short;
        // e.g. 10 bytes left and a 64-byte array returns 10.
        int toCopy = Math.min((int) b.length, (int) (buffer.length - position));
        System.arraycopy(buffer, position, b, 0, toCopy);
        position += toCopy;
        return toCopy;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (position >= buffer.length) return in.read(b, off, len);
        int toCopy = Math.min((int) len, (int) (buffer.length - position));
        System.arraycopy(buffer, position, b, off, toCopy);
        position += toCopy;
        return toCopy;
    }

    private static final String[] lookupStrings;

    // Decodes the stored strings; each one is preceded by its length.
    static {
        String packed = "";
        int[] mask = {5, 122, 48, 9, 118, 35, 81};
        String[] decoded = new String[2];
        Arrays.fill(decoded, "");
        int count = 0;
        int length = 22;
        int index = -1;
        while (packed.length() > 0) {
            index++;
            // The first chunk is 22 chars long, and each later length is the char value just after
            // the previous chunk.
            char[] chars = packed.substring(index, index + length).toCharArray();
            int pos = 0;
            do {
                // The mask cycles every seven chars.
                chars[pos] = (char) (chars[pos] ^ (5 ^ mask[pos % 7]));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            index += length;
            if (index >= packed.length()) {
                break;
            }
            length = packed.charAt(index);
        }
        lookupStrings = decoded;
    }
}
