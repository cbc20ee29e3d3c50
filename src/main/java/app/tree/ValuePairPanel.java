/*
 * Edits two fractional values as percentage text fields in a two-row label and field table; both
 * values start at 0.1. Each getter parses its field again on every call. On a parse failure it
 * reports the error in a dialog and returns the last value that parsed, so a bad entry never
 * changes the stored number. The labels and error titles come from a four-entry string table built
 * when the class loads.
 */
package app.tree;

import java.awt.Color;
import java.awt.FlowLayout;
import java.util.Arrays;

import javax.swing.JPanel;
import javax.swing.JTextField;

public class ValuePairPanel extends JPanel {

    private double first = 0.1;
    private double second = 0.1;

    private JTextField firstField;
    private JTextField secondField;

    public ValuePairPanel(Workspace workspace) {
        super(new FlowLayout(FlowLayout.LEFT));
        TableLayoutBuilder builder = new TableLayoutBuilder(2, 2);
        builder.setColumnSize(3);
        setBackground(Color.WHITE);

        firstField = new JTextField(10);
        firstField.setHorizontalAlignment(JTextField.RIGHT);

        // Shows the default 0.1 through the same percent formatter whose parser the getters use.
        firstField.setText(HumanNumbers.formatPercent(first));
        // Entry 2 labels the first field and entry 3 the second; entries 1 and 0 are their
        // matching error titles.
        builder.addAlignedLabel(TextUtil.get(strings[2]), 4);
        builder.addComponent(firstField);
        builder.nextRow();

        secondField = new JTextField(10);
        secondField.setHorizontalAlignment(JTextField.RIGHT);

        secondField.setText(HumanNumbers.formatPercent(second));
        builder.addAlignedLabel(TextUtil.get(strings[3]), 4);
        builder.addComponent(secondField);
        builder.nextRow();

        JPanel p = builder.getPanel();
        p.setBackground(Color.WHITE);
        add(p);
    }

    public double getFirst() {
        try {
            // The field is updated only when parsing succeeds, since the assignment is skipped
            // when parsePercent throws.
            first = HumanNumbers.parsePercent(firstField.getText());
        } catch (Exception ex) {
            DialogReporter.reportError(this, TextUtil.get(strings[1]), ex);
        }
        return first;
    }

    public double getSecond() {
        try {
            second = HumanNumbers.parsePercent(secondField.getText());
        } catch (Exception ex) {
            DialogReporter.reportError(this, TextUtil.get(strings[0]), ex);
        }
        return second;
    }

    private static final String[] strings;

    // Decodes the obfuscated string table: two data blocks of length-prefixed chunks, each XOR-ed with its own key.
    static {
        String[] decoded = new String[4];
        // Pre-filling with empty strings keeps any entry the loop does not produce from being
        // null.
        Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = 10;
        int position = -1;
        int key = 110;
        boolean lastBlock = false;
        while (dataLength > 0) {
            // Position starts at -1 and is incremented here, so after the first chunk it steps
            // past the character that holds the next chunk's length.
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 126;
                        break;
                    case 1:
                        mask = 7;
                        break;
                    case 2:
                        mask = 8;
                        break;
                    case 3:
                        mask = 103;
                        break;
                    case 4:
                        mask = 55;
                        break;
                    case 5:
                        mask = 69;
                        break;
                    default:
                        mask = 11;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < dataLength) {
                // The character right after a chunk gives the length of the next chunk within the
                // same block.
                chunkLength = data.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // When a block is used up, the second block is loaded with its own first chunk length
            // of 6 and key 105, and lastBlock ends the loop after that block.
            data = "";
            dataLength = data.length();
            chunkLength = 6;
            position = -1;
            key = 105;
            lastBlock = true;
        }
        strings = decoded;
    }
}
