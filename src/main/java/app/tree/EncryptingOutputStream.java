/*
 * Encrypts the bytes written through it with a StreamCipher that is set up while the constructor
 * writes a header to the wrapped stream. Each header starts with KeyFile.EMPTY_BYTES and a 4-byte
 * type code: 2 for KeyFile's combined secret, 130 for a password, and 131 for values from a
 * KeyVault. Types 2 and 130 then carry a new 16-byte random salt and DigestHelper.hash of that
 * salt and the secret, and the cipher is built from the same two values. All writes share the
 * cipher and a scratch buffer.
 */
package app.tree;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Random;

public class EncryptingOutputStream extends FilterOutputStream {
    private final Random random;
    /**
     * Set by whichever header method runs, and used by every write method.
     */
    private StreamCipher cipher;
    /**
     * Scratch space that starts at 128 bytes and grows by doubling, so the caller's array is not
     * encrypted in place.
     */
    private byte[] buffer;

    public EncryptingOutputStream(OutputStream out) throws IOException {
        super(out);
        random = new SecureRandom();
        buffer = new byte[128];
        writeHeader();
    }

    public EncryptingOutputStream(OutputStream out, char[] passphrase) throws IOException {
        super(out);
        boolean guardDisabled = KeyFile.isGuardDisabled();
        random = new SecureRandom();
        buffer = new byte[128];
        // A null or empty passphrase takes the type-2 header with KeyFile's combined secret.
        if (passphrase == null || passphrase.length == 0) {
            writeHeader();
            if (!guardDisabled) return;
        }
        writeHeaderWithPassword(passphrase);
    }

    EncryptingOutputStream(OutputStream out, KeyVault vault) throws IOException {
        super(out);
        boolean guardEnabled = KeyFile.isGuardEnabled();
        random = new SecureRandom();
        buffer = new byte[128];
        String password = vault.getFirstPassword();
        // A mode outside 0 to 3 writes no header and leaves cipher null.
        switch (vault.getMode()) {
            case 0:
                writeHeader();
                if (guardEnabled) return;
                // fall through
            case 1:
                writeHeaderWithPassword(password.toCharArray());
                if (guardEnabled) return;
                // fall through
            case 2:
                writeHeaderWithKeys(vault);
                if (guardEnabled) return;
                // fall through
            case 3:
                writeHeaderWithKeys(vault);
                return;
            default:
                return;
        }
    }

    private void writeHeader() throws IOException {
        out.write(KeyFile.EMPTY_BYTES);
        writeInt(2);
        byte[] salt = generateSalt();
        char[] secret = KeyFile.combineSecret();
        out.write(DigestHelper.hash(salt, secret));
        cipher = KeyDerivation.cipher(salt, KeyDerivation.combineWithChars(salt, secret));
    }

    private void writeHeaderWithPassword(char[] password) throws IOException {
        out.write(KeyFile.EMPTY_BYTES);
        writeInt(130);
        byte[] salt = generateSalt();
        out.write(DigestHelper.hash(salt, password));
        cipher = KeyDerivation.cipher(salt, KeyDerivation.combineWithChars(salt, password));
    }

    private void writeHeaderWithKeys(KeyVault vault) throws IOException {
        out.write(KeyFile.EMPTY_BYTES);
        // No random salt is made here; both salts and the key material come from the vault, and
        // the cipher is built from salt1 and the vault's nonce.
        writeInt(131);
        byte[] salt1 = vault.getSalt1();
        out.write(salt1);
        out.write(vault.getSalt2());
        out.write(vault.getKey1());
        out.write(vault.getKey2());
        out.write(vault.getCipher1());
        out.write(vault.getCipher2());
        cipher = KeyDerivation.cipher(salt1, KeyDerivation.combine(salt1, vault.getNonce()));
    }

    /**
     * Big-endian, most significant byte first; e.g. 130 is written as 00 00 00 82.
     */
    private void writeInt(int n) throws IOException {
        out.write(new byte[] {
                (byte) (n >> 24),
                (byte) (n >> 16),
                (byte) (n >> 8),
                (byte) n
        });
    }

    /**
     * Also writes the salt to the stream, so it must be called exactly where the salt belongs in
     * the header.
     */
    private byte[] generateSalt() throws IOException {
        byte[] salt = new byte[16];
        random.nextBytes(salt);
        out.write(salt);
        return salt;
    }

    @Override
    public void close() throws IOException {
        out.close();
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }

    @Override
    public void write(int b) throws IOException {
        // Only the low 8 bits of b are encrypted, and the result is masked back to 0 to 255 before
        // writing.
        b = (byte) cipher.encodeByte((byte) b);
        out.write(b & 0xff);
    }

    @Override
    public void write(byte[] arr) throws IOException {
        boolean enabled = KeyFile.isGuardEnabled();
        while (buffer.length < arr.length) {
            buffer = new byte[buffer.length * 2];
            if (!enabled) return;
        }
        // Encrypts a copy in the scratch buffer and sends only the first arr.length bytes, leaving
        // the caller's array unchanged.
        System.arraycopy(arr, 0, buffer, 0, arr.length);
        cipher.encodeBytes(buffer, 0, arr.length);
        out.write(buffer, 0, arr.length);
    }

    @Override
    public void write(byte[] arr, int off, int len) throws IOException {
        boolean enabled = KeyFile.isGuardEnabled();
        while (buffer.length < len) {
            buffer = new byte[buffer.length * 2];
            if (!enabled) return;
        }
        // The copy starts at off in the source but always at index 0 in the buffer.
        System.arraycopy(arr, off, buffer, 0, len);
        cipher.encodeBytes(buffer, 0, len);
        out.write(buffer, 0, len);
    }
}
