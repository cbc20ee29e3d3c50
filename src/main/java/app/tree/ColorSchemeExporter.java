/*
 * Copies a template read from dataDir to outputDir one character at a time, passing backslash
 * control sequences through, rebuilding the color table group from the listed colors plus BoxColor
 * entries, and cutting out marked blocks whose text is parsed as XML. Each parsed block goes to
 * applyAttributes with an ActionContext holding the session, the ReportPrinter and the variables.
 * The overridden write and block hooks then print escaped text and indexed sections. export must
 * open input, output and writer before collectItems or any hook runs. Reading ends only when the
 * input runs out and an EOFException is thrown.
 */
package app.tree;

import java.awt.Color;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ColorSchemeExporter extends CommandProcessor {
    /**
     * Opened in export and read by readChar and readNext, the only places the template is
     * consumed.
     */
    private BufferedInputStream input;
    private PrintStream output;
    /**
     * Wraps output, so text printed through it and through output directly lands in one stream, in
     * call order.
     */
    private ReportPrinter writer;

    /**
     * Filled once by the static initializer and read only by index; the constructor, export,
     * collectItems, readToken, writeColors, parseColor and flush each take their prefixes, tokens
     * and format strings from it.
     */
    private static final String[] literals;
    static {
        // Every slot is prefilled so that an index the decode loop does not reach still holds a
        // non-null string.
        String[] decoded = new String[18];
        Arrays.fill(decoded, "");
        int decodedCount = 0;
        // each block holds length-prefixed segments masked with its own key
        String[] blocks = { "", "" };
        int[] keys = { 42, 104 };
        // A block is a run of segments: the first is 7 chars long, and each later one is preceded
        // by a single char whose value is that segment's length.
        for (int block = 0; block < blocks.length; block++) {
            String data = blocks[block];
            int dataLength = data.length();
            int segmentLength = 7;
            // Starts at -1 because it is incremented before each substring: the first segment
            // covers 0..6, the length char sits at 7 and the next segment starts at 8.
            int position = -1;
            while (dataLength > 0) {
                position++;
                char[] chars = data.substring(position, position + segmentLength).toCharArray();
                int charIndex = 0;
                do {
                    int mask;
                    // The mask cycles with period 7 over the segment and is combined with the
                    // block key, so index 0 of block 0 is XORed with 42 ^ 64 = 106.
                    switch (charIndex % 7) {
                        case 0:
                            mask = 64;
                            break;
                        case 1:
                            mask = 106;
                            break;
                        case 2:
                            mask = 119;
                            break;
                        case 3:
                            mask = 50;
                            break;
                        case 4:
                            mask = 127;
                            break;
                        case 5:
                            mask = 55;
                            break;
                        default:
                            mask = 44;
                            break;
                    }
                    chars[charIndex] = (char) (chars[charIndex] ^ (keys[block] ^ mask));
                    charIndex++;
                } while (charIndex < chars.length);
                // Results are stored in the order they are decoded across all blocks, so a
                // literal's index is its position in that combined sequence.
                decoded[decodedCount++] = new String(chars).intern();
                position += segmentLength;
                // A block ends only when position reaches its length after a segment; otherwise
                // the char at position is read as the next length.
                if (position >= dataLength) {
                    break;
                }
                segmentLength = data.charAt(position);
            }
        }
        literals = decoded;
    }

    public ColorSchemeExporter(Workspace workspace, File outputDir, File dataDir) {
        super(workspace, outputDir, dataDir);
        String[] names = ActionContext.names();

        // Each option becomes a variable whose key is literals[15] plus the escaped option name;
        // the loop stops after the first entry when names is null.
        for (HeaderField field : workspace.getOptions().getEntries()) {
            String optionName = field.getName();
            String optionValue = field.getValue();
            this.variables.put(literals[15] + LatexWriter.escape(optionName), optionValue);
            if (names == null)
                break;
        }
    }

    /**
     * Local variables are merged over the constructor's option variables, so an equal key takes
     * the local value.
     */
    public void export(Map<String, String> localVariables) throws Exception {
        if (localVariables != null) {
            this.variables.putAll(localVariables);
        }

        try {
            try {
                LogConsole.refreshMenuAndLog(LogLevel.INFO, literals[3] + dataDir.getName());
                session.getMonitor().rebuild();
                this.input = new BufferedInputStream(new FileInputStream(dataDir));
                this.output = new PrintStream(new BufferedOutputStream(new FileOutputStream(outputDir)));
                this.writer = new ReportPrinter(output);

                ActionContext context = new ActionContext(this.session, this.writer, this.variables);
                // Never returns normally: its loop only ends when a read past the end throws
                // EOFException, which the catch below treats as completion.
                collectItems(context);
            } catch (EOFException end) {
                // the template is read until its end
            }
            // Closing the input is best effort; any exception from close is swallowed so the
            // output is still closed in the finally block.
            try {
                if (this.input != null) {
                    this.input.close();
                }
            } catch (Exception ex) {
            }
            if (outputDir != null) {
                LogConsole.refreshMenuAndLog(LogLevel.INFO, literals[12] + outputDir.getName());
            }
        } finally {
            if (this.output != null) {
                this.output.close();
            }
        }
    }

    /**
     * Runs a state machine. State 0 copies text. State 11 matches the literals[9] prefix into
     * commandBuffer. State 20 collects the XML body. State 21 matches the literals[11] suffix.
     * State 30 parses and applies the block. Each continue restarts the loop only when names is
     * non-null; with names null, control falls into the next case. braceCount is zero whenever
     * state 0 is entered, because state 11 resets it and state 30 drains it.
     */
    private void collectItems(ActionContext context) throws Exception {
        final String[] names = ActionContext.names();
        ByteArrayOutputStream commandBuffer = new ByteArrayOutputStream();
        StringBuilder xml = null;

        int braceCount = 0;
        int state = 0;
        int expectedPrefixIndex = -1;
        int expectedSuffixIndex = -1;

        char currentChar = readChar(null, (char) 0);
        for (;;) {
            switch (state) {
                case 0:
                    if (currentChar == '\\')
                    {
                        currentChar = readToken(output, currentChar);
                        if (names != null)
                            continue;
                    }

                    // True only when the current char equals the first char of literals[16]; that
                    // char starts a candidate prefix.
                    if (literals[16].indexOf(currentChar) == 0)
                    {
                        // Index 1 treats the marker as the prefix's first character, already
                        // matched.
                        expectedPrefixIndex = 1;
                        commandBuffer = new ByteArrayOutputStream();

                        currentChar = readChar(commandBuffer, currentChar);
                        state = 11;
                        if (names != null)
                            continue;
                    } else
                    {
                        currentChar = readChar(output, currentChar);
                        if (names != null)
                            continue;
                    }
                case 11:
                    if (expectedPrefixIndex == literals[9].length()) {
                        xml = new StringBuilder();
                        state = 20;
                        if (names != null)
                            continue;
                    }
                    // Braces, control sequences and line breaks between prefix characters are
                    // buffered and skipped rather than breaking the match.
                    if (currentChar == literals[9].charAt(expectedPrefixIndex)) {
                        expectedPrefixIndex++;
                        currentChar = readChar(commandBuffer, currentChar);
                        if (names != null)
                            continue;
                    }
                    if (currentChar == '{') {
                        braceCount++;
                        currentChar = readChar(commandBuffer, currentChar);
                        if (names != null)
                            continue;
                    }
                    if (currentChar == '}') {
                        braceCount--;
                        currentChar = readChar(commandBuffer, currentChar);
                        if (names != null)
                            continue;
                    }

                    if (currentChar == '\\') {
                        currentChar = readToken(commandBuffer, currentChar);
                        if (names != null)
                            continue;
                    }

                    if ((currentChar == '\n') || (currentChar == '\r')) {
                        currentChar = readChar(commandBuffer, currentChar);
                        if (names != null)
                            continue;
                    }

                    // On a mismatch the buffered text is written unchanged and the current char is
                    // not consumed, so state 0 handles it next.
                    this.output.print(commandBuffer.toString());
                    braceCount = 0;
                    state = 0;
                    if (names != null)
                        continue;
                case 20:
                    // Braces, control sequences and line breaks inside the block are consumed and
                    // not added to xml; braces are only counted.
                    if (currentChar == '{') {
                        braceCount++;
                        currentChar = readChar(null, currentChar);
                        if (names != null)
                            continue;
                    }
                    if (currentChar == '}') {
                        braceCount--;
                        currentChar = readChar(null, currentChar);
                        if (names != null)
                            continue;
                    }

                    if (currentChar == '\\') {
                        currentChar = readToken(null, currentChar);
                        if (names != null)
                            continue;
                    }

                    if ((currentChar == '\n') || (currentChar == '\r')) {
                        currentChar = readChar(null, currentChar);
                        if (names != null)
                            continue;
                    }

                    // The first char of literals[10] opens a suffix candidate, and the match
                    // continues against literals[11] from index 1.
                    if (currentChar == literals[10].charAt(0)) {
                        expectedSuffixIndex = 1;
                        currentChar = readChar(null, currentChar);
                        state = 21;
                        if (names != null)
                            continue;
                    }
                    xml.append(currentChar);
                    currentChar = readChar(null, currentChar);
                    if (names != null)
                        continue;
                case 21:
                    if (expectedSuffixIndex == literals[11].length()) {
                        state = 30;
                        if (names != null)
                            continue;
                    }
                    if (currentChar == literals[11].charAt(expectedSuffixIndex)) {
                        expectedSuffixIndex++;
                        currentChar = readChar(null, currentChar);
                        if (names != null)
                            continue;
                    }
                    if (currentChar == '{') {
                        braceCount++;
                        currentChar = readChar(null, currentChar);
                        if (names != null)
                            continue;
                    }
                    if (currentChar == '}') {
                        braceCount--;
                        currentChar = readChar(null, currentChar);
                        if (names != null)
                            continue;
                    }

                    if (currentChar == '\\') {
                        currentChar = readToken(null, currentChar);
                        if (names != null)
                            continue;
                    }

                    if ((currentChar == '\n') || (currentChar == '\r')) {
                        currentChar = readChar(null, currentChar);
                        if (names != null)
                            continue;
                    }

                    // On a partial suffix match, the part already matched goes back into xml;
                    // after 3 matched chars, literals[11] chars 0..2 are appended. The current
                    // char is then reprocessed in state 20.
                    xml.append(literals[11], 0, expectedSuffixIndex);
                    state = 20;
                    if (names != null)
                        continue;
                case 30:
                    Attributes attrs = null;
                    try {
                        // Bytes are taken as ISO-8859-1, which keeps each char value from 0 to 255
                        // as one byte. A block that fails to load is logged with its text and
                        // skipped.
                        attrs = DocumentLoader.loadBytes(xml.toString().getBytes(StandardCharsets.ISO_8859_1));
                    } catch (LocalizedException e) {
                        String message = String.format(literals[6], e.getMessage(), xml.toString());
                        LogConsole.refreshMenuAndLog(LogLevel.ERROR, message);
                    }

                    if (attrs != null) {
                        applyAttributes(context, attrs);
                    }

                    // restore the braces that were consumed without being written
                    if (braceCount != 0) {
                        // A net count of -1 prints one '}', and 2 prints "{{", so the braces
                        // consumed in states 11 to 21 still balance in the output.
                        while (braceCount < 0) {
                            output.print('}');
                            braceCount++;
                        }
                        while (braceCount > 0) {
                            output.print('{');
                            braceCount--;
                        }
                    }

                    // The current char already holds the character after the suffix, and state 0
                    // handles it on the next pass.
                    state = 0;
                    break;
            }
        }
    }

    /**
     * Reads one backslash sequence into token, starting with the backslash passed in, and returns
     * the first char after it.
     */
    private char readToken(OutputStream os, char currentChar) throws IOException {
        TextBuffer token = new TextBuffer();

        currentChar = readNext(currentChar, token);

        // A control word such as "\fs24 x" yields the token "\fs24 " and returns 'x'; the single
        // space is a delimiter and belongs to the token.
        if (Character.isLetter(currentChar)) {
            // control word: letters, an optional signed number and one delimiting space
            do {
                currentChar = readNext(currentChar, token);
            }
            while (Character.isLetter(currentChar));

            if (currentChar == '-' || Character.isDigit(currentChar)) {
                do {
                    currentChar = readNext(currentChar, token);
                }
                while (Character.isDigit(currentChar));
            }
            if (currentChar == ' ') {
                currentChar = readNext(currentChar, token);
            }
        } else if (currentChar == '\'') {
            if (token.toString().equals("")) {
                char code1 = readNext(currentChar, token);
                char code2 = readNext(code1, token);

                // Two hex digits give one char value: digits 4 and 1 give 4 * 16 + 1 = 65.
                currentChar = (char) (HexUtil.digitValue(code1) * 16 + HexUtil.digitValue(code2));
                token.clear();
            } else {
                currentChar = readNext(currentChar, token);
            }
        } else {
            // Any other char forms a one-character control symbol, such as "\{".
            currentChar = readNext(currentChar, token);
        }

        // The color table token is not written; writeColors emits a rebuilt table in its place.
        if (token.contentEquals(literals[13])) {
            currentChar = writeColors(os);
        } else {
            token.writeTo(os);
        }
        return currentChar;
    }

    /**
     * Writes the current char before reading the next one, so passing null discards it. Values
     * returned are single bytes, from 0 to 255.
     */
    private char readChar(OutputStream os, char currentChar) throws IOException {
        if (os != null) {
            os.write(currentChar);
        }

        int next = this.input.read();
        if (next < 0) {
            throw new EOFException();
        }
        return (char)next;
    }

    /**
     * Like readChar, but the current char goes into token instead of a stream, and end of input
     * also throws EOFException.
     */
    private char readNext(char currentChar, TextBuffer token) throws IOException {
        token.append(currentChar);

        int next = this.input.read();
        if (next < 0) {
            throw new EOFException();
        }
        return (char)next;
    }

    /**
     * Reads the raw group up to the first '}', which is not nesting-aware; the loop repeats only
     * while names is non-null.
     */
    private char writeColors(OutputStream os) throws IOException {
        final String[] names = ActionContext.names();
        StringBuilder buf = new StringBuilder();
        do {
            char currentChar = readChar(null, 'x');
            if (currentChar == '}')
            {
                break;
            }

            buf.append(currentChar);
        }
        while (names != null);
        
        List<Color> colors = new ArrayList<Color>();
        // literals[7] and literals[2] are regular expressions, because replaceAll is used; what
        // remains is split into entries on ';'.
        List<String> items = Splitter.split(
            buf.toString().replaceAll(literals[7], "").replaceAll(literals[2], ""), ';', ' ');

        for (String s : items) {
            colors.add(parseColor(s));
            if (names == null)
                break;
        }

        // A BoxColor is added only when no equal Color is already listed, so parsed colors keep
        // their positions and the defaults follow them.
        for (BoxColor color : BoxColor.values()) {
            if (colors.indexOf(color.color) < 0) {
                colors.add(color.color);
            }
            if (names == null)
                break;
        }
        // The palette is handed to the writer before the table is written, so later output can
        // refer to colors by these positions.
        this.writer.setPalette(colors);

        writeString(os, literals[5]);
        for (Color color : colors) {
            writeString(os, String.format(literals[1], new Object[] { Integer.valueOf(color.getRed()), Integer.valueOf(color.getGreen()), Integer.valueOf(color.getBlue()) }));
            if (names == null)
                break;
        }
        // The returned '}' becomes the caller's current char, so the caller's next step writes the
        // closing brace consumed above.
        return '}';
    }

    private void writeString(OutputStream os, String s) throws IOException
    {
        char[] chars = s.toCharArray();
        final String[] names = ActionContext.names();

        for (char currentChar : chars) {
            // OutputStream.write keeps only the low 8 bits, so a char above 255 is written
            // truncated.
            os.write(currentChar);
            if (names == null)
                break;
        }
    }

    /**
     * Throws IllegalArgumentException when a component prefix is missing or a value is outside
     * 0..255.
     */
    private Color parseColor(String definition) {
        int r = parseIntAfter(definition, literals[8]);
        int g = parseIntAfter(definition, literals[4]);
        int b = parseIntAfter(definition, literals[17]);
        return new Color(r, g, b);
    }

    private int parseIntAfter(String text, String prefix) {
        int index = text.indexOf(prefix);
        if (index < 0) {
            throw new IllegalArgumentException();
        }

        index += prefix.length();
        // The number runs to the next backslash or to the end: in "x7\y3", prefix "x" gives 7 and
        // prefix "y" gives 3.
        int end = text.indexOf('\\', index);
        if (end < 0) {
            return Integer.parseInt(text.substring(index));
        }
        return Integer.parseInt(text.substring(index, end));
    }

    @Override
    void writeText(String text) {
        // Text is escaped before printing so that it reaches the output as literal text.
        output.print(LatexWriter.escape(text));
    }

    @Override
    void writeLine(String text) {
        // The line breaks before and after set the text apart on its own line.
        this.writer.printLine();
        this.output.print(LatexWriter.escape(text));
        this.writer.printLine();
    }

    @Override
    void startBlock() {
        this.writer.printLine();
    }

    @Override
    void endBlock() {
        final String[] names = ActionContext.names();
        CatalogKey postFilter = NameRegistry.getNoneEntry();
        this.writer.startSection();

        for (CatalogKey axis : session.getVisibleIssues()) {
            // A visible issue is listed when the display is not Pro; in Pro mode only the none
            // entry is listed.
            if ((!Display.isPro()) ||
                    (axis == postFilter))
            {

                this.writer.printIndexed(1, axis.getDisplayName());
            }
            if (names == null)
                break;
        }
        this.writer.endSection();
    }

    @Override
    void newPage() {
        final String[] names = ActionContext.names();
        this.writer.startSection();

        for (Adjustment adjustment : session.getStats().getItems()) {
            // Only enabled adjustments are listed, each at indent level 1.
            if (adjustment.isEnabled()) {
                this.writer.printIndexed(1, adjustment.toString());
            }
            if (names == null)
                break;
        }
        this.writer.endSection();
    }

    @Override
    void newSection() {
        this.writer.startSection();
        final String[] names = ActionContext.names();

        for (CellValue value : CellValue.MATURITY_05) {
            // Each value is described against the current session.
            this.writer.printIndexed(1, value.describe(session));
            if (names == null)
                break;
        }
        this.writer.endSection();
    }

    @Override
    void flush() {
        final String[] names = ActionContext.names();
        this.writer.startSection();

        int count = Fee.count();
        // Counts down: with Fee.count() equal to 3, the indexes 2, 1 and 0 are printed in that
        // order.
        while (count-- > 0) {
            int index = count;
            this.writer.printIndexed(1, String.format(literals[0], new Object[] { Integer.valueOf(index), TextUtil.normalize(literals[14] + index) }));
            if (names == null)
                break;
        }
        this.writer.endSection();
    }

    /**
     * Prints each list item at indent level 1 inside one section.
     */
    static void writeList(ReportPrinter p, List<String> list) {
        p.startSection();
        final String[] names = ActionContext.names();

        for (String item : list) {
            p.printIndexed(1, item);
            if (names == null)
                break;
        }
        p.endSection();
    }
}
