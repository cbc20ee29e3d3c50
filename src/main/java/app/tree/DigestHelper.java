/*
 * Produces a digest from a byte array and a char array by XOR-folding both into a 20-byte
 * accumulator, feeding that accumulator to a MessageDigest ten times and then finishing the
 * digest. The MessageDigest comes from Crypto.digest, with an algorithm name taken from the
 * decoded messages table. It is stored in a static field on first use and shared by later calls.
 * The fold loops and the round loop keep going only while KeyFile.isGuardEnabled() returns true.
 */
package app.tree;

import java.security.MessageDigest;
import java.util.Arrays;

/**
 * Derives a digest by XOR-folding the data and then the key characters into a
 * 20-byte block, and hashing that block ten times over.
 */
class DigestHelper {
    private static final String[] messages;

    static {
        // Strings are stored as length-prefixed chunks in one blob.
        final String[] decoded = new String[2];
        Arrays.fill(decoded, "");
        int count = 0;
        final String blob = "";
        final int blobLength = "".length();
        // The initial value is the length of the first chunk. After each chunk, the char at the
        // next offset gives the length of the following chunk. With a first length of 26, the
        // chunks are [0,26) and then [27,27+L), where L is the char at 26.
        int chunkLength = '\u001a';
        int offset = -1;
        while (blobLength > 0) {
            offset++;
            decoded[count++] = unscramble(blob.substring(offset, offset + chunkLength), 125);
            if ((offset += chunkLength) < blobLength) {
                chunkLength = blob.charAt(offset);
                continue;
            }
            break;
        }
        messages = decoded;
    }

    private static MessageDigest digest;

    /**
     * Requires non-empty text, because the do-while writes index 0 before it checks the length.
     */
    private static String unscramble(final String text, final int key) {
        final char[] chars = text.toCharArray();
        int i = 0;
        do {
            final int mask;
            switch (i % 7) {
                case 0:
                    mask = 90;
                    break;
                case 1:
                    mask = 45;
                    break;
                case 2:
                    mask = 99;
                    break;
                case 3:
                    mask = 45;
                    break;
                case 4:
                    mask = 16;
                    break;
                case 5:
                    mask = 88;
                    break;
                default:
                    mask = 61;
                    break;
            }
            chars[i] ^= key ^ mask;
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    static byte[] hash(final byte[] data, final char[] initialKey) {
        final boolean bypass = KeyFile.isGuardEnabled();
        final byte[] accumulator = new byte[20];
        int index = 0;
        foldData: {
            while (index < data.length) {
                // Taking the index modulo 20 wraps longer input, so a 25-byte array XORs bytes 20
                // to 24 into slots 0 to 4.
                accumulator[index % accumulator.length] ^= data[index];
                index++;
                if (!bypass) {
                    break foldData;
                }
            }
            // Reset so that the key folds in starting from slot 0 again.
            index = 0;
        }

        foldKey: {
            while (index < initialKey.length) {
                // Casting to byte keeps only the low 8 bits of each char.
                accumulator[index % accumulator.length] ^= (byte) initialKey[index];
                index++;
                if (!bypass) {
                    break foldKey;
                }
            }
            digest = getDigest();
        }

        int rounds = 0;
        MessageDigest current;
        while (true) {
            current = digest;
            if (rounds >= 10 || !bypass) {
                break;
            }
            // The same 20 bytes are fed in each round, so the final digest covers the accumulator
            // repeated ten times.
            current.update(accumulator);
            rounds++;
        }
        return current.digest();
    }

    private static MessageDigest getDigest() {
        if (digest == null) {
            try {
                digest = Crypto.digest(messages[1]);
            } catch (final Exception exception) {
                throw new RuntimeException(messages[0]);
            }
        }
        return digest;
    }
}
