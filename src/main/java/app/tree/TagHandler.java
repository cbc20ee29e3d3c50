package app.tree;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public abstract class TagHandler {
    private static int level;
    private static final String[] strings;

    public static TagHandler create(final ScoreEvaluator2 host) {
        final String lowerCase = host.getSourceSet().getName().toLowerCase();
        if (lowerCase.equalsIgnoreCase(TagHandler.strings[2])) {
            return new Names(host);
        }
        if (lowerCase.equalsIgnoreCase(TagHandler.strings[5])) {
            return new NamesWide(host);
        }
        if (lowerCase.equalsIgnoreCase(TagHandler.strings[7])) {
            return new NamesNarrow(host);
        }
        if (lowerCase.equalsIgnoreCase(TagHandler.strings[0])) {
            return new NamesPlain(host);
        }
        return null;
    }

    public static boolean isCommentTag(final Catalog tagName) {
        return tagName.getName().toLowerCase().startsWith(TagHandler.strings[8]);
    }

    public static boolean isCommentTagAlias(final Catalog tagName) {
        return isCommentTag(tagName);
    }

    public static List<String> tagsFor(final String setName) {
        if (setName.equalsIgnoreCase(TagHandler.strings[1])) {
            return Names.tagNames();
        }
        if (setName.equalsIgnoreCase(TagHandler.strings[4])) {
            return NamesWide.tagNames();
        }
        if (setName.equalsIgnoreCase(TagHandler.strings[9])) {
            return NamesNarrow.tagNames();
        }
        if (setName.equalsIgnoreCase(TagHandler.strings[6])) {
            return NamesPlain.tagNames();
        }
        if (setName.equalsIgnoreCase(TagHandler.strings[3])) {
            return NamesFallback.tagNames();
        }
        return Collections.emptyList();
    }

    public abstract String renderTag(final Node p0);

    public abstract String renderLabel(final Record p0);

    public abstract RuleResult createView(final CellValue p0, final NodeGroup p1);

    public abstract String renderBlock(final ConfigNode p0, final Record p1);

    public static void setLevel(final int matchRole) {
        TagHandler.level = matchRole;
    }

    public static int getLevel() {
        return TagHandler.level;
    }

    public static int getDefaultSpacing() {
        if (getLevel() != 0) {
            return 0;
        }
        return 17;
    }

    // Decodes the packed string table.
    static {
        final String[] decoded = new String[10];
        Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\b';
        int offset = -1;
        setLevel(62);
        int seed = 109;
        boolean lastPart = false;
        while (packedLength > 0) {
            ++offset;
            final char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                final int key;
                switch (index % 7) {
                    case 0:
                        key = 3;
                        break;
                    case 1:
                        key = 1;
                        break;
                    case 2:
                        key = 76;
                        break;
                    case 3:
                        key = 49;
                        break;
                    case 4:
                        key = 41;
                        break;
                    case 5:
                        key = 80;
                        break;
                    default:
                        key = 35;
                        break;
                }
                chars[index] = (char)(chars[index] ^ (seed ^ key));
            } while (++index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            if (lastPart) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u0004';
            offset = -1;
            seed = 86;
            lastPart = true;
        }
        strings = decoded;
    }
}
