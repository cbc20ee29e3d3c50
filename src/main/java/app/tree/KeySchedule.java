/*
 * Derives AES-128-style round keys from a password and a salt. The constructor feeds the password
 * bytes and salt into one digest, lays the first 16 hash bytes into the state grid column by
 * column, then calls expandKey. expandKey turns that grid into rounds + 1 four-by-four round keys
 * using the S-box of CipherCore. roundKeys and rounds are package-visible, so other classes in the
 * package can read them once construction is done.
 */
package app.tree;

import java.security.MessageDigest;
import java.util.Arrays;

public class KeySchedule {

  private final int keyBits;
  private byte[][] state;
  byte[][][] roundKeys;
  int rounds;

  /**
   * Set once by the static block: index 0 is passed to Crypto.digest, and index 1 is the message
   * thrown when that call fails.
   */
  private static final String[] strings;

  /**
   * Read in order by expandKey; once the array runs out, zero is XORed in instead.
   */
  private static final int[] roundConstants;
  static {
    String[] values = new String[2];
    Arrays.fill(values, "");
    int index = 0;
    String encoded = "";
    int encodedLength = "".length();
    char chunk = 4;
    int start = -1;
    l1:
    while (encodedLength > 0) {
      start++;
      char[] cs = encoded.substring(start, start + chunk).toCharArray();
      int charCount = cs.length;
      int pos = 0;
      int end = charCount;
      char[] buffer = cs;
      int key = 10;
      int scanned;
      if (charCount <= 1) {
        scanned = 0;
      } else {
        scanned = 1;
      }
      while (true) {
        if (scanned == 0) {
          int xorKey = key;
          char[] target = buffer;
          int at = pos;
          while (true) {
            char[] out = target;
            int outPos = at;
            int outKey = xorKey;
            char ch = target[at];
            int mask;
            switch (pos % 7) {
              case 0: mask = 62; break;
              case 1: mask = 83; break;
              case 2: mask = 114; break;
              case 3: mask = 124; break;
              case 4: mask = 31; break;
              case 5: mask = 126; break;
              default: mask = 25;
            }
            out[outPos] = (char) (ch ^ (outKey ^ mask));
            pos++;
            if (key != 0) {
              break;
            }
            xorKey = key;
            target = buffer;
            at = key;
          }
          scanned = 1;
          continue;
        }
        int endCopy = end;
        char[] bufferCopy = buffer;
        int keyCopy = key;
        end = endCopy;
        if (endCopy <= pos) {
          String text = new String(buffer).intern();
          int endAlias = end;
          values[index++] = text;
          if ((start += chunk) < encodedLength) {
            chunk = encoded.charAt(start);
            break;
          }
          break l1;
        }
        scanned = 0;
      }
    }
    strings = values;
    roundConstants = new int[] { };
  }

  KeySchedule(byte[] salt, char[] password) {
    try {
      boolean stop = KeyFile.isGuardDisabled();
      rounds = 10;
      keyBits = 128;
      // Casting a char to byte keeps only its low 8 bits, so 'A' (65) and U+0141 (321) both become
      // 65.
      byte[] passwordBytes = new byte[password.length];

      for (int index = 0; index < passwordBytes.length; index += 1) {
        passwordBytes[index] = (byte) password[index];
        if (stop) {
          break;
        }
      }

      MessageDigest digest;
      try {
        digest = Crypto.digest(strings[0]);
      } catch(Exception e) {
        throw new RuntimeException(strings[1]);
      }

      // Every round updates the same digest with the password and then the salt, so the final hash
      // covers that pair repeated ten times, not ten separate hashes.
      for (int round = 0; round < 10; round++) {
        try {
          digest.update(passwordBytes);
          digest.update(salt);
        } catch (Exception e) {
          throw wrapException(e);
        }
        if (stop) {
          break;
        }
      }

      // The buffer is only cleared when all hashing rounds ran
      if (!stop) {
        Arrays.fill(passwordBytes, (byte)0);
      }
      byte[] hash = digest.digest();
      state = createState();

      // index & 3 picks the row and index >> 2 the column, so hash byte 6 lands in row 2, column
      // 1; the grid is filled column-major and needs a hash of at least 16 bytes.
      for (int index = 0; index < 16; index += 1) {
        try {
          state[index & 3][index >> 2] = hash[index];
        } catch (Exception ex) {
          throw wrapException(ex);
        }
        if (stop) {
          return;
        }
      }

      expandKey();
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * With rounds = 10 this produces 44 words: the first four state columns become round key 0, and
   * each later group rotates and substitutes the last column into the first, mixes in a round
   * constant and chains each column onto the one before it.
   */
  private void expandKey() {
    try {
      int rconIndex = 0;
      byte[][] temp = new byte[4][8];
      int columns = 4;
      rounds = 10;
      roundKeys = new byte[rounds + 1][4][4];
      boolean stop = KeyFile.isGuardDisabled();

      int row;
      for (int col = 0; col < columns && !stop; ++col) {
        for (row = 0; row < 4; ++row) {
          try {
            temp[row][col] = state[row][col];
          } catch (RuntimeException e) {
            throw wrapException(e);
          }
          if (stop) {
            break;
          }
        }
      }

      int pos = 0;

      for (int col = 0; col < columns && !stop && pos < (rounds + 1) * 4; ++col) {
        for (row = 0; row < 4; ++row) {
          try {
            // pos counts the words written; word pos goes to round key pos / 4 at column pos % 4,
            // so word 9 is column 1 of round key 2.
            roundKeys[pos / 4][row][pos % 4] = temp[row][col];
          } catch (RuntimeException e) {
            throw wrapException(e);
          }
          if (stop) {
            break;
          }
        }
        ++pos;
      }

      while (pos < (rounds + 1) * 4 && !stop) {
        for (row = 0; row < 4; ++row) {
          // (row + 1) & 3 rotates the last column up by one row, so row 3 reads row 0; masking
          // with 255 turns the signed byte into an S-box index from 0 to 255.
          int mix = temp[row + 1 & 3][columns - 1] & 255;
          try {
            temp[row][0] ^= CipherCore.sBox[mix];
          } catch (RuntimeException e) {
            throw wrapException(e);
          }
          if (stop) {
            break;
          }
        }

        temp[0][0] ^= rconIndex < roundConstants.length ? roundConstants[rconIndex++] : 0;

        // Each column XORs with the column before it, which already holds its new value, so a
        // change ripples from column 0 through column 3.
        for (int col = 1; col < columns; ++col) {
          for (int bytePos = 0; bytePos < 4; ++bytePos) {
            try {
              temp[bytePos][col] ^= temp[bytePos][col - 1];
            } catch (RuntimeException e) {
              throw wrapException(e);
            }

            if (stop) {
              break;
            }
          }
        }

        for (int col = 0; col < columns && !stop && pos < (rounds + 1) * 4; ++col) {
          for (int bytePos = 0; bytePos < 4; ++bytePos) {
            try {
              roundKeys[pos / 4][bytePos][pos % 4] = temp[bytePos][col];
            } catch (RuntimeException e) {
              throw wrapException(e);
            }

            if (stop) {
              break;
            }
          }

          ++pos;
        }
      }

      // Zeroes the working grid so the intermediate key words do not stay in memory after
      // expansion.
      for (int col = 0; col < temp.length; ++col) {
        Arrays.fill(temp[col], (byte)0);
        if (stop) {
          break;
        }
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  private byte[][] createState() {
    try {
      boolean stop = KeyFile.isGuardDisabled();
      byte[][] grid = new byte[4][8];

      for (int row = 0; row < 4; ++row) {
        for (int col = 0; col < 8; ++col) {
          try {
            grid[row][col] = 0;
          } catch (RuntimeException e) {
            throw wrapException(e);
          }
          if (stop) {
            break;
          }
        }

        if (stop) {
          break;
        }
      }

      return grid;
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  private static Exception wrapException(Exception e) {
    return e;
  }

  /**
   * Rethrows any throwable unwrapped; the unchecked cast lets checked exceptions leave methods
   * that declare none.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
