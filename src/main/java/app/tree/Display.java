/*
 * Keeps edition, licensing and option state in static fields shared by the whole program, and
 * derives from it title, subtitle and label text, the program icon, and permission checks. The
 * integer mode selects the edition: 1 and 2 count as full/standard, 3 and 4 are reported by
 * isEnterprise and isTrial, and any other value yields empty text. setLicensed, isAllowed and
 * isPermitted combine the stored flag with ConfigReader settings to decide whether a catalog may
 * be used. applyOption changes feature flags that resetFlags and the static initializer set back
 * to their defaults. All text is looked up in a table that the static initializer builds once.
 */
package app.tree;

import java.awt.Image;
import java.util.Arrays;

import javax.swing.ImageIcon;

public class Display {

    /**
     * Edition selector read by every getter below; values outside 1 to 4 behave like 0.
     */
    private static int mode;
    private static boolean licensed;
    private static boolean bypassed;
    private static ImageIcon icon;
    private static Image image;
    private static boolean shown;
    private static boolean debugLogging;
    private static boolean autoUpdate;
    private static boolean trialNotice;
    private static boolean tipsEnabled;
    private static boolean promptsEnabled;
    private static boolean soundEnabled;

    public static void setMode(int mode) {
        Display.mode = mode;
    }

    public static void setLicensed(boolean licensed) {
        // The non-short-circuit & always calls isTrusted, and the result is true only when both
        // sides are true; a false result is logged right away.
        Display.licensed = licensed & ConfigReader.isTrusted();
        if (!Display.licensed) {
            LogConsole.refreshMenuAndLog(LogLevel.INFO, TextUtil.format(strings[30], TextCase.Upper));
        }
    }

    public static String getTitle() {
        // Each mode maps to a fixed entry of the text table; modes 0 and unknown values give an
        // empty string.
        switch (mode) {
            case 0: {
                return "";
            }
            case 1: {
                return strings[23];
            }
            case 2: {
                return strings[29];
            }
            case 3: {
                return strings[32];
            }
            case 4: {
                return strings[13];
            }
            default: {
                return "";
            }
        }
    }

    public static String getSubtitle() {
        switch (mode) {
            case 0: {
                return "";
            }
            case 1: {
                return strings[35];
            }
            case 2: {
                return strings[35];
            }
            case 3: {
                return strings[12];
            }
            case 4: {
                return strings[19];
            }
            default: {
                return "";
            }
        }
    }

    public static String getLabel() {
        switch (mode) {
            case 0: {
                return "";
            }
            case 1: {
                // Unlike the title and subtitle, the label goes through Localizer.translate before
                // it is returned.
                return Localizer.translate(strings[10]);
            }
            case 2: {
                return Localizer.translate(strings[11]);
            }
            case 3: {
                return Localizer.translate(strings[35]);
            }
            case 4: {
                return Localizer.translate(strings[35]);
            }
            default: {
                return "";
            }
        }
    }

    public static void writeInfo(CompactXmlWriter xmlwriter) {
        // Writes the name, then the current title and running version as string properties, and
        // ends by opening an object on the writer.
        xmlwriter.name(strings[33]);
        xmlwriter.writeStringProperty(strings[22], getTitle());
        xmlwriter.writeStringProperty(strings[4], Versions.getVersion());
        xmlwriter.beginObject();
    }

    static void checkEntry(Entry entry, String fileName) {
        // When the dialog mode code is 0, a missing attribute ends its check right after the
        // warning.
        final boolean fast = DialogReporter.getModeCode() == 0;
        String valLabel = entry.getAttribute(strings[14]);
        String verFile = entry.getAttribute(strings[31]);
        // The labelled block lets a missing label skip the comparison in fast mode, while the
        // version check still runs.
        labelCheck: {
            if (valLabel == null) {
                LogConsole.logFormatted(LogLevel.WARNING, strings[34], fileName);
                if (fast) {
                    break labelCheck;
                }
            }
            // Label prüfen
            String expectedLabel = getSubtitle();
            // Compares case-insensitively with the subtitle of the current mode, so the expected
            // label changes with setMode.
            if (!valLabel.equalsIgnoreCase(expectedLabel)) {
                LogConsole.logFormatted(LogLevel.WARNING, strings[2], fileName, valLabel, expectedLabel);
            }
        }
        if (verFile == null) {
            LogConsole.logFormatted(LogLevel.WARNING, strings[26], fileName);
            if (fast) {
                return;
            }
        }
        int verFileMajor = Versions.parseMajor(verFile);
        // A major number of zero or less ends the check without any further warning.
        if (verFileMajor <= 0) {
            return;
        }
        // Any difference in the major number warns and stops, e.g. a file at 2.x read by version
        // 3.y.
        if (verFileMajor != Versions.getMajor()) {
            LogConsole.logFormatted(LogLevel.WARNING, strings[6], fileName, verFile, Versions.getVersion());
            return;
        }
        int verFileMinor = Versions.parseMinor(verFile);
        if (verFileMinor <= 0) {
            return;
        }
        // Only a newer minor number warns: file 3.5 under program 3.4 warns, but file 3.3 does
        // not.
        if (verFileMinor > Versions.getMinor()) {
            LogConsole.logFormatted(LogLevel.WARNING, strings[27], fileName, verFile, Versions.getVersion());
        }
    }

    public static Image getImage2() {
        // Built lazily from the icon; on an exception the field stays null, so the next call tries
        // again.
        if (image == null) {
            try {
                image = getIcon().getImage();
            } catch (Exception ignore) {}
        }
        return image;
    }

    public static ImageIcon getIcon() {
        if (icon == null) {
            try {
                // Loads the icon from a system class path resource; any Throwable is swallowed and
                // leaves the field null for a retry on the next call.
                icon = new ImageIcon(ClassLoader.getSystemResource(strings[1]));
            } catch (Throwable ignore) {}
        }
        return icon;
    }

    public static boolean isFull() {
        // Same set of modes as isStandard: 1 or 2.
        return mode == 1 ||
                mode == 2;
    }

    public static boolean isBasic() {
        return mode == 1;
    }

    public static boolean isPro() {
        return mode == 2;
    }

    public static boolean isEnterprise() {
        return mode == 3;
    }

    public static boolean isTrial() {
        return mode == 4;
    }

    public static boolean isShown() {
        return shown;
    }

    public static void markShown() {
        shown = true;
    }

    /**
     * Gibt an, ob es eine Full-Version (Basic oder Pro) ist
     *
     * @return <code>true</code>, wenn Full
     */
    public static boolean isStandard() {
        switch (mode) {
            case 1:
            case 2: {
                return true;
            }
            default: {
                return false;
            }
        }
    }

    public static boolean isUnlicensed() {
        return !licensed;
    }

    public static boolean isLicensed() {
        // Returns false whenever licensed is false; otherwise it returns the stored flag.
        if (isUnlicensed()) {
            return false;
        }
        return licensed;
    }

    public static boolean isAllowed(Catalog varcat) {
        // Reads getMode, not getModeCode as the other methods do.
        final boolean fast = DialogReporter.getMode() == 0;
        if (bypassed) {
            return true;
        }
        if (!isLicensed()) {
            return true;
        }
        if (isUnlicensed()) {
            return true;
        }
        // In fast mode the first alias alone decides; otherwise one permitted alias is enough, and
        // an empty alias list gives false.
        for (String str : varcat.getAliases()) {
            boolean allowed = isPermitted(str);
            if (fast) {
                return allowed;
            }
            if (allowed) {
                return true;
            }
        }
        return false;
    }

    /**
     * Prüft, ob eine Kennung lizenziert ist.
     * @param id Kennung
     * @return ob lizenziert
     */
    private static boolean isPermitted(String id) {
        // The checks run in order: a debug build permits every id, two prefixes redirect through
        // recursion to another id's permission, two further prefixes always permit, test mode
        // outside production permits, and only then does ConfigReader's list decide.
        if (ConfigReader.isDebugBuild()) {
            return true;
        }
        if (id.startsWith(strings[7])) {
            return isPermitted(strings[20]);
        }
        if (id.equalsIgnoreCase(strings[36])) {
            return isPermitted(strings[15]);
        }
        if (id.startsWith(strings[5])) {
            return true;
        }
        if (id.startsWith(strings[8])) {
            return true;
        }
        if (ConfigReader.isTestMode() && !ConfigReader.isProduction()) {
            return true;
        }
        return ConfigReader.isListed(id);
    }

    public static void resetFlags() {
        // Restores the same flag defaults as the static initializer: debug logging off, every
        // other flag on; mode and licence are untouched.
        debugLogging = false;
        autoUpdate = true;
        trialNotice = true;
        tipsEnabled = true;
        promptsEnabled = true;
        soundEnabled = true;
    }

    public static void applyOption(String variable, String value) {
        final boolean fast = DialogReporter.getModeCode() == 0;
        // Only the option named by table entry 0 is handled, and values are compared without
        // regard to case; in fast mode the first matching value returns, otherwise the remaining
        // comparisons still run.
        if (variable.equals(strings[0])) {
            if (value.equalsIgnoreCase(strings[18])) {
                debugLogging = false;
                if (fast) {
                    return;
                }
            }
            if (value.equalsIgnoreCase(strings[25])) {
                debugLogging = true;
                if (fast) {
                    return;
                }
            }
            if (value.equalsIgnoreCase(strings[17])) {
                autoUpdate = false;
                if (fast) {
                    return;
                }
            }
            if (value.equalsIgnoreCase(strings[21])) {
                trialNotice = false;
                if (fast) {
                    return;
                }
            }
            if (value.equalsIgnoreCase(strings[24])) {
                tipsEnabled = false;
                if (fast) {
                    return;
                }
            }
            if (value.equalsIgnoreCase(strings[28])) {
                promptsEnabled = false;
                if (fast) {
                    return;
                }
            }
            if (value.equalsIgnoreCase(strings[3])) {
                soundEnabled = true;
            }
        }
    }

    public static boolean isAvailable() {
        // With debug logging on the result is always true; otherwise it depends on whether one
        // table entry contains another.
        if (!debugLogging) {
            if (!TextUtil.containsText(strings[9], strings[16])) {
                return false;
            }
        }
        return true;
    }

    /** Whether the program checks for updates at its start (an option turns it off). */
    public static boolean isAutoUpdate() {
        return autoUpdate;
    }

    public static boolean isSoundEnabled() {
        return soundEnabled;
    }

    /**
     * Text table of 37 entries used by every method above, filled only by the static initializer
     * below.
     */
    private static final String[] strings;
    static {
        String[] strarray = new String[37];
        // Pre-filled so that every index holds a non-null string even when fewer entries are
        // decoded.
        Arrays.fill(strarray, "");
        int strindex = 0;
        String strconst = "";
        int strlen = strconst.length();
        int step = 10;
        int offset = -1;
        int xor = 20;
        boolean lastBlock = false;
        // The constant is read as chunks: a chunk of step characters, then one character whose
        // code gives the next chunk's length; the loop skips that length character when offset is
        // incremented at its top.
        string_decode_loop: while (strlen > 0) {
            offset++;
            char[] charray = strconst.substring(offset, offset + step).toCharArray();
            int i = 0;
            do {
                int mask = switch (i % 7) {
                    case 0 -> 34;
                    case 1 -> 102;
                    case 2 -> 51;
                    case 3 -> 97;
                    case 4 -> 115;
                    case 5 -> 115;
                    default -> 108;
                };
                // Each character is XORed with xor ^ mask, where mask cycles through seven values
                // by position; e.g. at i = 8 the mask is 102, so with xor 20 the key is 114.
                charray[i] = (char) (charray[i] ^ (xor ^ mask));
                i++;
            } while (i < charray.length);
            strarray[strindex++] = new String(charray).intern();
            // Past the end of the chunk, the character there becomes the next chunk's length.
            if ((offset += step) < strlen) {
                step = strconst.charAt(offset);
                continue string_decode_loop;
            }
            if (lastBlock) {
                break string_decode_loop;
            }
            // Zweiter Block mit eigener Blocklänge und eigenem Schlüssel
            strconst = "";
            strlen = strconst.length();
            step = 5;
            offset = -1;
            xor = 120;
            lastBlock = true;
        }
        strings = strarray;
        // Initial state: no edition, unlicensed, not bypassed or shown, and the option flags at
        // their defaults.
        mode = 0;
        licensed = false;
        bypassed = false;
        shown = false;
        debugLogging = false;
        autoUpdate = true;
        trialNotice = true;
        tipsEnabled = true;
        promptsEnabled = true;
        soundEnabled = true;
    }

}
