package app.tree;

import java.util.Arrays;
import java.util.List;

public abstract class ReferenceTag {
    private final String label;
    private final String title;
    /** The context of the command that names the list (see create). */
    protected ActionContext context;
    private static final String[] strings;

    // decodes the string table
    static {
        String[] table = new String[19];
        Arrays.fill(table, "");
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0011';
        int position = -1;
        int seed = 3;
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
                        mask = 57;
                        break;
                    case 1:
                        mask = 65;
                        break;
                    case 2:
                        mask = 20;
                        break;
                    case 3:
                        mask = 2;
                        break;
                    case 4:
                        mask = 107;
                        break;
                    case 5:
                        mask = 109;
                        break;
                    default:
                        mask = 112;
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
            chunkLength = '\u000e';
            position = -1;
            seed = 9;
            secondPart = true;
        }

        strings = table;
    }

    @Override
   public String toString() {
        return this.describe();
    }

    abstract String describe();

    abstract int getKind();

    abstract List getChildren();

    protected ReferenceTag(Node2 node) {
        this.label = node.getAttr(strings[11]);
        this.title = node.getAttr(strings[5]);
    }

    /** A list that the command of the context names: its label and title are the command's. */
    protected ReferenceTag(ActionContext context) {
        this(context.getAttributes());
        this.context = context;
    }

    public static ReferenceTag create(ActionContext context) {
        String tag = context.getAttributes().getTagName().toLowerCase();
        if (tag.equals(strings[7])) {
            return new RowListBuilder(context);
        }

        if (tag.equals(strings[8])) {
            return new ChapterListBuilder(context);
        }

        if (tag.equals(strings[4])) {
            return new SectionListBuilder(context);
        }

        if (tag.equals(strings[14])) {
            return new ParagraphListBuilder(context);
        }

        if (tag.equals(strings[1])) {
            return new FigureListBuilder(context);
        }

        if (tag.equals(strings[18])) {
            return new TableListBuilder(context);
        }

        if (tag.equals(strings[15])) {
            return new ListingListBuilder(context);
        }

        if (tag.equals(strings[9])) {
            return new IndexListBuilder(context);
        }

        if (tag.equals(strings[13])) {
            return new ReferenceListBuilder(context);
        }

        if (tag.equals(strings[6])) {
            return NoteListBuilder.createSubNote(context);
        }

        if (tag.equals(strings[0])) {
            return NoteListBuilder.createEndNote(context);
        }

        if (tag.equals(strings[12])) {
            return NoteListBuilder.create(context);
        }

        if (tag.equals(strings[16])) {
            return new FootnoteListBuilder(context);
        }

        if (tag.equals(strings[17])) {
            return new SymbolListBuilder(context);
        }

        if (tag.equals(strings[2])) {
            return new EquationListBuilder(context);
        }

        if (tag.equals(strings[10])) {
            return new QuoteListBuilder(context);
        }

        if (tag.equals(strings[3])) {
            return new AppendixListBuilder(context);
        } else {
            return null;
        }
    }

    abstract String formatItem(Object value);

    public String getLabel() {
        return this.label;
    }

    public String formatValue(Object value) {
        return ValueFormatter.formatWith(this.label, value);
    }

    public String getTitle() {
        return this.title;
    }
}
