/*
 * Responds to a mouse press by letting the user choose the columns shown for the selected item,
 * then replacing the window's current tree table with a new one built on that choice. When
 * Versions.isAtLeast(2021, 2) holds, a ClickAction offers the current theme's columns, and its
 * result fills a fresh ColumnSet2. Otherwise, or after that path when EditorBase.isReleaseMode()
 * returns true, a CheckTreeDialog edits the theme's columns. Both paths call addGroup on the
 * window's saver before changing anything, then register the new panel under the selected key and
 * remove the old views. They then update the secondary field, add the panel to the content pane
 * and revalidate it.
 */
package app.tree;

import java.awt.Container;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Set;

class ColumnOpenHandler extends MouseAdapter {
    final DualPanelFrame window;
    
    private ColumnOpenHandler(final DualPanelFrame window) {
        super();
        this.window = window;
    }

    /**
     * The marker argument is ignored; this constructor only makes the private one reachable within
     * the package.
     */
    ColumnOpenHandler(final DualPanelFrame window, final Object marker) {
        this(window);
    }

    @Override
    public void mousePressed(final MouseEvent e) {
        
        final boolean debug = EditorBase.isReleaseMode();
        
        if (Versions.isAtLeast(2021, 2)) {

            final Set tmp = this.window.getCurrentPanel().getTheme().getColumns();
            
            final ClickAction action = new ClickAction(null, window.context, tmp, false, TextUtil.textOf(e));
            
            // Stops without any change when the action is invalid or the user does not confirm it.
            if (!action.isValid()) {
                return;
            } else if (!action.confirm()) {
                return;
            } else {
                ;
            }
    
            final Set chosen = action.result();
            
            // Called only after the user has confirmed, and before the panel is replaced, in the
            // same order as on the dialog path.
            window.saver.addGroup();
            
            final ColumnSet2 columns = ColumnSet2.create(DualPanelFrame.getSelected(window),DualPanelFrame.getLookup(window));
            columns.setColumns(chosen);
    
            final TreeTablePanel panel = new TreeTablePanel(this.window,0,columns,window.toolbarState);
            
            this.window.panelsByKey.put(DualPanelFrame.getSelected(this.window),panel);
            
            final Container contentPane = this.window.frame.getContentPane();
            
            // The order remove, add, flush, validate is kept on both paths, so validate runs last
            // and lays out the pane with the new panel already in place.
            DualPanelFrame.invokeRemoveViews(this.window,contentPane);
            
            DualPanelFrame.getSecondaryField(this.window).setText(CategoryGroup.describe(window.context,chosen));
            
            contentPane.add(panel,cardConstraints[1]);
            
            panel.flush();
            
            contentPane.validate();
            
            
            // Only when isReleaseMode() returns true does control go on to the dialog below after
            // the new panel is installed; otherwise the handler ends here.
            if (debug) {
                ;
            } else {
                return;
            }
            
            
        } else {
            ;
        }
            
        
        final NodeVisitor evaluator = this.window.getCurrentPanel().getModel();

        
        
        final ColumnSet2 tmp = this.window.getCurrentPanel().getTheme();
        
        final EditableColumnSet editable;
        
        // A theme that is already an EditableColumnSet is edited in place; otherwise the dialog
        // edits a new EditableColumnSet created from the selected item and the lookup.
        if (tmp instanceof EditableColumnSet) {
            editable = (EditableColumnSet)tmp;
        } else {
            editable = new EditableColumnSet(DualPanelFrame.getSelected(window),DualPanelFrame.getLookup(window));
        }
        
        final CheckTreeDialog dialog = new CheckTreeDialog(this.window.title, evaluator, editable, this.window.frame.getGraphicsConfiguration());
        
        // Continues only when the dialog was confirmed and reports changes; cancelling, or
        // confirming without changes, leaves everything as it was.
        if (!dialog.isConfirmed()) {
            return;
        } else if (dialog.hasChanges()) {
            ;
        } else {
            return;
        }
        
        this.window.saver.addGroup();

        // Selections are applied only after addGroup, the same order the action path uses.
        dialog.applySelections();

        final TreeTablePanel panel = new TreeTablePanel(this.window,0,tmp,window.toolbarState);
        
        this.window.panelsByKey.put(DualPanelFrame.getSelected(this.window),panel);
        
        final Container contentPane = this.window.frame.getContentPane();
        
        DualPanelFrame.invokeRemoveViews(this.window,contentPane);
        
        // On this path the secondary field shows the theme's toString, whereas the action path
        // describes the chosen set through CategoryGroup.describe.
        DualPanelFrame.getSecondaryField(this.window).setText(tmp.toString());
        
        contentPane.add(panel,cardConstraints[0]);
        
        panel.flush();
        
        contentPane.validate();
    }
    
    /**
     * Layout constraints passed to contentPane.add, with entry 1 for the action path and entry 0
     * for the dialog path; the static block below fills them once.
     */
    private static final String[] cardConstraints;
    
    // decodes the string table: each part is preceded by its length
    static {
        final String[] strings = new String[2];
        Arrays.fill(strings, "");
        int count = 0;
        final String encoded = "";
        final int length = encoded.length();
        int partLength = 6;
        int index = -1;

        // Each pass copies one part of partLength chars and XORs every char with 17 ^ key, where
        // key cycles through seven values by position. It stores the result, then reads the next
        // part's length from the char that follows the part.
        while (length > 0) {
            index++;
            final char[] chars = encoded.substring(index, index + partLength).toCharArray();
        
            for (int i=0,n=chars.length;i<n;i++) {

                int key;

                switch (i%7) {
                case 0: key = 115; break;
                case 1: key = 10; break;
                case 2: key = 47; break;
                case 3: key = 2; break;
                case 4: key = 72; break;
                case 5: key = 45; break;
                default: key = 116; break;
                }
            
                chars[i] = (char)(chars[i] ^ (17 ^ key));
            }
            
            strings[count++] = new String(chars).intern();

            if ((index += partLength) < length) {
                partLength = encoded.charAt(index);
            } else {
                break;
            }
        }

        cardConstraints = strings;
    }

}
