/*
 * Builds a JTree with a fixed root and three category branches: planes (the nested NodeGroup
 * documents), sources (Tag items, only when Display.isStandard()) and phases (Record items). One
 * shared set of checked user objects serves all three branches. NodeCellRenderer reads that set
 * through getCheckedSet to draw its checkboxes, and the static invoke* methods let other package
 * classes flip a whole category. The getChecked* methods compare the set against the workspace's
 * current lists. The nodes are built once in the constructor.
 */
package app.tree;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

/**
 * A tree with checkable scoping nodes.
 */
public class PlanTreePanel {

	private final Workspace app;
	/**
	 * Holds NodeGroup, Tag and Record objects together, so membership relies on their
	 * equals/hashCode; the toggles change it one category at a time.
	 */
	private final Set<Object> checked = new HashSet<>();
	private JTree tree;

	public PlanTreePanel(Workspace app) {
		super();
		this.app = app;

		DefaultMutableTreeNode root = buildRootNode();
		tree = new JTree(root);
		tree.setCellRenderer(new NodeCellRenderer(this));
		// A toggle click count of 0 turns off expanding or collapsing a node by clicking it.
		tree.setToggleClickCount(0);
		tree.addMouseListener(new TreeMouseListener(this));
		tree.addTreeWillExpandListener(new ExpandGuard());

	}

	private DefaultMutableTreeNode buildRootNode() {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(NodeType.ROOT);

		DefaultMutableTreeNode planesNode = new DefaultMutableTreeNode(NodeType.PLANES);
		for (NodeGroup doc : app.getDocuments().getChildren()) {
			DefaultMutableTreeNode masterplan = (DefaultMutableTreeNode) buildPlaneNode(doc);
			planesNode.add(masterplan);
			// In release mode only the first top-level document is added; the same first-item cut
			// applies to the sources and phases below.
			if (EditorBase.isReleaseMode()) {
				break;
			}
		}

		root.add(planesNode);

		if (Display.isStandard()) {
			DefaultMutableTreeNode sourcesNode = new DefaultMutableTreeNode(NodeType.SOURCES);
			for (Tag source : app.getReader().getItems()) {

				sourcesNode.add(new DefaultMutableTreeNode(source));
				if (EditorBase.isReleaseMode()) {
					break;
				}
			}
			root.add(sourcesNode);
		}
		DefaultMutableTreeNode phasesNode = new DefaultMutableTreeNode(NodeType.PHASES);
		for (Record phase : app.getBuffers().getItems()) {

			phasesNode.add(new DefaultMutableTreeNode(phase));
			if (EditorBase.isReleaseMode()) {
				break;
			}
		}
		root.add(phasesNode);
		return root;
	}

	/**
	 * Recursively mirrors the NodeGroup hierarchy; in release mode each level keeps only its first
	 * child, so the result is a single chain.
	 */
	private MutableTreeNode buildPlaneNode(NodeGroup k) {

		DefaultMutableTreeNode dummy = new DefaultMutableTreeNode(k);

		for (NodeGroup doc : k.getChildren()) {

			dummy.add(buildPlaneNode(doc));

			if (EditorBase.isReleaseMode()) {
				break;
			}
		}

		return dummy;
	}

	private void togglePlanes() {
		List<NodeGroup> documents = app.getDocumentList();
		// All-or-nothing toggle: if every document is already checked, all are unchecked;
		// otherwise the missing ones are added, so 2 of 3 checked becomes 3 of 3.
		if (checked.containsAll(documents))
			checked.removeAll(documents);
		else
			checked.addAll(documents);
	}

	private void toggleSources() {
		List<Tag> sources = app.getReader().getItems();
		if (checked.containsAll(sources))
			checked.removeAll(sources);
		else
			checked.addAll(sources);
	}

	private void togglePhases() {
		List<Record> phases = app.getBuffers().getItems();
		if (checked.containsAll(phases))
			checked.removeAll(phases);
		else
			checked.addAll(phases);
	}

	public JTree getTree() {
		return tree;
	}

	public List<NodeGroup> getCheckedPlanes() {
		List<NodeGroup> planes = new ArrayList<>();
		// The loop stops after the first document unless debug mode is on, so outside debug mode
		// the result holds at most that one document.
		for (NodeGroup masterplan : app.getDocumentList()) {
			if (checked.contains(masterplan))
				planes.add(masterplan);
			if (!EditorBase.isDebugMode()) {
				break;
			}
		}
		return planes;
	}

	public Set<Tag> getCheckedSources() {
		Set<Tag> sources = new HashSet<>();
		// Sources are not offered when Display.isStandard() is false, so an empty set is returned
		// whatever is checked.
		if (!Display.isStandard()) {
			return sources;
		}
		for (Tag source : app.getReader().getItems()) {
			if (checked.contains(source)) {
				sources.add(source);
			}
			if (EditorBase.isReleaseMode()) {
				break;
			}
		}
		return sources;
	}

	public List<Record> getCheckedPhases() {
		List<Record> phases = new ArrayList<>();
		for (Record phase : app.getBuffers().getItems()) {
			if (checked.contains(phase)) {
				phases.add(phase);
			}
			if (EditorBase.isReleaseMode()) {
				break;
			}
		}
		return phases;
	}

	
	/**
	 * Returns the live set, not a copy, so callers see and can change the panel's state directly.
	 */
	static Set getCheckedSet( PlanTreePanel p) {
		return p.checked;
	}

	static void invokeTogglePlanes(PlanTreePanel plansEditor) {
		plansEditor.togglePlanes();
	}

	static void invokeToggleSources(PlanTreePanel plansEditor) {
		plansEditor.toggleSources();
	}

	static void invokeTogglePhases(PlanTreePanel plansEditor) {
		plansEditor.togglePhases();
	}


	static JTree treeOf(PlanTreePanel editor) {
		return editor.tree;
	}

}
