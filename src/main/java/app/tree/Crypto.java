package app.tree;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** The digest of the update check's keys, and the log of the messages it exchanges. */
final class Crypto {
    private Crypto() {
    }

    /** Writes a message of the exchange to the log; none is written while there is no message. */
    static void record(String message) {
        if (message != null) {
            LogConsole.refreshMenuAndLog(LogLevel.INFO, message);
        }
    }

    /** The SHA-256 digest of the text, in hexadecimal. */
    static String hashKey(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return HexUtil.toHex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
