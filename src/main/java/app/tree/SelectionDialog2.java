/*
 * Shows a modal OK/Cancel dialog holding a HierarchyTreePanel inside a FilterScrollPane, starting
 * at a given NodeGroup. The constructor blocks until the user closes it. Only OK copies the
 * panel's choice into selection and sets confirmed, so callers construct the dialog and then read
 * isConfirmed and getSelection.
 */
package app.tree;

import java.awt.GraphicsConfiguration;
import java.util.Collection;

import javax.swing.JOptionPane;

public class SelectionDialog2
{
    private final Workspace workspace;
    private boolean confirmed = false;
    private NodeGroup selection;
    /**
     * Computed once at class load by decode, then localized each time a dialog is built.
     */
    private static final String title = decode("");
    
    public SelectionDialog2(Workspace w, NodeGroup start, GraphicsConfiguration gc)
    {
        this(w, null, start, gc);
    }
    
    public SelectionDialog2(Workspace w, Collection<NodeGroup> specialBases, NodeGroup start, GraphicsConfiguration gc)
    {   
        this.workspace = w;
        this.selection = start;
        HierarchyTreePanel panel = new HierarchyTreePanel(w, specialBases, start);
        FilterScrollPane scrollPane = new FilterScrollPane(this, panel, panel);
        String str = TextUtil.localize(title);
        // Message type -1 is JOptionPane.PLAIN_MESSAGE, so no icon is shown. The parent frame is
        // derived from the given graphics configuration.
        int val = JOptionPane.showConfirmDialog(TextUtil.frameFor(gc), scrollPane, str, JOptionPane.OK_CANCEL_OPTION, -1);
        if (val == JOptionPane.OK_OPTION) 
        {
            selection = panel.getSelected();
            confirmed = true; 
        }
    }
    
    public NodeGroup getSelection() 
    {
        // Falls back to the workspace documents root when no group is set, for example when start
        // was null and the dialog was cancelled.
        if (selection == null) { return workspace.getDocuments().getRoot(); };
        return selection;
    }
    
    public boolean isConfirmed() { return confirmed; }

    // reverses the XOR obfuscation of a string constant
    private static String decode(String value)
    {
        // Each character is XORed with 80 ^ key, where the key cycles through seven values by
        // position. Running the method twice therefore restores the input. The result is interned.
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 7)
            {
                case 0: key = 60; break;
                case 1: key = 39; break;
                case 2: key = 23; break;
                case 3: key = 89; break;
                case 4: key = 20; break;
                case 5: key = 3; break;
                default: key = 54; break;
            }
            chars[i] = (char) (chars[i] ^ (80 ^ key));
        }
        return new String(chars).intern();
    }

}
