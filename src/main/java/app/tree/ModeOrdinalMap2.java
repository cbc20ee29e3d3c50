package app.tree;

class ModeOrdinalMap2 {
    static final int[] switchMap = new int[PlayMode.values().length];

    static {
        try {
            switchMap[PlayMode.M.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            switchMap[PlayMode.MA.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            switchMap[PlayMode.P.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
