/*
 * Form panel for editing an adjustment, an optional type, an amount and a note, with a tree of
 * choices. Both constructors set readOnly and showField and then call buildForm, which adds
 * labelled rows to a LayoutSpecs editor and places the editor and choice tree with message-based
 * constraints. The type rows appear only through the Descriptor constructor, and the amount row
 * only when the workspace is locked. The getters read the current field text on demand, report
 * parse failures in dialogs and fall back to Adjustment.NONE or the initial amount.
 */
package app.tree;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GraphicsConfiguration;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.Border;

public class ValueEditorPanel extends JPanel {
    /**
     * Controls editability of every field; the Descriptor constructor stores the negation of
     * isReadOnly, the ModuleNode constructor the negation of canEdit.
     */
    private final boolean readOnly;
    private static final Border border;
    private ItemTree choiceList;
    private JTextField valueField;
    /**
     * Stays null unless the type row is built; getType then returns CellValue.ANY.
     */
    private TypeChooser typeChooser;
    /**
     * Initial amount, returned by getAmount when there is no amount field or its text fails to
     * parse.
     */
    private double amount;
    private JTextField amountField;
    private JTextArea noteArea;
    /**
     * True only for the Descriptor constructor; it enables the value label and type chooser rows,
     * which use the non-null CellValue only that constructor supplies.
     */
    private boolean showField;
    
    private static final String[] messages;
    
    public ValueEditorPanel(Workspace project, Descriptor target) {
        super(new BorderLayout());
        readOnly = !target.isReadOnly();
        showField = true;
        buildForm(project, target.getValue(), target.getAmount(), 
            target.getAdjustment(), target.getNote(), target.getChoices());
        
    }
    
    public ValueEditorPanel(ModuleNode module, double newAmount, 
    Adjustment newAdjustment, String newNote, Set<Choice> choices) {
        super(new BorderLayout());
        readOnly = !module.canEdit();
        showField = false;
        buildForm(module.project, null, newAmount, newAdjustment, newNote,
            choices);
    }
    
    private void buildForm(Workspace project, CellValue newValue, 
    double newAmount, Adjustment newAdjustment, String newNote, Set<Choice> choices) {
        int mode = MainWindow.getMode();
        
        amount = newAmount;
        LayoutSpecs editor = new LayoutSpecs();
        
        valueField = new JTextField();
        // A null adjustment leaves the field blank, which getValue reads back as Adjustment.NONE.
        if (newAdjustment != null) {
            valueField.setText(newAdjustment.toString());
        }
        valueField.setEditable(!readOnly);
        editor.addRow(TextUtil.lookup(messages[2]), valueField);
        
        if (showField) {
            // The read-only label formats newValue through the workspace, so this branch relies on
            // the value passed by the Descriptor constructor.
            if (readOnly) {
                JLabel label = new JLabel();
                label.setText(newValue.format(project));
                editor.addRow(TextUtil.lookup(messages[4]), label);
            }
            // The type chooser row is built when the form is editable, or for any nonzero mode
            // even when read-only.
            if (!readOnly || mode != 0) {
                JPanel listPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                typeChooser = new TypeChooser(project, true, false);
                typeChooser.setValue(newValue);
                listPanel.add(typeChooser);
                editor.addRow(TextUtil.lookup(messages[9]), listPanel);
            }
        }
        
        if (project.isLocked()) {
            amountField = new JTextField();
            // Zero or negative amounts leave the field blank, and getAmount maps blank text to 0.
            if (amount > 0.0d) {
                amountField.setText(HumanNumbers.format(amount, false));
            }
            amountField.setEditable(!readOnly);
            editor.addRow(TextUtil.lookup(messages[0]), amountField);
        }
        
        noteArea = new JTextArea();
        noteArea.setText(newNote);
        noteArea.setBorder(border);
        noteArea.setEditable(!readOnly);
        noteArea.setLineWrap(true);
        noteArea.setRows(2);
        noteArea.setWrapStyleWord(true);
        noteArea.addMouseListener(new TextPopupListener(noteArea, readOnly));
        editor.addRow(TextUtil.lookup(messages[7]), noteArea);
        
        add(editor, TextUtil.place(messages[5]));
        
        choiceList = new ItemTree(readOnly);
        // Choices are added in set iteration order; with a nonzero mode only the first one is
        // added.
        for (Choice choice : choices) {
            choiceList.addChoice(choice);
            if (mode != 0) break;
        }
        
        add(new JScrollPane(choiceList), TextUtil.place(messages[6]));
    }
    
    public void setChoices(Set<Choice> newChoices) {
        choiceList.setChoices(newChoices);
    }
    
    /**
     * Blank text means no adjustment; any exception from parsing is shown in an error dialog
     * titled from messages[10] and also yields Adjustment.NONE.
     */
    public Adjustment getValue() {
        try {
            String s = valueField.getText().trim();
            if (s.length() == 0) {
                return Adjustment.NONE;
            }
            return Adjustment.parse(s);
        }
        catch (Exception ex) {
            DialogReporter.reportError(getGraphicsConfiguration(),
                TextUtil.lookup(messages[10]), ex);
            return Adjustment.NONE;
        }
    }
    
    public CellValue getType() {
        if (typeChooser == null) return CellValue.ANY;
        return typeChooser.getValue();
    }
    
    /**
     * Without an amount field the initial amount is returned, and blank text gives 0. A parse
     * error shows a fault dialog naming the text; a negative value is thrown and caught as an
     * error dialog; both cases return the initial amount. Example: initial 5 and text "-2" reports
     * an error and returns 5, while text "3" returns 3.
     */
    public double getAmount() {
        double value = amount;
        if (amountField == null) return value;
        String text = amountField.getText().trim();
        if (text.length() == 0) return 0.0d;
        try {
            double parsed = HumanNumbers.parseDouble(text);
            if (parsed < 0.0d) {
                throw new IllegalArgumentException(parsed + messages[8]);
            }
            value = parsed;
        }
        catch (ParseException ex) {
            GraphicsConfiguration gc = getGraphicsConfiguration();
            String a = TextUtil.lookup(messages[3]);
            String b = TextUtil.format(messages[1], text);
            DialogReporter.reportFault(gc, a, b);
        }
        catch (Exception ex) {
            DialogReporter.reportError(getGraphicsConfiguration(),
                TextUtil.lookup(messages[0]), ex);
        }
        return value;
    }
    
    public String getNote() {
        return noteArea.getText();
    }
    
    // Decodes a pool of length-prefixed entries into target starting at index;
    // returns the next free index.
    private static int decodePool(String[] target, int index, String pool,
    int firstLength, int key) {
        int length = firstLength;
        int position = 0;
        // Same entry layout as in TablePanel: each char is XORed with key combined with a mask
        // chosen by position modulo 7, and the char after each entry gives the next entry's
        // length.
        while (pool.length() > 0) {
            char[] chars = pool.substring(position, position + length).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 91;
                        break;
                    case 1:
                        mask = 64;
                        break;
                    case 2:
                        mask = 78;
                        break;
                    case 3:
                        mask = 114;
                        break;
                    case 4:
                        mask = 81;
                        break;
                    case 5:
                        mask = 89;
                        break;
                    default:
                        mask = 113;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (key ^ mask));
            }
            target[index++] = new String(chars).intern();
            position += length;
            if (position >= pool.length()) {
                return index;
            }
            length = pool.charAt(position);
            position++;
        }
        return index;
    }
    
    static {
        // Eleven slots, indexes 0 to 10, matching the indexes used by buildForm and the getters;
        // each starts as an empty string so unfilled ones are non-null.
        String[] decoded = new String[11];
        Arrays.fill(decoded, "");
        int count = decodePool(decoded, 0, "", 4, 93);
        decodePool(decoded, count, "", 8, 81);
        messages = decoded;
        // One shared one-pixel black line border for every note area this class creates.
        border = BorderFactory.createLineBorder(Color.BLACK, 1);
    }
}
