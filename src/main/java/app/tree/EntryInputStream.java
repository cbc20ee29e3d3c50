/*
 * Reads the whole header in the constructor: the marker, the format number, then the salts and
 * stored hashes of that format, settling the password on the way. It builds one StreamCipher from
 * them before the constructor returns. After that, each read passes the underlying bytes through
 * the cipher, so callers see plain content. getFormat, getPassword and getKeyVault expose what the
 * header yielded, including a password typed into the prompt.
 */
package app.tree;

import java.awt.GraphicsConfiguration;
import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

/**
 * Reads what EncryptingOutputStream writes: the header (format 2: the built-in secret, 130: a password,
 * 131: the two key slots of a KeyVault), then the content, deciphered. A stream without that header is no
 * such file (ArchiveException). Where no password is given and the built-in secret opens no slot, the password is
 * asked for once; a password that fits no slot raises DefaultLookup, a cancelled prompt ErrorNameKey.
 */
public class EntryInputStream extends FilterInputStream {
    private final String name;
    private final GraphicsConfiguration configuration;
    private final int format;
    private char[] password;
    private KeyVault keyVault;
    private StreamCipher cipher;

    /**
     * Width of each stored hash field, taken as the length of a digest of empty input, so the
     * field sizes follow DigestHelper's output size rather than a fixed count.
     */
    private static int hashLength() {
        return DigestHelper.hash(new byte[0], new char[0]).length;
    }

    public EntryInputStream(String name, InputStream in, GraphicsConfiguration configuration)
            throws IOException, ArchiveException, DefaultLookup, ErrorNameKey {
        this(name, in, null, configuration);
    }

    public EntryInputStream(String name, InputStream in, char[] password, GraphicsConfiguration configuration)
            throws IOException, ArchiveException, DefaultLookup, ErrorNameKey {
        super(in);
        this.name = name;
        this.configuration = configuration;
        this.password = password;
        DataInputStream data = new DataInputStream(in);
        // The marker is as long as KeyFile.EMPTY_BYTES; a stream shorter than that ends in an
        // EOFException from readFully, not an ArchiveException.
        if (!KeyFile.hasHeader(readBytes(data, KeyFile.EMPTY_BYTES.length))) {
            throw new ArchiveException(name);
        }
        format = data.readInt();
        switch (format) {
            case 2: {
                byte[] salt = readBytes(data, 16);
                char[] secret = KeyFile.combineSecret();
                // A mismatch against the built-in secret means the file is not of this kind, hence
                // ArchiveException rather than a password error.
                if (!Arrays.equals(readBytes(data, hashLength()), DigestHelper.hash(salt, secret))) {
                    throw new ArchiveException(name);
                }
                cipher = KeyDerivation.cipher(salt, KeyDerivation.combineWithChars(salt, secret));
                break;
            }
            case 130: {
                byte[] salt = readBytes(data, 16);
                byte[] stored = readBytes(data, hashLength());
                // Salt and hash are read before any prompt, so the stream already stands at the
                // first content byte when the password is checked.
                if (this.password == null) {
                    this.password = askPassword();
                }
                if (!Arrays.equals(stored, DigestHelper.hash(salt, this.password))) {
                    throw new DefaultLookup();
                }
                cipher = KeyDerivation.cipher(salt, KeyDerivation.combineWithChars(salt, this.password));
                break;
            }
            case 131: {
                byte[] salt1 = readBytes(data, 16);
                byte[] salt2 = readBytes(data, 16);
                byte[] key1 = readBytes(data, hashLength());
                byte[] key2 = readBytes(data, hashLength());
                byte[] cipher1 = readBytes(data, 32);
                byte[] cipher2 = readBytes(data, 32);
                // The vault is tried first with the given password, which may be null. A given
                // password that fails is rethrown without asking. Otherwise the user is prompted
                // once and the vault is built again, and a second DefaultLookup propagates.
                try {
                    keyVault = new KeyVault(this.password, salt1, key1, cipher1, salt2, key2, cipher2);
                } catch (DefaultLookup e) {
                    if (this.password != null) {
                        throw e;
                    }
                    this.password = askPassword();
                    keyVault = new KeyVault(this.password, salt1, key1, cipher1, salt2, key2, cipher2);
                }
                // Here the key comes from the vault's derived key with salt1, not from the
                // password itself.
                cipher = KeyDerivation.cipher(salt1, KeyDerivation.combine(salt1, keyVault.getDerivedKey()));
                break;
            }
            default:
                throw new ArchiveException(name);
        }
    }

    private static byte[] readBytes(DataInputStream data, int length) throws IOException {
        byte[] bytes = new byte[length];
        data.readFully(bytes);
        return bytes;
    }

    private char[] askPassword() throws ErrorNameKey {
        JPasswordField field = new JPasswordField(40);
        DialogReporter.setupDialogDefaults();
        if (JOptionPane.showConfirmDialog(TextUtil.parentOf(configuration), field, name,
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, Display.getIcon()) != JOptionPane.OK_OPTION) {
            throw new ErrorNameKey();
        }
        return field.getPassword();
    }

    public int getFormat() {
        return format;
    }

    public char[] getPassword() {
        return password;
    }

    public KeyVault getKeyVault() {
        return keyVault;
    }

    @Override
    public int read() throws IOException {
        int b = in.read();
        // End of stream (-1) passes unchanged. The decoded byte is masked so that high values stay
        // positive: a decoded (byte) 0xF0 is -16, and & 0xff gives 240, which cannot be mistaken
        // for end of stream.
        return b < 0 ? b : cipher.decodeByte((byte) b) & 0xff;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int n = in.read(buffer, offset, length);
        // Only the n bytes actually read are deciphered; a count of 0 or -1 leaves the buffer
        // untouched.
        if (n > 0) {
            cipher.decodeBytes(buffer, offset, n);
        }
        return n;
    }

    @Override
    public long skip(long n) throws IOException {
        // Skips by reading one byte at a time, so every skipped byte still goes through the cipher
        // in order; returns less than n when the stream ends first.
        long skipped = 0;
        while (skipped < n && read() >= 0) {
            skipped++;
        }
        return skipped;
    }
}
