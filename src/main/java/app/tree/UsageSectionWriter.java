package app.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

class UsageSectionWriter {

    private final SignatureVisitor writer;
    private final Workspace model;
    private final ModelQuery context;
    private final int maxRows;
    private final HashSet<ModuleNode> includedKeys;
    private final HashSet<CatalogKey> includedNames;
    private static final String[] strings;

    // The string table is stored encoded in two packed parts and decoded once at class load.
    static {
        String[] decoded = new String[14];
        Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char partLength = '\u0006';
        int offset = -1;
        int key = 57;
        boolean lastPart = false;
        while (packedLength > 0) {
            offset++;
            char[] chars = packed.substring(offset, offset + partLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 28;
                        break;
                    case 1:
                        mask = 82;
                        break;
                    case 2:
                        mask = 54;
                        break;
                    case 3:
                        mask = 31;
                        break;
                    case 4:
                        mask = 100;
                        break;
                    case 5:
                        mask = 107;
                        break;
                    default:
                        mask = 112;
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
            partLength = '\u000b';
            offset = -1;
            key = 89;
        }
        strings = decoded;
    }

    UsageSectionWriter(SignatureVisitor writer, Workspace model, ModelQuery context) {
        this.writer = writer;
        this.model = model;
        this.context = context;
        maxRows = model.getPreferencesEditor().getDecimals();
        includedKeys = new HashSet<>(context.getAssets());
        includedNames = new HashSet<>(context.getFilters());
    }

    void writeSections(int level, int score, int confidence, int hour) {
        writer.visitTypeArg(level, TextUtil.formatText(UsageSectionWriter.strings[9], TextCase.Sentence));
        if (model.getTabs().size() > 0) {
            writer.visitText(TextUtil.formatText(UsageSectionWriter.strings[1], TextCase.Sentence) + UsageSectionWriter.strings[13] + model.getTabs().getSelected());
        }
        ForwardRuleChain grouper;
        List<MethodEntry> types;
        for (Record result : context.getPhases()) {
            writer.visitTypeArg(level + 1, String.format(UsageSectionWriter.strings[3], TextUtil.formatText(UsageSectionWriter.strings[12], TextCase.Sentence), result));
            for (NodeGroup node : context.getPlanes()) {
                List<Valuation> filtered = sortedCandidates(score, confidence, hour, node, result);
                if (filtered.size() == 0) {
                    continue;
                }
                writer.visitTypeArg(level + 2, String.format(UsageSectionWriter.strings[7], TextUtil.formatText(UsageSectionWriter.strings[4], TextCase.Sentence), node));
                grouper = new ForwardRuleChain(model, UsageSectionWriter.strings[2].toCharArray());
                for (Valuation value : filtered) {
                    grouper.route(value);
                }

                types = grouper.getRules();
                writeTable(types, result);
            }
        }
    }

    private void writeTable(List<MethodEntry> units, Record phase) {
        int numCols;
        if (Display.isPro()) {
            numCols = 5;
        } else {
            numCols = 6;
        }
        writer.visitCount(numCols);
        writer.endBlock();
        writer.visitNamed(TextUtil.getText(UsageSectionWriter.strings[5]));
        writer.visitNamed(TextUtil.getText(UsageSectionWriter.strings[0]));
        if (!Display.isPro()) {
            writer.visitNamed(TextUtil.getText(UsageSectionWriter.strings[8]));
        }
        writer.visitNamed(TextUtil.getText(UsageSectionWriter.strings[6]));
        writer.visitNamed(TextUtil.getText(UsageSectionWriter.strings[10]));
        writer.visitNamed(TextUtil.getText(UsageSectionWriter.strings[11]));
        writer.flush();

        for (MethodEntry unit : units) {
            Valuation src = unit.getValuation();
            writer.endBlock();
            writer.visitStateText(Glyph.TEXT_PLAIN, unit.getSource().getLabel());
            writer.visitStateText(Glyph.TEXT_PLAIN, unit.getKey().getName());
            if (!Display.isPro()) {
                writer.visitStateText(Glyph.TEXT_PLAIN, unit.getDetail());
            }
            writer.visitStateText(Glyph.TEXT_PLAIN, unit.getBaseValue(phase).toString());
            writer.visitStateText(Glyph.TEXT_PLAIN, src.getFactorFor(phase).format(maxRows));
            if (model.isEditable()) {
                writer.visitStateText(Glyph.TEXT_PLAIN, unit.getEditValue(phase).toString());
            } else {
                writer.visitStateText(Glyph.TEXT_PLAIN, unit.getResultValue(phase).toString());
            }
            writer.flush();
        }
        writer.beginBlock();
    }

    private List<Valuation> sortedCandidates(int score, int confidence, int hour, NodeGroup node, Record result) {
        Collection<Valuation> values = model.getRendererContext().getValuations();
        List<Valuation> values2 = filterCandidates(score, confidence, hour, values, node, result);
        Collections.sort(values2, new ValuationComparator(model, result, ""));
        return values2;
    }

    private List<Valuation> filterCandidates(int score, int confidence, int hour, Collection<Valuation> fullList, NodeGroup node, Record result) {
        List<Valuation> values0 = new ArrayList<>();
        for (Valuation value : fullList) {
            if (value.getProduct().getProfile() == node
                    && includedKeys.contains(value.getProduct())
                    && includedNames.contains(value.getMarket())) {
                values0.add(value);
            }
        }
        if (values0.isEmpty()) {
            return Collections.emptyList();
        }
        List<Valuation> data = new ArrayList<>();
        addAllUnique(data, pickByPrimary(score, values0, result));
        addAllUnique(data, pickBySecondary(confidence, values0, result));
        addAllUnique(data, pickByTertiary(hour, values0, result));
        return data;
    }

    private void addAllUnique(List<Valuation> target, List<Valuation> source) {
        for (Valuation value : source) {
            if (!target.contains(value)) {
                target.add(value);
            }
        }
    }

    private List<Valuation> pickByPrimary(int date, List<Valuation> data, Record result) {
        if (date < 0) {
            return Collections.emptyList();
        }
        List<Valuation> picked = new ArrayList<>();
        for (Valuation value : data) {
            insertByPrimary(picked, date, value, result);
        }
        return picked;
    }

    private List<Valuation> pickBySecondary(int limit, List<Valuation> data, Record result) {
        if (limit < 0) {
            return Collections.emptyList();
        }
        List<Valuation> picked = new ArrayList<>();
        for (Valuation value : data) {
            insertBySecondary(picked, limit, value, result);
        }
        return picked;
    }

    private List<Valuation> pickByTertiary(int limit, List<Valuation> data, Record result) {
        if (limit < 0) {
            return Collections.emptyList();
        }
        List<Valuation> picked = new ArrayList<>();
        for (Valuation value : data) {
            insertByTertiary(picked, limit, value, result);
        }
        return picked;
    }

    // Inserts behind every entry that is not smaller, then trims the list to the limit.
    private void insertByPrimary(List<Valuation> r1, int limit, Valuation candidate, Record phase) {
        int data = r1.size();
        while (data > 0 && !(r1.get(data - 1).getPresentValueFor(phase).getDoubleValue() >= candidate.getPresentValueFor(phase).getDoubleValue())) {
            data--;
        }
        r1.add(data, candidate);
        if (r1.size() > limit) {
            r1.remove(r1.size() - 1);
        }
    }

    private void insertBySecondary(List<Valuation> r1, int limit, Valuation candidate, Record phase) {
        int data = r1.size();
        while (data > 0 && !(r1.get(data - 1).getFactorFor(phase).value() >= candidate.getFactorFor(phase).value())) {
            data--;
        }
        r1.add(data, candidate);
        if (r1.size() > limit) {
            r1.remove(r1.size() - 1);
        }
    }

    private void insertByTertiary(List<Valuation> r1, int limit, Valuation candidate, Record phase) {
        int date = r1.size();
        Valuation hour;
        while (date > 0) {
            hour = r1.get(date - 1);
            if ((!model.isEditable() || hour.getCashFlowFor(phase).getAmount() < candidate.getCashFlowFor(phase).getAmount())
                    && (!model.isLocked() || !(hour.getAlternateValueFor(phase).getDoubleValue() >= candidate.getAlternateValueFor(phase).getDoubleValue()))) {
                date -= 1;
                continue;
            }
            break;
        }
        r1.add(date, candidate);
        if (r1.size() > limit) {
            r1.remove(r1.size() - 1);
        }
    }
}
