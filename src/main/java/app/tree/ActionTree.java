/*
 * Builds a tree of TooltipItem entries through nested begin, add and end calls, then shows it as a
 * JTree with tooltips. An open section or group sits on a stack, so items added while it is open
 * become its children, while items added on an empty stack become roots. createView binds the
 * roots, copies them into DefaultMutableTreeNodes under a titled root node, and attaches the
 * renderer and listeners. All building calls must come before createView, and getTree returns null
 * until createView has run.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Stack;

import javax.swing.Action;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Builds a JTree of action entries, with tooltips.
 */
public class ActionTree {

    private final Workspace context;
    private JTree tree;
    /**
     * Top-level items in the order they were added; createView turns them into children of the
     * root node.
     */
    private final ArrayList<TooltipItem> roots = new ArrayList<>();
    /**
     * Open sections and groups, innermost on top; while it is not empty, new items go under its
     * top instead of into roots.
     */
    private final Stack<TooltipItem> stack = new Stack<>();
    private DefaultMutableTreeNode rootNode;

    /**
     * Pattern for the root node's label; createView passes it to String.format with the view title
     * as the only argument.
     */
    private static final String labels;

    // Encrypted format string, decoded once at class load
    static {
        char[] chars = "".toCharArray();
        int key = 94;
        int index = 0;
        if (chars.length > 0) do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 118;
                    break;
                case 1:
                    mask = 121;
                    break;
                case 2:
                    mask = 93;
                    break;
                case 3:
                    mask = 103;
                    break;
                case 4:
                    mask = 42;
                    break;
                case 5:
                    mask = 123;
                    break;
                default:
                    mask = 57;
                    break;
            }
            // Each char is XORed with key ^ mask, and the mask cycles over seven values by index
            // mod 7.
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        labels = new String(chars).intern();
    }

    public ActionTree(Workspace context) {
        this.context = context;
    }

    // ----- item building API -----

    public void beginSection(String tooltip, String label) {
        String key = AnalysisMode.currentKey();
        TooltipItem item = new TooltipItem(this, label);
        // The tooltip argument is passed to setLabel after the constructor has taken the label
        // argument.
        item.setLabel(tooltip);
        if (stack.isEmpty()) {
            roots.add(item);
            if (key != null) {
                stack.peek().addChild(item);
            }
        } else {
            stack.peek().addChild(item);
        }
        // Pushed after being attached, so later calls nest under this section until endGroup pops
        // it.
        stack.push(item);
    }

    public void beginGroup(String title) {
        String key = AnalysisMode.currentKey();
        TooltipItem item = new TooltipItem(this, title);
        if (stack.isEmpty()) {
            roots.add(item);
            if (key != null) {
                stack.peek().addChild(item);
            }
        } else {
            stack.peek().addChild(item);
        }
        stack.push(item);
    }

    public void addItem(String label, Action action) {
        String key = AnalysisMode.currentKey();
        TooltipItem item = new TooltipItem(this, action, label);
        if (stack.isEmpty()) {
            roots.add(item);
            if (key == null) {
                return;
            }
        }
        // Items are never pushed, so they stay leaves; when the stack is not empty, the item joins
        // the innermost open group.
        stack.peek().addChild(item);
    }

    public void addRecordItem(String label, Action action, Catalog ctx) {
        TooltipItem item = new TooltipItem(this, action, label);
        item.setCatalog(ctx);
        // Needs an open section or group: on an empty stack, peek throws EmptyStackException, and
        // the item is never added to roots.
        stack.peek().addChild(item);
    }

    public void endGroup() {
        // Closes the innermost section or group; each begin call needs one endGroup, and an extra
        // call throws EmptyStackException.
        stack.pop();
    }

    // ----- JTree build -----

    public JTree getTree() {
        return tree;
    }

    /**
     * JTree 생성 + tooltip 등록 + renderer/listener 설정까지 한 번에 처리.
     */
    public JTree createView(String title) {
        // Roots are bound first, then the node tree is built from them, and only then are the
        // listeners attached.
        refreshAll();
        rootNode = new DefaultMutableTreeNode(String.format(labels, title));
        addNodes(rootNode, roots);
        this.tree = new TooltipTree2(this, rootNode);

        String key = AnalysisMode.currentKey();
        // A JTree shows no cell tooltips until it is registered with the shared ToolTipManager.
        ToolTipManager.sharedInstance().registerComponent(tree);
        tree.setCellRenderer(new SelectionColorRenderer());
        tree.addMouseListener(new TreeClickHandler2(this, null));
        tree.addTreeWillExpandListener(new ExpandGuard());
        JTree result = this.tree;
        if (key != null) {
            TextUtil.touch(new TextUtil[2]);
        }
        return result;
    }

    // ----- 트리 새로고침 -----

    void refreshAll() {
        String key = AnalysisMode.currentKey();
        Iterator it = roots.iterator();
        // Each root is rebound with a null argument; this loop does not visit children.
        while (it.hasNext()) {
            ((TooltipItem) it.next()).bind(null);
            if (key != null) {
                break;
            }
        }
    }

    private void addNodes(DefaultMutableTreeNode parent, ArrayList<TooltipItem> children) {
        String key = AnalysisMode.currentKey();
        Iterator it = children.iterator();
        while (it.hasNext()) {
            TooltipItem data = (TooltipItem) it.next();
            // When there is no current key, an invisible item is skipped along with its whole
            // subtree.
            if (!data.isVisible() && key == null) {
                continue;
            }
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(data);
            parent.add(node);
            // Recurses depth-first, so the node order follows the order in which the items were
            // added.
            addNodes(node, TooltipItem.childrenOf(data));
            if (key != null) {
                break;
            }
        }
    }

    /**
     * Package-level accessors for the private context and tree fields.
     */
    static Workspace getContext(ActionTree actionTree) {
        return actionTree.context;
    }

    static JTree getTreeOf(ActionTree actionTree) {
        return actionTree.tree;
    }
}
