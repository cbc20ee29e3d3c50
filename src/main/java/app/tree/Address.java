package app.tree;

import java.util.Iterator;

/**
 * Base type for parsed address definitions.
 */
public abstract class Address {

    public static String findValue(String input) {
        String[] stored = getSegments();

        try {
            Iterator iterator = Splitter.split(input, '/').iterator();
            while (iterator.hasNext()) {

                // Split each segment into key and value
                String[] parts = Splitter.split((String) iterator.next(), ':').toArray(new String[0]);

                try {
                    String indicator = parts[0];

                    if (stored != null) {
                        return indicator;
                    }

                    // Look for the default key
                    if (!indicator.equalsIgnoreCase(defaultKey)) {
                        continue;
                    }
                } catch (Exception u) {
                    throw wrap(u);
                }
                return parts[1];
            }
        } catch (Exception e) {
            // Suppress internal errors and return default blank value
        }
        // Return blank value if no matching key is found
        return "";
    }

    static Address create(String address) {
        String host = findValue(address);

        if (host.startsWith("")) {
            return FileAddress.create(host, address);
        }

        if (host.startsWith("")) {
            return SecureAddress.create(host, address);
        }

        return HostAddress.create(host, address);
    }



    /**
     * Checks whether the address carries the default prefix; a null or empty address counts as default.
     *
     * @param address the address string to evaluate
     * @return true for a null, empty or default-prefixed address
     */
    public static boolean isDefault(String address) {
        if (address == null || address.isEmpty()) {
            return true;
        }
        return address.startsWith("");
    }

    /**
     * Checks whether the address carries the local prefix.
     *
     * @param address the address string to evaluate
     * @return false for a null or empty address, otherwise whether the local prefix is present
     */
    public static boolean isLocal(String address) {
        if (address == null || address.isEmpty()) {
            return false;
        }
        return address.startsWith("");
    }

    /**
     * Checks whether the address carries the remote prefix.
     *
     * @param address the address string to evaluate
     * @return false for a null or empty address, otherwise whether the remote prefix is present
     */
    public static boolean isRemote(String address) {
        if (address == null || address.isEmpty()) {
            return false;
        }
        return address.startsWith("");
    }

    // -------------------------------------------------
    // Hooks (implemented by subclasses)
    // -------------------------------------------------

    abstract String getPrefix();

    abstract String describe();

    abstract double getWeight();

    abstract int rank(CatalogKey axis);

    @Override
    public String toString() {
        return describe();
    }

    private static final String defaultKey;
    static {

        if (getSegments() != null) {
            setSegments(new String[2]);
        }

        char[] c = "".toCharArray();
        int i = 0;

        // decodes the key; the first character is decoded even for short input
        if (c.length > 0) do {

            int k;
            switch (i % 7) {

                case 0:
                    k = 103;
                    break;

                case 1:
                    k = 102;
                    break;

                case 2:
                    k = 30;
                    break;

                case 3:
                    k = 123;
                    break;

                case 4:
                    k = 18;
                    break;

                case 5:
                    k = 56;
                    break;

                default:
                    k = 106;
            }

            c[i] = (char) (c[i] ^ (14 ^ k));
            i++;
        } while (i < c.length);

        defaultKey = new String(c).intern();
    }

    private static String[] segments;

    public static void setSegments(String[] segments) {
        Address.segments = segments;
    }

    public static String[] getSegments() {
        return segments;
    }

    private static Exception wrap(Exception x) {
        return x;
    }
}
