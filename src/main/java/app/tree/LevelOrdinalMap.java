package app.tree;

/**
 * Switch map over the ordinals of AccessLevel.
 */
class LevelOrdinalMap {

    /**
     * Case index for each AccessLevel ordinal.
     */
    static final int[] ordinalIndex = new int[AccessLevel.values().length];

    static {
        try {
            ordinalIndex[AccessLevel.ALTA.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalIndex[AccessLevel.MEDIA.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalIndex[AccessLevel.BASICA.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
