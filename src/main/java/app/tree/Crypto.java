package app.tree;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** The digests of the project files' cipher and of the update check's keys, and the log of the messages it exchanges. */
final class Crypto {
    private Crypto() {
    }

    /** Writes a message of the exchange to the log; none is written while there is no message. */
    static void record(String message) {
        // A null message logs nothing and leaves the menu as it is.
        if (message != null) {
            LogConsole.refreshMenuAndLog(LogLevel.INFO, message);
        }
    }

    /**
     * The digest that the algorithm's name names. A name that names none, as each name of the string tables does while
     * they are empty, gives SHA-256, so that the program still reads the files that it writes.
     */
    static MessageDigest digest(String algorithm) throws NoSuchAlgorithmException {
        // Only an empty name falls back to SHA-256. Any other name that the platform does not know
        // throws NoSuchAlgorithmException.
        return MessageDigest.getInstance(algorithm.isEmpty() ? "SHA-256" : algorithm);
    }

    /** The SHA-256 digest of the text, in hexadecimal. */
    static String hashKey(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // The text is hashed as UTF-8 bytes. SHA-256 gives 32 bytes, which HexUtil turns into
            // text.
            return HexUtil.toHex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
