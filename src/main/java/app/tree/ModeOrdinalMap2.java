/*
 * Maps Position constants M, MA and P to switch case numbers 1 to 3; other constants, or one
 * missing at run time, stay 0.
 */
package app.tree;

class ModeOrdinalMap2 {
    static final int[] switchMap = new int[Position.values().length];

    static {
        try {
            switchMap[Position.M.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            switchMap[Position.MA.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            switchMap[Position.P.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
