package app.tree;

import java.awt.GraphicsConfiguration;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PlanReport extends ReportBase {
   private final ItemResolver resolver;

    private SelectionWriter selectionWriter;
    private MemberMatrixWriter matrixWriter;

    private List<Adjustment> items;

    private static final int DEPTH_REPORT = 1;
    private static final int DEPTH_SORT = 2;
    private static final int DEPTH_ITEM = 1;

    private static final String[] STRINGS;

    // The string table is stored as length-prefixed chunks, each XOR-masked with a per-blob key.
    static {
        String[] decoded = new String[21];
        Arrays.fill(decoded, "");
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

    public PlanReport(Project project_, ItemResolver resolver_,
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
                        this.labeler = new LabelFormatter(project_, pp, source);
                        this.selectionWriter = new SelectionWriter(printer, project_, catalog);
                        this.matrixWriter = new MemberMatrixWriter(printer, project_, catalog);
                        this.items = this.catalog.attributes();
                        writeReport();
                        finish();
                    }
                }
            }
        } catch (Exception e) {
            Logger2.report(this.parent, e);
        } finally {
            if (pw != null) {
                pw.close();
            }
        }
    }

    private void writeReport() {
        boolean work = Flags.isLive();
        writeHeader();
        writeIntro();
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
        this.printer.endDocument();
    }


    private void writeItemTable() {
        boolean work = Flags.isTestMode();
        this.printer.heading(
                DEPTH_REPORT,
                ExpressionParser.changeCase(Texts.get(STRINGS[1]),
                        TextStyle.Sentence));
        this.printer.beginTable(1 + this.items.size());
        this.printer.beginRow();
        this.printer.headerCell(Texts.get(STRINGS[7]));
        names: {
            for (Adjustment attr : this.items) {
                this.printer.cell(attr.name());
                if (work) {
                    break names;
                }
            }
            this.printer.endRow();
            this.printer.beginRow();
            this.printer.headerCell(Texts.get(STRINGS[0]));
        }
        lowerBounds: {
            for (Adjustment attr : this.items) {
                Quantity value = resolver.lowerBound(attr);
                this.printer.cell(value.toString());
                if (work) {
                    break lowerBounds;
                }
            }
            this.printer.endRow();
            this.printer.beginRow();
            this.printer.headerCell(Texts.get(STRINGS[8]));
        }
        upperBounds: {
            for (Adjustment attr : this.items) {
                Quantity value = resolver.upperBound(attr);
                this.printer.cell(value.toString());
                if (work) {
                    break upperBounds;
                }
            }
            this.printer.endRow();
        }
        if (AccessMarkerTwo.isActive()) {
            this.printer.beginRow();
            this.printer.headerCell(Texts.get(STRINGS[3]));
            lowerCosts: {
                for (Adjustment attr : this.items) {
                    Quantity value = resolver.lowerCost(attr);
                    this.printer.cell(value.toString());
                    if (work) {
                        break lowerCosts;
                    }
                }
                this.printer.endRow();
                this.printer.beginRow();
                this.printer.headerCell(this.labeler.label(STRINGS[4]));
            }
            for (Adjustment attr : this.items) {
                Quantity value = resolver.upperCost(attr);
                this.printer.cell(value.toString());
                if (work) {
                    return;
                }
            }
            this.printer.endRow();
        }
        this.printer.endTable();
    }


    private void writeItemDetails() {
        boolean work = Flags.isTestMode();
        List<ModuleNode> items = new ArrayList<ModuleNode>();
        for (ModuleNode item : this.catalog.items()) {
            Reading r = this.resolver.readingFor(item);
            if (work) {
                break;
            }
            if (r == null) {
                continue;
            }
            double assets_ = r.assets();
            String comments_ = r.comment();
            Set<Choice> sources = r.sources();
            boolean show = !r.isDefault();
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
        this.printer.heading(
                DEPTH_REPORT,
                ExpressionParser.changeCase(Texts.get(STRINGS[19]),
                        TextStyle.Sentence));
        for (ModuleNode item : items) {
            this.printer.heading(DEPTH_SORT, item.toString());
            Reading r = this.resolver.readingFor(item);
            if (r == null && !work) {
                continue;
            }
            String level = r.level();
            this.printer.paragraph(String.format(
                    STRINGS[14],
                    Texts.styled(STRINGS[11], TextStyle.Sentence), level));
            double assets_ = r.assets();
            if (AccessMarkerTwo.isActive()) {
                this.printer.paragraph(String.format(
                        STRINGS[9],
                        Texts.styled(STRINGS[16], TextStyle.Sentence),
                        assets_ == 0.0 ? "" : ExpressionParser.formatCompact(assets_)));
            }
            String comments_ = r.comment();
            if (comments_ != null && comments_.length() > 0) {
                this.printer.paragraph(comments_);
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
                        this.printer.indented(0.5 * choice.depth, choice.label());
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
            for (ModuleNode item : this.catalog.items()) {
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
                Texts.styled(STRINGS[20], TextStyle.Sentence), attr.name());
        this.printer.heading(DEPTH_REPORT, msg);
        if (items.size() > 0) {
            this.printer.heading(DEPTH_SORT, Texts.styled(STRINGS[12],
                    TextStyle.Sentence));
            this.printer.beginList(DEPTH_ITEM);
            available: {
                for (ModuleNode item : items) {
                    this.printer.paragraph(item.toString());
                    if (work) {
                        break available;
                    }
                }
                this.printer.endList();
            }
        }
        if (tgtItems.size() == 0) {
            return;
        }
        this.printer.heading(DEPTH_SORT, this.labeler.label(STRINGS[6]));
        this.printer.beginList(DEPTH_ITEM);
        targets: {
            for (ModuleNode item : tgtItems) {
                this.printer.paragraph(item.toString());
                if (work) {
                    break targets;
                }
            }
            this.printer.endList();
        }
        // Details for every target or required item
        for (ModuleNode item : this.catalog.items()) {
            Reading r = this.resolver.readingFor(item);
            if (r == null && !work) {
                continue;
            }
            Availability val = r.availability(ix);
            if (val == Availability.TARGET
                    || val == Availability.REQUIRED) {
                String name_ = item.label();
                name_ += STRINGS[17];
                if (val == Availability.TARGET) {
                    name_ += Texts.styled(STRINGS[13], TextStyle.Upper);
                }
                if (val == Availability.REQUIRED) {
                    name_ += Texts.styled(STRINGS[10], TextStyle.Upper);
                }
                name_ += "";
                this.printer.heading(DEPTH_SORT, name_);
                if (AccessMarkerTwo.isActive()) {
                    double assets_ = r.assets();
                    if (assets_ > 0.0) {
                        this.printer.spacer();
                        TypeBuffer buffer = this.printer.newBuffer();
                        buffer.appendStyled(Texts.get(STRINGS[16]),
                                TokenFlags.LABEL);
                        buffer.append(STRINGS[5]);
                        buffer.append(ExpressionParser.formatCompact(assets_));
                        this.printer.write(buffer);
                    }
                }
                Set<Choice> sources = r.sources();
                if (sources != null && sources.size() > 0) {
                    this.printer.spacer();
                    TypeBuffer buffer = this.printer.newBuffer();
                    buffer.appendStyled(this.labeler
                            .label(STRINGS[18])
                            + STRINGS[15],
                            TokenFlags.LABEL);
                    this.printer.write(buffer);
                    Set<Choice> ms = collectDependents(sources);
                    for (Choice choice : ItemSource2.ordered()) {
                        boolean mine = ms.contains(choice);
                        if (work) {
                            break;
                        }
                        if (mine) {
                            this.printer.indented(
                                    0.5 * choice.depth, choice.label());
                        }
                    }
                }
                if (r.comment() != null && r.comment().length() > 0) {
                    this.printer.paragraph(r.comment());
                }
            }
            if (work) {
                return;
            }
        }
    }
}
