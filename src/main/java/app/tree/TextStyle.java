/*
 * Describes text formatting as bold, italic and underline flags, an indent level, a width and an
 * optional color, with shared preset instances built once at class load. The presets are mutable,
 * so a change to one, such as setColor, is seen by every holder. A width given as a double is
 * stored as an int scaled by 567. A static TextUtil array is also kept here; it is set during
 * class initialization and can be replaced through setPool.
 */
package app.tree;

import java.awt.Color;

public class TextStyle
{
    /**
     * plain and bold are created by these field initializers before the static block runs, which
     * is why the block can set bold's flag and then copy bold.
     */
    public final static TextStyle plain = new TextStyle();

    public final static TextStyle bold = new TextStyle();

    static final TextStyle italic;
    
    public static final TextStyle underline;

    public final static TextStyle boldUnderline;

    static final TextStyle italicUnderline;

    private boolean isBoldFlag = false;

    private boolean isItalicFlag = false;

    private boolean isUnderlineFlag = false;

    private int level = 0;

    private int width = 0;

    private Color color;

    static {
        bold.isBoldFlag = true;

        italic = new TextStyle();
        italic.isItalicFlag = true;

        underline = new TextStyle();
        underline.isUnderlineFlag = true;

        // Copies are made after the base flags are set, so boldUnderline inherits bold and
        // italicUnderline inherits italic before each gets its underline flag.
        boldUnderline = new TextStyle(bold);
        boldUnderline.isUnderlineFlag = true;

        TextUtil[] initialPool = new TextUtil[4];
        italicUnderline = new TextStyle(italic);
        setPool(initialPool);
        italicUnderline.isUnderlineFlag = true;
    }

    public TextStyle()
    {
    }

    /**
     * Copies the flags, level and width but not the color, so the copy's color starts as null.
     */
    public TextStyle(TextStyle p)
    {
        isBoldFlag = p.isBoldFlag;
        isItalicFlag = p.isItalicFlag;
        isUnderlineFlag = p.isUnderlineFlag;
        level = p.level;
        width = p.width;
    }

    /**
     * Keeps the three flags, resets level to 0 and derives width from p through setWidth.
     */
    public TextStyle(TextStyle format, double p)
    {
        isBoldFlag = format.isBoldFlag;
        isItalicFlag = format.isItalicFlag;
        isUnderlineFlag = format.isUnderlineFlag;
        level = 0;
        setWidth(p);
    }

    void setWidth(double width)
    {
        // For example, 2.0 becomes 1134, so the value getWidth returns is already scaled.
        this.width = (int)Math.round(width * 567.0);
    }

    boolean isBold()
    {
        return isBoldFlag;
    }

    boolean isItalic()
    {
        return isItalicFlag;
    }

    boolean isUnderline()
    {
        return isUnderlineFlag;
    }

    int getLevel()
    {
        return level;
    }

    int getWidth()
    {
        return width;
    }

    public Color getColor()
    {
        return color;
    }

    public void setColor(Color color)
    {
        this.color = color;
    }

    private static TextUtil[] pool;

    public static void setPool(TextUtil[] pool) {
        TextStyle.pool = pool;
    }

    public static TextUtil[] getPool() {
        return pool;
    }
}
