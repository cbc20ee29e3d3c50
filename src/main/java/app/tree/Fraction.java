/*
 * Keeps a running sum of cell amounts and a count of counted cells, and reports their mean through
 * getValue and a percentage through toString. Callers either set both fields at once with set or
 * feed cells one at a time through include, which counts each cell with increment. Negative
 * results act as markers: a negative count reads as -1, a zero count as -2, and a negative sum is
 * returned unchanged.
 */
package app.tree;

import java.util.Arrays;

public class Fraction {
    private double value;
    private int count;
    /**
     * Filled once by the static block below; Arrays.fill puts an empty string in any slot no chunk
     * reaches, so a lookup never returns null.
     */
    private static final String[] messages;

    static {
        // Messages are stored encoded as runs of length-prefixed chunks
        String[] decoded = new String[4];
        Arrays.fill(decoded, "");
        int count = 0;
        String[] blobs = {"", ""};
        int[] keys = {61, 57};
        int[] firstLengths = {4, 6};
        for(int part = 0; part < blobs.length; part++) {
            String blob = blobs[part];
            int offset = 0;
            // The first chunk's length comes from firstLengths; each later length is the char code
            // stored just after the previous chunk.
            int chunkLength = firstLengths[part];
            while (blob.length() > 0) {
                decoded[count++] = decode(blob.substring(offset, offset + chunkLength), keys[part]);
                offset += chunkLength;
                if(offset >= blob.length()) break;
                chunkLength = blob.charAt(offset);
                offset++;
            }
        }
        messages = decoded;
    }

    private static String decode(String chunk, int key) {
        int[] masks = {76, 85, 35, 117, 126, 117, 113};
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            // Each char is XORed with the key combined with a mask picked by position modulo 7;
            // the do-while needs a chunk of at least one char.
            chars[index] = (char)(chars[index] ^ (key ^ masks[index % 7]));
            index++;
        } while(index < chars.length);
        return new String(chars).intern();
    }

    Fraction() {
    }

    private Fraction increment() {
        int[] tmp = RenameMapper.getCache();
        // A negative count restarts at 1 instead of counting up from below zero.
        if(this.count < 0) {
            this.count = 1;
            if(tmp != null) return this;
        }
        ++this.count;
        return this;
    }

    public void set(int count, double value) {
        this.count = count;
        this.value = value;
        if(value < 0.0) {
            DebugLog.logPair(messages[1], value);
        }
    }

    Fraction include(CellValue level) {
        int[] tmp = RenameMapper.getCache();
        // Unset and unknown cells add to the divisor but not to the sum, while not-applicable and
        // not-supplied cells are left out entirely.
        if(CellValue.isUnset(level) || level == CellValue.UNK) return this.increment();
        if(level == CellValue.NA || level == CellValue.NS) return this;
        if(level.amount() < 0.0F) {
            DebugLog.logPair(messages[3], level.amount());
            if(tmp != null) return this.increment();
        }
        this.value += (double)level.amount();
        return this.increment();
    }

    public double getValue() {
        // For example, count 4 and value 3.0 give 0.75, and count 0 gives -2.0.
        return this.count < 0?-1.0D:(this.value < 0.0D?this.value:(this.count == 0?-2.0D:this.value / (double)this.count));
    }

    @Override
    public String toString() {
        // The mean is shown as a percentage, so value 3.0 over count 4 is formatted as 75.0
        // through the pattern in messages[2].
        return this.count < 0?"":(this.getValue() == -2.0D?messages[0]:(this.value == -1.0D?"":(this.count < 0?"":(this.value < 0.0D?String.valueOf(this.value):String.format(messages[2], Double.valueOf(100.0D * this.value / (double)this.count))))));
    }
}
