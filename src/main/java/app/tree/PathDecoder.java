/*
 * Turns a string into a hex string and back using a reversible chained byte scramble. encode puts
 * a random byte and a length byte in front of the UTF-8 bytes, XORs each byte with the previous
 * output byte and a fixed mask, and writes two uppercase hex digits per byte. decode parses the
 * hex through hexValue and undoes the chain. Both methods work in static buffers they share, so
 * concurrent calls would overwrite each other's data; each result is copied into a new String
 * before returning.
 */
package app.tree;

import java.nio.charset.StandardCharsets;
import java.util.Random;

public class PathDecoder {
    /**
     * Filled once from a fixed seed, so every run produces the same 100 mask bytes and encode and
     * decode agree across runs.
     */
    private static final byte[] mask;
    private static final char[] hexDigits;
    /**
     * Holds at most 100 bytes: the random byte, the length byte and up to 98 payload bytes.
     */
    private static final byte[] buffer;
    private static final byte[] encoded;
    private static final char[] hexBuffer;
    private static final String nullResult;
    private static final Random random;

    static {
        // XOR-encoded result for a null input
        char[] chars = "".toCharArray();
        int index = 0;
        if (chars.length > 0) do {
            int mix;
            switch (index % 7) {
                case 0:
                    mix = 43;
                    break;
                case 1:
                    mix = 112;
                    break;
                case 2:
                    mix = 44;
                    break;
                case 3:
                    mix = 68;
                    break;
                case 4:
                    mix = 72;
                    break;
                case 5:
                    mix = 72;
                    break;
                default:
                    mix = 20;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (93 ^ mix));
            index++;
        } while (index < chars.length);
        nullResult = new String(chars).intern();
        hexDigits = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
        // Unseeded, so the leading byte differs between encodings of the same text, which changes
        // every encoded byte after it.
        random = new Random();
        Random maskRandom = new Random(5320136496006604651L);
        mask = new byte[100];
        maskRandom.nextBytes(PathDecoder.mask);
        buffer = new byte[100];
        encoded = new byte[100];
        hexBuffer = new char[200];
    }
    
    public static String encode(final String s) {
        final byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        final boolean guardEnabled = KeyFile.isGuardEnabled();
        // Output covers at least 8 bytes, that is 16 hex chars; "ab" gives max(8, 2 + 2) = 8.
        final int max = Math.max(8, 2 + bytes.length);
        PathDecoder.buffer[0] = (byte) PathDecoder.random.nextInt();
        // The length is read back with & 0xFF, so the field itself holds up to 255. The 100-byte
        // buffer limits payloads to 98 bytes, and longer input makes arraycopy throw.
        PathDecoder.buffer[1] = (byte) bytes.length;
        System.arraycopy(bytes, 0, PathDecoder.buffer, 2, bytes.length);
        // The random byte is written unmasked and seeds the chain.
        byte chain = PathDecoder.encoded[0] = PathDecoder.buffer[0];
        int i = 1;
        // Each byte is chained with the previous encoded byte and the fixed mask
        while (true) {
            if (i < max) {
                chain ^= PathDecoder.buffer[i] ^ PathDecoder.mask[i];
                PathDecoder.encoded[i] = chain;
                i++;
                if (!guardEnabled) {
                    break;
                }
                continue;
            }
            i = 0;
            break;
        }
        while (i < max) {
            // Masking after the shift drops the sign extension of negative bytes: (byte) 0xF0
            // shifts to -1, and & 0xF turns that into 15, which is 'F'.
            PathDecoder.hexBuffer[2 * i] = PathDecoder.hexDigits[PathDecoder.encoded[i] >> 4 & 0xF];
            PathDecoder.hexBuffer[2 * i + 1] = PathDecoder.hexDigits[PathDecoder.encoded[i] & 0xF];
            i++;
            if (!guardEnabled) {
                break;
            }
        }
        return new String(PathDecoder.hexBuffer, 0, max * 2);
    }
    
    public static String decode(final String s) {
        final boolean guardEnabled = KeyFile.isGuardEnabled();
        if (s == null) {
            return PathDecoder.nullResult;
        }
        // An odd trailing hex char is ignored.
        final int count = s.length() / 2;
        int previous = 0;
        while (true) {
            if (previous < count) {
                final char high = s.charAt(previous * 2);
                final char low = s.charAt(previous * 2 + 1);
                PathDecoder.encoded[previous] = (byte) ((hexValue(high) << 4) + hexValue(low));
                previous++;
                if (!guardEnabled) {
                    break;
                }
                continue;
            }
            // The chain restarts from the first encoded byte, which is the unmasked random byte.
            previous = PathDecoder.encoded[0];
            break;
        }
        int i = 1;
        while (true) {
            if (i < count) {
                // This inverts encode: XORing the encoded byte with the mask and the previous
                // encoded byte recovers the original byte. Index 0 is never written back.
                PathDecoder.buffer[i] = (byte) ((PathDecoder.encoded[i] ^ PathDecoder.mask[i] ^ previous) & 0xFF);
                previous = PathDecoder.encoded[i];
                i++;
                if (!guardEnabled) {
                    break;
                }
                continue;
            }
            // The recovered length byte at index 1 decides how many payload bytes from index 2
            // form the result, so any padding bytes past it are dropped.
            i = PathDecoder.buffer[1] & 0xFF;
            break;
        }
        return new String(PathDecoder.buffer, 2, i, StandardCharsets.UTF_8);
    }
    
    /**
     * Returns a digit's position in hexDigits and accepts lowercase through toUpperCase; a char
     * not in the table gives 0.
     */
    private static int hexValue(final char c) {
        final boolean disabled = KeyFile.isGuardDisabled();
        final char upperCase = Character.toUpperCase(c);
        int i = 0;
        while (i < PathDecoder.hexDigits.length) {
            if (disabled) {
                return PathDecoder.hexDigits[i];
            }
            if (PathDecoder.hexDigits[i] == upperCase) {
                return i;
            }
            ++i;
            if (disabled) {
                break;
            }
        }
        return (char) 0;
    }
}
