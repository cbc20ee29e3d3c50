package app.tree;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ReportWriter {
  private final SignatureVisitor out;
  private final Workspace model;
  private final ModelQuery options;
  private final List<CatalogKey> rowHeaders;
  private final List<Adjustment> colHeaders;
  private final ReportContext styles;
  private final Glyph style = Glyph.TEXT_OTHER;

  // Decodes the packed string table into strings.
  static {
    String[] decoded = new String[27];
    Arrays.fill(decoded, "");
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char partLength = '\u0006';
    int offset = -1;
    parts: while (packedLength > 0) {
      int key = 42;
      offset++;
      String part = packed.substring(offset, offset + partLength);
      int pass = -1;
      while (true) {
        int currentPass = pass;
        char[] chars = part.toCharArray();
        int charCount = chars.length;
        int pos = 0;
        int limit = charCount;
        char[] buffer = chars;
        int partKey = key;
        int decoding;
        if (charCount <= 1) {
          decoding = 0;
        } else {
          decoding = 1;
        }
        while (true) {
          if (decoding != 0) {
            if (limit <= pos) {
              String value = new String(buffer).intern();
              switch (currentPass) {
                case 0:
                  decoded[count++] = value;
                  if ((offset += partLength) < packedLength) {
                    partLength = packed.charAt(offset);
                    break;
                  }
                  break parts;
                default:
                  decoded[count++] = value;
                  if ((offset += partLength) < packedLength) {
                    partLength = packed.charAt(offset);
                    continue parts;
                  }
                  packed = "";
                  packedLength = "".length();
                  partLength = '\u0005';
                  offset = -1;
                  break;
              }
              key = 112;
              offset++;
              part = packed.substring(offset, offset + partLength);
              pass = 0;
              break;
            }
            decoding = 0;
            continue;
          }
          int mixKey = partKey;
          char[] target = buffer;
          int index = pos;
          while (true) {
            char ch = target[index];
            int salt;
            switch (pos % 7) {
              case 0:
                salt = 57;
                break;
              case 1:
                salt = 126;
                break;
              case 2:
                salt = 26;
                break;
              case 3:
                salt = 16;
                break;
              case 4:
                salt = 11;
                break;
              case 5:
                salt = 107;
                break;
              default:
                salt = 81;
                break;
            }
            target[index] = (char) (ch ^ (mixKey ^ salt));
            pos++;
            if (partKey != 0) {
              decoding = 1;
              break;
            }
            mixKey = partKey;
            target = buffer;
            index = partKey;
          }
        }
      }
    }
    strings = decoded;
  }

  private static final String[] strings;

  ReportWriter(SignatureVisitor out, Workspace model, ModelQuery options, ReportContext styles) {
    this.out = out;
    this.model = model;
    this.options = options;
    this.rowHeaders = options.getFilters();
    this.colHeaders = options.getReferences();
    this.styles = styles;
  }

  void writeIntro() {
    out.visitTypeArg(1, TextUtil.styled(strings[19], TextCase.Sentence));
    if (options.askedPhases) {
      return;
    }
    if (options.initialised) {
      this.writeGroups();
    } else {
      this.writeSections();
    }
  }

  void writeSection() {
    out.visitTypeArg(1, TextUtil.styled(strings[0], TextCase.Sentence));
    for (ModuleNode node : options.getAssets())
      this.writeItem(node);
  }

  private void writeItem(ModuleNode node) {
    this.out.visitTypeArg(2, node.toString());
    this.out.visitEnd();
    out.visitIndex(1);
    for (TreeNode5 t : ResourceHub.getMainService()
        .getOrderedNodes()) {
      if (node.hasTag(t))
        out.visitText(t.getLabel());
    }
    out.endItem();

    out.visitStart();
    out.visitWildcard(3, TextUtil.styled(strings[25], TextCase.Sentence));
    out.visitIndex(1);
    out.visitText(node.getProfile().toString());
    out.endItem();

    if (Display.isStandard())
      this.writeExamples(node);
    this.writeNotes(node);
    if (!model.getPreferencesEditor()
        .isEmpty()) {
      this.writeDependencies(node);
      this.writeSeeAlso(node);
    }
    this.writeDetails(node);
  }

  void writeFooter() {
    this.out.visitTypeArg(2, TextUtil.plain(strings[4]));
    if (options.initialised)
      this.writeUsed();
    else
      writeTrailer();
  }

  private void writeGroups() {
    Context2 tree = model.getPages();
    Set<Object> set = null;
    if (options.askedPhase0) {
      set = new HashSet<>();
      collectMatches(set, tree.getGroups(), null);
    }
    for (Bookmark group : tree.getGroups()) {
      if (set != null && !set.contains(group))
        continue;
      out.visitWildcard(2,
          String.format(strings[10], TextUtil.styled(strings[17], TextCase.Sentence), group));
      String note = group.getNote();
      if (note != null && note.length() > 0)
        SignatureEmitters.emitLines(out, 1D, note);
      out.visitEnd();
      for (ModuleNode child : group.getPages())
        this.writeTree(1, child, set);
      out.visitStart();
    }
  }

  private void writeSections() {
    Context2 tree = model.getPages();
    for (NodeGroup plane : options.getPlanes()) {
      Set<Object> set = new HashSet<>();
      this.collectMatches(set, tree.getGroups(), plane);
      out.visitTypeArg(2, String.format(strings[23],
          TextUtil.styled(strings[24], TextCase.Sentence), plane));
      for (Bookmark group : tree.getGroups()) {
        if (set.contains(group)) {
          out.visitWildcard(2, String.format(strings[23],
              TextUtil.styled(strings[6], TextCase.Sentence), group));
          String note = group.getNote();
          if (note != null && note.length() > 0)
            SignatureEmitters.emitLines(out, 1D, note);
          out.visitEnd();
          for (ModuleNode child : group.getPages())
            this.writeTree(1, child, set);
          out.visitStart();
        }
      }
    }
  }

  private void collectMatches(Set<Object> set, List<Bookmark> groups, NodeGroup plane) {
    for (Bookmark group : groups) {
      for (ModuleNode node : group.getPages()) {
        boolean test = isMatch(set, node, plane);
        if (test)
          set.add(group);
      }
    }
  }

  private boolean isMatch(Set<Object> set, ModuleNode node, NodeGroup plane) {
    if (node.hasChildrenList()) {
      for (ModuleNode child : node.getChildren()) {
        if (isMatch(set, child, plane))
          set.add(node);
      }
      return set.contains(node);
    }
    if (plane == null || node.getProfile() == plane) {
      if (options.getAssets()
          .contains(node))
        set.add(node);
    }
    boolean actual = set.contains(node);
    return actual;
  }

  private void writeTree(int d, ModuleNode node, Set<Object> set) {
    if (set != null && !set.contains(node))
      return;
    StringBuilder sb = new StringBuilder();
    for (int ix = 0; ix < d; ix++)
      sb.append(out.paramName(4));
    sb.append(node.getDisplayName());
    this.out.visitText(sb.toString());
    for (ModuleNode child : node.getChildren()) {
      this.writeTree(d + 1, child, set);
    }
  }

  private void writeRow(StringIndex footnotes, ModuleNode node, Set<Object> set) {
    if (!set.contains(node))
      return;
    List<ModuleNode> list = node.getChildren();
    if (list == null || list.size() == 0) {
      out.endBlock();
      out.visitOwner(node.toString());
      if (Display.isPro()) {
        for (Adjustment adjustment : colHeaders) {
          Element2 cell = buildCell(footnotes, node, adjustment);
          this.out.appendBuffer(cell);
        }
      } else {
        for (CatalogKey catalogKey : rowHeaders) {
          Element2 cell = this.buildCellFor(footnotes, node, catalogKey);
          this.out.appendBuffer(cell);
        }
      }
      out.flush();
    } else {
      for (ModuleNode child : list)
        this.writeRow(footnotes, child, set);
    }
  }

  private void writeGroup(Bookmark group, Set<Object> set) {
    if (!set.contains(group))
      return;
    StringIndex footnotes = new StringIndex();
    out.visitWildcard(3, String.format(strings[23], TextUtil.plain(strings[6]), group));
    int cols2 = 1;
    if (Display.isPro())
      cols2 += colHeaders.size();
    else
      cols2 += rowHeaders.size();
    out.visitCount(cols2);
    out.endBlock();
    out.visitNamed(TextUtil.plain(strings[3]));
    if (Display.isPro()) {
      for (Adjustment adjustment : colHeaders) {
        out.visitStateText(style, adjustment.getLabel());
      }
    } else {
      for (CatalogKey catalogKey : rowHeaders) {
        out.visitStateText(style, catalogKey.getPrefix());
      }
    }
    out.flush();
    for (ModuleNode node : group.getPages()) {
      this.writeRow(footnotes, node, set);
    }
    out.beginBlock();
    SignatureEmitters.emitTable(out, footnotes);
  }

  private void collectGroup(Bookmark group, Set<Object> set, NodeGroup plane) {
    for (ModuleNode node : group.getPages()) {
      boolean test = this.matchesItem(node, set, plane);
      if (test)
        set.add(group);
    }
  }

  private boolean matchesItem(ModuleNode node, Set<Object> set, NodeGroup plane) {
    List<ModuleNode> list = node.getChildren();
    if (list == null || list.size() == 0) {
      if (plane == null || node.getProfile() == plane) {
        boolean test = options.getAssets()
            .contains(node);
        if (test) {
          boolean positive = false;
          if (Display.isPro()) {
            for (Adjustment adjustment : colHeaders) {
              positive |= Slot.isPositive(node.getValueAtPosition(adjustment));
              if (positive)
                set.add(node);
            }
          } else {
            for (CatalogKey catalogKey : rowHeaders) {
              positive |= Slot.isPositive(node.getValue(catalogKey));
              if (positive)
                set.add(node);
            }
          }
          boolean actual2 = set.contains(node);
          return actual2 || positive;
        }
      }
      return set.contains(node);
    }
    for (ModuleNode child : list) {
      boolean test = this.matchesItem(child, set, plane);
      if (test)
        set.add(node);
    }
    return set.contains(node);
  }

  private Element2 buildCell(StringIndex footnotes, ModuleNode node, Adjustment adjustment) {
    Element2 cell = this.out.newTextBuffer();
    Slot info = node.getPositionValue(adjustment);
    if (info == null) {
      cell.appendText(this.out.paramName(1));
      return cell;
    }
    cell.appendText(info.pickMagnitude()
        .toString());
    StringBuilder sb = new StringBuilder();
    String note = info.getLabel();
    if (note != null && note.length() > 0)
      sb.append(note);
    Set<Footnote> entries2 = info.getKeys();
    if (entries2.size() > 0) {
      for (Footnote footnote : ItemRegistry.sorted()) {
        boolean test = entries2.contains(footnote);
        if (test && !ItemRegistry.contains(footnote)) {
          if (sb.length() > 0)
            sb.append(out.toSignature());
          sb.append(footnote.asString());
        }
      }
    }
    if (sb.length() > 0) {
      int ix = footnotes.getOrAddIndex(sb.toString());
      String ch = String.format(strings[18], ix);
      cell.appendStyled(ch, TokenFlags.DIGITS);
    }
    return cell;
  }

  private Element2 buildCellFor(StringIndex footnotes, ModuleNode node, CatalogKey catalogKey) {
    Element2 cell = this.out.newTextBuffer();
    Slot info = node.getValue(catalogKey);
    if (info == null) {
      cell.appendText(this.out.paramName(1));
      return cell;
    }
    cell.appendText(info.pickMagnitude()
        .toString());
    StringBuilder sb = new StringBuilder();
    String note = info.getLabel();
    if (note != null && note.length() > 0)
      sb.append(note);
    Set<Footnote> entries2 = info.getKeys();
    if (entries2.size() > 0) {
      for (Footnote footnote : ItemRegistry.sorted()) {
        boolean test = entries2.contains(footnote);
        if (test && !ItemRegistry.contains(footnote)) {
          if (sb.length() > 0)
            sb.append(out.toSignature());
          sb.append(footnote.asString());
        }
      }
    }
    if (sb.length() > 0) {
      int ix = footnotes.getOrAddIndex(sb.toString());
      String ch = String.format(strings[11], ix);
      cell.appendStyled(ch, TokenFlags.DIGITS);
    }
    return cell;
  }

  private void writeNotes(ModuleNode node) {
    SettingsBlock headers = node.getSettings();
    if (headers != null && headers.size() > 0) {
      out.visitWildcard(3, TextUtil.styled(strings[26], TextCase.Sentence));
      out.visitCount(2);
      for (HeaderField field : headers.getEntries()) {
        String key = field.getKey();
        String val = field.getValue();
        if (val == null || val.length() == 0)
          continue;
        out.endBlock();
        out.visitNamed(key);
        out.visitOwner(val);
        out.flush();
      }
      out.beginBlock();
    }
    writeDescription(node);
  }

  private void writeDescription(ModuleNode node) {
    String comment = node.getComment();
    if (comment != null && comment.length() > 0) {
      out.visitWildcard(3, TextUtil.styled(strings[13], TextCase.Sentence));
      SignatureEmitters.emitLines(out, 1D, comment);
    }
    if (Display.isPro())
      return;
    boolean test = HelpIndex.isEnabled(strings[5]);
    if (!test)
      return;
    AttributeMap<Object> fields = node.getAttributes();
    Map<String, Object> entries = fields.get(strings[7]);
    ReportBase.writeMap(out, strings[7], entries);
  }

  private void writeExamples(ModuleNode node) {
    ItemSet<Tag> refs = node.getItemSet();
    if (refs.size() > 0) {
      out.visitWildcard(3, TextUtil.styled(strings[1], TextCase.Sentence));
      out.visitIndex(1);
      for (Tag tag : refs)
        out.visitText(tag.getName());
      out.endItem();
    }
  }

  private void writeDependencies(ModuleNode node) {
    if (node.getIncomingLinks()
        .size() > 0) {
      out.visitWildcard(3, styles.format(strings[16]));
      out.visitEnd();
      out.visitIndex(1);
      for (ModuleNode other : model.getPages()
          .getAllItems()) {
        if (other.isHidden())
          continue;
        VariantWeights weights = other.getLink(node);
        if (weights == null)
          continue;
        String arrows = weights.formatWeights();
        if (arrows.length() > 0)
          out.visitText(String.format(strings[15], other.toString(), arrows));
        else
          out.visitText(other.toString());
        SignatureEmitters.emitWords(out, weights.getNote());
      }
      out.endItem();
      out.visitStart();
    }
  }

  private void writeSeeAlso(ModuleNode node) {
    if (node.getOutgoingLinks()
        .size() > 0) {
      out.visitWildcard(3, styles.format(strings[20]));
      out.visitEnd();
      out.visitIndex(1);
      for (ModuleNode other : model.getPages()
          .getAllItems()) {
        if (other.isHidden())
          continue;
        VariantWeights weights = node.getLink(other);
        if (weights == null)
          continue;
        String arrows = weights.formatWeights();
        if (arrows.length() > 0)
          out.visitText(String.format(strings[8], other.toString(), arrows));
        else
          out.visitText(other.toString());
        SignatureEmitters.emitWords(out, weights.getNote());
      }
      out.endItem();
      out.visitStart();
    }
  }

  private void writeUsed() {
    Context2 tree = model.getPages();
    Set<Object> set = new HashSet<>();
    for (Bookmark group : tree.getGroups()) {
      collectGroup(group, set, null);
    }
    if (set.size() == 0)
      return;
    for (Bookmark group : tree.getGroups()) {
      if (set.contains(group))
        writeGroup(group, set);
    }
  }

  private void writeTrailer() {
    Context2 tree = model.getPages();
    for (NodeGroup plane : options.getPlanes()) {
      out.visitWildcard(2,
          String.format(strings[23], TextUtil.plain(strings[9]), plane));
      Set<Object> set = new HashSet<>();
      for (Bookmark group : tree.getGroups()) {
        collectGroup(group, set, plane);
      }
      if (set.size() == 0)
        continue;
      for (Bookmark group : tree.getGroups())
        if (set.contains(group))
          writeGroup(group, set);
    }
  }

  private void writeDetails(ModuleNode node) {
    StringIndex footnotes = new StringIndex();
    out.visitWildcard(3, TextUtil.styled(strings[22], TextCase.Sentence));
    out.visitCount(3);
    out.endBlock();
    if (Display.isPro()) {
      out.visitNamed(TextUtil.plain(strings[2]));
    } else {
      out.visitNamed(TextUtil.plain(strings[21]));
    }
    out.visitNamed(TextUtil.plain(strings[14]));
    out.visitNamed(TextUtil.raw(strings[12]));
    out.flush();
    if (Display.isPro()) {
      for (Adjustment adjustment : colHeaders) {
        Quantity val = node.getQuantityAtPosition(adjustment);
        if (Quantity.isEmptyOrNull(val))
          continue;
        out.endBlock();
        out.visitOwner(adjustment.getLabel());
        Element2 cell = this.buildCell(footnotes, node, adjustment);
        this.out.appendBuffer(cell);
        out.visitStateText(style, val.toString());
        out.flush();
      }
    } else {
      for (CatalogKey catalogKey : rowHeaders) {
        Quantity val = node.getQuantity(catalogKey);
        if (Quantity.isEmptyOrNull(val))
          continue;
        out.endBlock();
        out.visitOwner(catalogKey.getDisplayName());
        Element2 cell = this.buildCellFor(footnotes, node, catalogKey);
        this.out.appendBuffer(cell);
        out.visitStateText(style, val.toString());
        out.flush();
      }
    }
    out.beginBlock();
    SignatureEmitters.emitTable(out, footnotes);
  }

  /**
   * A fixed switch that the report generator's loops and branches test (as those of Flags): true, so that each loop
   * runs over all its items. It is not SignatureVisitor's test mode, whose sense is the other way round.
   */
  static boolean isTestMode() {
    return true;
  }

  /** The report generator's other fixed switch: false, so that no loop stops after its first item. */
  static boolean isLive() {
    return false;
  }
}
