package app.tree;

/**
 * The licence and build state that the edition checks read (Display, ResourceHub).
 * A licence would have to be read from a configuration that the program's key vouches for, and this build holds no
 * key (KeyFile's masks are empty) and no built-in licence: no configuration is trusted, and no name is licensed or
 * known through one. It is a release build, neither a debug nor a test build.
 */
final class ConfigReader {

    private ConfigReader() {
    }

    /** Whether the configuration is vouched for by the program's key. */
    static boolean isTrusted() {
        // Always false, so every licence, feature and override check below is false.
        return false;
    }

    /** Whether a licence lists the given name. */
    static boolean isListed(String name) {
        return false;
    }

    /** Whether a licence knows the name that an archive carries. */
    static boolean isKnown(String name) {
        return false;
    }

    static boolean isDebugBuild() {
        return false;
    }

    static boolean isTestMode() {
        return false;
    }

    static boolean isProduction() {
        // Always a release build: never debug, never test.
        return true;
    }

    /** The settings of the configuration file that the start-up profile names. */
    private static final java.util.Properties settings = new java.util.Properties();

    /** Reads the configuration file; its settings stand beside those of the program. */
    static void apply(String fileName) throws java.io.IOException {
        try (java.io.Reader in = new java.io.FileReader(fileName)) {
            // Loading another file adds its keys and overwrites keys it repeats. Settings are
            // never cleared and are shared by all callers.
            settings.load(in);
        }
    }

    /** A setting of the configuration, or "" where it has none. */
    static String getValue(String key) {
        // A null key, like an absent one, gives "".
        return key == null ? "" : settings.getProperty(key, "");
    }

    /** A whole-number setting of the configuration, or the default where it has none or another text. */
    static int readInt(String key, int defaultValue) {
        try {
            // Trimmed, so " 42 " reads as 42. An absent key gives "", which fails to parse and
            // returns the default.
            return Integer.parseInt(getValue(key).trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    static boolean getBoolean(String key) {
        // Only "true" in any case reads as true; an absent key is false.
        return Boolean.parseBoolean(getValue(key));
    }

    /** Whether a licence grants the first feature to the version: no licence is vouched for. */
    static boolean hasFeatureA(String version) {
        // The same test as features B, C and D, and false in this build.
        return isTrusted() && isListed(version);
    }

    static boolean hasFeatureB(String version) {
        return isTrusted() && isListed(version);
    }

    static boolean hasFeatureC(String version) {
        return isTrusted() && isListed(version);
    }

    static boolean hasFeatureD(String version) {
        return isTrusted() && isListed(version);
    }

    /** Whether a licence enables the numbered feature: no licence is vouched for. */
    static boolean isEnabled(int feature) {
        // The feature number is looked up as decimal text, so 7 is looked up as "7".
        return isTrusted() && isListed(String.valueOf(feature));
    }

    /** Whether a licence is in force: none is without the program's key. */
    static boolean isActive() {
        return isTrusted();
    }

    /** Whether the licence overrides the edition: none does. */
    static boolean hasOverride() {
        return isTrusted();
    }
}
