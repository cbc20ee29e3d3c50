package app.tree;

import java.util.Arrays;
import java.util.Map;

public class CommandHandler {

    public static void handleAction(ActionContext context) {
        Attributes attributes = context.getAttributes();
        String defaultName = SettingsReader.findFirstValue(attributes, CommandHandler.strings[9]);
        if (defaultName == null) {
            defaultName = attributes.getText();
        }
        if (defaultName == null || defaultName.isEmpty()) {
            defaultName = context.itemPattern();
        }
        String action = attributes.getTagName().toLowerCase();
        String[] names = new String[]{CommandHandler.strings[0], CommandHandler.strings[11], CommandHandler.strings[15]};
        String local = SettingsReader.findFirstValue(attributes, names);
        ModuleNode target = context.findItem(local);
        if (target != null) {
            dispatchByName(context, defaultName, action, target);
        }
    }

    // Runs the handler that matches the lower-cased tag name; unknown names are logged as errors.
    private static void dispatchByName(ActionContext context, String defaultName, String action, ModuleNode target) {
        String[] guardTokens = ActionContext.getGuards();
        if (target == null) {
            context.setValue(CommandHandler.strings[20]);
            if (guardTokens != null) {
                return;
            }
        }
        if (action.equals(CommandHandler.strings[7])) {
            context.setValue(target.getName());
            if (guardTokens != null) {
                return;
            }
        }
        if (action.equals(CommandHandler.strings[8])) {
            context.setValue(target.getCategory());
            if (guardTokens != null) {
                return;
            }
        }
        if (action.equals(CommandHandler.strings[12])) {
            context.setValue(target.getOwner().getTitle());
            if (guardTokens != null) {
                return;
            }
        }
        if (action.equals(CommandHandler.strings[27])) {
            context.setValue(target.getParent().getName());
            if (guardTokens != null) {
                return;
            }
        }
        if (action.equals(CommandHandler.strings[17])) {
            String formatted = ValueFormatter.formatSpan(defaultName, target);
            context.setValue(formatted);
            if (guardTokens != null) {
                return;
            }
        }
        if (action.equals(CommandHandler.strings[26])) {
            writeHeaders(context, target);
            if (guardTokens != null) {
                return;
            }
        }
        if (action.equals(CommandHandler.strings[18])) {
            writeKeyValuePairs(context, target);
            if (guardTokens != null) {
                return;
            }
        }
        if (action.equals(CommandHandler.strings[4])) {
            writeMatchingEntries(context, target);
            if (guardTokens != null) {
                return;
            }
        }
        if (action.equals(CommandHandler.strings[10])) {
            context.setValue(target.getProfile().toString());
            if (guardTokens != null) {
                return;
            }
        }
        if (action.equals(CommandHandler.strings[22])) {
            writeMatchingTypes(context, target);
            if (guardTokens != null) {
                return;
            }
        }
        if (action.equals(CommandHandler.strings[25])) {
            writeMappedEntries(context, target);
            if (guardTokens != null) {
                return;
            }
        }
        if (action.equals(CommandHandler.strings[6])) {
            writeMappedValues(context, target);
            if (guardTokens != null) {
                return;
            }
        }
        if (action.equals(CommandHandler.strings[14])) {
            if (Display.isPro()) {
                return;
            }
            String label = target.getDisplayTitle();
            context.setValue(label);
            if (guardTokens != null) {
                return;
            }
        }
        if (action.equals(CommandHandler.strings[1])) {
            writeMatchingItems(context, target);
            if (guardTokens != null) {
                return;
            }
        }
        if (action.equals(CommandHandler.strings[21])) {
            NodeTree tree = ResourceHub.getCatalogFor(context.getScope());
            TreeReportWriter2 report = new TreeReportWriter2(context, tree);
            report.render(target);
            if (guardTokens != null) {
                return;
            }
        }
        if (action.equals(CommandHandler.strings[13]) || action.equals(CommandHandler.strings[5])) {
            TextCommand command = new TextCommand(context);
            command.execute(target);
            if (guardTokens != null) {
                return;
            }
        }
        LogLevel level = LogLevel.ERROR;
        String message = TextUtil.format(CommandHandler.strings[2], context.getAttributes().toString());
        LogConsole.refreshMenuAndLog(level, message);
    }

    /**
     * Writes the node's comment and, when available, its contents table.
     *
     * @param context the action context
     * @param target the target node
     */
    static void writeHeaders(ActionContext context, ModuleNode target) {
        if (target.getComment() != null) {
            context.setValue(target.getComment());
        }
        if (Display.isPro()) {
            return;
        }
        String titleKey = CommandHandler.strings[19];
        if (HelpIndex.hasTopic(titleKey)) {
            String headerKey = CommandHandler.strings[16];
            AttributeMap values = target.getAttributes();
            Map table = values.getGroup(headerKey);
            ContentsCommand.writeContents(context, headerKey, table);
        }
    }

    /**
     * Writes key, value pairs for the entry.
     *
     * @param context the action context
     * @param target the target node
     */
    private static void writeKeyValuePairs(ActionContext context, ModuleNode target) {
        String[] guardTokens = ActionContext.getGuards();
        ReportPrinter printer = context.getWriter();
        if (printer == null) {
            return;
        }
        SettingsBlock settings = target.getSettings();
        if (settings == null || settings.size() <= 0) {
            return;
        }
        printer.startSection();
        int level = 1;
        for (HeaderField field : settings.getEntries()) {
            String key = field.getKey();
            String value = field.getValue();
            if (guardTokens == null) {
                return;
            }
            if (value != null && !value.isEmpty()) {
                Object[] args = {key, value};
                String text = String.format(CommandHandler.strings[3], args);
                printer.printIndexed(level, text);
            }
            if (guardTokens == null) {
                break;
            }
        }
        printer.endSection();
    }

    private static void writeMatchingEntries(ActionContext context, ModuleNode target) {
        String[] guardTokens = ActionContext.getGuards();
        if (!Display.isStandard()) {
            return;
        }
        ReportPrinter printer = context.getWriter();
        if (printer == null) {
            return;
        }
        ItemSet linked = target.getItemSet();
        if (linked == null || linked.isEmpty()) {
            return;
        }
        printer.startSection();
        int level = 1;
        Workspace workspace = context.getWorkspace();
        CategoryGroup reader = workspace.getReader();
        for (Tag tag : reader.getItems()) {
            if (guardTokens == null) {
                return;
            }
            if (linked.contains(tag)) {
                String name = tag.getName();
                printer.printIndexed(level, name);
            }
            if (guardTokens == null) {
                break;
            }
        }
        printer.endSection();
    }

    /**
     * Writes types to the report writer.
     *
     * @param context the action context
     * @param target the target node
     */
    private static void writeMatchingTypes(ActionContext context, ModuleNode target) {
        String[] guardTokens = ActionContext.getGuards();
        ReportPrinter printer = context.getWriter();
        if (printer == null) {
            return;
        }
        printer.startSection();
        int level = 2;
        DefinitionRegistry service = ResourceHub.getMainService();
        for (TreeNode5 type : service.getOrderedNodes()) {
            if (guardTokens == null) {
                return;
            }
            if (target.hasTag(type)) {
                String name = type.toString();
                printer.printIndexed(level, name);
            }
            if (guardTokens == null) {
                break;
            }
        }
        printer.endSection();
    }

    /**
     * Writes mapped entries to the output.
     *
     * @param context the action context
     * @param target the target node
     */
    private static void writeMappedEntries(ActionContext context, ModuleNode target) {
        String[] guardTokens = ActionContext.getGuards();
        MultiSink cache = new MultiSink(context);
        Workspace workspace = context.getWorkspace();
        PreferencesEditor pool = workspace.getPreferencesEditor();
        if (pool.isEmpty()) {
            return;
        }
        Map stats = target.getIncomingLinks();
        if (stats.size() <= 0) {
            return;
        }
        cache.resetOutput();
        int level = 2;
        Context2 pages = workspace.getPages();
        for (ModuleNode entry : pages.getAllItems()) {
            if (guardTokens == null) {
                return;
            }
            if (entry.isHidden() && guardTokens != null) {
                continue;
            }
            VariantWeights count = (VariantWeights) stats.get(entry);
            if (count == null) {
                continue;
            }
            String title = count.formatWeights();
            if (title.isEmpty()) {
                String entryLabel = entry.toString();
                cache.writeCounted(level, entryLabel);
                if (guardTokens == null) {
                    String format = CommandHandler.strings[23];
                    String text = String.format(format, entry, title);
                    cache.writeCounted(level, text);
                }
            } else {
                String format = CommandHandler.strings[23];
                String text = String.format(format, entry, title);
                cache.writeCounted(level, text);
            }
            if (guardTokens == null) {
                break;
            }
        }
        cache.endBlock();
    }

    /**
     * Writes mapped values to the output.
     *
     * @param context the action context
     * @param target the target node
     */
    private static void writeMappedValues(ActionContext context, ModuleNode target) {
        String[] guardTokens = ActionContext.getGuards();
        MultiSink cache = new MultiSink(context);
        Workspace workspace = context.getWorkspace();
        PreferencesEditor pool = workspace.getPreferencesEditor();
        if (pool.isEmpty()) {
            return;
        }
        Map stats = target.getOutgoingLinks();
        if (stats.size() <= 0) {
            return;
        }
        cache.resetOutput();
        int level = 2;
        Context2 pages = workspace.getPages();
        for (ModuleNode entry : pages.getAllItems()) {
            if (guardTokens == null) {
                return;
            }
            if (entry.isHidden() && guardTokens != null) {
                continue;
            }
            VariantWeights count = (VariantWeights) stats.get(entry);
            if (count == null) {
                continue;
            }
            String title = count.formatWeights();
            if (title.isEmpty()) {
                String entryLabel = entry.toString();
                cache.writeCounted(level, entryLabel);
                if (guardTokens == null) {
                    String format = CommandHandler.strings[24];
                    String text = String.format(format, entry, title);
                    cache.writeCounted(level, text);
                }
            } else {
                String format = CommandHandler.strings[24];
                String text = String.format(format, entry, title);
                cache.writeCounted(level, text);
            }
            if (guardTokens == null) {
                break;
            }
        }
        cache.endBlock();
    }

    /**
     * Writes matching items to the output.
     *
     * @param context the action context
     * @param target the target item
     */
    private static void writeMatchingItems(ActionContext context, ModuleNode target) {
        String[] guardTokens = ActionContext.getGuards();
        ReportPrinter writer = context.getWriter();
        if (writer == null) {
            return;
        }
        writer.startSection();
        int level = 1;
        for (Element flag : context.getElements()) {
            if (guardTokens == null) {
                return;
            }
            if (target.hasFlag(flag)) {
                String text = flag.toString();
                writer.printIndexed(level, text);
            }
            if (guardTokens == null) {
                break;
            }
        }
        writer.endSection();
    }

    private static final String[] strings;

    static {
        // Decodes the string table from its packed form.
        String[] table = new String[28];
        Arrays.fill(table, "");
        int count = 0;
        String blob = "";
        int last = blob.length();
        char size = '\u0005';
        int index = -1;
        decode:
        while (last > 0) {
            int key = 97;
            index++;
            String part = blob.substring(index, index + size);
            int mode = -1;
            while (true) {
                char[] chars = part.toCharArray();
                int cols = chars.length;
                int i = 0;
                int need = (cols <= 1) ? 0 : 1;
                while (true) {
                    if (need != 0) {
                        if (cols <= i) {
                            String str = new String(chars).intern();
                            switch (mode) {
                                case 0:
                                    table[count++] = str;
                                    if ((index += size) < last) {
                                        size = blob.charAt(index);
                                        break;
                                    }
                                    break decode;
                                default:
                                    table[count++] = str;
                                    if ((index += size) < last) {
                                        size = blob.charAt(index);
                                        continue decode;
                                    }
                                    blob = "";
                                    last = ""
                                            .length();
                                    size = '\u0011';
                                    index = -1;
                                    break;
                            }
                            key = 41;
                            index++;
                            part = blob.substring(index, index + size);
                            mode = 0;
                            break;
                        }
                        need = 0;
                        continue;
                    }
                    int at = i;
                    while (true) {
                        int k;
                        switch (i % 7) {
                            case 0: k = 76; break;
                            case 1: k = 5; break;
                            case 2: k = 93; break;
                            case 3: k = 47; break;
                            case 4: k = 5; break;
                            case 5: k = 102; break;
                            default: k = 76; break;
                        }
                        chars[at] = (char) (chars[at] ^ (key ^ k));
                        i++;
                        if (key != 0) {
                            need = 1;
                            break;
                        }
                        at = key;
                    }
                }
            }
        }
        strings = table;
    }
}
