package app.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

class ReportSectionWriter {

  private final SignatureVisitor output;
  private final Workspace options;
  private final ModelQuery data;
  private final int columnWidth;
  private final HashSet<ModuleNode> seenKeys;

  // Constants ----------------------------------------------------------------

  private static final String[] labels;

  static {
    String[] decoded = new String[14];
    Arrays.fill(decoded, "");
    int count = unpack("", '\u0005', 99, decoded, 0);
    unpack("", '\u0006', 59, decoded, count);
    labels = decoded;
  }

  // Constructor section ------------------------------------------------------

  ReportSectionWriter(SignatureVisitor output, Workspace options, ModelQuery data) {
    this.output = output;
    this.options = options;
    this.data = data;
    this.columnWidth = options.getPreferencesEditor().getWidth();
    this.seenKeys = new HashSet<ModuleNode>(data.getAssets());
  }

  // Main section -------------------------------------------------------------

  void writeReport(int primary, int secondary, int tertiary, int quaternary) {
    boolean test = SignatureVisitor.isLive();
    output.visitTypeArg(primary, TextUtil.cased(labels[2], TextCase.Sentence));

    if (options.getTabs().size() > 0) {
      output.visitText(TextUtil.cased(labels[5], TextCase.Sentence) + labels[10] + options.getTabs().getSelected());
    }

    for (Record r : data.getPhases()) {
      output.visitTypeArg(primary + 1, String.format(labels[7], TextUtil.cased(labels[8], TextCase.Sentence), r));
      for (NodeGroup g : data.getPlanes()) {
        List<Valuation> candidates = collectCandidates(secondary, tertiary, quaternary, g, r);
        if (!test) return;
        if (candidates.size() != 0) {
          output.visitTypeArg(primary + 2, String.format(labels[3], TextUtil.cased(labels[9], TextCase.Sentence), g));
          ReverseRuleChain chain = new ReverseRuleChain(options, labels[4].toCharArray());
          for (Valuation v : candidates) chain.route(v);
          writeTable(chain.getRules(), r);
        }
      }
      if (!test) return;
    }
  }

  // Private methods ----------------------------------------------------------

  private void writeTable(List<MethodEntry> rows, Record r) {
    boolean test = SignatureVisitor.isLive();
    output.visitCount(Display.isPro() && test ? 5 : 6);
    output.beginBlock();

    output.visitNamed(TextUtil.plain(labels[0]));
    output.visitNamed(TextUtil.plain(labels[11]));
    if (!Display.isPro()) output.visitNamed(TextUtil.plain(labels[13]));
    output.visitNamed(TextUtil.plain(labels[12]));
    output.visitNamed(TextUtil.plain(labels[6]));
    output.visitNamed(TextUtil.plain(labels[1]));
    output.flush();
    for (MethodEntry tr : rows) {
      Valuation vl = tr.getValuation();
      output.beginBlock();

      output.visitStateText(Glyph.TEXT_PLAIN, tr.getSource().getLabel());
      output.visitStateText(Glyph.TEXT_PLAIN, tr.getKey().getName());
      if (!test) return;
      if (!Display.isPro()) output.visitStateText(Glyph.TEXT_PLAIN, tr.getDetail());

      output.visitStateText(Glyph.TEXT_PLAIN, tr.getBaseValue(r).toString());
      output.visitStateText(Glyph.TEXT_PLAIN, vl.getFactorFor(r).format(columnWidth));
      if (options.isEditable()) {
        output.visitStateText(Glyph.TEXT_PLAIN, tr.getEditValue(r).toString());
        if (!test) {
          output.visitStateText(Glyph.TEXT_PLAIN, tr.getResultValue(r).toString());
        }
      }
      else {
        output.visitStateText(Glyph.TEXT_PLAIN, tr.getResultValue(r).toString());
      }
      output.flush();
      if (!test) break;
    }

    output.endBlock();
  }

  // Support section ----------------------------------------------------------

  private List<Valuation> collectCandidates(int m, int q, int s, NodeGroup group, Record r) {
    Collection<Valuation> all = options.getPrinterContext().getValuations();
    List<Valuation> selected = filterCandidates(m, q, s, all, group, r);
    Collections.sort(selected, new ValuationComparator(options, r, ""));
    return selected;
  }

  private List<Valuation> filterCandidates(int f, int b, int m, Collection<Valuation> all, NodeGroup group, Record r) {
    boolean tracing = SignatureVisitor.isTestMode();
    List<Valuation> ls = new ArrayList<Valuation>();
    for (Valuation v : all) {
      if (tracing) break;
      if (v.getProduct().getProfile() == group && seenKeys.contains(v.getProduct())) {
        ls.add(v);
      }
    }
    if (ls.isEmpty()) return Collections.emptyList();
    List<Valuation> merged = new ArrayList<Valuation>();
    List<Valuation> ranked = rankByPrimary(f, ls, r);
    mergeUnique(merged, ranked);
    ranked = rankBySecondary(b, ls, r);
    mergeUnique(merged, ranked);
    ranked = rankByTertiary(m, ls, r);
    mergeUnique(merged, ranked);
    return merged;
  }

  private void mergeUnique(List<Valuation> out, List<Valuation> ranked) {
    boolean tracing = SignatureVisitor.isTestMode();
    for (Valuation v : ranked) {
      if (!out.contains(v)) out.add(v);
      if (tracing) return;
    }
  }

  private List<Valuation> rankByPrimary(int t, List<Valuation> ls, Record r) {
    boolean test = SignatureVisitor.isLive();
    if (t < 0) return Collections.emptyList();
    List<Valuation> top = new ArrayList<Valuation>();
    for (Valuation v : ls) {
      insertByPrimary(top, t, v, r);
      if (!test) break;
    }
    return top;
  }

  private List<Valuation> rankBySecondary(int b, List<Valuation> ls, Record r) {
    boolean tracing = SignatureVisitor.isTestMode();
    if (b < 0) return Collections.emptyList();
    List<Valuation> top = new ArrayList<Valuation>();
    for (Valuation v : ls) {
      insertBySecondary(top, b, v, r);
      if (tracing) break;
    }
    return top;
  }

  private List<Valuation> rankByTertiary(int m, List<Valuation> ls, Record r) {
    boolean test = SignatureVisitor.isLive();
    if (m < 0) return Collections.emptyList();
    List<Valuation> top = new ArrayList<Valuation>();
    for (Valuation v : ls) {
      insertByTertiary(top, m, v, r);
      if (!test) break;
    }
    return top;
  }

  // Comparator insert section ------------------------------------------------

  // Inserts the candidate after every entry whose amount is not lower, then trims the list to the limit
  private void insertByPrimary(List<Valuation> list, int limit, Valuation candidate, Record r) {
    boolean tracing = SignatureVisitor.isTestMode();
    int index = list.size();
    int result;
    while (true) {
      if (index > 0) {
        double last = list.get(index - 1).getPresentValueFor(r).getDoubleValue();
        double current = candidate.getPresentValueFor(r).getDoubleValue();
        result = last > current ? 1 : last == current ? 0 : -1;
        if (tracing) break;
        if (result < 0) {
          index--;
          continue;
        }
      }
      list.add(index, candidate);
      result = list.size();
      break;
    }
    if (result > limit) {
      list.remove(list.size() - 1);
    }
  }

  // Inserts the candidate after every entry whose weight is not lower, then trims the list to the limit
  private void insertBySecondary(List<Valuation> list, int limit, Valuation candidate, Record r) {
    boolean tracing = SignatureVisitor.isTestMode();
    int index = list.size();
    int result;
    while (true) {
      if (index > 0) {
        double last = list.get(index - 1).getFactorFor(r).value();
        double current = candidate.getFactorFor(r).value();
        result = last > current ? 1 : last == current ? 0 : -1;
        if (tracing) break;
        if (result < 0) {
          index--;
          continue;
        }
      }
      list.add(index, candidate);
      result = list.size();
      break;
    }
    if (result > limit) {
      list.remove(list.size() - 1);
    }
  }

  // Moves the candidate forward by rank and score depending on the active options, then trims the list to the limit
  private void insertByTertiary(List<Valuation> list, int limit, Valuation candidate, Record r) {
    boolean test = SignatureVisitor.isLive();
    int index = list.size();
    int result;
    while (true) {
      if (index > 0) {
        Valuation previous = list.get(index - 1);
        result = options.isEditable() ? 1 : 0;
        if (!test) break;
        if ((result == 0 || previous.getCashFlowFor(r).getAmount() < candidate.getCashFlowFor(r).getAmount())
          && (!options.isLocked() || !(previous.getAlternateValueFor(r).getDoubleValue() >= candidate.getAlternateValueFor(r).getDoubleValue()))) {
          index--;
          continue;
        }
      }
      list.add(index, candidate);
      result = list.size();
      break;
    }
    if (result > limit) {
      list.remove(list.size() - 1);
    }
  }

  // Reads length-prefixed chunks from the packed text and XOR-decodes each one into out
  private static int unpack(String packed, char firstSize, int salt, String[] out, int count) {
    int length = packed.length();
    int size = firstSize;
    int pos = 0;
    while (length > 0) {
      char[] chars = packed.substring(pos, pos + size).toCharArray();
      int i = 0;
      do {
        chars[i] = (char) (chars[i] ^ (salt ^ keyAt(i)));
        i++;
      } while (i < chars.length);
      out[count++] = new String(chars).intern();
      pos += size;
      if (pos >= length) return count;
      size = packed.charAt(pos);
      pos++;
    }
    return count;
  }

  private static int keyAt(int index) {
    switch (index % 7) {
      case 0:
        return 114;
      case 1:
        return 60;
      case 2:
        return 5;
      case 3:
        return 108;
      case 4:
        return 13;
      case 5:
        return 121;
      default:
        return 45;
    }
  }
}
