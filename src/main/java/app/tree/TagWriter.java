package app.tree;

import java.util.Arrays;

public class TagWriter {
    private static final String[] strings;

    // decodes the string table
    static {
        String[] table = new String[10];
        Arrays.fill(table, "");
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0004';
        int position = -1;
        int seed = 103;
        boolean secondPart = false;

        while (packedLength > 0) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;

            // the first character is always decoded, even for short chunks
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 113;
                        break;
                    case 1:
                        mask = 2;
                        break;
                    case 2:
                        mask = 117;
                        break;
                    case 3:
                        mask = 38;
                        break;
                    case 4:
                        mask = 74;
                        break;
                    case 5:
                        mask = 37;
                        break;
                    default:
                        mask = 37;
                        break;
                }

                chars[index] = (char) (chars[index] ^ (seed ^ mask));
                index++;
            } while (index < chars.length);

            table[count++] = new String(chars).intern();
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }

            if (secondPart) {
                break;
            }

            packed = "";
            packedLength = "".length();
            chunkLength = '\u0003';
            position = -1;
            seed = 69;
            secondPart = true;
        }

        strings = table;
    }

    public static void write(ActionContext context) {
        Attributes attributes = context.getAttributes();
        String template = SettingsReader.findFirstValue(attributes, strings[0]);

        if (template == null) {
            template = attributes.getText();
        }

        if (template == null || template.isEmpty()) {
            template = context.configPattern();
        }

        String mode = attributes.getTagName().toLowerCase();
        Catalog catalog = context.findCatalog((Catalog) null);
        if (catalog != null) {
            Node item = catalog.getItem(SettingsReader.findFirstValue(attributes, strings[1]));
            if (item != null) {
                writeTag(context, template, mode, item);
            }

        }
    }

    private static void writeTag(ActionContext context, String template, String mode, Node item) {
        String[] guards = ActionContext.getGuards();
        if (item == null) {
            context.setValue(strings[5]);
            if (guards != null) {
                return;
            }
        }

        if (mode.equals(strings[7])) {
            context.setValue(item.getKey());
            if (guards != null) {
                return;
            }
        }

        if (mode.equals(strings[4])) {
            context.setValue(item.getTooltip());
            if (guards != null) {
                return;
            }
        }

        if (mode.equals(strings[2])) {
            writeKind(context, item);
            if (guards != null) {
                return;
            }
        }

        if (mode.equals(strings[9])) {
            writeDoc(context, item);
            if (guards != null) {
                return;
            }
        }

        if (mode.equals(strings[3])) {
            context.setValue(ValueFormatter.formatTreeItem(template, item));
        }

    }

    private static void writeKind(ActionContext context, Node item) {
        boolean allowed = context.getDecisionTable().styleFor(context.getScope((NodeGroup) null)).decide(item) != Decision.NO;
        context.setValue(allowed ? TextUtil.localize(strings[8]) : TextUtil.localize(strings[6]));
    }

    private static void writeDoc(ActionContext context, Node item) {
        String label = context.getWorkspace().getZones().evaluate(context.getScope((NodeGroup) null), item, context.getCurrentRecord());
        if (label != null) {
            context.setValue(label);
        }

    }
}
