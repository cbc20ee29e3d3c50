/*
 * Derives 32-byte key material by hashing two inputs with two different digest algorithms and
 * splicing the two hashes together, and wraps a salt and key into a stream cipher. combine hashes
 * two byte arrays; combineWithChars first narrows a char array to bytes through hashChars. Both
 * paths go through digest, which feeds the inputs to the algorithm repeatedly. The algorithm names
 * and the error text come from a string table built once in the static initializer, so the hashing
 * methods depend on that table being complete.
 */
package app.tree;

import java.security.MessageDigest;
import java.util.Arrays;

class KeyDerivation {
    /**
     * Six entries used by index: 1, 2, 3 and 5 are passed to Crypto.digest as algorithm names, and
     * 4 and 0 wrap the error message in digest.
     */
    private static final String[] strings;

    // Decodes the XOR-encoded string table: two blocks, each entry followed by the length of the next one
    static {
        String[] decoded = new String[6];
        Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // The first block's first entry is 9 chars long; the second block starts with a 13-char
        // entry.
        char segmentLength = '\t';
        int position = -1;
        int key = 49;
        boolean lastBlock = false;
        while (dataLength > 0) {
            // position starts at -1, so this first increment lands on 0 and later ones step past
            // the length char: an entry at 0..8 leaves position 9, charAt(9) is read as the next
            // length, and the next entry starts at 10.
            position++;
            char[] chars = data.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                int mix;
                switch (index % 7) {
                    case 0:
                        mix = 65;
                        break;
                    case 1:
                        mix = 43;
                        break;
                    case 2:
                        mix = 45;
                        break;
                    case 3:
                        mix = 49;
                        break;
                    case 4:
                        mix = 32;
                        break;
                    case 5:
                        mix = 32;
                        break;
                    default:
                        mix = 125;
                        break;
                }
                // The XOR value is the block key (49, then 68) combined with a mix value that
                // cycles every 7 chars by index.
                chars[index] = (char) (chars[index] ^ (key ^ mix));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += segmentLength;
            if (position < dataLength) {
                segmentLength = data.charAt(position);
                continue;
            }
            // After the first block, the loop resets to the second block with its own key and
            // initial length; after the second block it stops.
            if (lastBlock) {
                break;
            }
            data = "";
            dataLength = data.length();
            segmentLength = '\r';
            position = -1;
            key = 68;
            lastBlock = true;
        }
        strings = decoded;
    }

    /** The stream cipher that the salt starts and the derived key drives. */
    static StreamCipher cipher(byte[] salt, byte[] key) {
        char[] keyChars = new char[key.length];
        for (int i = 0; i < key.length; i++) {
            // Masking with 0xff maps each signed byte into 0..255, so byte -1 becomes char 255
            // instead of the sign-extended char 0xFFFF.
            keyChars[i] = (char) (key[i] & 0xff);
        }
        // The same salt goes to both the key schedule and the cipher.
        return new StreamCipher(salt, new KeySchedule(salt, keyChars));
    }

    // First 12 bytes from the first hash, 4 bytes of both mixed, the rest from the second hash
    static byte[] combine(byte[] bytes1, byte[] bytes2) {
        // Both hashes cover the same two inputs and differ only in algorithm, strings[3] versus
        // strings[2].
        byte[] digest = digest(strings[3], bytes1, bytes2);
        boolean guardDisabled = KeyFile.isGuardDisabled();
        byte[] digest2 = digest(strings[2], bytes1, bytes2);
        byte[] result = new byte[32];
        int i = 0;
        while (i < 32) {
            try {
                if (i < 12) {
                    result[i] = digest[i];
                    if (!guardDisabled) {
                        i++;
                        continue;
                    }
                }
            } catch (RuntimeException e) {
                throw e;
            }
            try {
                if (i < 16) {
                    // For example, i = 13 gives digest[13] ^ digest2[1], so the two hashes overlap
                    // on bytes 12..15.
                    result[i] = (byte) (digest[i] ^ digest2[i - 12]);
                    if (!guardDisabled) {
                        i++;
                        continue;
                    }
                }
                // Indexes 16..31 read digest2[4..19], so the second algorithm must produce at
                // least 20 bytes and the first at least 16, or an ArrayIndexOutOfBoundsException
                // is rethrown.
                result[i] = digest2[i - 12];
            } catch (RuntimeException e2) {
                throw e2;
            }
            i++;
            if (guardDisabled) {
                break;
            }
        }
        return result;
    }

    /**
     * Uses the same splice as combine, but the second input is a char array hashed through
     * hashChars with strings[1] and strings[5]; the same hash-length requirements apply.
     */
    static byte[] combineWithChars(byte[] bytes1, char[] chars) {
        boolean guardDisabled = KeyFile.isGuardDisabled();
        byte[] hashChars = hashChars(strings[1], bytes1, chars);
        byte[] hashChars2 = hashChars(strings[5], bytes1, chars);
        byte[] result = new byte[32];
        int i = 0;
        while (i < 32) {
            try {
                if (i < 12) {
                    result[i] = hashChars[i];
                    if (!guardDisabled) {
                        i++;
                        continue;
                    }
                }
            } catch (RuntimeException e) {
                throw e;
            }
            try {
                if (i < 16) {
                    result[i] = (byte) (hashChars[i] ^ hashChars2[i - 12]);
                    if (!guardDisabled) {
                        i++;
                        continue;
                    }
                }
                result[i] = hashChars2[i - 12];
            } catch (RuntimeException e2) {
                throw e2;
            }
            i++;
            if (guardDisabled) {
                break;
            }
        }
        return result;
    }

    private static byte[] hashChars(String str, byte[] bytes1, char[] chars) {
        boolean guardDisabled = KeyFile.isGuardDisabled();
        byte[] charBytes = new byte[chars.length];
        int i = 0;
        while (i < charBytes.length) {
            try {
                if (guardDisabled) {
                    return charBytes;
                }
                // The cast keeps only the low 8 bits of each char, so char 0x141 becomes byte 0x41
                // and collides with char 0x41.
                charBytes[i] = (byte) chars[i];
                i++;
            } catch (RuntimeException e) {
                throw e;
            }
        }
        return digest(str, bytes1, charBytes);
    }

    /**
     * With the guard enabled, feeds bytes2 and then bytes1 ten times over, so the hash covers the
     * pair concatenated and repeated 10 times.
     */
    private static byte[] digest(String str, byte[] bytes1, byte[] bytes2) {
        boolean isGuardEnabled = KeyFile.isGuardEnabled();
        MessageDigest instance;
        try {
            instance = Crypto.digest(str);
        } catch (Exception e) {
            // Any failure to obtain the algorithm becomes an unchecked RuntimeException whose
            // message puts the algorithm name between two table entries.
            throw new RuntimeException(strings[4] + str + strings[0]);
        }
        int i = 0;
        while (true) {
            if (i >= 10) {
                break;
            }
            try {
                instance.update(bytes2);
                if (!isGuardEnabled) {
                    break;
                }
                instance.update(bytes1);
                i++;
            } catch (Exception e2) {
                throw e2;
            }
        }
        return instance.digest();
    }
}
