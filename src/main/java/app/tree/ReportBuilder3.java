package app.tree;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ReportBuilder3 {
    private final Attributes settings;
    private final ActionContext context;
    private final List<NodeGroup> classes;
    private final List<ThreatEntry> targets;
    private final List<CatalogKey> variables;
    private final Workspace typeInfo;
    private final MultiSink writer;
    private boolean showLabels;
    private boolean showDetails;

    ReportBuilder3(ActionContext context) {
        this.settings = context.getAttributes();
        this.context = context;
        this.typeInfo = context.getWorkspace();
        this.writer = new MultiSink(context);
        this.classes = context.loadClasses(context.getClassRoots());
        this.targets = context.collectKeys(context.getKeyRoots());
        this.variables = context.resolveAxes(context.getFieldAxes());
    }

    void run() {
        this.showLabels = settings.getBooleanAttr(strings[6], true);
        this.showDetails = settings.getBooleanAttr(strings[0], true);
        if (Display.isEnterprise()) {
            this.showDetails = false;
        }

        if (Display.isPro()) {
            //pro results have one less dimension
            CandidateSolver compiler = typeInfo.getPrinter();
            for (NodeGroup group : classes) {
                writeSummary(group, targets, compiler);
            }
        } else {
            CandidateSolver solver = typeInfo.getRenderer();
            for (NodeGroup group : classes) {
                writeDetails(group, variables, targets, solver);
            }
        }
    }

    private void writeDetails(NodeGroup group, List<CatalogKey> variables, List<ThreatEntry> targets,
                              CandidateSolver solver) {
        RuleSet rules = new RuleSet();
        {
            for (Item item : solver.getCandidates()) {
                boolean match = variables.contains(item.getAxis());
                if (!match) {
                    continue;
                }
                ModuleNode module = item.getModule();
                if (module.isTransient()) {
                    continue;
                }
                if (module.getProfile() != group) {
                    continue;
                }
                ThreatEntry key = item.getKey();
                if (!targets.contains(key)) {
                    continue;
                }
                rules.add(key);
            }
        }
        int column = typeInfo.getPreferencesEditor().getLevel();
        int depth = typeInfo.getPreferencesEditor().getPrecision();

        String columnHeading = truncate(Measure.label(column), 3);
        String depthHeading = truncate(TextUtil.lookup(strings[1]), 3);
        String flowHeading = truncate(TextUtil.lookup(strings[4]), 6);

        Map<Integer, Scope2> lookups = new HashMap<>();
        Map<Integer, CashFlow> flows = new HashMap<>();

        writer.writeHeader(group.toString());

        {
            int width = 0;
            width += 1; //key
            width += variables.size();
            if (this.showLabels) {
                width += 1;
            }
            if (this.showDetails) {
                width += variables.size();
            }
            writer.startSection();
            writer.setIndent(width);
            writer.writeText(" ");

            {
                if (this.showLabels) {
                    writer.writeText(" ");
                }
                for (CatalogKey axis : variables) {
                    if (this.showDetails) {
                        writer.writeText("");
                    }
                    writer.writeText(TextEscaper.wrapLabel(axis.getPrefix()));
                }
            }

            writer.finishAll();
            writer.setIndent(width);
            writer.writeText(" ");

            {
                if (this.showLabels) {
                    writer.writeText(TextEscaper.wrapLabel(columnHeading));
                }
                for (int i = 0; i < variables.size(); i++) {
                    if (this.showDetails) {
                        writer.writeText(TextEscaper.wrapLabel(depthHeading));
                    }
                    writer.writeText(TextEscaper.wrapLabel(flowHeading));
                }
            }

            writer.finishAll();
        }

        for (ThreatEntry key : targets) {
            boolean match = rules.contains(key);
            if (!match) {
                continue;
            }
            int width = 0;
            width += 1; //key
            width += variables.size();
            if (this.showLabels) {
                width += 1;
            }
            if (this.showDetails) {
                width += variables.size();
            }
            writer.setIndent(width);

            writer.writeText(ValueFormatter.formatValueRange(context.keyPattern(), key));

            Measure max = Measure.BLANK;
            {
                for (CatalogKey type : variables) {
                    int axis = type.getIndex();

                    lookups.put(axis, Scope2.UNSET);
                    flows.put(axis, Fee.NONE);
                }
                Item[] candidates = solver.getCandidates();
                for (Item item : candidates) {
                    if (!variables.contains(item.getAxis())) {
                        continue;
                    }
                    ModuleNode module = item.getModule();
                    if (module.isTransient()) {
                        continue;
                    }
                    if (module.getProfile() != group) {
                        continue;
                    }
                    if (item.getKey() != key) {
                        continue;
                    }
                    max = Measure.max(max, item.getMeasure());

                    {
                        int axisIndex = item.getAxis().getIndex();
                        Scope2 lookup = lookups.get(axisIndex);
                        Scope2 addntlLookup = item.getLookup();
                        lookups.put(axisIndex, Scope2.mostSpecific(lookup, addntlLookup));

                        CashFlow flow = flows.get(axisIndex);
                        CashFlow addntlFlow = item.getBrush();
                        flows.put(axisIndex, Fee.combine(flow, addntlFlow));
                    }
                }

                if (this.showLabels) {
                    String columnStr = max.format(column);
                    writer.writeText(TextEscaper.wrapValue(columnStr));
                }
                for (CatalogKey type : variables) {
                    int axis = type.getIndex();

                    if (this.showDetails) {
                        String depthStr = FlagSnapshot.formatValue(lookups.get(axis), depth);
                        writer.writeText(TextEscaper.wrapValue(depthStr));
                    }

                    CashFlow flow = flows.get(axis);
                    String flowStr = flow.toString();
                    writer.writeText(TextEscaper.wrapValue(flowStr));
                }
            }

            writer.finishAll();
        }
        writer.closeSection();
        writer.flushAll();
    }

    private void writeSummary(NodeGroup group, List<ThreatEntry> targets, CandidateSolver compiler) {
        RuleSet rules = new RuleSet();
        {
            Item[] candidates = compiler.getCandidates();
            for (Item item : candidates) {
                ModuleNode module = item.getModule();
                if (module.isTransient()) {
                    continue;
                }
                if (module.getProfile() != group) {
                    continue;
                }
                ThreatEntry key = item.getKey();
                if (!targets.contains(key)) {
                    continue;
                }
                rules.add(key);
            }
        }
        int column = typeInfo.getPreferencesEditor().getLevel();

        String columnHeading = Measure.label(column);
        String depthHeading = TextUtil.lookup(strings[2]);
        String flowHeading = TextUtil.lookup(strings[3]);

        writer.writeHeader(group.toString());

        {
            int width = 1;
            width += 1; //key
            if (this.showLabels) {
                width += 1;
            }
            if (this.showDetails) {
                width += 1;
            }
            writer.startSection();
            writer.setIndent(width);
            writer.writeText(" ");

            {
                if (this.showLabels) {
                    writer.writeText(TextEscaper.wrapLabel(columnHeading));
                }
                if (this.showDetails) {
                    writer.writeText(TextEscaper.wrapLabel(depthHeading));
                }
                writer.writeText(TextEscaper.wrapLabel(flowHeading));
            }

            writer.finishAll();
        }

        Accumulator depthAccumulator = new NumberAccumulator(typeInfo);
        Accumulator flowAccumulator = new ObjectAccumulator(typeInfo);
        for (ThreatEntry key : targets) {
            if (!rules.contains(key)) {
                continue;
            }
            int width = 1;
            width += 1; //key
            if (this.showLabels) {
                width += 1;
            }
            if (this.showDetails) {
                width += 1;
            }
            writer.setIndent(width);

            writer.writeText(ValueFormatter.formatValueRange(this.context.keyPattern(), key));

            Measure max = Measure.BLANK;
            {
                depthAccumulator.reset();
                flowAccumulator.reset();

                Item[] candidates = compiler.getCandidates();
                for (Item item : candidates) {
                    ModuleNode module = item.getModule();
                    if (module.isTransient()) {
                        continue;
                    }
                    if (module.getProfile() != group) {
                        continue;
                    }
                    if (item.getKey() != key) {
                        continue;
                    }
                    max = Measure.max(max, item.getMeasure());

                    depthAccumulator.accumulate(item, null);
                    flowAccumulator.accumulate(item, null);
                }

                if (this.showLabels) {
                    String columnStr = max.format(column);
                    writer.writeText(TextEscaper.wrapValue(columnStr));
                }
                if (this.showDetails) {
                    String depthStr = depthAccumulator.getValue().toString();
                    writer.writeText(TextEscaper.wrapValue(depthStr));
                }
                {
                    String flowStr = flowAccumulator.getValue().toString();
                    writer.writeText(TextEscaper.wrapValue(flowStr));
                }
            }

            writer.finishAll();
        }
        writer.closeSection();
        writer.flushAll();
    }

    void emit() {
        String title = settings.putAttr(strings[5], "");
        context.select(title, targets);
    }

    private String truncate(String string, int limit) {
        if (string.length() <= limit) {
            return string;
        } else {
            return string.substring(0, limit);
        }
    }

    private static final String[] strings;

    // decodes the class's string table from two encoded chunks
    static {
        String[] decoded = new String[7];
        Arrays.fill(decoded, "");
        int decodedIndex = 0;
        String chunk = "";
        int chunkLength = "".length();
        char limit = 3;
        int offset = -1;
        int mask = 9;
        boolean lastChunk = false;
        while (chunkLength > 0) {
            char[] symbols = chunk.substring(++offset, offset + limit).toCharArray();
            int index = 0;
            do {
                int salt;
                switch (index % 7) {
                    case 0:
                        salt = 97;
                        break;
                    case 1:
                        salt = 26;
                        break;
                    case 2:
                        salt = 115;
                        break;
                    case 3:
                        salt = 18;
                        break;
                    case 4:
                        salt = 34;
                        break;
                    case 5:
                        salt = 75;
                        break;
                    default:
                        salt = 92;
                        break;
                }
                symbols[index] = (char) (symbols[index] ^ (mask ^ salt));
                index++;
            } while (index < symbols.length);
            decoded[decodedIndex++] = new String(symbols).intern();
            if ((offset += limit) < chunkLength) {
                limit = chunk.charAt(offset);
                continue;
            }
            if (lastChunk) {
                break;
            }
            chunk = "";
            chunkLength = "".length();
            limit = 4;
            offset = -1;
            mask = 85;
            lastChunk = true;
        }
        strings = decoded;
    }
}
