package app.tree;

import java.util.Arrays;
import java.util.List;

public class MemberMatrixWriter {

    private final SignatureVisitor writer;
    private final Workspace model;
    private final ModelQuery context;
    private final Glyph defaultStyle = Glyph.TEXT_OTHER;
    private final List<CatalogKey> columns;
    private final List<Adjustment> relations;
    private static final String[] strings;

    // The string table is stored encoded in two packed parts and decoded once at class load.
    static {
        String[] decoded = new String[9];
        Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char partLength = '\u0005';
        int offset = -1;
        int key = 116;
        boolean lastPart = false;
        while (packedLength > 0) {
            offset++;
            char[] chars = packed.substring(offset, offset + partLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 21;
                        break;
                    case 1:
                        mask = 42;
                        break;
                    case 2:
                        mask = 54;
                        break;
                    case 3:
                        mask = 74;
                        break;
                    case 4:
                        mask = 122;
                        break;
                    case 5:
                        mask = 22;
                        break;
                    default:
                        mask = 56;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += partLength) < packedLength) {
                partLength = packed.charAt(offset);
                continue;
            }
            if (lastPart) {
                break;
            }
            lastPart = true;
            packed = "";
            packedLength = packed.length();
            partLength = '\u0006';
            offset = -1;
            key = 55;
        }
        strings = decoded;
    }

    public MemberMatrixWriter(SignatureVisitor writer, Workspace model, ModelQuery context) {
        this.writer = writer;
        this.model = model;
        this.context = context;
        columns = context.getFilters();
        relations = context.getReferences();
    }

    void writeTypeDetails(int level) {
        NodeGroup groupt;
        List<NodeGroup> kinds = context.getPlanes();
        writer.visitTypeArg(level, TextUtil.formatText(MemberMatrixWriter.strings[2], TextCase.Sentence));
        writer.visitEnd();
        writer.visitIndex(1);
        for (NodeGroup type : model.getDocumentList()) {
            if (kinds == null || (kinds.size() <= 0 || kinds.contains(type))) {
                writer.visitText(type.toString());
                writer.visitIndex(2);
                groupt = type.getParent();
                if (groupt != null) {
                    writer.visitText(String.format(MemberMatrixWriter.strings[5], TextUtil.getText(MemberMatrixWriter.strings[7]), groupt));
                }
                for (TreeNode5 kind : type.getOptions()) {
                    writer.visitText(String.format(MemberMatrixWriter.strings[3], TextUtil.getText(MemberMatrixWriter.strings[4]), kind));
                }
                writer.endItem();
                String comment = type.getComment();
                if (comment == null || comment.length() <= 0) continue;
                writer.endItem();
                SignatureEmitters.emitLines(writer, 1.0, comment);
                writer.visitIndex(1);
                continue;
            }
        }
        writer.endItem();
        writer.visitStart();
    }

    void writeMatrix(int level) {
        ModifierRegistry tagMgr = model.getSensors();
        if (tagMgr.countModifiers() == 0) {
            return;
        }
        List<NodeGroup> kinds = context.getPlanes();
        writer.visitTypeArg(level, TextUtil.formatText(MemberMatrixWriter.strings[8], TextCase.Sentence));
        writer.visitEnd();
        writer.visitIndex(1);
        for (NodeGroup type : model.getDocumentList()) {
            if (kinds != null && kinds.size() > 0 && !kinds.contains(type)) continue;
            writer.visitText(type.toString());
            writer.visitIndex(2);
            for (TypeInfo tag : ItemRegistry2.getAll()) {
                if (!tagMgr.hasModifier(type, tag)) continue;
                writer.visitText(tag.getLabel());
            }
            writer.endItem();
        }
        writer.endItem();
        writer.visitStart();
    }

    void writeMemberTables(int level) {
        if (!model.getPreferencesEditor().isEnabled()) {
            return;
        }
        writer.visitTypeArg(level, TextUtil.getText(MemberMatrixWriter.strings[1]));
        if (Display.isPro()) {
            writeRelationTable();
            return;
        }
        writeMatrixTable();
    }

    private void writeMatrixTable() {
        List<CatalogKey> fieldNames = columns;
        int numberOfColumns = 1 + fieldNames.size();
        writer.visitCount(numberOfColumns);
        writer.endBlock();
        writer.visitNamed(TextUtil.getText(MemberMatrixWriter.strings[0]));
        for (CatalogKey field : fieldNames) {
            writer.visitNamed(field.getDisplayName());
        }
        writer.flush();
        for (NodeGroup kind : context.getPlanes()) {
            writeRow(kind);
        }
        writer.beginBlock();
    }

    private void writeRelationTable() {
        int numberOfColumns = 1 + relations.size();
        writer.visitCount(numberOfColumns);
        writer.endBlock();
        writer.visitNamed(TextUtil.getText(MemberMatrixWriter.strings[6]));
        for (Adjustment relation : relations) {
            writer.visitNamed(relation.getLabel());
        }
        writer.flush();
        for (NodeGroup kind : context.getPlanes()) {
            writeAlternateRow(kind);
        }
        writer.beginBlock();
    }

    private void writeRow(NodeGroup type) {
        writer.endBlock();
        writer.visitOwner(type.toString());
        for (CatalogKey field : columns) {
            writer.visitStateText(defaultStyle, type.getValueFor(field).toString());
        }
        writer.flush();
    }

    private void writeAlternateRow(NodeGroup type) {
        writer.endBlock();
        writer.visitOwner(type.toString());
        for (Adjustment relation : relations) {
            writer.visitStateText(defaultStyle, type.getValueAt(relation).toString());
        }
        writer.flush();
    }
}
