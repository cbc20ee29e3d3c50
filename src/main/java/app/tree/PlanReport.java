package app.tree;

import java.awt.GraphicsConfiguration;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PlanReport extends ReportBase {
   private final ItemResolver resolver;

    private SelectionWriter selectionWriter;
    private MemberMatrixWriter matrixWriter;

    private List<Adjustment> items;

    private ReportContext labeler;

    private static final int DEPTH_REPORT = 1;
    private static final int DEPTH_SORT = 2;
    private static final int DEPTH_ITEM = 1;

    private static final String[] STRINGS;

    // The string table is stored as length-prefixed chunks, each XOR-masked with a per-blob key.
    static {
        String[] decoded = new String[21];
        int count = decodeChunks(decoded, 0, "", 6, 125);
        decodeChunks(decoded, count, "", 18, 115);
        STRINGS = decoded;
    }

    private static int decodeChunks(String[] out, int count, String blob, int firstLength, int key) {
        int length = blob.length();
        int chunkLength = firstLength;
        int position = 0;
        while (length > 0) {
            char[] chars = blob.substring(position, position + chunkLength).toCharArray();
            int k = 0;
            do {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 71;
                        break;
                    case 1:
                        mask = 121;
                        break;
                    case 2:
                        mask = 93;
                        break;
                    case 3:
                        mask = 125;
                        break;
                    case 4:
                        mask = 1;
                        break;
                    case 5:
                        mask = 97;
                        break;
                    default:
                        mask = 47;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (key ^ mask));
                k++;
            } while (k < chars.length);
            out[count++] = new String(chars).intern();
            position += chunkLength;
            if (position >= length) {
                return count;
            }
            // The next chunk's length is stored as the character before it.
            chunkLength = blob.charAt(position);
            position++;
        }
        return count;
    }

    public PlanReport(Workspace project_, ItemResolver resolver_,
            GraphicsConfiguration gconf) {
        super(project_, STRINGS[2]);
        this.resolver = resolver_;
        if (isAborted()) {
            return;
        }
        PrintWriter pw = null;
        try {
            EnumSet<ReportOption> es = EnumSet.of(
                    ReportOption.ASK_SOURCES, ReportOption.ASK_PLANES,
                    ReportOption.ASK_ASSETS);
            ParameterPanel pp = askParameters(es, gconf);
            if (pp != null) {
                pw = openWriter(pp, gconf);
                if (pw != null) {
                    this.printer = createPrinter(pp, pw);
                    if (this.printer != null) {
                        this.labeler = new ReportContext(project_, pp, properties);
                        this.selectionWriter = new SelectionWriter(printer, project_, model);
                        this.matrixWriter = new MemberMatrixWriter(printer, project_, model);
                        this.items = this.model.getReferences();
                        writeReport();
                        finish();
                    }
                }
            }
        } catch (Exception e) {
            DialogReporter.reportError(this.parent, e);
        } finally {
            if (pw != null) {
                pw.close();
            }
        }
    }

    private void writeReport() {
        boolean work = Flags.isLive();
        writeHeader();
        writeParameters();
        writeSummary(1);
        selectionWriter.writeSelection(1);
        matrixWriter.writeTypeDetails(1);
        writeItemTable();
        writeItemDetails();
        writeItemSection(Adjustment.GENERAL);
        for (Adjustment attrKey : items) {
            writeItemSection(attrKey);
            if (!work) {
                return;
            }
        }
        this.printer.reset();
    }


    private void writeItemTable() {
        boolean work = Flags.isTestMode();
        this.printer.visitTypeArg(
                DEPTH_REPORT,
                TextUtil.changeCase(TextUtil.translate(STRINGS[1]),
                        TextCase.Sentence));
        this.printer.visitCount(1 + this.items.size());
        this.printer.endBlock();
        this.printer.visitNamed(TextUtil.translate(STRINGS[7]));
        names: {
            for (Adjustment attr : this.items) {
                this.printer.visitStateText(cellStyle, attr.getLabel());
                if (work) {
                    break names;
                }
            }
            this.printer.flush();
            this.printer.endBlock();
            this.printer.visitNamed(TextUtil.translate(STRINGS[0]));
        }
        lowerBounds: {
            for (Adjustment attr : this.items) {
                Quantity value = resolver.lowerBound(attr);
                this.printer.visitStateText(cellStyle, value.toString());
                if (work) {
                    break lowerBounds;
                }
            }
            this.printer.flush();
            this.printer.endBlock();
            this.printer.visitNamed(TextUtil.translate(STRINGS[8]));
        }
        upperBounds: {
            for (Adjustment attr : this.items) {
                Quantity value = resolver.upperBound(attr);
                this.printer.visitStateText(cellStyle, value.toString());
                if (work) {
                    break upperBounds;
                }
            }
            this.printer.flush();
        }
        if (AccessMarkerTwo.isActive()) {
            this.printer.endBlock();
            this.printer.visitNamed(TextUtil.translate(STRINGS[3]));
            lowerCosts: {
                for (Adjustment attr : this.items) {
                    Quantity value = resolver.lowerCost(attr);
                    this.printer.visitStateText(cellStyle, value.toString());
                    if (work) {
                        break lowerCosts;
                    }
                }
                this.printer.flush();
                this.printer.endBlock();
                this.printer.visitNamed(this.labeler.format(STRINGS[4]));
            }
            for (Adjustment attr : this.items) {
                Quantity value = resolver.upperCost(attr);
                this.printer.visitStateText(cellStyle, value.toString());
                if (work) {
                    return;
                }
            }
            this.printer.flush();
        }
        this.printer.beginBlock();
    }


    private void writeItemDetails() {
        boolean work = Flags.isTestMode();
        List<ModuleNode> items = new ArrayList<ModuleNode>();
        for (ModuleNode item : this.model.getAssets()) {
            Reading r = this.resolver.readingFor(item);
            if (work) {
                break;
            }
            if (r == null) {
                continue;
            }
            double assets_ = r.getValue();
            String comments_ = r.getText();
            Set<Choice> sources = r.sources();
            boolean show = !r.isUnset();
            show |= AccessMarkerTwo.isActive() && assets_ > 0.0;
            show |= comments_ != null && comments_.length() > 0;
            show |= sources != null && sources.size() > 0;
            if (show) {
                items.add(item);
            }
        }
        if (items.size() == 0) {
            return;
        }
        this.printer.visitTypeArg(
                DEPTH_REPORT,
                TextUtil.changeCase(TextUtil.translate(STRINGS[19]),
                        TextCase.Sentence));
        for (ModuleNode item : items) {
            this.printer.visitTypeArg(DEPTH_SORT, item.toString());
            Reading r = this.resolver.readingFor(item);
            if (r == null && !work) {
                continue;
            }
            String level = r.getStateText();
            this.printer.visitText(String.format(
                    STRINGS[14],
                    TextUtil.styled(STRINGS[11], TextCase.Sentence), level));
            double assets_ = r.getValue();
            if (AccessMarkerTwo.isActive()) {
                this.printer.visitText(String.format(
                        STRINGS[9],
                        TextUtil.styled(STRINGS[16], TextCase.Sentence),
                        assets_ == 0.0 ? "" : HumanNumbers.formatCompact(assets_)));
            }
            String comments_ = r.getText();
            if (comments_ != null && comments_.length() > 0) {
                this.printer.visitText(comments_);
            }
            Set<Choice> sources = r.sources();
            if (sources != null && sources.size() > 0) {
                Set<Choice> ms = collectDependents(sources);
                for (Choice choice : ItemSource2.ordered()) {
                    boolean show = ms.contains(choice);
                    if (work) {
                        break;
                    }
                    if (show) {
                        this.printer.visitLabelled(0.5 * choice.depth, choice.label());
                    }
                }
            }
            if (work) {
                return;
            }
        }
    }


   private Set<Choice> collectDependents(Set<Choice> sources) {
      Set<Choice> dependentSources = new HashSet<Choice>();
      boolean work = Flags.isTestMode();
      for (Choice dep : ItemSource2.roots()) {
         addDependentIfNeeded(dependentSources, dep, sources);
         if (!work) {
            continue;
         }
         break;
      }
      return dependentSources;
   }

   // Adds the source if it or any of its descendants is in the given set; returns whether it was.
   private boolean addDependentIfNeeded(Set<Choice> dependentSources, Choice source,
         Set<Choice> sources) {
      boolean required = false;
      boolean work = Flags.isTestMode();
      if (sources.contains(source)) {
         required = true;
      }
      boolean toadd;
      children: {
         for (Choice child : source.children()) {
            toadd = addDependentIfNeeded(dependentSources, child, sources);
            if (work) {
               break children;
            }
            if (toadd) {
               required = true;
            }
         }
         toadd = required;
      }
      if (toadd) {
         dependentSources.add(source);
      }
      return required;
   }

   private void writeItemSection(Adjustment attr) {
        boolean work = Flags.isTestMode();
        int ix = this.resolver.indexOf(attr);
        List<ModuleNode> items = new ArrayList<ModuleNode>();
        List<ModuleNode> tgtItems = new ArrayList<ModuleNode>();
        collect: {
            for (ModuleNode item : this.model.getAssets()) {
                Reading r = this.resolver.readingFor(item);
                if (work) {
                    break collect;
                }
                if (r == null) {
                    continue;
                }
                Availability val = r.availability(ix);
                if (val == Availability.AVAILABLE) {
                    items.add(item);
                }
                if (val == Availability.TARGET) {
                    tgtItems.add(item);
                }
            }
            if (items.size() == 0 && tgtItems.size() == 0) {
                return;
            }
        }
        String msg = String.format(STRINGS[9],
                TextUtil.styled(STRINGS[20], TextCase.Sentence), attr.getLabel());
        this.printer.visitTypeArg(DEPTH_REPORT, msg);
        if (items.size() > 0) {
            this.printer.visitTypeArg(DEPTH_SORT, TextUtil.styled(STRINGS[12],
                    TextCase.Sentence));
            this.printer.visitIndex(DEPTH_ITEM);
            available: {
                for (ModuleNode item : items) {
                    this.printer.visitText(item.toString());
                    if (work) {
                        break available;
                    }
                }
                this.printer.endItem();
            }
        }
        if (tgtItems.size() == 0) {
            return;
        }
        this.printer.visitTypeArg(DEPTH_SORT, this.labeler.format(STRINGS[6]));
        this.printer.visitIndex(DEPTH_ITEM);
        targets: {
            for (ModuleNode item : tgtItems) {
                this.printer.visitText(item.toString());
                if (work) {
                    break targets;
                }
            }
            this.printer.endItem();
        }
        // Details for every target or required item
        for (ModuleNode item : this.model.getAssets()) {
            Reading r = this.resolver.readingFor(item);
            if (r == null && !work) {
                continue;
            }
            Availability val = r.availability(ix);
            if (val == Availability.TARGET
                    || val == Availability.REQUIRED) {
                String name_ = item.getLabel();
                name_ += STRINGS[17];
                if (val == Availability.TARGET) {
                    name_ += TextUtil.styled(STRINGS[13], TextCase.Upper);
                }
                if (val == Availability.REQUIRED) {
                    name_ += TextUtil.styled(STRINGS[10], TextCase.Upper);
                }
                name_ += "";
                this.printer.visitTypeArg(DEPTH_SORT, name_);
                if (AccessMarkerTwo.isActive()) {
                    double assets_ = r.getValue();
                    if (assets_ > 0.0) {
                        this.printer.finishBuffer();
                        Element2 buffer = this.printer.newBuffer();
                        buffer.appendStyled(TextUtil.translate(STRINGS[16]),
                                TokenFlags.UPPER);
                        buffer.appendText(STRINGS[5]);
                        buffer.appendText(HumanNumbers.formatCompact(assets_));
                        this.printer.attachBuffer(buffer);
                    }
                }
                Set<Choice> sources = r.sources();
                if (sources != null && sources.size() > 0) {
                    this.printer.finishBuffer();
                    Element2 buffer = this.printer.newBuffer();
                    buffer.appendStyled(this.labeler
                            .format(STRINGS[18])
                            + STRINGS[15],
                            TokenFlags.UPPER);
                    this.printer.attachBuffer(buffer);
                    Set<Choice> ms = collectDependents(sources);
                    for (Choice choice : ItemSource2.ordered()) {
                        boolean mine = ms.contains(choice);
                        if (work) {
                            break;
                        }
                        if (mine) {
                            this.printer.visitLabelled(
                                    0.5 * choice.depth, choice.label());
                        }
                    }
                }
                if (r.getText() != null && r.getText().length() > 0) {
                    this.printer.visitText(r.getText());
                }
            }
            if (work) {
                return;
            }
        }
    }
}
