/*
 * Abstract ranker of ChartErrors holding a static flag shared by subclasses; defaultCode reports
 * 121 while the flag is zero and 0 once it is nonzero.
 */
package app.tree;

public abstract class Ranker {
    static {
        int code = getFlag();
        if (code != 0) {
            setFlag(23);
        }
    }

    public abstract int rank(ChartErrors errors);
    public static void setFlag(int val) {
        flag = val;
    }

    public static int getFlag() {
        return flag;
    }

    public static int defaultCode()
    {
        int code = getFlag();
        return (code == 0) ? 121 : 0;
    }

    private static int flag;

}
