package app.tree;

import java.util.Arrays;
import java.util.regex.Matcher;

class ValueFormatter {
    private static final String[] lookupTable = decode();
    static String format(ActionContext context, Object obj) {
        if (obj == null) {
            return "";
        }
        if (context == null) {
            return truncate(obj.toString());
        }
        try {
            if (obj instanceof Tag) {
                return formatKeyValue(context.tagPattern(), (Tag) obj);
            }

            if (obj instanceof Bookmark) {
                return formatRange(context.categoryPattern(), (Bookmark) obj);
            }

            if (obj instanceof ModuleNode) {
                return formatSpan(context.itemPattern(), (ModuleNode) obj);
            }

            if (obj instanceof ThreatEntry) {
                return formatValueRange(context.keyPattern(), (ThreatEntry) obj);
            }

            if (obj instanceof CatalogItemBase) {
                return formatBounds(context.keyPattern(), (CatalogItemBase) obj);
            }

            if (obj instanceof Element) {
                return formatCounted(context.elementPattern(), (Element) obj);
            }

            if (obj instanceof TreeItem2) {
                return formatTextSpan(context.treeItemPattern(), (TreeItem2) obj);
            }

            if (obj instanceof ConfigNode) {
                return formatTextRange(context.configPattern(), (ConfigNode) obj);
            }

            if (obj instanceof CatalogKey) {
                return formatLabeled(context.axisPattern(), (CatalogKey) obj);
            }

            if (obj instanceof Catalog) {
                return obj.toString();
            }

            if (obj instanceof Workspace) {
                return obj.toString();
            }

            if (obj instanceof Record) {
                return formatOptional(context.recordPattern(), (Record) obj);
            }

            if (obj instanceof Tab) {
                return formatHolder(context.columnPattern(), (Tab) obj);
            }

            if (obj instanceof NodeGroup) {
                return formatQuantity(context.scopePattern(), (NodeGroup) obj);
            }

            if (obj instanceof Adjustment) {
                return obj.toString();
            }

            if (obj instanceof Reminder) {
                return ((Reminder) obj).getId();
            }

            if (obj instanceof ScenarioModel) {
                return ((ScenarioModel) obj).getName();
            }

            if (obj instanceof Fee) {
                return formatIndexed(context.feePattern(), (Fee) obj);
            }

            if (obj instanceof TreeNode5) {
                return formatPair(context.tag2Pattern(), (TreeNode5) obj);
            }

            return truncate(obj.toString());
        } catch (Exception e) {
            return "";
        }
    }


    static String formatWith(String pattern, Object obj) {
        if (pattern == null) { return truncate(obj.toString()); }
        if (obj instanceof Tag) { return formatKeyValue(pattern, (Tag) obj); }
        if (obj instanceof Bookmark) { return formatRange(pattern, (Bookmark) obj); }
        if (obj instanceof ModuleNode) { return formatSpan(pattern, (ModuleNode) obj); }
        if (obj instanceof ThreatEntry) { return formatValueRange(pattern, (ThreatEntry) obj); }
        if (obj instanceof Element) { return formatCounted(pattern, (Element) obj); }
        if (obj instanceof TreeItem2) { return formatTextSpan(pattern, (TreeItem2) obj); }
        if (obj instanceof ConfigNode) { return formatTextRange(pattern, (ConfigNode) obj); }
        if (obj instanceof CatalogKey) { return formatLabeled(pattern, (CatalogKey) obj); }
        if (obj instanceof Catalog) { return formatCell(pattern, (Catalog) obj); }
        if (obj instanceof Workspace) { return formatToken(pattern, (Workspace) obj); }
        if (obj instanceof Record) { return formatOptional(pattern, (Record) obj); }
        if (obj instanceof Tab) { return formatHolder(pattern, (Tab) obj); }
        if (obj instanceof NodeGroup) { return formatQuantity(pattern, (NodeGroup) obj); }
        if (obj instanceof Adjustment) { return formatMarker(pattern, (Adjustment) obj); }
        if (obj instanceof ScenarioModel) { return ((ScenarioModel) obj).getName(); }
        return truncate(obj.toString());
    }

    public static String formatLabel(Node2 item, Workspace scenario) {
        return formatToken(item.putAttr(lookupTable[7], (String)null), scenario);
    }

    static String formatRange(String pattern, Bookmark bookmark) {
        try {
            return formatPlaceholders(pattern, bookmark.getTitle(), bookmark.getSubtitle());
        } catch (Exception e) {

        }
        return "";
    }

    static String formatKeyValue(String pattern, Tag tag) {
        try {
            return formatPlaceholders(pattern, tag.getName(), tag.getValue());
        } catch (Exception e) {

        }
        return "";
    }

    /** A tree item or node by its text and its tooltip. */
    static String formatNode(String pattern, TreeNode2 item) {
        try {
            return formatPlaceholders(pattern, item.getText(), item.getTooltip());
        } catch (Exception e) {

        }
        return "";
    }

    static String formatTreeItem(String pattern, Node item) {
        return formatNode(pattern, item);
    }

    static String formatPair(String pattern, TreeNode5 item) {
        try {
            return formatPlaceholders(pattern, item.getPrimaryName(), item.getQualifiedName());
        } catch (Exception e) {

        }
        return "";
    }

    static String formatSpan(String pattern, ModuleNode item) {
        try {
            return formatPlaceholders(pattern, item.getName(), item.getCategory());
        } catch (Exception e) {

        }
        return "";
    }

    static String formatValueRange(String pattern, ThreatEntry vulnerability) {
        try {
            return formatPlaceholders(pattern, vulnerability.getName(), vulnerability.getDisplayName());
        } catch (Exception e) {

        }
        return "";
    }

    static String formatBounds(String pattern, CatalogItemBase range) {
        try {
            return formatPlaceholders(pattern, range.getKey(), range.getDisplayName());
        } catch (Exception e) {

        }
        return "";
    }

    static String formatCounted(String pattern, Element level) {
        try {
            return formatPlaceholders(pattern, level.getName(), level.getLabel());
        } catch (Exception e) {

        }
        return "";
    }

    static String formatTextSpan(String pattern, TreeItem2 mitigation) {
        try {
            return formatPlaceholders(pattern, mitigation.getText(), mitigation.getTooltip());
        } catch (Exception e) {

        }
        return "";
    }

    static String formatTextRange(String pattern, ConfigNode target) {
        try {
            return formatPlaceholders(pattern, target.getText(), target.getTooltip());
        } catch (Exception e) {

        }
        return "";
    }

    static String formatLabeled(String pattern, CatalogKey metric) {
        try {
            return formatPlaceholders(pattern, metric.getShortName(), metric.getDetail());
        } catch (Exception e) {

        }
        return "";
    }

    static String formatCell(String pattern, Catalog asset) {
        try {
            return formatPlaceholders(pattern, asset.getName(), asset.getDescription());
        } catch (Exception e) {

        }
        return "";
    }

    static String formatToken(String pattern, Workspace scenario) {
        try {
            return formatPlaceholders(pattern, scenario.getName2(), scenario.getLabel());
        } catch (Exception e) {

        }
        return "";
    }

    static String formatOptional(String pattern, Record lossEvent) {
        try {
            if (lossEvent.isSentinel()) {
                return formatPlaceholders(pattern, lossEvent.getSubtitle(), "");
            } else {
                return formatPlaceholders(pattern, lossEvent.getTitle(), lossEvent.getSubtitle());
            }
        } catch (Exception e) {

        }
        return "";
    }

    static String formatHolder(String pattern, Tab adjustment) {
        try {
            return formatPlaceholders(pattern, adjustment.getName(), adjustment.getValue());
        } catch (Exception e) {

        }
        return "";
    }

    static String formatQuantity(String pattern, NodeGroup limit) {
        try {
            return formatPlaceholders(pattern, limit.getName(), limit.getDescription());
        } catch (Exception e) {

        }
        return "";
    }

    static String formatIndexed(String pattern, Fee threatActor) {
        if (pattern == null) {
            return threatActor.toString();
        }
        int num;
        int dec;
        try {
            num = threatActor.getIndex();
            if (num < 0) {
                return "";
            }
            // Three-digit indexes use the hundreds and tens digits, smaller ones the tens and units
            if (num > 99) {
                dec = num / 100;
                num = num / 10 % 10;
                pattern = mapKey(pattern);
            } else {
                dec = num / 10;
                num %= 10;
                pattern = mapAlt(pattern);
            }
            return String.format(pattern, dec, num);
        } catch (Exception e) {
            return threatActor.toString();
        }
    }

    private static String mapKey(String input) {
        String[] lookup = lookupTable;
        if (input.equalsIgnoreCase(lookup[9])) return lookup[1];
        lookup = lookupTable;
        if (input.equalsIgnoreCase(lookup[6])) return lookup[8];
        return null;
    }

    private static String mapAlt(String input) {
        String[] lookup = lookupTable;
        if (input.equalsIgnoreCase(lookup[4])) return lookup[2];
        lookup = lookupTable;
        if (input.equalsIgnoreCase(lookup[5])) return lookup[11];
        return null;
    }

    static String formatMarker(String pattern, Adjustment risk) {
        try {
            return risk.toString();
        } catch (Exception e) {

        }
        return "";
    }

    private static String formatPlaceholders(String pattern, String val1, String val2) {
        if (pattern == null || pattern.length() == 0) {
            return String.format(lookupTable[3], val1, val2);
        }
        return truncate(pattern.replaceAll(lookupTable[10], Matcher.quoteReplacement(val1))
                .replaceAll(lookupTable[0], Matcher.quoteReplacement(val2)));
    }

    private static String truncate(String value) {
        if (value.length() > 105) {
            return value.substring(0, 102) + lookupTable[12];
        }
        return value;
    }

    // Decodes the string table: two inputs of length-prefixed segments, each XOR-masked with a salt and a 7-entry key.
    private static String[] decode() {
        String[] result = new String[13];
        Arrays.fill(result, "");
        int count = 0;
        String input = "";
        int length = input.length();
        char segmentLength = '\u0004';
        int index = -1;
        int salt = 82;
        boolean secondInput = false;
        while (length > 0) {
            index++;
            char[] chars = input.substring(index, index + segmentLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 106;
                        break;
                    case 1:
                        mask = 111;
                        break;
                    case 2:
                        mask = 101;
                        break;
                    case 3:
                        mask = 93;
                        break;
                    case 4:
                        mask = 101;
                        break;
                    case 5:
                        mask = 72;
                        break;
                    default:
                        mask = 104;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (salt ^ mask));
                j++;
            } while (j < chars.length);
            result[count++] = new String(chars).intern();
            if ((index += segmentLength) < length) {
                segmentLength = input.charAt(index);
                continue;
            }
            if (secondInput) {
                return result;
            }
            input = "";
            length = input.length();
            segmentLength = '\u0006';
            index = -1;
            salt = 43;
            secondInput = true;
        }
        return result;
    }
}
