package app.tree;

/**
 * The switches of the program's features, read from its settings (TextUtil.lookup). A feature named by a text is on
 * where the setting of that name is "true"; a null name names no setting, so that feature is off. The switches
 * without a name read the settings feature.debug, feature.diagnostics and feature.experimental (off unless set), and
 * feature.extended, feature.column, feature.extra, feature.primary, feature.secondary, feature.bulk, feature.filter,
 * feature.fileSave and feature.urlSave (on unless set to false); feature.level is a number (0 unless set).
 */
public final class FeatureFlags {

    private FeatureFlags() {
    }

    public static boolean isEnabled(String feature) {
        // A name with no setting reads as off.
        return TextUtil.getBoolean(feature, false);
    }

    public static boolean isDebug() {
        return TextUtil.getBoolean("feature.debug", false);
    }

    public static boolean isDiagnostics() {
        return TextUtil.getBoolean("feature.diagnostics", false);
    }

    public static boolean isExperimental() {
        return TextUtil.getBoolean("feature.experimental", false);
    }

    public static boolean isExtended() {
        return TextUtil.getBoolean("feature.extended", true);
    }

    /**
     * Reads the setting feature.column, on unless set to false.
     */
    public static boolean isOn() {
        return TextUtil.getBoolean("feature.column", true);
    }

    public static boolean isExtra() {
        return TextUtil.getBoolean("feature.extra", true);
    }

    public static boolean isPrimaryEnabled() {
        return TextUtil.getBoolean("feature.primary", true);
    }

    public static boolean isSecondaryEnabled() {
        return TextUtil.getBoolean("feature.secondary", true);
    }

    public static boolean isBulkEnabled() {
        return TextUtil.getBoolean("feature.bulk", true);
    }

    public static boolean isFilterEnabled() {
        return TextUtil.getBoolean("feature.filter", true);
    }

    public static boolean isFileSaveAllowed() {
        return TextUtil.getBoolean("feature.fileSave", true);
    }

    public static boolean isUrlSaveAllowed() {
        return TextUtil.getBoolean("feature.urlSave", true);
    }

    public static int getLevel() {
        // A negative setting counts as 0. For example, -3 gives 0.
        return Math.max(TextUtil.parseCount("feature.level"), 0);
    }

    /** The fixed switch that the loops of the selection actions test: always on. */
    public static boolean getFlag() {
        return true;
    }
}
