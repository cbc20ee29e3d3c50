/*
 * Binds a file to its credentials, either a password array or a KeyVault. openInput reads through
 * EntryInputStream and DecryptingInputStream and keeps the format, password and vault they report,
 * so a later openOutput writes with the same credentials. With the guard on, openOutput encrypts
 * with the password if there is one, else with the vault, else with no credentials, and wraps the
 * result in EntryZipOutputStream. A static guard flag, switched on when the class loads and
 * changed through setGuardEnabled, alters the branches in openOutput, hasHeader and combineSecret.
 */
package app.tree;

import java.awt.GraphicsConfiguration;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens and saves files.
 * Works with password credentials or a KeyVault when one is set.
 */
public class KeyFile {
    private final File file;
    private char[] password;
    private KeyVault keyVault;
    private String name;
    private final int options;

    private boolean vaultLoaded = false;

    private int format;

    static final byte[] EMPTY_BYTES = {};
    private static boolean guardEnabled;
    private static final char[] maskA;
    private static final char[] maskB;

    static {
        setGuardEnabled(true);
        maskA = new char[] {};
        maskB = new char[] {};
    }

    public KeyFile(File keyFile) {
        // options defaults to 0. The password and vault stay null until openInput or a caller
        // supplies them.
        this(keyFile, 0);
    }

    public KeyFile(File keyFile, int options) {
        this.file = keyFile;
        this.options = options;
    }

    public KeyFile(File keyFile, char[] entryPassword, int options) {
        this.file = keyFile;
        this.password = entryPassword;
        this.options = options;
    }

    public KeyFile(File keyFile, KeyVault keyVault2, int options) {
        this.file = keyFile;
        this.keyVault = keyVault2;
        this.options = options;
    }

    public String getName() {
        // A non-empty name takes priority; null or empty falls back to the file's own name.
        if (name != null && name.length() > 0) {
            return this.name;
        }

        return file.getName();
    }

    /** Opens the file for reading through the decrypting stream, falling back to a plain stream if that fails. */
    public InputStream openInput(GraphicsConfiguration configuration)
            throws IOException, DefaultLookup, ErrorNameKey {
        InputStream inputStream = new FileInputStream(this.file);

        try {
            // The current password, which may be null, is handed to EntryInputStream, and the
            // values it reports then replace this object's format, password and vault.
            EntryInputStream entryStream = new EntryInputStream(this.getName(), inputStream,
                    this.password, configuration);
            this.format = entryStream.getFormat();
            this.password = entryStream.getPassword();
            this.keyVault = entryStream.getKeyVault();
            // vaultLoaded copies the vault's loaded state and resets to false when no vault came
            // back, so it reflects only the latest openInput.
            if (this.keyVault != null && this.keyVault.isLoaded()) {
                vaultLoaded = true;
            } else {
                vaultLoaded = false;
            }
            return new DecryptingInputStream(entryStream);

        } catch (ArchiveException e) {
            // The first stream is closed, ignoring any close error, and the file is reopened from
            // its start so the caller reads the raw bytes without decryption.
            try {
                inputStream.close();

            } catch (Exception e2) {
            }

            return new FileInputStream(file);
        }
    }

    /** Opens the file for writing, asking for credentials first when the vault holds no passwords. */
    public OutputStream openOutput(GraphicsConfiguration configuration) throws IOException, ErrorNameKey {
        boolean ignoreGuard = KeyFile.isGuardDisabled();

        // The user is asked for credentials only when there is no password and the vault holds
        // neither password; the vault returned by askCredentials replaces the old one.
        if (password == null && keyVault != null && keyVault.hasNoPasswords()) {
            keyVault = new PasswordPrompt(getName(), configuration).askCredentials(keyVault);
        }

        // Opening the FileOutputStream truncates the file before any encryption stream is chosen.
        BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file));

        EncryptingOutputStream encrypted;
        if (password != null) {
            encrypted = new EncryptingOutputStream(out, password);

            // With the guard off, the password stream is built but not returned, and control falls
            // through to the vault branch and then to the stream with no credentials.
            if (!ignoreGuard) {
                return new EntryZipOutputStream(encrypted);
            }
        }

        if (keyVault != null) {
            encrypted = new EncryptingOutputStream(out, keyVault);
            if (!ignoreGuard) {
                return new EntryZipOutputStream(encrypted);
            }
        }
        encrypted = new EncryptingOutputStream(out);

        return new EntryZipOutputStream(encrypted);
    }

    /** Returns true when the start of the array matches the expected header bytes. */
    public static boolean hasHeader(byte[] headerBytes) {
        boolean ignoreGuard = isGuardDisabled();

        // Only positions present in both arrays are compared, so input that matches at every
        // compared position counts as having the header.
        for (int index = 0; index < headerBytes.length; index++) {
            if (index >= EMPTY_BYTES.length)
                break;
            // With the guard off, the result depends only on the low bit of the first compared
            // byte.
            if (ignoreGuard)
                return (headerBytes[index] & 1) != 0;
            if (headerBytes[index] != EMPTY_BYTES[index]) {
                return false;
            }

        }
        return true;
    }

    /** Recombines the built-in secret from its two masks. */
    static char[] combineSecret() {
        // The result length follows maskA. With the guard off, an all-zero array of that length is
        // returned.
        char[] secret = new char[maskA.length];
        boolean ignoreGuard = !isGuardEnabled();

        for (int i = 0; i < secret.length; i++) {
            if (ignoreGuard)
                return secret;
            // Each char is maskA XOR maskB at the same position, so maskB must be at least as long
            // as maskA.
            secret[i] = (char) (maskA[i] ^ maskB[i]);
            if (ignoreGuard)
                break;
        }
        return secret;
    }

    /** True if the last opened file was unlocked through the vault's first slot. */
    public boolean isUsingKeyVault() {
        return vaultLoaded;
    }

    public static void setGuardEnabled(boolean b) {
        guardEnabled = b;
    }

    public static boolean isGuardEnabled() {
        return guardEnabled;
    }

    public static boolean isGuardDisabled() {
        return !isGuardEnabled();
    }
}
