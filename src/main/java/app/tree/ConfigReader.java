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
        return true;
    }
}
