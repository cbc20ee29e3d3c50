/*
 * Presents the visible rows of a JTree as a six-column table: a selection checkbox, the tree
 * itself, a measure, an adjustment label, a quantity, and a flow or sum that depends on whether
 * the workspace is editable. getValueAt turns each table row into the user object of that tree
 * row. It then sends the object by kind to moduleValue, cellValue or nodeValue, which read values
 * for the one Record given to the constructor, either through the workspace's CandidateSolver or
 * through an Item it returns. export reuses the same column values to write CSV or HTML, or writes
 * an XML profile, and uses the shared selection set to pick which rows go out.
 */
package app.tree;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

class TreeTableModel extends AbstractTableModel
{
	/**
	 * Header text for each column, and its length sets getColumnCount; entry 0 is null because the
	 * checkbox column has no header, and entry 2 is replaced at the end of the constructor.
	 */
	private final String[] columnNames;
	final String[] columnLabels;
	private final JTree tree;
	private final Workspace workspace;
	/**
	 * Raw set of checked row user objects, stored as passed in, so changes the caller makes are
	 * seen by column 0 and by export.
	 */
	private final Set selection;
	private final Record record;
	/**
	 * Taken once from workspace.getPrinter(); module totals and item lookups all go through it.
	 */
	private final CandidateSolver compiler;

	TreeTableModel(JTree tree, Workspace workspace, Record record, Set selection)
	{
		this.columnNames = new String[] {
				null,
				String.format(strings[14], TextUtil.lookup(strings[4]), TextUtil.lookup(strings[5])),
				TextUtil.lookupTitle(strings[18]), TextUtil.lookupTitle(strings[13]),
				TextUtil.lookup(strings[19]), TextUtil.lookup(strings[9]) };
		this.columnLabels = new String[] { null, null,
				TextUtil.lookup(strings[0]),
				TextUtil.lookup(strings[3]),
				TextUtil.lookup(strings[10]),
				TextUtil.lookup(strings[16]) };
		this.tree = tree;
		this.workspace = workspace;
		this.selection = selection;
		this.compiler = workspace.getPrinter();
		this.record = record;

		// The measure code is read only here, so a later preference change shows up only in a
		// newly built model.
		int mk = workspace.getPreferencesEditor().getMeasureCode();
		columnNames[2] = Measure.displayName(mk);
		this.columnLabels[2] = Measure.label(mk);
	}

	/**
	 * JTable uses this class to pick a renderer and editor, so column 5 must follow the same
	 * isEditable test that moduleValue, cellValue and nodeValue use; indexes outside 0 to 5 give
	 * Object.
	 */
	@Override
	public Class getColumnClass(int columnIndex)
	{
		Class retVal = Object.class;
		switch (columnIndex)
		{
			case 0:
				retVal = Boolean.class;
				break;
			case 1:
				retVal = JTree.class;
				break;
			case 2:
				retVal = Measure.class;
				break;
			case 3:
				retVal = String.class;
				break;
			case 4:
				retVal = String.class;
				break;
			case 5:
				if (workspace.isEditable())
					retVal = CashFlow.class;
				else
					retVal = String.class;
				break;
		}
		return retVal;
	}

	@Override
	public int getColumnCount()
	{
		return columnNames.length;
	}

	@Override
	public String getColumnName(int columnIndex)
	{
		return columnNames[columnIndex];
	}

	/**
	 * JTree counts only rows that are visible now, so expanding or collapsing nodes changes the
	 * table's row count.
	 */
	@Override
	public int getRowCount()
	{
		return tree.getRowCount();
	}

	/**
	 * Returns null when the row is past the tree's last visible row; every tree node is cast to
	 * DefaultMutableTreeNode.
	 */
	Object getRowObject(int row)
	{
		TreePath path = tree.getPathForRow(row);
		if (path == null)
			return null;
		Object xNode = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
		return xNode;
	}

	/**
	 * Any object that is not a TreeItem5 gives null, because the failed cast is caught. A null
	 * input also gives null, because the call on it throws and is caught.
	 */
	private FlagSnapshot cellOf(Object u)
	{
		try {
			FlagSnapshot fo = ((TreeItem5) u).getCell();
			return fo;
		}
		catch (Exception e) {
			return null;
		}
	}

	private PlanNode referenceOf(Object u)
	{
		try {
			PlanNode fo = ((TreeItem5) u).getReference();
			return fo;
		}
		catch (Exception e) {
			return null;
		}
	}

	/**
	 * Order matters: Workspace and Context2 rows both show whole-workspace totals through a null
	 * module, and an object that has both a cell and a reference is shown as a cell. Unknown kinds
	 * are logged; a null row object throws at getClass, is recorded, and the method returns null.
	 */
	@Override
	public Object getValueAt(int row, int column)
	{
		Object u1 = this.getRowObject(row);
		try {
			// Checkbox column
			if (column == 0)
				return this.selection.contains(u1);
			if (u1 instanceof Workspace) {
				return this.moduleValue(null, column);
			}
			else if (u1 instanceof Context2) {
				return this.moduleValue(null, column);
			}
			else if (u1 instanceof Bookmark) {
				return null;
			}
			else if (u1 instanceof ModuleNode) {
				return this.moduleValue((ModuleNode) u1, column);
			}
			else if (cellOf(u1) != null) {
				return cellValue(cellOf(u1), column);
			}
			else if (referenceOf(u1) != null) {
				return nodeValue(referenceOf(u1), column);
			}
			DebugLog.logf(strings[17], u1.getClass(), u1);
		}
		catch (Exception e) {
			ErrorLog.record(e, strings[6], null, u1);
		}
		return null;
	}

	/**
	 * A null module means totals for the whole workspace. When the mode code is 0, columns 0 to 2
	 * return null; otherwise they and column 3 fall through to compiler.getValue.
	 */
	private Object moduleValue(ModuleNode module, int column)
	{
		int m = MainWindow.getModeCode();
		switch (column)
		{
			case 0:
			case 1: // Tree
			case 2:
				if (m != 0)
					break;
				return null;
			case 3:
				break;
			case 4:
				return compiler.evaluateValue(record, module, null);
			case 5:
				if (workspace.isEditable())
					return compiler.evaluateFlow(record, module, null);
				else
					return compiler.evaluateSum(record, module, null, null);
			default:
				return null;
		}
		return compiler.getValue(record, module, null);
	}

	/**
	 * Returns null when the solver has no Item for the cell. Column 2 falls through to the item's
	 * measure. Column 3 gives a fixed table string when no adjustment exists for the record.
	 */
	private Object cellValue(FlagSnapshot fo, int column)
	{
		int m = MainWindow.getMode();
		Item o = compiler.itemFor(fo);
		if (o == null)
			return null;
		switch (column)
		{
			case 0:
			case 1: // Tree
				if (m == 0)
					break;
				return null;
			case 2:
				break;
			case 3:
			{
				Adjustment adj = o.getAdjustment(record);
				if (adj == null)
					return strings[15];
				return adj.getLabel();
			}
			case 4:
				return o.getQuantity(record);
			case 5:
				if (workspace.isEditable())
					return o.getBrushFor(record);
				else
					return o.getAlternateValueFor(record);
			default:
				return null;
		}
		return o.getMeasure(record);
	}

	/**
	 * Same column layout as cellValue, but the Item comes from the plan node and a different table
	 * string stands in for a missing adjustment.
	 */
	private Object nodeValue(PlanNode node, int column)
	{
		int m = MainWindow.getMode();
		Item o = compiler.itemForNode(node);
		if (o == null)
			return null;
		switch (column)
		{
			case 0:
			case 1: // Tree
				if (m == 0)
					break;
				return null;
			case 2:
				break;
			case 3:
			{
				Adjustment adj = o.getAdjustment(record);
				if (adj == null)
					return strings[22];
				return adj.getLabel();
			}
			case 4:
				return o.getQuantity(record);
			case 5:
				if (workspace.isEditable())
					return o.getBrushFor(record);
				else
					return o.getAlternateValueFor(record);
			default:
				return null;
		}
		return o.getMeasure(record);
	}

	/**
	 * One format string sends the call down the XML path, which writes only the profile headers
	 * for this record and ignores rows and selection. Any other string opens a text writer with a
	 * charset taken from the table. File and encoding errors from either writer's constructor
	 * reach the caller.
	 */
	void export(String csv_html, File file)
		throws FileNotFoundException, UnsupportedEncodingException
	{
		int m = MainWindow.getMode();
		if (csv_html.equals(strings[12]))
		{
			CompactXmlWriter xw = new CompactXmlWriter(file, strings[8], workspace);
			List userRecords = new ArrayList();
			userRecords.add(record);
			ProfileXml.writeHeadersAlt(xw, workspace, (Iterable) null, userRecords);
			xw.endArray();
			return;
		}
		PrintWriter xl = new CharsetPrintWriter(file, strings[21]);
		// If nothing is selected, export all rows
		List result = new ArrayList();
		int n = tree.getRowCount();
		int i = 0;
		boolean htm;
		// The loop sets htm on both of its exits, which Java requires before htm is read below; in
		// mode 0 it stops at the first row.
		while (true) {
			if (i >= n) {
				htm = csv_html.equals(strings[1]);
				break;
			}
			Object value = this.getRowObject(i);
			boolean exportAll = this.selection.isEmpty();
			if (m == 0) {
				htm = exportAll;
				break;
			}
			if (exportAll || this.selection.contains(value)) {
				result.add(value);
			}
			i++;
		}
		if (htm)
		{
			this.writeHtml(result, xl);
			if (m == 0)
				this.writeRows(result, xl);
		}
		else
		{
			this.writeRows(result, xl);
		}
		xl.close();
	}

	/**
	 * The header starts at index 1, so the checkbox column never reaches the CSV.
	 */
	private void writeRows(List<Object> rows, PrintWriter xl)
	{
		CsvWriter csv = new CsvWriter(xl, workspace);
		int m = MainWindow.getMode();

		// Header
		int j = 1;
		while (true)
		{
			if (j >= columnNames.length)
			{
				csv.endRow();
				break;
			}
			csv.writeString(columnNames[j]);
			j++;
			if (m == 0)
				break;
		}

		for (Object obj : rows)
		{
			writeCsvRow(obj, csv);
			if (m == 0)
				break;
		}
	}

	/**
	 * A bookmark becomes a one-cell row. A module's name is padded by its depth, and a cell's key
	 * name by its owner's depth plus one. Values start at column 2 because the padded name takes
	 * the place of column 1. Objects of any other kind write nothing.
	 */
	private void writeCsvRow(Object obj, CsvWriter csv)
	{
		int m = MainWindow.getMode();
		if (obj instanceof Bookmark)
		{
			Bookmark bn = (Bookmark) obj;
			csv.writeString(bn.formatLabel());
			csv.endRow();
			return;
		}
		if (obj instanceof ModuleNode)
		{
			ModuleNode xj = (ModuleNode) obj;
			csv.writePadded((xj.getDepth()), xj.toString());
			for (int i = 2; i < this.getColumnCount(); i++) {
				csv.writeValue(this.moduleValue(xj, i));
				if (m == 0)
					return;
			}
			csv.endRow();
			return;
		}
		if (cellOf(obj) != null)
		{
			FlagSnapshot cho = cellOf(obj);
			ModuleNode xj = cho.getOwner();
			ThreatEntry wx = cho.getKey();
			csv.writePadded((xj.getDepth() + 1), wx.getName());
			for (int i = 2; i < this.getColumnCount(); i++) {
				csv.writeValue(this.cellValue(cho, i));
				if (m == 0)
					return;
			}
			csv.endRow();
			return;
		}
	}

	/**
	 * With six column names, the LengthSpec covers columns 1 to 5, the same columns the header
	 * loop writes. A record that is none gets a generic subtitle before, or instead of, its full
	 * label.
	 */
	private void writeHtml(List<Object> rows, PrintWriter xl)
	{
		int m = MainWindow.getModeCode();

		HtmlReportWriter wWebXml = new HtmlReportWriter(xl);
		wWebXml.visitTypeArg(1, TextUtil.lookupCased(strings[2], TextCase.Sentence));
		if (Record.isNone(record))
		{
			wWebXml.visitWildcard(2, TextUtil.lookupCased(strings[7], TextCase.Sentence));
			if (m != 0)
				wWebXml.visitWildcard(2, record.getFullLabel());
		}
		else
		{
			wWebXml.visitWildcard(2, record.getFullLabel());
		}
		wWebXml.setFormat(new LengthSpec(1.0, 1, columnNames.length - 1, "",
		                             strings[11],
		                             strings[20]));

		wWebXml.endBlock();
		int i = 1;
		while (true)
		{
			if (i >= columnNames.length)
			{
				wWebXml.flush();
				break;
			}
			wWebXml.writeCell(columnNames[i]);
			i++;
			if (m != 0)
				break;
		}
		for (Object obj : rows)
		{
			wWebXml.endBlock();
			writeHtmlRow(obj, wWebXml);
			wWebXml.flush();
			if (m != 0)
				return;
		}
		wWebXml.beginBlock();
		wWebXml.reset();
	}

	/**
	 * Indentation is paramName of twice the depth; a cell whose owner module is at depth 2 gets
	 * paramName(6).
	 */
	private void writeHtmlRow(Object obj, HtmlReportWriter wWebXml)
	{
		int m = MainWindow.getModeCode();
		if (obj instanceof Bookmark)
		{
			Bookmark bn = (Bookmark) obj;
			wWebXml.writeCellAlt(bn.formatLabel());
			return;
		}
		if (obj instanceof ModuleNode)
		{
			ModuleNode xj = (ModuleNode) obj;
			wWebXml.writeCellAlt(wWebXml.paramName((xj.getDepth()) * 2) + xj.toString());
			for (int i = 2; i < this.getColumnCount(); i++) {
				ValueRenderer.renderCell(wWebXml, this.moduleValue(xj, i));
				if (m != 0)
					break;
			}
			return;
		}
		if (cellOf(obj) != null)
		{
			FlagSnapshot cho = cellOf(obj);
			ModuleNode xj = cho.getOwner();
			ThreatEntry wx = cho.getKey();
			wWebXml.writeCellAlt(wWebXml.paramName((xj.getDepth() + 1) * 2) + wx.getName());
			int i = 2;
			do {
				if (i >= this.getColumnCount())
					return;
				ValueRenderer.renderCell(wWebXml, this.cellValue(cho, i));
				i++;
			}
			while (m == 0);
		}
	}

	/**
	 * Filled once when the class loads; the columns, format tests and fallback labels read from it
	 * by index.
	 */
	private static final String[] strings;
	static {
		String[] table = new String[23];
		// Slots that decode does not reach stay non-null.
		Arrays.fill(table, "");
		int count = decode("", 9, 58, table, 0);
		// Starts at the count the first call returned, so the two sources fill slots one after
		// another.
		decode("", 5, 94, table, count);
		strings = table;
	}

	// Decodes length-prefixed chunks; the first chunk's length is passed in.
	private static int decode(String packed, int firstLength, int key, String[] table, int count)
	{
		int length = packed.length();
		int chunkLength = firstLength;
		int pos = -1;
		// Each pass takes chunkLength chars, XORs each one with key ^ mask(k), and stores the
		// interned result. The char right after the chunk gives the next chunk's length, and the
		// pos++ at the top skips it. With firstLength 9, the first chunk is chars 0 to 8, the
		// length sits at 9, and the next chunk starts at 10.
		while (length > 0) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int k = 0;
			do {
				chars[k] = (char) (chars[k] ^ (key ^ mask(k)));
				k++;
			}
			while (k < chars.length);
			table[count++] = new String(chars).intern();
			pos += chunkLength;
			// Returns the next free slot index, so a caller can append after it.
			if (pos >= length)
				return count;
			chunkLength = packed.charAt(pos);
		}
		return count;
	}

	/**
	 * The mask repeats every 7 characters, so characters k and k+7 are XORed with the same value.
	 */
	private static int mask(int index)
	{
		switch (index % 7) {
			case 0:
				return 69;
			case 1:
				return 12;
			case 2:
				return 46;
			case 3:
				return 127;
			case 4:
				return 40;
			case 5:
				return 103;
			default:
				return 32;
		}
	}
}
