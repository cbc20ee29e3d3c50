/*
 * Shows a confirmation dialog for a node selection and, on OK, logs the selected page names and
 * writes an XML report to a file the user picks. The report lists one item per module whose
 * profile is selected, with its non-empty quantities, then the largest value seen for each catalog
 * key and the merged access level of the selected pages. A header follows with the summary record,
 * version, preferred name, one evaluated group per message catalog, and optional metadata. Element
 * and attribute names come from a string table built at class load, so it must be filled before
 * the number format reads from it. Failures are shown through DialogReporter instead of being
 * thrown.
 */
package app.tree;

import java.awt.GraphicsConfiguration;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JOptionPane;

/**
 * Writes the current node selection and profile values to an XML 
 * report file.
 */
public class ReportExporter {
	
	/**
	 * Holds 37 slots; two decodeTable calls fill it, the second starting at the index where the
	 * first stopped.
	 */
	private static final String[] strings;
	
	static {
		String[] table = new String[37];
		// Fills every slot first so that any slot the decoding leaves untouched is non-null.
		Arrays.fill(table, "");
		int count = decodeTable("", 2, 49, table, 0);
		decodeTable("", 4, 5, table, count);
		strings = table;
	}
	
	/** Value between L3 and L4 */
	public static final float upperMidpoint = (CellValue.L3.getValue() + CellValue.L4.getValue())/2;
	
	/** Value between L2 and L3 */
	public static final float lowerMidpoint = (CellValue.L2.getValue() + CellValue.L3.getValue())/2;
	
	private static final DecimalFormat format;
	
	static {
		// Static initializers run in source order, so the table is already filled when strings[16]
		// is read; Locale.ENGLISH keeps the decimal separator fixed whatever the default locale
		// is.
		format = (DecimalFormat) NumberFormat.getNumberInstance(Locale.ENGLISH);
		format.applyPattern(strings[16]);
	}
	
	/**
	 * Displays a confirmation dialog, and exports the current node
	 * {@code selection} to a user-chosen report file if {@code OK} 
	 * is chosen.
	 */
	public static void export(NodeGroup selection, GraphicsConfiguration config) {
		Workspace c = selection.context;
		// The group covers all documents of the workspace, and only the given selection is made a
		// member.
		AccessGroup group = new AccessGroup(c.getDocuments(), null);
		group.setMembership(selection, true);
		ReportExporter rex = new ReportExporter(c);
		rex.confirmAndExport(group, config);
		// After an export, a non-null text cache replaces the shared pool with a new 5-slot array.
		if (TextUtil.getCache() != null) {
			StatsAccumulator.setPool(new TextUtil[5]);
		}
	}
	
	private final Workspace model;
	private final SummaryLabels summary;
	/**
	 * Filled in writeHeader; as a HashMap its entries come out in no fixed order.
	 */
	private final Map<String, String> metadata = new HashMap<String, String>();
	
	private ReportExporter(Workspace c) {
		model = c;
		summary = new SummaryLabels(c);
	}

	// Ask for confirmation, then write a report based on the given selection.
	private void confirmAndExport(AccessGroup selection, GraphicsConfiguration config) {
		if (selection == null) {
			return;
		}
		// The dialog is parented to the frame for the given configuration and shows the summary
		// text.
		int choice = JOptionPane.showConfirmDialog(TextUtil.frameFor(config), summary.buildText(), 
				strings[30], JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, 
				Display.getIcon());
		boolean confirmed = (choice == JOptionPane.OK_OPTION);
		if (!confirmed) {
			return;
		}
		// Logging happens before the file chooser, so the selection is logged even when the save
		// is cancelled.
		logSelection(selection);
		exportToFile(selection, config);
	}

	private void exportToFile(AccessGroup selection, GraphicsConfiguration config) {
		try {
			// Get the file to which to write.
			File file = model.getSourceHolder().chooseSaveFile(model, strings[23], config);
			// A null file means no file was chosen, and nothing is written.
			if (file != null) {
				writeReport(file, selection);
			}
		} catch (IOException e) {
			// I/O failures are reported with the workspace; any other exception goes through the
			// overload without it.
			DialogReporter.reportError(model, strings[29], e);
		} catch (Exception e) {
			DialogReporter.reportError(strings[35], e);
		}
	}

	/**
	 * Walks the documents in flattened order and joins the names of the selected pages with the
	 * strings[26] separator.
	 */
	private void logSelection(AccessGroup selection) {
		StringBuilder sb = new StringBuilder();
		for (NodeGroup page : model.getDocuments().flatten()) {
			if (selection.hasMember(page)) {
				if (sb.length() > 0) {
					sb.append(strings[26]);
				}
				sb.append(page.getName());
			}
		}
		LogConsole.logValue(LogLevel.INFO, strings[24] + sb);
	}
	
	/**
	 * Writes the root element, the items, then the header; the finally block closes the writer,
	 * and the empty catch absorbs any failure while closing.
	 */
	private void writeReport(File file, AccessGroup selection) {
		CompactXmlWriter writer = null;
		try {
			writer = new CompactXmlWriter(file, strings[34], model);
			writer.name(strings[27]);
			writer.stringProperty(strings[5], strings[2]);
			writeItems(writer, selection);
			writeHeader(writer, selection);
			writer.value(strings[11]);
			// The success message shows the absolute path of the written file.
			DialogReporter.showInfo(model, strings[35], file.getAbsolutePath());
		} catch (IOException e) {
			DialogReporter.reportError(model, strings[35], e);
		} catch (Exception e) {
			DialogReporter.reportError(strings[35], e);
		} finally {
			try {
				writer.endArray();
			} catch (Exception e) {}
		}
	}
	
	/**
	 * Each name(...) call below is matched by a later beginObject() call that ends that element.
	 * flagValues is indexed by key.getIndex(), so every key index must be below the number of
	 * keys.
	 */
	private void writeItems(CompactXmlWriter writer, AccessGroup selection) {
		List<CatalogKey> relevantKeys = NameRegistry.getEntries();
		Quantity[] flagValues = new Quantity[relevantKeys.size()];
		// Starting from zero gives Quantity.max a baseline for keys that no selected profile sets.
		Arrays.fill(flagValues, Quantity.zero());
		for (ModuleNode i : model.getPages().getAllItems()) {
			boolean selected = selection.hasMember(i.getProfile());
			if (!selected) {
				// If the profile is not selected, its flag values should 
				// not contribute to the max values in flagValues.
				continue;
			}
			writer.name(strings[25]);
			writer.stringProperty(strings[3], i.getIconName());
			writer.stringProperty(strings[4], i.getDisplayTitle());
			writer.element(strings[28], i.getCategory());
			for (CatalogKey key : relevantKeys) {
				Quantity value = i.getQuantity(key);
				if (Quantity.isEmptyOrNull(value)) {
					continue;
				}
				// Keep the max flag values for all profiles
				flagValues[key.getIndex()] = Quantity.max(model, flagValues[key.getIndex()], value);
				writer.name(strings[12]);
				writer.stringProperty(strings[17], key.getShortName());
				String text = value.toString().replaceAll(strings[22], "").replaceAll("", "");
		    	writer.stringProperty(strings[8], text);
		    	writer.beginObject();
			}
		    writer.beginObject();
		}
		writer.name(strings[20]);
		for (CatalogKey key : relevantKeys) {
			Quantity value = flagValues[key.getIndex()];
			if (Quantity.isEmptyOrNull(value)) {
				continue;
			}
			writer.name(strings[15]);
			writer.stringProperty(strings[13], key.getShortName());
			// Keys whose maximum is still empty or null are left out of the maximum block.
			String text = value.toString().replaceAll(strings[0], "").replaceAll("", "");
	    	writer.stringProperty(strings[18], text);
	    	writer.beginObject();
		}
		AccessLevel access = AccessLevel.VOID;
		for (NodeGroup page : model.getDocuments().flatten()) {
			if (selection.hasMember(page)) {
				// Starts from VOID and folds the level of each selected page into it.
				access = AccessLevel.merge(access, page.getLevel());
			}
		}
		writer.name(strings[14]);
		writer.objectProperty(strings[31], access);
		writer.beginObject();
		// The second beginObject ends the element opened by name(strings[20]), so the maximum
		// entries and the access element sit inside it.
		writer.beginObject();
	}
	
	private void writeHeader(CompactXmlWriter writer, AccessGroup selection) {
		writer.name(strings[1]);
		writer.intProperty(strings[10], 2);
		writer.objectProperty(strings[19], summary.getRecord());
		writer.writeStringProperty(strings[32], Versions.getVersion());
		writer.writeStringProperty(strings[7], Catalog.findPreferredName());
		// Statistics are written before the metadata properties.
		writeStats(writer, summary.getRecord(), selection);
		metadata.put(strings[9], summary.getHeader()); 
		metadata.put(strings[21], summary.getFooter());
		metadata.put(strings[6], summary.getLabel());
		for (String k : metadata.keySet()) {
			String value = metadata.get(k);
			// Null or empty metadata values produce no property.
			if (value != null && !value.isEmpty()) {
				writer.writeStringProperty(k, value);
			}
		}
		writer.beginObject();
	}
	
	private void writeStats(CompactXmlWriter writer, Record record, AccessGroup selection) {
		Map<String, String> messages = TextUtil.getMessages();
		// The TreeSet sorts the message keys, so groups are written in sorted key order.
		for (String key : new TreeSet<>(messages.keySet())) {
			String catalogAlias = messages.get(key);
			Catalog c = Catalog.findByAlias(catalogAlias);
			// Aliases with no matching catalog are skipped.
			if (c == null) continue;
			// Only items marked expandable in the catalog get an element of their own in
			// writeNode.
			Set<String> expandableKeys = new HashSet<>();
			for (Node item : c.getItems()) {
				if (item.isExpandable()) {
					expandableKeys.add(item.getKey());
				}
			}
			Catalog source = model.findSource(catalogAlias);
			CompositeEvaluator eval = new CompositeEvaluator(model, source, selection);
			writeGroup(writer, record, key, eval, expandableKeys);
		}
		
	}

	private void writeGroup(CompactXmlWriter writer, Record record, String key,
			CompositeEvaluator eval, Set<String> expandableKeys) {
		// The root carries no data, so writeNode writes nothing for it and only walks its
		// children.
		HierarchyNode root = new HierarchyNode(null);
		for (Node item : eval.getSourceSet().getItems()) {
			root.addChild(item);
		}
		writeNode(writer, key, record, root, eval, expandableKeys);
	}
	
	/**
	 * Writes depth first, each node before its children, and only for nodes whose key is in
	 * expandableKeys.
	 */
	private void writeNode(CompactXmlWriter writer, String key, Record record,
			HierarchyNode node, CompositeEvaluator eval, Set<String> expandableKeys) {
		Node n = node.getData();
		if (n != null && expandableKeys.contains(n.getKey())) {
			Node item = (Node) n;
			Outcome result = eval.buildResult(item, record);
			writer.name(key);
			writer.stringProperty(strings[36], n.getKey());
			int p = percentOf(result);
			writer.intProperty(strings[33], p);
			writer.nullProperty(textOf(result));
	    	writer.beginObject();
		}
		for (HierarchyNode child : node.getChildren()) {
			writeNode(writer, key, record, child, eval, expandableKeys);
		}
	}

	// Returns -1 if the score is negative or cannot be read.
	private int percentOf(Outcome result) {
		try {
			if (CreditRating.isNullOrAny(result.getRating())) {
				double p = result.getAlternateRating().getScore();
				return (p >= 0) ? (int) Math.round(p * 100) : -1;
			}
			else {
				double p = result.getRating().getScore();
				return (p >= 0) ? (int) Math.round(p * 100) : -1;
			}
		} catch (Exception e) {
			return -1;
		}
	}
	
	/**
	 * Prefers the primary rating's label; if it is null, uses the alternate rating's label. A
	 * missing alternate, a null label or any exception gives "".
	 */
	private String textOf(Outcome result) {
		String text;
		try {
			text = result.getRating().label();
			if (text != null) {
				return text;
			}
			CreditRating ms = result.getAlternateRating();
			text = (ms == null)? "" : ms.label();
			return (text == null)? "" : (text.isEmpty())? "" : text;
		} catch (Exception e) {
			return "";
		}
	}
	
	// Decodes a packed table of length-prefixed, XOR-masked strings.
	private static int decodeTable(String packed, int firstLength, int seed, String[] out, int index) {
		int length = firstLength;
		int pos = 0;
		while (packed.length() > 0) {
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				chars[j] = (char) (chars[j] ^ (seed ^ mask(j)));
			}
			out[index++] = new String(chars).intern();
			pos += length;
			if (pos >= packed.length()) {
				return index;
			}
			length = packed.charAt(pos);
			pos++;
		}
		return index;
	}
	
	/**
	 * Repeats every 7 positions; for example, position 8 gives 8 % 7 = 1 and so 14.
	 */
	private static int mask(int index) {
		switch (index % 7) {
		case 0:
			return 19;
		case 1:
			return 14;
		case 2:
			return 39;
		case 3:
			return 79;
		case 4:
			return 116;
		case 5:
			return 43;
		default:
			return 83;
		}
	}
	
}
