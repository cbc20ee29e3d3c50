/*
 * Writes a tree of ModuleNode rows to a MultiSink as a table whose columns are either CatalogKey
 * row dimensions or Adjustment column dimensions; writeReport picks the column layout when
 * Display.isPro() is true and the row layout otherwise. Each section writes a bold header,
 * recurses down to the leaf rows, emits one cell per dimension and attaches footnote references
 * gathered in a per-section StringIndex. Footnotes are listed after the section closes.
 * writeRowTable and writeColumnTable lay out a single row on a sink argument, while their cells
 * and footnotes are written through the output field.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ReportExporter4 {

    /**
     * Row-layout dimensions; each one contributes a header label from getPrefix and one cell per
     * leaf row, and their count sets the leaf indent.
     */
    private final List<CatalogKey> rowDimensions;
    /**
     * Column-layout counterpart of rowDimensions, labelled through getLabel.
     */
    private final List<Adjustment> columnDimensions;
    /**
     * Receives every section, cell and footnote, including the cells and footnotes of
     * writeRowTable and writeColumnTable, whose headers and quantity rows go to their sink
     * argument instead.
     */
    private final MultiSink output;
    /**
     * When true, each recorded reference flushes the output and rewrites every collected note as a
     * header line in place of the numbered marker.
     */
    private final boolean notesInline;
    /**
     * When false, sections pass a null note index, and all footnote recording and listing is
     * skipped.
     */
    private final boolean collectNotes;
    /**
     * Eight entries filled by the static block, read by index for the header captions and the
     * footnote format strings.
     */
    private static final String[] decodedStrings;

    // Decodes the class's string table at load time
    static {
        String[] decoded = new String[8];
        Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // Length of the first chunk; each later length is the character just before its chunk.
        int chunkLength = 4;
        int pos = -1;
        outer:
        while (dataLength > 0) {
            // Key 91 for the first section; the second section uses 70, set further down.
            int key = 91;
            pos++;
            String chunk = data.substring(pos, pos + chunkLength);
            int part = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int index = 0;
                do {
                    int mask;
                    // Seven-position mask cycle, combined with the section key by XOR.
                    switch (index % 7) {
                        case 0:
                            mask = 92;
                            break;
                        case 1:
                            mask = 121;
                            break;
                        case 2:
                            mask = 34;
                            break;
                        case 3:
                            mask = 84;
                            break;
                        case 4:
                            mask = 10;
                            break;
                        case 5:
                            mask = 106;
                            break;
                        default:
                            mask = 86;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                } while (index < chars.length);
                String value = new String(chars).intern();
                if (part == 0) {
                    decoded[count++] = value;
                    pos += chunkLength;
                    if (pos >= dataLength) {
                        break outer;
                    }
                    chunkLength = data.charAt(pos);
                } else {
                    decoded[count++] = value;
                    pos += chunkLength;
                    if (pos < dataLength) {
                        chunkLength = data.charAt(pos);
                        continue outer;
                    }
                    data = "";
                    dataLength = data.length();
                    // The second section starts with a chunk length of nine, the code of the tab
                    // character.
                    chunkLength = '\t';
                    pos = -1;
                }
                key = 70;
                pos++;
                chunk = data.substring(pos, pos + chunkLength);
                part = 0;
            }
        }
        decodedStrings = decoded;
    }

    public ReportExporter4(List<CatalogKey> rowDimensions, List<Adjustment> columnDimensions,
                           MultiSink output, boolean notesInline, boolean collectNotes) {
        // The lists are stored by reference, so later changes to them affect subsequent writes.
        this.rowDimensions = rowDimensions;
        this.columnDimensions = columnDimensions;
        this.output = output;
        this.notesInline = notesInline;
        this.collectNotes = collectNotes;
    }

    /**
     * With a non-null state marker, exactly one layout is written. includeMetadata decides whether
     * leaf cells show the quantity with its notes (true) or the slot magnitude (false).
     */
    public void writeReport(List<ModuleNode> rows, boolean includeMetadata) {
        var gate = ActionContext.stateMarker();
        if (Display.isPro()) {
            writeColumnSection(rows, includeMetadata);
            if (gate != null) {
                return;
            }
        }
        writeRowSection(rows, includeMetadata);
    }

    /**
     * Order matters: the section is started before the header and closed before the footnotes,
     * because writeFootnotes flushes and appends to the same output. The header holds a bold
     * localized caption from table entry 7 followed by one bold-underlined prefix per row
     * dimension.
     */
    private void writeRowSection(List<ModuleNode> rows, boolean includeMetadata) {
        var gate = ActionContext.stateMarker();
        StringIndex notes = null;
        if (collectNotes) {
            notes = new StringIndex();
        }

        output.startSection();

        List<TreeNode4> header = new ArrayList<>();
        header.add(new TreeNode4(TextStyle.bold, TextUtil.get(decodedStrings[7])));

        Iterator<CatalogKey> keys = rowDimensions.iterator();
        while (true) {
            if (keys.hasNext()) {
                CatalogKey key = keys.next();
                String label = key.getPrefix();
                header.add(new TreeNode4(TextStyle.boldUnderline, label));
                if (gate == null) {
                    break;
                }
                continue;
            }
            output.writeAll(header);
            break;
        }

        // Each top-level row is walked with the whole rows list as the filter, so a descendant is
        // written only if it also appears in rows.
        for (ModuleNode row : rows) {
            writeRowNode(notes, row, rows, includeMetadata);
            if (gate == null) {
                return;
            }
            if (gate == null) {
                break;
            }
        }

        output.closeSection();
        writeFootnotes(notes);
        output.flushAll();
    }

    /**
     * Mirror of writeRowSection for the column layout: the caption comes from table entry 2, and
     * the header labels come from the column dimensions' getLabel.
     */
    private void writeColumnSection(List<ModuleNode> rows, boolean includeMetadata) {
        var gate = ActionContext.stateMarker();
        StringIndex notes = null;
        if (collectNotes) {
            notes = new StringIndex();
        }

        output.startSection();

        List<TreeNode4> header = new ArrayList<>();
        header.add(new TreeNode4(TextStyle.bold, TextUtil.get(decodedStrings[2])));

        Iterator<Adjustment> attrs = columnDimensions.iterator();
        while (true) {
            if (attrs.hasNext()) {
                Adjustment attr = attrs.next();
                String label = attr.getLabel();
                header.add(new TreeNode4(TextStyle.boldUnderline, label));
                if (gate == null) {
                    break;
                }
                continue;
            }
            output.writeAll(header);
            break;
        }

        for (ModuleNode row : rows) {
            writeColumnNode(notes, row, rows, includeMetadata);
            if (gate == null) {
                return;
            }
            if (gate == null) {
                break;
            }
        }

        output.closeSection();
        writeFootnotes(notes);
        output.flushAll();
    }

    /**
     * Depth-first walk. A row missing from filter is skipped together with its whole subtree. A
     * leaf, meaning null or empty children, sets the indent to one plus the dimension count,
     * writes its name, then writes one cell per dimension, and finishAll ends it; with three row
     * dimensions a leaf is written at indent 4. A row with children writes nothing itself and only
     * recurses into them.
     */
    private void writeRowNode(StringIndex notes, ModuleNode row, List<ModuleNode> filter, boolean includeMetadata) {
        var gate = ActionContext.stateMarker();
        if (!filter.contains(row)) {
            return;
        }

        List<ModuleNode> children = row.getChildren();
        if (children == null || children.size() == 0) {
            output.setIndent(1 + rowDimensions.size());
            output.writeText(row.toString());
            Iterator<CatalogKey> keys = rowDimensions.iterator();
            while (true) {
                if (keys.hasNext()) {
                    writeRowCell(notes, row, keys.next(), includeMetadata);
                    if (gate != null) {
                        continue;
                    }
                } else {
                    output.finishAll();
                }
                if (gate == null) {
                    break;
                }
                return;
            }
        }
        for (ModuleNode child : children) {
            writeRowNode(notes, child, filter, includeMetadata);
            if (gate == null) {
                break;
            }
        }
    }

    /**
     * Column counterpart of writeRowNode; the leaf indent is one plus the number of column
     * dimensions, and each cell is looked up by Adjustment.
     */
    private void writeColumnNode(StringIndex notes, ModuleNode row, List<ModuleNode> filter, boolean includeMetadata) {
        var gate = ActionContext.stateMarker();
        if (!filter.contains(row)) {
            return;
        }

        List<ModuleNode> children = row.getChildren();
        if (children == null || children.size() == 0) {
            output.setIndent(1 + columnDimensions.size());
            output.writeText(row.toString());
            Iterator<Adjustment> attrs = columnDimensions.iterator();
            while (true) {
                if (attrs.hasNext()) {
                    writeColumnCell(notes, row, attrs.next(), includeMetadata);
                    if (gate != null) {
                        continue;
                    }
                } else {
                    output.finishAll();
                }
                if (gate == null) {
                    break;
                }
                return;
            }
        }
        for (ModuleNode child : children) {
            writeColumnNode(notes, child, filter, includeMetadata);
            if (gate == null) {
                break;
            }
        }
    }

    /**
     * Writes one row on sink: an empty corner cell plus the dimension labels, then a part
     * captioned by table entry 3 holding the row's cells, then a part captioned by entry 5 holding
     * each dimension's quantity. Both captions are indented by the header size, which is one more
     * than the dimension count. Cells are written with includeLabel false, so they show slot
     * magnitudes.
     */
    void writeRowTable(MultiSink sink, ModuleNode row) {
        var gate = ActionContext.stateMarker();
        StringIndex notes = null;
        if (collectNotes) {
            notes = new StringIndex();
        }

        sink.startSection();

        List<TreeNode4> header = new ArrayList<>();
        header.add(new TreeNode4(TextStyle.plain, ""));

        Iterator<CatalogKey> keys = rowDimensions.iterator();
        while (true) {
            if (keys.hasNext()) {
                CatalogKey key = keys.next();
                String label = key.getPrefix();
                header.add(new TreeNode4(TextStyle.boldUnderline, label));
                if (gate == null) {
                    break;
                }
                continue;
            }
            sink.writeAll(header);
            sink.setIndent(header.size());
            sink.writeText(TextUtil.get(decodedStrings[3]));
            break;
        }

        Iterator<CatalogKey> cellKeys = rowDimensions.iterator();
        while (true) {
            if (cellKeys.hasNext()) {
                writeRowCell(notes, row, cellKeys.next(), false);
                if (gate == null) {
                    break;
                }
                continue;
            }
            sink.finishAll();
            sink.setIndent(header.size());
            sink.writeText(TextUtil.get(decodedStrings[5]));
            break;
        }

        for (CatalogKey key : rowDimensions) {
            Quantity qty = row.getQuantity(key);
            if (gate == null) {
                return;
            }
            // A missing quantity still writes empty text, so each dimension gets one entry.
            if (qty != null) {
                sink.writeText(qty.toString());
            } else {
                sink.writeText("");
            }
            if (gate == null) {
                break;
            }
        }

        sink.finishAll();
        sink.closeSection();

        writeFootnotes(notes);
        sink.flushAll();
    }

    /**
     * Column counterpart of writeRowTable: captions come from table entries 6 and 1, and
     * quantities come from getQuantityAtPosition.
     */
    void writeColumnTable(MultiSink sink, ModuleNode row) {
        var gate = ActionContext.stateMarker();
        StringIndex notes = null;
        if (collectNotes) {
            notes = new StringIndex();
        }

        sink.startSection();

        List<TreeNode4> header = new ArrayList<>();
        header.add(new TreeNode4(TextStyle.plain, ""));

        Iterator<Adjustment> attrs = columnDimensions.iterator();
        while (true) {
            if (attrs.hasNext()) {
                Adjustment attr = attrs.next();
                String label = attr.getLabel();
                header.add(new TreeNode4(TextStyle.boldUnderline, label));
                if (gate == null) {
                    break;
                }
                continue;
            }
            sink.writeAll(header);
            sink.setIndent(header.size());
            sink.writeText(TextUtil.get(decodedStrings[6]));
            break;
        }

        Iterator<Adjustment> cellAttrs = columnDimensions.iterator();
        while (true) {
            if (cellAttrs.hasNext()) {
                writeColumnCell(notes, row, cellAttrs.next(), false);
                if (gate == null) {
                    break;
                }
                continue;
            }
            sink.finishAll();
            sink.setIndent(header.size());
            sink.writeText(TextUtil.get(decodedStrings[1]));
            break;
        }

        for (Adjustment attr : columnDimensions) {
            Quantity qty = row.getQuantityAtPosition(attr);
            if (gate == null) {
                return;
            }
            if (qty != null) {
                sink.writeText(qty.toString());
            } else {
                sink.writeText("");
            }
            if (gate == null) {
                break;
            }
        }

        sink.finishAll();
        sink.closeSection();

        writeFootnotes(notes);
        sink.flushAll();
    }

    /**
     * With a non-null marker, includeLabel selects exactly one writer: the quantity-with-notes
     * form or the slot-value form.
     */
    private void writeRowCell(StringIndex notes, ModuleNode row, CatalogKey key, boolean includeLabel) {
        var gate = ActionContext.stateMarker();
        if (includeLabel) {
            writeRowCellLabel(notes, row, key);
            if (gate != null) {
                return;
            }
        }
        writeRowCellValue(notes, row, key);
    }

    /**
     * An absent slot writes a single space in its place. Otherwise closeAll, the magnitude text,
     * the footnote reference and finalizeAll follow in that order, so the reference is written
     * between the value and finalizeAll. A non-empty slot label starts the note text.
     */
    private void writeRowCellValue(StringIndex notes, ModuleNode row, CatalogKey key) {
        Slot slot = row.getValue(key);
        if (slot == null) {
            output.writeText(" ");
            return;
        }

        output.closeAll();
        String formatted = slot.pickMagnitude().toString();
        output.writeOptional(formatted);

        String refText = "";
        String comment = slot.getLabel();
        if (comment != null && comment.length() > 0) {
            refText += comment;
        }
        writeFootnoteRefs(notes, refText, slot.getKeys());

        output.finalizeAll();
    }

    /**
     * An empty or null quantity, as judged by Quantity.isEmptyOrNull, writes a single space.
     * Otherwise the quantity text is written, and only when a slot is also present do its label
     * and keys feed the footnote reference; the slot may be null even when the quantity exists.
     */
    private void writeRowCellLabel(StringIndex notes, ModuleNode row, CatalogKey key) {
        Quantity qty = row.getQuantity(key);
        if (Quantity.isEmptyOrNull(qty)) {
            output.writeText(" ");
            return;
        }

        Slot slot = row.getValue(key);
        output.closeAll();
        String formatted = qty.toString();
        output.writeOptional(formatted);

        if (slot != null) {
            String refText = "";
            String comment = slot.getLabel();
            if (comment != null && comment.length() > 0) {
                refText += comment;
            }
            writeFootnoteRefs(notes, refText, slot.getKeys());
        }

        output.finalizeAll();
    }

    /**
     * Column counterpart of writeRowCell, with the same choice between the label form and the
     * value form.
     */
    private void writeColumnCell(StringIndex notes, ModuleNode row, Adjustment attr, boolean includeLabel) {
        var gate = ActionContext.stateMarker();
        if (includeLabel) {
            writeColumnCellLabel(notes, row, attr);
            if (gate != null) {
                return;
            }
        }
        writeColumnCellValue(notes, row, attr);
    }

    /**
     * Same steps as writeRowCellValue, with the slot looked up by position through
     * getPositionValue.
     */
    private void writeColumnCellValue(StringIndex notes, ModuleNode row, Adjustment attr) {
        Slot slot = row.getPositionValue(attr);
        if (slot == null) {
            output.writeText(" ");
            return;
        }

        output.closeAll();
        String formatted = slot.pickMagnitude().toString();
        output.writeOptional(formatted);

        String refText = "";
        String comment = slot.getLabel();
        if (comment != null && comment.length() > 0) {
            refText += comment;
        }
        writeFootnoteRefs(notes, refText, slot.getKeys());

        output.finalizeAll();
    }

    /**
     * Same steps as writeRowCellLabel, reading the quantity and the slot by position.
     */
    private void writeColumnCellLabel(StringIndex notes, ModuleNode row, Adjustment attr) {
        Quantity qty = row.getQuantityAtPosition(attr);
        if (Quantity.isEmptyOrNull(qty)) {
            output.writeText(" ");
            return;
        }

        Slot slot = row.getPositionValue(attr);
        output.closeAll();
        String formatted = qty.toString();
        output.writeOptional(formatted);

        if (slot != null) {
            String refText = "";
            String comment = slot.getLabel();
            if (comment != null && comment.length() > 0) {
                refText += comment;
            }
            writeFootnoteRefs(notes, refText, slot.getKeys());
        }

        output.finalizeAll();
    }

    // Appends the texts of the referenced, not excluded groups and records the result as a numbered note
    private void writeFootnoteRefs(StringIndex notes, String refText, Set<Footnote> refs) {
        // Groups are visited in ItemRegistry.sorted() order and joined with newlines after the
        // slot label, so label "a" with groups "b" and "c" gives "a\nb\nc". Groups for which
        // ItemRegistry.contains returns true are left out, and an empty refs set skips the scan.
        var gate = ActionContext.stateMarker();
        // A null index, which means collectNotes is false, records nothing and writes no marker.
        if (notes == null) {
            return;
        }

        boolean hasText;
        collect:
        {
            if (refs.size() > 0) {
                for (Footnote group : ItemRegistry.sorted()) {
                    boolean listed = refs.contains(group);
                    if (gate == null) {
                        hasText = listed;
                        break collect;
                    }
                    if (listed && !ItemRegistry.contains(group)) {
                        if (refText.length() > 0) {
                            refText += "\n";
                        }
                        refText += group.asText();
                    }
                }
            }
            hasText = refText.length() > 0;
        }

        if (hasText) {
            // idx is the note's number in the index; the readers below address notes from 1 up to
            // size().
            int idx = notes.getOrAddIndex(refText);
            if (notesInline) {
                output.flushAll();
                // Inline mode rewrites every collected note as a header each time a reference is
                // recorded; with a non-null marker it then returns without writing the numbered
                // marker.
                int i = 0;
                while (i < notes.size()) {
                    String line = notes.valueAt(i + 1);
                    output.writeHeader(line);
                    i++;
                    if (gate == null) {
                        return;
                    }
                    if (gate == null) {
                        break;
                    }
                }
                if (gate != null) {
                    return;
                }
            }
            // The reference marker is table entry 0 formatted with idx.
            output.writeDirect(String.format(decodedStrings[0], idx));
        }
    }

    /**
     * Skipped when the index is null or empty. Otherwise the output is flushed, each note i from 1
     * to size() is written through writeRange(2, -1, id, text) with an id formatted from table
     * entry 4, and the output is flushed again.
     */
    private void writeFootnotes(StringIndex notes) {
        var gate = ActionContext.stateMarker();
        if (notes == null) {
            return;
        }
        if (notes.size() == 0) {
            return;
        }

        output.flushAll();

        int i = 0;
        while (i < notes.size()) {
            int idx = i + 1;
            String noteText = notes.valueAt(idx);
            String noteId = String.format(decodedStrings[4], idx);
            output.writeRange(2, -1, noteId, noteText);
            i++;
            if (gate == null) {
                return;
            }
            if (gate == null) {
                break;
            }
        }

        output.flushAll();
    }
}
