/*
 * Produces a keystream by repeatedly encrypting a 16-byte block with CipherCore and XORs data with
 * it. Each refill encrypts the previous output, so every block feeds the next one. The constructor
 * loads the block column by column, and refill copies each encrypted block into keystream. The
 * encode and decode methods use up keystream bytes through the shared position counter. Encoding
 * and decoding are the same XOR, so a second instance built from the same block and key schedule
 * reverses the first if both process bytes in the same order.
 */
package app.tree;

public class StreamCipher implements ByteCodec {
  private final byte[][] state = new byte[4][4];
  private KeySchedule keySchedule;
  private final CipherCore core;
  /**
   * Keystream bytes are stored sign-extended as ints; XOR followed by a cast back to byte gives
   * the same low 8 bits as a byte XOR.
   */
  private final int[] keystream = new int[16];
  /**
   * Starts at 16 so the first byte requested triggers a refill; values 0 to 15 index the next
   * unused keystream byte.
   */
  private int position = 16;
  private static final String errorMessage;

  static {
    // Builds the exception message by XORing each character with the key and a mask picked by
    // position modulo 7.
    char[] cs = "".toCharArray();
    int charCount = cs.length;
    int pos = 0;
    int end = charCount;
    char[] buffer = cs;
    int key = 31;
    int scanned;
    if (charCount == 1) {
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
            case 0: mask = 51; break;
            case 1: mask = 86; break;
            case 2: mask = 22; break;
            case 3: mask = 103; break;
            case 4: mask = 9; break;
            case 5: mask = 59; break;
            default: mask = 100;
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
        errorMessage = text;
        break;
      }
      scanned = 0;
    }
  }

  public StreamCipher(byte[] state, KeySchedule keySchedule) {
    // Any initial block that is not exactly 16 bytes is rejected before any field is set.
    if (state.length != 16) {
      throw new RuntimeException(errorMessage);
    } else {
      this.loadState(state);
      this.keySchedule = keySchedule;
      this.core = new CipherCore(this.keySchedule);
    }
  }

  private void loadState(byte[] state) {
    // Byte i goes to row i % 4 and column i / 4, the same column-major order refill reads back.
    this.state[0][0] = state[0];
    this.state[1][0] = state[1];
    this.state[2][0] = state[2];
    this.state[3][0] = state[3];
    this.state[0][1] = state[4];
    this.state[1][1] = state[5];
    this.state[2][1] = state[6];
    this.state[3][1] = state[7];
    this.state[0][2] = state[8];
    this.state[1][2] = state[9];
    this.state[2][2] = state[10];
    this.state[3][2] = state[11];
    this.state[0][3] = state[12];
    this.state[1][3] = state[13];
    this.state[2][3] = state[14];
    this.state[3][3] = state[15];
  }

  private void refill() {
    // The state is encrypted in place, so the next refill encrypts this output rather than the
    // original block.
    this.core.encryptBlock(this.state);
    this.keystream[0] = this.state[0][0];
    this.keystream[1] = this.state[1][0];
    this.keystream[2] = this.state[2][0];
    this.keystream[3] = this.state[3][0];
    this.keystream[4] = this.state[0][1];
    this.keystream[5] = this.state[1][1];
    this.keystream[6] = this.state[2][1];
    this.keystream[7] = this.state[3][1];
    this.keystream[8] = this.state[0][2];
    this.keystream[9] = this.state[1][2];
    this.keystream[10] = this.state[2][2];
    this.keystream[11] = this.state[3][2];
    this.keystream[12] = this.state[0][3];
    this.keystream[13] = this.state[1][3];
    this.keystream[14] = this.state[2][3];
    this.keystream[15] = this.state[3][3];
    this.position = 0;
  }

  @Override
  public byte encodeByte(byte plain) {
    try {
      if (this.position > 15) {
        this.refill();
      }
    } catch (RuntimeException ex) {
      throw wrapException(ex);
    }

    // With keystream byte 0x5A, plain 0x31 becomes 0x6B, and decodeByte of 0x6B at the same
    // position gives 0x31 back.
    return (byte)(plain ^ this.keystream[this.position++]);
  }

  @Override
  public void encodeBytes(byte[] data, int start, int length) {
    boolean guard = KeyFile.isGuardEnabled();
    for (int index = 0; index < length; ++index) {
      try {
        if (this.position > 15) {
          this.refill();
        }
      } catch (RuntimeException ex) {
        throw wrapException(ex);
      }
      // Bytes are overwritten in place from data[start] onward, so start + length must stay within
      // the array.
      data[start + index] = (byte)(data[start + index] ^ this.keystream[this.position++]);
      if (!guard) {
        break;
      }
    }
  }

  @Override
  public byte decodeByte(byte encoded) {
    try {
      if (this.position > 15) {
        this.refill();
      }
    } catch (RuntimeException ex) {
      throw wrapException(ex);
    }

    return (byte)(encoded ^ this.keystream[this.position++]);
  }

  @Override
  public void decodeBytes(byte[] data, int start, int length) {
    boolean guard = KeyFile.isGuardEnabled();
    for (int index = 0; index < length; ++index) {
      try {
        if (this.position > 15) {
          this.refill();
        }
      } catch (RuntimeException ex) {
        throw wrapException(ex);
      }

      data[start + index] = (byte)(data[start + index] ^ this.keystream[this.position++]);
      if (!guard) {
        break;
      }
    }

  }

  private static RuntimeException wrapException(RuntimeException e) {
    return e;
  }
}
