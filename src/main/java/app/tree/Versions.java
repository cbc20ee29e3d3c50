package app.tree;

/**
 * The program's own version, "year.release", and the checks that compare a version with it.
 * The code holds features of the 2021.2 and 2022 releases, so this is the 2022 release.
 */
public class Versions {
    private static final int MAJOR = 2022;
    private static final int MINOR = 1;

    public static String getVersion() {
        // This gives "2022.1".
        return MAJOR + "." + MINOR;
    }

    public static int getMajor() {
        return MAJOR;
    }

    public static int getMinor() {
        return MINOR;
    }

    /** Whether this program is the given release or a later one. */
    public static boolean isAtLeast(int major, int minor) {
        // For example, isAtLeast(2021, 5) is true because the year is later, and isAtLeast(2022,
        // 2) is false.
        return MAJOR > major || MAJOR == major && MINOR >= minor;
    }

    /** Whether this program is of the given year's releases or later. */
    public static boolean supports(int major) {
        // The release within the year is ignored, so supports(2022) is true.
        return MAJOR >= major;
    }

    /** The year of a version text such as "2021.2", or 0 when it has none. */
    public static int parseMajor(String version) {
        return parsePart(version, 0);
    }

    /** The release within the year of a version text, or 0 when it has none. */
    public static int parseMinor(String version) {
        return parsePart(version, 1);
    }

    private static int parsePart(String version, int index) {
        if (version == null) {
            return 0;
        }
        // "2021.2" gives 2021 and 2. "2021" has no second part, so its minor is 0. In "x.3" the
        // major is 0 and the minor 3. Each part is trimmed, and "" gives 0.
        String[] parts = version.trim().split("\\.");
        if (index >= parts.length) {
            return 0;
        }
        try {
            return Integer.parseInt(parts[index].trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
