package app.tree;

/** Switches that guard branches and loops; unset, they let each run take its ordinary path. */
public final class RuntimeFlags {

    private static String[] args;

    private static int flag;

    private RuntimeFlags() {
    }

    public static String[] getArgs() {
        return args;
    }

    public static int switchFlag() {
        return flag;
    }

    public static int loopFlag() {
        // Always the opposite of switchFlag: 1 while flag is 0, else 0.
        return flag == 0 ? 1 : 0;
    }
}
