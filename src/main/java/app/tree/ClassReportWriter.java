package app.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class ClassReportWriter {
  private final MultiSink printer;
  private final ActionContext source;
  private final Workspace graph;
  private final List<NodeGroup> classes;
  private final List<CatalogKey> fields;
  private final List<Adjustment> methods;
  private final List<String> notes = new ArrayList<>();
  private final Attributes messages;
  private static final String[] lookup;

  ClassReportWriter(ActionContext source) {
    this.messages = source.getAttributes();
    this.source = source;
    this.printer = new MultiSink(source);
    this.graph = source.getWorkspace();
    this.classes = this.source.loadClasses(source.getClassRoots());
    this.fields = this.source.loadFields(source.getFieldRoots());
    this.methods = this.source.loadMethods(source.getMethodRoots());
  }

  void writeTitle() {
    String string = this.messages.putAttr(lookup[3], "");
    this.source.writeSection(string, this.classes);
  }

  void writeClassMembers() {
    String[] guards = ActionContext.getGuards();
    for (NodeGroup cls : this.classes) {
      this.printer.writeFooter(cls.toString());
      this.printer.resetOutput();
      NodeGroup sup = cls.getParent();
      if (sup != null) {
        this.printer.writeCounted(1, String.format(lookup[1], TextUtil.translate(lookup[0]), sup));
      }
      options: {
        for (TreeNode5 option : cls.getOptions()) {
          this.printer.writeCounted(1, String.format(lookup[6], TextUtil.translate(lookup[5]), option));
          if (guards == null) break options;
        }
        this.printer.endBlock();
      }
      String rem = cls.getComment();
      if (rem != null && !rem.isEmpty()) {
        this.writeLines(0.5, rem);
      }
      this.printer.flushAll();
      if (guards == null) return;
    }
  }

  void writeHierarchy() {
    String[] guards = ActionContext.getGuards();
    ReportNode root = new ReportNode(true, TextUtil.translate(lookup[2]));
    for (NodeGroup top : this.graph.getDocuments().getChildren()) {
      String label = top.toString();
      if (guards == null) break;
      ReportNode sub = root.addChild(!this.classes.contains(top), label);
      ClassReportWriter.writeMarkedNodes(sub, top.getChildren(), this.classes);
    }
    this.writeTree(root);
  }

  private static void writeMarkedNodes(ReportNode parent, List<NodeGroup> list, List<NodeGroup> matches) {
    String[] guards = ActionContext.getGuards();
    for (NodeGroup cls : list) {
      boolean strike = !matches.contains(cls);
      marked: {
        if (!cls.getChildren().isEmpty()) {
          ClassReportWriter.writeMarkedNodes(parent.addChild(strike, cls.toString()), cls.getChildren(), matches);
          if (guards != null) break marked;
        }
        if (matches.contains(cls)) {
          parent.addChild(false, cls.toString());
        }
      }
      if (guards == null) break;
    }
  }

  private void writeTree(ReportNode root) {
    String[] guards = ActionContext.getGuards();
    this.printer.flushAll();
    if (root.hasContent()) {
      this.printer.writeHeader(root.getLabel());
      this.printer.resetOutput();
      for (ReportNode child : root.getChildren()) {
        this.writeIndentedNode(1, child);
        if (guards == null) return;
      }
      this.printer.endBlock();
    }
  }

  private void writeIndentedNode(int indent, ReportNode node) {
    String[] guards = ActionContext.getGuards();
    if (node.hasContent()) {
      this.printer.writeCounted(indent, node.getLabel());
      this.printer.resetOutput();
      for (ReportNode child : node.getChildren()) {
        this.writeIndentedNode(indent + 1, child);
        if (guards == null) return;
      }
      this.printer.endBlock();
    }
  }

  void writeDescriptions() {
    String[] guards = ActionContext.getGuards();
    for (NodeGroup cls : this.classes) {
      this.printer.writeFooter(cls.toString());
      String rem = cls.getComment();
      if (rem != null && !rem.isEmpty()) {
        this.writeLines(1.0, rem);
      }
      this.printer.flushAll();
      if (guards == null) break;
    }
  }

  void writeMatrix() {
    String[] guards = ActionContext.getGuards();
    if (!this.graph.getPreferencesEditor().isEmpty()) {
      return;
    }
    MatrixCells cells = new MatrixCells(this.graph);
    boolean hasLinks = false;
    scan: {
      for (NodeGroup cls : this.classes) {
        hasLinks |= cls.hasActiveLinks();
        if (guards == null) break scan;
      }
      if (!hasLinks) {
        return;
      }
      this.notes.clear();
      this.printer.startSection();
    }
    String header = TextUtil.translate(lookup[7]);
    List<TreeNode4> row = new ArrayList<>();
    row.add(new TreeNode4(TextStyle.bold, header));
    headerRow: {
      columns: {
        if (Display.isPro()) {
          for (Adjustment method : this.methods) {
            row.add(new TreeNode4(TextStyle.boldUnderline, method.getLabel()));
            if (guards == null) break headerRow;
          }
          if (guards != null) break columns;
        }
        for (CatalogKey key : this.fields) {
          row.add(new TreeNode4(TextStyle.boldUnderline, key.getPrefix()));
          if (guards == null) break headerRow;
        }
      }
      this.printer.writeAll(row);
    }
    for (NodeGroup cls : this.classes) {
      if (guards == null) return;
      if (Display.isPro()) {
        this.writeMethodRow(cls, cells);
        if (guards == null) {
          this.writeFieldRow(cls, cells);
        }
      } else {
        this.writeFieldRow(cls, cells);
      }
      if (guards == null) break;
    }
    this.printer.closeSection();
    this.writeNotes();
  }

  private void writeFieldRow(NodeGroup cls, MatrixCells cells) {
    this.printer.setIndent(1 + this.fields.size());
    String[] guards = ActionContext.getGuards();
    this.printer.writeText(cls.toString());
    for (CatalogKey key : this.fields) {
      this.printer.writeText(cells.cellFor(cls, key).toString());
      if (guards == null) return;
    }
    this.printer.finishAll();
  }

  private void writeMethodRow(NodeGroup cls, MatrixCells cells) {
    String[] guards = ActionContext.getGuards();
    this.printer.setIndent(1 + this.methods.size());
    this.printer.writeText(cls.toString());
    for (Adjustment method : this.methods) {
      this.printer.writeText(cells.getGroupValue(cls, method).toString());
      if (guards == null) return;
    }
    this.printer.finishAll();
  }

  void writeUsages() {
    String[] guards = ActionContext.getGuards();
    for (NodeGroup cls : this.classes) {
      this.writeUsageTree(cls);
      if (guards == null) break;
    }
  }

  private void writeUsageTree(NodeGroup cls) {
    String[] guards = ActionContext.getGuards();
    HashSet<TypeInfo> usages = new HashSet<TypeInfo>();
    collect: {
      for (TypeInfo use : ItemRegistry2.getAll()) {
        this.collectUsages(cls, use, usages);
        if (guards == null) break collect;
      }
      if (usages.isEmpty()) return;
      this.printer.writeFooter(cls.toString());
      this.printer.resetOutput();
    }
    for (TypeInfo use : ItemRegistry2.getAll()) {
      this.writeUsageNode(use, usages, 0);
      if (guards == null) return;
    }
    this.printer.endBlock();
    this.printer.flushAll();
  }

  private void collectUsages(NodeGroup cls, TypeInfo info, Set<TypeInfo> usages) {
    String[] guards = ActionContext.getGuards();
    TypeInfo from;
    walk: {
      if (cls.context.getSensors().hasModifier(cls, info)) {
        // Mark the matching type and all of its ancestors
        TypeInfo next = info;
        while (next != null) {
          usages.add(next);
          from = next.getParent();
          if (guards == null) break walk;
          next = from;
        }
      }
      from = info;
    }
    for (TypeInfo child : from.getChildren()) {
      this.collectUsages(cls, child, usages);
      if (guards == null) break;
    }
  }

  private void writeUsageNode(TypeInfo info, Set<TypeInfo> usages, int indent) {
    String[] guards = ActionContext.getGuards();
    if (!usages.contains(info)) {
      return;
    }
    this.printer.writeCounted(1 + indent, info.getName());
    if (info.hasChildren()) {
      for (TypeInfo child : info.getChildren()) {
        this.writeUsageNode(child, usages, indent + 1);
        if (guards == null) return;
      }
    }
  }

  private void writeNotes() {
    String[] guards = ActionContext.getGuards();
    if (this.notes.isEmpty()) {
      return;
    }
    this.printer.flushAll();
    for (int i = 0; i < this.notes.size(); ++i) {
      String text = this.notes.get(i);
      this.printer.writeRange(2, -1, "" + (i + 1) + "", text);
      if (guards == null) return;
    }
    this.printer.flushAll();
  }

  private void writeLines(double indent, String value) {
    String[] guards = ActionContext.getGuards();
    if (value != null && !value.isEmpty()) {
      for (String row : value.split(lookup[4])) {
        if (!row.isEmpty()) {
          this.printer.writeRepeated(indent, row);
        }
        if (guards == null) break;
      }
      return;
    }
  }

  // Decodes the packed string table
  static {
    String[] decoded = new String[8];
    Arrays.fill(decoded, "");
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    char chunkLength = '\u0006';
    int pos = -1;
    outer:
    while (packedLength > 0) {
      int key = 73;
      String chunk = packed.substring(++pos, pos + chunkLength);
      int stage = -1;
      while (true) {
        char[] chars = chunk.toCharArray();
        int j = 0;
        do {
          int mask;
          switch (j % 7) {
            case 0:
              mask = 19;
              break;
            case 1:
              mask = 76;
              break;
            case 2:
              mask = 71;
              break;
            case 3:
              mask = 82;
              break;
            case 4:
              mask = 93;
              break;
            case 5:
              mask = 8;
              break;
            default:
              mask = 124;
              break;
          }
          chars[j] = (char) (chars[j] ^ (key ^ mask));
          j++;
        } while (j < chars.length);
        String value = new String(chars).intern();
        if (stage == 0) {
          decoded[count++] = value;
          if ((pos += chunkLength) < packedLength) {
            chunkLength = packed.charAt(pos);
          } else {
            break outer;
          }
        } else {
          decoded[count++] = value;
          if ((pos += chunkLength) < packedLength) {
            chunkLength = packed.charAt(pos);
            continue outer;
          }
          packed = "";
          packedLength = packed.length();
          chunkLength = '\u0006';
          pos = -1;
        }
        key = 120;
        chunk = packed.substring(++pos, pos + chunkLength);
        stage = 0;
      }
    }
    lookup = decoded;
  }
}
