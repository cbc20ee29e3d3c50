/*
 * Creates catalogs only after the user confirms a prompt, and remembers per workspace which
 * catalog names were declined so they are not asked about again. open checks that declined list,
 * then shows a yes/no dialog; the dialog is skipped and treated as yes when Display.isShown() is
 * true and no current path is set. On acceptance it builds a new instance and registers it with
 * the workspace. Items live in a private code-to-node map: null codes are ignored on put and
 * remove, and return null on lookup.
 */
package app.tree;

import java.awt.Window;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

public class ConfirmedSession extends Catalog {

    /**
     * Returns null when the name was declined earlier for this workspace or is declined now;
     * otherwise returns the newly registered catalog.
     */
    public static Catalog open(Workspace workspace, String catalogCName) {
    	String currentPath = Node.getCurrentPath();
    	List<String> names = ignoredPrompts.get(workspace);
    	if (names != null && names.contains(catalogCName)) {
    		return null;
    	}
    	 
        Window owner = WindowStack.getActiveWindow(workspace);

        boolean chinese = Localizer.getLanguage().equalsIgnoreCase(SPLITTER[2]);
        String messageTitle = TextUtil.translate(SPLITTER[0]) + SPLITTER[1] + catalogCName;
        String messageText = (chinese ? "" : "") + TextUtil.translate(SPLITTER[3]) + "";
        int result = 
        	Display.isShown() && currentPath == null
        	? JOptionPane.YES_OPTION
        	: JOptionPane.showConfirmDialog(owner, messageText, messageTitle, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, Display.getIcon());
        // Any answer other than yes, including closing the dialog, records the name so later calls
        // for it return null without prompting.
        if (result != JOptionPane.YES_OPTION) {
        	if (names == null) {
        		names = new ArrayList<String>();
        		ignoredPrompts.put(workspace, names);
        	}
        	names.add(catalogCName);
            return null;
        } else {
	        Catalog catalog = new ConfirmedSession(workspace, catalogCName);
	        workspace.registerSource(catalog);
	        return catalog;
        }
    }

    @Override
    public void putItem(String code, Node object) {
       
        if (code == null) return;
       
        handlers.put(code, object);
    }

    @Override
    protected void removeItem(String code) {
    	if (code == null)  return;
       
        handlers.remove(code);
       
    }

    @Override
    public Node getOrAddItem(String code) {
        if (code == null) return null;
        Node object = handlers.get(code);
        if (object != null) {
            return object;
        } else {
            // A missing code is created on demand as a Control-kind ConfigNode owned by this
            // catalog and stored, so a second call with the same code returns the same node.
            ConfigNode handler = new ConfigNode(this, code, NodeKind.Control);
            handlers.put(code, handler);
            return handler;
        }
    }

    @Override
    public Node getItem(String code) {
        if (code == null) return null;
        return handlers.get(code);
    }

    private ConfirmedSession(Workspace workspace, String catalogCName) {
        super(workspace, catalogCName);
    }
    
    private Map<String, Node> handlers = new HashMap<String, Node>();
    /**
     * Shared by all instances and keyed by workspace; the lists only grow, and a name cannot be
     * added twice because a recorded name makes open return before the dialog.
     */
    private static Map<Workspace, List<String>> ignoredPrompts = new HashMap<Workspace, List<String>>();
    
    private final static String[] SPLITTER = { "", "", "", "" };

}
