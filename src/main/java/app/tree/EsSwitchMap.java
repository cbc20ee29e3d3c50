/*
 * Maps each Comment constant's ordinal to a case number: 1, 2 and 3 for NONE, SOME and OVER_SOME,
 * and 0 for any other constant.
 */
package app.tree;

class EsSwitchMap {
    static final int[] ordinalMap = new int[Comment.values().length];

    static {
        try {
            ordinalMap[Comment.NONE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Comment.SOME.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Comment.OVER_SOME.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
