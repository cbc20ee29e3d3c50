/*
 * Writes report fragments to a PrintStream using format strings held in a static table, escaping
 * user text through LatexWriter.escape before inserting it. Table output follows a fixed sequence:
 * printTableHead, then per row an optional color declaration and printRowStart, then the row
 * content, then printFooter; printTree, printItems and printEntries each follow it. Colors become
 * 1-based positions in a palette that is static and so shared by every printer. Measures given as
 * doubles are multiplied by 567 and rounded before formatting.
 */
package app.tree;

import java.awt.Color;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReportPrinter
{
    /**
     * Has a fixed 50 slots. Any slot not filled by unpacking keeps the empty string set by
     * Arrays.fill.
     */
    private static final String[] strings;

    static {
        String[] decoded = new String[50];
        Arrays.fill(decoded, "");
        // The second block continues at the slot after the first, using the count the first call
        // returns.
        int count = unpack("", 5, 89, decoded, 0);
        unpack("", 6, 8, decoded, count);
        strings = decoded;
    }

    private final PrintStream out;

    public ReportPrinter(PrintStream out)
    {
        this.out = out;
    }

    /**
     * Splits a packed block into segments, each following segment prefixed by its length,
     * and stores the decoded segments in the target array starting at the given count.
     */
    private static int unpack(String packed, int firstLength, int key, String[] target, int count)
    {
        // With firstLength 5, chars 0 to 4 form the first segment; the char at 5 then gives the
        // next length n, and the next segment is chars 6 to 5+n. pos starts at -1, so the
        // increment at the top of each pass reaches 0 on the first pass and skips the length char
        // after that. An empty packed string stores nothing and returns count unchanged.
        int length = firstLength;
        int pos = -1;
        while (packed.length() > 0)
        {
            pos++;
            target[count++] = decode(packed.substring(pos, pos + length), key);
            pos += length;
            if (pos >= packed.length()) {
                return count;
            }
            length = packed.charAt(pos);
        }
        return count;
    }

    /**
     * Uses the same scheme as Reading's decode with a different mask cycle: each char is XORed
     * with key XOR a seven-step mask, the length is preserved and the result is interned.
     */
    private static String decode(String s, int key)
    {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int mask;
            switch (i % 7)
            {
                case 0:
                    mask = 126;
                    break;
                case 1:
                    mask = 91;
                    break;
                case 2:
                    mask = 94;
                    break;
                case 3:
                    mask = 86;
                    break;
                case 4:
                    mask = 36;
                    break;
                case 5:
                    mask = 23;
                    break;
                default:
                    mask = 49;
                    break;
            }
            chars[i] = (char)(chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

    public void print(String s)
    {
        out.print(s);
    }

    public void printText(String s)
    {
        // Unlike print, escapes the text before writing it.
        out.print(LatexWriter.escape(s));
    }

    public void printLabel(String s)
    {
        out.printf(strings[43], LatexWriter.escape(s));
    }

    public void printLine()
    {
        out.println(strings[15]);
    }

    /** Prints a line as it is, unescaped. */
    public void printLine(String line)
    {
        out.println(line);
    }

    public void printHeader(String title)
    {
        out.printf(strings[1], LatexWriter.escape(title));
    }

    public void printScaled(double scale, String content)
    {
        // For example, scale 1.5 gives 850.5, which rounds to 851.
        int w = (int)Math.round(scale * 567.0);
        out.printf(strings[24], w, LatexWriter.escape(content));
    }

    public void printNote(String note)
    {
        out.printf(strings[9], LatexWriter.escape(note));
    }

    public void startSection()
    {
    }

    public void endSection()
    {
    }

    public void printIndexed(int index, String text)
    {
        // Offsets grow by 200 per index, so index 0 gives 200 and index 2 gives 600; the same
        // offset fills two format slots after a fixed -200.
        int offset = (index + 1) * 200;
        out.printf(strings[47], -200, offset, offset, LatexWriter.escape(text));
    }

    public void printRow(double width, int level, String label, String value)
    {
        int w = (int)Math.round(width * 567.0);
        int offset = (int)Math.round(level * 567.0);
        // label is inserted as given while value is escaped. offset comes from level, and w is
        // passed twice.
        out.printf(strings[21], offset, w, w, label, LatexWriter.escape(value));
    }

    public void printRule()
    {
        out.println(strings[48]);
    }

    public void printBlankLine()
    {
        out.println("");
    }

    public void printTree(List<TreeNode4> roots)
    {
        // The first pass emits the head and, per root, an optional color declaration and a row
        // start. Nodes are printed only in the second pass, so all row declarations come before
        // any content.
        printTableHead();
        for (int i = 0; i < roots.size(); i++)
        {
            TreeNode4 root = roots.get(i);
            Color fg = root.getColor();
            TextStyle format = root.getStyle();
            // A node's own color wins, and its style's color is used only as a fallback.
            if (fg == null && format != null) {
                fg = format.getColor();
            }
            if (fg != null)
            {
                int c = indexOfColor(fg);
                // Palette positions are 0-based, but the printed index is 1-based.
                out.printf(strings[5], 1 + c);
            }
            printRowStart(i);
        }

        for (TreeNode4 root : roots) {
            printNode(root);
        }

        printFooter();
    }

    private void printTableHead()
    {
        out.print(strings[4]);
        out.print(strings[14]);
        out.print(strings[8]);
        out.print(strings[41]);
        out.print(strings[31]);
        out.print(strings[28]);
        out.print(strings[18]);
        out.print(strings[26]);
        out.print(strings[35]);
        out.print(strings[42]);
        out.print(strings[38]);
        out.print(strings[33]);
        out.print(strings[44]);
        out.print(strings[32]);
    }

    private void printRowStart(int i)
    {
        out.print(strings[27]);
        out.print(strings[6]);
        out.print(strings[49]);
        out.print(strings[12]);
        out.print(strings[30]);
    }

    public void printItems(int n)
    {
        printTableHead();
        for (int i = 0; i < n; i++) {
            printRowStart(i);
        }
    }

    public void printFooter()
    {
        out.println(strings[40]);
    }

    public void printWarning(String text)
    {
        out.printf(strings[3], LatexWriter.escape(text));
    }

    public void printNode(TreeNode4 node)
    {
        // A node with no children list prints itself; a node with children prints only its
        // children, never its own label.
        if (node.getChildren() == null)
        {
            out.print(strings[19]);
            printNodeInfo(node);
            out.printf(strings[2]);
            return;
        }
        for (int i = 0; i < node.getChildren().size(); i++)
        {
            TreeNode4 child = node.getChildren().get(i);
            out.print(strings[22]);
            printNodeInfo(child);
            // Every child except the last closes with one format, and the last child closes with
            // another.
            if (i < node.getChildren().size() - 1)
            {
                out.printf(strings[0]);
            }
            else
            {
                out.printf(strings[36]);
            }
        }
    }

    private void printNodeInfo(TreeNode4 node)
    {
        // Attributes are written in a fixed order: underline, width, level (only when non-zero),
        // bold, italic, then a space and the escaped label.
        if (node.getStyle().isUnderline()) {
            out.print(strings[39]);
        }
        out.printf(strings[45], node.getStyle().getWidth());
        if (node.getStyle().getLevel() != 0) {
            out.printf(strings[7], node.getStyle().getLevel());
        }
        if (node.getStyle().isBold()) {
            out.print(strings[25]);
        }
        if (node.getStyle().isItalic()) {
            out.print(strings[37]);
        }

        out.print(' ');
        out.print(LatexWriter.escape(node.getLabel()));
    }

    public void printPrefix()
    {
        out.print(strings[29]);
    }

    public void printSeparator()
    {
        out.println(strings[46]);
    }

    /**
     * Because this list is static, setPalette on any printer changes the color indices used by all
     * of them.
     */
    private static final List<Color> palette = new ArrayList<Color>();

    static {
        palette.add(Color.BLACK);
        palette.add(Color.DARK_GRAY);
        palette.add(Color.GRAY);
        palette.add(Color.LIGHT_GRAY);
        palette.add(Color.WHITE);
        palette.add(Color.RED);
        palette.add(Color.GREEN);
        palette.add(Color.BLUE);
    }

    public void setPalette(List<Color> colors)
    {
        // Replaces the whole palette, so the order of the given list decides the printed indices.
        palette.clear();
        palette.addAll(colors);
    }

    public void printTable(DualChannel problem, List<String> names)
    {
        StyleTable left = problem.leftChannel;
        printEntries(left, names);
    }

    public void printOtherTable(DualChannel problem, List<String> names)
    {
        StyleTable right = problem.rightChannel;
        printEntries(right, names);
    }

    private void printEntries(StyleTable table, List<String> names)
    {
        // Rows are declared for names.size() entries, and table.get is called for each index from
        // 0 up to that count.
        printRows(table, names.size());
        for (int i = 0; i < names.size(); i++)
        {
            CellStyle2 style = table.get(i);
            printCell(style, names.get(i));
        }
        printFooter();
    }

    public void printRows(StyleTable table, int n)
    {
        printTableHead();
        for (int i = 0; i < n; i++)
        {
            CellStyle2 item = table.get(i);
            if (item.foreground != null)
            {
                int c = indexOfColor(item.foreground);
                out.printf(strings[16], 1 + c);
            }
            printRowStart(i);
        }
    }

    /**
     * A null color, or one missing from the palette, falls back to WHITE's position: 4 in the
     * default palette, printed as 5.
     */
    private int indexOfColor(Color fg)
    {
        if (fg == null)
        {
            return indexOfColor(Color.WHITE);
        }
        int c = palette.indexOf(fg);
        return c < 0 ? indexOfColor(Color.WHITE) : c;
    }

    private void printCell(CellStyle2 style, String content)
    {
        TextStyle format = style.format;
        out.print(strings[10]);
        // For underlined cells, the underline marker replaces the level and width output; only
        // cells without underline print those.
        if (format.isUnderline()) {
            out.print(strings[11]);
        } else {
            if (format.getLevel() != 0) {
                out.printf(strings[20], format.getLevel());
            }
            out.printf(strings[13], format.getWidth());
        }
        out.print("");
        if (format.isBold()) {
            out.print(strings[34]);
        }
        if (format.isItalic()) {
            out.print(strings[17]);
        }
        out.printf(strings[23], LatexWriter.escape(content));
    }

}
