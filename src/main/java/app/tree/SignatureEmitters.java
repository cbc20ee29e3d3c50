/*
 * Writes label text and numbered index tables through a SignatureVisitor, using a small string
 * table that is unpacked once when the class loads, for split patterns and format strings.
 * emitLines and emitWords split a label and send each piece to the visitor, either as a scored
 * labelled group or as an indexed text item. emitTable numbers the entries of a StringIndex
 * starting at 1 and takes HtmlReportWriter's row-and-cell path when the visitor is one, otherwise
 * a generic text path. Test mode cuts each loop short after its first pass.
 */
package app.tree;

import java.util.Arrays;

public class SignatureEmitters {

    private static final String[] TEXT;

    static {
        // unpack the length-prefixed string table
        String[] texts = new String[6];
        Arrays.fill(texts, "");
        int count = 0;
        // The packed text holds chunks, each preceded by a length character except the first,
        // whose length starts at 2; pos starts at -1 so that pos++ steps past each length
        // character. For example, the first chunk covers positions 0 and 1, its length character
        // sits at 2, and the next chunk begins at 3.
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 2;
        int xorBase = 79;
        int pos = -1;
        boolean lastPart = false;
        while (packedLength > 0) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 100;
                        break;
                    case 1:
                        mask = 62;
                        break;
                    case 2:
                        mask = 31;
                        break;
                    case 3:
                        mask = 56;
                        break;
                    case 4:
                        mask = 81;
                        break;
                    case 5:
                        mask = 60;
                        break;
                    default:
                        mask = 77;
                        break;
                }
                // Each character is XORed with xorBase XOR a mask picked by its position modulo 7,
                // so position 8 uses mask 62.
                chars[j] = (char) (chars[j] ^ (xorBase ^ mask));
            }
            texts[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (lastPart) {
                break;
            }
            // Once the first segment is used up, the second segment is read with its own starting
            // chunk length and xorBase, and the loop ends after it.
            lastPart = true;
            packed = "";
            packedLength = packed.length();
            chunkLength = 7;
            xorBase = 97;
            pos = -1;
        }
        TEXT = texts;
    }

    public static void emitLines(SignatureVisitor visitor, double score, String label) {
        boolean excluded = SignatureVisitor.isTestMode();

        if (label == null || label.length() == 0) {
            return;
        }

        // split treats its argument as a regular expression; empty pieces are skipped, and in test
        // mode only the first piece is considered.
        String[] pieces = label.split(TEXT[3]);
        for (String piece : pieces) {
            if (piece.length() > 0) {
                visitor.visitLabelled(score, piece);
            }
            if (excluded) break;
        }
    }

    /**
     * Entries are read with 1-based positions, which is why valueAt takes i + 1, and the same
     * number is printed in each row.
     */
    static void emitTable(SignatureVisitor visitor, StringIndex index) {
        boolean includesA = SignatureVisitor.isTestMode();

        if (index.size() == 0) {
            return;
        }

        if (visitor instanceof HtmlReportWriter) {
            HtmlReportWriter writer = (HtmlReportWriter) visitor;
            LengthSpec fmt = new LengthSpec(1.0, 0, 2, "", TEXT[2], TEXT[0]);
            writer.setFormat(fmt);
            for (int i = 0; i < index.size(); i++) {
                String value = index.valueAt(i + 1);

                {
                    writer.writeRowStart();
                    writer.writeCell(String.format(TEXT[5], i + 1));
                    writer.writeCellAlt(value);
                    writer.flush();

                }
                if (includesA) break;
            }
            // In live mode the HTML path restores the format, opens a block and returns, so the
            // generic path below runs only for other visitors or in test mode.
            if (!includesA) {
                writer.setFormat(fmt);
                writer.beginBlock();
                return;
            }
        }

        visitor.visitEnd();
        visitor.finishBuffer();
        visitor.visitRange(-1.0, 2.0);

        // Each entry becomes one text buffer formatted from its number and value, inside the range
        // opened by visitRange(-1.0, 2.0).
        for (int i = 0; i < index.size(); i++) {
            String value = index.valueAt(i + 1);
            visitor.visitText(String.format(TEXT[4], i + 1, value));
            if (includesA) break;
        }
        if (!includesA) {
            visitor.endGroup();
            visitor.finishBuffer();
        }
        visitor.visitStart();
    }

    public static void emitWords(SignatureVisitor visitor, String label) {
        // excluded is true in live mode: then empty pieces are skipped and every piece is written,
        // whereas in test mode pieces are written even when empty and the loop stops after the
        // first.
        boolean excluded = SignatureVisitor.isLive();

        if (label == null || label.length() == 0) {
            return;
        }

        String[] pieces = label.split(TEXT[1]);
        for (String piece : pieces) {
            if (piece.length() == 0 && excluded) continue;
            visitor.visitIndex(2);
            visitor.visitText(piece);
            visitor.endItem();
            if (!excluded) break;
        }
    }
}
