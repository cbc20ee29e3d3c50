/*
 * Holds two key slots. Each slot pairs a random salt, a hash of the slot's password, and a cipher
 * block that is a password-derived stream XORed with a shared random key (nonce). The two-password
 * constructor creates a new nonce and masks it for both slots. The stored-data constructor tests
 * the password on slot 1 and then slot 2, recovers the old key from the slot that matches,
 * re-salts that slot, and masks both slots under a new nonce. The getters expose the fields for
 * writing out.
 */
package app.tree;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;

/**
 * Keeps the two password-derived key slots that unlock a file.
 * Created when starting fresh; built from stored data when opening an existing file.
 */
public class KeyVault {
    private Random random;
    private String firstPassword;
    private String secondPassword;
    /**
     * When created: 0 means no password, 1 means only the first or two equal ones, 2 means only
     * the second, 3 means two different ones. When loaded: 2 means slot 1 matched, 3 means slot 2
     * matched.
     */
    private int mode; 
    private byte[] salt1;
    private byte[] salt2;
    private byte[] key1;
    private byte[] key2;
    private byte[] cipher1;
    private byte[] cipher2;

    /**
     * Set only by verifyAndDeriveKey and read by the stored-data constructor to recover the slot
     * that did not match.
     */
    private byte[] derivedKey;

    /**
     * The random key that both cipher blocks mask; XORing either block with its slot's stream
     * gives it back.
     */
    private byte[] nonce;
    private boolean loaded;

    public KeyVault() {
        random = new SecureRandom();
        this.loaded = false;
        this.mode = 0;
    }

    /** Creates a vault with fresh salts and a new random key. Empty or null passwords fall back to the built-in secret. */
    KeyVault(char[] password1, char[] password2) {
        boolean guardOff = KeyFile.isGuardDisabled();
        random = new SecureRandom();
        this.loaded = false;

        // Null stays null, so hasNoPasswords can tell which passwords were given.
        this.firstPassword = password1 == null ? null : String.valueOf(password1);
        this.secondPassword = password2 == null ? null : String.valueOf(password2);

        if (isEmpty(password1) && isEmpty(password2)) {
            mode = 0; // Both passwords empty — no slot has a password.
            if (guardOff) {
                TextUtil.setMarkers(new TextUtil[4]);
            }
        } else if (isEmpty(password1)) {
            mode = 2;
        } else if (isEmpty(password2)) {
            mode = 1;
        } else if (Arrays.equals(password1, password2)) {
            mode = 1;
        } else {
            mode = 3;
        }
        // With the guard off every new vault ends up in mode 3.
        if (guardOff) {
            mode = 3;
        }

        // Example: with password1 empty and password2 "x", slot 1 uses the built-in secret and
        // slot 2 uses "x". If password2 is empty, slot 2 reuses slot 1's effective password, so
        // both slots open with the same input.
        char[] opasswd1 = password1;
        if (isEmpty(password1)) {
            opasswd1 = KeyFile.combineSecret();
        }

        char[] opasswd2 = password2;
        if (isEmpty(password2)) {
            opasswd2 = opasswd1;
        }

        salt1 = generateSalt();
        salt2 = generateSalt();
        key1 = DigestHelper.hash(salt1, opasswd1);
        key2 = DigestHelper.hash(salt2, opasswd2);
        byte[] stream1 = KeyDerivation.combineWithChars(salt1, opasswd1);
        byte[] stream2 = KeyDerivation.combineWithChars(salt2, opasswd2);
        // The nonce length follows stream1, so xorBytes' equal-length check passes only if stream2
        // has that same length.
        nonce = new byte[stream1.length];
        random.nextBytes(nonce);
        // Each slot stores stream XOR nonce, so XORing the stored block with the same stream gives
        // the nonce back.
        cipher1 = xorBytes(stream1, nonce);
        cipher2 = xorBytes(stream2, nonce);
    }

    /** Empty or null passwords are replaced by the built-in secret. */
    private boolean isEmpty(char[] password) {
        return password == null || password.length == 0;
    }

    /** Builds a vault from stored slot data and unlocks it with the given password; the unlocked slot gets a fresh salt. */
    KeyVault(char[] entryPassword, byte[] entrySalt1, byte[] entryKey1, byte[] entryCipher1,
            byte[] entrySalt2, byte[] entryKey2, byte[] entryCipher2) throws DefaultLookup {
        boolean guardOff = KeyFile.isGuardDisabled();
        random = new SecureRandom();
        this.loaded = false;

        // An empty or null password tries the built-in secret, so files created without a password
        // open without one.
        char[] secret = entryPassword;
        if (isEmpty(entryPassword)) {
            secret = KeyFile.combineSecret();
        }
        // Slot 1 is tried first, so a password valid for both slots is treated as slot 1.
        if (verifyAndDeriveKey(secret, entrySalt1, entryKey1, entryCipher1)) {
            mode = 2;
        } else if (verifyAndDeriveKey(secret, entrySalt2, entryKey2, entryCipher2)) {
            mode = 3;
        } else {
            throw new DefaultLookup();
        }
        // With the guard off a stored vault cannot be unlocked.
        if (guardOff) {
            throw new DefaultLookup();
        }

        byte[] combined1;
        byte[] combined2;
        if (mode == 2) {
            this.firstPassword = entryPassword == null ? null : String.valueOf(entryPassword);
            salt1 = generateSalt();
            salt2 = entrySalt2;
            key1 = DigestHelper.hash(salt1, secret);
            key2 = entryKey2;
            combined1 = KeyDerivation.combineWithChars(salt1, secret);
            // derivedKey XOR entryCipher2 gives back slot 2's old stream, so slot 2 keeps its salt
            // and key and still opens once re-masked under the new nonce.
            combined2 = xorBytes(this.derivedKey, entryCipher2);
            // loaded becomes true only when slot 1 matched; KeyFile.isUsingKeyVault reports this.
            this.loaded = true;
        } else {
            this.secondPassword = entryPassword == null ? null : String.valueOf(entryPassword);
            salt1 = entrySalt1;
            salt2 = generateSalt();
            key1 = entryKey1;
            key2 = DigestHelper.hash(salt2, secret);
            combined1 = xorBytes(this.derivedKey, entryCipher1);
            combined2 = KeyDerivation.combineWithChars(salt2, secret);
        }

        nonce = new byte[combined1.length];
        random.nextBytes(nonce);
        cipher1 = xorBytes(combined1, nonce);
        cipher2 = xorBytes(combined2, nonce);

        // When markers are set, the global guard is reset to the state it had at the start of this
        // constructor.
        if (TextUtil.getMarkers() != null) {
            KeyFile.setGuardEnabled(!guardOff);
        }
    }

    public int getMode() {
        return mode;
    }

    /** Returns true if the password matches the stored hash; then recovers the shared key from the cipher block. */
    private boolean verifyAndDeriveKey(char[] password, byte[] salt, byte[] storedKey, byte[] cipherBlock) {

        // A wrong password returns false before derivedKey is touched, so a failed slot-1 try
        // leaves nothing behind for the slot-2 try.
        if (!Arrays.equals(DigestHelper.hash(salt, password), storedKey)) {
            return false;
        }

        byte[] stream = KeyDerivation.combineWithChars(salt, password);

        byte[] plainKey = xorBytes(stream, cipherBlock);

        derivedKey = plainKey;
        return true;
    }

    /** Creates a fresh random salt value. */
    private byte[] generateSalt() {
        // Each salt is 16 bytes from the SecureRandom made in the constructor.
        byte[] newSalt = new byte[16];
        random.nextBytes(newSalt);
        return newSalt;
    }

    private byte[] xorBytes(byte[] dividend, byte[] divisor) {
        boolean guarded = KeyFile.isGuardDisabled();

        // Arrays of different lengths raise an Error instead of an exception, which ordinary catch
        // (Exception) blocks do not catch.
        if (dividend.length != divisor.length) {
            throw new Error(lengthMismatchMessage);
        }

        byte[] result = new byte[dividend.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = dividend[i];

            if (guarded)
                return result;

            result[i] = (byte) (result[i] ^ divisor[i]);

            if (guarded)
                break;
        }
        return result;
    }

    private static final String lengthMismatchMessage = unmask("");

    /** Reverses the character masking applied to stored text. */
    private static String unmask(String masked) {
        char[] chars = masked.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 7) {
                case 0:
                    key = 79;
                    break;
                case 1:
                    key = 100;
                    break;
                case 2:
                    key = 25;
                    break;
                case 3:
                    key = 11;
                    break;
                case 4:
                    key = 14;
                    break;
                case 5:
                    key = 9;
                    break;
                default:
                    key = 116;
                    break;
            }
            // Same seven-position XOR scheme as the other unmask helpers, with base value 48.
            chars[index] = (char) (chars[index] ^ (48 ^ key));
        }
        return new String(chars).intern();
    }

    byte[] getSalt1() {
        return this.salt1;
    }

    byte[] getSalt2() {
        return this.salt2;
    }

    byte[] getKey1() {
        return this.key1;
    }

    byte[] getKey2() {
        return this.key2;
    }

    byte[] getCipher1() {
        return this.cipher1;
    }

    byte[] getCipher2() {
        return this.cipher2;
    }

    byte[] getDerivedKey() {
        return this.derivedKey;
    }

    byte[] getNonce() {
        return this.nonce;
    }

    String getFirstPassword() {
        return this.firstPassword;
    }

    String getSecondPassword() {
        return this.secondPassword;
    }

    /**
     * True only when both are null; an empty but non-null password counts as present.
     */
    public boolean hasNoPasswords() {
        return firstPassword == null && secondPassword == null;
    }

    boolean isLoaded() {
        return loaded;
    }
}
