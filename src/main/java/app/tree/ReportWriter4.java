/*
 * Builds a catalog report. The constructor asks for options, opens a writer and a visitor, and
 * records the flags and the selection, then calls writeSummary. writeSummary writes the header,
 * parameters, selection and type details, then one table block per plane (or a single fallback
 * block), and finally the properties of selected items. writeTables sends each top-level catalog
 * item through the recursive writeTree. writeTree filters nodes, keeps a shared ancestor path and
 * collects nodes with evaluator children for writeDetails. The visitor calls must stay in this
 * order because each section finishes its buffer before the next one starts.
 */
package app.tree;

import java.awt.GraphicsConfiguration;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ReportWriter4 extends ReportBase {
	private Catalog root;
	/**
	 * Set of nodes allowed into the tree tables. When it is null, writeTree admits every node.
	 */
	private Set<Object> selection;
	private final AccessManager formatter;
	private SelectionWriter sectionWriter;
	private MemberMatrixWriter tableWriter;
	/**
	 * Nodes whose decision is YES are left out unless this is set; includeNo does the same for NO.
	 */
	private boolean includeYes;
	private boolean includeNo;
	/**
	 * When set, writeTree also drops nodes that the evaluator reports as not applicable.
	 */
	private boolean filterByScope;
	/**
	 * When non-null, writeSummary writes one fallback block with this evaluator instead of one
	 * block per plane.
	 */
	private CompositeEvaluator fallbackScope;
	private final Glyph labelStyle = Glyph.TEXT_OTHER;
	private static final String[] strings;

	public ReportWriter4(Workspace workspace, Catalog root, Set<Object> parts, GraphicsConfiguration view) {
		super(workspace, strings[1]);

		this.root = root;
		selection = parts;
		formatter = workspace.getZones();

		// Stops before asking anything or opening a writer, so there is nothing to close.
		if (isCancelled())
			return;

		PrintWriter writer = null;

		try {
			EnumSet<ReportOption> options = EnumSet.of(ReportOption.ASK_SOURCES, ReportOption.ASK_PLANES,
					ReportOption.ASK_APP, ReportOption.ASK_CAS, ReportOption.ASK_M, ReportOption.ASK_SHAPE);

			// The evaluation option is asked only when no catalog was given, because root is then
			// taken from pan.getScenario() below.
			if (root == null)
				options.add(ReportOption.ASK_EVL);

			if (selection != null)
				options.add(ReportOption.ASK_SELECTION);

			// A null result ends construction with no output.
			var pan = askParameters(options, root, view);
			if (pan == null)
				return;

			writer = openWriter(pan, view);
			if (writer == null)
				return;

			visitor = createVisitor(pan, writer);
			if (visitor == null)
				return;

			context = new ReportContext(workspace, pan, properties);
			context.setCatalog(root);
			sectionWriter = new SelectionWriter(visitor, workspace, model);
			tableWriter = new MemberMatrixWriter(visitor, workspace, model);
			includeYes = pan.isFirstFlagSet();
			includeNo = pan.isSecondFlagSet();
			filterByScope = pan.isThirdFlagSet();

			if (root == null) {
				this.root = pan.getScenario();
			}

			// A selection chosen in the dialog replaces the set passed to the constructor; null
			// keeps the constructor's set.
			var chosen = pan.getSelectedItems();
			if (chosen != null) {
				selection = chosen;
			}

			writeSummary();
			finish();
		} catch (Exception e) {
			DialogReporter.reportError(owner, e);
		} finally {
			// Runs on every exit, including the early returns, so an opened writer is always
			// closed.
			if (writer != null) writer.close();
		}
	}

	private void writeSummary() {
		writeHeader();
		writeParameters();

		sectionWriter.writeSelection(1);
		visitor.finishBuffer();

		tableWriter.writeTypeDetails(1);

		// The selected tab's name is written only when there is more than one tab.
		if (workspace.getTabs().size() > 1) {
			visitor.visitText(
				TextUtil.format(strings[11], TextCase.Sentence) +
				strings[12] +
				workspace.getTabs().getSelected().getName());
		}

		if (fallbackScope == null) {
			for (var n : model.getPlanes()) {
				writeScopeEntry(n);
			}
		} else {
			writeFallback();
		}

		visitor.visitTypeArg(1, TextUtil.format(strings[16], TextCase.Sentence));
		writeProperties(root);

		visitor.finishBuffer();
		visitor.reset();
	}

	private void writeScopeEntry(NodeGroup scope) {
		var rules = workspace.getRenderedSource(root, scope);

		visitor.visitTypeArg(
			1, String.format(
				strings[5],
				TextUtil.format(strings[15], TextCase.Sentence),
				scope));

		writeTables(rules);
	}

	private void writeFallback() {
		visitor.visitTypeArg(
			1, String.format(
				strings[14],
				TextUtil.format(strings[0], TextCase.Sentence)));

		writeTables(fallbackScope);
	}

	/**
	 * For each top-level item, a fresh header list and collector are made, and writeTree writes
	 * the four-column tree. The ancestor list is shared across items and is trimmed back at each
	 * level-0 node.
	 */
	private void writeTables(ScoreEvaluator2 evaluator) {
		var list = new ArrayList<TreeNode2>();

		for (var c : root.getItems()) {
			var headers = new ArrayList<Node>();
			String[] s = {
				TextUtil.localize(strings[8]),
				TextUtil.localize(strings[2]),
				TextUtil.localize(strings[9]),
				TextUtil.localize(strings[3])
			};

			var h = Arrays.asList(s);
			var collector = new TreeCollector(visitor);
			visitor.visitCount(h.size());
			writeTree(list, 0, h, evaluator, c, collector, headers);

			visitor.beginBlock();
			visitor.finishBuffer();
			// Runs after writeTree, because headers only holds nodes once the tree walk has added
			// them.
			writeDetails(evaluator, headers);
			visitor.finishBuffer();
			visitor.finishBuffer();
			collector.flush();
			visitor.finishBuffer();
		}
	}

	private void writeDetails(ScoreEvaluator2 evaluator, List<Node> items) {
		// Nothing is written unless the display is standard.
		if (!Display.isStandard())
			return;

		var buf = visitor.newTextBuffer();
		buf.appendStyled(TextUtil.format(strings[13], TextCase.Sentence), TokenFlags.UPPER);
		visitor.attachBuffer(buf);

		// Only nodes with at least one evaluator child get a name line, an index and their
		// children listed.
		for (var i : items) {
			var collected = evaluator.getChildren(i);

			if (!collected.isEmpty()) {
				visitor.visitText(i.toString());
				visitor.visitIndex(1);

				for (var g : collected) {
					visitor.visitText(g.toString());
				}

				visitor.endItem();
			}
		}
	}

	/**
	 * Writes the name/value pairs of the help topic's child keys for each item that is both in the
	 * selection and visible. Any exception is handed to DebugLog and the remaining output is
	 * skipped.
	 */
	private void writeProperties(Catalog catalog) {
		var matches = new ArrayList<Node>();

		for (var i : catalog.getItems()) {
			if (selection.contains(i)) {
				if (i.isVisible2())
					matches.add(i);
			}
		}

		if (matches.isEmpty())
			return;

		HelpIndex p;
		try {
			p = HelpIndex.getTopic(strings[17]);

			for (var c : matches) {
				visitor.visitText(c.toString());
				visitor.visitCount(2);
				var bag = c.getProperties();

				for (var k : p.getTopLevel()) {
					Iterator iterator = p.getChildren(k).iterator();

					while (iterator.hasNext()) {
						var v = (String)iterator.next();
						visitor.endBlock();

						var name = p.getLabel(v);
						var value = (String)bag.get(v);

						visitor.visitOwner(name);
						visitor.visitOwner(value);
						visitor.flush();
					}
				}

				visitor.beginBlock();
				visitor.finishBuffer();
			}
		} catch (Exception e) {
			DebugLog.unwrap(e);
		}
	}

	private void writeLines(List<String> lines) {
		visitor.endBlock();

		for (var s : lines) {
			visitor.visitNamed(s);
		}

		visitor.flush();
	}

	private void writeTree(
			List<TreeNode2> parents,
			int level,
			List<String> headers,
			ScoreEvaluator2 evaluator,
			Node node,
			TreeCollector collector,
			List<Node> ready) {

		if (node == null)
			return;

		// Filters run in order: null node, selection, scope applicability, then the YES/NO
		// decision. A node that fails any filter is skipped together with its whole subtree.
		if (selection != null && !selection.contains(node))
			return;

		if (filterByScope && !evaluator.isApplicable(node))
			return;

		// The path is updated only for nodes that pass the selection and scope filters.
		trimPath(parents, level, node);
		var bucket = evaluator.getScope();

		var rule = workspace.getTabs().getSelected().styleFor(bucket);
		var action = rule.decide(node);

		if (action == Decision.NO && !includeNo)
			return;

		if (action == Decision.YES && !includeYes)
			return;

		// Column headers are written once for each top-level item that passes all filters.
		if (level == 0 && headers != null) {
			writeLines(headers);
		}

		int i;
		visitor.endBlock();
		visitor.visitOwner(node.getText());

		// The shared line buffer is cleared, because it still holds the previous node's text.
		if (line.length() > 0) {
			line.delete(0, line.length());
		}

		// indent by the node's depth in the tree
		for (i = 0; i < level; i++) {
			line.append(visitor.paramName(3));
		}

		// Depth prefixes are added only for ready nodes at depth 1 or 2.
		if (node.isReady()) {
			if (node.getDepth() == 1) {
				line.append(strings[4]);
			}

			if (node.getDepth() == 2) {
				line.append(strings[7]);
			}
		}

		line.append(node.getTooltip());

		visitor.visitOwner(line.toString());

		// Two blank cells keep the row at four columns when the bucket has no field view for the
		// node.
		if (bucket.getFieldView(node) == null) {
			visitor.visitStateText(labelStyle, "");
			visitor.visitStateText(labelStyle, "");
		} else {
			visitor.visitStateText(labelStyle, evaluator.labelOf(node));
			visitor.visitStateText(labelStyle, actionLabel(action));
		}

		visitor.flush();
		var grid = formatter.labelsFor(bucket, node);
		collector.addIntTable(parents, grid);

		// Remembered for writeDetails, which lists these children after the table.
		if (evaluator.getChildren(node).size() > 0) {
			ready.add(node);
		}

		// Every child is visited one level deeper; headers is passed on but is used only at level
		// 0.
		for (var n : node.getChildren()) {
			writeTree(parents, level + 1, headers, evaluator, n.getBody(), collector, ready);
		}
	}

	// Cuts the ancestor path back to the given level and appends the node.
	private void trimPath(List<TreeNode2> p, int i, TreeNode2 n) {
		// Example: with path [A, B, C] and i = 1, B and C are removed and n is appended, giving
		// [A, n].
		while (p.size() > i) {
			p.remove(p.size() - 1);
		}

		p.add(n);
	}

	private String actionLabel(Decision act) {
		// NO maps to one label, and every other decision, YES included, maps to the other.
		if (act == Decision.NO) {
			return TextUtil.localize(strings[6]);
		}

		return TextUtil.localize(strings[10]);
	}

	// Decodes the string table.
	static {
		String[] decoded = new String[18];
		Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int length = "".length();
		int limit = 13;
		int index = -1;
		int key = 126;
		boolean second = false;

		// Each chunk is XORed character by character with key ^ a, where a cycles through seven
		// constants by position modulo 7.
		while (length > 0) {
			index++;
			String chunk = data.substring(index, index + limit);
			char[] chars = chunk.toCharArray();
			int j = 0;

			do {
				int a;

				switch (j % 7) {
				case 0:
					a = 29;
					break;
				case 1:
					a = 17;
					break;
				case 2:
					a = 80;
					break;
				case 3:
					a = 30;
					break;
				case 4:
					a = 78;
					break;
				case 5:
					a = 4;
					break;
				default:
					a = 91;
					break;
				}

				chars[j] = (char)(chars[j] ^ (key ^ a));
				j++;
			} while (j < chars.length);

			decoded[count++] = new String(chars).intern();

			index += limit;
			if (index < length) {
				// The character after a chunk gives the length of the next chunk.
				limit = data.charAt(index);
				continue;
			}

			// After the first data string runs out, a second pass with a new key and starting
			// length runs once, then the loop ends.
			if (second) {
				break;
			}

			data = "";
			length = "".length();
			limit = 21;
			index = -1;
			key = 112;
			second = true;
		}

		strings = decoded;
	}
}
