package app.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ComparisonTable {

    public static String toLabel(BoxColor color) {
        if (color == null) {
            return "";
        }
        if (color == BoxColor.IGNORED) {
            return "";
        }
        if (color == BoxColor.NA) {
            return strings[1];
        }
        if (color == BoxColor.NONE) {
            return "";
        }
        if (color == BoxColor.FAR_BELOW) {
            return strings[0];
        }
        if (color == BoxColor.BELOW) {
            return "";
        }
        if (color == BoxColor.EQUALS) {
            return "";
        }
        if (color == BoxColor.ABOVE) {
            return "";
        }
        return "";
    }

    public static void addComparison(ReportPrinter printer, Bounds bounds) {
        if (printer == null) {
            return;
        }
        if (bounds != null) {
            Record lower = bounds.getLower();
            Record upper = bounds.getUpper();
            addComparisonRows(printer, lower, upper);
        }
    }

    static void addComparisonRows(ReportPrinter printer, Record lower, Record upper) {
        DualChannel output = new DualChannel();
        output.sendRight(new CellStyle2(TextStyle.boldUnderline));
        output.sendRight(new CellStyle2(TextStyle.plain));

        String lowerName = lower.getTitle();
        String upperName = upper.getTitle();
        List<String> values = new ArrayList<>();

        printer.printRule();

        BoxColor color;

        color = BoxColor.FAR_BELOW;
        output.sendColored(0, color);
        values.add(toLabel(color));
        values.add(String.format(strings[2], lowerName, upperName));
        printer.printOtherTable(output, values);
        values.clear();

        color = BoxColor.BELOW;
        output.sendColored(0, color);
        values.add(toLabel(color));
        values.add(String.format(strings[5], lowerName, upperName));
        printer.printOtherTable(output, values);
        values.clear();

        color = BoxColor.EQUALS;
        output.sendColored(0, color);
        values.add(toLabel(color));
        values.add(String.format(strings[4], lowerName, upperName));
        printer.printOtherTable(output, values);
        values.clear();

        color = BoxColor.ABOVE;
        output.sendColored(0, color);
        values.add(toLabel(color));
        values.add(String.format(strings[3], lowerName, upperName));
        printer.printOtherTable(output, values);
        values.clear();

        printer.printBlankLine();
        printer.printLine();
    }

    private static final String[] strings;

    // decodes the class's string table from two encoded chunks
    static {
        String[] decoded = new String[6];
        Arrays.fill(decoded, "");
        int decodedIndex = 0;
        String chunk = "";
        int chunkLength = "".length();
        char limit = 2;
        int offset = -1;
        int mask = 121;
        boolean lastChunk = false;
        while (chunkLength > 0) {
            char[] symbols = chunk.substring(++offset, offset + limit).toCharArray();
            int index = 0;
            do {
                int salt;
                switch (index % 7) {
                    case 0:
                        salt = 68;
                        break;
                    case 1:
                        salt = 123;
                        break;
                    case 2:
                        salt = 7;
                        break;
                    case 3:
                        salt = 14;
                        break;
                    case 4:
                        salt = 55;
                        break;
                    case 5:
                        salt = 10;
                        break;
                    default:
                        salt = 11;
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
            limit = 7;
            offset = -1;
            mask = 74;
            lastChunk = true;
        }
        strings = decoded;
    }
}
