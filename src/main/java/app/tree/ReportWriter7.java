package app.tree;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ReportWriter7 {

	public static void writeReport(CompactXmlWriter writer, Workspace workspace, boolean compact) {
		int globalFlag = Workspace.getFlag();
        if (compact) {
            writer.name(labels[21]);
            if (globalFlag == 0) {
                writer.name(labels[12]);
            }
        } else {
            writer.name(labels[12]);
        }
        writer.stringProperty("", compact ? labels[13] : workspace.getName2());
        writer.stringProperty(labels[16], ResourceHub.getPrimaryName());
        writer.stringProperty(labels[23], ResourceHub.getCurrentName());
        writer.stringProperty(labels[15], Versions.getVersion());
        writer.stringProperty(labels[8], Long.toString(ProcessHandle.current().pid()));
        if (!compact) {
            writer.nullProperty(workspace.getLabel());
            writer.element(labels[17], workspace.getDescription());
        }
        Display.writeInfo(writer);
        writer.writeStringProperty(labels[31], Display.getTitle());
        writeFiles(writer, labels[29], ResourceHub.getTertiaryService());
        writeFiles(writer, labels[24], workspace.getOwner());
        EntryRegistry.writeEntries(writer);
        if (!compact) {
            workspace.getOptions().writeTo(writer);
        }
        writer.name(labels[6]);
        workspace.getPreferencesEditor().writeTo(writer);
        writer.beginObject();
        workspace.writeSettings(writer);
        workspace.getStats().write(writer);
        writer.name(labels[26]);
        Iterator docs = workspace.getAllDocuments().iterator();
        while (true) {
            if (docs.hasNext()) {
                NodeGroup inst = (NodeGroup) docs.next();
                inst.writeTo(writer, compact);
                if (globalFlag == 0) {
                    break;
                }
                continue;
            }
            writer.beginObject();
            workspace.getReader().write(writer, compact);
            workspace.getBuffers().writeTo(writer, compact);
            workspace.getLinkerHolder().writeTo(writer, compact);
            break;
        }
        if (!compact) {
            writeEntries(writer, labels[27], workspace.getEvents().get(labels[4]));
            writeEntries(writer, labels[32], workspace.getEvents().get(labels[36]));
            writeEntries(writer, labels[5], workspace.getEvents().get(labels[34]));
        }
        workspace.getPages().writeTo(writer, compact);
        workspace.getSensors().save(writer, compact);
        workspace.getMonitor().save(writer, compact);
        workspace.getIndexerHolder().writeTo(writer);
        workspace.getIndexer().writeTo(writer, compact);
        workspace.getHistory().writeTo(writer, compact);
        workspace.getPainter().writeTo(writer, compact);
        workspace.getSorter().writeTo(writer, compact);
        workspace.getLayout().writeRules(writer, compact);
        workspace.getZones().writeTo(writer, compact);
        workspace.getReport().writeTo(writer, compact);
        workspace.getTrackerHolder().save(writer, compact);
        workspace.getChannelWriter(Category.LOG).writeTo(writer);
        workspace.getChannelWriter(Category.PHYS).writeTo(writer);
        workspace.getChannelWriter(Category.TEMPEST).writeTo(writer);
        workspace.getSearchResults().write(writer);
        writeBindings(writer, workspace, compact);
        writeReferences(writer, workspace, compact);
        Category[] categories = Category.values();
        for (Category category : categories) {
            PlanExporter.writePlan(writer, workspace, category, compact);
            if (globalFlag == 0) {
                return;
            }
        }
        writer.endObject();
	}

	private static void writeEntries(CompactXmlWriter writer, String name, Map<String, String> groups) {
		int depth = Workspace.getDepth();
        if (groups.isEmpty()) {
            return;
        }
        Iterator<String> nameIterator = groups.keySet().iterator();
        while (nameIterator.hasNext()) {
            String groupName = nameIterator.next();
            String values = groups.get(groupName);
            if (values != null && (!values.isEmpty() || depth != 0)) {
                writer.name(name);
                writer.stringProperty(labels[22], groupName);
                writer.nullProperty(values);
                writer.beginObject();
                if (depth != 0) {
                    return;
                }
            }
        }
	}

    private static void writeBindings(CompactXmlWriter writer, Workspace workspace, boolean compact) {
        int globalFlag = Workspace.getFlag();
        Iterator catalogs = workspace.getSourceList().iterator();
        while (catalogs.hasNext()) {
            Object current = catalogs.next();
            restart:
            while (true) {
                Catalog catalog = (Catalog) current;
                boolean bookmarkOpen = false;
                try {
                    Iterator items = catalog.getItems().iterator();
                    while (items.hasNext()) {
                        ConfigNode bookmark = ((Node) items.next()).getBody();
                        current = bookmark;
                        if (globalFlag == 0) {
                            continue restart;
                        }
                        if (bookmark == null || !bookmark.isVisible2()) {
                            continue;
                        }
                        if (!bookmarkOpen) {
                            writer.name(labels[7]);
                            writer.stringProperty(labels[0], catalog.getName());
                            bookmarkOpen = true;
                        }
                        writer.name(labels[3]);
                        writer.stringProperty(labels[28], bookmark.getKey());
                        if (!compact)
                            writer.stringProperty(labels[10], bookmark.getTooltip());
                        writer.stringProperty(labels[20], bookmark.getParentNode().getKey());
                        if (!compact) {
                            Map properties = bookmark.getProperties();
                            for (String key : (Set<String>) properties.keySet()) {
                                writer.name(labels[40]);
                                writer.stringProperty(labels[42], key);
                                writer.stringProperty(labels[19], (String) properties.get(key));
                                writer.beginObject();
                                if (globalFlag == 0) {
                                    return;
                                }
                            }
                        }
                        writer.beginObject();
                        if (globalFlag == 0) {
                            return;
                        }
                    }
                } catch (Exception e) {
                    DebugLog.unwrap(e);
                } finally {
                    if (bookmarkOpen) {
                        writer.value(labels[38]);
                    }
                }
                if (globalFlag == 0) {
                    return;
                }
                break;
            }
        }
    }

    private static void writeReferences(CompactXmlWriter writer, Workspace workspace, boolean compact) {
        int globalFlag = Workspace.getFlag();
        Iterator catalogs = workspace.getSourceList().iterator();
        while (catalogs.hasNext()) {
            Catalog catalog = (Catalog) catalogs.next();
            boolean bookmarkOpen = false;
            try {
                Iterator leaves = catalog.collectLeaves().iterator();
                while (leaves.hasNext()) {
                    Node item = (Node) leaves.next();
                    if (globalFlag == 0) {
                        break;
                    }
                    if (!bookmarkOpen) {
                        writer.name(labels[14]);
                        writer.stringProperty(labels[18], catalog.getName());
                        bookmarkOpen = true;
                    }
                    writer.name(labels[39]);
                    writer.stringProperty(labels[28], item.getKey());
                    if (!compact) {
                        writer.stringProperty(labels[10], item.getTooltip());
                    }
                    writer.stringProperty(labels[25], item.getLayout().toString());
                    writer.stringProperty(labels[35], TagEditor.getPreviousKey(item));
                    writer.element(labels[37], TagEditor.joinAttributeNames(item));
                    writer.element(labels[33], TagEditor.joinModifiers(item));
                    writer.element(labels[2], TagEditor.joinTypeNames(item));
                    if (!compact) {
                        writer.element(labels[1], item.getHint());
                    }
                    writer.beginObject();
                }
            } catch (Exception e) {
                DebugLog.unwrap(e);
            } finally {
                if (bookmarkOpen) {
                    writer.value(labels[11]);
                }
            }
            if (globalFlag == 0) {
                return;
            }
        }
    }

	public static void writeFiles(CompactXmlWriter writer, String tsf, FileSet filesSet) {
		int globalFlag = Workspace.getFlag();
        if (filesSet == null) {
            return;
        }
        for (File id : filesSet.getFiles()) {
            String path;
            try {
                path = id.getCanonicalPath();
            }
            catch (IOException ioException) {
                path = id.getAbsolutePath();
            }
            writer.name(tsf);
            writer.stringProperty(labels[30], id.getName());
            writer.stringProperty(labels[41], path);
            writer.stringProperty(labels[9], filesSet.getDigest(id));
            writer.beginObject();
            if (globalFlag == 0) break;
        }
    }

	/** Reads back one file that {@link #writeFiles} wrote. */
	static FileEntry readFile(Node2 file) {
		return new FileEntry(file.getAttr(labels[30]), file.getAttr(labels[41]), file.getAttr(labels[9]));
	}

	private static final String[] labels;
    static {
        String[] decoded = new String[43];
        Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\u0003';
        int pos = -1;
        int seed = 72;
        boolean secondBlock = false;
        while (dataLength > 0) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            // each chunk is XOR-decoded in place with the block seed and a 7-value key
            do {
                int key;
                switch (index % 7) {
                    case 0: {
                        key = 125;
                        break;
                    }
                    case 1: {
                        key = 110;
                        break;
                    }
                    case 2: {
                        key = 38;
                        break;
                    }
                    case 3: {
                        key = 34;
                        break;
                    }
                    case 4: {
                        key = 51;
                        break;
                    }
                    case 5: {
                        key = 117;
                        break;
                    }
                    default: {
                        key = 95;
                    }
                }
                chars[index] = (char) (chars[index] ^ (seed ^ key));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (secondBlock) {
                break;
            }
            secondBlock = true;
            data = "";
            dataLength = data.length();
            chunkLength = '\u0004';
            pos = -1;
            seed = 55;
        }
        labels = decoded;
    }
}
