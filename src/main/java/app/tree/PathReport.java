package app.tree;

import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PathReport {
	private final Workspace project;
	private final Catalog selection;
	private final LatexWriter out;
	
	public PathReport(Workspace project, Catalog selection, PrintWriter destination) {
		this.project = project;
		this.selection = selection;
		out = new LatexWriter(destination);
		
		final String userName = project.getPreferencesEditor().getMessage();
		
		// Emit header block.
		out.visitFormalParam(project.getName2(), userName, TextUtil.localize(strings[0]));
		out.visitSuperType(DateFormat.getDateInstance().format(new Date()), userName, strings[4]);
		
		String title = TextUtil.applyCase(strings[1], TextCase.Title) + strings[2];
		if (selection == null) {
			title += TextUtil.localize(strings[3]);
		} else {
			title += selection.getName();
		}
		
		out.visitBase(title);
		out.visitInterface(title);
		if (selection != null) {
			out.visitArrayElem(selection.getDescription());
		}
	}
	
	public void writeReport() {
		if (selection == null) {
			return;
		}
		
		for (NodeGroup item : project.getDocumentList()) {
			writeSelectionFor(selection, item);
		}
		
		out.reset();
	}
	
	private void writeSelectionFor(Catalog catalog, NodeGroup scope) {
		// Set up scope-level grouping by tag.
		final Map<Tag, Set<Node>> domains = new HashMap<>();
		
		for (Tag tag : project.getReader().getItems()) {
			domains.put(tag, new HashSet<>());
		}
		
		// Identify nodes recorded within scope through tag-keyed sets.
		for (Node node : catalog.getFlatItems()) {
			final FlaggedSourceNode record = scope.getFieldView(node);
			if (record == null) {
				continue;
			}
			
			for (Tag tag : record.getCursor()) {
				final Set<Node> target = domains.get(tag);
				
				// Propagate markings across node ancestry chain.
				Node cursor = node;
				while (cursor != null) {
					if (!target.add(cursor)) {
						break;
					}
					
					cursor = cursor.getParentNode();
				}
			}
		}
		
		out.visitTypeArg(1, scope.toString());
		
		for (Tag item : project.getReader().getItems()) {
			// Write the marked chains of each non-empty tag.
			Set<Node> mark = domains.get(item);
			if (mark.isEmpty()) {
				continue;
			}
			
			out.visitTypeArg(2, item.toString());
			for (Node node : catalog.getFlatItems()) {
				writeChain(node, mark);
			}
		}
	}
	
	private void writeChain(Node start, Set<Node> subset) {
		if (!subset.contains(start)) {
			return;
		}
		
		final List<Node> chain = new ArrayList<>();
		// Collect the chain from the root down to the start node.
		Node elem = start;
		while (elem != null) {
			chain.add(0, elem);
			elem = elem.getParentNode();
		}
		
		for (Node item : chain) {
			out.visitLabelled(0.5 * item.computeSize(), item.toString());
		}
		
		out.finishBuffer();
	}
	
	void writeAll() {
		for (NodeGroup section : project.getDocumentList()) {
			writeSection(section);
		}
		out.reset();
	}
	
	private void writeSection(NodeGroup scope) {
		// One set of marked items per tag.
		final Map<Tag, Set<TreeItem2>> dataByTag = new HashMap<>();
		
		for (Tag tag : project.getReader().getItems()) {
			dataByTag.put(tag, new HashSet<>());
		}
		
		for (TreeItem2 entry : ResourceHub.getDefaultCatalog().getAllNodes()) {
			FlaggedViewportNode method = scope.getMethodView(entry);
			
			for (Tag tag : method.getCursor()) {
				Set<TreeItem2> set = dataByTag.get(tag);
				
				// Mark the item and its ancestors.
				TreeItem2 node = entry;
				while (node != null) {
					if (!set.add(node)) {
						break;
					}
					
					node = node.getParentNode();
				}
			}
		}
		
		out.visitTypeArg(1, scope.toString());
		for (Tag tag : project.getReader().getItems()) {
			Set<TreeItem2> set = dataByTag.get(tag);
			
			if (set.isEmpty()) {
				continue;
			}
			out.visitTypeArg(2, tag.toString());
			
			for (TreeItem2 entry : ResourceHub.getDefaultCatalog().getAllNodes()) {
				writeNodeChain(entry, set);
			}
		}
	}
	
	private void writeNodeChain(TreeItem2 start, Set<TreeItem2> dataSet) {
		if (!dataSet.contains(start)) {
			return;
		}
		
		final List<TreeItem2> chain = new ArrayList<>();
		
		// Collect the chain from the root down to the start item.
		TreeItem2 entry = start;
		while (entry != null) {
			chain.add(0, entry);
			entry = entry.getParentNode();
		}
		
		for (TreeItem2 node : chain) {
			out.visitLabelled(0.5 * node.getScore(), node.toString());
		}
		
		out.finishBuffer();
	}
	
	private static final String[] strings;
	static {
		// Decodes the string table: each part is masked with the source key and a position-dependent value.
		String[] decoded = new String[5];
		Arrays.fill(decoded, "");
		int count = 0;
		String source = "";
		int sourceLength = source.length();
		char partLength = '\u0007';
		int offset = -1;
		int key = 84;
		boolean lastSource = false;
		while (sourceLength > 0) {
			final char[] chars = source.substring(++offset, offset + partLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 91;
						break;
					case 1:
						mask = 94;
						break;
					case 2:
						mask = 33;
						break;
					case 3:
						mask = 111;
						break;
					case 4:
						mask = 38;
						break;
					case 5:
						mask = 55;
						break;
					default:
						mask = 64;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((offset += partLength) < sourceLength) {
				partLength = source.charAt(offset);
				continue;
			}
			if (lastSource) {
				break;
			}
			source = "";
			sourceLength = source.length();
			partLength = '\n';
			offset = -1;
			key = 85;
			lastSource = true;
		}
		strings = decoded;
	}
}
