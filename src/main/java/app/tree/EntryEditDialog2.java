package app.tree;

import java.awt.Color;
import java.awt.Container;
import java.awt.GraphicsConfiguration;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.border.TitledBorder;

public class EntryEditDialog2 {

    private final Callback resultListener;
    private final Workspace context;
    private final JDialog dialog;
    private final Bookmark entry;
    private final JTextField nameField;
    private final JTextField sourceField;
    private final JTextArea notesArea;
    private final Set<Tag> selectedCategories;
    private final boolean readOnly;
    private JTextField tagsField;
    private final String title;
    private static final String[] TEXTS;

    private boolean modified = false;

    // Decodes the UI texts, two blocks with the same key
    static {
        String[] texts = new String[10];
        Arrays.fill(texts, "");
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\r';
        int offset = -1;
        int key = 57;
        boolean lastBlock = false;
        while (dataLength > 0) {
            offset++;
            char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 49;
                        break;
                    case 1:
                        mask = 58;
                        break;
                    case 2:
                        mask = 91;
                        break;
                    case 3:
                        mask = 111;
                        break;
                    case 4:
                        mask = 108;
                        break;
                    case 5:
                        mask = 38;
                        break;
                    default:
                        mask = 125;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            texts[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset < dataLength) {
                chunkLength = data.charAt(offset);
                continue;
            }
            if (lastBlock) {
                break;
            }
            lastBlock = true;
            data = "";
            dataLength = "".length();
            chunkLength = '\u0005';
            offset = -1;
            key = 57;
        }
        TEXTS = texts;
    }

    public EntryEditDialog2(Workspace context, Bookmark entry, Callback resultListener,
            Window owner, String title, GraphicsConfiguration gc) {
        boolean flag = Flags.isFlagSet();
        this.context = context;
        this.resultListener = resultListener;
        this.readOnly = !entry.isEditable();
        this.entry = entry;

        String sheetTitle = entry.getTitle();

        this.title = DialogReporter.formatDetail(title, TextUtil.get(TEXTS[8]));
        this.dialog = new JDialog(owner, this.title);
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowCloseListener(this, null));

        Container pane = dialog.getContentPane();

        JPanel masterPane = new JPanel(new GridLayoutHelper(2, 2));
        JScrollPane sp = new JScrollPane(masterPane);
        pane.add(sp, TextUtil.place(TEXTS[6]));

        var listener = new DocumentChangeListener(this, null);

        //Title
        nameField = new JTextField(sheetTitle, 20);
        nameField.setEditable(!readOnly);
        nameField.getDocument().addDocumentListener(listener);
        masterPane.add(labeled(TEXTS[5], nameField));

        // Subtitle
        sourceField = new JTextField(entry.getSubtitle(), 30);
        sourceField.setEditable(!readOnly);
        sourceField.getDocument().addDocumentListener(listener);
        masterPane.add(labeled(TEXTS[9], sourceField));

        // Tags
        selectedCategories = new HashSet<>(entry.getTags().getItems());
        this.tagsField = new JTextField(Attribute.describe(context, selectedCategories), 30);
        tagsField.setEditable(false);
        if (!readOnly) {
            tagsField.setBackground(Color.WHITE);
        }
        tagsField.addMouseListener(new TagsPickerListener(this, context));

        if (Display.isStandard()) {
            masterPane.add(labeled(TEXTS[4], tagsField));
        }

        // Note
        notesArea = new JTextArea(entry.getNote(), 5, 70);
        notesArea.setLineWrap(true);
        notesArea.setWrapStyleWord(true);
        notesArea.setEditable(!readOnly);
        notesArea.setDragEnabled(!readOnly);
        notesArea.addMouseListener(new TextPopupListener(notesArea, readOnly));
        notesArea.getDocument().addDocumentListener(listener);
        JScrollPane scrollPane = new JScrollPane(notesArea);
        masterPane.add(labeled(TEXTS[7], scrollPane));

        // Toolbar
        JToolBar footer = new JToolBar();
        footer.setFloatable(false);
        footer.add(Box.createHorizontalGlue());
        footer.add(new SaveAction(this));
        footer.add(ButtonFactory.create(TEXTS[2]));
        if (!readOnly) {
            footer.add(new DeleteAction(this));
        }
        pane.add(footer, TextUtil.place(TEXTS[1]));
        dialog.pack();
        Flags.place(dialog);

        dialog.setVisible(true);
        if (TextUtil.current() != null) {
            Flags.setFlag(!flag);
        }
    }

    private JComponent labeled(String title, JComponent component) {
        var labelPanel = new JPanel();
        labelPanel.add(component);
        labelPanel.setBorder(new TitledBorder(localize(title)));
        labelPanel.setMaximumSize(labelPanel.getPreferredSize());
        labelPanel.setAlignmentX(JPanel.LEFT_ALIGNMENT);
        return labelPanel;
    }

    private void save() {
        if (readOnly) {
            dialog.dispose();
            if (resultListener != null) {
                resultListener.onResult(JOptionPane.OK_OPTION);
            }
            return;
        }
        String name = nameField.getText().trim();
        if (name.length() == 0) {
            DialogReporter.reportFault(title, context, localize(TEXTS[0]));
            return;
        }
        Bookmark existing = context.getPages().findGroup(name);
        if (existing != null && existing != entry) {
            DialogReporter.reportFault(title, context,
                    TextUtil.format(TEXTS[3], name));
            return;
        }
        entry.setTitle(name);
        entry.setSubtitle(sourceField.getText().trim());
        entry.setNote(notesArea.getText().trim());
        entry.setTags(selectedCategories);

        context.markDirty();
        dialog.dispose();
        if (resultListener != null) {
            resultListener.onResult(JOptionPane.OK_OPTION);
        }
    }

    private void cancel() {
        dialog.dispose();
        if (resultListener != null) {
            resultListener.onResult(JOptionPane.NO_OPTION);
        }
    }

    private String localize(String key) {
        return TextUtil.get(key);
    }

    private boolean hasChanges() {
        if (readOnly) {
            return false;
        }
        if (modified) {
            return true;
        }
        if (!selectedCategories.equals(entry.getTags().getItems())) {
            return true;
        }
        return false;
    }

    private void markModified() {
        this.modified = true;
    }

    static JTextField getNameField(EntryEditDialog2 dialog) {
        return dialog.nameField;
    }

    static Set getCategories(EntryEditDialog2 dialog) {
        return dialog.selectedCategories;
    }

    static boolean isReadOnly(EntryEditDialog2 dialog) {
        return dialog.readOnly;
    }

    static JTextField getTagsField(EntryEditDialog2 dialog) {
        return dialog.tagsField;
    }

    static void invokeSave(EntryEditDialog2 dialog) {
        dialog.save();
    }

    static boolean checkChanges(EntryEditDialog2 dialog) {
        return dialog.hasChanges();
    }

    static JDialog getDialog(EntryEditDialog2 dialog) {
        return dialog.dialog;
    }

    static void invokeCancel(EntryEditDialog2 dialog) {
        dialog.cancel();
    }

    static String getTitle(EntryEditDialog2 dialog) {
        return dialog.title;
    }

    static void invokeMarkModified(EntryEditDialog2 dialog) {
        dialog.markModified();
    }

    /** Keeps the folder as edited, once its title is set and no other folder has it. */
    static class SaveAction extends AbstractAction {
        private final EntryEditDialog2 owner;

        SaveAction(EntryEditDialog2 owner) {
            this.owner = owner;
            TextUtil.setActionName(this, "Save");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            invokeSave(owner);
        }
    }

    /** Drops the edits: the folder stays as it was. */
    static class DeleteAction extends AbstractAction {
        private final EntryEditDialog2 owner;

        DeleteAction(EntryEditDialog2 owner) {
            this.owner = owner;
            TextUtil.setActionName(this, "Cancel");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            invokeCancel(owner);
        }
    }
}
