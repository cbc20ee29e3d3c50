package app.tree;

import java.util.Arrays;

class PlatformHeader {

    public static void writeHeader(ActionContext context) {
        Node2 node = context.getAttributes();
        MultiSink sink = new MultiSink(context);
        String tagName = node.getTagName().toLowerCase();

        String label = platformLabel(tagName);
        if (label == null) {
            LogConsole.logValue(LogLevel.ERROR, node);
            return;
        }
        sink.writeOptional(LatexWriter.escape(label));
    }

    private static String platformLabel(String tagName) {
        if (tagName.equals(strings[1])) {
            return Display.getTitle();
        }
        if (tagName.equals(strings[2])) {
            return Versions.getVersion();
        }
        return String.format(strings[0], Display.getTitle(), Versions.getVersion());
    }

    private static final String[] strings;

    // decodes the class's string table
    static {
        String[] decoded = new String[3];
        Arrays.fill(decoded, "");
        int decodedIndex = 0;
        String chunk = "";
        int chunkLength = "".length();
        char limit = 7;
        int offset = -1;
        int mask = 62;
        while (chunkLength > 0) {
            char[] symbols = chunk.substring(++offset, offset + limit).toCharArray();
            int index = 0;
            do {
                int salt;
                switch (index % 7) {
                    case 0:
                        salt = 12;
                        break;
                    case 1:
                        salt = 117;
                        break;
                    case 2:
                        salt = 57;
                        break;
                    case 3:
                        salt = 102;
                        break;
                    case 4:
                        salt = 67;
                        break;
                    case 5:
                        salt = 20;
                        break;
                    default:
                        salt = 74;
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
            break;
        }
        strings = decoded;
    }
}
