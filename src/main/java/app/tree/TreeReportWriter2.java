/*
 * Writes text reports about a node tree to a multi-output sink, with one section per column group
 * or, in matrix mode, one section per row record. The constructor gathers its inputs once: column
 * groups and filtered row records from the action context, root sets and formatting choices from a
 * NodePruner, an optional per-column visibility bitmap and a truncation collector. Each write
 * method builds a NodeRowContext per column and walks the top-level nodes depth-first through
 * recursive helpers. The helpers share trackPath to keep the ancestor trail and build rows with
 * addNodeCell and addCell. After a section, visited nodes may have their styled tags listed, and
 * the collector is flushed. setExpandAll and setCompact only matter if called before a write
 * method, because newNodeContext reads their flags.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

class TreeReportWriter2
{
	private final Attributes			settings;
	private final ActionContext			source;
	private final NodePruner			pruner;
	private final MultiSink				writer;
	private final Workspace				session;
	private final AccessManager			labeler;
	private final NodeTree				context;
	private final Collector				truncator;
	private final DualChannel			palette;
	private List<NodeGroup>				columns;
	/**
	 * Row records taken from the row spec, with null and Record.SENTINEL entries dropped. Every
	 * loop over rows uses this order, so it sets the value columns in column-tree tables and the
	 * sections in matrix mode.
	 */
	private final List<Record>				rowAxes;
	private final List<Tag>				annotations;
	private final Set<TreeItem2>				rootSet;
	/**
	 * The constructor fills at most one of extraRoots and seedNodes; the other stays null, and
	 * depth limits are only read when both stay null.
	 */
	private Set<TreeItem2>				extraRoots;
	private Set<TreeItem2>				seedNodes;
	/**
	 * Both depths stay -1 unless the constructor's last branch runs; fallbackDepth is fetched only
	 * when the configured limit is below 1.
	 */
	private int							depthLimit		= -1;
	private int							fallbackDepth	= -1;
	private final int					sortMode;
	/**
	 * Null unless the pruner option is enabled. Otherwise it holds one BitSet per column group,
	 * indexed by node index, and writeColumnNode uses it to hide nodes.
	 */
	private Map<NodeGroup, BitSet>		visibilityMap;
	private final Aggregator			formatter;
	/**
	 * Every node passed to trackPath is appended here. Only writeTrees and writeColumnTrees clear
	 * it per column, and writeAnnotations walks it.
	 */
	private List<TreeNode2>				visitedPath		= new ArrayList<>();
	private boolean						expandAll;
	private boolean						compact;
	/**
	 * Attribute names and format strings looked up by fixed index throughout the class.
	 */
	private static final String[]		texts;

	static
	{
		// Every slot is pre-filled so that any index the loop below never reaches is still a
		// non-null string.
		String[] decoded = new String[21];
		Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		int segmentLength = 6;
		int pos = -1;
		int base = 97;
		boolean lastBlock = false;

		// the texts are stored as length-prefixed segments in two blocks
		while (packedLength > 0)
		{
			// Each pass decodes one segment starting after the current position. The character
			// right after the segment gives the next segment's length, and at the end of the first
			// block the loop switches once to the second block with its own length and base.
			pos++;
			decoded[count++] = decodeText(packed.substring(pos, pos + segmentLength), base);
			pos += segmentLength;

			if (pos < packedLength)
			{
				segmentLength = packed.charAt(pos);
				continue;
			}

			if (lastBlock) {
				break;
			}

			packed = "";
			packedLength = "".length();
			segmentLength = 5;
			pos = -1;
			base = 9;
			lastBlock = true;
		}

		texts = decoded;
	}

	/**
	 * Each character is XORed with the base combined with a position key that repeats every seven
	 * characters. The segment must be non-empty, because the do-while touches index 0 before
	 * testing the length. Results are interned.
	 */
	private static String decodeText(String segment, int base)
	{
		char[] chars = segment.toCharArray();
		int index = 0;

		do
		{
			chars[index] = (char)(chars[index] ^ (base ^ keyAt(index)));
			index++;
		}
		while (index < chars.length);

		return new String(chars).intern();
	}

	private static int keyAt(int index)
	{
		switch (index % 7)
		{
			case 0:
				return 41;
			case 1:
				return 105;
			case 2:
				return 37;
			case 3:
				return 55;
			case 4:
				return 91;
			case 5:
				return 81;
			default:
				return 92;
		}
	}

	TreeReportWriter2(ActionContext source, NodeTree context)
	{
		// Everything is read from the action context up front, so later changes to the context's
		// attributes or specs do not reach an already built writer.
		this.settings = source.getAttributes();
		this.source = source;
		this.session = source.getWorkspace();
		this.context = context;

		this.writer = new MultiSink(source);

		// The collector is built over the same sink, so the overflow counts it reports match what
		// this writer has emitted.
		this.truncator = Collector.create(this.writer, this.settings.getIntAttr( texts[11], 2 ));

		this.columns = source.resolveColumns(source.getColumnSpec());

		this.rowAxes = new ArrayList<Record>();
		List<Record> conditions = source.selectRows(source.getRowSpec());

		for( Iterator<Record> iter = conditions.iterator(); iter.hasNext();)
		{
			Record field = iter.next();

			if (field != null && field != Record.SENTINEL) {
				this.rowAxes.add(field);
			}
		}

		this.annotations = source.getTags();

		NodePruner handler = new NodePruner(source, this.settings);
		this.pruner = handler;

		this.labeler = this.session.getZones();

		// Two styles go to each side of the palette, and every header row written through
		// writeEach uses this palette.
		this.palette = new DualChannel();
		this.palette.sendLeft(new CellStyle2(TextStyle.bold));
		this.palette.sendLeft(new CellStyle2(TextStyle.boldUnderline));
		this.palette.sendRight(new CellStyle2(TextStyle.plain));
		this.palette.sendRight(new CellStyle2(TextStyle.underline));

		// The primary root set is always computed. The three branches below are mutually
		// exclusive: extra roots win over seeds, and seeds win over depth settings.
		this.rootSet = this.pruner.prune(context);

		if (this.settings.hasAttr( texts[1]))
		{
			this.extraRoots = this.pruner.pruneExtra(context);
		}
		else if (this.settings.getAttr( texts[7]) != null)
		{
			this.seedNodes = this.pruner.seeds();
		}
		else
		{
			this.depthLimit = this.settings.getIntAttr( texts[18], -1);

			// A limit below 1, including the -1 fallback passed to getIntAttr, counts as no limit,
			// so the pruner's fallback depth is used instead.
			if (this.depthLimit < 1) {
				this.fallbackDepth = this.pruner.fallbackDepth();
			}
		}

		this.sortMode = this.pruner.sortMode();

		this.formatter = this.pruner.formatter();

		boolean showNodes = this.pruner.optionEnabled( texts[8], false);

		if (showNodes)
		{
			// Each column group starts with an empty BitSet. The history then marks the visible
			// node indexes for the row records.
			this.visibilityMap = new HashMap<NodeGroup, BitSet>();

			for( Iterator<NodeGroup> iter = this.columns.iterator(); iter.hasNext();)
			{
				NodeGroup cat = iter.next();
				this.visibilityMap.put(cat, new BitSet());
			}

			this.session.getHistory().initVisibility(this.visibilityMap, this.rowAxes);
		}

		if ( TextUtil.pendingMessage() != null)
		{
			ActionContext.flushNotes(new String[1]);
		}
	}

	public void setExpandAll() {
		this.expandAll = true;
	}

	public void setCompact() {
		this.compact = true;
	}

	/**
	 * Builds a fresh context for one column group with roots, seeds, pinned nodes, sort keys and
	 * sort mode from the pruner. Callers then override roots and limits with the values stored at
	 * construction. Expand-all and compact are applied only if their setters ran first.
	 */
	private NodeRowContext newNodeContext( NodeGroup cat)
	{
		NodeRowContext ctx = new NodeRowContext(cat);
		ctx.setAnnotations(this.annotations);

		Set<TreeItem2> roots = this.pruner.prune(this.context);
		ctx.setRoots(roots);
		ctx.setExtraRoots(this.pruner.pruneSeeds(this.context));

		List<TreeItem2> nodes = this.source.getPinnedNodes();

		if (nodes != null) {
			ctx.addRoots(nodes);
		}

		List<Record> fields = this.source.getSortKeys();

		if (fields != null) {
			ctx.setRowNames(fields);
		}

		ctx.setSortMode(this.pruner.sortMode());

		if (this.expandAll) {
			ctx.expandAll();
		}

		if (this.compact) {
			ctx.compact();
		}

		return ctx;
	}

	/**
	 * Stores a named node list built from the current selection. The list name comes from what
	 * putAttr returns for its attribute when given null, and a null or empty name ends the export
	 * with nothing stored.
	 */
	void exportSelection()
	{
		Attributes attrs = this.settings;
		String attrName =  texts[2];
		String setName = attrs.putAttr(attrName, (String)null);

		if ((setName == null) || (setName.length() == 0)) {
			return;
		}

		Set<TreeItem2> selected = new HashSet<TreeItem2>();

		if (this.rootSet != null) {
			selected.addAll(this.rootSet);
		}

		if (this.extraRoots != null) {
			selected.addAll(this.extraRoots);
		}

		if (this.seedNodes != null) {
			selected.addAll(this.seedNodes);
		}

		// When no root, extra-root or seed set yielded anything, every node in the tree is
		// exported.
		if (selected.isEmpty()) {
			selected.addAll(this.context.getAllNodes());
		}

		NodeGroup cat = this.source.getScope(null);

		if (cat == null) {
			cat = this.session.getDocuments().getRoot();
		}

		Record field = this.source.getCurrentRecord();

		// With a current record, only nodes whose primary score is at least CellValue.ANY's score
		// and below the layout level stay. For example, if ANY scored 0 and the level were 2.5, a
		// score of 1 would be kept, while -1 and 3 would be dropped.
		if (field != null)
		{
			float level = this.source.getLayout();

			NodeVisitor eval = new NodeVisitor(cat, this.context);

			Set<TreeItem2> matched = new HashSet<TreeItem2 >();

			for( Iterator<TreeItem2> iter = selected.iterator(); iter.hasNext();)
			{
				TreeItem2 node = iter.next();

				CreditRating outcome = eval.resultFor(node, field);

				if (outcome.requirePrimary().score() < CellValue.ANY.score())
				{
					continue;
				}

				if (outcome.requirePrimary().score() < level){
					matched.add(node);
				}
			}

			selected = matched;
		}

		// Walking getAllNodes rather than the HashSet keeps the exported list in tree order and
		// not hash order.
		List<TreeItem2> nodes = new ArrayList<TreeItem2>(selected.size());

		for( TreeItem2 node : this.context.getAllNodes())
		{
			if (selected.contains(node)) {
				nodes.add(node);
			}
		}

		this.source.putNodes(setName, nodes);
	}

	/**
	 * Writes an indented plain tree per column group. Each group gets a header line, all top-level
	 * nodes with their descendants, and then the annotation listing and a collector flush.
	 */
	void writeTrees()
	{
		ArrayList<TreeNode2> trail = new ArrayList<TreeNode2>();

		for( NodeGroup cat : this.columns)
		{
			this.visitedPath.clear();
			NodeRowContext ctx = newNodeContext(cat);
			ctx.setRoots(this.rootSet);
			ctx.setRoots(this.extraRoots);
			ctx.setRoots(this.seedNodes);
			ctx.setDepthLimit(this.depthLimit);
			ctx.setFallbackDepth(this.fallbackDepth);
			ctx.setSortMode(this.sortMode);

			String headerText = String.format( texts[9], new Object[] { TextUtil.quote( texts[19]), cat.toString() });

			this.writer.writeFooter(headerText);

			List<TreeItem2> entries = this.context.nodesFor(this.session);

			for( Iterator<TreeItem2> iter = entries.iterator(); iter.hasNext();)
			{
				TreeItem2 node = iter.next();

				writeNode(trail, 0, node, ctx);
			}

			this.writer.flushAll();

			writeAnnotations(cat);

			if (this.truncator != null) {
				this.truncator.flush(null);
			}
		}
	}

	private void writeNode( List<TreeNode2> trail, int depth, TreeItem2 node, NodeRowContext ctx)
	{
		// A node rejected by the context is skipped together with its whole subtree.
		if ( !ctx.setRootSet(node)) {
			return;
		}

		trackPath(trail, depth, node);

		LabelSet axis = this.labeler.labelsFor(ctx.getRoots(), this.rowAxes, node);

		String text = node.toString();

		// When the collector reports overflow for this trail and its labels, the count is appended
		// to the node text through a format string.
		if (this.truncator != null)
		{
			int overflow = this.truncator.addIntTable(trail, axis);

			if (overflow > 0) {
				text = text + String.format( texts[10], new Object[] { Integer.valueOf(overflow) });
			}
		}

		// Top-level nodes go out as plain lines; deeper nodes go through writeCounted with their
		// depth.
		if (depth == 0)
		{
			this.writer.writeFooter(text);
		}
		else {
			this.writer.writeCounted(depth, text);
		}

		// The exact class is compared, so only ClauseWrapper itself stops the descent, and
		// subclasses still have their children written.
		if (node.getClass() == ClauseWrapper.class) {
			return;
		}

		for (TreeItem2 child : node.getChildren())
		{
			writeNode(trail, depth + 1, child, ctx);
		}
	}

	/**
	 * Like writeTrees, but as a table with a name column and a decision column. Rows come from a
	 * visitor over a ColumnSet2 for the group.
	 */
	void writeDetailedTrees()
	{
		ArrayList<TreeNode2> trail = new ArrayList<TreeNode2>();

		for( NodeGroup cat : this.columns)
		{
			String headerText = String.format( texts[9], new Object[] { TextUtil.quote( texts[20]), cat.toString() });

			this.writer.writeFooter(headerText);

			NodeVisitor eval = new NodeVisitor(ColumnSet2.create(cat, this.context));

			NodeRowContext ctx = newNodeContext(cat);
			ctx.setRoots(this.rootSet);
			ctx.setRoots(this.extraRoots);
			ctx.setRoots(this.seedNodes);
			ctx.setDepthLimit(this.depthLimit);
			ctx.setFallbackDepth(this.fallbackDepth);
			ctx.setSortMode(this.sortMode);

			this.writer.startSection();

			List<String> columns = new ArrayList<String>();
			columns.add(TextUtil.quote( texts[15]));

			DebugLog.trace( texts[5]);
			columns.add(TextUtil.quote( texts[14]));

			this.writer.writeEach(this.palette, columns);

			List<TreeItem2> entries = this.context.nodesFor(this.session);

			for( Iterator<TreeItem2> iter = entries.iterator(); iter.hasNext();)
			{
				TreeItem2 node = iter.next();
				writeDetailedNode(trail, 0, node, ctx, eval);
			}

			this.writer.closeSection();
			this.writer.flushAll();

			writeAnnotations(cat);

			if (this.truncator != null) {
				this.truncator.flush(null);
			}
		}
	}

	private void writeDetailedNode( List<TreeNode2> trail, int depth, TreeItem2 node, NodeRowContext ctx, NodeVisitor eval)
	{
		if ( !ctx.setRootSet(node)) {
			return;
		}

		trackPath(trail, depth, node);

		// A node whose decision is NO ends the descent here, so its children are not visited.
		if ( !writeDetailedRow(trail, depth, node, eval)) {
			return;
		}

		if (node.getClass() == ClauseWrapper.class) {
			return;
		}

		for( TreeItem2 child : node.getChildren())
		{
			writeDetailedNode(trail, depth + 1, child, ctx, eval);
		}
	}

	/**
	 * Builds the name cell and a decision cell for one node. Returns false only when the scope's
	 * default function decides NO.
	 */
	private boolean writeDetailedRow( List<TreeNode2> trail, int depth, TreeItem2 node, NodeVisitor eval)
	{
		ArrayList<TreeNode4> row = new ArrayList<TreeNode4>();

		addNodeCell(row, trail, depth, node, eval.getScope());

		DebugLog.trace( texts[4]);
		AccessManager zones = this.session.getZones();

		Assignment chain = eval.getScope().getDefaultFunction();
		Decision stale = chain.decide(node);

		// A Dots decision is shown and treated as YES, so its subtree stays visible.
		if (stale == Decision.Dots) {
			stale = Decision.YES;
		}

		addCell(row, stale.label());

		return stale != Decision.NO;
	}

	/**
	 * The matrix layout is chosen when the attribute matches the expected value; otherwise one
	 * column-tree table is written per column group.
	 */
	void writeAll()
	{
		if (this.settings.attrMatches( texts[16], texts[13])) {
			writeMatrix();
		}
		else {
			writeColumnTrees();
		}
	}

	/**
	 * For each column group, writes a table whose header holds the name, an unlabeled column when
	 * the pruner has bounds, and one title per row record. The comparison for those bounds is
	 * added after the section is closed.
	 */
	private void writeColumnTrees()
	{
		ArrayList<TreeNode2> trail = new ArrayList<TreeNode2>();

		for( NodeGroup cat : this.columns)
		{
			this.visitedPath.clear();
			String headerText = String.format( texts[9], new Object[] { TextUtil.quote( texts[19]), cat.toString() });
			this.writer.writeFooter(headerText);

			NodeRowContext ctx = newNodeContext(cat);
			ctx.setRoots(this.rootSet);
			ctx.setRoots(this.extraRoots);
			ctx.setRoots(this.seedNodes);
			ctx.setDepthLimit(this.depthLimit);
			ctx.setFallbackDepth(this.fallbackDepth);
			ctx.setSortMode(this.sortMode);

			NodeVisitor eval = new NodeVisitor(cat, this.context);

			Bounds bounds = this.pruner.bounds();

			this.writer.startSection();

			List<String> columns = new ArrayList<String>();
			columns.add(TextUtil.quote( texts[15]));

			if (bounds != null) {
				columns.add("");
			}

			for( Iterator<Record> iter = this.rowAxes.iterator(); iter.hasNext();)
			{
				Record field = iter.next();

				columns.add(field.getTitle());
			}

			this.writer.writeEach(this.palette, columns);

			List<TreeItem2> entries = this.context.nodesFor(this.session);

			for( Iterator<TreeItem2> iter = entries.iterator(); iter.hasNext();)
			{
				TreeItem2 node = iter.next();

				writeColumnNode(trail, 0, node, ctx, eval);
			}

			this.writer.closeSection();
			this.writer.flushAll();

			ReportPrinter printer = this.source.getPrinter();
			ComparisonTable.addComparison(printer, bounds);

			this.writer.flushAll();
			writeAnnotations(cat);

			if (this.truncator != null) {
				this.truncator.flush(null);
			}
		}
	}

	private void writeColumnNode( List<TreeNode2> trail, int depth, TreeItem2 node, NodeRowContext ctx, NodeVisitor eval)
	{
		if ( !ctx.setRootSet(node)) {
			return;
		}

		// The visibility filter applies only when the map exists and the scope has a parent. A
		// node whose index bit is clear is dropped with its subtree before it reaches the trail.
		if ((this.visibilityMap != null) && (eval.getScope().getParent() != null))
		{
			BitSet visible = this.visibilityMap.get(eval.getScope());
			if (visible != null)
			{
				int idx = node.getIndex();

				if (!visible.get(idx)) {
					return;
				}
			}
		}

		trackPath(trail, depth, node);

		writeColumnRow(trail, depth, node, eval);

		if (node.getClass() == ClauseWrapper.class) {
			return;
		}

		for (TreeItem2  child : node.getChildren())
		{
			writeColumnNode(trail, depth + 1, child, ctx, eval);
		}
	}

	private void writeColumnRow( List<TreeNode2> trail, int depth, TreeItem2 node, NodeVisitor eval)
	{
		Bounds bounds = this.pruner.bounds();

		ArrayList<TreeNode4> row = new ArrayList<TreeNode4>();

		addNodeCell(row, trail, depth, node, eval.getScope());

		// Preference level 1 blanks any cell whose outcome has maturity 2.
		boolean warnAnswer = this.session.getPreferencesEditor().level() == 1;

		// A non-null bounds score adds one underlined, colored cell between the name and the
		// record values, matching the unlabeled header column.
		BoxColor score = eval.evaluateBounds(node, bounds);

		if (score != null)
		{
			TextStyle style = new TextStyle(TextStyle.underline);
			style.setColor(score.color);

			row.add( new TreeNode4(style, ComparisonTable.toLabel(score)));
		}

		for( Iterator<Record> iter = this.rowAxes.iterator(); iter.hasNext();)
		{
			Record field = iter.next();

			CreditRating outcome = eval.resultFor(node, field);

			String value = this.formatter.formatCell(node, outcome);

			if ((outcome.getMaturity() == 2) && (warnAnswer)) {
				value = "";
			}

			addCell(row, value);
		}

		this.writer.writeAll(row);
	}

	/**
	 * Writes one table per row record, with one value column per column group. Row contexts and
	 * visitors are first built for every group.
	 */
	private void writeMatrix()
	{
		List<NodeRowContext> contexts = new ArrayList<NodeRowContext>();
		Map<NodeGroup, NodeVisitor> evaluators = new HashMap<NodeGroup, NodeVisitor>();

		for( NodeGroup cat : this.columns)
		{
			NodeRowContext ctx = newNodeContext(cat);

			ctx.setRoots(this.rootSet);
			ctx.setRoots(this.extraRoots);
			ctx.setRoots(this.seedNodes);
			ctx.setDepthLimit(this.depthLimit);
			ctx.setFallbackDepth(this.fallbackDepth);
			ctx.setSortMode(this.sortMode);

			NodeVisitor eval = new NodeVisitor(cat, this.context);

			contexts.add(ctx);
			evaluators.put(cat , eval);
		}

		// A node's bit is set if at least one column's context accepts it. The matrix shows the
		// union across columns and checks these bits instead of a context. Node indexes must be
		// non-negative, because BitSet rejects negative indexes.
		BitSet reachable = new BitSet();

		for (TreeItem2 node : this.context.getAllNodes())
		{
			for( Iterator<NodeRowContext> iter2 = contexts.iterator(); iter2.hasNext();)
			{
				NodeRowContext ctx = iter2.next();

				if (ctx.setRootSet(node))
				{
					reachable.set(node.getIndex());
				}
			}
		}

		ArrayList<TreeNode2> trail = new ArrayList<TreeNode2>();

		for( Iterator<Record> iter = this.rowAxes.iterator(); iter.hasNext();)
		{
			Record field = iter.next();

			String headerText = String.format( texts[0], new Object[] { TextUtil.quote( texts[6]), field.getTitle() });

			this.writer.writeFooter(headerText);

			this.writer.startSection();

			List<String> columns = new ArrayList<String>();
			columns.add(TextUtil.quote( texts[17]));

			for( Iterator<NodeGroup> iter2 = this.columns.iterator(); iter2.hasNext();)
			{
				NodeGroup cat = iter2.next();
				columns.add(cat.getName());
			}

			this.writer.writeEach(this.palette, columns);

			List<TreeItem2> entries = this.context.nodesFor(this.session);

			for( Iterator<TreeItem2> iter2 = entries.iterator(); iter2.hasNext();)
			{
				TreeItem2 node = iter2.next();

				writeMatrixNode(trail, 0, node, field, reachable, evaluators);
			}

			this.writer.closeSection();
			this.writer.flushAll();

			if (this.truncator != null) {
				this.truncator.flush(null);
			}
		}
	}

	private void writeMatrixNode( List<TreeNode2> trail, int depth, TreeItem2 node, Record field, BitSet reachable, Map<NodeGroup, NodeVisitor> evaluators)
	{
		// Nodes that no column reaches are skipped with their subtrees.
		if ( !reachable.get(node.getIndex())) {
			return;
		}

		trackPath(trail, depth, node);

		writeMatrixRow(trail, depth, node, field, evaluators);

		if (node.getClass() == ClauseWrapper.class) {
			return;
		}

		for( Iterator<TreeItem2> iter = node.getChildren().iterator(); iter.hasNext();)
		{
			TreeItem2 child = iter.next();
			writeMatrixNode(trail, depth + 1, child, field, reachable, evaluators);
		}
	}

	private void writeMatrixRow( List<TreeNode2> trail, int depth, TreeItem2 node, Record field, Map<NodeGroup, NodeVisitor> evaluators)
	{
		ArrayList<TreeNode4> row = new ArrayList<TreeNode4>();

		addNodeCell(row, trail, depth, node, field);

		// The same level-1 rule as in writeColumnRow blanks maturity-2 cells in every column.
		boolean restrictAnswer = this.session.getPreferencesEditor().level() == 1;

		for( NodeGroup cat : this.columns)
		{
			NodeVisitor eval = (NodeVisitor)evaluators.get(cat);
			CreditRating outcome = eval.resultFor(node, field);

			String value = this.formatter.formatCell(node, outcome);

			if ((outcome.getMaturity() == 2) && (restrictAnswer)) {
				value = "";
			}

			addCell(row, value);
		}

		this.writer.writeAll(row);
	}

	/**
	 * Value cells always use the underline style, no matter their content.
	 */
	private void addCell( List<TreeNode4> row, String value)
	{
		row.add( new TreeNode4( TextStyle.underline, value));
	}

	/**
	 * Builds the name cell for a column-keyed row. In detail mode 1, the name is wrapped in a
	 * group followed by a bold title and plain value for each non-empty label. Indent is 0.5 per
	 * depth level, and values sit one level deeper, so at depth 2 the name and titles are at 1.0
	 * and the values at 1.5.
	 */
	private void addNodeCell( List<TreeNode4> row, List<TreeNode2> trail, int depth, TreeItem2 node, NodeGroup cat)
	{
		Attributes attrs = this.settings;
		String attrName =  texts[11];
		int detailMode = attrs.getIntAttr( attrName, 2);

		LabelSet labels = this.labeler.labelsFor(cat, this.rowAxes, node);

		String nodeName = node.toString();

		if (this.truncator != null)
		{
			int overflow = this.truncator.addIntTable(trail, labels);

			if (overflow > 0)
			{
				String suffix =  texts[10];
				nodeName = nodeName + String.format(suffix, new Object[] { Integer.valueOf(overflow) });
			}
		}

		TextStyle nameStyle = new TextStyle( TextStyle.plain, 0.5 * depth);

		TreeNode4 cell = new TreeNode4(nameStyle, nodeName);

		if (detailMode == 1)
		{
			TreeNode4 group = new TreeNode4();
			group.addChild(cell);

			for( Iterator<Record> iter = labels.records().iterator(); iter.hasNext();)
			{
				Record field = iter.next();

				String fieldValue = labels.label(field);

				if (fieldValue != null)
				{
					if (fieldValue.length() != 0) {
						String fieldName = field.getTitle();
						TextStyle labelStyle = new TextStyle(TextStyle.bold, 0.5 * depth);
						cell = new TreeNode4(labelStyle, fieldName + "");
						group.addChild(cell);

						TextStyle valueStyle = new TextStyle( TextStyle.plain, 0.5 * (depth + 1));
						cell = new TreeNode4(valueStyle, fieldValue);
						group.addChild(cell);
					}
				}
			}

			cell = group;
		}

		row.add(cell);
	}

	/**
	 * The record-keyed version of the name cell, used by the matrix. It reads its own detail-mode
	 * attribute, takes labels per column group, and reports overflow through addKeyTable with its
	 * own suffix format.
	 */
	private void addNodeCell( List<TreeNode4> row, List<TreeNode2> trail, int depth, TreeItem2 node, Record field)
	{
		Attributes attrs = this.settings;
		String attrName =  texts[3];
		int detailMode = attrs.getIntAttr( attrName, 2);

		AxisLabelSet labels = this.labeler.labelsFor(field, node);

		String cellName = node.toString();

		if (this.truncator != null)
		{
			int overflow = this.truncator.addKeyTable(trail, labels);

			if (overflow > 0)
			{
				String format =  texts[12];
				cellName = cellName + String.format(format, new Object[] { Integer.valueOf(overflow) });
			}
		}

		double indentLevel = 0.5 * depth;

		TextStyle nameStyle = new TextStyle( TextStyle.plain, indentLevel);

		TreeNode4 cell = new TreeNode4(nameStyle, cellName);

		if (detailMode == 1)
		{
			TreeNode4 group = new TreeNode4();
			group.addChild(cell);

			for( Iterator<NodeGroup> iter = labels.groups().iterator(); iter.hasNext();)
			{
				NodeGroup cat = iter.next();

				String fieldValue = labels.label(cat);

				if (fieldValue != null)
				{
					if (fieldValue.length() != 0) {
						String fieldName = cat.getName();
						TextStyle labelStyle = new TextStyle( TextStyle.bold, indentLevel);
						cell = new TreeNode4(labelStyle, fieldName + "");
						group.addChild(cell);

						TextStyle valueStyle = new TextStyle( TextStyle.plain, 0.5 * (depth + 1));
						cell = new TreeNode4(valueStyle, fieldValue);
						group.addChild(cell);
					}
				}
			}

			cell = group;
		}

		row.add(cell);
	}

	/**
	 * Trims the trail to the given depth before appending, so it always holds the current node's
	 * ancestors. For example, trail [A, B, C] at depth 1 with node D becomes [A, D].
	 */
	private void trackPath( List<TreeNode2> trail, int depth, TreeItem2 node)
	{
		this.visitedPath.add(node);

		while (trail.size() > depth) {
			trail.remove(trail.size() - 1);
		}

		trail.add(node);
	}

	/**
	 * Runs only for the standard display. For each visited node with a non-empty style set in this
	 * group, it writes the node name and then, one level indented, each reader item in that set,
	 * in the reader's order.
	 */
	private void writeAnnotations(NodeGroup cat)
	{
		if ( !Display.isStandard()) {
			return;
		}

		this.writer.flushAll();

		for (TreeNode2 node : this.visitedPath)
		{
			ItemSet styles = node.resolveStyle(cat);

			if ((styles != null) && ( !styles.isEmpty()))
			{
				this.writer.writeFooter(node.toString());
				this.writer.resetOutput();

				Iterator<Tag> iter2 = this.session.getReader().getItems().iterator();

				while ( iter2.hasNext())
				{
					Tag t = iter2.next();
					if (styles.contains(t) ) {
						this.writer.writeCounted(1, t.toString());
					}
				}

				this.writer.endBlock();
			}
		}
	}

	/**
	 * Does nothing when the module has no linked source. Otherwise the column list is replaced by
	 * that single group, for this call and any later one, before writeAll runs.
	 */
	public void render(ModuleNode tn)
	{
		TerminalNode cat = tn.getLinkedSource();
		if (cat == null) {
			return;
		}
		this.columns = new ArrayList<NodeGroup>();
		this.columns.add(cat);
		writeAll();
	}
}
