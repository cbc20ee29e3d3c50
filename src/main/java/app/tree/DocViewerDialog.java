/*
 * Shows a HelpIndex in a Swing frame: a tree of index keys on the left and, for each index
 * category, an HTML panel built from the keys' labels, details and current values. Values are
 * edited in a private Settings copy that the constructor fills from the caller's changes map.
 * saveChanges writes the non-empty values back into that map. show must run before any close path,
 * because it creates the frame and stores the Callback. The Callback receives 0 after saving and 1
 * after cancelling, or 1 at once when the index is empty. The static accessors let the listener
 * and button classes, which are handed this instance, reach its frame, panels, settings and HTML
 * builder.
 */
package app.tree;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.GraphicsConfiguration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

public class DocViewerDialog implements FrameOwner {

    private JFrame frame;
    private JSplitPane splitPane;
    private Map<String, JPanel> panels;
    private final HelpIndex index;
    /**
     * Set by show. It stays null until then, so the close paths check for null before notifying
     * it.
     */
    private Callback listener;
    private String title;
    /**
     * Working copy of the values. Edits land here, and the changes map is only touched by
     * saveChanges.
     */
    private final Settings settings = new Settings(null);
    /**
     * The caller's map. saveChanges clears it and refills it.
     */
    private final Map<String, String> changes;
    /**
     * The hyperlink listener and the EditButton are added only when this is false.
     */
    private final boolean editable;
    private final String description;
    /**
     * Filled in the static block below. It supplies the HTML fragments, format patterns and layout
     * names used throughout. Slots the loops do not write remain "".
     */
    private static final String[] strings;

    public static final Color lightGray;
    static {
        String[] x = new String[37];
        Arrays.fill(x, "");
        int i = 0;
        String s1 = "";
        int n1 = s1.length();
        int c1 = '\r';
        int key = 56;
        boolean secondBlock = false;

        for (int j = -1; n1 > 0; ) {
            j++;
            char[] data = s1.substring(j, j + c1).toCharArray();

            for (int i1 = 0; i1 < data.length; i1++) {
                switch (i1 % 7) {
                case 0:
                    data[i1] ^= key ^ '9';
                    break;

                case 1:
                    data[i1] ^= key ^ 'Y';
                    break;

                case 2:
                    data[i1] ^= key ^ '\006';
                    break;

                case 3:
                    data[i1] ^= key ^ ' ';
                    break;

                case 4:
                    data[i1] ^= key ^ '\004';
                    break;

                case 5:
                    data[i1] ^= key ^ '\025';
                    break;

                default:
                    data[i1] ^= key ^ '\001';
                    break;
                }
            }

            x[i++] = new String(data).intern();

            // every following chunk is preceded by its length
            if ((j += c1) < n1) {
                c1 = s1.charAt(j);
                continue;
            }

            if (secondBlock) {
                break;
            }

            // the remaining entries come from a second encoded block with its own key
            secondBlock = true;
            s1 = "";
            n1 = s1.length();
            c1 = ')';
            key = 125;
            j = -1;
        }

        strings = x;
        lightGray = new Color(221, 221, 221);
        highlight = new Color(153, 255, 102);
        lightBlue = new Color(240, 240, 255);
    }

    public static final Color highlight;

    /**
     * Loads the index before anything else, so a LoadException leaves no partly built dialog.
     */
    public DocViewerDialog(Workspace w, String title, String indexFileName, Map<String, String> changes)
            throws LoadException {
        this.index = HelpIndex.load(indexFileName);
        this.changes = changes;
        this.description = title;
        this.editable = !Workspace.isActive(w);
        loadSettings(changes);
    }

    public DocViewerDialog(ModuleNode m, String title, String doc, Map<String, String> changes) throws LoadException {
        this.index = HelpIndex.load(doc);
        this.description = title;
        this.changes = changes;
        this.editable = !m.canEdit();
        loadSettings(changes);
    }

    private void loadSettings(Map<String, String> changes) {
        int[] flags = AccessManager.getFlags();

        for (String key : changes.keySet()) {
            this.settings.put(key, changes.get(key));

            if (flags != null) {
                break;
            }
        }
    }

    /**
     * A null or empty value counts as false. A value whose lowercase form starts with strings[19]
     * counts as true. Anything else goes through Boolean.parseBoolean, which accepts only "true"
     * in any case.
     */
    public static boolean parseFlag(Map<String, String> changes, String key) {
        String value = changes.get(key);

        if ((value != null) && (!value.isEmpty())) {
            if (value.toLowerCase().startsWith(strings[19])) {
                return true;
            }

            return Boolean.parseBoolean(value);
        }

        return false;
    }

    /**
     * The root shows the index title. Folder icons are removed, and clicks are handled by
     * TreeClickHandler, which receives both this dialog and the tree.
     */
    private JComponent buildTree() {
        int[] flags = AccessManager.getFlags();
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(this.index.getTitle());

        for (String key : this.index.getTopLevel()) {
            root.add(buildNode(key));

            if (flags != null) {
                break;
            }
        }

        JTree tree = new JTree(root);
        DefaultTreeCellRenderer renderer = (DefaultTreeCellRenderer) tree.getCellRenderer();
        renderer.setClosedIcon(null);
        renderer.setOpenIcon(null);

        tree.addMouseListener(new TreeClickHandler(this, tree));

        return tree;
    }

    /**
     * Recurses through the index. A child becomes a tree node only if it has children of its own,
     * so leaf keys appear only in the HTML panels.
     */
    private DefaultMutableTreeNode buildNode(String key) {
        int[] flags = AccessManager.getFlags();
        NodeData data = new NodeData(key, this.index.getLabel(key), null);
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(data);

        for (String child : this.index.getChildren(key)) {
            if (this.index.countChildren(child) > 0) {
                node.add(buildNode(child));
            }

            if (flags != null) {
                break;
            }
        }

        return node;
    }

    /**
     * Builds one category panel: the read-only description area is placed by strings[27], and the
     * scrolled HTML pane by strings[36].
     */
    private JPanel buildPanel(String key) {
        JPanel panel = new JPanel(new BorderLayout());
        JTextArea textArea = new JTextArea(this.description);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        textArea.setEditable(false);
        textArea.setBackground(AccessManager.lightGreen);
        panel.add(textArea, TextUtil.place(strings[27]));

        // strings[25] is passed as the content type of the editor pane, and buildHtml(key)
        // supplies the body.
        JEditorPane pane = new JEditorPane(strings[25], buildHtml(key));
        pane.setEditable(false);
        panel.add(new JScrollPane(pane), TextUtil.place(strings[36]));

        // Moves the caret to the start so the scroll pane opens at the top of the page rather than
        // the end of the inserted text.
        pane.setCaretPosition(0);

        if (!this.editable) {
            pane.addHyperlinkListener(new LinkListener(this, pane, key));
        }

        return panel;
    }

    /**
     * Assembles the page from fixed fragments and format patterns. The heading size is twice the
     * stored font size, so a stored 12 gives 24. The key's description is added when present,
     * followed by one entry per child key.
     */
    private String buildHtml(String key) {
        int[] flags = AccessManager.getFlags();
        int fontSize = PreferenceStore.getStoredIntSetting();
        String fontName = PreferenceStore.getStoredStringSetting();
        StringBuilder body = new StringBuilder();
        body.append(strings[29]);
        body.append(strings[32]);
        body.append(String.format(strings[7], this.index.getTitle()));
        body.append(strings[17]);
        body.append(String.format(strings[26], fontSize, fontName));
        body.append(String.format(strings[33], fontSize * 2));
        body.append(strings[18]);
        body.append(strings[1]);
        body.append(strings[35]);
        body.append(strings[20]);
        body.append(strings[8]);
        body.append(strings[9]);
        body.append(strings[28]);

        String info = this.index.getDescription(key);

        if (info != null) {
            body.append(strings[10]).append(info).append(strings[15]);
        }

        for (String child : this.index.getChildren(key)) {
            boolean hasLink = this.index.hasLink(child);
            String detail = this.index.getDetail(child);
            appendEntry(body, child, hasLink, detail);

            if (flags != null) {
                break;
            }
        }

        body.append(strings[4]);
        body.append(strings[12]);

        return body.toString();
    }

    /**
     * Chooses how each child is rendered. A link with no detail uses appendLink, and a link with a
     * detail uses appendSubHeading. No link and no detail gives a plain heading, and otherwise
     * appendDetails runs.
     */
    private void appendEntry(StringBuilder body, String id, boolean hasLink, String detail) {
        int[] flags = AccessManager.getFlags();

        if (hasLink) {
            if (detail == null) {
                appendLink(body, id);

                if (flags == null) {
                    return;
                }
            }

            appendSubHeading(body, id);

            if (flags == null) {
                return;
            }
        }

        if (detail == null) {
            appendHeading(body, id);

            if (flags == null) {
                return;
            }
        }

        appendDetails(body, id);
    }

    private void appendHeading(StringBuilder body, String id) {
        String name = this.index.getLabel(id);

        body.append(strings[23]).append(name).append(strings[21]);
    }

    /**
     * The label prefix is strings[24] for ids already modified in settings and strings[22]
     * otherwise. The link target is strings[16] followed by the id.
     */
    private void appendLink(StringBuilder body, String id) {
        int[] flags = AccessManager.getFlags();
        String name = this.index.getLabel(id);
        StringBuilder label = new StringBuilder();

        if (this.settings.isModified(id)) {
            label.append(strings[24]);

            if (flags != null) {
                label.append(strings[22]);
            }
        } else {
            label.append(strings[22]);
        }

        label.append(name);

        String ref = formatPair(strings[16] + id, label.toString());
        body.append(strings[0]).append(ref).append(strings[14]);
    }

    /**
     * Writes a heading for the id, then its value. While settings holds no non-empty value, the
     * index detail is shown through formatItem. Otherwise the stored value is shown through
     * formatPair.
     */
    private void appendDetails(StringBuilder body, String id) {
        String name = this.index.getLabel(id);
        int[] flags = AccessManager.getFlags();
        String detail = this.index.getDetail(id);
        String pair = formatPair(id, name);

        body.append(strings[23]).append(pair).append(strings[21]);

        String inner = this.settings.get(id);
        boolean showDefault = (inner == null) || (inner.isEmpty());

        if (showDefault) {
            String item = formatItem(id, detail);
            body.append(strings[13]).append(item).append(strings[34]);

            if (flags == null) {
                return;
            }
        }

        String item = formatPair(id, inner);
        body.append(strings[13]).append(item).append(strings[34]);
    }

    /**
     * Works like appendLink combined with appendDetails. The heading is a link built from
     * strings[31] plus the id, with prefix strings[6] when modified and strings[30] otherwise, and
     * the value below follows the same default-or-stored rule.
     */
    private void appendSubHeading(StringBuilder body, String id) {
        String name = this.index.getLabel(id);
        int[] flags = AccessManager.getFlags();
        StringBuilder label = new StringBuilder();

        if (this.settings.isModified(id)) {
            label.append(strings[6]);

            if (flags != null) {
                label.append(strings[30]);
            }
        } else {
            label.append(strings[30]);
        }

        label.append(name);

        String name2 = strings[31];
        String pair = formatPair(name2 + id, label.toString());
        body.append(strings[23]).append(pair).append(strings[21]);

        String detail = this.index.getDetail(id);
        String inner = this.settings.get(id);
        boolean showDefault = (inner == null) || (inner.isEmpty());

        if (showDefault) {
            String item = formatItem(id, detail);
            body.append(strings[13]).append(item).append(strings[34]);

            if (flags == null) {
                return;
            }
        }

        String item = formatPair(id, inner);
        body.append(strings[13]).append(item).append(strings[34]);
    }

    private String formatPair(String key, String value) {
        return String.format(strings[11], key, value);
    }

    private String formatItem(String key, String value) {
        return String.format(strings[2], key, value);
    }

    /**
     * A null or empty map counts as all empty. The first value that is non-null and non-empty
     * returns false.
     */
    public static boolean allValuesEmpty(Map<String, String> changes) {
        int[] flags = AccessManager.getFlags();

        if ((changes == null) || (changes.isEmpty())) {
            return true;
        }

        for (String value : changes.values()) {
            if ((value == null) || (value.length() <= 0)) {
                if (flags != null) {
                    break;
                }

                continue;
            }

            return false;
        }

        return true;
    }

    private boolean canClose() {
        return false;
    }

    /**
     * Saves before notifying with 0, so the callback already sees the updated map when it runs.
     */
    private void saveAndClose() {
        saveChanges();

        if (this.listener != null) {
            this.listener.onResult(0);
        }

        this.frame.dispose();
    }

    /**
     * Save the changes back to the source map.
     */
    public void saveChanges() {
        int[] flags = AccessManager.getFlags();
        this.changes.clear();

        for (String id : this.settings.keys()) {
            String value = this.settings.get(id);

            if ((value != null) && (value.length() > 0)) {
                this.changes.put(id, value);
            }

            if (flags != null) {
                break;
            }
        }
    }

    /**
     * Leaves the changes map as it was and reports 1 to the callback.
     */
    private void cancel() {
        if (this.listener != null) {
            this.listener.onResult(1);
        }

        this.frame.dispose();
    }

    public void show(String upperTitle, Callback listener, GraphicsConfiguration configuration) {
        int[] flags = AccessManager.getFlags();

        // With no index content, no frame is built and the callback is told 1 right away.
        if ((this.index == null) || (this.index.isEmpty())) {
            if (listener != null) {
                listener.onResult(1);
            }

            return;
        }

        this.listener = listener;
        this.title = DialogReporter.formatDetail(upperTitle, this.index.getTitle());
        this.frame = TextUtil.createFrame(this.title, configuration);
        // A default close operation of 0 stops Swing from closing the frame on its own. Closing is
        // left to FrameCloseListener.
        this.frame.setDefaultCloseOperation(0);
        this.frame.addWindowListener(new FrameCloseListener(this, null));

        Container contentPane = this.frame.getContentPane();
        // One panel is built per category, in advance of any selection.
        this.panels = new HashMap<>();

        for (String key : this.index.getCategories()) {
            this.panels.put(key, buildPanel(key));

            if (flags != null) {
                break;
            }
        }

        // Orientation 1 is a horizontal split: the tree sits on the left and an empty placeholder
        // panel on the right.
        this.splitPane = new JSplitPane(1, new JScrollPane(buildTree()), new JPanel());

        contentPane.add(this.splitPane);

        JToolBar toolbar = new JToolBar();
        toolbar.setFloatable(false);
        toolbar.add(Box.createHorizontalGlue());
        toolbar.add(new ReloadButton(this));
        toolbar.add(ButtonFactory.create(strings[5]));

        if (!this.editable) {
            toolbar.add(new EditButton(this));
        }

        contentPane.add(toolbar, TextUtil.place(strings[3]));
        Flags.registerWindow(this.frame);
        Flags.trackWindow(this.frame);
        this.frame.setVisible(true);
        // A proportional divider location only takes effect once the split pane has a size, so
        // this call must follow setVisible.
        this.splitPane.setDividerLocation(0.33);
    }

    static JSplitPane getSplitPane(DocViewerDialog self) {
        return self.splitPane;
    }

    static Map getPanels(DocViewerDialog self) {
        return self.panels;
    }

    static void closeFromListener(DocViewerDialog self) {
        self.saveAndClose();
    }

    static boolean checkCanClose(DocViewerDialog self) {
        return self.canClose();
    }

    static JFrame getFrame(DocViewerDialog self) {
        return self.frame;
    }

    static String getTitle(DocViewerDialog self) {
        return self.title;
    }

    static void cancelFromListener(DocViewerDialog self) {
        self.cancel();
    }

    static HelpIndex getIndex(DocViewerDialog self) {
        return self.index;
    }

    static Settings getSettings(DocViewerDialog self) {
        return self.settings;
    }

    static String buildHtmlFor(DocViewerDialog self, String id) {
        return self.buildHtml(id);
    }

    static String getDescription(DocViewerDialog self) {
        return self.description;
    }

    static boolean isEditable(DocViewerDialog self) {
        return self.editable;
    }

    static Color getLightBlue() {
        return lightBlue;
    }

    private static final Color lightBlue;

    @Override
    public String closePrompt() {
        return this.title;
    }

    @Override
    public JFrame closingFrame() {
        return this.frame;
    }

    @Override
    public void keepAndClose() {
        saveAndClose();
    }

    @Override
    public void dropAndClose() {
        cancel();
    }
}
