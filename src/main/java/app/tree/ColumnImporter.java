package app.tree;

import java.io.Reader;
import java.util.Arrays;

public class ColumnImporter {
	private final Workspace context;
	private final Reader reader;
	
	public ColumnImporter(Workspace context, Reader reader) {
		this.context = context;
		this.reader = reader;
	}
	
	/**
	 *  Imports the reader's rows as values into the workspace.
	 */
	public void importColumns() {
		final CsvReader parser = new CsvReader(reader, context.getPreferencesEditor().getOptions());
		
		// Locate the column of each header.
		int nodeIndex = -1;
		int parentIndex = -1;
		
		int selectorIndex = -1;
		int recordIndex = -1;
		
		int valueIndex = -1;
		
		for (int i = 0; i < parser.getHeaderCount(); i++) {
			final String name = parser.getHeader(i);
			
			if (name.equalsIgnoreCase(strings[9])) {
				nodeIndex = i;
			} else if (name.equalsIgnoreCase(strings[7])) {
				parentIndex = i;
			} else if (name.equalsIgnoreCase(strings[11])) {
				selectorIndex = i;
			} else if (name.equalsIgnoreCase(strings[14])) {
				recordIndex = i;
			} else if (name.equalsIgnoreCase(strings[12])) {
				valueIndex = i;
			}
		}
		
		// Report missing required columns.
		if (nodeIndex < 0 && parentIndex < 0) {
			DialogReporter.reportFault(reader.toString(), context, strings[10]);
			return;
		}
		
		if (selectorIndex < 0) {
			DialogReporter.reportFault(reader.toString(), context, strings[15]);
			return;
		}
		if (recordIndex < 0) {
			DialogReporter.reportFault(reader.toString(), context, strings[1]);
			return;
		}
		
		if (valueIndex < 0) {
			DialogReporter.reportFault(reader.toString(), context, strings[6]);
			return;
		}
		
		AccessManager manager = context.getZones();
		manager.enable();
		
		while (parser.nextRecord()) {
			final TreeItem2 node = findNode(parser, nodeIndex, parentIndex);
			
			if (node == null) {
				continue;
			}
			
			final NodeGroup section = context.findDocument(parser.getValue(selectorIndex));
			
			if (section == null) {
				continue;
			}
			
			final Record record = context.getBuffers().findItem(parser.getValue(recordIndex));
			
			if (record == null) {
				continue;
			}
			
			manager.register(section, node, record, parser.getValue(valueIndex));
		}
		
		manager.disable();
	}
	
	public void importSelection(Catalog _export) {
		final CsvReader parser = new CsvReader(reader, context.getPreferencesEditor().getOptions());
		
		// Locate the column of each header.
		int refIndex = -1;
		int idIndex = -1;
		int typeIndex = -1;
		int valueIndex = -1;
		
		for (int i = 0; i < parser.getHeaderCount(); i++) {
			final String name = parser.getHeader(i);
			
			if (name.equalsIgnoreCase(strings[16])) {
				refIndex = i;
			} else if (name.equalsIgnoreCase(strings[2])) {
				idIndex = i;
			} else if (name.equalsIgnoreCase(strings[0])) {
				typeIndex = i;
			} else if (name.equalsIgnoreCase(strings[4])) {
				valueIndex = i;
			}
		}
		
		// Report missing required columns.
		if (refIndex < 0) {
			DialogReporter.reportFault(reader.toString(), context, strings[13]);
			return;
		}
		
		if (idIndex < 0) {
			DialogReporter.reportFault(reader.toString(), context, strings[8]);
			return;
		}
		
		if (typeIndex < 0) {
			DialogReporter.reportFault(reader.toString(), context, strings[5]);
			return;
		}
		
		if (valueIndex < 0) {
			DialogReporter.reportFault(reader.toString(), context, strings[3]);
			return;
		}
		
		AccessManager manager = context.getZones();
		
		while (parser.nextRecord()) {
			final Node item = _export.getItem(parser.getValue(refIndex));
			
			if (item == null) {
				continue;
			}
			
			final NodeGroup section = context.findDocument(parser.getValue(idIndex));
			
			if (section == null) {
				continue;
			}
			
			final Record record = context.getBuffers().findItem(parser.getValue(typeIndex));
			
			if (record == null) {
				continue;
			}
			
			manager.register(section, item, record, parser.getValue(valueIndex));
		}
	}
	
	private TreeItem2 findNode(CsvReader parser, int nodeIndex, int parentIndex) {
		final String parentAlias = parentIndex < 0 ? null : parser.getValue(parentIndex);
		final String alias = nodeIndex < 0 ? null : parser.getValue(nodeIndex);
		
		final TreeItem2 node = ResourceHub.getDefaultCatalog()
				.findGroupedEntry(parentAlias, alias);
		
		if (node == null) {
			LogConsole.reportOnce(parentAlias);
		}
		
		return node;
	}
	
	private static final String[] strings;
	static {
		// Decodes the string table: each part is masked with the source key and a position-dependent value.
		String[] decoded = new String[17];
		Arrays.fill(decoded, "");
		int count = 0;
		String source = "";
		int sourceLength = source.length();
		char partLength = '\u0005';
		int offset = -1;
		int key = 2;
		boolean lastSource = false;
		while (sourceLength > 0) {
			final char[] chars = source.substring(++offset, offset + partLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 89;
						break;
					case 1:
						mask = 96;
						break;
					case 2:
						mask = 35;
						break;
					case 3:
						mask = 76;
						break;
					case 4:
						mask = 12;
						break;
					case 5:
						mask = 123;
						break;
					default:
						mask = 106;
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
			partLength = '\u0019';
			offset = -1;
			key = 39;
			lastSource = true;
		}
		strings = decoded;
	}
}
