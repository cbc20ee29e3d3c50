/*
 * Shows a workspace's tree in a window whose toolbar accepts or rejects the edits made in the
 * TreePanel. The constructor pushes the frame onto WindowStack. accept() commits the panel and
 * reject() reverts it; each then notifies the optional listener with YES_OPTION or NO_OPTION and
 * pops the frame. Static accessors expose these steps, the frame and the title key to helper
 * classes.
 */
package app.tree;

import java.awt.Container;
import java.awt.GraphicsConfiguration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.WindowConstants;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A dialog that edits a workspace through a tree panel.
 */
public class TreeEditorDialog {

    private final JFrame frame;
    private final Workspace settings;
    private final Callback listener;
    private final Set<ThreatEntry> addedItems = new HashSet<>();
    private final Set<ThreatEntry> removedItems = new HashSet<>();
    private final Map<DefaultMutableTreeNode, List<ThreatEntry>> nodeItems = new HashMap<>();
    private final String titleKey;
    private final TreePanel treePanel;

    /**
     * Opens the tree editor dialog for the given workspace.
     *
     * @param settings     the workspace to edit
     * @param listener     the close listener
     * @param titleKey     the title string resource key
     * @param configuration the graphics configuration
     */
    public TreeEditorDialog(Workspace settings,
                            Callback listener,
                            String titleKey, GraphicsConfiguration configuration) {
        this.settings = settings;
        this.listener = listener;

        this.titleKey = titleKey;
        frame = TextUtil.createFrame(this.titleKey, configuration);
        // The frame's close button does nothing by itself; reacting to it is left to the
        // OptionDialogCloseListener added next.
        frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new OptionDialogCloseListener(this, null));

        Container contentPane = frame.getContentPane();

        treePanel = new TreePanel(settings);
        JScrollPane treeScroll = new JScrollPane(treePanel.getComponent());
        contentPane.add(treeScroll, TextUtil.place(STRINGS[0]));

        JToolBar toolbar = new JToolBar();
        toolbar.setFloatable(false);

        toolbar.add(Box.createHorizontalGlue());
        // After the glue pushes the buttons right, a fixed 20-pixel gap comes before the accept
        // button.
        toolbar.add(Box.createHorizontalStrut(0x14));
        toolbar.add(new AcceptAction(this));
        toolbar.add(ButtonFactory.create(STRINGS[1]));
        toolbar.add(new RejectAction(this));
        contentPane.add(toolbar, TextUtil.place(STRINGS[2]));

        // The frame is sized by Flags.sizeFor() with the argument 50 rather than packed.
        frame.setSize(Flags.sizeFor(frame, 50));
        WindowStack.push(settings, frame);
    }

    /**
     * Accept the current tree changes and close the dialog.
     */
    private void accept() {
        // commit() runs before the listener, so the listener sees the committed tree. The frame is
        // popped only after the listener returns, the reverse of the order in
        // SettingsDialog.close().
        treePanel.commit();
        if (listener != null)
            listener.onResult(JOptionPane.YES_OPTION);

        WindowStack.pop(settings);
    }

    /**
     * Reject all tree changes and close the dialog.
     */
    private void reject() {
        // revert() likewise runs before the listener is told NO_OPTION, and the pop again comes
        // last.
        treePanel.revert();

        if (listener != null)
            listener.onResult(JOptionPane.NO_OPTION);
        WindowStack.pop(settings);
    }

    /**
     * Return whether the tree has been modified.
     *
     * @return true if the tree was modified
     */
    private boolean isTreeModified() {
        return treePanel.isModified();
    }

    // --- Accessor methods for the dialog's helper classes ---

    static void triggerAccept(TreeEditorDialog dialog) {
        dialog.accept();
    }

    static boolean isModified(TreeEditorDialog dialog) {
        return dialog.isTreeModified();
    }

    static JFrame getFrame(TreeEditorDialog dialog) {
        return dialog.frame;
    }

    static String getTitleKey(TreeEditorDialog dialog) {
        return dialog.titleKey;
    }

    static void triggerReject(TreeEditorDialog dialog) {
        dialog.reject();
    }

    /**
     * Three slots, filled once by the static block below.
     */
    private static final String[] STRINGS;

    // Decodes the string table.
    static {
        // Uses the same segment scheme as SettingsDialog but with a single source: the first
        // length is 6, key 87 applies to every char, and decoding stops when the source ends.
        String[] d = new String[3];
        Arrays.fill(d, "");
        int k = 0;
        String s = "";
        int n = s.length();
        char c = 6;
        int j = -1;
        outer:
        for (; n > 0;) {
            j++;
            String segment = s.substring(j, j + c);
            char[] chars = segment.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key = 87;
                int mask;
                switch (i % 7) {
                    case 0: mask = 36; break;
                    case 1: mask = 109; break;
                    case 2: mask = 33; break;
                    case 3: mask = 50; break;
                    case 4: mask = 38; break;
                    case 5: mask = 91; break;
                    default: mask = 49; break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            d[k++] = new String(chars).intern();
            j += c;
            if (j < n) {
                c = s.charAt(j);
                continue;
            }
            break outer;
        }
        STRINGS = d;
    }

}
