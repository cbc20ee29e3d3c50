/*
 * Generates a byte stream by XTEA-enciphering an 8-byte buffer in place. The constructor copies
 * the IV and enciphers it once. nextByte hands out the buffer's bytes and enciphers the buffer
 * again after every eighth byte. Block n of the stream is therefore the IV enciphered n times.
 */
package app.tree;

/** Keystream of repeatedly XTEA-enciphered 8-byte blocks, seeded from an IV. */
class Keystream {
    private static final String badKeyMessage = unscramble("", 52);

    private final Xtea cipher;
    private final byte[] buffer = new byte[8];
    /**
     * Index of the next byte to return, from 0 to 8. A value of 8 means the buffer is used up and
     * must be enciphered again.
     */
    private int position;

    private static String unscramble(final String text, final int key) {
        final char[] chars = text.toCharArray();
        int i = 0;
        if (chars.length > 0) do {
            final int mask;
            switch (i % 7) {
                case 0:
                    mask = 30;
                    break;
                case 1:
                    mask = 94;
                    break;
                case 2:
                    mask = 40;
                    break;
                case 3:
                    mask = 72;
                    break;
                case 4:
                    mask = 19;
                    break;
                case 5:
                    mask = 49;
                    break;
                default:
                    mask = 74;
                    break;
            }
            chars[i] ^= key ^ mask;
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    public Keystream(final int[] key, final byte[] iv) {
        // The IV must be exactly 8 bytes, the size of one cipher block, or the constructor throws
        // IllegalArgumentException.
        if (iv.length != 8) {
            throw new IllegalArgumentException(badKeyMessage);
        }
        this.cipher = new Xtea(key);
        System.arraycopy(iv, 0, this.buffer, 0, 8);
        Xtea.encryptBlockOf(cipher, buffer);
        this.position = 0;
    }

    byte nextByte() {
        if (position >= 8) {
            // For example, bytes 8 to 15 of the stream come from the IV enciphered twice.
            Xtea.encryptBlockOf(cipher, buffer);
            position = 0;
        }
        return buffer[position++];
    }
}
