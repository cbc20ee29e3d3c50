/*
 * Writes an element tree as indented XML to a file, one line per start tag, property line or end
 * tag, indented by the depth of the tag stack. name() pushes an element and buffers its complete
 * start tag. The property methods append formatted fragments from the strings table to that
 * buffered line, and the next name, close or flush prints it. beginObject() and value() pop one
 * element and print its end tag, endObject() closes all that remain, and endArray() closes the
 * file.
 */
package app.tree;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Locale;
import java.util.Stack;

public class IndentingXmlWriter extends JsonWriter {
    private final PrintWriter out;
    /**
     * Open element names, innermost on top; its size sets the indentation.
     */
    private final Stack<String> tags = new Stack<>();
    /**
     * Line being assembled, printed and emptied by flushBuffer() or a close call.
     */
    private final StringBuilder buffer = new StringBuilder();
    private final Workspace options;

    /**
     * Opens the file with the charset named by strings[10]; unlike the compact writer, no header
     * is written.
     */
    IndentingXmlWriter(File file, Workspace options) throws FileNotFoundException, UnsupportedEncodingException {
        this.options = options;
        String encoding = strings[10];
        this.out = new PrintWriter(file, encoding);
    }

    /**
     * The pending line is printed before the push, so a parent's start tag is indented one level
     * less than its child's. Example: name("a") then name("b") prints the a start tag at depth 0,
     * then pushes b.
     */
    @Override
    public void name(String name) {
        this.flushBuffer();
        this.tags.push(name);
        this.buffer.append('<').append(name).append('>');
    }

    /**
     * Does nothing on an empty buffer, so repeated calls print no blank lines.
     */
    private void flushBuffer() {
        if (this.buffer.length() > 0) {
            this.indent();
            this.out.println(this.buffer.toString());
            this.buffer.delete(0, this.buffer.length());
        }

    }

    /**
     * Prints any pending line, then the end tag of the popped element, indenting with the depth
     * before the pop; an empty stack makes pop() throw EmptyStackException.
     */
    @Override
    public void beginObject() {
        if (this.buffer.length() > 0) {
            this.indent();
            this.out.println(this.buffer.toString());
            this.buffer.delete(0, this.buffer.length());
        }

        this.indent();
        this.out.println("</" + this.tags.pop() + ">");
    }

    /**
     * Closes exactly one element, then compares the expected name with the popped one and logs a
     * warning through strings[5] if they differ.
     */
    @Override
    public void value(String value) {
        if (this.buffer.length() > 0) {
            this.indent();
            this.out.println(this.buffer.toString());
            this.buffer.delete(0, this.buffer.length());
        }

        this.indent();
        String tag = this.tags.pop();
        this.out.println("</" + tag + ">");
        if (!value.equals(tag)) {
            LogConsole.logFormatted(LogLevel.WARNING, strings[5], value, tag);
        }

    }

    /**
     * No-op here, as are beginArray() and writeRaw().
     */
    @Override
    public void writeString(String value) {
    }

    @Override
    public void beginArray() {
    }

    @Override
    public void writeRaw(String value) {
    }

    /**
     * A true value appends strings[13] formatted with the name alone; false appends strings[15]
     * with name and value. The null Locale tells String.format to apply no localization.
     */
    @Override
    public void booleanProperty(String name, boolean value) {
        TextUtil[] guards = Node2.getGuards();
        String tag;
        if (value) {
            tag = String.format((Locale)null, strings[13], name);
            this.buffer.append(tag);
            if (guards != null) {
                return;
            }
        }

        tag = String.format((Locale)null, strings[15], name, value);
        this.buffer.append(tag);
    }

    /**
     * Numeric properties format name and value through their own strings entries, also without
     * localization.
     */
    @Override
    public void intProperty(String name, int value) {
        String tag = String.format((Locale)null, strings[9], name, value);
        this.buffer.append(tag);
    }

    @Override
    public void longProperty(String name, long value) {
        String tag = String.format((Locale)null, strings[8], name, value);
        this.buffer.append(tag);
    }

    @Override
    public void doubleProperty(String name, double value) {
        String tag = String.format((Locale)null, strings[4], name, value);
        this.buffer.append(tag);
    }

    /**
     * The value is escaped before insertion into the strings[11] layout.
     */
    @Override
    public void stringProperty(String name, String value) {
        String tag = String.format(strings[11], name, this.escapeText(value));
        this.buffer.append(tag);
    }

    @Override
    public void elementProperty(String name, CashFlow flow) {
        // Same strings[11] layout as stringProperty, filled with the flow's text.
        String tag = String.format(strings[11], name, flow.getText());
        this.buffer.append(tag);
    }

    /**
     * Uses Quantity.toString() when the options are editable, otherwise the double value, in the
     * strings[11] layout.
     */
    @Override
    public void numberProperty(String name, Quantity value) {
        TextUtil[] guards = Node2.getGuards();
        String tag;
        if (this.options.isEditable()) {
            tag = String.format(strings[11], name, value.toString());
            this.buffer.append(tag);
            if (guards != null) {
                return;
            }
        }

        tag = String.format(strings[11], name, value.getDoubleValue());
        this.buffer.append(tag);
    }

    @Override
    public void objectProperty(String name, Object object) {
        // A null object becomes an empty value in the strings[7] layout.
        String tag = String.format(strings[7], name, object == null ? "" : object.toString());
        this.buffer.append(tag);
    }

    /**
     * Flushes the pending line, then starts a new buffered line of strings[14] and the escaped
     * name, printed by the next flush; a null or empty name leaves the buffer empty.
     */
    @Override
    public void nullProperty(String name) {
        this.flushBuffer();
        if (name != null) {
            if (name.length() == 0) {
                return;
            }

            this.buffer.append(strings[14]).append(this.escapeText(name));
        }

    }

    /**
     * Typed values become one-line elements through writeStringProperty, using String.valueOf or,
     * for doubles, the inherited formatDouble.
     */
    @Override
    public void booleanValue(String name, boolean value) {
        this.writeStringProperty(name, String.valueOf(value));
    }

    @Override
    void intValue(String name, int value) {
        this.writeStringProperty(name, String.valueOf(value));
    }

    @Override
    void longValue(String name, long value) {
        this.writeStringProperty(name, String.valueOf(value));
    }

    @Override
    public void doubleValue(String name, double value) {
        this.writeStringProperty(name, this.formatDouble(value));
    }

    /**
     * Prints the whole element on one line at the current depth without pushing it. A null value
     * makes escapeText return null, which StringBuilder appends as the text null.
     */
    @Override
    public void writeStringProperty(String name, String value) {
        this.flushBuffer();
        this.buffer.append('<').append(name).append('>');
        this.buffer.append(this.escapeText(value));
        this.buffer.append("</").append(name).append('>');
        this.indent();
        this.out.println(this.buffer.toString());
        this.buffer.delete(0, this.buffer.length());
    }

    /**
     * Returns the text unchanged when it holds no <, & or double quote, so "a>b" passes as is
     * while "a<b" is rebuilt. Otherwise each double quote, ampersand, apostrophe, less-than and
     * greater-than is replaced by its strings entry.
     */
    private String escapeText(String text) {
        TextUtil[] guards = Node2.getGuards();
        if (text == null) {
            return null;
        }
        int lt = text.indexOf(60);
        int amp = text.indexOf(38);
        int quot = text.indexOf(34);
        if (lt < 0 && amp < 0 && quot < 0) {
            return text;
        }

        // Escaped text is collected separately so the pending element buffer stays intact.
        StringBuilder escaped = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            if (guards == null) {
                return text;
            }
            char ch = text.charAt(i);
            switch (ch) {
                case '"':
                    escaped.append(strings[1]);
                    break;
                case '&':
                    escaped.append(strings[0]);
                    break;
                case '\'':
                    escaped.append(strings[12]);
                    break;
                case '<':
                    escaped.append(strings[3]);
                    break;
                case '>':
                    escaped.append(strings[2]);
                    break;
                default:
                    escaped.append(ch);
                    break;
            }
            i++;
        }
        return escaped.toString();
    }

    /**
     * Flushes the pending line, then closes open elements through beginObject(), innermost first.
     */
    @Override
    public void endObject() {
        TextUtil[] guards = Node2.getGuards();
        this.flushBuffer();

        while (!this.tags.empty()) {
            this.beginObject();
            if (guards == null) {
                break;
            }
        }

    }

    /**
     * Closes the file; a line still in buffer is lost unless endObject() or another flush ran
     * first.
     */
    @Override
    public void endArray() {
        this.out.close();
    }

    /**
     * Prints strings[6] per level below the top of the stack; with one open element the count is
     * zero and nothing is printed.
     */
    private void indent() {
        int count = this.tags.size() - 1;
        TextUtil[] guards = Node2.getGuards();
        int level = 0;

        while(level < count) {
            this.out.print(strings[6]);
            ++level;
            if (guards == null) {
                break;
            }
        }

    }

    /**
     * Sixteen fragments filled by the static initializer below.
     */
    private static final String[] strings;

    // Decodes the string table used by this writer.
    static {
        // Filled beforehand so every slot is non-null even if the loop stops early.
        String[] decoded = new String[16];
        Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int length = data.length();
        char partLength = 5;
        int offset = -1;
        int key = 86;
        boolean lastData = false;
        // Chunks are read as in the compact writer: the first length and key come from these
        // locals, later lengths from the character before each chunk, then a second data string
        // with its own length and key.
        while (length > 0) {
            offset++;
            char[] chars = data.substring(offset, offset + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 85;
                        break;
                    case 1:
                        mask = 44;
                        break;
                    case 2:
                        mask = 58;
                        break;
                    case 3:
                        mask = 49;
                        break;
                    case 4:
                        mask = 22;
                        break;
                    case 5:
                        mask = 22;
                        break;
                    default:
                        mask = 72;
                        break;
                }
                // Each character is XORed with key combined with one of seven masks chosen by its
                // position modulo 7.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += partLength) < length) {
                partLength = data.charAt(offset);
            } else if (lastData) {
                break;
            } else {
                data = "";
                length = data.length();
                partLength = 2;
                offset = -1;
                key = 27;
                lastData = true;
            }
        }

        strings = decoded;
    }
}
