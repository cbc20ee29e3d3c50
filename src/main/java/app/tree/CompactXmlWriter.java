/*
 * Writes an element tree as XML through a PrintWriter by mapping the JsonWriter callbacks onto
 * element operations. name() opens an element. The property methods add attributes while its start
 * tag is still pending. beginObject(), value() and endObject() pop names off the tag stack and
 * write end text. The start tag and its attributes build up in a StringBuilder and are printed
 * only when a later call flushes or closes it, so attributes must come before any child element or
 * text.
 */
package app.tree;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

public class CompactXmlWriter extends JsonWriter {
    /**
     * Destination of all output, opened with the charset that HeaderWriter.encodingOf derives from
     * the constructor's encoding name; only endArray() closes it.
     */
    private final PrintWriter out;
    /**
     * Set by endArray(). The writing methods test it first, so calls made after closing are
     * ignored.
     */
    private boolean closed = false;
    /**
     * Names of elements whose start tag has been begun but not closed, innermost on top; name()
     * pushes and beginObject() and value() pop.
     */
    private final Stack<String> tags = new Stack<>();
    /**
     * Holds output not yet printed: a start tag with its attributes while tagOpen is true, or end
     * text being assembled. It is emptied after each print.
     */
    private final StringBuilder buffer;
    private final Workspace options;
    /**
     * True from name() until the next flush or close, meaning the start tag in buffer is
     * unterminated and can still take attributes.
     */
    private boolean tagOpen = false;
    /**
     * Attribute names already written on the pending start tag, so a repeated name is caught;
     * cleared whenever the tag is flushed or closed.
     */
    private final Set<String> attributeNames = new HashSet<>();
    /**
     * Text fragments filled in by the static initializer at the end of the class and picked by
     * index in the methods.
     */
    private static final String[] messages;

    /**
     * Opens the file, writes the header through HeaderWriter, then prints a line formatted from
     * messages[9] with the encoding name.
     */
    public CompactXmlWriter(File dest, String encoding, Workspace options) throws FileNotFoundException, UnsupportedEncodingException {
        this.buffer = new StringBuilder();
        this.options = options;
        this.out = new PrintWriter(dest, HeaderWriter.encodingOf(encoding));
        HeaderWriter.writeHeader(this.out, encoding);
        this.out.println(String.format(messages[9], encoding));
        if (TextUtil.current() != null) {
            Node2.setGuards(new TextUtil[3]);
        }

    }

    /**
     * Same setup as the file constructor but wraps a caller-supplied stream, and the line after
     * the header comes from messages[0]; endArray() later closes the stream through the
     * PrintWriter.
     */
    public CompactXmlWriter(OutputStream outputStream, String encoding, Workspace options) throws UnsupportedEncodingException {
        this.buffer = new StringBuilder();
        this.options = options;
        TextUtil[] guard = Node2.getGuards();

        this.out = new PrintWriter(new OutputStreamWriter(outputStream, HeaderWriter.encodingOf(encoding)));
        HeaderWriter.writeHeader(this.out, encoding);
        this.out.println(String.format(messages[0], encoding));
        if (guard == null) {
            TextUtil.reserve(new TextUtil[3]);
        }
    }

    /**
     * Closes the output. A start tag still held in buffer is never printed, so endObject() has to
     * run first if open elements should be finished.
     */
    @Override
    public void endArray() {
        this.out.close();
        this.closed = true;
    }

    /**
     * Flushes any pending start tag first, so the new element becomes a child of the previous one,
     * then pushes the name and begins an unterminated start tag in buffer.
     */
    @Override
    public void name(String name) {
        if (!this.closed) {
            this.flushOpenTag();
            this.tags.push(name);
            this.buffer.append('<').append(name);
            this.tagOpen = true;
        }
    }

    /**
     * Prints the pending start tag with its attributes and empties buffer. The flag and attribute
     * set are reset even when nothing was pending, so duplicate checking restarts for the next
     * element.
     */
    private void flushOpenTag() {
        if (!this.closed) {
            if (this.tagOpen) {
                this.buffer.append("");
                this.out.print(this.buffer);
                this.buffer.delete(0, this.buffer.length());
            }

            this.tagOpen = false;
            this.attributeNames.clear();
        }
    }

    /**
     * Closes the innermost open element. An empty tag stack is logged with messages[11] instead of
     * letting pop() throw EmptyStackException.
     */
    @Override
    public void beginObject() {
        TextUtil[] guard = Node2.getGuards();
        if (!this.closed) {
            if (this.tags.isEmpty()) {
                DebugLog.logPair(messages[11], (Object) "");
            } else {
                String name = this.tags.pop();
                // A still-pending start tag is finished with messages[12] in the same print;
                // otherwise only the end tag built from messages[2] and the name is written.
                if (this.tagOpen) {
                    String close = messages[12];
                    this.buffer.append(close);
                    if (guard == null) {
                        this.buffer.append(messages[2]).append(name).append('>');
                    }
                } else {
                    this.buffer.append(messages[2]).append(name).append('>');
                }

                this.out.print(this.buffer);
                this.buffer.delete(0, this.buffer.length());
                this.tagOpen = false;
                this.attributeNames.clear();
            }

        }
    }

    /**
     * Closes elements from the top of the stack down to and including the one named popped, one
     * per pass, and logs each closed name that differs. Example: with tags [a, b, c], value("a")
     * closes c, then b, logging each mismatch, then a, which ends the loop. A name not on the
     * stack closes everything, then logs the empty stack with messages[8].
     */
    @Override
    public void value(String popped) {
        String popped2;
        TextUtil[] guard = Node2.getGuards();
        if (!this.closed) {

            do {
                if (this.tags.isEmpty()) {
                    DebugLog.logPair(messages[8], (Object) popped);
                    return;
                }

                popped2 = this.tags.pop();
                if (!popped.equals(popped2)) {
                    DebugLog.logPair(messages[6], (Object) (popped + messages[5] + popped2));
                }

                String close;
                if (this.tagOpen) {
                    close = messages[1];
                    this.buffer.append(close);
                    if (guard == null) {
                        this.buffer.append(messages[4]).append(popped2).append('>');
                    }
                } else {
                    this.buffer.append(messages[4]).append(popped2).append('>');
                }

                this.out.print(this.buffer);
                this.buffer.delete(0, this.buffer.length());
                this.tagOpen = false;
                this.attributeNames.clear();
            } while(!popped.equals(popped2));

        }
    }

    /**
     * No-op here, like beginArray() and writeRaw(); only element names, attributes and simple
     * values produce output.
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
     * Boolean and numeric properties become attributes holding String.valueOf text, e.g.
     * intProperty("n", 42) adds n with value 42 to the pending start tag.
     */
    @Override
    public void booleanProperty(String name, boolean value) {
        this.writeAttribute(name, String.valueOf(value));
    }

    @Override
    public void intProperty(String name, int value) {
        this.writeAttribute(name, String.valueOf(value));
    }

    @Override
    public void longProperty(String name, long value) {
        this.writeAttribute(name, String.valueOf(value));
    }

    @Override
    public void doubleProperty(String name, double value) {
        this.writeAttribute(name, String.valueOf(value));
    }

    @Override
    public void stringProperty(String name, String value) {
        this.writeAttribute(name, value);
    }

    /**
     * Appends a space, the key, messages[7] and the escaped value to buffer. The attribute lands
     * on the pending start tag only when called after name() and before anything flushes it.
     */
    private void writeAttribute(String key, String value) {
        if (!this.closed) {
            // Set.add returns false for a name already used on this tag, so the duplicate is
            // logged with messages[3] and its value dropped.
            if (this.attributeNames.add(key)) {
                this.buffer.append(' ');
                this.buffer.append(key).append(messages[7]).append(Node2.escape(value)).append("");
            } else {
                DebugLog.logPair(messages[3], (Object) key);
            }

        }
    }

    @Override
    public void elementProperty(String key, CashFlow flow) {
        TextUtil[] guard = Node2.getGuards();
        // A null flow writes the attribute with an empty value.
        if (flow == null) {
            this.writeAttribute(key, "");
            if (guard != null) {
                return;
            }
        }

        this.writeAttribute(key, flow.getText());
    }

    /**
     * Picks the attribute text from the workspace options. Example: a Quantity whose
     * getDoubleValue() is 2.5, with options locked but not editable, gives the value 2.5; with
     * neither flag set nothing is written.
     */
    @Override
    public void numberProperty(String key, Quantity value) {
        TextUtil[] guard = Node2.getGuards();
        if (value == null) {
            this.writeAttribute(key, "");
            if (guard != null) {
                return;
            }
        }

        if (this.options.isEditable()) {
            this.writeAttribute(key, value.toString());
            if (guard != null) {
                return;
            }
        }

        if (this.options.isLocked()) {
            String doubleValue = String.valueOf(value.getDoubleValue());
            this.writeAttribute(key, doubleValue);
        }

    }

    @Override
    public void objectProperty(String key, Object value) {
        TextUtil[] guard = Node2.getGuards();
        // A null value becomes an empty attribute value; otherwise toString() supplies the text.
        if (value == null) {
            this.writeAttribute(key, "");
            if (guard != null) {
                return;
            }
        }

        String str = value.toString();
        this.writeAttribute(key, str);
    }

    /**
     * Ends any pending start tag and prints the escaped name straight to the output as text
     * content; a null or empty name prints nothing after the flush.
     */
    @Override
    public void nullProperty(String name) {
        if (!this.closed) {
            this.flushOpenTag();
            if (name != null && name.length() > 0) {
                this.out.print(Node2.escape(name));
            }

        }
    }

    /**
     * Typed values become complete child elements through writeStringProperty, using
     * String.valueOf text or, for doubles, the inherited formatDouble.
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
     * Writes the element, its escaped text and its end tag as one line. The element is never
     * pushed, so it needs no later close call. A null or empty value prints messages[10] formatted
     * with the name instead.
     */
    @Override
    public void writeStringProperty(String name, String value) {
        if (!this.closed) {
            this.flushOpenTag();
            if (value != null && value.length() != 0) {
                this.buffer.append('<').append(name).append('>');
                String escaped = Node2.escape(value);
                this.buffer.append(escaped);
                this.buffer.append(messages[2]).append(name).append('>');
                this.out.println(this.buffer);
                this.buffer.delete(0, this.buffer.length());
                return;
            }

            this.out.printf(messages[10], name);
        }
    }

    /**
     * Converts any value with valueToString and writes it as a text element; null gives empty text
     * and therefore the messages[10] form.
     */
    public void element(String name, Object value) {
        if (!this.closed) {
            String valueText = this.valueToString(value, this.options);
            this.writeStringProperty(name, valueText);
        }
    }

    /**
     * Strings pass through unchanged. A Quantity follows only the editable option, unlike
     * numberProperty, which also consults the locked flag. Other objects use toString().
     */
    private String valueToString(Object value, Workspace options) {
        if (value == null) {
            return "";
        } else if (value instanceof String) {
            return (String)value;
        } else if (value instanceof Quantity) {
            Quantity quantity = (Quantity)value;
            return options.isEditable() ? quantity.toString() : String.valueOf(quantity.getDoubleValue());
        } else {
            return value.toString();
        }
    }

    /**
     * Flushes the pending start tag, then closes open elements through beginObject(), innermost
     * first.
     */
    @Override
    public void endObject() {
        TextUtil[] guard = Node2.getGuards();
        if (!this.closed) {
            this.flushOpenTag();

            while (!this.tags.empty()) {
                this.beginObject();
                if (guard == null) {
                    break;
                }
            }

        }
    }

    // Decodes the string table used by this writer.
    static {
        // Filled beforehand so every slot is non-null even if the loop stops early.
        String[] decoded = new String[13];
        Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int length = data.length();
        char partLength = '$';
        int offset = -1;
        int key = 123;
        boolean lastData = false;
        // Each pass takes a chunk of partLength characters after offset. The character just before
        // each later chunk gives its length. When the first data string is used up, a second one
        // is read with its own starting length and key.
        while (length > 0) {
            offset++;
            char[] chars = data.substring(offset, offset + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // Each character is XORed with key combined with one of seven masks chosen by its
                // position modulo 7.
                switch (index % 7) {
                    case 0:
                        mask = 117;
                        break;
                    case 1:
                        mask = 25;
                        break;
                    case 2:
                        mask = 42;
                        break;
                    case 3:
                        mask = 65;
                        break;
                    case 4:
                        mask = 11;
                        break;
                    case 5:
                        mask = 26;
                        break;
                    default:
                        mask = 102;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Decoded chunks fill slots in order and are interned.
            decoded[count++] = new String(chars).intern();
            if ((offset += partLength) < length) {
                partLength = data.charAt(offset);
            } else if (lastData) {
                break;
            } else {
                data = "";
                length = data.length();
                partLength = 20;
                offset = -1;
                key = 17;
                lastData = true;
            }
        }

        messages = decoded;
    }
}
