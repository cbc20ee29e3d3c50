/*
 * Builds a grid with one row per reported category: a name label, a check box for each fixed
 * weight level, and a numeric field, followed by a notes area. setLevel keeps each row's boxes and
 * field in agreement, and actionPerformed routes box clicks and field entries to it. getValues and
 * getNote read the results. The static blocks must run in their written order, because the level
 * labels are built from the decoded string table.
 */
package app.tree;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

/*
 * Component for setting individual weights according to
 * one of six levels corresponding to the check boxes.
 * The value can also be entered directly.
 */
public class LevelEditorPanel extends JPanel implements ActionListener {
    private static int[] levels;
    private static String[] levelLabels;
    /**
     * Unlicensed displays make the value fields and the notes area non-editable.
     */
    private final boolean readOnly = Display.isUnlicensed();

    private static final Border lineBorder = BorderFactory.createLineBorder(Color.BLACK, 1);

    private final JTextArea noteArea;
    private JCheckBox[][] checkBoxes;
    private JTextField[] valueFields;

    LevelEditorPanel(Workspace workspace, VariantWeights weights) {
        // Width of the value column is taken from a prototype field
        JTextField prototype = new JTextField(strings[9]);
        double[] col = new double[1 + levels.length + 1];
        // -2 is TableLayout's preferred-size value, so every column sizes to its content unless it
        // is overridden below.
        Arrays.fill(col, -2);
        col[col.length-2] = prototype.getPreferredSize().getWidth();
        List<CatalogKey> entries = NameRegistry.getEntries();
        // The grid starts with no rows; a preferred-height row is inserted for each reported
        // category and one for the notes.
        double[] row = new double[0];
        TableLayout grid = new TableLayout(col, row);
        grid.setHGap(5);
        grid.setVGap(2);
        setLayout(grid);
        int y = 0;
        // Rows are indexed by category.getIndex(), so the indexes must fall in 0 to size-1.
        checkBoxes = new JCheckBox[entries.size()][levelLabels.length];
        valueFields = new JTextField[entries.size()];
        // Every category gets components and a value, so getValues covers all of them, but only
        // reported categories are added to the panel; y counts the visible rows only.
        for (CatalogKey category : entries) {
            int i = category.getIndex();
            int value = weights.getWeight(category);
            for (int j = 0; j < levels.length; j++) {
                checkBoxes[i][j] = new JCheckBox(levelLabels[j]);
                checkBoxes[i][j].addActionListener(this);
            }
            valueFields[i] = new JTextField(4);
            Dimension dim = valueFields[i].getMinimumSize();
            valueFields[i].setPreferredSize(dim);
            valueFields[i].setMaximumSize(dim);
            valueFields[i].setHorizontalAlignment(JTextField.RIGHT);
            setLevel(i, value);
            valueFields[i].setEditable(!readOnly);
            valueFields[i].addActionListener(this);

            if (workspace.shouldReport(category)) {
                grid.insertRow(y, -2);
                // An empty table entry falls back to a TableLayoutConstraints object; otherwise
                // the entry is joined or formatted with the column and row.
                add(new JLabel(category.getDisplayName()), strings[4].isEmpty() ? new TableLayoutConstraints(0, y) : strings[4] + y);
                for (int j = 0; j < levels.length; j++)
                    add(checkBoxes[i][j], strings[1].isEmpty() ? new TableLayoutConstraints(1+j, y) : String.format(strings[1], 1+j, y));
                add(valueFields[i], strings[10].isEmpty() ? new TableLayoutConstraints(1+levels.length, y) : String.format(strings[10], 1+levels.length, y));
                y += 1;
            }
        }
        //
        // Text area for notes, added at bottom
        //
        noteArea = new JTextArea(5, 40);
        noteArea.setText(weights.getNote());
        noteArea.setBorder(lineBorder);
        noteArea.setEditable(!readOnly);
        noteArea.setLineWrap(true);
        noteArea.setWrapStyleWord(true);
        grid.insertRow(y, -2);
        add(new JLabel(TextUtil.lookup(strings[11])), strings[2].isEmpty() ? new TableLayoutConstraints(0, y) : strings[2] + y);
        // The notes area spans from column 1 to the value column in its row.
        add(new JScrollPane(noteArea), strings[7].isEmpty() ? new TableLayoutConstraints(1, y, 1+levels.length, y) : String.format(strings[7],
                                             y, 1+levels.length, y));
        setBorder(new EmptyBorder(2, 2, 2, 2));
    }

    /**
     * Translates the name, then returns the text before the first hyphen, trimmed, or the
     * uppercased first character if there is no hyphen. For example, "Medium - 50" gives "Medium",
     * "low" gives "L" and "" gives "".
     */
    private static String abbreviate(String name) {
        name = TextUtil.translate(name);
        int i = name.indexOf('-');
        if (i < 0) {
            return name.substring(0, Math.min(1, name.length())).toUpperCase();
        }
        else {
            return name.substring(0, i).trim();
        }
    }

    // Returns the value of each row
    int[] getValues() {
        // One entry per category, including ones that are not shown, so hidden rows report the
        // value set at construction.
        int[] values = new int[valueFields.length];
        for (int y = 0; y < values.length; y++)
            values[y] = parseCount(valueFields[y]);
        return values;
    }

    String getNote() {
        return noteArea.getText();
    }

    /**
     * Keeps only the leading digits of the trimmed text. "42%" gives 42 and "250" is clamped to
     * 100. Text with no leading digit ("", "abc", "-5") or too many digits makes parseInt throw,
     * which yields 100.
     */
    private int parseCount(JTextField field) {
        try {
            String s = field.getText().trim();
            String digits = "";
            for (char c : s.toCharArray()) {
                if (!Character.isDigit(c))
                    break;
                digits += c;
            }
            int value = Integer.parseInt(digits);
            value = Math.max(0, Math.min(value, 100));
            return value;
        }
        catch (Exception e) {
            return 100;
        }
    }

    /**
     * Ticks the box whose level equals the value and unticks the rest. A value that is not a
     * level, such as 42, leaves every box unticked. The field is then rewritten with the formatted
     * value, which normalizes what was typed.
     */
    private void setLevel(int y, int value) {
        for (int j = 0; j < levels.length; j++)
            checkBoxes[y][j].setSelected(levels[j] == value);
        valueFields[y].setText(String.format(strings[12], value));
    }

    // Action in the panel is either to select a check box
    // or editing a value and pressing return.
    @Override
    public void actionPerformed(ActionEvent event) {
        // The two checks are independent; a source matches at most one of them.
        if (event.getSource() instanceof JTextField) {
            onFieldEdited((JTextField) event.getSource());
        }
        if (event.getSource() instanceof JCheckBox) {
            onBoxToggled((JCheckBox) event.getSource());
        }
    }

    /**
     * Finds the row by identity and then reformats it, so "42abc" becomes the formatted 42.
     */
    private void onFieldEdited(JTextField field) {
        int value = parseCount(field);
        for (int y = 0; y < valueFields.length; y++) {
            if (valueFields[y] == field) {
                setLevel(y, value);
                break;
            }
        }
    }

    private void onBoxToggled(JCheckBox box) {
        for (int y = 0; y < checkBoxes.length; y++) {
            for (int j = 0; j < levels.length; j++) {
                if (checkBoxes[y][j] == box) {
                    // Unticking a box changes nothing else, so the row keeps its old value with no
                    // box ticked.
                    if (box.isSelected())
                        setLevel(y, levels[j]);
                    return;
                }
            }
        }
    }

    private static final String[] strings;

    // Decodes the packed string table, chunk by chunk
    static {
        // All 13 slots start as "", so any slot the loop does not fill stays empty.
        String[] decoded = new String[13];
        Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = 8;
        int offset = -1;
        int seed = 64;
        boolean lastPart = false;
        // Each chunk is XORed with seed ^ a mask cycling over seven positions and stored in the
        // next slot. The character after a chunk gives the next chunk's length. When the first
        // packed string is used up, the loop runs once more over a second string with a new seed
        // and chunk length, and lastPart ends it.
        while (packedLength > 0) {
            offset++;
            // The pre-increment skips the length character, and on the first pass it moves offset
            // from -1 to 0.
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 101;
                        break;
                    case 1:
                        mask = 78;
                        break;
                    case 2:
                        mask = 34;
                        break;
                    case 3:
                        mask = 119;
                        break;
                    case 4:
                        mask = 2;
                        break;
                    case 5:
                        mask = 49;
                        break;
                    default:
                        mask = 52;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (seed ^ mask));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            if (lastPart)
                break;
            packed = "";
            packedLength = packed.length();
            chunkLength = 7;
            offset = -1;
            seed = 125;
            lastPart = true;
        }
        strings = decoded;
    }

    static {
        // The six levels run from 0 to 100, and the 0 level's box has an empty label; the labels
        // call abbreviate on decoded strings, so this block has to follow the decoding block.
        levels = new int[]{0, 1, 10, 50, 90, 100};
        levelLabels = new String[]{"", abbreviate(strings[0]),
                                       abbreviate(strings[6]),
                                       abbreviate(strings[8]),
                                       abbreviate(strings[3]),
                                       abbreviate(strings[5])};
    }
}
