/*
 * Encrypts one 16-byte block with AES, changing it in place. The static block fills the S-box
 * once, when the class loads. encryptBlock then applies the rounds, using the round keys of the
 * KeySchedule given at construction.
 */
package app.tree;

/**
 * The block cipher under {@link StreamCipher}: AES encryption of a 4x4 byte state (state[row][column]) with the
 * round keys of a {@link KeySchedule}. Its substitution box is also the one the key schedule uses.
 */
class CipherCore {
    static final byte[] sBox = new byte[256];

    static {
        // the S-box: the multiplicative inverse in GF(2^8), then the affine transformation
        int p = 1;
        int q = 1;
        // p runs through every non-zero byte as powers of 3, while q steps by the inverse of 3, so
        // q stays the inverse of p. The loop ends when p comes back to 1.
        do {
            p = p ^ (p << 1) ^ ((p & 0x80) != 0 ? 0x1B : 0);
            p &= 0xFF;
            q ^= q << 1;
            q ^= q << 2;
            q ^= q << 4;
            q &= 0xFF;
            if ((q & 0x80) != 0) {
                q ^= 0x09;
            }
            int x = q ^ rotl(q, 1) ^ rotl(q, 2) ^ rotl(q, 3) ^ rotl(q, 4);
            sBox[p] = (byte) (x ^ 0x63);
        } while (p != 1);
        // Zero has no inverse and p never reaches it, so its entry is the affine constant alone.
        sBox[0] = 0x63;
    }

    private final KeySchedule keys;

    CipherCore(KeySchedule keys) {
        this.keys = keys;
    }

    private static int rotl(int x, int shift) {
        return ((x << shift) | (x >>> (8 - shift))) & 0xFF;
    }

    private static int times2(int b) {
        return ((b << 1) ^ ((b & 0x80) != 0 ? 0x1B : 0)) & 0xFF;
    }

    /** Encrypts the block in place. */
    void encryptBlock(byte[][] state) {
        addRoundKey(state, 0);
        // Round keys 0 through keys.rounds are read, so the schedule must hold rounds + 1 of them.
        // The final round below leaves out mixColumns.
        for (int round = 1; round < keys.rounds; round++) {
            subBytesAndShiftRows(state);
            mixColumns(state);
            addRoundKey(state, round);
        }
        subBytesAndShiftRows(state);
        addRoundKey(state, keys.rounds);
    }

    private void addRoundKey(byte[][] state, int round) {
        byte[][] key = keys.roundKeys[round];
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                state[row][col] ^= key[row][col];
            }
        }
    }

    private static void subBytesAndShiftRows(byte[][] state) {
        byte[] shifted = new byte[4];
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                // Row r is rotated left by r; for row 1, column 0 takes the old column 1. The
                // buffer keeps bytes not yet read from being overwritten.
                shifted[col] = sBox[state[row][(col + row) & 3] & 0xFF];
            }
            System.arraycopy(shifted, 0, state[row], 0, 4);
        }
    }

    private static void mixColumns(byte[][] state) {
        for (int col = 0; col < 4; col++) {
            int a0 = state[0][col] & 0xFF;
            int a1 = state[1][col] & 0xFF;
            int a2 = state[2][col] & 0xFF;
            int a3 = state[3][col] & 0xFF;
            // Each output is 2a ^ 3b ^ c ^ d; for example, row 0 gets 2a0 ^ 3a1 ^ a2 ^ a3. All
            // four inputs are read before any write.
            int all = a0 ^ a1 ^ a2 ^ a3;
            state[0][col] = (byte) (a0 ^ all ^ times2(a0 ^ a1));
            state[1][col] = (byte) (a1 ^ all ^ times2(a1 ^ a2));
            state[2][col] = (byte) (a2 ^ all ^ times2(a2 ^ a3));
            state[3][col] = (byte) (a3 ^ all ^ times2(a3 ^ a0));
        }
    }
}
