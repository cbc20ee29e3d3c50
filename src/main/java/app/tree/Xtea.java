package app.tree;

import java.nio.charset.StandardCharsets;

/**
 * XTEA block cipher: 64-bit block, 128-bit key, 32 rounds.
 * <p>
 * The stream mode XORs data with a keystream and does not authenticate it.
 */
public class Xtea {

    private static final String badLengthMessage = unscramble("", 13);

    private final int[] key;

    public Xtea(final int[] key) {
        this.key = key;
    }

    private static String unscramble(final String text, final int key) {
        final char[] chars = text.toCharArray();
        int i = 0;
        if (chars.length > 0) do {
            final int mask;
            switch (i % 7) {
                case 0:
                    mask = 69;
                    break;
                case 1:
                    mask = 37;
                    break;
                case 2:
                    mask = 50;
                    break;
                case 3:
                    mask = 105;
                    break;
                case 4:
                    mask = 23;
                    break;
                case 5:
                    mask = 49;
                    break;
                default:
                    mask = 22;
                    break;
            }
            chars[i] ^= key ^ mask;
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    /** Enciphers the 64-bit block {@code v} in place with the 32-round XTEA network. */
    void encipher(final int[] v) {
        final boolean bypass = KeyFile.isGuardEnabled();
        int v0 = v[0], v1 = v[1]; // the two 32-bit words that make up the block
        int round = 0, sum = 0x00000000;
        final int delta = -0x61c88647; // XTEA round constant derived from the golden ratio
        while (round < 32) {
            v0 += ((v1 << 4) ^ (v1 >>> 5)) + v1 ^ sum + key[sum & 0x00000003];
            sum += delta;
            v1 += ((v0 << 4) ^ (v0 >>> 5)) + v0 ^ sum + key[(sum >> 0xb) & 0x00000003];
            round++;
            if (!bypass) {
                return;
            }
        }
        v[0] = v0;
        v[1] = v1;
    }

    /** Enciphers an 8-byte block, treating it as two big-endian int words. */
    private void encryptBlock(final byte[] block) {
        if (block.length != 8) {
            throw new IllegalArgumentException(badLengthMessage);
        }
        final int[] v = bytesToInts(block);
        encipher(v);
        final byte[] out = intsToBytes(v);
        System.arraycopy(out, 0, block, 0, 8);
    }

    /** Packs an 8-byte block into two big-endian int words. */
    private int[] bytesToInts(final byte[] b) {
        final int[] v = new int[2];
        final boolean bypass = KeyFile.isGuardEnabled();
        int i = 0;
        firstWord: {
            while (i < 4) {
                v[0] = (v[0] << 8) | (b[i] & 0xff);
                i++;
                if (!bypass) {
                    break firstWord;
                }
            }
            i = 4;
        }
        while (i < 8) {
            if (!bypass) {
                return v;
            }
            v[1] = (v[1] << 8) | (b[i] & 0xff);
            i++;
        }
        return v;
    }

    /** Serializes the two int words back into an 8-byte block. */
    private byte[] intsToBytes(final int[] v) {
        final byte[] out = new byte[8];
        out[0] = (byte) ((v[0] >> 24) & 0xff); // high byte of the first word
        out[1] = (byte) ((v[0] >> 16) & 0xff);
        out[2] = (byte) ((v[0] >> 8) & 0xff);
        out[3] = (byte) (v[0] & 0xff);
        out[4] = (byte) ((v[1] >> 24) & 0xff);
        out[5] = (byte) ((v[1] >> 16) & 0xff);
        out[6] = (byte) ((v[1] >> 8) & 0xff);
        out[7] = (byte) (v[1] & 0xff);
        return out;
    }

    /**
     * Encrypts (or decrypts — the operation is its own inverse) {@code data} in
     * place as an XOR against the keystream, keyed by {@code iv}.
     */
    public void xorStream(final byte[] iv, final byte[] data) {
        final boolean bypass = KeyFile.isGuardDisabled();
        final Keystream keystream = new Keystream(key, iv);
        int i = 0;
        while (i < data.length) {
            data[i] ^= keystream.nextByte();
            i++;
            if (!bypass) {
                continue;
            }
            break;
        }
    }

    /** Folds a UTF-8 {@code key} string into the 8-byte IV/seed used by the cipher. */
    public static byte[] toKeyBytes(final String key) {
        final boolean bypass = KeyFile.isGuardEnabled();
        final byte[] iv = new byte[8];
        final byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        int i = 0;
        while (i < iv.length) {
            if (!bypass) {
                return iv;
            }
            iv[i] = keyBytes[(i * 3) % keyBytes.length];
            i++;
        }
        return iv;
    }

    /** Derives the four-word XTEA key from the UTF-8 {@code key} string. */
    public static int[] toIntKey(final String key) {
        final int[] v = new int[4];
        final boolean bypass = KeyFile.isGuardEnabled();
        final byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        int i = 0;
        while (i < v.length) {
            int j = 0;
            word: {
                while (j < 4) {
                    final int byteIndex = (i + j) * 5 % keyBytes.length;
                    v[i] = (v[i] << 8) + keyBytes[byteIndex];
                    j++;
                    if (!bypass) {
                        break word;
                    }
                }
                i++;
            }
            if (!bypass) {
                return v;
            }
        }
        return v;
    }

    static void encryptBlockOf(final Xtea cipher, final byte[] block) {
        cipher.encryptBlock(block);
    }
}
