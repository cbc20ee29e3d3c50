/*
 * Holds a ranked entry with a primary path, a fallback path and a label, and turns those paths
 * into an existing file. Entries come from create, which rejects null or empty strings, or from
 * the package constructor taking an AccessToken, which does not check them. resolveFile tries the
 * primary path, resolving a relative one against TextUtil's base directory, then the fallback path
 * under that directory, and reports through DialogReporter when neither exists. The rank is fixed
 * at construction and read through getRank, while the static setters can replace the paths and
 * label later.
 */
package app.tree;

import java.io.File;

public class ChangeEntry {
    /**
     * Set only by the constructor; ReverseRankComparator reads it through getRank to put larger
     * ranks first.
     */
    private final int rank;  // 排名
    private String primaryPath;
    private String fallbackPath;
    private String label;
    /**
     * Set once in the static initializer from decode and passed to DialogReporter when neither
     * path resolves to an existing file.
     */
    private static final String logTag;

    static {
        logTag = decode("", 75);
    }

    /**
     * XORs each char with key ^ mask, where the mask cycles through seven values by position; for
     * key 75 at position 0 the char is XORed with 75 ^ 50 = 121, and position 7 reuses that mask.
     * The result is interned.
     */
    private static String decode(String text, int key) {
        char[] chars = text.toCharArray();
        int i = 0;
        // The length check keeps the do-while from touching chars[0] when the input is empty.
        if (chars.length > 0) do {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 50;
                    break;
                case 1:
                    mask = 17;
                    break;
                case 2:
                    mask = 44;
                    break;
                case 3:
                    mask = 38;
                    break;
                case 4:
                    mask = 107;
                    break;
                case 5:
                    mask = 66;
                    break;
                default:
                    mask = 91;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    private ChangeEntry(int rank, String primaryPath, String fallbackPath, String label) {
        this.rank = rank;
        this.primaryPath = primaryPath;
        this.fallbackPath = fallbackPath;
        this.label = label;
    }

    /**
     * Returns null instead of throwing when any of the three strings is null or empty; the rank is
     * taken as given, including zero or negative values.
     */
    static ChangeEntry create(int rank, String primary, String fallback, String label) {
        if (primary == null || primary.length() == 0) return null;
           if (fallback == null || fallback.length() == 0) return null;
           if (label == null || label.length() == 0) return null;
           return new ChangeEntry(rank, primary, fallback, label);
    }

    public File resolveFile() {
        // Any exception, including one from the base directory lookup or from the error report, is
        // swallowed and leads to a null result.
        try {
            // 首先尝试从primaryPath路径获取文件
            File file = new File(primaryPath);
            
            // 如果路径不是绝对路径，则相对于基础目录解析
            if (!file.isAbsolute()) {
                file = new File(TextUtil.getBaseDirectory(), primaryPath);
            }
            
            // 如果文件存在，则返回该文件
            if (file.exists()) {
                return file;
            }
            
            // 如果文件不存在，则尝试从fallbackPath路径获取文件
            file = new File(TextUtil.getBaseDirectory(), fallbackPath);
            
            // 如果文件存在，则返回该文件
            if (file.exists()) {
                // The fallback path is always joined to the base directory, without the absolute
                // check applied to the primary path; when this check also fails, the fallback
                // file, not the primary one, is what goes to the error report.
                return file;
            }
            
            // 如果两个路径的文件都不存在，则报告文件错误
            DialogReporter.reportFileError(logTag, file);
        } catch (Exception e) {
            // 捕获并忽略所有异常
        }
        
        // 如果无法返回有效文件，则返回null
        return null;
    }

    public String getPrimaryPath() {
        return primaryPath;
    }

    public String getFallbackPath() {
        return fallbackPath;
    }

    public String getLabel() {
        return label;
    }

    /**
     * The static setters write straight into the entry without the checks create applies, so null
     * or empty values can be stored; each returns the value it stored.
     */
    static String setPrimaryPath(ChangeEntry entry, String primaryPath) {
        entry.primaryPath = primaryPath;
        return primaryPath;
    }

    static String setFallbackPath(ChangeEntry entry, String fallbackPath) {
        entry.fallbackPath = fallbackPath;
        return fallbackPath;
    }

    static String setLabel(ChangeEntry entry, String label) {
        entry.label = label;
        return label;
    }

    /**
     * The token is ignored; this constructor gives package code access to the private constructor
     * and skips create's null and empty checks.
     */
    ChangeEntry(int rank, String primaryPath, String fallbackPath, String label, AccessToken token) {
        this(rank, primaryPath, fallbackPath, label);
    }

    static int getRank(ChangeEntry entry) {
        return entry.rank;
    }

}
