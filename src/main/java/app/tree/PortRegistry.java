package app.tree;

/** The ports that local services listen on, given as settings named "NAME.port". */
final class PortRegistry {
    private PortRegistry() {
    }

    /** The port of the named service, or -1 where none is set. */
    static int getPort(String service) {
        // A setting that is not an integer after trimming, or any other runtime failure of the
        // lookup or the parse, gives -1.
        try {
            return Integer.parseInt(TextUtil.lookup(service + ".port").trim());
        } catch (RuntimeException unset) {
            return -1;
        }
    }
}
